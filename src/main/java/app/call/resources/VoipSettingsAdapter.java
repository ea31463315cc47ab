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

public class VoipSettingsAdapter extends SettingsAdapterBase implements ConfigAccessor {
    private final Context context;
    private final VoIPConfig voipConfig;
    /**
     * Lives only as long as this instance and is never cleared, so a new adapter loads the full
     * set again.
     */
    private boolean settingsLoaded;

    /**
     * コンストラクタ
     *
     * @param applicationContext コンテキスト
     * @param serviceConfig      設定値の反映先
     */
    public VoipSettingsAdapter(Context applicationContext, VoIPConfig serviceConfig) {
        super(applicationContext, serviceConfig);
        this.context = applicationContext;
        this.voipConfig = serviceConfig;
    }

    /**
     * The resource text is used as is, without decryptFieldValue. Boolean.valueOf gives true only
     * for "true" in any letter case, and false for anything else, including null.
     */
    private boolean readBoolean(int strId) {
        return Boolean.valueOf(context.getString(strId));
    }

    /**
     * Integer.valueOf throws NumberFormatException on non-numeric or out-of-range text. The
     * exception propagates out of initSettings, and the version stays unrecorded.
     */
    private int readInt(int strId) {
        return Integer.valueOf(readString(strId));
    }

    private long readLong(int strId) {
        return Long.valueOf(readString(strId));
    }

    /**
     * Int, long and string defaults all pass through decryptFieldValue before parsing. Only
     * booleans skip it.
     */
    private String readString(int strId) {
        return SettingsStore.decryptFieldValue(context.getString(strId));
    }

    private String getPcscfAddress() {
        // Returns null when the framework item is missing. Callers then leave their address empty.
        ImsSettingsItem settings = SettingsStore.getItem(context, "framework", 262147);
        return settings == null ? null : settings.getStringValue();
    }

    private void saveBooleanFromRes(int nKey, boolean bRestart, int strId) {
        saveBoolean(nKey, bRestart, readBoolean(strId));
    }

    private void saveBoolean(int nKey, boolean bRestart, boolean val) {
        // Each save helper pairs a fixed type code with its matching setDefault call: 1 for int, 2
        // for long, 3 for boolean, 11 for string.
        ImsSettingsItem item = new ImsSettingsItem.Builder(SECTION, 1, nKey, ConfigKeys.getKeyName(nKey), 3)
                .setRestart(bRestart)
                .setDefaultBool(val)
                .build();
        SettingsStore.addItem(context, item);
    }

    /**
     * Seeds V4 with an empty default and fills it only while it is still empty and a P-CSCF
     * address is known. A non-empty stored value is never overwritten. This runs only from
     * initSettings, so if no P-CSCF address exists at that time, the value stays empty until the
     * defval version changes.
     */
    private void initIncomeResponderAddr() {
        // 着信用公開サーバ
        ImsSettingsItem item = new ImsSettingsItem.Builder(SECTION, 1, ConfigKeys.V4, ConfigKeys.getKeyName(ConfigKeys.V4), 11)
                .setRestart(false)
                .setDefaultString("")
                .build();
        // A negative result from addItem is taken as "not added", and the stored item is read back
        // instead. If that read returns null, nothing further is done.
        if (0 > SettingsStore.addItem(context, item)) {
            item = SettingsStore.getItem(context, SECTION, ConfigKeys.V4);
        }

        String pcscfAddr;
        if (item != null) {
            String responderServerAddr = item.getStringValue();
            pcscfAddr = getPcscfAddress();
            Logger.verbose("VoIPSettingsAdapter", "initIncomeResponderServerAddr, addr=[" + responderServerAddr
                    + "], pcscfAddr=[" + pcscfAddr + "]");
            if (TextUtils.isEmpty(responderServerAddr) && !TextUtils.isEmpty(pcscfAddr)) {
                // This is plain concatenation with no separator added, so a pcscfAddr "a" and a
                // suffix "b" give "ab". Any separator must already be in the resource.
                responderServerAddr = pcscfAddr + readString(CallbackBridge.StringIds.Z3());
                item.setStringValue(responderServerAddr);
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

    private void saveLong(int nKey, boolean bRestart, long val) {
        ImsSettingsItem item = new ImsSettingsItem.Builder(SECTION, 1, nKey, ConfigKeys.getKeyName(nKey), 2)
                .setRestart(bRestart)
                .setDefaultLong(val)
                .build();
        SettingsStore.addItem(context, item);
    }

    /**
     * Same rule as initIncomeResponderAddr, applied to d3 with its own suffix resource.
     */
    private void initPushCallServerAddr() {
        // プッシュコール設定用サーバ
        ImsSettingsItem item = new ImsSettingsItem.Builder(SECTION, 1, ConfigKeys.d3, ConfigKeys.getKeyName(ConfigKeys.d3), 11)
                .setRestart(false)
                .setDefaultString("")
                .build();
        if (0 > SettingsStore.addItem(context, item)) {
            item = SettingsStore.getItem(context, SECTION, ConfigKeys.d3);
        }

        String pcscfAddr;
        if (item != null) {
            String pushCallSettingServerAddr = item.getStringValue();
            pcscfAddr = getPcscfAddress();
            Logger.verbose("VoIPSettingsAdapter", "initPushCallSettingServerAddr, pushCallServerAddr=[" + pushCallSettingServerAddr
                    + "], pcscfAddr=[" + pcscfAddr + "]");
            if (TextUtils.isEmpty(pushCallSettingServerAddr) && !TextUtils.isEmpty(pcscfAddr)) {
                pushCallSettingServerAddr = pcscfAddr + readString(CallbackBridge.StringIds.e6());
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

    private void saveString(int nKey, boolean bRestart, String val) {
        ImsSettingsItem item = new ImsSettingsItem.Builder(SECTION, 1, nKey, ConfigKeys.getKeyName(nKey), 11)
                .setRestart(bRestart)
                .setDefaultString(val)
                .build();
        SettingsStore.addItem(context, item);
    }

    /**
     * Returns true only when the version stored under y1 equals the version in the resource. Any
     * exception counts as not done, so seeding is repeated. That includes a missing item, where
     * getItem returns null and getStringValue fails.
     */
    private boolean isInitDone() {
        boolean done = false;
        try {
            String defvalVersion = readString(CallbackBridge.StringIds.U3());//defvalの version

            ImsSettingsItem definition = SettingsStore.getItem(context, SECTION, ConfigKeys.y1);
            // A missing y1 item makes getItem return null, and this call throws into the catch
            // below.
            String settingsVersion = definition.getStringValue();

            done = StringUtil.isEqual(defvalVersion, settingsVersion, false);

            Logger.debug("VoIPSettingsAdapter", "isInitDone: done=[" + done + "]");
            Logger.verbose("VoIPSettingsAdapter", "isInitDone: defval.xml=[" + defvalVersion + "], settings=[" + settingsVersion + "]");
        } catch (Exception ignore) {
            Logger.debug("VoIPSettingsAdapter", "isInitDone got exception: done=[false]");
            return false;
        }
        return done;
    }

    /**
     * A missing item leaves the config value untouched and is only logged. A ConfigException is
     * caught per key, so one bad key does not stop the keys that follow. The config is written
     * only when the value differs.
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

    private void loadString(int key) {
        ImsSettingsItem settings = SettingsStore.getItem(context, SECTION, key);
        if (settings == null) {
            Logger.warn("VoIPSettingsAdapter", "setting item not found. keyName=[" + ConfigKeys.getKeyName(key) + "]");
            return;
        }

        try {
            String value = settings.getStringValue();
            // TextUtils.equals treats two nulls as equal, so a null stored value does not
            // overwrite a null config value.
            if (!TextUtils.equals(value, voipConfig.getString(key))) {
                voipConfig.setString(key, value);
                // Unlike the int and long loaders, this log line omits the value.
                Logger.verbose("VoIPSettingsAdapter", "load setting. keyName=[" + ConfigKeys.getKeyName(key) + "]");
            }
        } catch (ConfigException e) {
            Logger.error("VoIPSettingsAdapter", "failed to load setting. keyName=[" + ConfigKeys.getKeyName(key) + "]", e);
        }
    }

    /**
     * Writes the same resource version that isInitDone compares against. The restart flag is false
     * so that recording it does not request a restart.
     */
    private void setInitDone() {
        Logger.debug("VoIPSettingsAdapter", "setInitDone");
        saveStringFromRes(ConfigKeys.y1, false, CallbackBridge.StringIds.U3());
    }

    /**
     * defval の既定値を設定DBに登録する（登録済みの版なら何もしない）
     */
    @Override
    public void initSettings() {
        // Seeding is skipped once the stored version matches the resource version. Changing that
        // resource is what makes every default be written again.
        if (isInitDone()) {
            Logger.info("VoIPSettingsAdapter", "skip initSettings");
            return;
        } else {
            Logger.debug("VoIPSettingsAdapter", "initSettings");
        }

        saveIntFromRes(ConfigKeys.j3, false, CallbackBridge.StringIds.P4());
        // Only f1, n1, h1, p4 and q4 are registered with the restart flag set.
        saveStringFromRes(ConfigKeys.f1, true, CallbackBridge.StringIds.q8());
        saveStringFromRes(ConfigKeys.n1, true, CallbackBridge.StringIds.a5());
        saveStringFromRes(ConfigKeys.h1, true, CallbackBridge.StringIds.b8());
        saveIntFromRes(ConfigKeys.c1, false, CallbackBridge.StringIds.l8());
        saveIntFromRes(ConfigKeys.d1, false, CallbackBridge.StringIds.m8());
        saveIntFromRes(ConfigKeys.e1, false, CallbackBridge.StringIds.n8());
        saveStringFromRes(ConfigKeys.I2, false, CallbackBridge.StringIds.E8());
        saveStringFromRes(ConfigKeys.J2, false, CallbackBridge.StringIds.J8());
        saveStringFromRes(ConfigKeys.i4, false, CallbackBridge.StringIds.K8());
        saveLongFromRes(ConfigKeys.M2, false, CallbackBridge.StringIds.G8());
        saveStringFromRes(ConfigKeys.K2, false, CallbackBridge.StringIds.H8());
        saveStringFromRes(ConfigKeys.L2, false, CallbackBridge.StringIds.I8());
        saveIntFromRes(ConfigKeys.Q2, false, CallbackBridge.StringIds.F8());
        saveStringFromRes(ConfigKeys.z1, false, CallbackBridge.StringIds.D8());
        saveIntFromRes(ConfigKeys.h2, false, CallbackBridge.StringIds.A2());
        saveIntFromRes(ConfigKeys.i2, false, CallbackBridge.StringIds.y4());
        saveIntFromRes(ConfigKeys.j2, false, CallbackBridge.StringIds.z4());
        saveStringFromRes(ConfigKeys.k2, false, CallbackBridge.StringIds.u4());
        saveStringFromRes(ConfigKeys.l2, false, CallbackBridge.StringIds.v4());
        saveBooleanFromRes(ConfigKeys.v2, false, CallbackBridge.StringIds.t4());
        saveStringFromRes(ConfigKeys.p4, true, CallbackBridge.StringIds.R8());
        saveStringFromRes(ConfigKeys.q4, true, CallbackBridge.StringIds.S8());
        saveIntFromRes(ConfigKeys.r4, false, CallbackBridge.StringIds.W8());
        saveBooleanFromRes(ConfigKeys.n3, false, CallbackBridge.StringIds.n5());
        saveIntFromRes(ConfigKeys.o3, false, CallbackBridge.StringIds.o5());
        saveBooleanFromRes(ConfigKeys.p3, false, CallbackBridge.StringIds.p5());
        saveIntFromRes(ConfigKeys.q3, false, CallbackBridge.StringIds.q5());
        saveBooleanFromRes(ConfigKeys.r3, false, CallbackBridge.StringIds.r5());
        saveIntFromRes(ConfigKeys.s3, false, CallbackBridge.StringIds.s5());
        saveBooleanFromRes(ConfigKeys.t3, false, CallbackBridge.StringIds.t5());
        saveIntFromRes(ConfigKeys.u3, false, CallbackBridge.StringIds.u5());
        saveBooleanFromRes(ConfigKeys.v3, false, CallbackBridge.StringIds.v5());
        saveIntFromRes(ConfigKeys.w3, false, CallbackBridge.StringIds.w5());
        saveBooleanFromRes(ConfigKeys.x3, false, CallbackBridge.StringIds.x5());
        saveIntFromRes(ConfigKeys.y3, false, CallbackBridge.StringIds.y5());
        saveBooleanFromRes(ConfigKeys.z3, false, CallbackBridge.StringIds.z5());
        saveIntFromRes(ConfigKeys.A3, false, CallbackBridge.StringIds.A5());
        saveBooleanFromRes(ConfigKeys.B3, false, CallbackBridge.StringIds.B5());
        saveIntFromRes(ConfigKeys.C3, false, CallbackBridge.StringIds.C5());
        // o1 takes its default from one of two resources, depending on the device profile.
        if (DeviceProfile.isSpecialDevice()) {
            saveBooleanFromRes(ConfigKeys.o1, false, CallbackBridge.StringIds.S2());
        } else {
            saveBooleanFromRes(ConfigKeys.o1, false, CallbackBridge.StringIds.R2());
        }
        saveStringFromRes(ConfigKeys.r1, false, CallbackBridge.StringIds.k8());
        saveStringFromRes(ConfigKeys.s4_2, false, CallbackBridge.StringIds.P8());
        saveStringFromRes(ConfigKeys.t4, false, CallbackBridge.StringIds.T8());
        saveIntFromRes(ConfigKeys.u4, false, CallbackBridge.StringIds.q2());
        saveIntFromRes(ConfigKeys.v4, false, CallbackBridge.StringIds.r2());
        saveBooleanFromRes(ConfigKeys.l3, false, CallbackBridge.StringIds.N1());
        saveStringFromRes(ConfigKeys.m3, false, CallbackBridge.StringIds.M1());
        saveBooleanFromRes(ConfigKeys.D3, false, CallbackBridge.StringIds.i9());
        saveStringFromRes(ConfigKeys.E3, false, CallbackBridge.StringIds.B9());
        saveIntFromRes(ConfigKeys.F3, false, CallbackBridge.StringIds.z9());
        saveIntFromRes(ConfigKeys.G3, false, CallbackBridge.StringIds.y9());
        saveIntFromRes(ConfigKeys.H3, false, CallbackBridge.StringIds.c9());
        saveStringFromRes(ConfigKeys.I3, false, CallbackBridge.StringIds.v9());
        saveStringFromRes(ConfigKeys.P3, false, CallbackBridge.StringIds.E9());
        saveStringFromRes(ConfigKeys.Q3, false, CallbackBridge.StringIds.l9());
        saveBooleanFromRes(ConfigKeys.R3, false, CallbackBridge.StringIds.h9());
        saveBooleanFromRes(ConfigKeys.S3, false, CallbackBridge.StringIds.x9());
        saveBooleanFromRes(ConfigKeys.T3, false, CallbackBridge.StringIds.w9());
        saveIntFromRes(ConfigKeys.U3, false, CallbackBridge.StringIds.d9());
        saveIntFromRes(ConfigKeys.V3, false, CallbackBridge.StringIds.f9());
        saveIntFromRes(ConfigKeys.W3, false, CallbackBridge.StringIds.e9());
        saveIntFromRes(ConfigKeys.X3, false, CallbackBridge.StringIds.A9());
        saveStringFromRes(ConfigKeys.J3, false, CallbackBridge.StringIds.r9());
        saveStringFromRes(ConfigKeys.K3, false, CallbackBridge.StringIds.s9());
        saveStringFromRes(ConfigKeys.N3, false, CallbackBridge.StringIds.t9());
        saveStringFromRes(ConfigKeys.O3, false, CallbackBridge.StringIds.u9());
        saveStringFromRes(ConfigKeys.Y4, false, CallbackBridge.StringIds.o9());
        saveStringFromRes(ConfigKeys.Z4, false, CallbackBridge.StringIds.p9());
        saveIntFromRes(ConfigKeys.Y3, false, CallbackBridge.StringIds.F5());
        saveIntFromRes(ConfigKeys.Z3, false, CallbackBridge.StringIds.G5());
        saveIntFromRes(ConfigKeys.a4, false, CallbackBridge.StringIds.D5());
        saveIntFromRes(ConfigKeys.b4, false, CallbackBridge.StringIds.E5());
        saveIntFromRes(ConfigKeys.c4_2, false, CallbackBridge.StringIds.H5());
        saveIntFromRes(ConfigKeys.d4, false, CallbackBridge.StringIds.I5());
        saveBooleanFromRes(ConfigKeys.e4, false, CallbackBridge.StringIds.j9());
        // f4 is seeded from the same resource as E3 above, so both start with the same value.
        saveStringFromRes(ConfigKeys.f4, false, CallbackBridge.StringIds.B9());
        saveBooleanFromRes(ConfigKeys.g4, false, CallbackBridge.StringIds.k9());
        saveBooleanFromRes(ConfigKeys.h4, false, CallbackBridge.StringIds.g9());
        saveIntFromRes(ConfigKeys.j4, false, CallbackBridge.StringIds.Z8());
        saveIntFromRes(ConfigKeys.k4, false, CallbackBridge.StringIds.b9());
        saveIntFromRes(ConfigKeys.l4, false, CallbackBridge.StringIds.a9());
        saveIntFromRes(ConfigKeys.m4, false, CallbackBridge.StringIds.Y8());
        saveIntFromRes(ConfigKeys.n4, false, CallbackBridge.StringIds.C9());
        saveIntFromRes(ConfigKeys.o4, false, CallbackBridge.StringIds.o6());
        saveStringFromRes(ConfigKeys.a5, false, CallbackBridge.StringIds.m9());
        saveStringFromRes(ConfigKeys.b5, false, CallbackBridge.StringIds.q9());
        saveStringFromRes(ConfigKeys.c5, false, CallbackBridge.StringIds.n9());
        saveBooleanFromRes(ConfigKeys.p1, false, CallbackBridge.StringIds.Q6());
        saveStringFromRes(ConfigKeys.R2, false, CallbackBridge.StringIds.F2());
        saveStringFromRes(ConfigKeys.S2, false, CallbackBridge.StringIds.E2());
        saveStringFromRes(ConfigKeys.k3, false, CallbackBridge.StringIds.G2());
        saveStringFromRes(ConfigKeys.y2, false, CallbackBridge.StringIds.g6());
        saveIntFromRes(ConfigKeys.A2, false, CallbackBridge.StringIds.h6());
        saveStringFromRes(ConfigKeys.D2, false, CallbackBridge.StringIds.f6());
        saveIntFromRes(ConfigKeys.E2, false, CallbackBridge.StringIds.i6());
        saveIntFromRes(ConfigKeys.F2, false, CallbackBridge.StringIds.j6());
        saveIntFromRes(ConfigKeys.G2, false, CallbackBridge.StringIds.J3());
        saveIntFromRes(ConfigKeys.H2, false, CallbackBridge.StringIds.I3());
        saveBooleanFromRes(ConfigKeys.U2, false, CallbackBridge.StringIds.R4());
        saveBooleanFromRes(ConfigKeys.V2, false, CallbackBridge.StringIds.Q4());
        saveIntFromRes(ConfigKeys.W2, false, CallbackBridge.StringIds.T4());
        saveIntFromRes(ConfigKeys.X2, false, CallbackBridge.StringIds.S4());
        saveIntFromRes(ConfigKeys.Y2, false, CallbackBridge.StringIds.U4());
        saveIntFromRes(ConfigKeys.Z2, false, CallbackBridge.StringIds.V4());
        saveBooleanFromRes(ConfigKeys.a3, false, CallbackBridge.StringIds.Y4());
        saveIntFromRes(ConfigKeys.g3, false, CallbackBridge.StringIds.X4());
        saveBooleanFromRes(ConfigKeys.h3, false, CallbackBridge.StringIds.W4());
        saveIntFromRes(ConfigKeys.H4, false, CallbackBridge.StringIds.a3());

        saveBooleanFromRes(ConfigKeys.b3, false, CallbackBridge.StringIds.c2());
        saveBooleanFromRes(ConfigKeys.c3, false, CallbackBridge.StringIds.b2());
        initPushCallServerAddr();
        saveBooleanFromRes(ConfigKeys.e3, false, CallbackBridge.StringIds.c6());
        saveBooleanFromRes(ConfigKeys.f3, false, CallbackBridge.StringIds.b6());
        saveIntFromRes(ConfigKeys.i3, false, CallbackBridge.StringIds.E6());

        // On devices where shouldForceEnable is true, w4 is stored as true regardless of its
        // resource.
        if (DeviceProfile.shouldForceEnable(context)) {
            saveBoolean(ConfigKeys.w4, false, true);
        } else {
            saveBooleanFromRes(ConfigKeys.w4, false, CallbackBridge.StringIds.U2());
        }

        saveBooleanFromRes(ConfigKeys.A4, false, CallbackBridge.StringIds.I6());
        saveBooleanFromRes(ConfigKeys.C4, false, CallbackBridge.StringIds.t2());

        // APNs are added only when ComApplication reports that settings loading failed. The list
        // is read raw with context.getString, without decryption, and split on ";". For example,
        // "a;b" gives two addIfAbsent calls. A null or empty list adds nothing.
        if (ComApplication.isSettingsLoadFailed()) {
            VpnSettingsHandler vpnSettings = new VpnSettingsHandler(context);
            String strUseApn = context.getString(CallbackBridge.StringIds.Q8());
            List<String> apnList = DeviceModeChecker.split(strUseApn, ";");
            if (apnList != null && apnList.size() != 0) {
                for (String apn : apnList) {
                    vpnSettings.addIfAbsent(1, apn);
                    Logger.debug("VoIPSettingsAdapter", "Add apn. [" + apn + "]");
                }
            }
        }
        saveBooleanFromRes(ConfigKeys.F4, false, CallbackBridge.StringIds.N8());
        saveStringFromRes(ConfigKeys.E4, false, CallbackBridge.StringIds.O8());
        saveIntFromRes(ConfigKeys.G4, false, CallbackBridge.StringIds.M8());
        saveIntFromRes(ConfigKeys.I4, false, CallbackBridge.StringIds.L2());
        saveIntFromRes(ConfigKeys.J4, false, CallbackBridge.StringIds.J2());

        // K4 and L4 come from one resource and are always stored as opposites.
        boolean useBuiltInCodec = readBoolean(CallbackBridge.StringIds.k2());
        saveBoolean(ConfigKeys.K4, false, useBuiltInCodec);
        saveBoolean(ConfigKeys.L4, false, !useBuiltInCodec);
        saveStringFromRes(ConfigKeys.M4, false, CallbackBridge.StringIds.m2());
        saveIntFromRes(ConfigKeys.N4, false, CallbackBridge.StringIds.h2());
        saveIntFromRes(ConfigKeys.O4, false, CallbackBridge.StringIds.g2());
        saveIntFromRes(ConfigKeys.P4, false, CallbackBridge.StringIds.i2());
        saveIntFromRes(ConfigKeys.Q4, false, CallbackBridge.StringIds.j2());
        saveIntFromRes(ConfigKeys.R4, false, CallbackBridge.StringIds.e2());
        saveIntFromRes(ConfigKeys.S4, false, CallbackBridge.StringIds.f2());
        saveIntFromRes(ConfigKeys.T4, false, CallbackBridge.StringIds.l2());

        saveIntFromRes(ConfigKeys.U4, false, CallbackBridge.StringIds.T5());

        saveBooleanFromRes(ConfigKeys.W4, false, CallbackBridge.StringIds.m3());

        // X4 reads its default from the application's own string resource instead of a
        // CallbackBridge id.
        saveBooleanFromRes(ConfigKeys.X4, false, R.string.defval_monitor_show_call_quality_popup);

        saveBooleanFromRes(ConfigKeys.d5, false, CallbackBridge.StringIds.p8());

        initIncomeResponderAddr();

        // This must stay the last step. The version is recorded only after every default is
        // written, so a parse or store exception part-way through leaves isInitDone false and the
        // whole seeding runs again next time.
        setInitDone();
    }

    /**
     * 設定DBの値を Config に読み込む
     */
    @Override
    public void applySettings() {
        // On platforms where PlatformCheck is enabled, the config is reset and only the four
        // strings are reloaded. Otherwise the fuller loadSettings runs.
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
        // The provider is connected for the whole load and disconnected in the finally block, so
        // it is released both on the early return below and when a load throws.
        try {
            SettingsStore.connectProvider(context);

            loadString(ConfigKeys.f1);
            loadString(ConfigKeys.n1);
            loadString(ConfigKeys.h1);
            loadString(ConfigKeys.q4);

            // The four strings above are reloaded on every call. The keys below are loaded only on
            // the first call for this instance, because the flag is set before they are read. If
            // one of them throws an unchecked exception, the rest are not retried by this
            // instance.
            if (settingsLoaded) {
                return;
            } else {
                settingsLoaded = true;
            }

            loadInt(ConfigKeys.c1);
            loadInt(ConfigKeys.d1);
            loadInt(ConfigKeys.e1);

            loadString(ConfigKeys.I2);
            loadString(ConfigKeys.J2);
            loadString(ConfigKeys.i4);

            loadLong(ConfigKeys.M2);
            loadString(ConfigKeys.K2);
            loadString(ConfigKeys.L2);

            loadInt(ConfigKeys.Q2);
            loadString(ConfigKeys.z1);

            loadInt(ConfigKeys.u4);
            loadInt(ConfigKeys.v4);
        } finally {
            SettingsStore.disconnect(context);
        }
    }

    /**
     * This clears the config, then reloads f1, n1, h1 and q4 without connectProvider or
     * disconnect. A key with no stored item stays as reset leaves it, because loadString returns
     * without setting it. The settingsLoaded flag is not touched.
     */
    public void resetAndLoadStrings() {
        voipConfig.reset();

        loadString(ConfigKeys.f1);
        loadString(ConfigKeys.n1);
        loadString(ConfigKeys.h1);
        loadString(ConfigKeys.q4);
    }
}
