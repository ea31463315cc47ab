/*
 * Settings screen for three monitoring switches (monitor check, monitor alarm and incoming check),
 * each a checkbox preference mirrored into a SettingsHandler boolean. onCreate loads the
 * preference XML and creates the SettingsHandler. onPreferencesReady drops the incoming-check item
 * when monitoring is unavailable, copies the stored booleans into the checkboxes, and only then
 * registers the change listener. After that, each change to one of the three keys saves that
 * checkbox back to storage.
 */
package com.garrebex.voip.android.net;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;

import app.ims.service.SettingsHandler;

import app.log2.Logger;

import settings.NetworkMonitorSettings;

public class MonitoringSettingActivity extends BasePreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private SharedPreferences     preferences;
	protected SettingsHandler     settings;

	/**
	 * スイッチプレファレンスアイテムの更新を行う(Monitor check)
	 *
	 * @param save true なら保存。false なら展開
	 */
	private void refreshMonitorCheck(boolean save)
	{
		// Load mode reads the stored flag into the checkbox, while save mode stores the checkbox
		// state and traces the new ON/OFF status. Nothing happens when the item cannot be found.
		CheckBoxPreference item = (CheckBoxPreference)getPreferenceByKey(getString(CallbackBridge.StringIds.monitorCheckKey()));
		if ( item != null ){
			if ( save ){
				boolean bval = item.isChecked();
				settings.setBoolean(ConfigAccessor.prefsName, ConfigKeys.monitorCheckEnabled, bval);
				Logger.logValue(LOGTAG, "refreshMonitorCheck: saved bval=[" + bval + "]");
				Logger.trace(LOGTAG, "NetworkMonitor " + (bval ? "ON" : "OFF"));
			} else {
				boolean bval = settings.isEnabledFor(ConfigAccessor.prefsName, ConfigKeys.monitorCheckEnabled);
				item.setChecked(bval);
				Logger.logValue(LOGTAG, "refreshMonitorCheck: loaded bval=[" + bval + "]");
			}
		}
	}
	/**
	 * スイッチプレファレンスアイテムの更新を行う(Monitor alarm)
	 *
	 * @param save true なら保存。false なら展開
	 */
	private void refreshMonitorAlarm(boolean save)
	{
		// Same load and save pattern for the alarm flag, without the ON/OFF trace.
		CheckBoxPreference item = (CheckBoxPreference)getPreferenceByKey(getString(CallbackBridge.StringIds.monitorAlarmKey()));
		if ( item == null ){
			return;
		}
		if ( save ){
			boolean bval = item.isChecked();
			settings.setBoolean(ConfigAccessor.prefsName, ConfigKeys.monitorAlarmEnabled, bval);
			Logger.logValue(LOGTAG, "refreshMonitorAlarm: saved bval=[" + bval + "]");
		} else {
			boolean bval = settings.isEnabledFor(ConfigAccessor.prefsName, ConfigKeys.monitorAlarmEnabled);
			item.setChecked(bval);
			Logger.logValue(LOGTAG, "refreshMonitorCheck: loaded bval=[" + bval + "]");
		}
	}
	/**
	 * スイッチプレファレンスアイテムの更新を行う(IncomingCheck)
	 *
	 * @param save true なら保存。false なら展開
	 */
	private void refreshMonitorIncomingCheck(boolean save)
	{
		// Same pattern for the incoming-check flag. The early return skips the refresh whenever
		// the item cannot be found.
		CheckBoxPreference item = (CheckBoxPreference)getPreferenceByKey(getString(CallbackBridge.StringIds.incomingCheckKey()));
		if ( item == null ){
			return;
		}
		if ( save ){
			boolean bval = item.isChecked();
			settings.setBoolean(ConfigAccessor.prefsName, ConfigKeys.incomingCheckEnabled, bval);
			Logger.logValue(LOGTAG, "refreshMonitorIncomingCheck: saved bval=[" + bval + "]");
			Logger.trace(LOGTAG, "NetworkMonitor(Incoming) " + (bval ? "ON" : "OFF"));
		} else {
			boolean bval = settings.isEnabledFor(ConfigAccessor.prefsName, ConfigKeys.incomingCheckEnabled);
			item.setChecked(bval);
			Logger.logValue(LOGTAG, "refreshMonitorIncomingCheck: loaded bval=[" + bval + "]");
		}
	}

	@Override
	public void onPreferencesReady()
	{
		// When monitoring is unavailable, the incoming-check switch is removed before anything
		// loads, so that flag cannot be changed from this screen.
		if ( ! NetworkMonitorSettings.isMonitoringAvailable(this) ){
			Preference item = getPreferenceByKey(getString(CallbackBridge.StringIds.incomingCheckKey()));
			getPreferenceScreenRoot().removePreference(item);
		}
		// setChecked may persist the value. Because the listener is registered only after these
		// loads, they cannot come back through onSharedPreferenceChanged as saves.
		refreshMonitorCheck(false);
		refreshMonitorAlarm(false);
		refreshMonitorIncomingCheck(false);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.registerOnSharedPreferenceChangeListener(this);
	}
	@Override
	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		setPreferenceFragment(CallbackBridge.ConfigProvider.monitoringPreferenceXml());
	    settings = new SettingsHandler(MonitoringSettingActivity.this);
	}
	@Override
	protected void onDestroy()
	{
		// Undoes the registration made in onPreferencesReady.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		Logger.log(LOGTAG, "onSharedPreferenceChanged; key=[" + key + "]");
		// A null key names no item, so nothing is saved.
		if ( key == null ){
			return;
		}
		// Keys are compared independently, so only the matching switch is saved and the others
		// keep their stored values.
		if ( key.equals(getString(CallbackBridge.StringIds.monitorCheckKey()))){
			refreshMonitorCheck(true);
		}
		if ( key.equals(getString(CallbackBridge.StringIds.monitorAlarmKey()))){
			refreshMonitorAlarm(true);
		}
		if ( key.equals(getString(CallbackBridge.StringIds.incomingCheckKey()))){
			refreshMonitorIncomingCheck(true);
		}
	}

    /**
     * Same tag string as MonitoringDebugSettingActivity.
     */
    private static final String LOGTAG = "MonitoringSettingActivity";
}
