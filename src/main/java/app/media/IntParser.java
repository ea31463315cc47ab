package app.media;

/**
 * Reads an integer setting default: decimal, or hexadecimal with a 0x prefix; -1 when the text
 * is not a number.
 */
public final class IntParser {

    private IntParser() {
    }

    public static int parse(String text) {
        if (text == null) {
            return -1;
        }
        String t = text.trim();
        try {
            if (t.startsWith("0x") || t.startsWith("0X")) {
                return (int) Long.parseLong(t.substring(2), 16);
            }
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
