/*
 * Screen with two checkboxes that mirror two boolean call settings. onResume registers this
 * activity as a preference listener and loads the stored flags into the boxes; each later change
 * writes that box's state to SettingsHandler and syncs it to CallControl, and onPause stops the
 * listening. settings and prefs are created in onCreate, which runs before both lifecycle methods
 * that use prefs.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import app.call.CallControl;
import app.ims.service.SettingsHandler;
import app.log2.Logger;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.BasePreferenceActivity;

/**
    Echo Canceller Activity
 */
public class EchoCancellerActivity extends BasePreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPreferenceFragment(R.xml.pref_echo_canceller);

		settings = new SettingsHandler(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected void onPause() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Runs after registration, with isSave false, so it loads values without writing them.
		refreshAllEchoPreferences();
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
		Logger.debug(TAG, "onSharedPreferenceChanged; key=["+key+"]");
		if (key==null) {
			return;
		}
		// isSave true copies the changed box's state into the stored flag and CallControl.
		refreshEchoPreference(key, true);
	}

	// ---------------
	// private(default)
	// ---------------
	private static final String TAG = "EchoCancellerActivity";
	private SettingsHandler settings;
	private SharedPreferences prefs;

	// Normal
	// refresh Echo
	private void refreshEchoNormal(boolean isSave) {
		// With isSave false, copies the stored flag into the box; with isSave true, writes the
		// box's state to settings and syncs it. The cast throws if the preference under this key
		// is not a CheckBoxPreference.
		final TwoStatePreference p = (CheckBoxPreference)getPreferenceByKey("pref_echo_normal");
		if (p!=null) {
			if (!isSave) {
				boolean bval = settings.isEnabledFor("spitz.call", 131097);
				p.setChecked(bval);
				Logger.verbose(TAG, "refreshEchoCancellerNormal: load bval=["+bval+"]");
			}
			boolean bval = p.isChecked();
			if (isSave) {
				settings.setBoolean("spitz.call", 131097, bval);
				CallControl.syncBoolConfig(131097, bval);
				Logger.verbose(TAG, "refreshEchoCancellerNormal: saved bval=["+bval+"]");
			}
		}
	}

	// Speaker
	// refresh Echo
	private void refreshEchoSpeaker(boolean isSave) {
		// Same scheme as the normal box, using its own key for the speaker setting.
		final TwoStatePreference p = (CheckBoxPreference)getPreferenceByKey("pref_echo_speaker");
		if (p!=null) {
			if (!isSave) {
				boolean bval = settings.isEnabledFor("spitz.call", 131098);
				p.setChecked(bval);
				Logger.verbose(TAG, "refreshEchoCancellerSpeaker: load bval=["+bval+"]");
			}
			boolean bval = p.isChecked();
			if (isSave) {
				settings.setBoolean("spitz.call", 131098, bval);
				CallControl.syncBoolConfig(131098, bval);
				Logger.verbose(TAG, "refreshEchoCancellerSpeaker: saved bval=["+bval+"]");
			}

		}
	}

	// refresh Echo
	private void refreshEchoPreference(final String key, final boolean isSave) {
		// Keys other than these two are ignored.
		if ("pref_echo_normal".equals(key)) {
			refreshEchoNormal(isSave);
		}
		if ("pref_echo_speaker".equals(key)) {
			refreshEchoSpeaker(isSave);
		}
	}

	// refresh echo prefs
	private void refreshAllEchoPreferences() {
		refreshEchoPreference("pref_echo_normal", false/*isSave*/);
		refreshEchoPreference("pref_echo_speaker", false/*isSave*/);
	}

}
