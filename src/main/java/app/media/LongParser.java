package app.media;

/**
 * The AMR mode-set settings (65567, 65568): a comma separated list of AMR modes 0-7 (RFC 4867
 * mode-set) as a bit set, bit n for mode n. An empty list means every mode.
 */
public final class LongParser {

    private LongParser() {
    }

    public static int parse(String text) {
        int bits = 0;
        if (text != null) {
            for (String token : text.split(",")) {
                String t = token.trim();
                if (t.length() == 0) {
                    continue;
                }
                try {
                    int mode = Integer.parseInt(t);
                    if (mode >= 0 && mode <= 7) {
                        bits |= 1 << mode;
                    }
                } catch (NumberFormatException e) {
                    // not a mode: skipped
                }
            }
        }
        return bits == 0 ? 0xff : bits;
    }

    public static String format(int bits) {
        StringBuilder sb = new StringBuilder();
        for (int mode = 0; mode <= 7; mode++) {
            if ((bits & (1 << mode)) != 0) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(mode);
            }
        }
        return sb.toString();
    }
}
