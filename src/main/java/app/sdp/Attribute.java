package app.sdp;

/**
 * An SDP attribute line (a=name or a=name:value, RFC 4566 5.13).
 */
public class Attribute {

    private final String name;

    private final String value;

    public Attribute(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    /** Reads the text after "a=". rtpmap becomes an {@link RtpMap}. */
    public static Attribute parse(final String text) {
        final int colon = text.indexOf(':');
        final String name = colon < 0 ? text.trim() : text.substring(0, colon).trim();
        final String value = colon < 0 ? null : text.substring(colon + 1).trim();
        if ("rtpmap".equalsIgnoreCase(name) && value != null) {
            return RtpMap.parseValue(value);
        }
        return new Attribute(name, value);
    }

    public String getName() {
        return this.name;
    }

    /** The value, null for a flag attribute such as sendrecv. */
    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.value == null ? this.name : this.name + ":" + this.value;
    }
}
