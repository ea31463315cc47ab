/*
 * Binds Control-Plane call settings, addressed by numeric ids, to list, text and checkbox
 * preferences. Every user change is pushed both into a SettingsAccessor and to CallControl.
 * onCreate opens the accessor before setting the preference resource, and onPreferencesReady loads
 * every setting into its widget. onResume registers a listener on the default SharedPreferences
 * and onPause removes it. The listener calls onPrefKeyChanged with isChanged true, which routes
 * the key to a binder that stores the widget value, refreshes the summary and syncs the id to
 * CallControl.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;

import app.call.CallControl;

import app.calling.SettingsAccessor;

import logging.AppLog;

import config.ListValueMapper;

/**
 * Control-Plane settings management screen definition
 */
public class ControlPlanePrefActivity extends BasePreferenceActivity {

	/**
	 * getInt and getBoolean supply the values loaded into widgets, and getStoredInt supplies the
	 * value that summaries mark as default.
	 */
	private SettingsAccessor settings;

	// Inner class for store preferences
	private class PrefChangeListener implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * Invoked when user modify preferences
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			AppLog.debug("ControlPlanePrefActivity",
					"onSharedPreferenceChanged; key=[" + key + "]");
			// If key = null
			if (key == null) {
				return;
			}
			onPrefKeyChanged(prefs, key, true);
		}
	}

	/**
	 * Listener for onSharedPreferenceChanged()
	 */
	private PrefChangeListener listener = new PrefChangeListener();

	/**
	 * Bind the preference for the given key with its setting.
	 *
	 * @param prefs a SharedPreferences instance
	 * @param key Preferences key
	 * @param isChanged true to store UI value to the setting, false to load the setting into UI
	 */
	private void onPrefKeyChanged(SharedPreferences prefs, String key,
			boolean isChanged) {

		if ("pref_100rel_tag".equals(key)) {
			bindListPreference("pref_100rel_tag", 65539, isChanged);
		}
		else if ("pref_timer_tag".equals(key)) {
			bindListPreference("pref_timer_tag", 65540, isChanged);
		}
		else if ("pref_precondition_tag".equals(key)) {
			bindListPreference("pref_precondition_tag", 65541, isChanged);
		}
		else if ("pref_session_expires".equals(key)) {
			bindIntPreference("pref_session_expires", 65542, isChanged);
		}
		else if ("pref_min_se".equals(key)) {
			bindIntPreference("pref_min_se", 65543, isChanged);
		}
		else if ("pref_auto_drop_timer".equals(key)) {
			bindIntPreference("pref_auto_drop_timer", 65544, isChanged);
		}
		else if ("pref_send_invite_timer".equals(key)) {
			bindIntPreference("pref_send_invite_timer", 65545, isChanged);
		}
		else if ("pref_invite_response_timer".equals(key)) {
			bindIntPreference("pref_invite_response_timer", 65546, isChanged);
		}
		else if ("pref_byecancel_timer".equals(key)) {
			bindIntPreference("pref_byecancel_timer", 65547, isChanged);
		}
		else if ("pref_coverage_out_timer".equals(key)) {
			bindIntPreference("pref_coverage_out_timer", 65548, isChanged);
		}
		else if ("pref_support_handover".equals(key)) {
			// Handover is bound inline with the same pattern as the binders. When loading, the
			// setting is copied to the box first; on a user change, the box state is written to
			// the settings and then sent to CallControl.
			CheckBoxPreference cb = (CheckBoxPreference) getPreferenceByKey("pref_support_handover");
			if (cb != null) {
				if (!isChanged) {
					cb.setChecked(settings.getBoolean(131092));
				}
				boolean value = cb.isChecked();
				if (isChanged) {
					settings.updateBoolean(131092, value);
					CallControl.syncBoolConfig(131092, value);
				}
			}
		}
	}

	/**
	 * Initialize setting-preferences
	 */
	private void syncAllPreferences() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Every key is bound in load mode, so this only fills widgets and summaries and writes
		// nothing.
		onPrefKeyChanged(prefs, "pref_100rel_tag", false);
		onPrefKeyChanged(prefs, "pref_timer_tag", false);
		onPrefKeyChanged(prefs, "pref_precondition_tag", false);
		onPrefKeyChanged(prefs, "pref_session_expires", false);
		onPrefKeyChanged(prefs, "pref_min_se", false);
		onPrefKeyChanged(prefs, "pref_auto_drop_timer", false);
		onPrefKeyChanged(prefs, "pref_send_invite_timer", false);
		onPrefKeyChanged(prefs, "pref_invite_response_timer", false);
		onPrefKeyChanged(prefs, "pref_byecancel_timer", false);
		onPrefKeyChanged(prefs, "pref_coverage_out_timer", false);
		onPrefKeyChanged(prefs, "pref_support_handover", false);
	}

	/**
	 * Loading maps the int to its label and lowercases it to form the list value, and labelToValue
	 * maps the selected value back to an int. The summary shows the label from valueToLabel
	 * without lowercasing, with " (default)" added when the value equals getStoredInt.
	 */
	private void bindListPreference(String key, int id, boolean isChanged) {

		ListPreference listPref = (ListPreference) getPreferenceByKey(key);
		if (listPref != null) {
			if (!isChanged) {
				String label = ListValueMapper.valueToLabel(settings.getInt(id));
				listPref.setValue(label.toLowerCase());
			}
			int defVal = settings.getStoredInt(id);
			String text = listPref.getValue();
			int value = ListValueMapper.labelToValue(text);
			String summary = ListValueMapper.valueToLabel(value);
			listPref.setSummary(value == defVal ? summary + " (default)"
					: summary);
			if (isChanged) {
				// Update changed setting value
				settings.updateInt(id, value);
				CallControl.syncIntConfig(id, value);
			}
		}
	}

	/**
	 * Text that Integer.valueOf cannot parse, including null or empty text, is replaced with the
	 * current setting. For example, "12a" becomes getInt(id) and is written back into the field
	 * before the summary is built.
	 */
	private void bindIntPreference(String key, int id, boolean isChanged) {

		EditTextPreference etextPref = (EditTextPreference) getPreferenceByKey(key);
		if (etextPref != null) {
			if (!isChanged) {
				etextPref.setText(Integer.toString(settings.getInt(id)));
			}
			int defVal = settings.getStoredInt(id);
			String text = etextPref.getText();
			int value;
			try {
				value = Integer.valueOf(text);
			} catch (NumberFormatException e) {
				// Text that is not a decimal int is replaced with the current setting.
				value = settings.getInt(id);
				text = Integer.toString(value);
				etextPref.setText(text);
			}
			etextPref.setSummary(value == defVal ? text + " (default)" : text);
			// Each change event stores and syncs, even when the parsed value equals the current
			// setting.
			if (isChanged) {
				settings.updateInt(id, value);
				CallControl.syncIntConfig(id, value);
			}
		}
	}

	/**
	 * Invoked when preferences created
	 */
	@Override
	public void onPreferencesReady() {
		// Loading waits for this callback because the binders look preferences up by key and skip
		// any that are not found.
		syncAllPreferences();
	}

	/** -----------------------------------------------------
	 * PreferenceActivity Life Cycle
	 -------------------------------------------------------*/
	/**
	 * OnCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug("ControlPlanePrefActivity", "onCreate");
		super.onCreate(savedInstanceState);
		// The accessor is created before the preference fragment is set, so it exists for the
		// loading done in onPreferencesReady.
		settings = new SettingsAccessor(this, "spitz.call", 2);

		setPreferenceFragment(CallbackBridge.ConfigProvider.getControlPlanePrefsResource());
	}

	/**
	 * OnPause
	 */
	@Override
	public void onPause() {
		AppLog.debug("ControlPlanePrefActivity", "onPause");
		super.onPause();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * OnResume
	 */
	@Override
	public void onResume() {
		AppLog.debug("ControlPlanePrefActivity", "onResume");
		super.onResume();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The shared listener field is registered, so onPause can unregister the same object.
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

}
