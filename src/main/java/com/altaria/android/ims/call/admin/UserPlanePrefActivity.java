/*
 * Preference screen for six user-plane keys that keeps each widget, a SettingsAccessor store and
 * CallControl in step under numeric setting ids. syncAllPrefs loads every key from the store with
 * toState false once the preferences are ready. The listener, registered only between onResume and
 * onPause, saves each edited key with toState true. Integer, checkbox and plain list keys go
 * through shared helpers. The DTMF and hold mode lists convert between stored ints and text
 * through BoolParser and DoubleParser.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;

import app.call.CallControl;

import app.calling.SettingsAccessor;

import app.log2.Logger;

import app.media.BoolParser;
import app.media.DoubleParser;

/**
 * モバイルIMSアプリの設定アクティビティ。
 */
public class UserPlanePrefActivity extends BasePreferenceActivity {

    /**
     * 設定情報の保存・取得オブジェクト。
     */
    private SettingsAccessor    store;

    /**
     * SharedPreferencesの変更通知を受け取るリスナー。
     */
    private PrefListener        listener = new PrefListener();


    /**
     * Sends each non-null changed key to syncPref as a save into the store and CallControl.
     */
    private class PrefListener
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs,
                                              String key) {
            Logger.debug("UserPlanePrefActivity", "onSharedPreferenceChanged; key=[" + key + "]");
            if (key == null)
                return;

            syncPref(prefs, key, true);
        }
    }


    /**
     * On load, the checkbox is set from the store; on save, its state is written to the store and
     * then to CallControl. It does nothing if no checkbox exists for the key.
     */
    private void syncBoolPref(String key, int id, boolean toState) {
        final CheckBoxPreference p =
                (CheckBoxPreference)getPreferenceByKey(key);
        if (p != null) {
            if (! toState) {
                boolean b = (store.getBoolean(id));
                p.setChecked(b);
            }

            boolean val = p.isChecked();
            if (toState) {
                store.updateBoolean(id, val);
                CallControl.syncBoolConfig(id, val);
            }
        }
    }


    /**
     * Syncs an integer text field with setting id. A value equal to getStoredInt(id) gets
     * " (default)" in its summary.
     */
    private void syncIntPref(String key, int id, boolean toState) {
        final EditTextPreference p = 
                (EditTextPreference)getPreferenceByKey(key);
        if (p != null) {
            if (! toState) {
                String s = Integer.toString(store.getInt(id));
                p.setText(s);
            }

            int defVal = store.getStoredInt(id);

            String s = p.getText();
            int val;
            try {
                val = Integer.valueOf(s);
            } catch (NumberFormatException e) {
                // Text that is not a decimal int is replaced with the current setting.
                val = store.getInt(id);
                s = Integer.toString(val);
                p.setText(s);
            }
            // For example, text "5004" with getStoredInt returning 5004 gives the summary "5004
            // (default)".
            if (val == defVal)
                s += " (default)";
            p.setSummary(s);

            if (toState) {
                store.updateInt(id, val);
                CallControl.syncIntConfig(id, val);
            }
        }
    }


    /**
     * Each handled key is tied to one setting id; any other key is ignored. The helper used must
     * match the widget type, because each one casts the preference.
     */
    private void syncPref(SharedPreferences prefs, String key, boolean toState) {
        if ("pref_min_rtp_port".equals(key))
            syncIntPref("pref_min_rtp_port", 65549, toState);
        else if ("pref_max_rtp_port".equals(key))
            syncIntPref("pref_max_rtp_port", 65550, toState);
        else if ("pref_use_stun".equals(key))
            syncBoolPref("pref_use_stun", 131077, toState);
        else if ("pref_dtmf_mode".equals(key)) {
            // DTMF mode list values are BoolParser text rather than decimal numbers. Load turns
            // the stored int into lower-case text, and save parses the selected value back to an
            // int.
            final ListPreference p = 
                    (ListPreference)getPreferenceByKey("pref_dtmf_mode");
            if (p != null) {
                if (! toState) {
                    String s = BoolParser.toText(store.getInt(65564)).toLowerCase();
                    p.setValue(s);
                }

                int defVal = store.getStoredInt(65564);

                int val = BoolParser.parse(p.getValue());
                String s = BoolParser.toText(val);
                // The summary uses BoolParser.toText as returned, without lower-casing. It is
                // marked " (default)" when the parsed value equals getStoredInt(65564).
                p.setSummary(val == defVal ? s + " (default)" : s);

                if (toState) {
                    store.updateInt(65564, val);
                    CallControl.syncIntConfig(65564, val);
                }
            }
        } else if ("pref_hold_mode".equals(key)) {
            // Hold mode follows the same text-to-int scheme with DoubleParser, but on load the
            // text is set as returned, without lower-casing.
            final ListPreference p =
                    (ListPreference)getPreferenceByKey("pref_hold_mode");
            if (p != null) {
                if (! toState) {
                    String s = DoubleParser.toText(store.getInt(65586));
                    p.setValue(s);
                }

                int defVal = store.getStoredInt(65586);

                int val = DoubleParser.parse(p.getValue());
                String s = DoubleParser.toText(val);
                p.setSummary(val == defVal ? s + " (default)" : s);

                if (toState) {
                    store.updateInt(65586, val);
                    CallControl.syncIntConfig(65586, val);
                }
            }
        } else if ("pref_tel_event_pt_num".equals(key))
            syncIntPref("pref_tel_event_pt_num", 65565, toState);
    }


    /**
     * Load pass for all six handled keys; none of them is saved or pushed to CallControl here.
     */
    private void syncAllPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        syncPref(prefs, "pref_min_rtp_port", false);
        syncPref(prefs, "pref_max_rtp_port", false);
        syncPref(prefs, "pref_use_stun", false);
        syncPref(prefs, "pref_dtmf_mode", false);
        syncPref(prefs, "pref_hold_mode", false);
        syncPref(prefs, "pref_tel_event_pt_num", false);
    }


    @Override
    public void onPreferencesReady() {
        // Loads every widget from the store through syncAllPrefs.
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
        Logger.debug("UserPlanePrefActivity", TAG);
        super.onCreate(state);

        // Created before the fragment is set, because every sync path reads the store.
        this.store = new SettingsAccessor(this, "spitz.call", 2);

        setPreferenceFragment(CallbackBridge.ConfigProvider.userPlanePreferenceFragment());
    }


    /**
     * アクティビティの一時停止イベントを処理する。
     */
    @Override
    public void onPause() {
        final String TAG = "onPause";
        Logger.debug("UserPlanePrefActivity", TAG);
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
        Logger.debug("UserPlanePrefActivity", TAG);
        super.onResume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this.listener);
    }

}
