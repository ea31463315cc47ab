/*
 * Reads, registers and updates typed settings items in SettingsStore under one group and version
 * fixed at construction. The get and update methods look up an item by group and integer key on
 * every call. The put*Default methods take a default from an Android string resource, decode it
 * with decryptFieldValue, parse it to the item's type, and register the item under the preference
 * key that ConfigKeys derives from the key. The static read*From helpers do the same resource
 * reads for callers that have no instance.
 */
package app.calling;

import android.content.Context;
import android.text.TextUtils;

import app.log2.Logger;
import app.media.BoolParser;
import app.media.ConfigKeys;
import app.media.DoubleParser;
import app.media.IntParser;
import app.media.LongParser;
import config.ListValueMapper;
import com.altaria.android.ims.settings.ImsSettingsItem;
import com.altaria.android.ims.settings.SettingsStore;

public class SettingsAccessor {
    private Context context;
    private String group;
    private int version;

    public SettingsAccessor(Context context, String group, int version) {
        this.context = context;
        this.group = group;
        this.version = version;
    }

    /**
     * Parses the raw resource text without decryptFieldValue; Boolean.valueOf gives true only for
     * "true" in any letter case, and false for anything else, including null.
     */
    private boolean readBoolean(int settingDefId) {
        return Boolean.valueOf(this.context.getString(settingDefId)).booleanValue();
    }

    public static boolean readBooleanFrom(Context context, int settingDefId) {
        return Boolean.valueOf(context.getString(settingDefId)).booleanValue();
    }

    private int readInt(int settingDefId) {
        // Integer.valueOf throws NumberFormatException on null, empty or non-numeric text, and
        // putIntDefault relies on catching it.
        return Integer.valueOf(readString(settingDefId)).intValue();
    }

    public static int readIntFrom(Context context, int settingDefId) {
        return Integer.valueOf(readStringFrom(context, settingDefId)).intValue();
    }

    private long readLong(int settingDefId) {
        return Long.valueOf(readString(settingDefId)).longValue();
    }

    private String readString(int settingDefId) {
        return SettingsStore.decryptFieldValue(this.context.getString(settingDefId));
    }

    public static String readStringFrom(Context context, int settingDefId) {
        return SettingsStore.decryptFieldValue(context.getString(settingDefId));
    }

    public boolean getBoolean(int key) {
        return SettingsStore.getItem(this.context, this.group, key).getBoolValue();
    }

    public int getStoredInt(int key) {
        // Returns the item's default int, not the current value that getInt returns.
        return SettingsStore.getItem(this.context, this.group, key).getDefaultIntValue();
    }

    public int getInt(int key) {
        return SettingsStore.getItem(this.context, this.group, key).getIntValue();
    }

    public long getLong(int key) {
        return SettingsStore.getItem(this.context, this.group, key).getLongValue();
    }

    public String getString(int key) {
        return SettingsStore.getItem(this.context, this.group, key).getStringValue();
    }

    public void putBoolean(int key, String preferenceKey, boolean needRestart, boolean defaultValue) {
        // Each put method builds an item with this group and version, a type code fixed per value
        // kind (3 here, 1 for int, 2 for long, 11 for string) and a default only; the restart flag
        // is passed through unchanged.
        SettingsStore.addItem(this.context, new ImsSettingsItem.Builder(this.group, this.version, key, preferenceKey, 3).setRestart(needRestart).setDefaultBool(defaultValue).build());
    }

    public void putBooleanDefault(int key, boolean restart, int defaultFieldDefId) {
        SettingsAccessor settingsAccessor;
        boolean defval;
        if (key == 131073) {
            defval = false;
            // For this key alone, the default is true only when the decoded resource text equals
            // this literal, ignoring case; every other key parses the raw text as a boolean.
            if ("id".equalsIgnoreCase(readString(defaultFieldDefId))) {
                defval = true;
            }
            settingsAccessor = this;
        } else {
            settingsAccessor = this;
            defval = settingsAccessor.readBoolean(defaultFieldDefId);
        }
        String preferenceKey = ConfigKeys.toPreferenceKey(key);
        settingsAccessor.putBoolean(key, preferenceKey, restart, defval);
    }

    public void putInt(int key, String preferenceKey, boolean needRestart, int defaultValue) {
        SettingsStore.addItem(this.context, new ImsSettingsItem.Builder(this.group, this.version, key, preferenceKey, 1).setRestart(needRestart).setDefaultInt(defaultValue).build());
    }

    public void putIntDefault(int key, boolean restart, int defaultFieldDefId) {
        int defaultValue;
        // These keys get their default through a parser matched to the key, and each parser
        // returns an int for putInt.
        if (key == 65539 || key == 65540 || key == 65541) {
            defaultValue = ListValueMapper.map(readString(defaultFieldDefId));
        } else if (key == 65538) {
            defaultValue = IntParser.parse(readString(defaultFieldDefId));
        } else if (key == 65586) {
            defaultValue = DoubleParser.parse(readString(defaultFieldDefId));
        } else if (key == 65567 || key == 65568) {
            defaultValue = LongParser.parse(readString(defaultFieldDefId));
        } else if (key == 65564) {
            defaultValue = BoolParser.parse(readString(defaultFieldDefId));
        } else {
            try {
                defaultValue = readInt(defaultFieldDefId);
            } catch (NumberFormatException e) {
                String val = readString(defaultFieldDefId);
                if (!TextUtils.isEmpty(val)) {
                    Logger.warn("SettingUtils", "failed to parse defval. defval=[" + val + "]", e);
                }
                defaultValue = -1;
            }
        }
        String preferenceKey = ConfigKeys.toPreferenceKey(key);
        putInt(key, preferenceKey, restart, defaultValue);
    }

    public void putLong(int key, String preferenceKey, boolean needRestart, long defaultValue) {
        SettingsStore.addItem(this.context, new ImsSettingsItem.Builder(this.group, this.version, key, preferenceKey, 2).setRestart(needRestart).setDefaultLong(defaultValue).build());
    }

    public void putLongDefault(int key, boolean restart, int defaultFieldDefId) {
        String preferenceKey = ConfigKeys.toPreferenceKey(key);
        // There is no catch here, so text that is not a valid long throws NumberFormatException
        // before anything is registered.
        long defaultValue = readLong(defaultFieldDefId);
        putLong(key, preferenceKey, restart, defaultValue);
    }

    public void putString(int key, String preferenceKey, boolean needRestart, String defaultValue) {
        SettingsStore.addItem(this.context, new ImsSettingsItem.Builder(this.group, this.version, key, preferenceKey, 11).setRestart(needRestart).setDefaultString(defaultValue).build());
    }

    public void putStringDefault(int key, boolean restart, int defaultFieldDefId) {
        String preferenceKey = ConfigKeys.toPreferenceKey(key);
        String defaultValue = readString(defaultFieldDefId);
        putString(key, preferenceKey, restart, defaultValue);
    }

    public void updateBoolean(int key, boolean value) {
        // Read-modify-write: the item is fetched, one value is changed, and updateItem writes the
        // whole item back.
        ImsSettingsItem item = SettingsStore.getItem(this.context, this.group, key);
        item.setBoolValue(value);
        SettingsStore.updateItem(this.context, item);
    }

    public void updateInt(int key, int value) {
        ImsSettingsItem item = SettingsStore.getItem(this.context, this.group, key);
        item.setIntValue(value);
        SettingsStore.updateItem(this.context, item);
    }

    public void updateLong(int key, long value) {
        ImsSettingsItem item = SettingsStore.getItem(this.context, this.group, key);
        item.setLongValue(value);
        SettingsStore.updateItem(this.context, item);
    }

    public void updateString(int key, String value) {
        ImsSettingsItem item = SettingsStore.getItem(this.context, this.group, key);
        item.setStringValue(value);
        SettingsStore.updateItem(this.context, item);
    }
}
