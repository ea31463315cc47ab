/*
 * Edits the _wifi-keyed codec settings: SRTP, per-codec support flags and priorities, and the AMR
 * mode set. Each preference is paired with a numeric config key in a SettingsAccessor. Values flow
 * from config into the widgets when onResume calls syncAllPreferences. After that, every user
 * change goes through the listener back into config and on to CallControl. onResume creates prefs
 * before anything uses it, so onPause must come after it.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceManager;

import app.call.CallControl;
import app.calling.SettingsAccessor;
import app.log2.Logger;
import app.media.LongParser;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.util.MultiCheckListPreference;

public class CodecWifiPrefActivity extends BasePreferenceActivity {
	/**
	 * Created in onCreate and used by every sync helper.
	 */
	private SettingsAccessor codecConfig;
	/**
	 * Only assigned in onResume; onPause dereferences it when unregistering.
	 */
	private SharedPreferences prefs;
	
	private PrefChangeListener listener = new PrefChangeListener();
	
	/**
	 * On load, the config boolean is pushed into the checkbox. On store, the checkbox value is
	 * written to config and then passed to CallControl.syncBoolConfig. Reading isChecked after
	 * loading makes both paths finish with what the widget shows.
	 */
	private void syncCheckBoxPreference(String prefKey, int cfgKey,
			boolean store_pref) {
		CheckBoxPreference cp = (CheckBoxPreference) getPreferenceByKey(prefKey);
		if (null == cp) {
			return;
		}

		boolean enabled = false;
		if (!store_pref) {
			enabled = codecConfig.getBoolean(cfgKey);
			cp.setChecked(enabled);
		}
		enabled = cp.isChecked();

		if (store_pref) {
			codecConfig.updateBoolean(cfgKey, enabled);
			
			CallControl.syncBoolConfig(cfgKey, enabled);
		}
	}

	/**
	 * getStoredInt gives the value compared for the " (default)" label, while getInt is the
	 * fallback when the text does not parse. For example, empty text with getInt 7 resets the
	 * field to "7" and, on store, saves and syncs 7.
	 */
	private void syncEditTextPreference(String prefKey, int cfgKey,
			boolean store_pref) {
		EditTextPreference etp = (EditTextPreference) getPreferenceByKey(prefKey);
		if (null == etp) {
			return;
		}

		int iVal = 0;
		if (!store_pref) {
			iVal = codecConfig.getInt(cfgKey);
			etp.setText(Integer.toString(iVal));
		}
		int dft_iVal = codecConfig.getStoredInt(cfgKey);
		String sval = etp.getText();
		try {
			iVal = Integer.valueOf(sval);
		} catch (NumberFormatException e) {
			iVal = codecConfig.getInt(cfgKey);
			sval = Integer.toString(iVal);
			// This write reaches the registered listener, which then stores the repaired value.
			etp.setText(sval);
		}

		if ((iVal == dft_iVal)) {
			etp.setSummary(sval + " (default)");
		} else {
			etp.setSummary(sval);
		}

		if (store_pref) {
			codecConfig.updateInt(cfgKey, iVal);
			
			CallControl.syncIntConfig(cfgKey, iVal);
		}
	}
	
	/**
	 * Each preference key is hard-wired to one config number and one helper. Keys that match
	 * nothing are ignored. The same numbers are passed to CallControl.
	 */
	private void onPreferenceKeyChanged(SharedPreferences sp, String key, boolean store_pref) {
		if ("pref_srtp_support_wifi".equals(key)) {
			syncCheckBoxPreference("pref_srtp_support_wifi", 131091, store_pref);
			return;
		}
		
		// AMR
		if ("pref_amr_support_wifi".equals(key)) {
			syncCheckBoxPreference("pref_amr_support_wifi", 131079, store_pref);
			return;
		}

		if ("pref_amr_priority_wifi".equals(key)) {
			syncEditTextPreference("pref_amr_priority_wifi", 65571, store_pref);
			return;
		}

		// The preference holds the mode set as a string, and config holds it as an int. LongParser
		// converts in each direction, and the int drives the default check, the store and the
		// CallControl sync.
		if ("pref_amr_modeset_wifi".equals(key)) {
			MultiCheckListPreference mp = (MultiCheckListPreference) getPreferenceByKey("pref_amr_modeset_wifi");
			if (null == mp) {
				return;
			}

			int modeSet;
			if (!store_pref) {
				modeSet = codecConfig.getInt(65568);
				mp.setValue(LongParser.format(modeSet));
			}
			
			int dft_modeSet = codecConfig.getStoredInt(65568);
			String modeSetStr = mp.getValue();
			modeSet = LongParser.parse(modeSetStr);
			
			// Logs both representations, with the int in hex.
			Logger.log("CodecWifiPrefActivity", "modeset=[" + modeSetStr + "], config=[0x" + Integer.toHexString(modeSet) + "]");
			
			if ((modeSet == dft_modeSet)) {
				mp.setSummary(modeSetStr + " (default)");
			} else {
				mp.setSummary(modeSetStr);
			}

			if (store_pref) {
				codecConfig.updateInt(65568, modeSet);
				
				CallControl.syncIntConfig(65568, modeSet);
			}
			return;
		}

		// G711A
		if ("pref_g711a_support_wifi".equals(key)) {
			syncCheckBoxPreference("pref_g711a_support_wifi", 131081, store_pref);
			return;
		}

		if ("pref_g711a_priority_wifi".equals(key)) {
			syncEditTextPreference("pref_g711a_priority_wifi", 65573, store_pref);
			return;
		}

		// G711U
		if ("pref_g711u_support_wifi".equals(key)) {
			syncCheckBoxPreference("pref_g711u_support_wifi", 131083, store_pref);
			return;
		}

		if ("pref_g711u_priority_wifi".equals(key)) {
			syncEditTextPreference("pref_g711u_priority_wifi", 65575, store_pref);
			return;
		}

		// G722
		if ("pref_g722_support_wifi".equals(key)) {
			syncCheckBoxPreference("pref_g722_support_wifi", 131085, store_pref);
			return;
		}

		if ("pref_g722_priority_wifi".equals(key)) {
			syncEditTextPreference("pref_g722_priority_wifi", 65577, store_pref);
			return;
		}

		// G729
		if ("pref_g729_support_wifi".equals(key)) {
			syncCheckBoxPreference("pref_g729_support_wifi", 131087, store_pref);
			return;
		}

		if ("pref_g729_priority_wifi".equals(key)) {
			syncEditTextPreference("pref_g729_priority_wifi", 65579, store_pref);
			return;
		}
	}
	
	/**
	 * Runs load mode for all twelve keys; a preference missing from the XML is skipped by its null
	 * check.
	 */
	private void syncAllPreferences() {
		onPreferenceKeyChanged(prefs, "pref_srtp_support_wifi", false);
		onPreferenceKeyChanged(prefs, "pref_amr_support_wifi", false);
		onPreferenceKeyChanged(prefs, "pref_amr_priority_wifi", false);
		onPreferenceKeyChanged(prefs, "pref_amr_modeset_wifi", false);
		onPreferenceKeyChanged(prefs, "pref_g711a_support_wifi", false);
		onPreferenceKeyChanged(prefs, "pref_g711a_priority_wifi", false);
		onPreferenceKeyChanged(prefs, "pref_g711u_support_wifi", false);
		onPreferenceKeyChanged(prefs, "pref_g711u_priority_wifi", false);
		onPreferenceKeyChanged(prefs, "pref_g722_support_wifi", false);
		onPreferenceKeyChanged(prefs, "pref_g722_priority_wifi", false);
		onPreferenceKeyChanged(prefs, "pref_g729_support_wifi", false);
		onPreferenceKeyChanged(prefs, "pref_g729_priority_wifi", false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.log("CodecWifiPrefActivity", "onCreate");
		super.onCreate(savedInstanceState);

		codecConfig = new SettingsAccessor(this, "spitz.call", 2);

		setPreferenceFragment(CallbackBridge.resources.getCodecWifiPrefsResId());
	}

	@Override
	public void onPause() {
		Logger.log("CodecWifiPrefActivity", "onPause");
		super.onPause();

		prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void onResume() {
		Logger.log("CodecWifiPrefActivity", "onResume");
		super.onResume();

		// Registering first means a load that changes a widget value is also seen by the listener
		// and written back in store mode.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(listener);
		syncAllPreferences();
	}

	/**
	 * Each changed key is handled in store mode. A null key, which is reported when preferences
	 * are cleared, is ignored.
	 */
	private class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
		@Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
			Logger.log("CodecWifiPrefActivity", "onSharedPreferenceChanged; key=[" + key + "]");
			if (null == key) {
				return;
			}

			onPreferenceKeyChanged(sp, key, true);
		}
	}
}
