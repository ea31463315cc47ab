/*
 * Parses SDP text line by line into session-level fields, session attributes and an ordered list
 * of media sections, and writes them back out with toString. While parsing, the most recent m=
 * line becomes the target of the c= and a= lines that follow it. Lines before the first m=
 * therefore land at session level, and later ones go to their media section. getConnectionAddress
 * reads the address from a media section's c= value and falls back to the session's own value.
 */
package app.sdp;

import java.util.ArrayList;
import java.util.List;

import k5.SdpOrigin;

/**
 * A session description (RFC 4566): v=, o=, s=, c=, t=, session attributes and media sections.
 */
public class SessionDescription {

    /**
     * Null until set or parsed; toString then leaves out the o= line.
     */
    private SdpOrigin origin;

    /**
     * Defaults are written by toString when the parsed text had no s= or t= line.
     */
    private String sessionName = "-";

    private String connection;

    private String time = "0 0";

    private final List<String> bandwidths = new ArrayList<String>();

    private final List<Attribute> attributes = new ArrayList<Attribute>();

    private final List<MediaLine> media = new ArrayList<MediaLine>();

    public SessionDescription() {
    }

    public SessionDescription(final SdpOrigin origin, final String connection) {
        this.origin = origin;
        this.connection = connection;
    }

    /** Reads SDP text; unknown lines are skipped. */
    public static SessionDescription parse(final String text) {
        final SessionDescription sdp = new SessionDescription();
        MediaLine current = null;
        // Accepts both CRLF and bare LF line ends; trim also drops trailing blanks.
        for (final String raw : text.split("\r?\n")) {
            final String line = raw.trim();
            // Blank lines and lines whose second character is not '=' are skipped silently.
            if (line.length() < 2 || line.charAt(1) != '=') {
                continue;
            }
            final char type = line.charAt(0);
            final String value = line.substring(2);
            switch (type) {
            case 'o':
                sdp.origin = SdpOrigin.parse(value);
                break;
            case 's':
                sdp.sessionName = value;
                break;
            case 't':
                sdp.time = value;
                break;
            case 'b':
                // b= lines inside a media section are dropped; only session-level bandwidths are
                // kept.
                if (current == null) {
                    sdp.bandwidths.add(value);
                }
                break;
            case 'c':
                if (current == null) {
                    sdp.connection = value;
                } else {
                    current.setConnection(value);
                }
                break;
            case 'm':
                // Each m= line opens a new section, and later c= and a= lines attach to it until
                // the next m=.
                current = MediaLine.parse(value);
                sdp.media.add(current);
                break;
            case 'a':
                if (current == null) {
                    sdp.attributes.add(Attribute.parse(value));
                } else {
                    current.addAttribute(Attribute.parse(value));
                }
                break;
            default:
                break;
            }
        }
        // Text is rejected only when it has neither an m= nor an o= line; the v= line is never
        // checked.
        if (sdp.media.isEmpty() && sdp.origin == null) {
            throw new parser.ParseException("not SDP");
        }
        return sdp;
    }

    public SdpOrigin getOrigin() {
        return this.origin;
    }

    public void setOrigin(final SdpOrigin origin) {
        this.origin = origin;
    }

    public String getSessionName() {
        return this.sessionName;
    }

    /** c= of the session as "IN IP4 address". */
    public String getConnection() {
        return this.connection;
    }

    public void setConnection(final String connection) {
        this.connection = connection;
    }

    /** The address of a c= value (the session's when the media has none). */
    public String getConnectionAddress(final MediaLine line) {
        // The media section's own c= value wins, and a null line or a line without one falls back
        // to the session's.
        final String c = line != null && line.getConnection() != null ? line.getConnection() : this.connection;
        if (c == null) {
            return null;
        }
        final String[] f = c.trim().split("\\s+");
        return f.length >= 3 ? f[2].split("/")[0] : null;
    }

    public List<Attribute> getAttributes() {
        return this.attributes;
    }

    public void addAttribute(final Attribute attribute) {
        this.attributes.add(attribute);
    }

    public int getMediaCount() {
        return this.media.size();
    }

    public MediaLine getMedia(final int index) {
        return this.media.get(index);
    }

    public List<MediaLine> getMediaList() {
        return this.media;
    }

    public void addMedia(final MediaLine line) {
        this.media.add(line);
    }

    @Override
    public String toString() {
        // Always writes v=0 whatever was parsed, then o, s, c, b, t and a, and appends each media
        // section's own text last.
        final StringBuilder sb = new StringBuilder("v=0\r\n");
        if (this.origin != null) {
            sb.append("o=").append(this.origin).append("\r\n");
        }
        sb.append("s=").append(this.sessionName).append("\r\n");
        if (this.connection != null) {
            sb.append("c=").append(this.connection).append("\r\n");
        }
        for (final String b : this.bandwidths) {
            sb.append("b=").append(b).append("\r\n");
        }
        sb.append("t=").append(this.time).append("\r\n");
        for (final Attribute a : this.attributes) {
            sb.append("a=").append(a).append("\r\n");
        }
        for (final MediaLine m : this.media) {
            sb.append(m);
        }
        return sb.toString();
    }
}
