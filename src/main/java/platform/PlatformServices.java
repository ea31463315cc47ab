package platform;

import android.content.Context;
import android.database.Cursor;

import com.altaria.android.ims.settings.ImsSettingsItem;
import com.altaria.android.ims.settings.SettingsContract;
import com.altaria.android.ims.settings.SettingsStore;

/**
 * Access to the settings that the platform (the settings provider) holds, for the framework and
 * its bus: values by enabler and key id, values by key name, and whether this process may cache
 * settings items (only the IMS service process does).
 */
public class PlatformServices {

    private static volatile boolean cacheEnabled = false;

    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public static void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    /**
     * The current value of a setting, as its data type gives it (Integer, Long, Boolean or
     * String), or null when the setting does not exist.
     */
    public static Object getSetting(Context context, String enablerId, int key) {
        return valueOf(SettingsStore.getItem(context, enablerId, key), -1);
    }

    /**
     * The current value of the setting stored under a key name, for example "I_SPEC_MODE", read as
     * the given data type (1 int, 2 long, 3 boolean, other string). Null when no setting has the
     * name or the provider cannot be read.
     */
    public static Object readValue(Context context, String keyName, int type) {
        if (context == null || keyName == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SettingsContract.contentUri, null,
                    SettingsContract.SETTINGS_COLUMN_NAME_KEYNAME + "=?", new String[]{keyName}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return valueOf(SettingsStore.itemFromCursor(cursor), type);
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static Object valueOf(ImsSettingsItem item, int type) {
        if (item == null) {
            return null;
        }
        switch (type < 0 ? item.getDataType() : type) {
            case 1:
                return item.getIntValue();
            case 2:
                return item.getLongValue();
            case 3:
                return item.getBoolValue();
            default:
                return item.getStringValue();
        }
    }
}
