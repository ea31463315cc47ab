/*
 * Keeps the call quality popup checkbox in step with the stored monitor settings. When preferences
 * are ready it loads the stored flag into the checkbox, and when that checkbox changes it saves
 * the new value. Any other key goes to the parent handler first. If the monitor checkbox (keyed by
 * the service code string id) is then found unchecked while the popup box is still checked, the
 * popup box is cleared.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.content.SharedPreferences;

import androidx.preference.CheckBoxPreference;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.garrebex.voip.android.net.MonitoringSettingActivity;
import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.CallbackBridge;

import app.log2.Logger;

public class SpbxMonitoringSettingActivity extends MonitoringSettingActivity {

	/**
	 * With reflectChange true the checkbox value is written into settings; with false the stored
	 * setting is copied into the checkbox. Returns without doing anything if the preference is not
	 * on screen.
	 */
	private void refreshMonitorShowPopup(boolean reflectChange) {
		CheckBoxPreference pref = (CheckBoxPreference) getPreferenceByKey(getString(R.string.monitor_key_show_call_quality_popup));
		if (pref == null) return;
		
		if (reflectChange) {
			boolean bval = pref.isChecked();
			settings.setBoolean(ConfigAccessor.SETTINGS_GROUP, ConfigKeys.MONITOR_SHOW_POPUP, bval);
			Logger.info("SpbxMonitoringSettingActivity", "refreshMonitorShowPopup: saved bval=[" + bval + "]");
			Logger.warning("SpbxMonitoringSettingActivity", "NetworkMonitor(ShowPopup) " + (bval ? "ON" : "OFF"));
		}
		else {
			boolean bval = settings.isEnabledFor(ConfigAccessor.SETTINGS_GROUP,
					ConfigKeys.MONITOR_SHOW_POPUP);
			pref.setChecked(bval);
			Logger.info("SpbxMonitoringSettingActivity", "refreshMonitorShowPopup: loaded bval=[" + bval + "]");
		}
	}

	@Override
	public void onPreferencesReady() {
		super.onPreferencesReady();
		// Runs after the parent has prepared the preferences, so the checkbox exists and can show
		// the stored value.
		refreshMonitorShowPopup(false);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals(getString(R.string.monitor_key_show_call_quality_popup))) {
			refreshMonitorShowPopup(true);
		}
		else {
			super.onSharedPreferenceChanged(sharedPreferences, key);
			
			final String kMonitor = getString(CallbackBridge.StringIds.getServiceCodeKey());
			if (key.equals(kMonitor)) {
				// Reached only when the monitor key itself changed. Both boxes must be on screen
				// before their states can be compared.
				CheckBoxPreference p1 = (CheckBoxPreference)getPreferenceByKey(kMonitor);
				CheckBoxPreference p2 = (CheckBoxPreference)getPreferenceByKey(getString(R.string.monitor_key_show_call_quality_popup));
				if (p1 != null && p2 != null) {
					if (p1.isChecked() == false && p2.isChecked()) {
						// NW監視ポップアップ表示が有効なのにNW監視が有効ではないためFalseに変更
						p2.setChecked(false);
					}
				}
			}
		}
	}
}
