/*
 * Seeds the shared IMS settings database with VoIP defaults read from string resources, and copies
 * stored values back into the VoIPConfig given at construction. initSettings runs its full seeding
 * only when the version stored under DEFVAL_HASH differs from the version in the resource. It
 * registers each key through typed save helpers that build an ImsSettingsItem and pass it to
 * SettingsStore.addItem, derives two server addresses from the P-CSCF item, and writes the version
 * as its last step. applySettings then takes one of two paths: it resets the config and reloads
 * four string keys, or it calls loadSettings, which reloads those four strings on every call and
 * the other keys only on the first call. Loading a key that has no stored item only logs a warning
 * and leaves the config value as it was.
 */
package app.call.resources;

import android.content.Context;
import android.text.TextUtils;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.settings.ImsSettingsItem;
import com.altaria.android.ims.settings.SettingsStore;

import java.util.List;

import config.ConfigAccessor;
import app.config.ConfigKeys;
import app.config.SettingsAdapterBase;
import app.device.DeviceModeChecker;
import framework.ConfigException;
import app.log2.DeviceProfile;
import app.log2.Logger;
import app.platform.PlatformCheck;
import text.StringUtil;
import app.vpn.VpnSettingsHandler;

/**
 * Most helpers read or write the SECTION section of SettingsStore; only getPcscfAddress reads a
 * different section, "framework". The public entry points are initSettings, applySettings,
 * loadSettings and resetAndLoadStrings.
 */
public class VoipSettingsAdapter extends SettingsAdapterBase implements ConfigAccessor {
    /**
     * Same context that goes to the base constructor; used here to resolve string resources and as
     * the handle for every SettingsStore call.
     */
    private final Context context;
    /**
     * Target of the load helpers, which compare each stored value with this config and write only
     * when they differ; resetAndLoadStrings clears it through reset before reloading.
     */
    private final VoIPConfig voipConfig;
    /**
     * False until the first loadSettings call gets past its four string loads; after that, later
     * calls stop after those strings. It is per instance, and resetAndLoadStrings never touches
     * it.
     */
    private boolean settingsLoaded;

    /**
     * コンストラクタ
     *
     * @param applicationContext コンテキスト
     * @param serviceConfig      設定値の反映先
     */
    public VoipSettingsAdapter(Context applicationContext, VoIPConfig serviceConfig) {
        // Both arguments also go to the base class; the two fields below keep their own references
        // for the private helpers.
        super(applicationContext, serviceConfig);
        this.context = applicationContext;
        this.voipConfig = serviceConfig;
    }

    /**
     * Reads the resource string directly, without the decryptFieldValue step that readString
     * applies. Boolean.valueOf gives true only for "true" in any letter case, so "TRUE" yields
     * true while "yes", "1" or an empty string yield false.
     */
    private boolean readBoolean(int strId) {
        return Boolean.valueOf(context.getString(strId));
    }

    /**
     * Parses the decrypted string. Integer.valueOf does not trim, so "30" gives 30, but " 30" or a
     * null result throws NumberFormatException. initSettings does not catch that exception, so
     * setInitDone is never reached and the next initSettings starts the seeding over.
     */
    private int readInt(int strId) {
        return Integer.valueOf(readString(strId));
    }

    /**
     * Same parsing rule as readInt but into a long, so a value beyond the int range, such as
     * "3000000000", is accepted.
     */
    private long readLong(int strId) {
        return Long.valueOf(readString(strId));
    }

    /**
     * The int, long and string defaults, both server-address suffixes and the version string pass
     * through decryptFieldValue. Booleans and the APN list are read raw instead.
     */
    private String readString(int strId) {
        return SettingsStore.decryptFieldValue(context.getString(strId));
    }

    /**
     * Reads from the "framework" section rather than SECTION and returns null when the item is
     * absent. Both address-building methods then treat null and empty alike through
     * TextUtils.isEmpty.
     */
    private String getPcscfAddress() {
        ImsSettingsItem settings = SettingsStore.getItem(context, "framework", 262147);
        return settings == null ? null : settings.getStringValue();
    }

    /**
     * Each saveXFromRes helper reads and converts its resource first, then hands the value to the
     * matching saveX, which makes it the default of a new item.
     */
    private void saveBooleanFromRes(int nKey, boolean bRestart, int strId) {
        saveBoolean(nKey, bRestart, readBoolean(strId));
    }

    /**
     * Builds the item with the name from ConfigKeys.getKeyName and the given value as its default,
     * then passes it to addItem. The addItem result is ignored here, unlike in the two address
     * methods, which fall back to getItem on a negative result.
     */
    private void saveBoolean(int nKey, boolean bRestart, boolean val) {
        ImsSettingsItem item = new ImsSettingsItem.Builder(SECTION, 1, nKey, ConfigKeys.getKeyName(nKey), 3)
                .setRestart(bRestart)
                .setDefaultBool(val)
                .build();
        SettingsStore.addItem(context, item);
    }

    /**
     * Seeds INCOME_RESPONDER_SERVER with an empty default and fills it only while it is still empty and a P-CSCF
     * address is known. A non-empty stored value is never overwritten. This runs only from
     * initSettings, so if no P-CSCF address exists at that time, the value stays empty until the
     * defval version changes.
     */
    private void initIncomeResponderAddr() {
        // 着信用公開サーバ
        ImsSettingsItem item = new ImsSettingsItem.Builder(SECTION, 1, ConfigKeys.INCOME_RESPONDER_SERVER, ConfigKeys.getKeyName(ConfigKeys.INCOME_RESPONDER_SERVER), 11)
                .setRestart(false)
                .setDefaultString("")
                .build();
        // On a negative addItem result, the item already stored under this key is read back. The
        // emptiness check below then sees the stored value rather than the empty default just
        // built. If getItem also finds nothing, item is null and the whole update is skipped.
        if (0 > SettingsStore.addItem(context, item)) {
            item = SettingsStore.getItem(context, SECTION, ConfigKeys.INCOME_RESPONDER_SERVER);
        }

        String pcscfAddr;
        if (item != null) {
            String responderServerAddr = item.getStringValue();
            pcscfAddr = getPcscfAddress();
            Logger.verbose("VoIPSettingsAdapter", "initIncomeResponderServerAddr, addr=[" + responderServerAddr
                    + "], pcscfAddr=[" + pcscfAddr + "]");
            if (TextUtils.isEmpty(responderServerAddr) && !TextUtils.isEmpty(pcscfAddr)) {
                responderServerAddr = pcscfAddr + readString(CallbackBridge.StringIds.incomeResponderPath());
                item.setStringValue(responderServerAddr);
                // The new value goes through updateItem rather than addItem, so it replaces the
                // empty value already stored. The returned count is only logged.
                int update = SettingsStore.updateItem(context, item);
                Logger.debug("VoIPSettingsAdapter", "initIncomeResponderServerAddr, update address=["
                        + responderServerAddr + "], update count=[" + update + "]");
            } else {
                Logger.debug("VoIPSettingsAdapter", "initIncomeResponderServerAddr, skip update address");
            }
        }
    }

    private void saveIntFromRes(int nKey, boolean bRestart, int strId) {
        saveInt(nKey, bRestart, readInt(strId));
    }

    /**
     * Int counterpart of saveBoolean: the same builder steps with an int default and its own type
     * argument.
     */
    private void saveInt(int nKey, boolean bRestart, int val) {
        ImsSettingsItem item = new ImsSettingsItem.Builder(SECTION, 1, nKey, ConfigKeys.getKeyName(nKey), 1)
                .setRestart(bRestart)
                .setDefaultInt(val)
                .build();
        SettingsStore.addItem(context, item);
    }

    private void saveLongFromRes(int nKey, boolean bRestart, int strId) {
        saveLong(nKey, bRestart, readLong(strId));
    }

    /**
     * Long counterpart of saveInt; in this class only M2 is seeded through it.
     */
    private void saveLong(int nKey, boolean bRestart, long val) {
        ImsSettingsItem item = new ImsSettingsItem.Builder(SECTION, 1, nKey, ConfigKeys.getKeyName(nKey), 2)
                .setRestart(bRestart)
                .setDefaultLong(val)
                .build();
        SettingsStore.addItem(context, item);
    }

    /**
     * Same rule as initIncomeResponderAddr, applied to PUSH_CALL_SERVER with its own suffix resource.
     */
    private void initPushCallServerAddr() {
        // プッシュコール設定用サーバ
        ImsSettingsItem item = new ImsSettingsItem.Builder(SECTION, 1, ConfigKeys.PUSH_CALL_SERVER, ConfigKeys.getKeyName(ConfigKeys.PUSH_CALL_SERVER), 11)
                .setRestart(false)
                .setDefaultString("")
                .build();
        // Same fallback as in initIncomeResponderAddr: when addItem returns a negative result, the
        // stored item is read back and checked instead.
        if (0 > SettingsStore.addItem(context, item)) {
            item = SettingsStore.getItem(context, SECTION, ConfigKeys.PUSH_CALL_SERVER);
        }

        String pcscfAddr;
        if (item != null) {
            String pushCallSettingServerAddr = item.getStringValue();
            pcscfAddr = getPcscfAddress();
            Logger.verbose("VoIPSettingsAdapter", "initPushCallSettingServerAddr, pushCallServerAddr=[" + pushCallSettingServerAddr
                    + "], pcscfAddr=[" + pcscfAddr + "]");
            if (TextUtils.isEmpty(pushCallSettingServerAddr) && !TextUtils.isEmpty(pcscfAddr)) {
                // As in the responder case, the P-CSCF address is followed directly by the
                // decrypted pushCallServerPath resource.
                pushCallSettingServerAddr = pcscfAddr + readString(CallbackBridge.StringIds.pushCallServerPath());
                item.setStringValue(pushCallSettingServerAddr);
                int update = SettingsStore.updateItem(context, item);
                Logger.debug("VoIPSettingsAdapter", "initPushCallSettingServerAddr, update address=["
                        + pushCallSettingServerAddr + "], update count=[" + update + "]");
            } else {
                Logger.debug("VoIPSettingsAdapter", "initPushCallSettingServerAddr, skip update address");
            }
        }
    }

    private void saveStringFromRes(int nKey, boolean bRestart, int strId) {
        saveString(nKey, bRestart, readString(strId));
    }

    /**
     * String counterpart used by most keys, including DEFVAL_HASH through setInitDone; the
     * decrypted resource value becomes the item's default.
     */
    private void saveString(int nKey, boolean bRestart, String val) {
        ImsSettingsItem item = new ImsSettingsItem.Builder(SECTION, 1, nKey, ConfigKeys.getKeyName(nKey), 11)
                .setRestart(bRestart)
                .setDefaultString(val)
                .build();
        SettingsStore.addItem(context, item);
    }

    /**
     * Returns true only when the version stored under DEFVAL_HASH equals the version in the resource. Any
     * exception counts as not done, so seeding is repeated. That includes a missing item, where
     * getItem returns null and getStringValue fails.
     */
    private boolean isInitDone() {
        boolean done = false;
        try {
            // readString can throw here as well, for example when the resource id cannot be
            // resolved. That lands in the same catch and gives false.
            String defvalVersion = readString(CallbackBridge.StringIds.defvalHash());//defvalの version

            ImsSettingsItem definition = SettingsStore.getItem(context, SECTION, ConfigKeys.DEFVAL_HASH);
            // A missing DEFVAL_HASH item makes getItem return null, and this call throws into the catch
            // below.
            String settingsVersion = definition.getStringValue();

            // Compares the version in the resource with the stored version. A stored version from
            // an older resource makes done false, and initSettings then re-registers every
            // default.
            done = StringUtil.isEqual(defvalVersion, settingsVersion, false);

            Logger.debug("VoIPSettingsAdapter", "isInitDone: done=[" + done + "]");
            Logger.verbose("VoIPSettingsAdapter", "isInitDone: defval.xml=[" + defvalVersion + "], settings=[" + settingsVersion + "]");
        } catch (Exception ignore) {
            Logger.debug("VoIPSettingsAdapter", "isInitDone got exception: done=[false]");
            // The exception is swallowed rather than rethrown, so a read failure always leads
            // initSettings to run every save step again instead of failing.
            return false;
        }
        return done;
    }

    /**
     * Copies the stored int into voipConfig only when it differs, so an unchanged key causes no
     * write. A missing item logs a warning and returns. A ConfigException anywhere in the
     * read-compare-write block is logged and swallowed, and the old config value stays.
     */
    private void loadInt(int key) {
        ImsSettingsItem settings = SettingsStore.getItem(context, SECTION, key);
        if (settings == null) {
            Logger.warn("VoIPSettingsAdapter", "setting item not found. keyName=[" + ConfigKeys.getKeyName(key) + "]");
            return;
        }

        try {
            int value = settings.getIntValue();
            if (value != voipConfig.getInt(key)) {
                voipConfig.setInt(key, value);
                Logger.debug("VoIPSettingsAdapter", "update setting. keyName=[" + ConfigKeys.getKeyName(key) + "]" + ", value=[" + value + "]");
            }
        } catch (ConfigException e) {
            Logger.error("VoIPSettingsAdapter", "failed to load setting. keyName=[" + ConfigKeys.getKeyName(key) + "]", e);
        }
    }

    /**
     * Same flow as loadInt for long values; a changed value is logged at verbose level instead of
     * debug.
     */
    private void loadLong(int key) {
        ImsSettingsItem settings = SettingsStore.getItem(context, SECTION, key);
        if (settings == null) {
            Logger.warn("VoIPSettingsAdapter", "setting item not found. keyName=[" + ConfigKeys.getKeyName(key) + "]");
            return;
        }

        try {
            long value = settings.getLongValue();
            if (value != voipConfig.getLong(key)) {
                voipConfig.setLong(key, value);
                Logger.verbose("VoIPSettingsAdapter", "update setting. keyName=[" + ConfigKeys.getKeyName(key) + "]" + ", value=[" + value + "]");
            }
        } catch (ConfigException e) {
            Logger.error("VoIPSettingsAdapter", "failed to load setting. keyName=[" + ConfigKeys.getKeyName(key) + "]", e);
        }
    }

    /**
     * String version of the same flow. TextUtils.equals treats two nulls as equal but null and ""
     * as different, so a stored empty string replaces a null config value.
     */
    private void loadString(int key) {
        ImsSettingsItem settings = SettingsStore.getItem(context, SECTION, key);
        if (settings == null) {
            Logger.warn("VoIPSettingsAdapter", "setting item not found. keyName=[" + ConfigKeys.getKeyName(key) + "]");
            return;
        }

        try {
            String value = settings.getStringValue();
            if (!TextUtils.equals(value, voipConfig.getString(key))) {
                voipConfig.setString(key, value);
                Logger.verbose("VoIPSettingsAdapter", "load setting. keyName=[" + ConfigKeys.getKeyName(key) + "]");
            }
        } catch (ConfigException e) {
            Logger.error("VoIPSettingsAdapter", "failed to load setting. keyName=[" + ConfigKeys.getKeyName(key) + "]", e);
        }
    }

    /**
     * Writes the current resource version under DEFVAL_HASH. It is called as the last step of
     * initSettings, so an exception in any earlier step leaves the versions unequal and the next
     * call repeats the whole seeding.
     */
    private void setInitDone() {
        Logger.debug("VoIPSettingsAdapter", "setInitDone");
        saveStringFromRes(ConfigKeys.DEFVAL_HASH, false, CallbackBridge.StringIds.defvalHash());
    }

    /**
     * defval の既定値を設定DBに登録する（登録済みの版なら何もしない）
     */
    @Override
    public void initSettings() {
        // This version check is the only gate; there is no per-key check. A key added to the list
        // below is registered only after the version resource changes.
        if (isInitDone()) {
            Logger.info("VoIPSettingsAdapter", "skip initSettings");
            return;
        } else {
            Logger.debug("VoIPSettingsAdapter", "initSettings");
        }

        // Each call reads one resource and registers it as one key's default. A conversion failure
        // in any call ends the method before setInitDone.
        saveIntFromRes(ConfigKeys.KEY_MODE, false, CallbackBridge.StringIds.DEF_KEY_MODE());
        // Only TEL_NO, NICKNAME, SIP_DOMAIN, VPN_MODE and VPN_SERVER_ADDR are registered with the restart flag set.
        saveStringFromRes(ConfigKeys.TEL_NO, true, CallbackBridge.StringIds.DEF_TEL_NO());
        saveStringFromRes(ConfigKeys.NICKNAME, true, CallbackBridge.StringIds.DEF_NICKNAME());
        saveStringFromRes(ConfigKeys.SIP_DOMAIN, true, CallbackBridge.StringIds.DEF_SIP_DOMAIN());
        saveIntFromRes(ConfigKeys.TCP_RECOVERY_X1, false, CallbackBridge.StringIds.DEF_TCP_RECOVERY_X1());
        saveIntFromRes(ConfigKeys.TCP_RECOVERY_X2_1, false, CallbackBridge.StringIds.DEF_TCP_RECOVERY_X2_1());
        saveIntFromRes(ConfigKeys.TCP_RECOVERY_X2_2, false, CallbackBridge.StringIds.DEF_TCP_RECOVERY_X2_2());
        // I2, J2, i4, K2 and L2 are seeded as strings, M2 as a long and Q2 as an int. loadSettings
        // reads each back with the loader of the same type.
        saveStringFromRes(ConfigKeys.I2, false, CallbackBridge.StringIds.E8());
        saveStringFromRes(ConfigKeys.J2, false, CallbackBridge.StringIds.J8());
        saveStringFromRes(ConfigKeys.i4, false, CallbackBridge.StringIds.K8());
        saveLongFromRes(ConfigKeys.M2, false, CallbackBridge.StringIds.G8());
        saveStringFromRes(ConfigKeys.K2, false, CallbackBridge.StringIds.H8());
        saveStringFromRes(ConfigKeys.L2, false, CallbackBridge.StringIds.I8());
        saveIntFromRes(ConfigKeys.Q2, false, CallbackBridge.StringIds.F8());
        saveStringFromRes(ConfigKeys.USER_MANUAL_URL, false, CallbackBridge.StringIds.DEF_USER_MANUAL_URL());
        saveIntFromRes(ConfigKeys.CRASH_MAX_FILES, false, CallbackBridge.StringIds.maxFilesId());
        saveIntFromRes(ConfigKeys.LOG_MAX_FILES, false, CallbackBridge.StringIds.DEF_LOG_MAX_FILES());
        saveIntFromRes(ConfigKeys.LOG_MAX_FILE_SIZE, false, CallbackBridge.StringIds.DEF_LOG_MAX_FILE_SIZE());
        saveStringFromRes(ConfigKeys.LOG_LEVEL, false, CallbackBridge.StringIds.DEF_LOG_LEVEL());
        saveStringFromRes(ConfigKeys.LOG_TAGS, false, CallbackBridge.StringIds.DEF_LOG_TAGS());
        saveBooleanFromRes(ConfigKeys.LOG_RECORDING, false, CallbackBridge.StringIds.getLogRecordingId());
        saveStringFromRes(ConfigKeys.VPN_MODE, true, CallbackBridge.StringIds.DEF_VPN_MODE());
        saveStringFromRes(ConfigKeys.VPN_SERVER_ADDR, true, CallbackBridge.StringIds.DEF_VPN_SERVER_ADDR());
        saveIntFromRes(ConfigKeys.VPN_SERVER_PORT, false, CallbackBridge.StringIds.DEF_VPN_SERVER_PORT());
        saveBooleanFromRes(ConfigKeys.NWPROF_1_VPN_ENABLE_PING, false, CallbackBridge.StringIds.DEF_NWPROF_1_VPN_ENABLE_PING());
        saveIntFromRes(ConfigKeys.NWPROF_1_VPN_PING_INTERVAL, false, CallbackBridge.StringIds.DEF_NWPROF_1_VPN_PING_INTERVAL());
        saveBooleanFromRes(ConfigKeys.NWPROF_2_VPN_ENABLE_PING, false, CallbackBridge.StringIds.DEF_NWPROF_2_VPN_ENABLE_PING());
        saveIntFromRes(ConfigKeys.NWPROF_2_VPN_PING_INTERVAL, false, CallbackBridge.StringIds.DEF_NWPROF_2_VPN_PING_INTERVAL());
        saveBooleanFromRes(ConfigKeys.NWPROF_3_VPN_ENABLE_PING, false, CallbackBridge.StringIds.DEF_NWPROF_3_VPN_ENABLE_PING());
        saveIntFromRes(ConfigKeys.NWPROF_3_VPN_PING_INTERVAL, false, CallbackBridge.StringIds.DEF_NWPROF_3_VPN_PING_INTERVAL());
        saveBooleanFromRes(ConfigKeys.NWPROF_4_VPN_ENABLE_PING, false, CallbackBridge.StringIds.DEF_NWPROF_4_VPN_ENABLE_PING());
        saveIntFromRes(ConfigKeys.NWPROF_4_VPN_PING_INTERVAL, false, CallbackBridge.StringIds.DEF_NWPROF_4_VPN_PING_INTERVAL());
        saveBooleanFromRes(ConfigKeys.NWPROF_5_VPN_ENABLE_PING, false, CallbackBridge.StringIds.DEF_NWPROF_5_VPN_ENABLE_PING());
        saveIntFromRes(ConfigKeys.NWPROF_5_VPN_PING_INTERVAL, false, CallbackBridge.StringIds.DEF_NWPROF_5_VPN_PING_INTERVAL());
        saveBooleanFromRes(ConfigKeys.NWPROF_6_VPN_ENABLE_PING, false, CallbackBridge.StringIds.DEF_NWPROF_6_VPN_ENABLE_PING());
        saveIntFromRes(ConfigKeys.NWPROF_6_VPN_PING_INTERVAL, false, CallbackBridge.StringIds.DEF_NWPROF_6_VPN_PING_INTERVAL());
        saveBooleanFromRes(ConfigKeys.NWPROF_7_VPN_ENABLE_PING, false, CallbackBridge.StringIds.DEF_NWPROF_7_VPN_ENABLE_PING());
        saveIntFromRes(ConfigKeys.NWPROF_7_VPN_PING_INTERVAL, false, CallbackBridge.StringIds.DEF_NWPROF_7_VPN_PING_INTERVAL());
        saveBooleanFromRes(ConfigKeys.NWPROF_8_VPN_ENABLE_PING, false, CallbackBridge.StringIds.DEF_NWPROF_8_VPN_ENABLE_PING());
        saveIntFromRes(ConfigKeys.NWPROF_8_VPN_PING_INTERVAL, false, CallbackBridge.StringIds.DEF_NWPROF_8_VPN_PING_INTERVAL());
        // PHONE_CALL_BUTTON takes its default from one of two resources, depending on the device profile.
        if (DeviceProfile.isSpecialDevice()) {
            saveBooleanFromRes(ConfigKeys.PHONE_CALL_BUTTON, false, CallbackBridge.StringIds.DEF_PHONE_CALL_BUTTON_ROS());
        } else {
            saveBooleanFromRes(ConfigKeys.PHONE_CALL_BUTTON, false, CallbackBridge.StringIds.DEF_PHONE_CALL_BUTTON());
        }
        saveStringFromRes(ConfigKeys.TEST_CALL_NUMBER, false, CallbackBridge.StringIds.DEF_TEST_CALL_NUMBER());
        saveStringFromRes(ConfigKeys.VPN_ADDR_MODE, false, CallbackBridge.StringIds.DEF_VPN_ADDR_MODE());
        saveStringFromRes(ConfigKeys.VPN_SERVER_ADDR_ANY, false, CallbackBridge.StringIds.DEF_VPN_SERVER_ADDR_ANY());
        saveIntFromRes(ConfigKeys.CALL_TRANSFER_TIMER_TN, false, CallbackBridge.StringIds.DEF_CALL_TRANSFER_TIMER_TN());
        saveIntFromRes(ConfigKeys.CALL_TRANSFER_TIMER_TR, false, CallbackBridge.StringIds.DEF_CALL_TRANSFER_TIMER_TR());
        saveBooleanFromRes(ConfigKeys.PRIVACY_MODE, false, CallbackBridge.StringIds.DEF_PRIVACY_MODE());
        saveStringFromRes(ConfigKeys.CELULAR_DEFAULT, false, CallbackBridge.StringIds.DEF_CELULAR_DEFAULT());
        saveBooleanFromRes(ConfigKeys.KEY_IS_SECURE, false, CallbackBridge.StringIds.DEF_KEY_IS_SECURE());
        saveStringFromRes(ConfigKeys.WPB_SERVER_URL, false, CallbackBridge.StringIds.DEF_WPB_SERVER_URL());
        saveIntFromRes(ConfigKeys.WPB_REQ_WPB_TIMEOUT, false, CallbackBridge.StringIds.DEF_WPB_REQ_WPB_TIMEOUT());
        saveIntFromRes(ConfigKeys.WPB_REQ_PICTURE_TIMEOUT, false, CallbackBridge.StringIds.DEF_WPB_REQ_PICTURE_TIMEOUT());
        saveIntFromRes(ConfigKeys.WPB_CHECK_LOGIN_TIMEOUT, false, CallbackBridge.StringIds.DEF_WPB_CHECK_LOGIN_TIMEOUT());
        saveStringFromRes(ConfigKeys.WPB_PHONEBOOK_SERVICE, false, CallbackBridge.StringIds.DEF_WPB_PHONEBOOK_SERVICE());
        saveStringFromRes(ConfigKeys.WPB_ACCOUNT, false, CallbackBridge.StringIds.DEF_WPB_ACCOUNT());
        saveStringFromRes(ConfigKeys.WPB_USERNAME, false, CallbackBridge.StringIds.DEF_WPB_PASSWORD());
        saveBooleanFromRes(ConfigKeys.KEY_IS_ENABLED, false, CallbackBridge.StringIds.DEF_KEY_IS_ENABLED());
        saveBooleanFromRes(ConfigKeys.WPB_PHOTO_ENABLED, false, CallbackBridge.StringIds.DEF_WPB_PHOTO_ENABLED());
        saveBooleanFromRes(ConfigKeys.WPB_PHOTO_CANCEL_ON_ACCEPT, false, CallbackBridge.StringIds.DEF_WPB_PHOTO_CANCEL_ON_ACCEPT());
        saveIntFromRes(ConfigKeys.WPB_ERROR_STRING_ALPHA, false, CallbackBridge.StringIds.DEF_WPB_ERROR_STRING_ALPHA());
        saveIntFromRes(ConfigKeys.WPB_ERROR_STRING_SHOW_TIME, false, CallbackBridge.StringIds.DEF_WPB_ERROR_STRING_SHOW_TIME());
        saveIntFromRes(ConfigKeys.WPB_ERROR_STRING_FADEOUT_TIME, false, CallbackBridge.StringIds.DEF_WPB_ERROR_STRING_FADEOUT_TIME());
        saveIntFromRes(ConfigKeys.WPB_RETRY_COUNT, false, CallbackBridge.StringIds.DEF_WPB_RETRY_COUNT());
        saveStringFromRes(ConfigKeys.TORERUKUNN_CONTACTS_URI, false, CallbackBridge.StringIds.DEF_TORERUKUNN_CONTACTS_URI());
        saveStringFromRes(ConfigKeys.TORERUKUNN_CALLLOG_URI, false, CallbackBridge.StringIds.DEF_TORERUKUNN_CALLLOG_URI());
        saveStringFromRes(ConfigKeys.SALESFORCE_CONTACTS_PATH, false, CallbackBridge.StringIds.DEF_SALESFORCE_CONTACTS_PATH());
        saveStringFromRes(ConfigKeys.SALESFORCE_CALLLOG_PATH, false, CallbackBridge.StringIds.DEF_SALESFORCE_CALLLOG_PATH());
        saveStringFromRes(ConfigKeys.MOCONAVI_CONTACTS_URI, false, CallbackBridge.StringIds.DEF_MOCONAVI_CONTACTS_URI());
        saveStringFromRes(ConfigKeys.MOCONAVI_CALLLOG_URI, false, CallbackBridge.StringIds.DEF_MOCONAVI_CALLLOG_URI());
        saveIntFromRes(ConfigKeys.NWPROF_VPN_DEFAULT_PING_INTERVAL, false, CallbackBridge.StringIds.DEF_NWPROF_VPN_DEFAULT_PING_INTERVAL());
        saveIntFromRes(ConfigKeys.NWPROF_VPN_DEFAULT_PONG_EXPIRES, false, CallbackBridge.StringIds.DEF_NWPROF_VPN_DEFAULT_PONG_EXPIRES());
        saveIntFromRes(ConfigKeys.NWPROF_VPN_3G_PING_INTERVAL, false, CallbackBridge.StringIds.DEF_NWPROF_VPN_3G_PING_INTERVAL());
        saveIntFromRes(ConfigKeys.NWPROF_VPN_3G_PONG_EXPIRES, false, CallbackBridge.StringIds.DEF_NWPROF_VPN_3G_PONG_EXPIRES());
        saveIntFromRes(ConfigKeys.NWPROF_VPN_WIFI_PING_INTERVAL, false, CallbackBridge.StringIds.DEF_NWPROF_VPN_WIFI_PING_INTERVAL());
        saveIntFromRes(ConfigKeys.NWPROF_VPN_WIFI_PONG_EXPIRES, false, CallbackBridge.StringIds.DEF_NWPROF_VPN_WIFI_PONG_EXPIRES());
        saveBooleanFromRes(ConfigKeys.KEY_IS_SECURE_FOR_UNO, false, CallbackBridge.StringIds.DEF_KEY_IS_SECURE_FOR_UNO());
        // WPB_ALT_SERVER_URL is seeded from the same resource as WPB_SERVER_URL above, so both start with the same value.
        saveStringFromRes(ConfigKeys.WPB_ALT_SERVER_URL, false, CallbackBridge.StringIds.DEF_WPB_SERVER_URL());
        saveBooleanFromRes(ConfigKeys.KEY_IS_UNO_ENABLED, false, CallbackBridge.StringIds.DEF_KEY_IS_UNO_ENABLED());
        saveBooleanFromRes(ConfigKeys.WPB_IS_CHECK_CERT, false, CallbackBridge.StringIds.DEF_WPB_IS_CHECK_CERT());
        saveIntFromRes(ConfigKeys.WPB_CALLLOG_RETRY_COUNT, false, CallbackBridge.StringIds.DEF_WPB_CALLLOG_RETRY_COUNT());
        saveIntFromRes(ConfigKeys.WPB_CALLLOG_RETRY_TIMER_MIN, false, CallbackBridge.StringIds.DEF_WPB_CALLLOG_RETRY_TIMER_MIN());
        saveIntFromRes(ConfigKeys.WPB_CALLLOG_RETRY_TIMER_MAX, false, CallbackBridge.StringIds.DEF_WPB_CALLLOG_RETRY_TIMER_MAX());
        saveIntFromRes(ConfigKeys.WPB_CALLLOG_REQ_TIMEOUT, false, CallbackBridge.StringIds.DEF_WPB_CALLLOG_REQ_TIMEOUT());
        saveIntFromRes(ConfigKeys.WPB_SHOWLOG_REQ_TIMEOUT, false, CallbackBridge.StringIds.DEF_WPB_SHOWLOG_REQ_TIMEOUT());
        saveIntFromRes(ConfigKeys.REG_FORCING_GUARD_TIMER, false, CallbackBridge.StringIds.DEF_REG_FORCING_GUARD_TIMER());
        saveStringFromRes(ConfigKeys.KEY_AUTH_PATH, false, CallbackBridge.StringIds.DEF_KEY_AUTH_PATH());
        saveStringFromRes(ConfigKeys.KEY_SEARCH_PATH, false, CallbackBridge.StringIds.DEF_KEY_SEARCH_PATH());
        saveStringFromRes(ConfigKeys.KEY_CALL_HISTORY_PATH, false, CallbackBridge.StringIds.DEF_KEY_CALL_HISTORY_PATH());
        saveBooleanFromRes(ConfigKeys.OTOKU_INFO, false, CallbackBridge.StringIds.DEF_OTOKU_INFO());
        saveStringFromRes(ConfigKeys.COST_SAVING_CARRIER, false, CallbackBridge.StringIds.DEF_COST_SAVING_CARRIER());
        saveStringFromRes(ConfigKeys.COST_SAVING_PLAN, false, CallbackBridge.StringIds.DEF_COST_SAVING_PLAN());
        saveStringFromRes(ConfigKeys.DEFAULT_CALL_BUTTON, false, CallbackBridge.StringIds.DEF_DEFAULT_CALL_BUTTON());
        saveStringFromRes(ConfigKeys.PUSH_PROVIDER_ADDR, false, CallbackBridge.StringIds.DEF_PUSH_PROVIDER_ADDR());
        saveIntFromRes(ConfigKeys.PUSH_PROVIDER_HTTP_TIMEOUT, false, CallbackBridge.StringIds.DEF_PUSH_PROVIDER_HTTP_TIMEOUT());
        saveStringFromRes(ConfigKeys.PUSH_EMAIL_OF_SENDER, false, CallbackBridge.StringIds.DEF_PUSH_EMAIL_OF_SENDER());
        saveIntFromRes(ConfigKeys.PUSH_REQUEST_RETRY_COUNT, false, CallbackBridge.StringIds.DEF_PUSH_REQUEST_RETRY_COUNT());
        saveIntFromRes(ConfigKeys.PUSH_REQUEST_RETRY_INTERVAL, false, CallbackBridge.StringIds.DEF_PUSH_REQUEST_RETRY_INTERVAL());
        saveIntFromRes(ConfigKeys.GCM_REQUEST_TIMEOUT, false, CallbackBridge.StringIds.DEF_GCM_REQUEST_TIMEOUT());
        saveIntFromRes(ConfigKeys.GCM_REQUEST_RETRY_COUNT, false, CallbackBridge.StringIds.retryCountKey());
        saveBooleanFromRes(ConfigKeys.MONITOR_CHECK, false, CallbackBridge.StringIds.DEF_MONITOR_CHECK());
        saveBooleanFromRes(ConfigKeys.MONITOR_ALARM, false, CallbackBridge.StringIds.DEF_MONITOR_ALARM());
        saveIntFromRes(ConfigKeys.MONITOR_CHECK_INTERVAL, false, CallbackBridge.StringIds.DEF_MONITOR_CHECK_INTERVAL());
        saveIntFromRes(ConfigKeys.MONITOR_CHECK_AUTO_DURATION, false, CallbackBridge.StringIds.DEF_MONITOR_CHECK_AUTO_DURATION());
        saveIntFromRes(ConfigKeys.MONITOR_CHECK_MANUAL_DURATION, false, CallbackBridge.StringIds.DEF_MONITOR_CHECK_MANUAL_DURATION());
        saveIntFromRes(ConfigKeys.MONITOR_DELETE_TIMER, false, CallbackBridge.StringIds.DEF_MONITOR_DELETE_TIMER());
        saveBooleanFromRes(ConfigKeys.MONITOR_SETTING_DONE, false, CallbackBridge.StringIds.DEF_MONITOR_SETTING_DONE());
        saveIntFromRes(ConfigKeys.MONITOR_INCOMING_CHECK_INTERVAL, false, CallbackBridge.StringIds.DEF_MONITOR_INCOMING_CHECK_INTERVAL());
        saveBooleanFromRes(ConfigKeys.MONITOR_INCOMING_CHECK, false, CallbackBridge.StringIds.DEF_MONITOR_INCOMING_CHECK());
        saveIntFromRes(ConfigKeys.ESOUND_IP_PRECEDENCE, false, CallbackBridge.StringIds.DEF_ESOUND_IP_PRECEDENCE());

        saveBooleanFromRes(ConfigKeys.WIFI_CODEC_AUTO_SELECT, false, CallbackBridge.StringIds.DEF_WIFI_CODEC_AUTO_SELECT());
        saveBooleanFromRes(ConfigKeys.MOBILE_CODEC_AUTO_SELECT, false, CallbackBridge.StringIds.DEF_MOBILE_CODEC_AUTO_SELECT());
        // Depends only on the P-CSCF item in the "framework" section, not on any value saved
        // above. If that item is absent at this point, PUSH_CALL_SERVER keeps its empty default.
        initPushCallServerAddr();
        saveBooleanFromRes(ConfigKeys.PUSH_CALL_SETTING_IS_SECURE, false, CallbackBridge.StringIds.DEF_PUSH_CALL_SETTING_IS_SECURE());
        saveBooleanFromRes(ConfigKeys.PUSH_CALL_SETTING_IS_CHECK_CERT, false, CallbackBridge.StringIds.DEF_PUSH_CALL_SETTING_IS_CHECK_CERT());
        saveIntFromRes(ConfigKeys.SERVICE_RECOVERY_INTERVAL, false, CallbackBridge.StringIds.DEF_SERVICE_RECOVERY_INTERVAL());

        // On devices where shouldForceEnable is true, ENABLE_SLIDE_END_CALL_BUTTON is stored as true regardless of its
        // resource.
        if (DeviceProfile.shouldForceEnable(context)) {
            // Uses saveBoolean directly with a literal, so the DEF_ENABLE_SLIDE_END_CALL_BUTTON
            // resource is not read on this branch.
            saveBoolean(ConfigKeys.ENABLE_SLIDE_END_CALL_BUTTON, false, true);
        } else {
            saveBooleanFromRes(ConfigKeys.ENABLE_SLIDE_END_CALL_BUTTON, false, CallbackBridge.StringIds.DEF_ENABLE_SLIDE_END_CALL_BUTTON());
        }

        saveBooleanFromRes(ConfigKeys.SHOW_DIALER_SPECIAL_BUTTONS, false, CallbackBridge.StringIds.DEF_SHOW_DIALER_SPECIAL_BUTTONS());
        saveBooleanFromRes(ConfigKeys.DEFAULT_MOBILE_WIDE_BAND_CODEC_CHANGED, false, CallbackBridge.StringIds.DEF_DEFAULT_MOBILE_WIDE_BAND_CODEC_CHANGED());

        // APNs are added only when ComApplication reports that settings loading failed. The list
        // is read raw with context.getString, without decryption, and split on ";". For example,
        // "a;b" gives two addIfAbsent calls. A null or empty list adds nothing.
        if (ComApplication.isSettingsLoadFailed()) {
            // The handler is created only when this branch runs, with the same context as the rest
            // of the class.
            VpnSettingsHandler vpnSettings = new VpnSettingsHandler(context);
            String strUseApn = context.getString(CallbackBridge.StringIds.DEF_VPN_DEFAULT_APN());
            List<String> apnList = DeviceModeChecker.split(strUseApn, ";");
            if (apnList != null && apnList.size() != 0) {
                for (String apn : apnList) {
                    vpnSettings.addIfAbsent(1, apn);
                    Logger.debug("VoIPSettingsAdapter", "Add apn. [" + apn + "]");
                }
            }
        }
        saveBooleanFromRes(ConfigKeys.KEY_VOICE_MAIL, false, CallbackBridge.StringIds.voiceMailEnabledDefault());
        saveStringFromRes(ConfigKeys.VOICE_MAIL_PASSWORD, false, CallbackBridge.StringIds.defaultVoiceMailPassword());
        saveIntFromRes(ConfigKeys.VOICE_MAIL_COUNT, false, CallbackBridge.StringIds.DEF_VOICE_MAIL_COUNT());
        saveIntFromRes(ConfigKeys.DTMF_INTERVAL, false, CallbackBridge.StringIds.DEF_DTMF_INTERVAL());
        saveIntFromRes(ConfigKeys.DTMF_DELAY_PERIOD, false, CallbackBridge.StringIds.DEF_DTMF_DELAY_PERIOD());

        // IS_OUTGOING and IS_INCOMING come from one resource and are always stored as opposites.
        boolean useBuiltInCodec = readBoolean(CallbackBridge.StringIds.DEF_IS_OUTGOING());
        // Uses saveBoolean rather than the FromRes helper, so the resource is read once and the
        // same value drives both keys.
        saveBoolean(ConfigKeys.IS_OUTGOING, false, useBuiltInCodec);
        saveBoolean(ConfigKeys.IS_INCOMING, false, !useBuiltInCodec);
        saveStringFromRes(ConfigKeys.REMOTE_NUMBER, false, CallbackBridge.StringIds.DEF_REMOTE_NUMBER());
        saveIntFromRes(ConfigKeys.DELAY_INITIAL, false, CallbackBridge.StringIds.DEF_DELAY_INITIAL());
        saveIntFromRes(ConfigKeys.DELAY_DIAL, false, CallbackBridge.StringIds.DEF_DELAY_DIAL());
        saveIntFromRes(ConfigKeys.DELAY_START_CALL, false, CallbackBridge.StringIds.DEF_DELAY_START_CALL());
        saveIntFromRes(ConfigKeys.DELAY_STOP_CALL, false, CallbackBridge.StringIds.DEF_DELAY_STOP_CALL());
        saveIntFromRes(ConfigKeys.DELAY_ACCEPT_CALL, false, CallbackBridge.StringIds.DEF_DELAY_ACCEPT_CALL());
        saveIntFromRes(ConfigKeys.DELAY_CLOSE_OTOKU, false, CallbackBridge.StringIds.DEF_DELAY_CLOSE_OTOKU());
        saveIntFromRes(ConfigKeys.MAX_TEST_COUNT, false, CallbackBridge.StringIds.DEF_MAX_TEST_COUNT());

        saveIntFromRes(ConfigKeys.PRIVACY_POLICY_VERSION_ID, false, CallbackBridge.StringIds.getPrivacyVersionSettingId());

        saveBooleanFromRes(ConfigKeys.FIREBASE_ENABLED, false, CallbackBridge.StringIds.DEF_FIREBASE_ENABLED());

        // CALL_QUALITY_POPUP reads its default from the application's own string resource instead of a
        // CallbackBridge id.
        saveBooleanFromRes(ConfigKeys.CALL_QUALITY_POPUP, false, R.string.defval_monitor_show_call_quality_popup);

        saveBooleanFromRes(ConfigKeys.TELECOM_FRAMEWORK_ENABLED, false, CallbackBridge.StringIds.DEF_TELECOM_FRAMEWORK_ENABLED());

        // The last key registration before setInitDone. Like initPushCallServerAddr, it reads the
        // P-CSCF item and none of the values saved above.
        initIncomeResponderAddr();

        // Reached only if every earlier step returned without throwing.
        setInitDone();
    }

    /**
     * 設定DBの値を Config に読み込む
     */
    @Override
    public void applySettings() {
        // When PlatformCheck.isEnabled is true, the config is cleared and four string keys are
        // reloaded without opening the provider. Otherwise, loadSettings runs with its connect,
        // disconnect and first-call-only block.
        if (PlatformCheck.isEnabled()) {
            resetAndLoadStrings();
        } else {
            loadSettings();
        }
    }

    /**
     * IMS共通設定DBから電話固有の設定値をConfigに反映する.<br>
     */
    public void loadSettings() {
        try {
            // Opened before any read and closed in finally, so both the early return below and an
            // exception thrown by a load still reach disconnect.
            SettingsStore.connectProvider(context);

            // These four keys are reloaded on every call, so database changes to them reach the
            // config each time. They are four of the five keys initSettings registers with the
            // restart flag.
            loadString(ConfigKeys.TEL_NO);
            loadString(ConfigKeys.NICKNAME);
            loadString(ConfigKeys.SIP_DOMAIN);
            loadString(ConfigKeys.VPN_SERVER_ADDR);

            // The flag is set before the remaining loads run. Those keys are read only on the
            // first call per instance, so later database changes to them do not reach the config
            // through this method.
            if (settingsLoaded) {
                return;
            } else {
                settingsLoaded = true;
            }

            loadInt(ConfigKeys.TCP_RECOVERY_X1);
            loadInt(ConfigKeys.TCP_RECOVERY_X2_1);
            loadInt(ConfigKeys.TCP_RECOVERY_X2_2);

            loadString(ConfigKeys.I2);
            loadString(ConfigKeys.J2);
            loadString(ConfigKeys.i4);

            // M2 was seeded with saveLong, so it is read back with loadLong.
            loadLong(ConfigKeys.M2);
            loadString(ConfigKeys.K2);
            loadString(ConfigKeys.L2);

            loadInt(ConfigKeys.Q2);
            loadString(ConfigKeys.USER_MANUAL_URL);

            // The two call transfer timers are the last keys read. The other keys seeded by
            // initSettings are not copied into the config by this method.
            loadInt(ConfigKeys.CALL_TRANSFER_TIMER_TN);
            loadInt(ConfigKeys.CALL_TRANSFER_TIMER_TR);
        } finally {
            SettingsStore.disconnect(context);
        }
    }

    /**
     * This clears the config, then reloads TEL_NO, NICKNAME, SIP_DOMAIN and VPN_SERVER_ADDR without connectProvider or
     * disconnect. A key with no stored item stays as reset leaves it, because loadString returns
     * without setting it. The settingsLoaded flag is not touched.
     */
    public void resetAndLoadStrings() {
        // Clearing first means the four loadString comparisons below run against the values reset
        // leaves, so any stored value that differs from them is written into the config.
        voipConfig.reset();

        loadString(ConfigKeys.TEL_NO);
        loadString(ConfigKeys.NICKNAME);
        loadString(ConfigKeys.SIP_DOMAIN);
        loadString(ConfigKeys.VPN_SERVER_ADDR);
    }
}
