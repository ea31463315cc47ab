/*
 * Shows the call settings preference screen and keeps its "pref_privacy_mode" list in step with a
 * boolean held by SettingsAccessor. When the preferences are ready, the list value is loaded from
 * SettingsAccessor and its summary is set. While the activity is resumed, a shared-preference
 * listener writes each UI change back and refreshes the summary. The listener is registered in
 * onResume and removed in onPause, so changes made while paused are not written back.
 */
package com.altaria.android.ims.call.setting;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge.ConfigProvider;
import com.altaria.android.ims.call.CallbackBridge.StringIds;

import app.calling.SettingsAccessor;

import app.log2.Logger;

public class CallSettingPrefActivity extends BasePreferenceActivity {

    private static final String TAG = "CallSettingPrefActivity";

    private SharedPreferences preferences;

    private SettingsAccessor settings;

    /**
     * Kept in a field so the same instance is both registered in onResume and unregistered in
     * onPause.
     */
    private PreferenceChangeListener listener = new PreferenceChangeListener();

    private class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            Logger.debug(TAG, "onSharedPreferenceChanged; key=[" + key + "]");

            // Android passes a null key when the preferences are cleared, and there is no single
            // value to sync then.
            if (key == null) {
                return;
            }

            syncPrivacyMode(preferences, key, true);
        }
    }

    /**
     * Maps a list value to its summary string id. "none" and "id" have their own summaries; any
     * other value, including null, gets the default one.
     */
    private static int privacyModeSummaryId(String ssot) {
        if ("none".equals(ssot)) {
            return StringIds.getNoneSummaryId();
        } else if ("id".equals(ssot)) {
            return StringIds.getIdSummaryId();
        } else {
            return StringIds.getDefaultSummaryId();
        }
    }

    /**
     * fromUi picks the direction. false copies the stored boolean into the list (true becomes
     * "id", false becomes "none"); true copies the list value back as a boolean. The summary is
     * refreshed in both directions, after any load, so it matches the value now shown.
     */
    private void syncPrivacyMode(SharedPreferences preferences, String key, boolean fromUi) {
        if (!"pref_privacy_mode".equals(key)) {
            return;
        }

        ListPreference pref = (ListPreference) getPreferenceByKey("pref_privacy_mode");

        // load value from Settings
        if (!fromUi) {
            pref.setValue(settings.getBoolean(131073) ? "id" : "none");
        }

        String value = pref.getValue();
        pref.setSummary(getString(privacyModeSummaryId(value)));

        // update value to Settings
        if (fromUi) {
            // Only "id" in any case stores true, so "ID" gives true and "none" or any other value
            // gives false.
            boolean anonymousNumber = "id".equalsIgnoreCase(value);
            settings.updateBoolean(131073, anonymousNumber);
        }
    }

    private void applyPrivacyMode() {
        syncPrivacyMode(preferences, "pref_privacy_mode", false);
    }

    /**
     * Fills the list from SettingsAccessor rather than from the UI, so nothing is written back
     * here.
     */
    @Override
    public void onPreferencesReady() {
        applyPrivacyMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setPreferenceFragment(ConfigProvider.getPreferenceFragmentId());

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        settings = new SettingsAccessor(this, "spitz.call", 2);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause");

        super.onPause();

        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");

        super.onResume();

        preferences.registerOnSharedPreferenceChangeListener(listener);
    }
}
