package x4;

/**
 * A name as stored (in double quotes or angle brackets) and as shown (in double quotes).
 */
public final class NameFormatter {

    private NameFormatter() {
    }

    /** The name without the quotes or angle brackets around it; "" for null. */
    public static String unwrap(final String value) {
        if (value == null) {
            return "";
        }
        final String v = value.trim();
        if (v.length() >= 2 && ((v.startsWith("\"") && v.endsWith("\"")) || (v.startsWith("<") && v.endsWith(">")))) {
            return v.substring(1, v.length() - 1).trim();
        }
        return v;
    }

    /** The name in double quotes; "" stays "". */
    public static String wrap(final String value) {
        return value == null || value.length() == 0 ? "" : "\"" + value + "\"";
    }
}
