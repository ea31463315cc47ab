package corekeys;

/**
 * Reads the NGN terminal type (framework.core 65548, I_NGN_TERMINAL_TYPE): a number, or
 * "terminal" 0 and "hgw" 1.
 */
public final class TerminalType {

    private TerminalType() {
    }

    public static int parse(final String value) {
        if (value == null) {
            return 0;
        }
        final String v = value.trim().toLowerCase();
        if ("hgw".equals(v)) {
            return 1;
        }
        if ("terminal".equals(v) || v.length() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(v);
        } catch (final NumberFormatException e) {
            return 0;
        }
    }
}
