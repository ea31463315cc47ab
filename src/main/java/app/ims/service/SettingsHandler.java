/*
 * Reads and writes IMS settings items held by SettingsStore, each addressed by an enabler id and a
 * numeric key id. Each accessor that needs an item loads it with SettingsStore.getItem. When no
 * item is stored, it logs the ids and returns a sentinel: -1 for int results, -1L for long, null
 * for objects and false for flags. Many instance methods forward to the static helpers or to one
 * another, so several public names share one code path. SettingsContract supplies contentUri for
 * observers.
 */
package app.ims.service;

import android.content.Context;
import android.database.ContentObserver;

import java.net.InetAddress;
import java.net.UnknownHostException;

import app.uri.CallTarget;

import app.log2.Logger;

import com.altaria.android.ims.settings.ImsSettingsItem;
import com.altaria.android.ims.settings.SettingsContract;
import com.altaria.android.ims.settings.SettingsStore;

public class SettingsHandler implements SettingsContract, ServiceActions {

    private final Context context;

    public SettingsHandler(Context context) {
        this.context = context;
    }

    /**
     * Each setter loads the current item, changes one field and writes it back. The return value
     * is whatever SettingsStore.updateItem reports, or -1 when no item is stored.
     */
    public int setString(String enablerId, int keyId, String value) {
        ImsSettingsItem item = SettingsStore.getItem(this.context, enablerId, keyId);
        if (item == null) {
            Logger.error("ImsSettingsHandler", "failed to load setting. enablerId=[" + enablerId + "], keyId=[" + keyId + "]");
            return -1;
        }
        item.setStringValue(value);
        return SettingsStore.updateItem(this.context, item);
    }

    public int setInt(String enablerId, int keyId, int value) {
        ImsSettingsItem item = SettingsStore.getItem(this.context, enablerId, keyId);
        if (item == null) {
            Logger.error("ImsSettingsHandler", "failed to load setting. enablerId=[" + enablerId + "], keyId=[" + keyId + "]");
            return -1;
        }
        item.setIntValue(value);
        return SettingsStore.updateItem(this.context, item);
    }

    public int setBoolean(String enablerId, int keyId, boolean value) {
        ImsSettingsItem item = SettingsStore.getItem(this.context, enablerId, keyId);
        if (item == null) {
            Logger.error("ImsSettingsHandler", "failed to load setting. enablerId=[" + enablerId + "], keyId=[" + keyId + "]");
            return -1;
        }
        item.setBoolValue(value);
        return SettingsStore.updateItem(this.context, item);
    }

    public int setLong(String enablerId, int keyId, long value) {
        ImsSettingsItem item = SettingsStore.getItem(this.context, enablerId, keyId);
        if (item == null) {
            Logger.error("ImsSettingsHandler", "failed to load setting. enablerId=[" + enablerId + "], keyId=[" + keyId + "]");
            return -1;
        }
        item.setLongValue(value);
        return SettingsStore.updateItem(this.context, item);
    }

    /**
     * Unlike the setters, this looks nothing up first, so it has no -1 path and no error log.
     */
    public void saveSetting(ImsSettingsItem item) {
        SettingsStore.saveItem(this.context, item);
    }

    /**
     * Only calls SettingsStore.dumpItems, and no state in this class is refreshed.
     */
    public void reload() {
        SettingsStore.dumpItems(this.context);
    }

    /**
     * Registers against SettingsContract.contentUri. unregisterObserver takes only the observer,
     * so pass the same instance to remove it.
     */
    public void registerObserver(ContentObserver observer) {
        SettingsStore.registerObserver(this.context, SettingsContract.contentUri, observer);
    }

    public void unregisterObserver(ContentObserver observer) {
        SettingsStore.unregisterObserver(this.context, observer);
    }

    /**
     * These read methods return the item's current value. getString and getInt below return the
     * item's default value instead.
     */
    public String readString(String enablerId, int keyId) {
        return getStringSetting(this.context, enablerId, keyId);
    }

    public int readInt(String enablerId, int keyId) {
        return getIntSetting(this.context, enablerId, keyId);
    }

    public long readLong(String enablerId, int keyId) {
        return getLongSetting(this.context, enablerId, keyId);
    }

    /**
     * Parses a resource string, not a stored setting: only the text true in any letter case gives
     * true, and any other text gives false.
     */
    public boolean readBoolean(int resId) {
        return Boolean.valueOf(this.context.getString(resId));
    }

    /**
     * Any exception gives defaultValue. This includes NumberFormatException for non-integer text
     * and a missing resource. For example, text 42 gives 42 and text abc gives the default.
     */
    public int parseIntOr(int resId, int defaultValue) {
        try {
            return Integer.valueOf(this.readResourceString(resId));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The resource text goes through SettingsStore.decryptFieldValue before it is returned, and
     * parseIntOr parses that result rather than the raw resource.
     */
    public String readResourceString(int resId) {
        return SettingsStore.decryptFieldValue(this.context.getString(resId));
    }

    /**
     * Uses the item only for its id and returns whatever SettingsStore.resetItem reports for that
     * id, or -1 when no item is stored.
     */
    public int getSettingState(String enablerId, int keyId) {
        ImsSettingsItem item = SettingsStore.getItem(this.context, enablerId, keyId);
        if (item == null) {
            Logger.error("ImsSettingsHandler", "failed to load setting. enablerId=[" + enablerId + "], keyId=[" + keyId + "]");
            return -1;
        }
        return SettingsStore.resetItem(this.context, item.getId());
    }

    /**
     * Returns SettingsStore.resetAllDefaults' result directly. Because no item is looked up, this
     * class adds no -1 path here.
     */
    public int getVersion() {
        return SettingsStore.resetAllDefaults(this.context);
    }

    public String getString(String enablerId, int keyId) {
        ImsSettingsItem item = SettingsStore.getItem(this.context, enablerId, keyId);
        if (item != null) {
            return item.getDefaultStringValue();
        } else {
            Logger.error("ImsSettingsHandler", "failed to load setting. enablerId=[" + enablerId + "], keyId=[" + keyId + "]");
            return null;
        }
    }

    /**
     * The item converts its value to a CallTarget. A missing item gives null, so callers must
     * check the result before use.
     */
    public CallTarget getSetting(String enablerId, int keyId) {
        ImsSettingsItem item = SettingsStore.getItem(this.context, enablerId, keyId);
        if (item != null) {
            return item.getImsUriValue();
        } else {
            Logger.error("ImsSettingsHandler", "failed to load setting. enablerId=[" + enablerId + "], keyId=[" + keyId + "]");
            return null;
        }
    }

    public int getInt(String enablerId, int keyId) {
        ImsSettingsItem item = SettingsStore.getItem(this.context, enablerId, keyId);
        if (item != null) {
            return item.getDefaultIntValue();
        } else {
            Logger.error("ImsSettingsHandler", "failed to load setting. enablerId=[" + enablerId + "], keyId=[" + keyId + "]");
            return -1;
        }
    }

    /**
     * A missing item returns null rather than throwing, so UnknownHostException can only come from
     * the item's own address conversion.
     */
    public InetAddress getAddress(String enablerId, int keyId) throws UnknownHostException {
        ImsSettingsItem item = SettingsStore.getItem(this.context, enablerId, keyId);
        if (item != null) {
            return item.getInetAddressValue();
        } else {
            Logger.error("ImsSettingsHandler", "failed to load setting. enablerId=[" + enablerId + "], keyId=[" + keyId + "]");
            return null;
        }
    }

    public boolean isEnabledFor(String enablerId, int keyId) {
        return isEnabled(context, enablerId, keyId);
    }

    /**
     * Forwards to isEnabledFor, which calls the three-argument static isEnabled. Overloads are
     * chosen by argument list, so the chain ends there and does not loop.
     */
    public boolean isEnabled(String enablerId, int keyId) {
        return isEnabledFor(enablerId, keyId);
    }

    /**
     * A missing item reads as false, so a caller cannot tell an absent setting from one switched
     * off. ServiceResolver.isFrameworkEnabled goes through this path.
     */
    public static boolean isEnabled(Context context, String enablerId, int keyId) {
        ImsSettingsItem item = SettingsStore.getItem(context, enablerId, keyId);
        if (item != null) {
            return item.getBoolValue();
        } else {
            Logger.error("ImsSettingsHandler", "failed to load setting. enablerId=[" + enablerId + "], keyId=[" + keyId + "]");
            return false;
        }
    }

    /**
     * A missing item gives -1L, which matches a stored -1, and only the error log tells them
     * apart. getIntSetting below has the same overlap with -1.
     */
    public static long getLongSetting(Context context, String enablerId, int keyId) {
        ImsSettingsItem item = SettingsStore.getItem(context, enablerId, keyId);
        if (item != null) {
            return item.getLongValue();
        } else {
            Logger.error("ImsSettingsHandler", "failed to load setting. enablerId=[" + enablerId + "], keyId=[" + keyId + "]");
            return -1L;
        }
    }

    public static int getIntSetting(Context context, String enablerId, int keyId) {
        ImsSettingsItem item = SettingsStore.getItem(context, enablerId, keyId);
        if (item != null) {
            return item.getIntValue();
        } else {
            Logger.error("ImsSettingsHandler", "failed to load setting. enablerId=[" + enablerId + "], keyId=[" + keyId + "]");
            return -1;
        }
    }

    /**
     * readString, getStringValue and getValue all reach this helper, so each returns null for a
     * missing item.
     */
    public static String getStringSetting(Context context, String enablerId, int keyId) {
        ImsSettingsItem item = SettingsStore.getItem(context, enablerId, keyId);
        if (item != null) {
            return item.getStringValue();
        } else {
            Logger.error("ImsSettingsHandler", "failed to load setting. enablerId=[" + enablerId + "], keyId=[" + keyId + "]");
            return null;
        }
    }

    /** The item's default string (as getString). */
    public String getDefaultString(String enablerId, int keyId) {
        return getString(enablerId, keyId);
    }

    /** The item's default int (as getInt). */
    public int getDefaultInt(String enablerId, int keyId) {
        return getInt(enablerId, keyId);
    }

    /** The stored flag (as isEnabledFor). */
    public boolean getBoolean(String enablerId, int keyId) {
        return isEnabledFor(enablerId, keyId);
    }

    /** The stored string (as readString). */
    public String getStringValue(String enablerId, int keyId) {
        return readString(enablerId, keyId);
    }

    /** The stored value as text (as readString). */
    public Object getValue(String enablerId, int keyId) {
        return readString(enablerId, keyId);
    }

    /**
     * putString and setValue forward to setString, and putInt and putBoolean forward to setInt and
     * setBoolean. Each returns -1 for a missing item and otherwise SettingsStore.updateItem's
     * result.
     */
    public int putString(String enablerId, int keyId, String value) {
        return setString(enablerId, keyId, value);
    }

    public int setValue(String enablerId, int keyId, String value) {
        return setString(enablerId, keyId, value);
    }

    public int putInt(String enablerId, int keyId, int value) {
        return setInt(enablerId, keyId, value);
    }

    public int putBoolean(String enablerId, int keyId, boolean value) {
        return setBoolean(enablerId, keyId, value);
    }
}
