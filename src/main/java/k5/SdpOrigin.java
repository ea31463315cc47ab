/*
 * Models the origin line of an SDP description. parse splits the text after "o=" into fields,
 * toString writes them back, and isUpdated compares two origins to tell whether the session
 * changed. Only the version can be changed after construction.
 */
package k5;

/**
 * o= of SDP (RFC 4566 5.2): user, session id, version and address.
 */
public class SdpOrigin {

    private final String userName;

    private final String sessionId;

    private long version;

    private final String address;

    public SdpOrigin(final String userName, final String sessionId, final long version, final String address) {
        this.userName = userName;
        this.sessionId = sessionId;
        this.version = version;
        this.address = address;
    }

    /** Reads the text after "o=". */
    public static SdpOrigin parse(final String text) {
        // The fields are user name, session id, version, network type, address type and address.
        // The two type fields are dropped and toString rebuilds them, and any fields after the
        // sixth are ignored.
        final String[] f = text.trim().split("\\s+");
        if (f.length < 6) {
            throw new parser.ParseException("bad origin: [" + text + "]");
        }
        long version;
        try {
            version = Long.parseLong(f[2]);
        } catch (final NumberFormatException e) {
            throw new parser.ParseException("bad origin version: [" + text + "]");
        }
        return new SdpOrigin(f[0], f[1], version, f[5]);
    }

    public String getUserName() {
        return this.userName;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public long getVersion() {
        return this.version;
    }

    public void setVersion(final long version) {
        this.version = version;
    }

    public String getAddress() {
        return this.address;
    }

    /** Whether the other origin describes a new version of the session (or another session). */
    public boolean isUpdated(final SdpOrigin other) {
        // A null origin counts as updated. So does a different session id, or any different
        // version, whether higher or lower.
        return other == null || !this.sessionId.equals(other.sessionId) || this.version != other.version;
    }

    @Override
    public String toString() {
        return this.userName + " " + this.sessionId + " " + this.version + " IN " + (this.address.indexOf(':') >= 0 ? "IP6 " : "IP4 ")
                + this.address;
    }
}
