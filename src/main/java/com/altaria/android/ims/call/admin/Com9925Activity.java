/*
 * Binds the push-call preferences on screen to persisted settings held by a SettingsHandler.
 * onCreate creates the handler, and onPreferencesReady copies the remote number and the primary
 * and secondary flags into their widgets and fills the timeout field. While the activity is
 * resumed, it listens on the default SharedPreferences so that user edits to the number or the
 * flags are written back. Each binder takes a flag that picks the direction: false loads settings
 * into the UI, and true stores the UI value into the settings.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceManager;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;

import app.ims.service.SettingsHandler;

import com.altaria.android.ims.settings.SettingsStore;

public class Com9925Activity extends BasePreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static final CharSequence timeoutKey = "pref_push_call_http_req_timeout";
	private SettingsHandler store;

	/**
	 * With load false, the checkbox is first set from the setting, so the following isChecked read
	 * returns the setting. With load true, the UI state is written only when it differs from the
	 * stored flag.
	 */
	private void bindCheckBox(String key, int id, boolean load) {
		CheckBoxPreference cb = (CheckBoxPreference) getPreferenceByKey(key);
		if (cb != null) {
			if (!load) {
				cb.setChecked(store.isEnabledFor(ConfigAccessor.SECTION, id));
			}
			boolean enabled = cb.isChecked();
			if (load) {
				boolean update = (enabled != store.isEnabledFor(
						ConfigAccessor.SECTION, id));
				if (update) {
					store.setBoolean(ConfigAccessor.SECTION, id, enabled);
				}
			}
		}
	}

	private void bindNumberPreference(boolean updateTarget) {

		EditTextPreference etp = (EditTextPreference) getPreferenceByKey(getString(CallbackBridge.StringIds
				.getRemoteNumberKeyId()));
		if (etp != null) {
			if (!updateTarget) {
				etp.setText(store.readString(ConfigAccessor.SECTION,
						ConfigKeys.PUSH_REMOTE_NUMBER));
			}
			String defVal = store.getString(ConfigAccessor.SECTION,
					ConfigKeys.PUSH_REMOTE_NUMBER);
			String value = etp.getText();
			// The summary gets a " (default)" suffix when the shown text equals the default from
			// getString, and TextUtils.equals treats two nulls as equal.
			etp.setSummary(TextUtils.equals(value, defVal) ? value
					+ " (default)" : value);
			if (updateTarget) {
				String cur = store.readString(ConfigAccessor.SECTION,
						ConfigKeys.PUSH_REMOTE_NUMBER);
				// The value is written only when the text differs from the current setting.
				if (!value.equals(cur)) {
					store.setString(ConfigAccessor.SECTION,
							ConfigKeys.PUSH_REMOTE_NUMBER, value);
				}
			}
		}
	}

	private void bindTimeoutPreference() {
		// The key is a constant instead of a string resource. Each call refills the field from
		// SettingsStore.decryptFieldValue applied to a resource string, always marks it as
		// default, and never writes it to the settings.
		EditTextPreference etp = (EditTextPreference) getPreferenceByKey(timeoutKey);
		if (etp != null) {
			String value = SettingsStore.decryptFieldValue(getString(CallbackBridge.StringIds
					.getPushTimeoutDefaultId()));
			etp.setText(value);
			etp.setSummary(value + " (default)");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set preferences resource
		setPreferenceFragment(CallbackBridge.ConfigProvider.getPushPrefsResource());

		store = new SettingsHandler(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPreferencesReady() {
		bindNumberPreference(false);
		bindTimeoutPreference();
		bindCheckBox(getString(CallbackBridge.StringIds.getPrimaryKeyId()),
				ConfigKeys.PUSH_PRIMARY_FLAG, false);
		bindCheckBox(getString(CallbackBridge.StringIds.getSecondaryKeyId()),
				ConfigKeys.PUSH_SECONDARY_FLAG, false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {
		// If key = null
		if (key == null) {
			return;
		}

		// Keys are compared against resource strings, so only the number and the two flags reach
		// the settings. Any other key, including the timeout key, is ignored.
		if (key.equals(getString(CallbackBridge.StringIds.getRemoteNumberKeyId()))) {
			bindNumberPreference(true);
		} else if (key.equals(getString(CallbackBridge.StringIds.getPrimaryKeyId()))) {
			bindCheckBox(key, ConfigKeys.PUSH_PRIMARY_FLAG, true);
		} else if (key.equals(getString(CallbackBridge.StringIds.getSecondaryKeyId()))) {
			bindCheckBox(key, ConfigKeys.PUSH_SECONDARY_FLAG, true);
		}

	}
}
