/*
 * Advanced settings screen whose checkboxes mirror values kept in two stores: a SettingsAccessor
 * opened on "spitz.call" with numeric keys, and a SettingsHandler with config keys. onResume loads
 * every checkbox from the stores and only then starts listening for SharedPreferences changes.
 * Each change runs the matching refresh method in save mode, which writes the value back and, for
 * numeric keys, also pushes it to CallControl. onPreferencesReady wires the navigation entries to
 * their activities and removes entries switched off by a resource string, AppFlags or empty
 * sub-settings.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceManager;

import app.call.CallControl;
import config.ConfigAccessor;
import config.ConfigKeys;
import app.call.resources.AppFlags;
import app.calling.SettingsAccessor;
import app.ims.service.SettingsHandler;
import app.log2.CommonDialogFragment;
import app.log2.Logger;
import app.carrier.ActivityKeys;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;

public class AdvanceSettingActivity extends BasePreferenceActivity implements OnSharedPreferenceChangeListener, ActivityKeys {
	/**
	 * Store for the numeric-key settings, assigned in onCreate and read by the call alert,
	 * compression and delay recovery refresh methods.
	 */
	private SettingsAccessor prefStore;

	/**
	 * Store for the config-key settings, also assigned in onCreate.
	 */
	private SettingsHandler settingsStore;

	/**
	 * Built for dialog id 1 through createDialog; only the OK button acts, opening
	 * OtherSettingActivity.
	 */
	private Dialog createOtherSettingsDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.advanced_settings_other_settings_dlg);

		builder.setPositiveButton(R.string.common_ok, new OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				final Intent intent = new Intent(AdvanceSettingActivity.this, OtherSettingActivity.class);
				startActivity(intent);
			}
		});

		final AlertDialog dialog = builder.create();

		return dialog;
	}

	/**
	 * The int setting holds values 0 to 3, and the checkbox tracks only the low bit: 1 and 3 show
	 * checked, while 0 and 2 show unchecked. Saving does not read the checkbox. It flips the low
	 * bit of the stored value and keeps the other, so 2 becomes 3 and 3 becomes 2. Values outside
	 * 0 to 3 leave the checkbox as it is and are written back unchanged.
	 */
	private void refreshCallAlert(final boolean toSave) {
		final CheckBoxPreference cb = (CheckBoxPreference) getPreferenceByKey("pref_call_alert");

		if (cb != null) {
			if (!toSave) {
				final int ival = prefStore.getInt(65587);

				switch (ival) {
				case 0:
					cb.setChecked(false);
					break;

				case 1:
					cb.setChecked(true);
					break;

				case 2:
					cb.setChecked(false);
					break;

				case 3:
					cb.setChecked(true);
					break;
				}

				Logger.debug("AdvanceSettingActivity", "refreshCallAlert: load ival=[" + ival + "]");
			}

			if (toSave) {
				int ival = prefStore.getInt(65587);
				switch (ival) {
				case 0:
					ival = 1;
					break;

				case 1:
					ival = 0;
					break;

				case 2:
					ival = 3;
					break;

				case 3:
					ival = 2;
					break;
				}

				// The local store is written first, then the same value is sent to the call layer.
				prefStore.updateInt(65587, ival);
				CallControl.syncIntConfig(65587, ival);

				Logger.debug("AdvanceSettingActivity", "refreshCallAlert: saved ival=[" + ival + "]");
			}
		}
	}

	private void refreshEnableSlideEndCallButton(final boolean toSave) {
		final CheckBoxPreference cb = (CheckBoxPreference) getPreferenceByKey("pref_enable_slide_end_call_button");

		if (cb != null) {
			if (!toSave) {
				final boolean bval = settingsStore.isEnabledFor(ConfigAccessor.callSettings, ConfigKeys.enableSlideEndCallButton);
				cb.setChecked(bval);

				Logger.debug("AdvanceSettingActivity", "refreshEnableSlideEndCallButton: load bval=[" + bval + "]");
			}

			// In load mode this only reads back the value just set and is not used.
			final boolean chkVal = cb.isChecked();
			if (toSave) {
				settingsStore.setBoolean(ConfigAccessor.callSettings, ConfigKeys.enableSlideEndCallButton, chkVal);

				Logger.debug("AdvanceSettingActivity", "refreshEnableSlideEndCallButton: saved bval=[" + chkVal + "]");
			}
		}
	}

	/**
	 * Loads the boolean setting 131095 into the checkbox. In save mode it writes the checkbox
	 * state to that setting and syncs it to CallControl.
	 */
	private void refreshForceCompression(final boolean toSave) {
		final CheckBoxPreference cb = (CheckBoxPreference) getPreferenceByKey("pref_force_compression");

		if (cb != null) {
			if (!toSave) {
				final boolean bval = prefStore.getBoolean(131095);

				cb.setChecked(bval);

				Logger.debug("AdvanceSettingActivity", "refreshForceCompression: load bval=[" + bval + "]");
			}

			final boolean chkVal = cb.isChecked();
			if (toSave) {
				prefStore.updateBoolean(131095, chkVal);
				CallControl.syncBoolConfig(131095, chkVal);

				Logger.debug("AdvanceSettingActivity", "refreshForceCompression: saved bval=[" + chkVal + "]");
			}
		}
	}

	/**
	 * Same pattern as refreshForceCompression, over the boolean setting 131096.
	 */
	private void refreshForceDelayRecoveryControl(final boolean toSave) {
		final CheckBoxPreference cb = (CheckBoxPreference) getPreferenceByKey("pref_force_delay_recovery_control");

		if (cb != null) {
			if (!toSave) {
				final boolean bval = prefStore.getBoolean(131096);

				cb.setChecked(bval);

				Logger.debug("AdvanceSettingActivity", "refreshForceDelayRecoveryControl: load bval=[" + bval + "]");
			}

			final boolean chkVal = cb.isChecked();
			if (toSave) {
				prefStore.updateBoolean(131096, chkVal);
				CallControl.syncBoolConfig(131096, chkVal);

				Logger.debug("AdvanceSettingActivity", "refreshForceDelayRecoveryControl: saved bval=[" + chkVal + "]");
			}
		}
	}

	/**
	 * Routes a preference key to its refresh method, and keys not listed here are ignored. With
	 * toSave false, each method copies the store into the checkbox. With true, it copies the
	 * checkbox into the store, or for the call alert flips the stored value.
	 */
	private void applyPreference(final SharedPreferences prefs, final String key, final boolean toSave) {
		if ("pref_call_alert".equals(key)) {
			// Call Alert
			refreshCallAlert(toSave);
		} else if ("pref_force_compression".equals(key)) {
			// Use Compression
			refreshForceCompression(toSave);
		} else if ("pref_force_delay_recovery_control".equals(key)) {
			// Delay recovery control
			refreshForceDelayRecoveryControl(toSave);
		} else if ("pref_enable_slide_end_call_button".equals(key)) {
			// Enable slide-to-end call button
			refreshEnableSlideEndCallButton(toSave);
		} else if ("pref_show_dialer_special_buttons".equals(key)) {
			// show special buttons on dialer screen
			refreshShowDialerSpecialButtons(toSave);
		}
	}

	/**
	 * Loads all five checkboxes. This runs in onResume before the listener is registered because
	 * setChecked persists the value, which can fire onSharedPreferenceChanged. If the listener
	 * were active, each load would come back as a save, and the call alert would flip its stored
	 * value.
	 */
	private void refreshAllPreferences() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		applyPreference(prefs, "pref_call_alert", false);
		applyPreference(prefs, "pref_force_compression", false);
		applyPreference(prefs, "pref_force_delay_recovery_control", false);
		applyPreference(prefs, "pref_enable_slide_end_call_button", false);
		applyPreference(prefs, "pref_show_dialer_special_buttons", false);
	}

	private void refreshShowDialerSpecialButtons(final boolean toSave) {
		final CheckBoxPreference cb = (CheckBoxPreference) getPreferenceByKey("pref_show_dialer_special_buttons");

		if (cb != null) {
			if (!toSave) {
				final boolean bval = settingsStore.isEnabledFor(ConfigAccessor.callSettings, ConfigKeys.showDialerSpecialButtons);
				cb.setChecked(bval);

				Logger.debug("AdvanceSettingActivity", "refreshShowDialerSpecialButtons: load bval=[" + bval + "]");
			}

			final boolean chkVal = cb.isChecked();
			if (toSave) {
				settingsStore.setBoolean(ConfigAccessor.callSettings, ConfigKeys.showDialerSpecialButtons, chkVal);

				Logger.debug("AdvanceSettingActivity", "refreshShowDialerSpecialButtons: saved bval=[" + chkVal + "]");
			}
		}
	}

	private void startSendLogActivity() {
		final Intent intent = new Intent(this, SendLogActivity.class);
		startActivity(intent);
	}

	@Override
	public void onPreferencesReady() {
		// Each click listener here returns false, so the preference's own click handling still
		// runs after the activity is started.
		final Preference sendLogPref = getPreferenceByKey("pref_send_log");
		sendLogPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference arg0) {
				AdvanceSettingActivity.this.startSendLogActivity();
				return false;
			}

		});

		final Preference echoCancellerPref = getPreferenceByKey("pref_echo_canceller");
		echoCancellerPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference arg0) {
				final Intent intent = new Intent(AdvanceSettingActivity.this, EchoCancellerActivity.class);
				startActivity(intent);
				return false;
			}

		});

		// Boolean.valueOf treats only "true", in any case, as true; any other resource text
		// removes the codec entry instead of wiring it.
		if (Boolean.valueOf(getString(CallbackBridge.StringIds.codecSelectionEnabled()))) {
			final Preference codecPref = getPreferenceByKey("pref_codec_selection");
			codecPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					final Intent intent = new Intent(AdvanceSettingActivity.this, CodecSelectionActivity.class);
					startActivity(intent);
					return false;
				}
			});
		} else {
			getPreferenceScreenRoot().removePreference(getPreferenceByKey("pref_codec_selection"));
		}

		{
			final Preference prefSpbxMonitoring = getPreferenceByKey("pref_network_monitor");
			prefSpbxMonitoring.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					final Intent intent = new Intent(AdvanceSettingActivity.this, SpbxMonitoringSettingActivity.class);
					startActivity(intent);
					return false;
				}
			});
		}

		// Other settings
		final Preference other = getPreferenceByKey("pref_other_settings");
		other.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				// Shows dialog id 1, which createDialog builds with createOtherSettingsDialog.
				CommonDialogFragment.show(AdvanceSettingActivity.this, 1, null);
				return false;
			}
		});

		// Show this entry when at least one is true.
		final Boolean[] hasSipSettings = OtherSettingActivity.getSipFlags(AdvanceSettingActivity.this);
		// The Other settings entry is removed only when neither the SIP nor the audio flag array
		// holds a true.
		final Boolean[] hasAudioSettings = OtherSettingActivity.getAudioFlags(AdvanceSettingActivity.this);

		if (!OtherSettingActivity.anyTrue(hasSipSettings) && !OtherSettingActivity.anyTrue(hasAudioSettings)) {
			// It is removed from its own parent group, since it need not sit directly under the
			// root.
			if (other.getParent() != null) {
				other.getParent().removePreference(other);
			}
		}

		// Remove the dialer special buttons preference when the flag is off.
		if (!AppFlags.ENABLED) {
			getPreferenceScreenRoot().removePreference(getPreferenceByKey("pref_show_dialer_special_buttons"));
		}
	}

	@Override
	public Dialog createDialog(final int id, final Bundle args, final CommonDialogFragment dialogFragment) {
		switch (id) {
		case 1: {
			return createOtherSettingsDialog();
		}
		}
		// Unknown ids are left to the base class.
		return super.createDialog(id, args, dialogFragment);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both stores must exist before the fragment is set, because the refresh methods reached
		// from onResume read them.
		prefStore = new SettingsAccessor(this, "spitz.call", 2);

		settingsStore = new SettingsHandler(this);

		setPreferenceFragment(R.xml.pref_advanced);
	}

	@Override
	public void onPause() {
		Logger.verbose("AdvanceSettingActivity", "onPause");

		super.onPause();
		// This pairs with the registration in onResume.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		Logger.verbose("AdvanceSettingActivity", "onResume");

		super.onResume();
		// Loading comes before registering; see refreshAllPreferences.
		refreshAllPreferences();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		Logger.verbose("AdvanceSettingActivity", "onSharedPreferenceChanged; key=[" + key + "]");

		// On newer platform versions, clearing the preferences reports a null key, and then there
		// is no refresh method to route to.
		if (key == null) {
			return;
		}

		// Every reported change is treated as a save.
		applyPreference(sharedPreferences, key, true);
	}
}
