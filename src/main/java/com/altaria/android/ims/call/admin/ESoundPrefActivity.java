/*
 * Sound and call-quality preference screen that mirrors each preference key to a numeric setting
 * id in a SettingsAccessor store and in CallControl. syncPref is the single dispatch point. Once
 * preferences are ready, syncAllPrefs calls it with toState false for every key, which loads
 * stored values into the widgets. The listener calls it with toState true for each edited key,
 * which saves the widget value and pushes it to CallControl. The call monitor and R-factor mode
 * keys also enable or disable their dependent preferences, and two R-factor fields show a warning
 * dialog for some values.
 */
package com.altaria.android.ims.call.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;

import app.call.CallControl;

import app.calling.SettingsAccessor;

import app.log2.Logger;

/**
 * モバイルIMSアプリの設定アクティビティ。
 */
public class ESoundPrefActivity extends BasePreferenceActivity {

    /**
     * 設定情報の保存・取得オブジェクト。
     */
    private SettingsAccessor    store;

    /**
     * SharedPreferencesの変更通知を受け取るリスナー。
     */
    private SoundPrefListener   listener = new SoundPrefListener();


    /**
     * Active only between onResume and onPause; each non-null changed key is synced from the
     * widget to the store and CallControl.
     */
    private class SoundPrefListener
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs,
                                              String key) {
            Logger.debug("ESoundPrefActivity", "onSharedPreferenceChanged; key=[" + key + "]");
            if (key == null)
                return;

            syncPref(prefs, key, true);
        }
    }


    /**
     * Returns the checkbox state after syncing, or false when no checkbox exists for the key. val
     * is only an intermediate 0/1 form of that state.
     */
    private boolean syncBoolPref(String key, int id, boolean toState) {
        int val = 0;    // false;
        final CheckBoxPreference p =
                (CheckBoxPreference)getPreferenceByKey(key);
        if (p != null) {
            if (! toState) {
                boolean b = (store.getBoolean(id));
                p.setChecked(b);
            }

            val = (p.isChecked() ? 1 : 0);
            if (toState) {
                store.updateBoolean(id, (val != 0));
                CallControl.syncBoolConfig(id, (val != 0));
            }
        }
        return (val != 0);
    }


    /**
     * Returns the parsed value, or the fallback value, so callers can check it. It returns -1 when
     * no text preference exists for the key.
     */
    private int syncIntPref(String key, int id, boolean toState) {
        int val = -1;
        final EditTextPreference p =
                (EditTextPreference)getPreferenceByKey(key);
        if (p != null) {
            if (! toState) {
                String s = Integer.toString(store.getInt(id));
                p.setText(s);
            }

            int defVal = store.getStoredInt(id);

            String s = p.getText();
            try {
                val = Integer.valueOf(s);
            } catch (NumberFormatException e) {
                // Text that is not a decimal int is replaced with the current setting.
                val = store.getInt(id);
                s = Integer.toString(val);
                p.setText(s);
            }
            // For example, text "8" with getStoredInt returning 8 gives the summary "8 (default)".
            // Text "12" with the same stored value gives just "12".
            if (val == defVal)
                s += " (default)";
            p.setSummary(s);

            if (toState) {
                store.updateInt(id, val);
                CallControl.syncIntConfig(id, val);
            }
        }
        return val;
    }


    /**
     * Each handled key is bound to one helper and one setting id; any other key is ignored. The
     * helper must match the widget type, because each helper casts to CheckBoxPreference,
     * EditTextPreference or ListPreference.
     */
    private void syncPref(SharedPreferences prefs, String key, boolean toState) {
        if ("pref_jitter_size".equals(key))
            syncIntPref("pref_jitter_size",
                    65558, toState);
        else if ("pref_recovery_start".equals(key))
            syncIntPref("pref_recovery_start",
                    65559, toState);
        else if ("pref_recovery_stop".equals(key))
            syncIntPref("pref_recovery_stop",
                    65560, toState);
        else if ("pref_packet_time".equals(key))
            syncListPref("pref_packet_time",
                    65556, toState);
        else if ("pref_send_gain".equals(key))
            syncIntPref("pref_send_gain",
                    65583, toState);
        else if ("pref_receive_gain".equals(key))
            syncIntPref("pref_receive_gain",
                    65584, toState);
        else if ("pref_echo_reduction".equals(key))
            syncBoolPref("pref_echo_reduction",
                    131093, toState);
        else if ("pref_enhance_mode".equals(key))
            syncListPref("pref_enhance_mode",
                    65598, toState);
        else if ("pref_call_monitor".equals(key)) {
            // Any non-zero call monitor value enables the six monitor preferences, and 0 disables
            // them. This runs on both load and save, so when the screen opens the enabled state
            // already follows the stored value.
            int val = syncListPref("pref_call_monitor",
                    65587, toState);
            final boolean mode = (val != 0);
            getPreferenceByKey("pref_attention_thr").setEnabled(mode);
            getPreferenceByKey("pref_caution_thr").setEnabled(mode);
            getPreferenceByKey("pref_loss_seq").setEnabled(mode);
            getPreferenceByKey("pref_good_seq").setEnabled(mode);
            getPreferenceByKey("pref_error_count").setEnabled(mode);
            getPreferenceByKey("pref_report_hang").setEnabled(mode);
        } else if ("pref_attention_thr".equals(key))
            syncIntPref("pref_attention_thr",
                    65588, toState);
        else if ("pref_caution_thr".equals(key))
            syncIntPref("pref_caution_thr",
                    65589, toState);
        else if ("pref_loss_seq".equals(key))
            syncIntPref("pref_loss_seq",
                    65590, toState);
        else if ("pref_good_seq".equals(key))
            syncIntPref("pref_good_seq",
                    65591, toState);
        else if ("pref_error_count".equals(key))
            syncListPref("pref_error_count",
                    65592, toState);
        else if ("pref_report_hang".equals(key))
            syncListPref("pref_report_hang",
                    65593, toState);
        else if ("pref_rfactor_mode".equals(key)) {
            // Same enable pattern for R-factor mode, but each dependent preference is null-checked
            // before it is toggled.
            int val = syncListPref("pref_rfactor_mode",
                    65594, toState);
            final boolean mode = (val != 0);
            Preference pref = getPreferenceByKey("pref_rf_echo_level");
            if (pref != null)
                pref.setEnabled(mode);
            pref = getPreferenceByKey("pref_rf_net_delay");
            if (pref != null)
                pref.setEnabled(mode);
            pref = getPreferenceByKey("pref_rf_calc_period");
            if (pref != null)
                pref.setEnabled(mode);
        } else if ("pref_rf_echo_level".equals(key)) {
            int val = syncIntPref("pref_rf_echo_level",
                    65595, toState);
            // Warns for any positive echo level other than 5 or 65; zero and negative values show
            // nothing. The value has already been saved when the dialog appears, so the warning
            // does not reject it. It can also appear during the load pass, when the stored value
            // matches.
            if (val > 0 && val != 5 && val != 65) {
                (new AlertDialog.Builder(this))
                        .setMessage(CallbackBridge.StringIds.rfEchoLevelWarning())
                        .setNeutralButton(CallbackBridge.StringIds.neutralButtonLabel(),
                                new DialogInterface.OnClickListener() {
                                    // The empty handler means the neutral button only dismisses
                                    // the dialog.
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {}
                                })
                        .create()
                        .show();
            }
        } else if ("pref_rf_net_delay".equals(key))
            syncListPref("pref_rf_net_delay",
                    65596, toState);
        else if ("pref_rf_calc_period".equals(key)) {
            int val = syncIntPref("pref_rf_calc_period",
                    65597, toState);
            // For positive values, this shows the warning only above 60: 90 warns, 30 does not. As
            // with echo level, the value is kept, and the check also runs on load.
            if (val > 0 && (val < 1 || val > 60)) {
                (new AlertDialog.Builder(this))
                        .setMessage(CallbackBridge.StringIds.rfCalcPeriodWarning())
                        .setNeutralButton(CallbackBridge.StringIds.neutralButtonLabel(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {}
                                })
                        .create()
                        .show();
            }
        }
    }


    /**
     * Load pass for every key handled by syncPref, so new keys must be added here too. Nothing is
     * written back or pushed to CallControl, though the two warning dialogs can still appear.
     */
    private void syncAllPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        syncPref(prefs, "pref_jitter_size", false);
        syncPref(prefs, "pref_recovery_start", false);
        syncPref(prefs, "pref_recovery_stop", false);
        syncPref(prefs, "pref_packet_time", false);
        syncPref(prefs, "pref_send_gain", false);
        syncPref(prefs, "pref_receive_gain", false);
        syncPref(prefs, "pref_echo_reduction", false);
        syncPref(prefs, "pref_enhance_mode", false);
        syncPref(prefs, "pref_call_monitor", false);
        syncPref(prefs, "pref_attention_thr", false);
        syncPref(prefs, "pref_caution_thr", false);
        syncPref(prefs, "pref_loss_seq", false);
        syncPref(prefs, "pref_good_seq", false);
        syncPref(prefs, "pref_error_count", false);
        syncPref(prefs, "pref_report_hang", false);
        syncPref(prefs, "pref_rfactor_mode", false);
        syncPref(prefs, "pref_rf_echo_level", false);
        syncPref(prefs, "pref_rf_net_delay", false);
        syncPref(prefs, "pref_rf_calc_period", false);
    }


    /**
     * List values are decimal strings of the setting. On load, stored 20 selects the entry whose
     * value is "20". The summary shows the selected entry's label, with " (default)" when the
     * value equals getStoredInt(id). Returns -1 if no list preference exists for the key.
     */
    private int syncListPref(String key, int id, boolean toState) {
        int val = -1;
        final ListPreference p = (ListPreference)getPreferenceByKey(key);
        if (p != null) {
            if (! toState) {
                String s = Integer.toString(store.getInt(id));
                p.setValue(s);
            }

            int defVal = store.getStoredInt(id);

            val = Integer.valueOf(p.getValue());
            String s = p.getEntry().toString();
            p.setSummary(val == defVal ? s + " (default)" : s);

            if (toState) {
                store.updateInt(id, val);
                CallControl.syncIntConfig(id, val);
            }
        }
        return val;
    }


    @Override
    public void onPreferencesReady() {
        // Loads all widgets from the store through syncAllPrefs.
        syncAllPrefs();
    }


    /**
     * アクティビティの生成イベントを処理する。
     *
     * @param state  直前の実行状態。
     */
    @Override
    public void onCreate(Bundle state) {
        final String TAG = "onCreate";
        Logger.debug("ESoundPrefActivity", TAG);
        super.onCreate(state);

        // Created before the fragment is set, because every sync helper reads the store.
        this.store = new SettingsAccessor(this, "spitz.call", 2);

        setPreferenceFragment(CallbackBridge.ConfigProvider.eSoundPreferenceFragment());
    }


    /**
     * アクティビティの一時停止イベントを処理する。
     */
    @Override
    public void onPause() {
        final String TAG = "onPause";
        Logger.debug("ESoundPrefActivity", TAG);
        super.onPause();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Paired with the registration in onResume, so saves happen only while the screen is
        // resumed.
        prefs.unregisterOnSharedPreferenceChangeListener(this.listener);
    }


    /**
     * アクティビティの再開イベントを処理する。
     */
    @Override
    public void onResume() {
        final String TAG = "onResume";
        Logger.debug("ESoundPrefActivity", TAG);
        super.onResume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this.listener);
    }

}
