package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceManager;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;

import app.ims.service.SettingsHandler;

import logging.AppLog;

/**
 * WPB settings management screen definition.
 */
public class Com9924Activity extends BasePreferenceActivity {

	/**
	 * Default shared preferences of this activity. The change listener is registered on it in
	 * onResume and removed in onPause.
	 */
	private SharedPreferences prefs;

	/**
	 * Persistent settings accessor
	 */
	private SettingsHandler store;

	/**
	 * bind CheckBox preference and configuration pair
	 * 
	 * @param key
	 *            CheckBoxPreference's access key
	 * @param id
	 *            setting ID
	 * @param load
	 *            true to store UI value to config, false to load from config
	 *            into UI
	 * @return load/stored value
	 */
	private boolean bindCheckBox(String key, int id, boolean load) {
		// A missing key raises IllegalArgumentException, whereas bindEditText silently skips a
		// missing preference.
		CheckBoxPreference cb = (CheckBoxPreference) getPreferenceByKey(key);
		if (cb == null) {
			throw new IllegalArgumentException();
		}

		boolean ret;

		// Direction: load true copies the box state into the config, false copies the config into
		// the box. The config write happens even when the value is unchanged.
		if (load) {
			ret = cb.isChecked();
			store.setBoolean(ConfigAccessor.SECTION, id, ret);
		} else {
			ret = store.isEnabledFor(ConfigAccessor.SECTION, id);
			cb.setChecked(ret);
		}
		return ret;
	}

	/**
	 * bind EditText preference and configuration pair
	 * 
	 * @param key
	 *            EditTextPreference's access key
	 * @param id
	 *            setting ID
	 * @param load
	 *            true to store UI value to config, false to load from config
	 *            into UI
	 * @return true if the value differs between UI and config, false if not
	 */
	private boolean bindEditText(String key, int id, boolean load) {

		EditTextPreference etp = (EditTextPreference) getPreferenceByKey(key);
		boolean isChanged = false;
		if (etp != null) {
			// set load value into UI
			String text;
			if (!load) {
				// Compare before overwriting: an empty field, text that is not a decimal int or a
				// different number counts as changed.
				int n = store.readInt(ConfigAccessor.SECTION, id);
				text = etp.getText();
				// If not set to config yet, or set different value
				try {
					isChanged = (text == null || text.length() == 0 || n != Integer
							.valueOf(text));
				} catch (NumberFormatException e) {
					isChanged = true;
				}
				// After a load the UI always shows the config value, whatever it held before.
				etp.setText(Integer.toString(n));
			}

			// compare with default value and set summary
			int defValue = store.getInt(ConfigAccessor.SECTION, id);
			// An empty field falls back to the config default. The summary gets " (default)" when
			// the value equals it, e.g. text "30" with default 30 shows "30 (default)".
			int readValue;
			text = etp.getText();
			if (text == null || text.length() == 0) {
				// If not set to config yet
				text = String.valueOf(defValue);
				readValue = defValue;
			} else {
				// set loaded value as readValue
				try {
					readValue = Integer.valueOf(text);
				} catch (NumberFormatException e) {
					// Text that is not a decimal int is replaced by the stored config value
					readValue = store.readInt(ConfigAccessor.SECTION, id);
					text = String.valueOf(readValue);
					etp.setText(text);
				}
			}
			etp.setSummary(readValue == defValue ? text + " (default)" : text);

			// store set value to config
			if (load) {
				// return true if value changed
				int cur = store.readInt(ConfigAccessor.SECTION, id);
				// Write only when the UI value differs from the stored one, so the return value
				// tells whether the config really changed.
				if (readValue != cur) {
					store.setInt(ConfigAccessor.SECTION, id, readValue);
					return true;
				}
				return false;
			}
		}
		// Reached only when loading into the UI, or when the preference is missing, which yields
		// false.
		return isChanged;
	}

	/**
	 * Update the preference and the setting for the given key
	 * 
	 * @param prefs
	 *            SharedPreferences
	 * @param key
	 *            SharedPreference's key
	 * @param isChanged
	 *            true to store UI value to config, false to load from config
	 */
	protected void onPrefKeyChanged(SharedPreferences prefs, String key,
			boolean isChanged) {

		// Check Box preferences
		if (key.equals("pref_wpb_is_check_cert")) {
			// The return values of the bind helpers are not used here.
			bindCheckBox("pref_wpb_is_check_cert", ConfigKeys.WPB_IS_CHECK_CERT,
					isChanged);
		}
		// Edit text preferences (Timeout value)
		else if (key.equals("pref_wpb_req_wpb_timeout")) {
			bindEditText("pref_wpb_req_wpb_timeout",
					ConfigKeys.WPB_REQ_WPB_TIMEOUT, isChanged);
		} else if (key.equals("pref_wpb_req_picture_timeout")) {
			bindEditText("pref_wpb_req_picture_timeout",
					ConfigKeys.WPB_REQ_PICTURE_TIMEOUT, isChanged);
		} else if (key.equals("pref_wpb_check_login_timeout")) {
			bindEditText("pref_wpb_check_login_timeout",
					ConfigKeys.WPB_CHECK_LOGIN_TIMEOUT, isChanged);
		}
		// Check Box preferences
		else if (key.equals("pref_wpb_photo_enabled")) {
			bindCheckBox("pref_wpb_photo_enabled",
					ConfigKeys.WPB_PHOTO_ENABLED, isChanged);
		} else if (key.equals("pref_wpb_photo_cancel_on_accept")) {
			bindCheckBox("pref_wpb_photo_cancel_on_accept",
					ConfigKeys.WPB_PHOTO_CANCEL_ON_ACCEPT, isChanged);
		}
		// Edit text preferences (other params)
		else if (key.equals("pref_wpb_error_string_alpha")) {
			bindEditText("pref_wpb_error_string_alpha",
					ConfigKeys.WPB_ERROR_STRING_ALPHA, isChanged);
		} else if (key.equals("pref_wpb_error_string_show_time")) {
			bindEditText("pref_wpb_error_string_show_time",
					ConfigKeys.WPB_ERROR_STRING_SHOW_TIME, isChanged);
		} else if (key.equals("pref_wpb_error_string_fadeout_time")) {
			bindEditText("pref_wpb_error_string_fadeout_time",
					ConfigKeys.WPB_ERROR_STRING_FADEOUT_TIME, isChanged);
		} else if (key.equals("pref_wpb_retry_count")) {
			bindEditText("pref_wpb_retry_count",
					ConfigKeys.WPB_RETRY_COUNT, isChanged);
		} else if (key.equals("pref_wpb_calllog_retry_count")) {
			bindEditText("pref_wpb_calllog_retry_count",
					ConfigKeys.WPB_CALLLOG_RETRY_COUNT, isChanged);
		} else if (key.equals("pref_wpb_calllog_retry_timer_min")) {
			bindEditText("pref_wpb_calllog_retry_timer_min",
					ConfigKeys.WPB_CALLLOG_RETRY_TIMER_MIN, isChanged);
		} else if (key.equals("pref_wpb_calllog_retry_timer_max")) {
			bindEditText("pref_wpb_calllog_retry_timer_max",
					ConfigKeys.WPB_CALLLOG_RETRY_TIMER_MAX, isChanged);
		} else if (key.equals("pref_wpb_calllog_req_timeout")) {
			bindEditText("pref_wpb_calllog_req_timeout",
					ConfigKeys.WPB_CALLLOG_REQ_TIMEOUT, isChanged);
		} else if (key.equals("pref_wpb_showlog_req_timeout")) {
			bindEditText("pref_wpb_showlog_req_timeout",
					ConfigKeys.WPB_SHOWLOG_REQ_TIMEOUT, isChanged);
		} else {
			// Keys not listed here, including any other preference in the same screen, are logged
			// and ignored.
			AppLog.warn("Com9924Activity", "Unknown preference key(" + key
					+ ")");
		}
	}

	/**
	 * Initialize all setting-preferences.
	 */
	protected void syncAllPreferences() {
		// Loads every known key from the config into the UI. A new key must be added both here and
		// in onPrefKeyChanged.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Check Box preferences
		onPrefKeyChanged(sharedPrefs, "pref_wpb_is_check_cert", false);
		// Edit text preferences (Timeout value)
		onPrefKeyChanged(sharedPrefs, "pref_wpb_req_wpb_timeout", false);
		onPrefKeyChanged(sharedPrefs, "pref_wpb_req_picture_timeout", false);
		onPrefKeyChanged(sharedPrefs, "pref_wpb_check_login_timeout", false);
		// Check Box preferences
		onPrefKeyChanged(sharedPrefs, "pref_wpb_photo_enabled", false);
		onPrefKeyChanged(sharedPrefs, "pref_wpb_photo_cancel_on_accept", false);
		// Edit text preferences (other params)
		onPrefKeyChanged(sharedPrefs, "pref_wpb_error_string_alpha", false);
		onPrefKeyChanged(sharedPrefs, "pref_wpb_error_string_show_time", false);
		onPrefKeyChanged(sharedPrefs, "pref_wpb_error_string_fadeout_time", false);
		onPrefKeyChanged(sharedPrefs, "pref_wpb_retry_count", false);
		onPrefKeyChanged(sharedPrefs, "pref_wpb_calllog_retry_count", false);
		onPrefKeyChanged(sharedPrefs, "pref_wpb_calllog_retry_timer_min", false);
		onPrefKeyChanged(sharedPrefs, "pref_wpb_calllog_retry_timer_max", false);
		onPrefKeyChanged(sharedPrefs, "pref_wpb_calllog_req_timeout", false);
		onPrefKeyChanged(sharedPrefs, "pref_wpb_showlog_req_timeout", false);
	}

	/**
	 * OnCreate implementation
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set preferences resource
		setPreferenceFragment(CallbackBridge.ConfigProvider.getWpbPrefsResource());

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Invoked when exiting
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Same listener instance as registered in onResume, so this removal matches that
		// registration.
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Invoked when activity resumed
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The store must exist before syncAllPreferences runs. The listener is registered only
		// after the sync, so the UI updates the sync makes are not written back to the config.
		store = new SettingsHandler(this);
		syncAllPreferences();
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Listener for onSharedPreferenceChanged()
	 */
	private PrefChangeListener listener = new PrefChangeListener();

	private class PrefChangeListener implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * Invoked when user modify preferences
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			AppLog.debug("Com9924Activity", "onSharedPreferenceChanged; key=[" + key
					+ "]");

			// If key = null
			if (key == null) {
				// A null key, sent when the preferences are cleared, names no preference to bind.
				return;
			}

			// User edits flow from the UI into the config.
			onPrefKeyChanged(prefs, key, true);
		}
	}

}
