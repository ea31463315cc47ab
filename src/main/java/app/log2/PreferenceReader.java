package app.log2;

import com.garrebex.voip.android.smartpbx.util.CipherUtils;

/**
 * Reads the app's stored strings (defaults, paths, labels from resources) that may be kept in
 * the encoded form, and encodes preference values for storage. Both go through CipherUtils,
 * which gives the value as stored when it cannot decode it.
 */
public class PreferenceReader {

    public static String encrypt(String value) {
        return CipherUtils.encrypt(value);
    }

    public static String decrypt(String value) {
        return CipherUtils.decrypt(value);
    }

    /**
     * The plain value of a stored string.
     */
    public static String read(String stored) {
        return CipherUtils.decrypt(stored);
    }

    public static String readValue(String stored) {
        return read(stored);
    }

    public static String readString(String stored) {
        return read(stored);
    }

    public static String getValue(String stored) {
        return read(stored);
    }

    public static String get(String stored) {
        return read(stored);
    }

    public static String resolve(String stored) {
        return read(stored);
    }
}
