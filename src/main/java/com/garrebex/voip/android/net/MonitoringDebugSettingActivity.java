/*
 * Debug screen for four integer timer settings, edited as text preferences and mirrored into
 * SettingsHandler storage. onCreate loads the preference XML, registers the change listener and
 * creates the SettingsHandler. onPreferencesReady copies each stored value into its item, and each
 * later edit of one of the four keys writes the parsed value back, both through refreshIntItem.
 * onDestroy unregisters the listener and releases the application's network client.
 */
package com.garrebex.voip.android.net;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceManager;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;

import app.ims.service.SettingsHandler;

import app.log2.Logger;

public class MonitoringDebugSettingActivity extends BasePreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private SharedPreferences     preferences;
	private SettingsHandler       settings;

	/**
	 * 整数値プレファレンスアイテムの更新を行う
	 *
     * @param keyName Android プリファレンス上での キー文字列
     * @param iid     設定項目の ID
	 * @param save    true なら保存。false なら展開
	 * @return        新しい値を検出なら true。設定変更なら true、なければ false
	 */
	private boolean refreshIntItem(String keyName, int iid, boolean save)
	{
		// Both modes share the parse-and-summary step: load mode first overwrites the text with
		// the stored value, and save mode finishes by writing to storage. An item not found yields
		// false.
		EditTextPreference item = (EditTextPreference)getPreferenceByKey(keyName);
		if ( item != null ){
			boolean changed = false;
			// In load mode, changed is true when the text is null, empty or a different number,
			// and stays false for unparseable text. For example, stored 30 with text "45" gives
			// true, and the text then becomes "30".
			if ( save == false ){
				int stored = settings.readInt(ConfigAccessor.prefsName, iid);
	            String text = item.getText();
	            if ( text != null ){
	            	try {
		            	if ( text.length() == 0 ){
		            		changed = true;
		            	} else {
		            		int val = Integer.valueOf(text);
		            		changed = (stored != val);
		            	}
	            	} catch ( NumberFormatException nf ){
	            		Logger.log(LOGTAG, "refreshIntItem NumberFormatException " + nf);
	            	}
	            } else {
	            	changed = true;
	            }
	            // If the item persists its text, this write goes through SharedPreferences and can
	            // re-enter onSharedPreferenceChanged. The save path then finds the value equal to
	            // storage and writes nothing.
	            item.setText(Integer.toString(stored));
			}
			int defval = settings.getInt(ConfigAccessor.prefsName, iid);
            String text = item.getText();
            int val;
            // Null or empty text falls back to the default without touching the item, while
            // unparseable text is also replaced in the item. For example, with default 60, text
            // "abc" sets the item to "60" and val to 60.
            if ( text != null && text.length() != 0 ){
           		try {
            		val = Integer.valueOf(text);
           		} catch ( NumberFormatException nf ){
            		Logger.log(LOGTAG, "refreshIntItem NumberFormatException " + nf);
           			text = String.valueOf(defval);
           			item.setText(text);
           			val = defval;
           		}
           	} else {
       			text = String.valueOf(defval);
       			val = defval;
           	}
			// With default 60, val 60 shows "60 (default)" and val 45 shows "45".
			if ( val == defval ){
				item.setSummary(text + " (default)");
			} else {
				item.setSummary(text);
			}
			// Writes only when the value differs from storage. An emptied item with stored 30 and
			// default 60 stores 60 and returns true.
			if ( save ){
				int stored = settings.readInt(ConfigAccessor.prefsName, iid);
				if ( val != stored ){
					settings.setInt(ConfigAccessor.prefsName, iid, val);
					return true;
				}
				return false;
			}
			return changed;
		}
		return false;
	}
	@Override
	public void onPreferencesReady()
	{
		refreshIntItem(getString(CallbackBridge.StringIds.normalTimerKey()),  ConfigKeys.normalTimerSeconds,  false);
		refreshIntItem(getString(CallbackBridge.StringIds.manualTimerKey()),  ConfigKeys.manualTimerSeconds,  false);
		refreshIntItem(getString(CallbackBridge.StringIds.deleteTimerKey()),  ConfigKeys.deleteTimerSeconds,  false);
		refreshIntItem(getString(CallbackBridge.StringIds.stateCheckKey()),   ConfigKeys.stateCheckSeconds,   false);
	}
	@Override
	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		setPreferenceFragment(CallbackBridge.ConfigProvider.debugPreferenceXml());
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.registerOnSharedPreferenceChangeListener(this);

	    settings = new SettingsHandler(MonitoringDebugSettingActivity.this);
	}
	@Override
	protected void onDestroy()
	{
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		BaseComApplication app = (BaseComApplication)getApplication();
		app.getNetworkClient().release();
		super.onDestroy();
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		Logger.log(LOGTAG, "onSharedPreferenceChanged; key=[" + key + "]");
		// A null key names no item, so nothing is refreshed.
		if ( key == null ){
			return;
		}
		if ( key.equals(getString(CallbackBridge.StringIds.normalTimerKey()))){
			refreshIntItem(getString(CallbackBridge.StringIds.normalTimerKey()),  ConfigKeys.normalTimerSeconds,  true);
		}
		if ( key.equals(getString(CallbackBridge.StringIds.manualTimerKey()))){
			refreshIntItem(getString(CallbackBridge.StringIds.manualTimerKey()),  ConfigKeys.manualTimerSeconds,  true);
		}
		if ( key.equals(getString(CallbackBridge.StringIds.deleteTimerKey()))){
			refreshIntItem(getString(CallbackBridge.StringIds.deleteTimerKey()),  ConfigKeys.deleteTimerSeconds,  true);
		}
		if ( key.equals(getString(CallbackBridge.StringIds.stateCheckKey()))){
			refreshIntItem(getString(CallbackBridge.StringIds.stateCheckKey()),   ConfigKeys.stateCheckSeconds,   true);
		}
	}

    /**
     * Same tag string as MonitoringSettingActivity, so both screens log under one tag.
     */
    private static final String LOGTAG = "MonitoringSettingActivity";
}
