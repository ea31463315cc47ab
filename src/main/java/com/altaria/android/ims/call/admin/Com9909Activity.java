/*
 * Edits call audio and call monitor settings by pairing each screen preference with an integer
 * setting ID in a SettingsAccessor. applyPrefChange is the single key-to-ID table. With set false
 * it copies stored values into the widgets, and with set true it stores the widget value and
 * pushes it through CallControl. loadAllPrefs runs the false case when the preferences are ready.
 * A change listener runs the true case, but it is registered only between onResume and onPause.
 * Summaries show the current value and add " (default)" when it equals getStoredInt.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceManager;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.util.SecureListPreference;

import app.call.CallControl;

import app.calling.SettingsAccessor;

import logging.AppLog;

public class Com9909Activity extends BasePreferenceActivity {

    private static final String TAG = "Com9909Activity";

    /**
     * Created in onCreate. Every set*Pref helper reads and writes through it, so none of them can
     * run before onCreate.
     */
    private SettingsAccessor m_lSettings;

    /**
     * A single instance for the activity's lifetime, so the unregister call in onPause removes the
     * same object that onResume registered.
     */
    private final PrefChangeListener m_lPrefListener = new PrefChangeListener();


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        AppLog.log(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        m_lSettings = new SettingsAccessor(this, "spitz.call", 2);

        super.setPreferenceFragment(CallbackBridge.xmlIds.callAudioFragment());
    }


    @Override
    public void onPause() {
        AppLog.log(TAG, "onPause");

        super.onPause();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Pairs with the registration in onResume. Without it, edits made while paused would still
        // be stored and pushed to CallControl.
        prefs.unregisterOnSharedPreferenceChangeListener(m_lPrefListener);
    }


    @Override
    public void onResume() {
        AppLog.log(TAG, "onResume");

        super.onResume();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(m_lPrefListener);
    }


    @Override
    public void onPreferencesReady() {
        loadAllPrefs();
    }


    /**
     * Every key goes through with set false. That fills widgets and summaries without calling
     * updateInt, updateBoolean or CallControl. The pref_call_monitor branch also sets the enabled
     * state of the six monitor fields that follow it.
     */
    private void loadAllPrefs() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        applyPrefChange(prefs, "pref_jitter_size", false);
        applyPrefChange(prefs, "pref_recovery_start", false);
        applyPrefChange(prefs, "pref_recovery_stop", false);
        applyPrefChange(prefs, "pref_packet_time", false);
        applyPrefChange(prefs, "pref_send_gain", false);
        applyPrefChange(prefs, "pref_receive_gain", false);
        applyPrefChange(prefs, "pref_echo_reduction", false);
        applyPrefChange(prefs, "pref_enhance_mode", false);
        applyPrefChange(prefs, "pref_call_monitor", false);
        applyPrefChange(prefs, "pref_attention_thr", false);
        applyPrefChange(prefs, "pref_caution_thr", false);
        applyPrefChange(prefs, "pref_loss_seq", false);
        applyPrefChange(prefs, "pref_good_seq", false);
        applyPrefChange(prefs, "pref_error_count", false);
        applyPrefChange(prefs, "pref_report_hang", false);
    }


    // set == false: load the stored value into the preference; set == true: store the preference's value.
    private int setListPref(String pref_key, final int id, boolean set) {
        // Returns the list value parsed as an int, or -1 when the key has no preference on the
        // screen. The pref_call_monitor branch bases its enable decision on this return value.
        int value = -1;

        final SecureListPreference p = (SecureListPreference)getPreferenceByKey(pref_key);
        if (p != null) {
            if (!set) {
                // On load the value is written encrypted into the list. The lines below read it
                // back decrypted, so the load and store modes compute value the same way.
                final String v = Integer.toString(m_lSettings.getInt(id));
                p.setEncryptedValue(v);
            }

            // getStoredInt is the baseline for the default marker. For example, if it returns 20
            // and the list holds 20, the summary becomes the entry text followed by " (default)".
            final int defValue = m_lSettings.getStoredInt(id);

            value = Integer.valueOf(p.getDecryptedValue());

            String summary = p.getEntry().toString();
            if (value == defValue) {
                summary += " (default)";
            }

            p.setSummary(summary);

            // Only the listener path gets here. The value is saved in SettingsAccessor first and
            // then pushed to CallControl under the same ID.
            if (set) {
                m_lSettings.updateInt(id, value);
                CallControl.syncIntConfig(id, value);
            }
        }

        return value;
    }

    /**
     * Returns the checkbox state, or false when the key has no preference. Checkbox summaries get
     * no default marker.
     */
    private boolean setCheckBoxPref(String pref_key, final int id, boolean set) {
        boolean value = false;

        final CheckBoxPreference p = (CheckBoxPreference)getPreferenceByKey(pref_key);
        if (p != null) {
            if (!set) {
                value = m_lSettings.getBoolean(id);
                p.setChecked(value);
            }
            else {
                value = p.isChecked();
                m_lSettings.updateBoolean(id, value);
                CallControl.syncBoolConfig(id, value);
            }
        }

        return value;
    }

    /**
     * Follows the same load, summary and store flow as setListPref, but for free text. Returns the
     * parsed number, or -1 when the preference is missing or its text is not a number.
     */
    private int setNumberPref(String pref_key, final int id, boolean set) {
        int value = -1;

        final EditTextPreference p = (EditTextPreference) getPreferenceByKey(pref_key);
        if (p != null) {
            if (!set) {
                final String v = Integer.toString(m_lSettings.getInt(id));
                p.setText(v);
            }

            final int defValue = m_lSettings.getStoredInt(id);

            final String intText = p.getText();
            // Empty or non-numeric text makes Integer.valueOf throw NumberFormatException. The
            // preference then gets the stored value back, and nothing new is stored or pushed.
            try {
                value = Integer.valueOf(intText);
            }
            catch (NumberFormatException e) {
                AppLog.log(TAG, "setNumberPref; not a number, key=[" + pref_key + "]");
                p.setText(Integer.toString(m_lSettings.getInt(id)));
                return value;
            }

            // The summary shows the raw text rather than the parsed number. For example, "007" is
            // displayed as "007" while value is 7.
            String summary = intText;
            if (value == defValue) {
                summary += " (default)";
            }

            p.setSummary(summary);

            if (set) {
                m_lSettings.updateInt(id, value);
                CallControl.syncIntConfig(id, value);
            }
        }

        return value;
    }

    /**
     * Dispatches a known key to its helper together with its setting ID. The prefs argument is not
     * read. The listener forwards every changed key in the shared file, so keys with no branch
     * here pass through without effect.
     */
    private void applyPrefChange(final SharedPreferences prefs, String key, final boolean set) {
        if ("pref_jitter_size".equals(key)) {
            setNumberPref("pref_jitter_size", 65558, set);
        }
        else if ("pref_recovery_start".equals(key)) {
            setNumberPref("pref_recovery_start", 65559, set);
        }
        else if ("pref_recovery_stop".equals(key)) {
            setNumberPref("pref_recovery_stop", 65560, set);
        }
        else if ("pref_packet_time".equals(key)) {
            setListPref("pref_packet_time", 65556, set);
        }
        else if ("pref_send_gain".equals(key)) {
            setNumberPref("pref_send_gain", 65583, set);
            // Disabled after every load or change, so the field shows its value but cannot be
            // edited on this screen. pref_receive_gain below is handled the same way.
            getPreferenceByKey("pref_send_gain").setEnabled(false);
        }
        else if ("pref_receive_gain".equals(key)) {
            setNumberPref("pref_receive_gain", 65584, set);
            getPreferenceByKey("pref_receive_gain").setEnabled(false);
        }
        else if ("pref_echo_reduction".equals(key)) {
            setCheckBoxPref("pref_echo_reduction", 131097, set);
        }
        else if ("pref_enhance_mode".equals(key)) {
            setListPref("pref_enhance_mode", 65598, set);
        }
        else if ("pref_call_monitor".equals(key)) {
            // The six monitor fields are enabled only when this value is non-zero. A value of 0
            // disables them, and any other value, including the -1 returned for a missing list,
            // enables them. This runs on both load and change, so the enabled state matches the
            // stored value when the screen opens.
            final int intValue = setListPref("pref_call_monitor", 65587, set);
            final boolean enable = (intValue != 0);

            getPreferenceByKey("pref_attention_thr").setEnabled(enable);
            getPreferenceByKey("pref_caution_thr").setEnabled(enable);
            getPreferenceByKey("pref_loss_seq").setEnabled(enable);
            getPreferenceByKey("pref_good_seq").setEnabled(enable);
            getPreferenceByKey("pref_error_count").setEnabled(enable);
            getPreferenceByKey("pref_report_hang").setEnabled(enable);
        }
        else if ("pref_attention_thr".equals(key)) {
            setNumberPref("pref_attention_thr", 65588, set);
        }
        else if ("pref_caution_thr".equals(key)) {
            setNumberPref("pref_caution_thr", 65589, set);
        }
        else if ("pref_loss_seq".equals(key)) {
            setNumberPref("pref_loss_seq", 65590, set);
        }
        else if ("pref_good_seq".equals(key)) {
            setNumberPref("pref_good_seq", 65591, set);
        }
        else if ("pref_error_count".equals(key)) {
            setListPref("pref_error_count", 65592, set);
        }
        else if ("pref_report_hang".equals(key)) {
            setListPref("pref_report_hang", 65593, set);
        }
    }


    /**
    * Settings change listener.
    */
    private class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
            AppLog.log(TAG, "onSharedPreferenceChanged; key=[" + key + "]");

            // A null key gives no name to dispatch on. The platform sends a null key when the
            // shared preferences are cleared.
            if (key == null) { return; }

            // set is true here, so each user change is stored and pushed to CallControl
            // immediately.
            applyPrefChange(sharedPreferences, key, true);
        }
    }
}
