/*
 * Reads typed values from SharedPreferences and, when no value is stored under the key, falls back
 * to a default kept as text in a string resource and converted to the needed type.
 */
package app.ims.service;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsDefaults {

    public static final boolean getBooleanSetting(Context context, SharedPreferences prefs, String key, int id) {
        return prefs.getBoolean(key, getBooleanResource(context,id));
    }

    public static final boolean getBooleanResource(Context context, int id) {
        // Boolean.valueOf gives true only for the text true in any letter case, so any other
        // resource text, including a number, gives false.
        return Boolean.valueOf(context.getString(id));
    }

    public static final int getIntResource(Context context, int id) {
        return Integer.valueOf(context.getString(id));
    }

    public static final String getStringResource(Context context, int id) {
        return context.getString(id);
    }

    /**
     * The preference screens keep their numbers as EditTextPreference text, so a number stored as
     * text is parsed.
     */
    public static final int getIntSetting(Context context, SharedPreferences prefs, String key, int id) {
        Object stored = prefs.getAll().get(key);
        if (stored instanceof String) {
            // Stored text that is not a plain integer throws NumberFormatException here. The
            // resource default applies only when nothing is stored under the key.
            return Integer.parseInt((String) stored);
        }
        return prefs.getInt(key, getIntResource(context,id));
    }

    public static final String getStringSetting(Context context, SharedPreferences prefs, String key, int id) {
        return prefs.getString(key,getStringResource(context,id));
    }
}
