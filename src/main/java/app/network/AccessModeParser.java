package app.network;

/**
 * The access mode setting ("beagle" S_APP_ACCESS_MODE) between its stored text and the mode
 * NetworkMonitor works with: 0 WiFi, 1 Mobile, 2 any, 3 VPN, 4 WiMAX. The text is the number
 * or the mode's name.
 */
public final class AccessModeParser {

    private static final String[] NAMES = {"WiFi", "Mobile", "any", "VPN", "WiMAX"};

    private AccessModeParser() {
    }

    /** The mode of a stored text; empty or unknown text gives 2 (any network). */
    public static int parse(String text) {
        if (text != null) {
            String t = text.trim();
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equalsIgnoreCase(t) || String.valueOf(i).equals(t)) {
                    return i;
                }
            }
        }
        return 2;
    }

    public static String toName(int mode) {
        return (mode >= 0 && mode < NAMES.length) ? NAMES[mode] : String.valueOf(mode);
    }

    /** Whether two stored texts select the same mode, e.g. "0" and "wifi". */
    public static boolean isSameMode(String a, String b) {
        return parse(a) == parse(b);
    }
}
