/*
 * Base class for codec preference screens that keeps each preference widget, a SettingsAccessor
 * store and CallControl in step. A subclass implements syncPref to route each key to syncBoolPref
 * or syncIntPref with a setting id. The inner listener calls syncPref with toState true for each
 * changed key. The listener is registered in onResume and removed in onPause, so edits are pushed
 * only while the screen is in the foreground. With toState false, the helpers copy the stored
 * value into the widget and push nothing.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceManager;

import com.altaria.android.ims.call.BasePreferenceActivity;

import app.call.CallControl;

import app.calling.SettingsAccessor;

import app.log2.Logger;

/**
 * モバイルIMSアプリの設定アクティビティ。
 */
abstract class BaseCodecPrefActivity extends BasePreferenceActivity {

    /**
     * Hands each non-null changed key to the subclass's syncPref as a widget-to-store save; a null
     * key is ignored.
     */
    private class CodecPrefListener
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs,
                                              String key) {
            Logger.debug("Com9906CodecActivity", "onSharedPreferenceChanged; key=[" + key + "]");
            if (key == null)
                return;

            syncPref(prefs, key, true);
        }
    }


    /**
     * 設定情報の保存・取得オブジェクト。
     */
    private SettingsAccessor    store;

    /**
     * SharedPreferencesの変更通知を受け取るリスナー。
     */
    private final CodecPrefListener     listener = new CodecPrefListener();


    protected BaseCodecPrefActivity() {
        // Built at construction and used by both helpers; subclasses reach the store only through
        // them.
        this.store = new SettingsAccessor(this, "spitz.call", 2);
    }


    /**
     * On load, the checkbox is set from store.getBoolean. On save, the checkbox state goes to the
     * store and then to CallControl under the same id. If no preference exists for the key, the
     * call does nothing.
     */
    protected void syncBoolPref(String key, int id, boolean toState) {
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
     * Same load and save flow as syncBoolPref, but also refreshes the summary in both directions.
     * For example, text "30" with getStoredInt returning 30 gives the summary "30 (default)". Text
     * "x" with getInt returning 20 resets the field to "20", and 20 is what is saved.
     */
    protected void syncIntPref(String key, int id, boolean toState) {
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
                val = store.getInt(id);
                s = Integer.toString(val);
                p.setText(s);
            }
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
     * The listener calls this with toState true for each changed key; implementations pick the
     * helper and setting id for that key.
     */
    protected abstract void syncPref(SharedPreferences prefs, String key, boolean toState);


    /**
     * アクティビティの生成イベントを処理する。
     *
     * @param state  直前の実行状態。
     */
    @Override
    public void onCreate(Bundle state) {
        final String TAG = "onCreate";
        Logger.debug("Com9906CodecActivity", TAG);
        super.onCreate(state);
    }


    /**
     * アクティビティの終了イベントを処理する。
     */
    @Override
    public void onDestroy() {
        final String TAG = "onDestroy";
        Logger.debug("Com9906CodecActivity", TAG);
        super.onDestroy();
    }


    /**
     * アクティビティの一時停止イベントを処理する。
     */
    @Override
    public void onPause() {
        final String TAG = "onPause";
        Logger.debug("Com9906CodecActivity", TAG);
        super.onPause();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Paired with the registration in onResume, so the listener is attached only while the
        // activity is resumed.
        prefs.unregisterOnSharedPreferenceChangeListener(this.listener);
    }


    /**
     * アクティビティの再開イベントを処理する。
     */
    @Override
    public void onResume() {
        final String TAG = "onResume";
        Logger.debug("Com9906CodecActivity", TAG);
        super.onResume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this.listener);
    }

}
