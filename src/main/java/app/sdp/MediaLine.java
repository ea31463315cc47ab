/*
 * Holds one SDP media section: the media type, port and protocol, the format list from the m=
 * line, an optional c= value and the a= attributes in order. parse reads only the m= text, and
 * callers add the connection and attributes afterwards. toString writes the section back as
 * CRLF-ended lines. Direction and rtpmap lookups search the attribute list, so they see attributes
 * only after they are added.
 */
package app.sdp;

import java.util.ArrayList;
import java.util.List;

/**
 * An m= section of SDP (RFC 4566 5.14) with its c= and a= lines.
 */
public class MediaLine {

    private final String mediaType;

    private int port;

    private final String protocol;

    private final List<String> codecs = new ArrayList<String>();

    private String connection;

    private final List<Attribute> attributes = new ArrayList<Attribute>();

    public MediaLine(final String mediaType, final int port, final String protocol) {
        this.mediaType = mediaType;
        this.port = port;
        this.protocol = protocol;
    }

    /** Reads the text after "m=". */
    public static MediaLine parse(final String text) {
        // Fields are split on runs of whitespace; fewer than three (type, port, protocol) is a
        // parse error.
        final String[] f = text.trim().split("\\s+");
        if (f.length < 3) {
            throw new parser.ParseException("bad media: [" + text + "]");
        }
        int port;
        try {
            // A port with a count such as "49170/2" keeps only 49170; the count is not stored and
            // is not written back by toString.
            port = Integer.parseInt(f[1].split("/")[0]);
        } catch (final NumberFormatException e) {
            throw new parser.ParseException("bad media port: [" + text + "]");
        }
        final MediaLine m = new MediaLine(f[0], port, f[2]);
        // Every field after the protocol is kept as text in order, so "0 8 101" gives three
        // entries.
        for (int i = 3; i < f.length; i++) {
            m.codecs.add(f[i]);
        }
        return m;
    }

    public String getMediaType() {
        return this.mediaType;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public int getCodecCount() {
        return this.codecs.size();
    }

    /** The payload type at an index, as written in m=. */
    public String getCodec(final int index) {
        return this.codecs.get(index);
    }

    /**
     * The live list is returned, so changes to it change this section.
     */
    public List<String> getCodecs() {
        return this.codecs;
    }

    public void addCodec(final String payloadType) {
        this.codecs.add(payloadType);
    }

    /** c= of this media as "IN IP4 address", or null to use the session's. */
    public String getConnection() {
        return this.connection;
    }

    public void setConnection(final String connection) {
        this.connection = connection;
    }

    public int getAttributeCount() {
        return this.attributes.size();
    }

    public Attribute getAttribute(final int index) {
        return this.attributes.get(index);
    }

    /** The first attribute of a name, or null. */
    public Attribute getAttribute(final String name) {
        // Names are matched ignoring case.
        for (final Attribute a : this.attributes) {
            if (a.getName().equalsIgnoreCase(name)) {
                return a;
            }
        }
        return null;
    }

    public List<Attribute> getAttributes() {
        return this.attributes;
    }

    public void addAttribute(final Attribute attribute) {
        this.attributes.add(attribute);
    }

    /** The rtpmap of a payload type, or null. */
    public RtpMap getRtpMap(final String payloadType) {
        for (final Attribute a : this.attributes) {
            // Payload types are compared as exact strings, so "08" does not match "8".
            if (a instanceof RtpMap && ((RtpMap) a).getPayloadType().equals(payloadType)) {
                return (RtpMap) a;
            }
        }
        return null;
    }

    /** sendrecv, sendonly, recvonly or inactive; null when not given here. */
    public String getDirection() {
        for (final Attribute a : this.attributes) {
            // The first of the four direction attributes found wins; the name is returned in lower
            // case.
            final String n = a.getName().toLowerCase();
            if ("sendrecv".equals(n) || "sendonly".equals(n) || "recvonly".equals(n) || "inactive".equals(n)) {
                return n;
            }
        }
        return null;
    }

    /** Replaces the direction attribute. */
    public void setDirection(final String direction) {
        final String old = this.getDirection();
        if (old != null) {
            // Only the first attribute with the old name is removed, and the new direction is
            // appended at the end, so its position in the list changes; null only removes.
            this.attributes.remove(this.getAttribute(old));
        }
        if (direction != null) {
            this.attributes.add(new Attribute(direction, null));
        }
    }

    @Override
    public String toString() {
        // The port is written without any count, and every line ends in CRLF.
        final StringBuilder sb = new StringBuilder("m=").append(this.mediaType).append(' ').append(this.port).append(' ').append(this.protocol);
        for (final String c : this.codecs) {
            sb.append(' ').append(c);
        }
        sb.append("\r\n");
        // The c= line is written only when this section has its own connection.
        if (this.connection != null) {
            sb.append("c=").append(this.connection).append("\r\n");
        }
        for (final Attribute a : this.attributes) {
            // Each attribute is written through its toString, as name or name:value.
            sb.append("a=").append(a).append("\r\n");
        }
        return sb.toString();
    }
}
