/*
 * Holds an integer code and an optional digit as a message body. parse reads them from "Key=value"
 * lines, and getContent writes them back in the same form. getInfo and toString reuse that text as
 * a single line for logs. The fields are final, so an instance does not change after it is built.
 */
package i5;

/**
 * The body of an INFO exchanged with the PBX: a code and an optional digit, one "Key=value" a
 * line.
 */
public class PbxInfoBody implements MessageBody {

    public static final String CONTENT_TYPE = "application/x-pbx-info";

    private final int code;

    private final String digit;

    public PbxInfoBody(final int code) {
        this(code, null);
    }

    public PbxInfoBody(final int code, final String digit) {
        this.code = code;
        this.digit = digit;
    }

    /** Reads the text of a body. */
    public static PbxInfoBody parse(final String text) {
        // Code stays -1 when no Code line is found. Keys match without regard to case, lines
        // without '=' are skipped, and a later line with the same key overrides an earlier one.
        // For example, "Code=5\r\nDigit=3" gives code 5 and digit "3".
        int code = -1;
        String digit = null;
        for (final String line : text.split("\r?\n")) {
            final int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            final String key = line.substring(0, eq).trim();
            final String value = line.substring(eq + 1).trim();
            if ("Code".equalsIgnoreCase(key)) {
                try {
                    code = Integer.parseInt(value);
                } catch (final NumberFormatException e) {
                    // A code that is not a number is reported as a parser.ParseException, so
                    // callers catch one exception type for bad bodies.
                    throw new parser.ParseException("bad code: [" + value + "]");
                }
            } else if ("Digit".equalsIgnoreCase(key)) {
                digit = value;
            }
        }
        return new PbxInfoBody(code, digit);
    }

    public int getCode() {
        return this.code;
    }

    public String getDigit() {
        return this.digit;
    }

    /** The body as shown in logs. */
    public String getInfo() {
        // Trimming first removes the final CRLF, so no trailing comma is left. Code 5 with digit
        // "3" logs as "Code=5,Digit=3".
        return this.getContent().trim().replace("\r\n", ",");
    }

    @Override
    public String getContent() {
        // The Digit line is left out entirely when no digit is set, so parse on this text gives
        // the digit back as null.
        return "Code=" + this.code + "\r\n" + (this.digit == null ? "" : "Digit=" + this.digit + "\r\n");
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public String toString() {
        return this.getInfo();
    }
}
