package core;

/**
 * Reads the registration-event mode (framework.core 65538, I_REGINFO_MODE): 0 none, 1 subscribe
 * to the reg event package (RFC 3680). A number is taken as it is.
 */
public final class CoreConfig {

    private CoreConfig() {
    }

    public static Integer parse(final String value) {
        if (value == null) {
            return 0;
        }
        final String v = value.trim().toLowerCase();
        if ("subscribe".equals(v) || "reg".equals(v) || "on".equals(v) || "true".equals(v)) {
            return 1;
        }
        try {
            return Integer.valueOf(v);
        } catch (final NumberFormatException e) {
            return 0;
        }
    }
}
