/*
 * Reads and writes single string or boolean values in a private SharedPreferences file whose name
 * is the package name plus a suffix. The file is looked up again on every call. Writes use commit,
 * so they reach storage before putValue returns and block the calling thread until they do.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key/value store kept in the named preferences "&lt;package name&gt;&lt;suffix&gt;", for
 * example "&lt;package&gt;_push_call", which the admin reset clears.
 */
public class CursorUtil {

    private static SharedPreferences getPreferences(Context context, String suffix) {
        return context.getSharedPreferences(context.getPackageName() + suffix, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key, String defaultValue, String suffix) {
        // A key stored as another type makes getString throw ClassCastException instead of
        // returning the default.
        return getPreferences(context, suffix).getString(key, defaultValue);
    }

    public static boolean getValue(Context context, String key, boolean defaultValue, String suffix) {
        return getPreferences(context, suffix).getBoolean(key, defaultValue);
    }

    public static void putValue(Context context, String key, String value, String suffix) {
        // The boolean that commit returns to report success is dropped.
        getPreferences(context, suffix).edit().putString(key, value).commit();
    }

    public static void putValue(Context context, String key, boolean value, String suffix) {
        getPreferences(context, suffix).edit().putBoolean(key, value).commit();
    }
}
