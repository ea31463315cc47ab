/*
 * Parses and writes a Session-Expires or Min-SE value as the seconds before the first ';' plus an
 * optional refresher parameter. Any other parameters are read and then dropped, so toString writes
 * back only these two fields.
 */
package app.sip.header;

/**
 * Session-Expires and Min-SE (RFC 4028): an interval in seconds and the refresher.
 */
public class SessionExpiresHeader {

    private long expires;

    private String refresher;

    public static SessionExpiresHeader parse(final String value) {
        final SessionExpiresHeader h = new SessionExpiresHeader();
        final String[] parts = value.split(";");
        try {
            // A non-numeric interval becomes a ParseException, and "1800;refresher=uac" gives
            // 1800.
            h.expires = Long.parseLong(parts[0].trim());
        } catch (final NumberFormatException e) {
            throw new parser.ParseException("bad interval: [" + value + "]");
        }
        for (int i = 1; i < parts.length; i++) {
            final String p = parts[i].trim();
            // The name is matched without regard to case and substring(10) skips "refresher=";
            // when the parameter repeats, the last one wins.
            if (p.toLowerCase().startsWith("refresher=")) {
                h.refresher = p.substring(10).trim();
            }
        }
        return h;
    }

    public long getExpires() {
        return this.expires;
    }

    public void setExpires(final long expires) {
        this.expires = expires;
    }

    /** "uac", "uas" or null. */
    public String getRefresher() {
        return this.refresher;
    }

    public void setRefresher(final String refresher) {
        this.refresher = refresher;
    }

    @Override
    public String toString() {
        return this.refresher == null ? String.valueOf(this.expires) : this.expires + ";refresher=" + this.refresher;
    }
}
