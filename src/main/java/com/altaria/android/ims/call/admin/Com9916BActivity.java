/*
 * Adds VPN keep-alive settings to the parent admin preference screen, for eight network profiles
 * plus default, Wi-Fi and 3G ping and pong timing. applyPref sends each of these keys to a
 * checkbox or number binding in ConfigAccessor.STORE, and hands every other key to the parent.
 * When "pref_enable_nwprof" is applied, the parent handles it first. All twenty-two keys are then
 * enabled or disabled together, from a single "beagle" check on the inherited profileStore.
 * loadAllPrefs runs the parent's load and then applies each of the twenty-two keys with save set
 * to false.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import config.ConfigKeys;
import config.ConfigAccessor;

public class Com9916BActivity extends Com9916Activity {
	
    /**
     * Check if Beagle enabled
     * @return boolean
     */
    private boolean isBeagleEnabled() {
        // The answer comes straight from profileStore, queried with the "beagle" label and a fixed
        // item id. It is re-read on every call, so a change in the store shows up the next time
        // "pref_enable_nwprof" is applied.
        return profileStore.isEnabledFor("beagle", 1179650);
    }
	
	/**
	 * Set pref enabled
	 * @param key
	 * @param enabled
	 */
	private void setPreferenceEnabled(String key, boolean enabled) {
		// A key that the inflated screen does not contain yields null and is skipped, so a layout
		// without some profile rows still loads.
		Preference pref = getPreferenceByKey(key);
		if (pref != null)
			pref.setEnabled(enabled);
	}

	@Override
	protected void applyPref(SharedPreferences sharedPreferences, String key, boolean save) {
        // The parent handles this key before anything below runs. The twenty-two dependent rows
        // are then switched as one group: all on or all off from the same beagle result, never per
        // profile.
        if ("pref_enable_nwprof".equals(key)) {
            super.applyPref(sharedPreferences, key, save);
            // Computed once and shared by all twenty-two calls below, so every row gets the same
            // enabled state.
            boolean isBeagle = isBeagleEnabled();

            setPreferenceEnabled("pref_nwprof_1_vpn_enable_ping", isBeagle);
            setPreferenceEnabled("pref_nwprof_1_vpn_ping_interval", isBeagle);
            setPreferenceEnabled("pref_nwprof_2_vpn_enable_ping", isBeagle);
            setPreferenceEnabled("pref_nwprof_2_vpn_ping_interval", isBeagle);
            setPreferenceEnabled("pref_nwprof_3_vpn_enable_ping", isBeagle);
            setPreferenceEnabled("pref_nwprof_3_vpn_ping_interval", isBeagle);
            setPreferenceEnabled("pref_nwprof_4_vpn_enable_ping", isBeagle);
            setPreferenceEnabled("pref_nwprof_4_vpn_ping_interval", isBeagle);
            setPreferenceEnabled("pref_nwprof_5_vpn_enable_ping", isBeagle);
            setPreferenceEnabled("pref_nwprof_5_vpn_ping_interval", isBeagle);
            setPreferenceEnabled("pref_nwprof_6_vpn_enable_ping", isBeagle);
            setPreferenceEnabled("pref_nwprof_6_vpn_ping_interval", isBeagle);
            setPreferenceEnabled("pref_nwprof_7_vpn_enable_ping", isBeagle);
            setPreferenceEnabled("pref_nwprof_7_vpn_ping_interval", isBeagle);
            setPreferenceEnabled("pref_nwprof_8_vpn_enable_ping", isBeagle);
            setPreferenceEnabled("pref_nwprof_8_vpn_ping_interval", isBeagle);
            // These last six rows are global values rather than per-profile ones, but they follow
            // the same beagle switch as the profile rows above.
            setPreferenceEnabled("pref_nwprof_vpn_default_ping_interval", isBeagle);
            setPreferenceEnabled("pref_nwprof_vpn_default_pong_expires", isBeagle);
            setPreferenceEnabled("pref_nwprof_vpn_wifi_ping_interval", isBeagle);
            setPreferenceEnabled("pref_nwprof_vpn_wifi_pong_expires", isBeagle);
            setPreferenceEnabled("pref_nwprof_vpn_3g_ping_interval", isBeagle);
            setPreferenceEnabled("pref_nwprof_vpn_3g_pong_expires", isBeagle);
        } else if ("pref_nwprof_1_vpn_enable_ping".equals(key)) {
            // Each enable-ping key binds as a checkbox, and each interval or expiry key binds as a
            // number, all in ConfigAccessor.STORE with the ConfigKeys constant of matching name.
            // Adding a key means adding a branch here, a setPreferenceEnabled call above and an
            // applyPref call in loadAllPrefs.
            setCheckBoxPref("pref_nwprof_1_vpn_enable_ping", ConfigAccessor.STORE, ConfigKeys.NWPROF_1_VPN_ENABLE_PING, save);
        } else if ("pref_nwprof_1_vpn_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_1_vpn_ping_interval", ConfigAccessor.STORE, ConfigKeys.NWPROF_1_VPN_PING_INTERVAL, save);
        } else if ("pref_nwprof_2_vpn_enable_ping".equals(key)) {
            setCheckBoxPref("pref_nwprof_2_vpn_enable_ping", ConfigAccessor.STORE, ConfigKeys.NWPROF_2_VPN_ENABLE_PING, save);
        } else if ("pref_nwprof_2_vpn_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_2_vpn_ping_interval", ConfigAccessor.STORE, ConfigKeys.NWPROF_2_VPN_PING_INTERVAL, save);
        } else if ("pref_nwprof_3_vpn_enable_ping".equals(key)) {
            setCheckBoxPref("pref_nwprof_3_vpn_enable_ping", ConfigAccessor.STORE, ConfigKeys.NWPROF_3_VPN_ENABLE_PING, save);
        } else if ("pref_nwprof_3_vpn_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_3_vpn_ping_interval", ConfigAccessor.STORE, ConfigKeys.NWPROF_3_VPN_PING_INTERVAL, save);
        } else if ("pref_nwprof_4_vpn_enable_ping".equals(key)) {
            setCheckBoxPref("pref_nwprof_4_vpn_enable_ping", ConfigAccessor.STORE, ConfigKeys.NWPROF_4_VPN_ENABLE_PING, save);
        } else if ("pref_nwprof_4_vpn_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_4_vpn_ping_interval", ConfigAccessor.STORE, ConfigKeys.NWPROF_4_VPN_PING_INTERVAL, save);
        } else if ("pref_nwprof_5_vpn_enable_ping".equals(key)) {
            setCheckBoxPref("pref_nwprof_5_vpn_enable_ping", ConfigAccessor.STORE, ConfigKeys.NWPROF_5_VPN_ENABLE_PING, save);
        } else if ("pref_nwprof_5_vpn_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_5_vpn_ping_interval", ConfigAccessor.STORE, ConfigKeys.NWPROF_5_VPN_PING_INTERVAL, save);
        } else if ("pref_nwprof_6_vpn_enable_ping".equals(key)) {
            setCheckBoxPref("pref_nwprof_6_vpn_enable_ping", ConfigAccessor.STORE, ConfigKeys.NWPROF_6_VPN_ENABLE_PING, save);
        } else if ("pref_nwprof_6_vpn_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_6_vpn_ping_interval", ConfigAccessor.STORE, ConfigKeys.NWPROF_6_VPN_PING_INTERVAL, save);
        } else if ("pref_nwprof_7_vpn_enable_ping".equals(key)) {
            setCheckBoxPref("pref_nwprof_7_vpn_enable_ping", ConfigAccessor.STORE, ConfigKeys.NWPROF_7_VPN_ENABLE_PING, save);
        } else if ("pref_nwprof_7_vpn_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_7_vpn_ping_interval", ConfigAccessor.STORE, ConfigKeys.NWPROF_7_VPN_PING_INTERVAL, save);
        } else if ("pref_nwprof_8_vpn_enable_ping".equals(key)) {
            setCheckBoxPref("pref_nwprof_8_vpn_enable_ping", ConfigAccessor.STORE, ConfigKeys.NWPROF_8_VPN_ENABLE_PING, save);
        } else if ("pref_nwprof_8_vpn_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_8_vpn_ping_interval", ConfigAccessor.STORE, ConfigKeys.NWPROF_8_VPN_PING_INTERVAL, save);
        } else if ("pref_nwprof_vpn_default_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_vpn_default_ping_interval", ConfigAccessor.STORE, ConfigKeys.NWPROF_VPN_DEFAULT_PING_INTERVAL, save);
        } else if ("pref_nwprof_vpn_default_pong_expires".equals(key)) {
            setNumberPref("pref_nwprof_vpn_default_pong_expires", ConfigAccessor.STORE, ConfigKeys.NWPROF_VPN_DEFAULT_PONG_EXPIRES, save);
        } else if ("pref_nwprof_vpn_wifi_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_vpn_wifi_ping_interval", ConfigAccessor.STORE, ConfigKeys.NWPROF_VPN_WIFI_PING_INTERVAL, save);
        } else if ("pref_nwprof_vpn_wifi_pong_expires".equals(key)) {
            setNumberPref("pref_nwprof_vpn_wifi_pong_expires", ConfigAccessor.STORE, ConfigKeys.NWPROF_VPN_WIFI_PONG_EXPIRES, save);
        } else if ("pref_nwprof_vpn_3g_ping_interval".equals(key)) {
            setNumberPref("pref_nwprof_vpn_3g_ping_interval", ConfigAccessor.STORE, ConfigKeys.NWPROF_VPN_3G_PING_INTERVAL, save);
        } else if ("pref_nwprof_vpn_3g_pong_expires".equals(key)) {
            setNumberPref("pref_nwprof_vpn_3g_pong_expires", ConfigAccessor.STORE, ConfigKeys.NWPROF_VPN_3G_PONG_EXPIRES, save);
        } else {
			// Any key not matched above, including unknown ones, is left to the parent together
			// with its save flag.
			super.applyPref(sharedPreferences, key, save); // For Other Items
        }
	}
	
	@Override
	protected void loadAllPrefs() {
	    // The parent's load runs first, so whatever it sets up is in place before these keys are
	    // applied.
	    super.loadAllPrefs();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Each of the twenty-two keys is applied with save false, as a load rather than a user
        // edit. "pref_enable_nwprof" is not in this list, so the enabled state of these rows is
        // set only when that key reaches applyPref.
        applyPref(sharedPreferences, "pref_nwprof_1_vpn_enable_ping", false);
        applyPref(sharedPreferences, "pref_nwprof_1_vpn_ping_interval", false);
        applyPref(sharedPreferences, "pref_nwprof_2_vpn_enable_ping", false);
        applyPref(sharedPreferences, "pref_nwprof_2_vpn_ping_interval", false);
        applyPref(sharedPreferences, "pref_nwprof_3_vpn_enable_ping", false);
        applyPref(sharedPreferences, "pref_nwprof_3_vpn_ping_interval", false);
        applyPref(sharedPreferences, "pref_nwprof_4_vpn_enable_ping", false);
        applyPref(sharedPreferences, "pref_nwprof_4_vpn_ping_interval", false);
        applyPref(sharedPreferences, "pref_nwprof_5_vpn_enable_ping", false);
        applyPref(sharedPreferences, "pref_nwprof_5_vpn_ping_interval", false);
        applyPref(sharedPreferences, "pref_nwprof_6_vpn_enable_ping", false);
        applyPref(sharedPreferences, "pref_nwprof_6_vpn_ping_interval", false);
        applyPref(sharedPreferences, "pref_nwprof_7_vpn_enable_ping", false);
        applyPref(sharedPreferences, "pref_nwprof_7_vpn_ping_interval", false);
        applyPref(sharedPreferences, "pref_nwprof_8_vpn_enable_ping", false);
        applyPref(sharedPreferences, "pref_nwprof_8_vpn_ping_interval", false);
        applyPref(sharedPreferences, "pref_nwprof_vpn_default_ping_interval", false);
        applyPref(sharedPreferences, "pref_nwprof_vpn_default_pong_expires", false);
        applyPref(sharedPreferences, "pref_nwprof_vpn_wifi_ping_interval", false);
        applyPref(sharedPreferences, "pref_nwprof_vpn_wifi_pong_expires", false);
        applyPref(sharedPreferences, "pref_nwprof_vpn_3g_ping_interval", false);
        applyPref(sharedPreferences, "pref_nwprof_vpn_3g_pong_expires", false);
	}
}
