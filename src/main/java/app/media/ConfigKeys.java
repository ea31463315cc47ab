package app.media;

/**
 * Keys of the call enabler ("spitz.call") settings and the view of its config that the session
 * code reads (the config that CallEngine.getConfig() returns implements it).
 * <p>
 * A key id carries its value type in the high word: 0x1 / 0x11 int, 0x2 / 0x12 boolean, 0x3 / 0x13
 * string, 0x7 / 0x17 long. The stored name is the type prefix and the id in hex, for example
 * "I_10001" for 65537.
 * </p>
 */
public interface ConfigKeys {

    /** The current int value of a "spitz.call" key. */
    int getInt(int key);

    static String getKeyName(int key) {
        String prefix;
        switch ((key >>> 16) & 0xf) {
            case 0x1:
                prefix = "I_";
                break;
            case 0x2:
                prefix = "B_";
                break;
            case 0x3:
                prefix = "S_";
                break;
            case 0x7:
                prefix = "L_";
                break;
            default:
                prefix = "K_";
                break;
        }
        return prefix + Integer.toHexString(key).toUpperCase();
    }

    static String getName(int key) {
        return getKeyName(key);
    }

    /** The key name an item of this key is stored under. */
    static String toPreferenceKey(int key) {
        return getKeyName(key);
    }
}
