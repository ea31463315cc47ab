/*
 * Settings screen where the show-deals checkbox enables or disables the carrier and deals-info
 * entries. On resume, applyDefaults loads the stored flag into the checkbox (force false) and
 * refreshes the carrier summary, and only then registers the change listener. Later changes arrive
 * through the listener with force true, which writes the checkbox state back to the store. onPause
 * unregisters the listener, so changes while paused are not handled until the next onResume
 * reload.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import app.carrier.Carrier;
import app.call.resolve.CallServiceResolver;
import app.ims.service.SettingsHandler;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.BasePreferenceActivity;
import config.ConfigAccessor;
import config.ConfigKeys;
import com.altaria.android.ims.call.SpitzApplication;
import app.log2.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Settings for showing deals, with the carrier and deals-info entries. Keeps the show-deals
 * checkbox in step with ConfigKeys.OTOKU_INFO in the settings store.
 */
public class DealsSettingActivity extends BasePreferenceActivity implements ConfigAccessor {
    /**
     * Routes every change of the default shared preferences to applyPreferenceChange with force
     * true; keys other than the two handled there are ignored.
     */
    private class SettingChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Logger.debug("DealsSettingActivity", "onSharedPreferenceChanged; key=[" + key + "]");
            applyPreferenceChange(sharedPreferences, key, true);
        }
    }

    private static CallServiceResolver carrierInfo;
    private final SettingChangeListener changeListener = new SettingChangeListener();
    private SettingsHandler prefs;

    /**
     * force true means the checkbox state is saved to the settings store; false means the stored
     * value is loaded into the checkbox.
     */
    private void applyPreferenceChange(SharedPreferences sharedPreferences, String key, boolean force) {
        if ("pref_show_otoku".equals(key)) {
            boolean enabled = syncShowOtokuPreference(force);
            // Both dependent entries follow the checkbox state returned by the sync.
            getPreference("pref_otoku_carrier").setEnabled(enabled);
            getPreference("pref_otoku_info").setEnabled(enabled);
        } else if ("pref_otoku_carrier".equals(key)) {
            updateCarrierSummary(force);
        }
    }

    /**
     * Order matters only for display: the checkbox and enable state are set first, then the
     * carrier summary text.
     */
    private void applyDefaults() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        applyPreferenceChange(sharedPreferences, "pref_show_otoku", false);
        applyPreferenceChange(sharedPreferences, "pref_otoku_carrier", false);
    }

    /**
     * Builds the summary from two string resources: the carrier name from the account list and the
     * course name from the contact list. Each needs a matching row, and getIdentifier gives 0 when
     * no resource is found.
     */
    private void updateCarrierSummary(boolean force) {
        final PreferenceScreen preferenceScreen =
                (PreferenceScreen) getPreference("pref_otoku_carrier");
        String textFormat = getString(R.string.deals_setting_carrier_format);
        Object[] args = new Object[2];
        String carrier = carrierInfo.getUserAgent(this);
        String carrierCode = carrierInfo.getRingtone(this);
        int carrierNameId = 0;
        int carrierCodeNameId = 0;
        if (!carrier.equals(Carrier.OTHER.name())) { //契約キャリアが「その他」の場合、取得がないので
            ArrayList<String[]> nameList = carrierInfo.getAccountList(this);
            for (int i = 0; i < nameList.size(); ++i) {
                String[] item = nameList.get(i);
                // If several rows share the key, the last match sets the id.
                if (carrier.equals(item[0])) {
                    carrierNameId = getResources().getIdentifier(item[1], "string", getPackageName());
                }
            }
            nameList = carrierInfo.getContactList(this, carrier);
            for (int i = 0; i < nameList.size(); ++i) {
                String[] item = nameList.get(i);
                if (carrierCode.equals(item[0])) {
                    carrierCodeNameId = getResources().getIdentifier(item[1], "string", getPackageName());
                }
            }
        }
        // Both ids must resolve; otherwise, including the OTHER carrier case, the fixed
        // other-carrier summary is shown.
        if (carrierNameId != 0 && carrierCodeNameId != 0) {
            args[0] = getString(carrierNameId);
            args[1] = getString(carrierCodeNameId);
            preferenceScreen.setSummary(MessageFormat.format(textFormat, args));
        } else {
            preferenceScreen.setSummary(R.string.deals_setting_other_carrier);
        }
    }

    /**
     * Returns the checkbox state after syncing, or false when the checkbox entry is not found.
     */
    private boolean syncShowOtokuPreference(boolean force) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) getPreference("pref_show_otoku");
        boolean bval = false;
        if (null != checkBoxPreference) {
            if (!force) {
                bval = prefs.getBoolean(ConfigAccessor.SETTINGS_GROUP, ConfigKeys.OTOKU_INFO);
                checkBoxPreference.setChecked(bval);
                Logger.info("DealsSettingActivity", "refreshShowOtoku: load bval=[" + bval + "]");
            }
            // Read back from the checkbox so both modes return what the checkbox now shows.
            bval = checkBoxPreference.isChecked();
            if (force) {
                // Only the listener path writes; the resume path never writes to the store.
                prefs.putBoolean(ConfigAccessor.SETTINGS_GROUP, ConfigKeys.OTOKU_INFO, bval);
                Logger.info("DealsSettingActivity", "refreshShowOtoku: saved bval=[" + bval + "]");
            }
        }
        return bval;
    }

    @Override
    public void onPreferencesReady() {
        getPreference("pref_otoku_carrier").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(DealsSettingActivity.this, SelectCarrierActivity.class));
                // Returning false leaves click handling open to the framework after the screen is
                // started.
                return false;
            }
        });
        getPreference("pref_otoku_info").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(DealsSettingActivity.this, DealsPagerTabActivity.class));
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("DealsSettingActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setPreferenceFragment(R.xml.pref_deals_setting);
        carrierInfo = (CallServiceResolver) SpitzApplication.getGlobal(2);
        // If the handler cannot be built, prefs stays null and the exception is dropped.
        try {
            prefs = new SettingsHandler(this);
        } catch (Exception e) {
            // nop
        }

    }

    protected void onDestroy() {
        Logger.debug("DealsSettingActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger.debug("DealsSettingActivity", "onPause");
        super.onPause();
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        // Paired with the registration in onResume, so the listener is only active while the
        // screen is in the foreground.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(changeListener);
    }

    @Override
    public void onResume() {
        Logger.debug("DealsSettingActivity", "onResume");
        super.onResume();
        try {
            // Any exception from loading the defaults is discarded so the listener is still
            // registered.
            applyDefaults();
        } catch (Exception e) {
            // nop
        }
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        // Registered after applyDefaults, so values written while loading the checkbox are not
        // handled as user changes.
        sharedPreferences.registerOnSharedPreferenceChangeListener(changeListener);
    }
}
