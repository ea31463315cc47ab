/*
 * Parses a Retry-After value into a delay in seconds and an optional comment in parentheses, and
 * toString prints it back in that form. Anything after the first ';' is ignored.
 */
package sipheader;

/**
 * Retry-After (RFC 3261 20.33): seconds to wait, an optional comment and duration.
 */
public class RetryAfterHeader {

    private long delta;

    private String comment;

    public static RetryAfterHeader parse(final String value) {
        final RetryAfterHeader h = new RetryAfterHeader();
        String s = value.trim();
        final int paren = s.indexOf('(');
        if (paren >= 0) {
            final int close = s.indexOf(')', paren);
            // A comment with no ')' runs to the end of the value. For example, "120 (busy" gives
            // the comment "busy", and s becomes "120 ".
            h.comment = s.substring(paren + 1, close < 0 ? s.length() : close);
            s = s.substring(0, paren) + (close < 0 ? "" : s.substring(close + 1));
        }
        // Only the text before the first ';' is read, so "30;duration=60" gives a delta of 30 and
        // drops the rest.
        final String[] parts = s.split(";");
        try {
            h.delta = Long.parseLong(parts[0].trim());
        } catch (final NumberFormatException e) {
            // A non-numeric or empty delay becomes a parser ParseException that quotes the whole
            // raw value.
            throw new parser.ParseException("bad Retry-After: [" + value + "]");
        }
        return h;
    }

    /** Seconds to wait. */
    public long getDelta() {
        return this.delta;
    }

    public long getSeconds() {
        return this.delta;
    }

    public String getComment() {
        return this.comment;
    }

    @Override
    public String toString() {
        return this.comment == null ? String.valueOf(this.delta) : this.delta + " (" + this.comment + ")";
    }
}
