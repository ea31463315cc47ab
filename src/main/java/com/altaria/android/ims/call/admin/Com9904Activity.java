/*
 * Shows a screen of numeric timer and interval settings and keeps each on-screen text field in
 * step with an integer held by SettingsHandler. On resume it creates a fresh SettingsHandler,
 * copies every stored value into its field through applyAllPreferences, and only then registers
 * the change listener. On pause the listener is removed before usage is recorded. When the user
 * edits a field, the listener calls applyPreference with refresh set, which parses the text and
 * writes it back to the store; values for the "spitz.call" module are also pushed to CallControl.
 * A summary whose value equals its default resource string is marked "(default)".
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceManager;

import app.analytics2.VoipUtils;
import app.call.CallControl;
import app.ims.service.SettingsHandler;
import app.log2.Logger;
import app.log2.PreferenceReader;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;

import resources.ResourceIds;

public class Com9904Activity extends BasePreferenceActivity {
    /**
     * One instance is kept so that the object registered in onResume is the same one unregistered
     * in onPause.
     */
    private final PreferenceChangeListener listener = new PreferenceChangeListener();
    /**
     * Created again in each onResume and protected so that subclasses can query it. It is null
     * until the first resume, so nothing may call bindIntPreference before then.
     */
    protected SettingsHandler settings;
    private SharedPreferences prefs;

    /**
     * Turns a string resource id into its key text and looks that key up through PreferenceReader.
     * The caller compares the result with the current value to detect a default.
     */
    private String readStringRes(int prefKey) {
        return PreferenceReader.read(getString(prefKey));
    }

    /**
     * Reads one flag under the "beagle" module. The subclass uses it to decide whether a dependent
     * field may be edited.
     */
    protected boolean isBeagleEnabled() {
        return settings.isEnabledFor("beagle", 1179650);
    }

    /**
     * Syncs one EditTextPreference with an integer setting, in either direction. With refresh
     * false, the stored integer is read and written into the field. With refresh true, the field's
     * text is parsed and stored. Either way the summary shows the resulting text, with "
     * (default)" appended when it equals the default string from prefKey.
     */
    protected void bindIntPreference(String summaryKey, String moduleKey, int settingKey, boolean refresh, int prefKey) {
        String value;
        // The cast assumes that the preference under summaryKey is an EditTextPreference in the
        // loaded layout.
        EditTextPreference editPref = (EditTextPreference) getPreferenceByKey(summaryKey);
        if (refresh) {
            value = editPref.getText();
            try {
                // Integer.valueOf throws NumberFormatException for null, empty, non-numeric or
                // out-of-range text such as "abc" or "99999999999", which sends control to the
                // catch block.
                int num = Integer.valueOf(value).intValue();
                settings.setInt(moduleKey, settingKey, num);
                // Settings for the call module are also pushed to CallControl, so the live call
                // layer sees the new number.
                if ("spitz.call" == moduleKey) {
                    CallControl.syncIntConfig(settingKey, num);
                }
            } catch (NumberFormatException e) {
                // On bad input the field is reset to the stored value, which has not changed. For
                // example, typing "12a" over a stored 30 puts "30" back and shows it in the
                // summary.
                String fallback = "" + settings.readInt(moduleKey, settingKey);
                editPref.setText(fallback);
                value = fallback;
            }
        } else {
            value = "" + settings.readInt(moduleKey, settingKey);
            editPref.setText(value);
        }
        // For example, value "600" with a default resource of "600" gives the summary "600
        // (default)", while "300" gives a plain "300".
        if (value.equals(readStringRes(prefKey))) {
            editPref.setSummary(value + " (default)");
        } else {
            editPref.setSummary(value);
        }
    }

    /**
     * Maps one preference key to its module name, setting key and default resource, and binds it.
     * Keys that are not listed are ignored, which lets the listener forward every changed key
     * without filtering. The sharedPref argument is not read in these branches.
     */
    protected void applyPreference(SharedPreferences sharedPref, String summaryKey, boolean refresh) {
        if ("pref_flow_recover_base".equals(summaryKey)) {
            bindIntPreference(summaryKey, "framework", 65560, refresh, CallbackBridge.StringIds.DEF_FLOW_RECOVER_BASE());
        } else if ("pref_flow_recover_max".equals(summaryKey)) {
            bindIntPreference(summaryKey, "framework", 65561, refresh, CallbackBridge.StringIds.DEF_FLOW_RECOVER_MAX());
        } else if ("pref_reg_expires".equals(summaryKey)) {
            bindIntPreference(summaryKey, "framework.core", 65539, refresh, CallbackBridge.StringIds.DEF_REG_EXPIRES());
        } else if ("pref_session_expires".equals(summaryKey)) {
            bindIntPreference(summaryKey, "spitz.call", 65542, refresh, CallbackBridge.StringIds.DEF_SESSION_EXPIRES());
        } else if ("pref_ping_interval".equals(summaryKey)) {
            bindIntPreference(summaryKey, "framework", 65558, refresh, CallbackBridge.StringIds.DEF_PING_INTERVAL());
        } else if ("pref_pong_expires".equals(summaryKey)) {
            bindIntPreference(summaryKey, "framework", 65559, refresh, CallbackBridge.StringIds.DEF_PONG_EXPIRES());
        } else if ("pref_send_invite_timer".equals(summaryKey)) {
            bindIntPreference(summaryKey, "spitz.call", 65545, refresh, CallbackBridge.StringIds.DEF_SEND_INVITE_TIMER());
        } else if ("pref_invite_response_timer".equals(summaryKey)) {
            bindIntPreference(summaryKey, "spitz.call", 65546, refresh, CallbackBridge.StringIds.DEF_INVITE_RESPONSE_TIMER());
        } else if ("pref_tcp_recovery_x1".equals(summaryKey)) {
            bindIntPreference(summaryKey, ConfigAccessor.SERVICE_NAME, ConfigKeys.TCP_RECOVERY_X1, refresh, CallbackBridge.StringIds.DEF_TCP_RECOVERY_X1());
        } else if ("pref_tcp_recovery_x2_1".equals(summaryKey)) {
            bindIntPreference(summaryKey, ConfigAccessor.SERVICE_NAME, ConfigKeys.TCP_RECOVERY_X2_1, refresh, CallbackBridge.StringIds.DEF_TCP_RECOVERY_X2_1());
        } else if ("pref_tcp_recovery_x2_2".equals(summaryKey)) {
            bindIntPreference(summaryKey, ConfigAccessor.SERVICE_NAME, ConfigKeys.TCP_RECOVERY_X2_2, refresh, CallbackBridge.StringIds.DEF_TCP_RECOVERY_X2_2());
        } else if ("pref_reg_recovery_guard_timer".equals(summaryKey)) {
            bindIntPreference(summaryKey, "beagle", 1114132, refresh, ResourceIds.StringIds.DEF_REG_RECOVERY_GUARD_TIMER());
        }
    }

    /**
     * Fills every field from the store with refresh false, so nothing is written back.
     */
    protected void applyAllPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        applyPreference(sharedPref, "pref_flow_recover_base", false);
        applyPreference(sharedPref, "pref_flow_recover_max", false);
        applyPreference(sharedPref, "pref_reg_expires", false);
        applyPreference(sharedPref, "pref_session_expires", false);
        applyPreference(sharedPref, "pref_ping_interval", false);
        applyPreference(sharedPref, "pref_pong_expires", false);
        applyPreference(sharedPref, "pref_send_invite_timer", false);
        applyPreference(sharedPref, "pref_invite_response_timer", false);
        applyPreference(sharedPref, "pref_tcp_recovery_x1", false);
        applyPreference(sharedPref, "pref_tcp_recovery_x2_1", false);
        applyPreference(sharedPref, "pref_tcp_recovery_x2_2", false);
        applyPreference(sharedPref, "pref_reg_recovery_guard_timer", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info("Com9904Activity", "onCreate");
        super.onCreate(savedInstanceState);
        // Only the preference screen and the SharedPreferences handle are set up here; settings is
        // created in onResume.
        setPreferenceFragment(CallbackBridge.ConfigProvider.getPrefsXml9904());
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onPause() {
        Logger.info("Com9904Activity", "onPause");
        super.onPause();
        // Detaching on pause stops later store changes from reaching a screen that is no longer in
        // the foreground.
        this.prefs.unregisterOnSharedPreferenceChangeListener(this.listener);
        VoipUtils.markUsage(this);
    }

    @Override
    public void onResume() {
        Logger.info("Com9904Activity", "onResume");
        super.onResume();
        // The order matters. settings must exist before applyAllPreferences reads it, and the
        // listener is attached last so that filling the fields does not trigger a write-back.
        this.settings = new SettingsHandler(this);
        applyAllPreferences();
        this.prefs.registerOnSharedPreferenceChangeListener(this.listener);
    }

    /**
     * Forwards each changed key to applyPreference with refresh true, so a user edit is parsed and
     * written to the settings store.
     */
    private class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        private PreferenceChangeListener() {
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            Logger.info("Com9904Activity", "onSharedPreferenceChanged; key=[" + key + "]");
            // A null key names no preference to apply, so it is skipped.
            if (key == null) {
                return;
            }
            Com9904Activity.this.applyPreference(prefs, key, true);
        }
    }
}
