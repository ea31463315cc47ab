/*
 * Edits four call settings kept in SettingsHandler through a preference screen: privacy mode,
 * cellular default, default call button and phone call button. Each update runs in two directions
 * chosen by fromPrefs. With false it loads the stored value into the widget, as
 * refreshAllPreferences does in onResume. With true it writes the widget's value back to the
 * store, as the shared-preference listener does between onResume and onPause. Both directions
 * refresh the summary, and the default call button also sets whether the cellular-default entry is
 * enabled, using parallel string arrays. onPreferencesReady only wires the about entry.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.BasePreferenceActivity;

import app.ims.service.SettingsHandler;

import logging.AppLog;

/**
 * 0035の設定画面.
 */
public class Call0035Activity extends BasePreferenceActivity implements ConfigAccessor {
    private static final String TAG = "Call0035Activity";

    /**
     * Passes every non-null key to updatePreference with fromPrefs true, so user edits are saved
     * to settingStore.
     */
    private class CallPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            AppLog.debug(TAG, "onSharedPreferenceChanged; key=[" + key + "]");

            if (key == null) {
                return;
            }
            updatePreference(prefs, key, true);
        }
    }

    /**
     * vals and summaries are parallel arrays matched by index: if key equals vals[1], summaries[1]
     * is returned. No match, including a null key, returns an empty summary.
     */
    private String getDefaultCallButtonSummary(String key) {
        String[] vals = getResources().getStringArray(R.array.default_call_button_vals);
        String[] summaries = getResources().getStringArray(R.array.default_call_button_summaries);
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].equals(key)) {
                return summaries[i];
            }
        }
        return "";
    }

    /**
     * Same index lookup on a third parallel array, whose text is parsed with Boolean.parseBoolean,
     * so anything but "true" (ignoring case) gives false. A value missing from vals gives true and
     * keeps the cellular entry enabled.
     */
    private boolean isPriorModeEnabled(String key) {
        String[] vals      = getResources().getStringArray(R.array.default_call_button_vals);
        String[] is_enable_prior_mode_setting = getResources().getStringArray(R.array.default_call_button_is_enable_prior_mode_setting);
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].equals(key)) {
                return Boolean.parseBoolean(is_enable_prior_mode_setting[i]);
            }
        }
        // 該当なしの場合.
        return true;
    }

    /**
     * Only the exact value "0035bm" selects the 0035 label; any other value, null included,
     * selects the cellphone label.
     */
    private static int getCelularDefaultLabel(String val) {
        if ("0035bm".equals(val)) {
            return R.string.com0301_celular_default_0035;
        } else {
            return R.string.com0301_celular_default_cellphone;
        }
    }

    /**
     * A value that parses as true selects the privacy-none label; "false", any other text or null
     * selects the id label.
     */
    private static int getPrivacyModeLabel(String val) {
        if (Boolean.parseBoolean(val)) {
            return R.string.com0301_0035_privacy_none;
        } else {
            return R.string.com0301_0035_privacy_id;
        }
    }


    private SettingsHandler settingStore;

    private final CallPreferenceListener preferenceListener = new CallPreferenceListener();

    /**
     * Does nothing if the checkbox is absent. Loading sets the checkbox from the stored flag, and
     * saving writes the current checkbox state back under PHONE_CALL_BUTTON.
     */
    private void refreshCallButton(boolean fromPrefs) {
        CheckBoxPreference pref = (CheckBoxPreference)getPreferenceByKey("pref_phone_call_button");
        if (pref != null) {
            if (!fromPrefs) {
                boolean bval = settingStore.isEnabledFor(ConfigAccessor.SECTION, ConfigKeys.PHONE_CALL_BUTTON);
                pref.setChecked(bval);
                AppLog.verbose(TAG, "refreshCallButton: load bval=[" + bval + "]");
            }

            boolean bval = pref.isChecked();
            if (fromPrefs) {
                settingStore.setBoolean(ConfigAccessor.SECTION, ConfigKeys.PHONE_CALL_BUTTON, bval);
                AppLog.verbose(TAG, "refreshCallButton: saved bval=[" + bval + "]");
            }
        }
    }

    /**
     * Loads the stored DEFAULT_CALL_BUTTON into the list, sets the summary from the parallel
     * arrays and saves when fromPrefs is true. The cellular-default entry is then enabled or
     * disabled in both directions.
     */
    private void refreshDefaultCallButton(boolean fromPrefs) {
        ListPreference pref = (ListPreference) getPreferenceByKey("pref_default_call_button");
        if (!fromPrefs) {
            // LOAD
            String mo = settingStore.readString(ConfigAccessor.SECTION, ConfigKeys.DEFAULT_CALL_BUTTON);

            pref.setValue(mo);
        }

        // UI
        String value = pref.getValue();
        String summary = getDefaultCallButtonSummary(value);
        pref.setSummary(summary);
        if (fromPrefs) {
            settingStore.setString(ConfigAccessor.SECTION, ConfigKeys.DEFAULT_CALL_BUTTON, value);
        }
        
        Preference celularPref = getPreferenceByKey("pref_0035_celular_default");
        // Example: if the chosen value's flag in the prior-mode array is "false", the
        // cellular-default entry is disabled.
        celularPref.setEnabled(isPriorModeEnabled(value));
    }

    /**
     * Dispatches on the preference key; keys not handled here are ignored.
     */
    private void updatePreference(SharedPreferences prefs, String key, boolean fromPrefs) {
        if ("pref_0035_privacy_mode".equals(key)) {
            ListPreference pref = (ListPreference) getPreferenceByKey("pref_0035_privacy_mode");

            if (!fromPrefs) {
                // LOAD
                boolean bval = settingStore.isEnabledFor(ConfigAccessor.SECTION, ConfigKeys.PRIVACY_MODE);

                // The stored boolean becomes the list value "true" or "false", and saving parses
                // it back with Boolean.parseBoolean.
                pref.setValue(String.valueOf(bval));
            }

            // UI
            String value = pref.getValue();
            String label = getString(getPrivacyModeLabel(value));
            pref.setSummary(label);

            if (fromPrefs) {
                boolean bval = Boolean.parseBoolean(value);
                settingStore.setBoolean(ConfigAccessor.SECTION, ConfigKeys.PRIVACY_MODE, bval);
            }
        } else if ("pref_0035_celular_default".equals(key)) {
            ListPreference pref = (ListPreference) getPreferenceByKey("pref_0035_celular_default");
            if (!fromPrefs) {
                // LOAD
                String val = settingStore.readString(ConfigAccessor.SECTION, ConfigKeys.CELULAR_DEFAULT);
                pref.setValue(val);
            }

            // UI
            String value = pref.getValue();
            String label = getString(getCelularDefaultLabel(value));
            pref.setSummary(label);

            if (fromPrefs) {
                settingStore.setString(ConfigAccessor.SECTION, ConfigKeys.CELULAR_DEFAULT, value);
            }
        } else if ("pref_phone_call_button".equals(key)) {
            refreshCallButton(fromPrefs);
        } else if ("pref_default_call_button".equals(key)) {
            refreshDefaultCallButton(fromPrefs);
        }
        // else pass.
    }

    /**
     * Loads all four settings from the store with fromPrefs false; nothing is written back along
     * this path.
     */
    private void refreshAllPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        updatePreference(prefs, "pref_0035_privacy_mode", false);
        updatePreference(prefs, "pref_0035_celular_default", false);
        updatePreference(prefs, "pref_default_call_button", false);
        updatePreference(prefs, "pref_phone_call_button", false);
    }

    @Override
    public void onPreferencesReady() {
        Preference pref = getPreferenceByKey("pref_about_0035");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(Call0035Activity.this, About0035Activity.class));
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Installs the preference layout before onPreferencesReady and onResume look entries up by
        // key.
        setPreferenceFragment(R.xml.pref_com0301);
        try {
            settingStore = new SettingsHandler(this);
        } catch (Exception ignore) {
            //
        }
    }

    @Override
    protected void onDestroy() {
        AppLog.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AppLog.debug(TAG, "onPause");
        super.onPause();
        // Pairs with the registration in onResume so edits are saved only while the screen is in
        // the foreground.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onResume() {
        AppLog.debug(TAG, "onResume");
        super.onResume();
        try {
            // Loading runs before the listener is registered, so shared-preference writes caused
            // by setValue or setChecked during the load are not written back to settingStore.
            // Exceptions are swallowed so that the registration still happens.
            refreshAllPreferences();
        } catch (Exception ignore) {
            //
        }
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceListener);
    }


}
