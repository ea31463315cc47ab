/*
 * Edits call-test settings and starts or stops CallAutomationService with them. onPrefKeyChanged
 * routes each preference key to a binder that either loads the stored value into the widget
 * (updateTarget false) or stores the widget value (true). onResume loads every preference and then
 * registers for SharedPreferences changes, and onPause unregisters. Once the screen is ready, the
 * start and stop preferences get click listeners: a start click reads the settings from the
 * SettingsHandler and passes them as Intent extras, and a stop click stops the same service.
 */
package com.altaria.android.ims.call.admin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.garrebex.voip.android.test.CallAutomationService;
import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.CallbackBridge;

import app.ims.service.SettingsHandler;

import app.call.resolve.CallServiceResolver;

import logging.AppLog;

public class Com9926Activity extends BasePreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * The same default SharedPreferences instance is kept so that it can be registered in onResume
	 * and unregistered in onPause.
	 */
	private SharedPreferences prefs;

	/**
	 * Persistent settings accessor
	 */
	private SettingsHandler store;

	/**
	 * Both direction boxes are handled together whatever key is passed, and both are redrawn from
	 * the store at the end. Checking one box sets its setting and clears the other. Unchecking
	 * writes nothing, so the redraw checks that box again; the only way to clear a direction is to
	 * check the other one.
	 */
	private void bindDirectionPreferences(String key, int id, boolean updateTarget) {

		CheckBoxPreference out = (CheckBoxPreference) getPreferenceByKey("com9926_key_is_outgoing");
		CheckBoxPreference in = (CheckBoxPreference) getPreferenceByKey("com9926_key_is_incoming");
		if (out != null && in != null) {

			if (updateTarget) {
				boolean isTrue;
				int another;
				if ("com9926_key_is_outgoing".equals(key)) {
					isTrue = out.isChecked();
					another = ConfigKeys.IS_INCOMING;
				} else {
					isTrue = in.isChecked();
					another = ConfigKeys.IS_OUTGOING;
				}
				// outgoing and incoming are exclusive
				if (isTrue) {
					store.setBoolean(ConfigAccessor.SECTION, id, true);
					store.setBoolean(ConfigAccessor.SECTION, another, false);
				}
			}

			boolean isEnabledOut = store.isEnabledFor(ConfigAccessor.SECTION,
					ConfigKeys.IS_OUTGOING);
			boolean isEnabledIn = store.isEnabledFor(ConfigAccessor.SECTION,
					ConfigKeys.IS_INCOMING);
			// setChecked persists the value, so a change here raises the listener again for that
			// key. The nested call finds the store already matching the boxes, so nothing changes
			// and the chain stops.
			out.setChecked(isEnabledOut);
			in.setChecked(isEnabledIn);
		}
	}

	/**
	 * Text that is not a decimal int, or is below minVal, is replaced by putting the default from
	 * getInt back into the field. For example, with minVal 5, the text "3" becomes the default.
	 * When updateTarget is true, the resulting value is stored even if it is unchanged.
	 */
	private void bindMinIntPreference(String key, int id, boolean updateTarget,
			int minVal) {

		EditTextPreference etp = (EditTextPreference) getPreferenceByKey(key);
		if (etp != null) {
			if (!updateTarget) {
				etp.setText(Integer.toString(store.readInt(
						ConfigAccessor.SECTION, id)));
			}
			int defVal = store.getInt(ConfigAccessor.SECTION, id);
			String value = etp.getText();
			try {
				int val = Integer.parseInt(value);
				if (val < minVal) {
					throw new NumberFormatException();
				}
			} catch (NumberFormatException e) {
				AppLog.error("Com9926Activity", "invalid int value(" + value
						+ "), set default(" + defVal + ")", e);
				value = Integer.toString(defVal);
				etp.setText(value);
			}
			// At this point value is either text that parsed above or the default formatted by
			// Integer.toString, so this parse cannot throw.
			etp.setSummary(Integer.parseInt(value) == defVal ? value
					+ " (default)" : value);
			if (updateTarget) {
				store.setInt(ConfigAccessor.SECTION, id,
						Integer.parseInt(value));
			}
		}
	}

	/**
	 * Each test calls equals on the literal, so a null key matches nothing and falls through
	 * without action.
	 */
	private void onPrefKeyChanged(String key, boolean updateTarget) {

		if ("com9926_key_is_outgoing".equals(key)) {
			bindDirectionPreferences("com9926_key_is_outgoing", ConfigKeys.IS_OUTGOING,
					updateTarget);
		} else if ("com9926_key_is_incoming".equals(key)) {
			bindDirectionPreferences("com9926_key_is_incoming", ConfigKeys.IS_INCOMING,
					updateTarget);
		} else if ("com9926_key_remote_number".equals(key)) {
			bindRemoteNumber("com9926_key_remote_number", ConfigKeys.REMOTE_NUMBER, updateTarget);
		} else if ("com9926_key_stop_call_delay".equals(key)) {
			bindMinIntPreference("com9926_key_stop_call_delay", ConfigKeys.DELAY_STOP_CALL, updateTarget, 5);
		} else if ("com9926_key_accept_call_delay".equals(key)) {
			bindMinIntPreference("com9926_key_accept_call_delay", ConfigKeys.DELAY_ACCEPT_CALL, updateTarget, 5);
		} else if ("com9926_key_max_test_count".equals(key)) {
			bindMinIntPreference("com9926_key_max_test_count", ConfigKeys.MAX_TEST_COUNT, updateTarget, 0);
		}
	}

	/**
	 * The incoming key is not listed because binding the outgoing key already redraws both
	 * direction boxes.
	 */
	private void syncAllPreferences() {
		onPrefKeyChanged("com9926_key_is_outgoing", false);
		onPrefKeyChanged("com9926_key_remote_number", false);
		onPrefKeyChanged("com9926_key_stop_call_delay", false);
		onPrefKeyChanged("com9926_key_accept_call_delay", false);
		onPrefKeyChanged("com9926_key_max_test_count", false);
	}

	/**
	 * Unlike the numeric fields, the remote number is stored as raw text with no validation
	 * whenever updateTarget is true.
	 */
	private void bindRemoteNumber(String key, int id, boolean updateTarget) {

		EditTextPreference etp = (EditTextPreference) getPreferenceByKey(key);
		if (etp != null) {
			if (!updateTarget) {
				etp.setText(store.readString(ConfigAccessor.SECTION, id));
			}
			String defVal = store.getString(ConfigAccessor.SECTION, id);
			String value = etp.getText();
			etp.setSummary(TextUtils.equals(value, defVal) ? value
					+ " (default)" : value);
			if (updateTarget) {
				store.setString(ConfigAccessor.SECTION, id, value);
			}
		}
	}

	@Override
	public void onPreferencesReady() {
		super.onPreferencesReady();

		// Start and stop are actions rather than bound values, so their clicks go to
		// onPreferenceClick instead of a binder.
		getPreferenceByKey("com9926_key_start").setOnPreferenceClickListener(
				this);
		getPreferenceByKey("com9926_key_stop").setOnPreferenceClickListener(
				this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set preferences resource
		setPreferenceFragment(CallbackBridge.ConfigProvider.getCallTestPrefsResource());

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		store = new SettingsHandler(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		String key = pref.getKey();

		AppLog.info("Com9926Activity", "onPreferenceClick, key=" + key + "]");

		Intent intent = new Intent(this, CallAutomationService.class);
		if ("com9926_key_start".equals(key)) {

			// The global is cast to CallServiceResolver, and its airplane-mode result is forwarded
			// as the show_otoku extra.
			Object test = SpitzApplication.getGlobal(2);
			CallServiceResolver res = (CallServiceResolver) test;
			boolean showOtoku = res.isAirplaneMode(this);

			boolean isOutgoing = store.isEnabledFor(
					ConfigAccessor.SECTION, ConfigKeys.IS_OUTGOING);
			String remoteNumber = store.readString(
					ConfigAccessor.SECTION, ConfigKeys.REMOTE_NUMBER);

			int initialDelay = store.readInt(ConfigAccessor.SECTION,
					ConfigKeys.DELAY_INITIAL);
			int dialDelay = store.readInt(ConfigAccessor.SECTION,
					ConfigKeys.DELAY_DIAL);
			int startCallDelay = store.readInt(ConfigAccessor.SECTION,
					ConfigKeys.DELAY_START_CALL);
			int stopCallDelay = store.readInt(ConfigAccessor.SECTION,
					ConfigKeys.DELAY_STOP_CALL);
			int acceptCallDelay = store.readInt(ConfigAccessor.SECTION,
					ConfigKeys.DELAY_ACCEPT_CALL);
			int closeOtokuDelay = store.readInt(ConfigAccessor.SECTION,
					ConfigKeys.DELAY_CLOSE_OTOKU);
			int maxTestCount = store.readInt(ConfigAccessor.SECTION,
					ConfigKeys.MAX_TEST_COUNT);

			intent.putExtra("is_outgoing", isOutgoing);
			intent.putExtra("remote_number", remoteNumber);
			intent.putExtra("delay_initial", initialDelay);
			intent.putExtra("delay_dial", dialDelay);
			intent.putExtra("delay_start_call", startCallDelay);
			intent.putExtra("delay_stop_call", stopCallDelay);
			intent.putExtra("delay_accept_call", acceptCallDelay);
			intent.putExtra("delay_close_otoku", closeOtokuDelay);
			intent.putExtra("show_otoku", showOtoku);
			intent.putExtra("max_test_count", maxTestCount);

			startService(intent);
		} else if ("com9926_key_stop".equals(key)) {
			stopService(intent);
		}
		// Returning false leaves the click unconsumed, so the default preference click handling
		// still runs.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loading runs before the listener is registered, so the setText and setChecked calls made
		// while loading do not trigger a write back to the store.
		syncAllPreferences();
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		AppLog.info("Com9926Activity", "onSharedPreferenceChanged, key=" + key + "]");

		onPrefKeyChanged(key, true);
	}
}
