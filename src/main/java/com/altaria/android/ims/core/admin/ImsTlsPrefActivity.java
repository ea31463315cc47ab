/*
 * Keeps four TLS checkbox preferences in step with values held by SettingsHandler under the
 * "framework" id. onResume loads each checkbox from the settings and only then registers
 * PrefChangeListener. After that, each user change is written back through syncCheckBoxPref and
 * sets the result to 1001. onPause unregisters the listener.
 */
package com.altaria.android.ims.core.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceManager;

import resources.ResourceIds;

import com.altaria.android.ims.call.BasePreferenceActivity;

import app.ims.service.ServiceActions;
import app.ims.service.SettingsHandler;

import app.log2.Logger;

public class ImsTlsPrefActivity extends BasePreferenceActivity implements ServiceActions
{
	private static final String LOGTAG = "ImsTlsPrefActivity";

	private PrefChangeListener listener = new PrefChangeListener();
	private android.content.SharedPreferences prefs = null;
	private SettingsHandler settings = null;

	private class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
		{
			Logger.d(LOGTAG, "onSharedPreferenceChanged; key=[" + key + "]");

			// Preferences can report a null key when they are cleared, and there is nothing to
			// sync then.
			if (key == null) { return; }

			syncTlsPref(key, true);

			setResult(1001);
		}
	}

	/**
	 * from_pref picks the direction: false copies the stored setting into the checkbox, and true
	 * stores the checkbox state. Returns the checked state, or false when the key has no
	 * preference.
	 */
	private boolean syncCheckBoxPref(String key, String enablerId, int fullId, boolean from_pref)
	{
		CheckBoxPreference cb = (CheckBoxPreference)findPreferenceByKey(key);
		boolean checked = false;

		if (cb == null) { return false; }

		// load preference from settings
		if (from_pref == false) {
			cb.setChecked(settings.isEnabledFor(enablerId, fullId));
		}

		checked = cb.isChecked();

		// store current preference.
		if (from_pref == true) {
			settings.setBoolean(enablerId, fullId, checked);
		}

		return checked;
	}

	/**
	 * Keys other than these four are ignored.
	 */
	private void syncTlsPref(String key, boolean from_user)
	{
		if ("pref_tls_transport_3g".equals(key))
		{
			syncCheckBoxPref("pref_tls_transport_3g",
					"framework", 131089,
					from_user);
		}
		else
		if ("pref_tls_transport_wifi".equals(key))
		{
			syncCheckBoxPref("pref_tls_transport_wifi",
					"framework", 131090,
					from_user);
		}
		else
		if ("pref_tls_confirm_server_cert".equals(key))
		{
			syncCheckBoxPref("pref_tls_confirm_server_cert",
					"framework", 131093,
					from_user);
		}
		else
		if ("pref_tls_confirm_server_cert_cn".equals(key))
		{
			syncCheckBoxPref("pref_tls_confirm_server_cert_cn",
					"framework", 131094,
					from_user);
		}
	}

	private void syncAllTlsPrefs()
	{
		syncTlsPref("pref_tls_transport_3g", false);
		syncTlsPref("pref_tls_transport_wifi", false);
		syncTlsPref("pref_tls_confirm_server_cert", false);
		syncTlsPref("pref_tls_confirm_server_cert_cn", false);
	}

	@Override
	public void onCreate(Bundle savedState)
	{
		Logger.d(LOGTAG, "onCreate");
		super.onCreate(savedState);

		setPreferenceFragment(ResourceIds.PreferenceXml.tlsPrefXml());
	}

	@Override
	public void onPause()
	{
		Logger.d(LOGTAG, "onPause");
		super.onPause();

		prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void onResume()
	{
		Logger.d(LOGTAG, "onResume");
		super.onResume();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		settings = new SettingsHandler(this);

		syncAllTlsPrefs();

		// Registered after the load, so values copied into the checkboxes are not taken as user
		// edits and written back.
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}
}

// EOF
