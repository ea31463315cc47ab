/*
 * Lets the user pick an audio codec policy (G.711 only, G.729 only, or both in either order)
 * separately for Wi-Fi and mobile networks. Each policy is stored as two enable flags and two
 * priorities per network in the "spitz.call" module through SettingsAccessor. When
 * onPreferencesReady is called, each list is filled with a mode inferred from the stored flags and
 * priorities. A user change reaches applyPreference through the listener, which is registered in
 * onResume and removed in onPause. applyPreference then parses the chosen mode and writes the
 * flags and priorities, syncing each one to CallControl.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import app.call.CallControl;
import app.calling.SettingsAccessor;
import app.log2.Logger;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.util.SecureListPreference;

public class Com9906Activity extends BasePreferenceActivity {
    private CodecPreferenceListener listener = new CodecPreferenceListener();
    /**
     * Created in onCreate for the "spitz.call" module; every read and write of a codec setting
     * goes through it.
     */
    private SettingsAccessor codecSettings;

    /**
     * The constant names double as the stored list values: a guessed mode is written with name(),
     * and fromString reads it back ignoring case.
     */
    enum CodecMode {
        g711_only,
        g729_only,
        g711_g729,
        g729_g711,
        Unknown;

        public static CodecMode fromString(String value) {
            if ("g711_only".equalsIgnoreCase(value)) {
                return g711_only;
            }
            if ("g729_only".equalsIgnoreCase(value)) {
                return g729_only;
            }
            if ("g711_g729".equalsIgnoreCase(value)) {
                return g711_g729;
            }
            if ("g729_g711".equalsIgnoreCase(value)) {
                return g729_g711;
            }
            return Unknown;
        }
    }

    /**
     * Infers a mode from four settings given in the order enable, enable, priority, priority,
     * where a lower priority number is preferred. For example, both codecs enabled with priorities
     * 1 and 2 gives g711_g729, 2 and 1 gives g729_g711, and equal priorities or both disabled give
     * Unknown.
     */
    private CodecMode guessCodecMode(int[] settings) {
        boolean g711Enabled = this.codecSettings.getBoolean(settings[0]);
        boolean g729Enabled = this.codecSettings.getBoolean(settings[1]);
        int g711Priority = this.codecSettings.getInt(settings[2]);
        int g729Priority = this.codecSettings.getInt(settings[3]);
        if (g711Enabled) {
            if (g729Enabled) {
                if (g711Priority < g729Priority) {
                    return CodecMode.g711_g729;
                }
                if (g711Priority > g729Priority) {
                    return CodecMode.g729_g711;
                }
                return CodecMode.Unknown;
            }
            // When G.711 is the only enabled codec, the priorities are not consulted.
            return CodecMode.g711_only;
        } else if (g729Enabled) {
            return CodecMode.g729_only;
        } else {
            return CodecMode.Unknown;
        }
    }

    /**
     * Picks the Wi-Fi or mobile key set and list. During the fill (refresh false), the inferred
     * mode is written into the list; on an edit, the list's current value is parsed and applied to
     * the store. In both cases the summary shows the label of the selected entry.
     */
    private void applyCodecPreference(boolean isWifi, boolean refresh) {
        int[] enableSettingKey;
        String summaryKey;
        // G.711 enable, G.729 enable, G.711 priority, G.729 priority
        if (isWifi) {
            enableSettingKey = new int[]{131083, 131087, 65575, 65579};
            summaryKey = "pref_codec_wifi";
        } else {
            enableSettingKey = new int[]{131082, 131086, 65574, 65578};
            summaryKey = "pref_codec_3g";
        }
        int[] settingKeys2 = enableSettingKey;
        SecureListPreference listPref = (SecureListPreference) getPreferenceByKey(summaryKey);
        // A layout without this list is skipped.
        if (listPref != null) {
            if (!refresh) {
                CodecMode mode = guessCodecMode(settingKeys2);
                Logger.debug("Com9906Activity", "guess mode=[" + mode.name() + "]");
                listPref.setEncryptedValue(mode.name());
            }
            String sval = listPref.getDecryptedValue();
            Logger.debug("Com9906Activity", "sval=[" + sval + "]");
            CodecMode mode = CodecMode.fromString(sval);
            Logger.debug("Com9906Activity", "parse mode=[" + mode.name() + "]");
            listPref.setSummary(listPref.getEntry().toString());
            // Only an edit writes back; the fill path just mirrors the stored state.
            if (refresh) {
                applyCodecMode(mode, settingKeys2);
            }
        }
    }

    private void applyPreference(SharedPreferences sharedPref, String summaryKey, boolean refresh) {
        if ("pref_codec_3g".equals(summaryKey)) {
            applyCodecPreference(false, refresh);
        } else if ("pref_codec_wifi".equals(summaryKey)) {
            applyCodecPreference(true, refresh);
        }
    }

    /**
     * Fills both lists from the store with refresh false; it is called from onPreferencesReady,
     * not from onResume.
     */
    private void applyAllPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        applyPreference(sharedPref, "pref_codec_wifi", false);
        applyPreference(sharedPref, "pref_codec_3g", false);
    }

    /**
     * Writes the flag to the store and pushes it to CallControl, so the store and the live call
     * layer hold the same value.
     */
    private void setCodecFlag(int key, boolean value) {
        this.codecSettings.updateBoolean(key, value);
        CallControl.syncBoolConfig(key, value);
    }

    private void setCodecPriority(int key, int priority) {
        this.codecSettings.updateInt(key, priority);
        CallControl.syncIntConfig(key, priority);
    }

    /**
     * Writes both flags and both priorities for a mode, giving the preferred codec priority 1 and
     * the other priority 2; in single-codec modes the disabled codec still gets priority 2.
     * Unknown writes nothing, so the stored values stay unchanged.
     */
    private void applyCodecMode(CodecMode mode, int[] settings) {
        switch (mode) {
            case g711_only:
                setCodecFlag(settings[0], true);
                setCodecFlag(settings[1], false);
                setCodecPriority(settings[2], 1);
                setCodecPriority(settings[3], 2);
                return;
            case g729_only:
                setCodecFlag(settings[0], false);
                setCodecFlag(settings[1], true);
                setCodecPriority(settings[2], 2);
                setCodecPriority(settings[3], 1);
                return;
            case g711_g729:
                setCodecFlag(settings[0], true);
                setCodecFlag(settings[1], true);
                setCodecPriority(settings[2], 1);
                setCodecPriority(settings[3], 2);
                return;
            case g729_g711:
                setCodecFlag(settings[0], true);
                setCodecFlag(settings[1], true);
                setCodecPriority(settings[2], 2);
                setCodecPriority(settings[3], 1);
                return;
            default:
                return;
        }
    }

    @Override
    public void onPreferencesReady() {
        applyAllPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info("Com9906Activity", "onCreate");
        super.onCreate(savedInstanceState);
        // Created before the fragment is set because applyAllPreferences reads the codec settings
        // through it.
        this.codecSettings = new SettingsAccessor(this, "spitz.call", 2);
        setPreferenceFragment(CallbackBridge.ConfigProvider.getPrefsXml9906());
    }

    @Override
    public void onPause() {
        Logger.info("Com9906Activity", "onPause");
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this.listener);
    }

    @Override
    public void onResume() {
        Logger.info("Com9906Activity", "onResume");
        super.onResume();
        // Only the listener is managed here; the lists are filled in onPreferencesReady.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this.listener);
    }

    /**
     * Forwards each non-null changed key with refresh true, so a new selection is applied to the
     * store.
     */
    private class CodecPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        private CodecPreferenceListener() {
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
            Logger.info("Com9906Activity", "onSharedPreferenceChanged; key=[" + key + "]");
            if (key == null) {
                return;
            }
            Com9906Activity.this.applyPreference(sharedPrefs, key, true);
        }
    }
}
