/*
 * Edits ping-interval and pong-expiry numbers for eight numbered nwprof entries, plus a master
 * checkbox. All of them are kept in one SettingsHandler under the profile ID "beagle". applyPref
 * maps each screen key to a setting ID and runs in two modes. With set false, loadAllPrefs (run
 * from onPreferencesReady) copies stored values into the widgets. With set true, the change
 * listener writes widget values back. The listener is active only between onResume and onPause,
 * and the master checkbox toggles the enabled state of the fields for entries 2 to 8.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceManager;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;

import app.ims.service.SettingsHandler;

import logging.AppLog;

public class Com9916Activity extends BasePreferenceActivity {

    private static final String TAG = "Com9916Activity";

    /**
     * Created in onCreate. Both helpers read and write it using a pair made of the profile ID and
     * a setting ID.
     */
    protected SettingsHandler profileStore;

    private final PrefChangeListener m_lPrefListener = new PrefChangeListener();


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        AppLog.log(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        profileStore = new SettingsHandler(this);

        super.setPreferenceFragment(CallbackBridge.xmlIds.networkProfileFragment());
    }


    @Override
    public void onPause() {
        AppLog.log(TAG, "onPause");

        super.onPause();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Pairs with onResume. While the screen is paused, edits to the shared preferences no
        // longer reach profileStore.
        prefs.unregisterOnSharedPreferenceChangeListener(m_lPrefListener);
    }


    @Override
    public void onResume() {
        AppLog.log(TAG, "onResume");

        super.onResume();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(m_lPrefListener);
    }

    // set == false: load the stored value into the preference; set == true: store the preference's value.
    protected boolean setCheckBoxPref(final String prefKey, final String protileID, final int settingID, boolean set) {
        // Returns the checkbox state, or false when the key has no preference. In the
        // pref_enable_nwprof branch that false disables every dependent field.
        boolean value = false;

        final CheckBoxPreference p = (CheckBoxPreference)getPreferenceByKey(prefKey);
        if (p != null) {
            if (!set) {
                // Loading uses isEnabledFor and storing uses setBoolean. Unlike the call audio
                // screen, nothing is pushed beyond profileStore.
                value = profileStore.isEnabledFor(protileID, settingID);
                p.setChecked(value);
            }
            else {
                value = p.isChecked();
                profileStore.setBoolean(protileID, settingID, value);
            }
        }

        return value;
    }

    protected int setNumberPref(final String prefKey, final String protileID, final int settingID, boolean set) {
        // Returns the number shown, or -1 when the key has no preference. The widget is loaded
        // from readInt, while the default marker compares against getInt.
        int value = -1;

        final EditTextPreference p = (EditTextPreference) getPreferenceByKey(prefKey);
        if (p != null) {
            if (!set) {
                final String v = Integer.toString(profileStore.readInt(protileID, settingID));
                p.setText(v);
            }

            final int defValue = profileStore.getInt(protileID, settingID);

            String intText = p.getText();
            // Empty or non-numeric text keeps the value stored in profileStore.
            try {
                value = Integer.valueOf(intText);
            } catch (NumberFormatException e) {
                // Unlike the call audio screen, a bad entry does not return early. The value falls
                // back to readInt, the text is rewritten, and with set true that stored number is
                // written again by setInt below. Null text also ends up here, because
                // Integer.valueOf(null) throws NumberFormatException.
                value = profileStore.readInt(protileID, settingID);
                intText = Integer.toString(value);
                p.setText(intText);
            }

            // For example, text "30" with getInt returning 30 gives the summary "30 (default)".
            // After a fallback, the summary shows the restored number.
            String summary = intText;
            if (value == defValue) {
                summary += " (default)";
            }

            p.setSummary(summary);

            if (set) {
                profileStore.setInt(protileID, settingID, value);
            }
        }

        return value;
    }

    /**
     * Has one branch per key and does not read the prefs argument. The sixteen number keys use
     * setting IDs 1114116 to 1114131, one per key in listing order. Adding or moving a key
     * therefore means checking the IDs of its neighbours.
     */
    protected void applyPref(final SharedPreferences prefs, final String key, boolean set) {
        if ("pref_enable_nwprof".equals(key)) {
            // enable holds the checkbox state in both modes, so the dependent fields follow the
            // stored switch on load and the user's click on change. The two fields for entry 1 are
            // not toggled here.
            boolean enable = setCheckBoxPref("pref_enable_nwprof", "beagle", 1179650, set);

            getPreferenceByKey("pref_nwprof_2_ping_interval").setEnabled(enable);
            getPreferenceByKey("pref_nwprof_2_pong_expires").setEnabled(enable);
            getPreferenceByKey("pref_nwprof_3_ping_interval").setEnabled(enable);
            getPreferenceByKey("pref_nwprof_3_pong_expires").setEnabled(enable);
            getPreferenceByKey("pref_nwprof_4_ping_interval").setEnabled(enable);
            getPreferenceByKey("pref_nwprof_4_pong_expires").setEnabled(enable);
            getPreferenceByKey("pref_nwprof_5_ping_interval").setEnabled(enable);
            getPreferenceByKey("pref_nwprof_5_pong_expires").setEnabled(enable);
            getPreferenceByKey("pref_nwprof_6_ping_interval").setEnabled(enable);
            getPreferenceByKey("pref_nwprof_6_pong_expires").setEnabled(enable);
            getPreferenceByKey("pref_nwprof_7_ping_interval").setEnabled(enable);
            getPreferenceByKey("pref_nwprof_7_pong_expires").setEnabled(enable);
            getPreferenceByKey("pref_nwprof_8_ping_interval").setEnabled(enable);
            getPreferenceByKey("pref_nwprof_8_pong_expires").setEnabled(enable);
        }
        else if ("pref_nwprof_1_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_1_ping_interval", "beagle", 1114116, set);
        }
        else if ("pref_nwprof_1_pong_expires".equals(key)) {
            setNumberPref("pref_nwprof_1_pong_expires", "beagle", 1114117, set);
        }
        else if ("pref_nwprof_2_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_2_ping_interval", "beagle", 1114118, set);
        }
        else if ("pref_nwprof_2_pong_expires".equals(key)) {
            setNumberPref("pref_nwprof_2_pong_expires", "beagle", 1114119, set);
        }
        else if ("pref_nwprof_3_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_3_ping_interval", "beagle", 1114120, set);
        }
        else if ("pref_nwprof_3_pong_expires".equals(key)) {
            setNumberPref("pref_nwprof_3_pong_expires", "beagle", 1114121, set);
        }
        else if ("pref_nwprof_4_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_4_ping_interval", "beagle", 1114122, set);
        }
        else if ("pref_nwprof_4_pong_expires".equals(key)) {
            setNumberPref("pref_nwprof_4_pong_expires", "beagle", 1114123, set);
        }
        else if ("pref_nwprof_5_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_5_ping_interval", "beagle", 1114124, set);
        }
        else if ("pref_nwprof_5_pong_expires".equals(key)) {
            setNumberPref("pref_nwprof_5_pong_expires", "beagle", 1114125, set);
        }
        else if ("pref_nwprof_6_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_6_ping_interval", "beagle", 1114126, set);
        }
        else if ("pref_nwprof_6_pong_expires".equals(key)) {
            setNumberPref("pref_nwprof_6_pong_expires", "beagle", 1114127, set);
        }
        else if ("pref_nwprof_7_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_7_ping_interval", "beagle", 1114128, set);
        }
        else if ("pref_nwprof_7_pong_expires".equals(key)) {
            setNumberPref("pref_nwprof_7_pong_expires", "beagle", 1114129, set);
        }
        else if ("pref_nwprof_8_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_8_ping_interval", "beagle", 1114130, set);
        }
        else if ("pref_nwprof_8_pong_expires".equals(key)) {
            setNumberPref("pref_nwprof_8_pong_expires", "beagle", 1114131, set);
        }
    }


    @Override
    public void onPreferencesReady() {
        loadAllPrefs();
    }


    /**
     * Applies the master switch first and then each number key, all with set false. This fills the
     * widgets and summaries without calling setBoolean or setInt.
     */
    protected void loadAllPrefs() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        applyPref(prefs, "pref_enable_nwprof", false);
        applyPref(prefs, "pref_nwprof_1_ping_interval", false);
        applyPref(prefs, "pref_nwprof_1_pong_expires", false);
        applyPref(prefs, "pref_nwprof_2_ping_interval", false);
        applyPref(prefs, "pref_nwprof_2_pong_expires", false);
        applyPref(prefs, "pref_nwprof_3_ping_interval", false);
        applyPref(prefs, "pref_nwprof_3_pong_expires", false);
        applyPref(prefs, "pref_nwprof_4_ping_interval", false);
        applyPref(prefs, "pref_nwprof_4_pong_expires", false);
        applyPref(prefs, "pref_nwprof_5_ping_interval", false);
        applyPref(prefs, "pref_nwprof_5_pong_expires", false);
        applyPref(prefs, "pref_nwprof_6_ping_interval", false);
        applyPref(prefs, "pref_nwprof_6_pong_expires", false);
        applyPref(prefs, "pref_nwprof_7_ping_interval", false);
        applyPref(prefs, "pref_nwprof_7_pong_expires", false);
        applyPref(prefs, "pref_nwprof_8_ping_interval", false);
        applyPref(prefs, "pref_nwprof_8_pong_expires", false);
    }


    /**
    * Settings change listener.
    */
    private class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
            AppLog.log(TAG, "onSharedPreferenceChanged; key=[" + key + "]");

            // A null key has no branch to match. The platform passes one when the shared
            // preferences are cleared.
            if (key == null) { return; }

            // set is true here, so the changed widget's value is written to profileStore right
            // away.
            applyPref(sharedPreferences, key, true);
        }
    }
}
