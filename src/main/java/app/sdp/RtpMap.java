/*
 * Holds one rtpmap attribute as its payload type, encoding name, clock rate and optional channel
 * count. The constructor builds the attribute's text value from these fields once, and parseValue
 * splits an attribute value back into them.
 */
package app.sdp;

/**
 * a=rtpmap:payload encoding/clock-rate[/channels] (RFC 4566 6).
 */
public class RtpMap extends Attribute {

    private final String payloadType;

    private final String encodingName;

    private final String clockRate;

    private final String channels;

    public RtpMap(final String payloadType, final String encodingName, final String clockRate, final String channels) {
        // The value is composed here, so ("0", "PCMU", "8000", null) gives "0 PCMU/8000"; a
        // non-null channels appends "/channels".
        super("rtpmap", payloadType + " " + encodingName + "/" + clockRate + (channels == null ? "" : "/" + channels));
        this.payloadType = payloadType;
        this.encodingName = encodingName;
        this.clockRate = clockRate;
        this.channels = channels;
    }

    static RtpMap parseValue(final String value) {
        // Limit 2 keeps everything after the first whitespace run together, so "96 opus/48000/2"
        // gives "96" and "opus/48000/2".
        final String[] pt = value.trim().split("\\s+", 2);
        if (pt.length < 2) {
            throw new parser.ParseException("bad rtpmap: [" + value + "]");
        }
        final String[] enc = pt[1].split("/");
        // A missing clock rate defaults to "8000" and missing channels to null, so "8 PCMA" gives
        // clock rate "8000".
        return new RtpMap(pt[0], enc[0], enc.length > 1 ? enc[1] : "8000", enc.length > 2 ? enc[2] : null);
    }

    public String getPayloadType() {
        return this.payloadType;
    }

    public String getEncodingName() {
        return this.encodingName;
    }

    public String getClockRate() {
        return this.clockRate;
    }

    public String getChannels() {
        return this.channels;
    }
}
