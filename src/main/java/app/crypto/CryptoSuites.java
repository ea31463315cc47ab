package app.crypto;

/**
 * SRTP crypto suites of SDP a=crypto (RFC 4568, RFC 6188) by the numbers the sound engine uses.
 */
public final class CryptoSuites {

    public static final int NONE = 0;
    public static final int AES_CM_128_HMAC_SHA1_32 = 1;
    public static final int F8_128_HMAC_SHA1_80 = 2;
    public static final int AES_CM_128_HMAC_SHA1_80 = 3;
    public static final int AES_256_CM_HMAC_SHA1_32 = 4;
    public static final int AES_256_CM_HMAC_SHA1_80 = 5;

    private static final String[] NAMES = {"NONE", "AES_CM_128_HMAC_SHA1_32", "F8_128_HMAC_SHA1_80",
            "AES_CM_128_HMAC_SHA1_80", "AES_256_CM_HMAC_SHA1_32", "AES_256_CM_HMAC_SHA1_80"};

    private CryptoSuites() {
    }

    /** The suite of an SDP suite name, -1 when unknown. */
    public static int fromName(String name) {
        for (int i = 1; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public static final class CryptoSuiteNames {
        public static String name(int suite) {
            return suite >= 0 && suite < NAMES.length ? NAMES[suite] : "<UNKNOWN(" + suite + ")>";
        }
    }
}
