/*
 * Shows and edits leading-RTP tuning values that are held in a SettingsAccessor rather than in the
 * preferences themselves. When the screen is ready, syncAllPreferences pushes each store value
 * into its EditTextPreference with save false and attaches a validator. While the screen is
 * resumed, a shared-preferences listener calls the same dispatcher with save true, so each
 * accepted edit is written back to the store. The remote host key also enables or disables twelve
 * dependent rows, depending on whether a host has been entered. Summaries are rewritten on both
 * paths.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import app.calling.SettingsAccessor;

import app.log2.Logger;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;

public class Com9917Activity extends BasePreferenceActivity
{
	private static final String TAG = "Com9917Activity";

	/**
	 * Created in onCreate; every sync method reads it, so no sync may run before onCreate has set
	 * it.
	 */
	private SettingsAccessor settingsStore;
	/**
	 * Kept as one final instance, because unregistering in onPause has to pass the same object
	 * that onResume registered.
	 */
	private final SharedPrefsChangeListener prefsChangeListener = new SharedPrefsChangeListener();
	/**
	 * One validator is shared by every row, and it is attached only on the load path.
	 */
	private final PreferenceValueValidator preferenceValidator = new PreferenceValueValidator();

	/**
	 * Sync the Settings Store data with the displayed preference
	 * @param key
	 * @return int
	 */
	private int syncIntPreference(String key, int settingItemID, boolean save)
	{
		// Returns -1 when the key is not on the screen. With save false, the store's current value
		// is first written into the row. With save true, the row's text, already accepted by the
		// validator, is used as it stands.
		EditTextPreference numberPref = (EditTextPreference) getPreferenceByKey(key);
		int currentTimerValue = -1;
		
		if(numberPref != null){
            if(!save) {
                numberPref.setText(Integer.toString(settingsStore.getInt(settingItemID)));
                numberPref.setOnPreferenceChangeListener(preferenceValidator);
            }
            int defaultValue = settingsStore.getStoredInt(settingItemID);
		    // The row text has to parse as a decimal integer here, since Integer.valueOf is
		    // applied to it directly.
		    currentTimerValue = Integer.valueOf(numberPref.getText());
		    
            // For example, if getStoredInt returns 20 and the row reads "20", the summary becomes
            // "20 (default)"; a row reading "30" shows just "30".
            if (currentTimerValue == defaultValue) {
                numberPref.setSummary(numberPref.getText() + " (default)");
            } else {
                numberPref.setSummary(numberPref.getText());
            }
            if (save) {
                // Save
                settingsStore.updateInt(settingItemID, currentTimerValue);
            }
		}
		
		return currentTimerValue;
	}
	
	private String syncStringPreference(String key, int itemId, boolean save)
	{
		// Follows the same two paths as syncIntPreference, without a default marker. Returns null
		// when the key is not on the screen, and an empty text is passed to the store unchanged.
		EditTextPreference stringPref = (EditTextPreference) getPreferenceByKey(key);
		String currentString = null;
 
		if(stringPref != null){
            if(!save) {
                stringPref.setText(settingsStore.getString(itemId));
                stringPref.setOnPreferenceChangeListener(preferenceValidator);
            }
		    currentString = stringPref.getText();
            stringPref.setSummary(currentString);
            if (save) {
                settingsStore.updateString(itemId, currentString);
            }
		}
 
		return currentString;
	}
 
    /**
     * Shows the preference for the given key; with save set, writes its value
     * to the settings store.
     */
    private void onPreferenceKeyChanged(SharedPreferences sharedPreferences,
            String key, boolean save) {
        // On both load and save, the host row decides which rows are usable: an empty or null host
        // disables the twelve dependent rows, and any other text enables them.
        if ("pref_leading_rtp_remote_host".equals(key)) {
            String hostValue = syncStringPreference("pref_leading_rtp_remote_host",
                    1245186, save);
            boolean hostEntered = !TextUtils.isEmpty(hostValue);

            // Activate the rest of the preferences so that the user can fill them.
            getPreferenceByKey("pref_leading_rtp_remote_port").setEnabled(
                    hostEntered);
            // Only the local host row is null-checked. Each other row in this block is used
            // directly, so it is expected to exist in the loaded preference XML.
            if (getPreferenceByKey("pref_leading_rtp_local_host") != null) {
                getPreferenceByKey("pref_leading_rtp_local_host").setEnabled(
                        hostEntered);
            }
            getPreferenceByKey("pref_leading_rtp_local_port").setEnabled(
                    hostEntered);
            getPreferenceByKey("pref_leading_rtp_caller_plength").setEnabled(
                    hostEntered);
            getPreferenceByKey("pref_leading_rtp_caller_ptime").setEnabled(
                    hostEntered);
            getPreferenceByKey("pref_leading_rtp_timer_l1a").setEnabled(
                    hostEntered);
            getPreferenceByKey("pref_leading_rtp_timer_l1b").setEnabled(
                    hostEntered);
            getPreferenceByKey("pref_leading_rtp_callee_plength")
                    .setEnabled(hostEntered);
            getPreferenceByKey("pref_leading_rtp_callee_ptime").setEnabled(
                    hostEntered);
            getPreferenceByKey("pref_leading_rtp_timer_l2a").setEnabled(
                    hostEntered);
            getPreferenceByKey("pref_leading_rtp_timer_l2b").setEnabled(
                    hostEntered);
            getPreferenceByKey("pref_leading_rtp_timer_push_l2a").setEnabled(
                    hostEntered);
        } else if ("pref_leading_rtp_remote_port".equals(key)) {
            // Each remaining key syncs one row against its own settings item id; a key not listed
            // in this chain is ignored.
            syncIntPreference("pref_leading_rtp_remote_port", 1114119, save);
        } else if ("pref_leading_rtp_local_host".equals(key)) {
        	syncStringPreference("pref_leading_rtp_local_host", 1245187, save);
        } else if ("pref_leading_rtp_local_port".equals(key)) {
            syncIntPreference("pref_leading_rtp_local_port", 1114120, save);
        } else if ("pref_leading_rtp_caller_plength".equals(key)) {
            syncIntPreference("pref_leading_rtp_caller_plength", 1114121, save);
        } else if ("pref_leading_rtp_caller_ptime".equals(key)) {
            syncIntPreference("pref_leading_rtp_caller_ptime", 1114122, save);
        } else if ("pref_leading_rtp_timer_l1a".equals(key)) {
            syncIntPreference("pref_leading_rtp_timer_l1a", 1114123, save);
        } else if ("pref_leading_rtp_timer_l1b".equals(key)) {
            syncIntPreference("pref_leading_rtp_timer_l1b", 1114124, save);
            syncIntPreference("pref_leading_rtp_local_port", 1114120, save);
        } else if ("pref_leading_rtp_callee_plength".equals(key)) {
            syncIntPreference("pref_leading_rtp_callee_plength", 1114125, save);
        } else if ("pref_leading_rtp_callee_ptime".equals(key)) {
            syncIntPreference("pref_leading_rtp_callee_ptime", 1114126, save);
        } else if ("pref_leading_rtp_timer_l2a".equals(key)) {
            syncIntPreference("pref_leading_rtp_timer_l2a", 1114127, save);
        } else if ("pref_leading_rtp_timer_l2b".equals(key)) {
            syncIntPreference("pref_leading_rtp_timer_l2b", 1114128, save);
        } else if ("pref_leading_rtp_timer_push_l2a".equals(key)) {
            syncIntPreference("pref_leading_rtp_timer_push_l2a", 1114169, save);
        }
    }
 
 //=====================================================================
 // Implementation of preference change listeners
 //=====================================================================
 
    /*
     * A listener for getting notified when anything in the shared preferences is
     * changed. We need to reflect those prefs to the instances of this activity,
     * mainly to enable/disable fields.
     */
    private class SharedPrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
 
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {
            Logger.info(TAG, "onSharedPreferenceChanged; key=["
                    + key + "]");
            // A null key, which the platform can deliver when preferences are cleared, is skipped
            // because no row can match it. Any other key goes to the dispatcher with save true,
            // which writes that row's text to the settings store.
            if (key == null) {
                return;
            }
            // Update prefs for LEAD RTP tuning prefs using retrieved info
            onPreferenceKeyChanged(sharedPreferences, key, true);
        }

    }

	/**
	 * This class is used as the listener for validating user input, before
	 * syncing the newly inserted value with the settings store
	 */
	private class PreferenceValueValidator
	implements Preference.OnPreferenceChangeListener
	{
		/**
		 * Checks if the new value is valid before applying the changes
		 */
		public boolean onPreferenceChange(Preference preference, Object newValue) 
		{
			// Returning false makes the preference framework drop the edit, so the row keeps its
			// previous text and no shared-preference change reaches the listener.
			String preferenceKey = preference.getKey();
			String newStringValue = (String) newValue;

            Logger.debug(TAG, "onPreferenceChange; Key=[" + preferenceKey
                    + "] newValue=[" + newStringValue + "]");

			// Both host rows accept any text, including empty, and an empty remote host is how the
			// dependent rows get disabled. Every other row rejects an empty value: clearing the
			// remote port, for example, is refused and the old number stays.
			if ("pref_leading_rtp_remote_host".equals(preferenceKey) ||
                    "pref_leading_rtp_local_host".equals(preferenceKey)) {
                // Host values may be empty.
				return true;
			}
			
			//Verifies the Predicate of the newValue
			return !TextUtils.isEmpty(newStringValue);
		}
	}

	@Override
	public void onPreferencesReady() {
		// Runs the load path once the preference screen exists, since each sync looks its row up
		// by key.
		syncAllPreferences(); // sync for original data
	}

    private void syncAllPreferences() {
        // Invoke this method to initialize contents of all items
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        // The remote host goes first, so the dependent rows are already enabled or disabled when
        // their values are filled in.
        onPreferenceKeyChanged(sharedPreferences,
                "pref_leading_rtp_remote_host", false);
        onPreferenceKeyChanged(sharedPreferences,
                "pref_leading_rtp_remote_port", false);
        onPreferenceKeyChanged(sharedPreferences,
                "pref_leading_rtp_local_host", false);
        onPreferenceKeyChanged(sharedPreferences,
                "pref_leading_rtp_local_port", false);
        onPreferenceKeyChanged(sharedPreferences,
                "pref_leading_rtp_caller_plength", false);
        onPreferenceKeyChanged(sharedPreferences,
                "pref_leading_rtp_caller_ptime", false);
        onPreferenceKeyChanged(sharedPreferences,
                "pref_leading_rtp_timer_l1a", false);
        onPreferenceKeyChanged(sharedPreferences,
                "pref_leading_rtp_timer_l1b", false);
        onPreferenceKeyChanged(sharedPreferences,
                "pref_leading_rtp_callee_plength", false);
        onPreferenceKeyChanged(sharedPreferences,
                "pref_leading_rtp_callee_ptime", false);
        onPreferenceKeyChanged(sharedPreferences,
                "pref_leading_rtp_timer_l2a", false);
        onPreferenceKeyChanged(sharedPreferences,
                "pref_leading_rtp_timer_l2b", false);
        onPreferenceKeyChanged(sharedPreferences,
                "pref_leading_rtp_timer_push_l2a", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Created before the preference fragment is set, since every sync reads from it.
        settingsStore = new SettingsAccessor(this, "spitz.call", 1);

        // Load preference file
        setPreferenceFragment(CallbackBridge.ConfigProvider.leadingRtpPrefsXml());
    }

    @Override
    public void onPause()
    {
        Logger.info(TAG, "onPause");
        super.onPause();
        // Edits reach the store only while the screen is resumed; the listener is removed here and
        // added again in onResume.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(prefsChangeListener);
    }

    @Override
    public void onResume()
    {
        Logger.info(TAG, "onResume");
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(prefsChangeListener);
    }
}
