/*
 * Maps the numeric setting keys of the registration section to fixed names. A static table is
 * filled once when the class loads and answers every lookup; a key it lacks comes back as its
 * decimal number, so 65538 gives "I_REGINFO_MODE" and 99 gives "99".
 */
package core;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the setting keys of "framework.core" (registration).
 */
public final class CoreKeyNames {

    private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();

    static {
        // Flat pairs of key then name; the loop below reads them two at a time, so an odd length
        // would break the class load.
        final Object[] table = {
            65538, "I_REGINFO_MODE", 65539, "I_REG_EXPIRES", 65541, "I_PREF_TAG", 65542, "I_PATH_TAG",
            65545, "I_DAEMON_RECOVERY", 65546, "I_DEFAULT_RETRY", 65547, "I_NGN_HTTP_PORT", 65548, "I_NGN_TERMINAL_TYPE",
            65554, "I_IDLE_TIMEOUT", 131073, "B_CLEAR_REG", 131074, "B_USE_ALLOW", 131075, "B_USE_EXPIRES",
            131076, "B_AUTO_BOOT", 131077, "B_NGN_MODE", 131078, "B_WIFI_LOCK", 196617, "S_NGN_HTTP_ADDR",
            196618, "S_NGN_HGW_UUID", 196619, "S_NGN_PRIMARY", 196620, "S_NGN_SECONDARY", 196625, "S_NGN_HGW_TELNUM",
            327681, "U_PUBLIC_UID"
        };
        for (int i = 0; i < table.length; i += 2) {
            NAMES.put((Integer) table[i], (String) table[i + 1]);
        }
    }

    private CoreKeyNames() {
    }

    /** The name of a key, or its number when it has none. */
    public static String getKeyName(final int key) {
        final String name = NAMES.get(key);
        return name != null ? name : String.valueOf(key);
    }
}
