/*
 * Extends the timer screen with seven more integer settings by overriding the key dispatch and the
 * bulk fill. Keys handled here are bound directly, and any other key falls through to the parent,
 * so the parent's listener and lifecycle drive both sets. When the screen is filled, the UDP ping
 * field is also enabled or disabled from two stored flags.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.altaria.android.ims.call.CallbackBridge;

public class Com9904BActivity extends Com9904Activity {
    /**
     * Reads a "framework" flag, which is combined with isBeagleEnabled to decide whether the UDP
     * ping field can be edited.
     */
    private boolean isUdpPingEnabled() {
        return this.settings.isEnabledFor("framework", 131097);
    }

    /**
     * Checks this screen's own keys first and hands the rest to super, so the parent's keys keep
     * working on this screen.
     */
    @Override
    protected void applyPreference(SharedPreferences sharedPref, String summaryKey, boolean refresh) {
        if ("pref_udp_ping_interval".equals(summaryKey)) {
            Preference udpPref = getPreferenceByKey(summaryKey);
            // The enabled state is set only during the initial fill, not on each edit. The field
            // is editable only when the beagle flag is off and the UDP ping flag is on; for
            // example, beagle on disables it whatever the UDP flag says.
            if (!refresh && udpPref != null) {
                getPreferenceByKey(summaryKey).setEnabled(!isBeagleEnabled() && isUdpPingEnabled());
            }
            // Only this key is null-checked, so a layout without the UDP field skips it instead of
            // failing inside bindIntPreference.
            if (udpPref != null) {
                bindIntPreference(summaryKey, "framework", 65562, refresh, CallbackBridge.StringIds.DEF_UDP_PING_INTERVAL());
            }
        } else if ("pref_call_transfer_timer_tn".equals(summaryKey)) {
            bindIntPreference(summaryKey, ConfigAccessor.SERVICE_NAME, ConfigKeys.CALL_TRANSFER_TIMER_TN, refresh, CallbackBridge.StringIds.DEF_CALL_TRANSFER_TIMER_TN());
        } else if ("pref_call_transfer_timer_tr".equals(summaryKey)) {
            bindIntPreference(summaryKey, ConfigAccessor.SERVICE_NAME, ConfigKeys.CALL_TRANSFER_TIMER_TR, refresh, CallbackBridge.StringIds.DEF_CALL_TRANSFER_TIMER_TR());
        } else if ("pref_reg_forcing_guard_timer".equals(summaryKey)) {
            bindIntPreference(summaryKey, ConfigAccessor.SERVICE_NAME, ConfigKeys.REG_FORCING_GUARD_TIMER, refresh, CallbackBridge.StringIds.DEF_REG_FORCING_GUARD_TIMER());
        } else if ("pref_options_req_timeout".equals(summaryKey)) {
            bindIntPreference(summaryKey, "framework", 65566, refresh, CallbackBridge.StringIds.DEF_OPTIONS_REQ_TIMEOUT());
        } else if ("pref_dtmf_interval".equals(summaryKey)) {
            bindIntPreference(summaryKey, ConfigAccessor.SERVICE_NAME, ConfigKeys.DTMF_INTERVAL, refresh, CallbackBridge.StringIds.DEF_DTMF_INTERVAL());
        } else if ("pref_dtmf_delay_period".equals(summaryKey)) {
            bindIntPreference(summaryKey, ConfigAccessor.SERVICE_NAME, ConfigKeys.DTMF_DELAY_PERIOD, refresh, CallbackBridge.StringIds.DEF_DTMF_DELAY_PERIOD());
        } else {
            super.applyPreference(sharedPref, summaryKey, refresh);
        }
    }

    /**
     * Runs the parent's fill first and then the added keys, all with refresh false so nothing is
     * written back.
     */
    @Override
    protected void applyAllPreferences() {
        super.applyAllPreferences();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        applyPreference(sharedPref, "pref_udp_ping_interval", false);
        applyPreference(sharedPref, "pref_call_transfer_timer_tn", false);
        applyPreference(sharedPref, "pref_call_transfer_timer_tr", false);
        applyPreference(sharedPref, "pref_reg_forcing_guard_timer", false);
        applyPreference(sharedPref, "pref_options_req_timeout", false);
        applyPreference(sharedPref, "pref_dtmf_interval", false);
        applyPreference(sharedPref, "pref_dtmf_delay_period", false);
    }
}
