/*
 * Maps framework setting keys to readable names for logs, using a table built once when the class
 * loads. Keys that are not in the table come back as their decimal number. InfoKeys.keyName falls
 * back here for any key it has no case for.
 */
package bus;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the framework's setting keys. The second byte of a key tells its type: 1 int,
 * 2 boolean, 3 string, 4 address, 5 URI, 7 long.
 */
public final class FrameworkKeyNames {

    private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();

    static {
        // Entries alternate between key and name. A key is its type times 65536 plus an index: for
        // example, 131073 = 2 × 65536 + 1, which is type 2, a boolean, hence the B_ prefix.
        final Object[] table = {
            65537, "I_SPEC_MODE", 65549, "I_TCP_THRESHOLD", 65552, "I_SIP_LAST_PORT", 65553, "I_SIP_MIN_PORT",
            65554, "I_SIP_MAX_PORT", 65555, "I_PCSCF_PORT", 65558, "I_PING_INTERVAL", 65559, "I_PONG_EXPIRES",
            65560, "I_FLOW_RECOVER_BASE", 65561, "I_FLOW_RECOVER_MAX", 65562, "I_UDP_PING_INTERVAL",
            131073, "B_ENABLE_AUTH", 131075, "B_ENABLE_STALE_CHECK", 131076, "B_NO_BLANK_AUTH", 131077, "B_AUTH_REG_ONLY",
            131078, "B_PAUTH_INV_ONLY", 131079, "B_SHARED_CREDENTIAL", 131080, "B_ACCEPT_ANY_REALM",
            131084, "B_ENABLE_SIP_OUTBOUND", 131085, "B_FORCE_SIP_OUTBOUND", 131086, "B_NO_OUTBOUND_TAGS",
            131087, "B_QUICK_FLOW_RECOVERY", 131088, "B_USE_UDP_3G", 131089, "B_TLS_TRANSPORT_3G",
            131090, "B_TLS_TRANSPORT_WIFI", 131091, "B_RANDOM_USRINFO", 131092, "B_GLOBAL_LOCATION",
            131093, "B_TLS_CONFIRM_SERVER_CERT", 131094, "B_TLS_CONFIRM_SERVER_CERT_CN", 131095, "B_DELAY_RETRANS_200INVITE",
            131096, "B_BATTERY_SAVE_MODE", 131097, "B_ENABLE_UDP_PING", 196612, "S_TERMINAL_PRODUCT",
            196615, "S_PRIVATE_UID", 196619, "S_PING_MODE", 196620, "S_TLS_CIPHER_SUITE", 262145, "A_LOCAL_IPV4_ADDR",
            262147, "A_PCSCF_IPV4_ADDR", 327681, "U_HOME_DOMAIN"
        };
        // The loop steps by two. A table of odd length, or a pair written in the wrong order,
        // fails at class initialization with an index or cast exception.
        for (int i = 0; i < table.length; i += 2) {
            NAMES.put((Integer) table[i], (String) table[i + 1]);
        }
    }

    private FrameworkKeyNames() {
    }

    /** The name of a key, or its number when it has none. */
    public static String getKeyName(final int key) {
        // For example, key 42 has no entry, so the result is "42".
        final String name = NAMES.get(key);
        return name != null ? name : String.valueOf(key);
    }

    static boolean has(final int key) {
        return NAMES.containsKey(key);
    }
}
