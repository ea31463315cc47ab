package com.altaria.android.ims.core.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.garrebex.voip.android.smartpbx.R;

import com.altaria.android.ims.call.BasePreferenceActivity;

import app.ims.service.ServiceActions;
import app.ims.service.SettingsHandler;

import app.log2.Logger;

/**
 * Edits the registration settings of the "framework.core" enabler. Each row of getRows() maps a
 * preference key to an enabler, a setting id and a kind ('b' flag, 'i' number, 's' text, 'p'
 * secret text). On resume the stored values are loaded into the widgets; while resumed, each
 * change is written back and result 1001 tells ImsPreferenceActivity that settings changed.
 */
public class ImsCorePrefActivity extends BasePreferenceActivity implements ServiceActions
{
	private static final Object[][] ROWS = {
		{ "pref_reg_pkg", "framework.core", 65538, 's' },
		{ "pref_clear_reg", "framework.core", 131073, 'b' },
		{ "pref_reg_expires", "framework.core", 65539, 'i' },
		{ "pref_pref_tag", "framework.core", 65541, 's' },
		{ "pref_path_tag", "framework.core", 65542, 's' },
		{ "pref_use_allow", "framework.core", 131074, 'b' },
		{ "pref_use_expires", "framework.core", 131075, 'b' },
		{ "pref_daemon_recovery", "framework.core", 65545, 'i' },
		{ "pref_default_retry", "framework.core", 65546, 'i' },
		{ "pref_wifi_lock", "framework.core", 131078, 'b' },
	};

	private final PrefChangeListener listener = new PrefChangeListener();
	private SharedPreferences prefs = null;
	private SettingsHandler settings = null;

	private class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
		{
			Logger.d(getLogTag(), "onSharedPreferenceChanged; key=[" + key + "]");
			if (key == null) { return; }

			for (Object[] row : getRows()) {
				if (row[0].equals(key)) {
					syncRow(row, true);
					setResult(1001);
				}
			}
		}
	}

	protected Object[][] getRows()
	{
		return ROWS;
	}

	protected int getPreferencesXml()
	{
		return R.xml.ims_core_prefs;
	}

	protected String getLogTag()
	{
		return "ImsCorePrefActivity";
	}

	/**
	 * With store false the widget is loaded from settings, with true its value is stored. A number
	 * that does not parse is not stored, and the widget is reloaded from settings.
	 */
	private void syncRow(Object[] row, boolean store)
	{
		Preference pref = findPreferenceByKey((String) row[0]);
		if (pref == null) { return; }
		String enablerId = (String) row[1];
		int id = (Integer) row[2];
		char kind = (Character) row[3];

		if (kind == 'b') {
			CheckBoxPreference cb = (CheckBoxPreference) pref;
			if (store) {
				settings.setBoolean(enablerId, id, cb.isChecked());
			} else {
				cb.setChecked(settings.isEnabledFor(enablerId, id));
			}
			return;
		}

		String text;
		if (store) {
			text = (pref instanceof ListPreference) ? ((ListPreference) pref).getValue()
					: ((EditTextPreference) pref).getText();
			if (kind == 'i') {
				try {
					settings.setInt(enablerId, id, Integer.parseInt(text.trim()));
				} catch (RuntimeException e) {
					Logger.w(getLogTag(), "not a number: key=[" + row[0] + "], value=[" + text + "]");
					syncRow(row, false);
					return;
				}
			} else {
				settings.setString(enablerId, id, text);
			}
		} else {
			text = (kind == 'i') ? String.valueOf(settings.readInt(enablerId, id))
					: settings.readString(enablerId, id);
			if (pref instanceof ListPreference) {
				((ListPreference) pref).setValue(text);
			} else {
				((EditTextPreference) pref).setText(text);
			}
		}
		if (kind != 'p') {
			pref.setSummary(text);
		}
	}

	@Override
	public void onCreate(Bundle savedState)
	{
		Logger.d(getLogTag(), "onCreate");
		super.onCreate(savedState);

		setPreferenceFragment(getPreferencesXml());
	}

	@Override
	public void onPause()
	{
		Logger.d(getLogTag(), "onPause");
		super.onPause();
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void onResume()
	{
		Logger.d(getLogTag(), "onResume");
		super.onResume();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		settings = new SettingsHandler(this);

		// Loaded before the listener is registered, so the loaded values are not stored back.
		for (Object[] row : getRows()) {
			syncRow(row, false);
		}

		prefs.registerOnSharedPreferenceChangeListener(listener);
	}
}
