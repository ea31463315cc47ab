/*
 * Settings screen for the IMS subscriber identity (SIM mode, IMSI, public and private user id,
 * home domain and display name), mirrored between SharedPreferences and the SettingsHandler config
 * store. onResume looks up the preferences, runs refreshAllPrefs with persist false, and only then
 * registers the change listener, which calls updatePref(key, true) for each edited key until
 * onPause removes it. updatePref cascades from the SIM mode to the IMSI and on to the three
 * identity fields. In the two USIM modes those fields are derived from the IMSI and written to the
 * config store; in ISIM_MANUAL they are typed by the user, loaded from the config store on refresh
 * and written back on edits.
 */
package com.altaria.android.ims.core.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.altaria.android.ims.call.BasePreferenceActivity;

import app.ims.service.ServiceActions;
import app.ims.service.SettingsHandler;
import app.log2.Logger;
import app.log2.TelephonyUtils;

import h5.PuidLoadException;

import resources.ResourceIds;

public class ImsUserPrefActivity
	extends BasePreferenceActivity
	implements ServiceActions
{
	/* current sim-mode config */
	private class SimMode
	{
		public final static int USIM_AUTO = 1;
		public final static int USIM_MANUAL = 2;
		public final static int ISIM_MANUAL = 3;
		
		private static final String MODE_USIM_AUTO = "usim-auto";
		private static final String MODE_USIM_MANUAL = "usim-manual";
		private static final String MODE_ISIM_MANUAL = "isim-manual";
		
		private static final String TAG = "ImsUserPrefActivity";
		
		/**
		 * Any string other than the three mode names leaves this at -1, which matches no branch in
		 * this class, and getModeTitleResId then returns -1.
		 */
		private int mode = -1;
		
		SimMode(String s)
		{
			if (MODE_USIM_AUTO.equals(s))
			{
				mode = USIM_AUTO;
				Logger.info(TAG, "mode=[USIM_AUTO]");
			}
			else if (MODE_USIM_MANUAL.equals(s))
			{
				mode = USIM_MANUAL;
				Logger.info(TAG, "mode=[USIM_MANUAL]");
			}
			else if (MODE_ISIM_MANUAL.equals(s))
			{
				mode = ISIM_MANUAL;
				Logger.info(TAG, "mode=[ISIM_MANUAL]");
			}
			else
			{
				Logger.warn(TAG, "inlvaid SIM mode. mode=[" + s + "]");
			}
		}
		
		int getMode()
		{
			return mode;
		}
		
		int getModeTitleResId()
		{
			int ret = -1;
			
			if (mode == USIM_AUTO)
			{
				ret = ResourceIds.Strings.simModeUsimAuto();
			}
			else if (mode == USIM_MANUAL)
			{
				ret = ResourceIds.Strings.simModeUsimManual();
			}
			else if (mode == ISIM_MANUAL)
			{
				ret = ResourceIds.Strings.simModeIsimManual();
			}
			
			return ret;
		}
		
		/**
		 * Depending on current mode, enables or disables
		 * the preferences of the activity.
		 * In USIM_AUTO mode the IMSI is read from the device.
		 */
		void applyModeToPreferences()
		{
			// Reaches the activity's preference fields because SimMode is an inner class. In
			// USIM_AUTO all four fields are locked because each is filled from the device IMSI;
			// USIM_MANUAL opens only the IMSI, and ISIM_MANUAL opens the other three.
			if (mode == USIM_AUTO)
			{
				imsiPref.setEnabled(false);
				publicUidPref.setEnabled(false);
				privateUidPref.setEnabled(false);
				homeDomainPref.setEnabled(false);
				
				// obtain phone info
				String deviceId = TelephonyUtils.getSubscriberId2(ImsUserPrefActivity.this);
				// Without a subscriber id the user is only told, and pref_imsi keeps its previous
				// value.
				if (null == deviceId)
				{
					AlertDialog.Builder b = new AlertDialog.Builder(ImsUserPrefActivity.this);
					b.setMessage(ResourceIds.Strings.noSubscriberIdMessage())
						.setNeutralButton(android.R.string.ok,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface arg0, int arg1)
								{
								}
							})
						.create()
						.show();
						
					return;
				}
				else
				{
					// Written through storePref so that the following pref_imsi update reads it
					// back from prefs. While the listener is registered, this write can also raise
					// a change event for pref_imsi.
					storePref("pref_imsi", deviceId);
				}
			}
			else if (mode == USIM_MANUAL)
			{
				imsiPref.setEnabled(true);
				publicUidPref.setEnabled(false);
				privateUidPref.setEnabled(false);
				homeDomainPref.setEnabled(false);
			}
			else if (mode == ISIM_MANUAL)
			{
				imsiPref.setEnabled(false);
				publicUidPref.setEnabled(true);
				privateUidPref.setEnabled(true);
				homeDomainPref.setEnabled(true);
			}
		}
	}
	
	private static final String TAG = "ImsUserPrefActivity";
	/**
	 * Starts in ISIM_MANUAL until updatePref reads the stored mode.
	 */
	private SimMode simMode = new SimMode(SimMode.MODE_ISIM_MANUAL);
	
	private SharedPreferences prefs;
	private SettingsHandler configStore;
	
	private PrefChangeListener prefListener = new PrefChangeListener();
	private ListPreference simModePref;

	private EditTextPreference imsiPref;
	private String imsi;
	
	private EditTextPreference publicUidPref;
	private EditTextPreference privateUidPref;
	private EditTextPreference homeDomainPref;
	
	private class PrefChangeListener
	implements SharedPreferences.OnSharedPreferenceChangeListener
	{

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
		{
			Logger.info(TAG, "onSharedPreferenceChanged; key=[" + key + "]");
			
			if (key == null)
			{
				return;
			}
			
			updatePref(key, true);
			
			// Every change except the display name sets result code 1001 for the caller.
			if (!"pref_display".equals(key)) {
				setResult(1001);
			}
			
		}
	}

	/**
	 * Example: IMSI 310260123456789 gives sip:ims.mnc260.mcc310.3gppnetwork.org. An IMSI too short
	 * for getMnc makes substring throw, and the result is then empty.
	 */
	private String buildSipHomeUri()
	{
		String sipHomeUri;
		
		try
		{
			sipHomeUri
				= "sip:ims.mnc" + this.getMnc() + "."
				+ "mcc" + getMcc() + ".3gppnetwork.org";
		} catch (StringIndexOutOfBoundsException e)
		{
			sipHomeUri = "";
		}
		return sipHomeUri;
	}
	
	private String getMcc()
	{
		if (null == imsi)
		{
			return null;
		}
		String mcc = imsi.substring(0, 3);
		return mcc;
	}
	
	private String getMnc()
	{
		if (null == imsi)
		{
			return null;
		}
		
		// MCC 440 or 441 means a two-digit MNC, padded with a leading zero, so an IMSI starting
		// 44010 gives MNC 010; any other MCC takes digits four to six.
		int mncDigit = 3;
		String mcc = getMcc();
		if ("440".equals(mcc) || "441".equals(mcc))
		{
			mncDigit = 2;
		}
		
		String mnc = null;
		if (mncDigit == 3)
		{
			mnc = imsi.substring(3, 6);
		}
		else if (mncDigit == 2)
		{
			mnc = "0" + imsi.substring(3, 5);
		}
		
		return mnc;
	}
	
	private String buildImpi()
	{
		String impi;
		
		try
		{
			impi = imsi + "@ims.mnc" + getMnc() + "."
				+ "mcc" + getMcc() + ".3gppnetwork.org";
		}
		catch (StringIndexOutOfBoundsException e)
		{
			impi = "";
		}
		
		return impi;
	}
	
	/**
	 * Build sip impu from imsi
	 * Private ID is used here 
	 */
	private String buildSipImpu()
	{
		// impu is derived from IMSI
		String impu;
		
		if (null == imsi)
		{
			return "";
		}
		
		impu = "sip:" + buildImpi();
		
		return impu;
	}

	/**
	 * Updates the summary of the given preference.
	 * When persist is true the value is stored, otherwise it is
	 * loaded from the config store first.
	 */
	private void updatePref(String key, boolean persist)
	{
		// Dispatches on the key. pref_sim_mode and pref_imsi recurse into the keys that depend on
		// them, so one call for pref_sim_mode refreshes the whole chain.
		if ("pref_sim_mode".equals(key))
		{
			if (simModePref != null)
			{
				String defSimMode = getString(ResourceIds.Strings.defaultSimMode());
				String simMode = prefs.getString("pref_sim_mode", defSimMode);
				Logger.info(TAG, "SIM_MODE=[" + simMode + "]");

				this.simMode = new SimMode(simMode);
				
				String simModeTitle = getString(this.simMode.getModeTitleResId());
				simModePref.setSummary(simModeTitle);
				
				this.simMode.applyModeToPreferences();
				
				// pref_imsi may still hold a device IMSI from USIM_AUTO, so the manual value kept
				// in pref_manual_imsi is copied back. The following pref_imsi update forces
				// persist to true in both USIM modes, so derived ids reach the config store even
				// on a refresh. ISIM_MANUAL on a refresh keeps persist false and loads them from
				// the store instead.
				if (this.simMode.getMode() == SimMode.USIM_MANUAL)
				{
					imsi = prefs.getString("pref_manual_imsi", null);
					storePref("pref_imsi", imsi);
				}
				
				// it may be necessary to trigger "updatePref"
				// for IMSI explicitly
				updatePref("pref_imsi", persist || this.simMode.getMode() != SimMode.ISIM_MANUAL);
			}
		}
		else if ("pref_imsi".equals(key))
		{
			if (imsiPref != null)
			{
				switch (this.simMode.getMode())
				{
					case SimMode.USIM_AUTO:
					{
						imsi = prefs.getString("pref_imsi", null);
						imsiPref.setSummary(imsi);
						// A missing IMSI stops here and skips the dependent fields, which keep
						// their last summaries.
						if (imsi == null)
						{
							return;
						}
					}
					
					break;
					
					case SimMode.USIM_MANUAL:
					{
						// always taken from pref
						String defImsi = getString(ResourceIds.Strings.defaultImsi());
						imsi = prefs.getString("pref_imsi", defImsi);
						
						// append additional message
						String s;
						// The (default) tag is shown only when the default IMSI resource is
						// non-empty and the value equals it.
						if (defImsi.equals(imsi) && !(defImsi.length() == 0))
						{
							s = imsi + " (default)";
						}
						else
						{
							s = imsi;
						}
						
						imsiPref.setSummary(s);
						
						// The manual value is kept under its own key because USIM_AUTO overwrites
						// pref_imsi.
						if (persist)
						{
							// save manual imsi value separately
							storePref("pref_manual_imsi", imsi);
						}
					}
					
					break;
					
					case SimMode.ISIM_MANUAL:
					{
						imsi = null;
						imsiPref.setSummary(null);
					}
					
					break;
				}
				
				// Each identity field is recomputed from the imsi field set in the switch above,
				// so these calls must follow it.
				updatePref("pref_public_uid", persist);
				updatePref("pref_private_uid", persist);
				updatePref("pref_home_domain", persist);
				
			}
		}
		else if ("pref_private_uid".equals(key))
		{
			switch (this.simMode.getMode())
			{
				case SimMode.USIM_AUTO:
				case SimMode.USIM_MANUAL:
				{
					String pid = buildImpi();
					privateUidPref.setSummary(pid);
					if (persist)
					{
						// store this value to the config store as well
						// NOTE: 196615 equals 0x30007
						configStore.setValue(
							"framework", 196615, pid);
					}
				}
				
				break;
				
				// In this mode the typed value lives in prefs, and it is mirrored to
				// pref_manual_prid and the config store only on an edit.
				case SimMode.ISIM_MANUAL:
				{
					// find it from config store
					if (!persist)
					{
						// On a refresh the config store value is put into the preference text
						// first, so the read below and the summary reflect the store.
						String pid = configStore.getStringValue("framework", 196615);
						privateUidPref.setText(pid);
					}
					
					String defPid = getString(ResourceIds.Strings.defaultPrivateUid());
					String pid = prefs.getString("pref_private_uid", defPid);
					String s;
					if (defPid.equals(pid))
					{
						s = pid + " (default)";
					}
					else
					{
						s = pid;
					}
					
					privateUidPref.setSummary(s);
					
					if (persist)
					{
						storePref("pref_manual_prid", pid);
						// save it to config store.
						// NOTE: 196615 equals 0x30007
						configStore.setValue(
							"framework", 196615, pid);
					}
				}
				
				break;
			}
		}
		else if ("pref_home_domain".equals(key))
		{
			switch (this.simMode.getMode())
			{
				case SimMode.USIM_AUTO:
				case SimMode.USIM_MANUAL:
				{
					String s = buildSipHomeUri();
					homeDomainPref.setSummary(s);
					
					if (persist)
					{
						// store this value to the config store as well
						// 327681=0x50001
						configStore.setValue(
							"framework", 327681, s);
					}
				}
				
				break;
				
				case SimMode.ISIM_MANUAL:
				{
					// find it from config store
					if (!persist)
					{
						try
						{
							// 327681=0x50001
							String hd
								= configStore.getValue("framework", 327681).toString();
								
							homeDomainPref.setText(hd);
						} catch (PuidLoadException e)
						{
							Logger.error(TAG, "failed to load home domain", e);
						}
					}
					
					String defHomeDomain = getString(ResourceIds.Strings.defaultHomeDomain());
					String homeDomain = prefs.getString("pref_home_domain", defHomeDomain);
					String s;
					if (defHomeDomain.equals(homeDomain))
					{
						s = homeDomain + " (default)";
					}
					else
					{
						s = homeDomain;
					}
					
					homeDomainPref.setSummary(s);
					if (persist)
					{
						storePref("pref_manual_home", homeDomain);
						// save it to config store.
						// 327681=0x50001
						configStore.setValue(
							"framework", 327681, homeDomain);
					}
				}
				
				break;
			}
		}
		else if ("pref_public_uid".equals(key))
		{
			switch (this.simMode.getMode())
			{
				case SimMode.USIM_AUTO:
				case SimMode.USIM_MANUAL:
				{
					// recompute value of sip public uid
					// by using imsi value

					String s = buildSipImpu();
					publicUidPref.setSummary(s);
					
					// Stored under section framework.core with the same number the home domain
					// uses under the framework section.
					if (persist)
					{
						// store this value to the config store as well
						// 327681=0x50001
						configStore.setValue(
							"framework.core", 327681, s);
					}
				}
			
				break;
				
				case SimMode.ISIM_MANUAL:
				{
					// find it from config store
					if (!persist)
					{
						try
						{
							// 327681=0x50001
							String pu
								= configStore.getValue("framework.core", 327681).toString();
								
							publicUidPref.setText(pu);
							
						} catch (PuidLoadException e)
						{
							Logger.error(TAG, "failed to load puid", e);
						}
					}
					
					String defPublicId = getString(ResourceIds.Strings.defaultPublicUid());
					String publicId = prefs.getString("pref_public_uid", defPublicId);
					String s;
					if (defPublicId.equals(publicId))
					{
						s = publicId + " (default)";
					}
					else
					{
						s = publicId;
					}
					
					publicUidPref.setSummary(s);
					if (persist)
					{
						storePref("pref_manual_puid", publicId);
						// save it to config store.
						// 327681=0x50001
						configStore.setValue(
							"framework.core", 327681, publicId);
					}
				}
				
				break;
			}
		}
		else if ("pref_display".equals(key))
		{
			EditTextPreference displayPref
				= (EditTextPreference) findPreferenceByKey("pref_display");
				
			if (displayPref != null)
			{
				// On a refresh the text is loaded from the beagle section of the config store; on
				// an edit, the text the user entered is written back there.
				if (!persist)
				{
					String d =
						configStore.getStringValue("beagle", 1245189);
					displayPref.setText(d);
				}
				
				String t = displayPref.getText();
				displayPref.setSummary(t);
				if (persist)
				{
					// store this value to the config store as well
					
					// 1245189=0x130005
					configStore.setValue(
						"beagle", 1245189, t);
				}
			}
		}
	}

	/**
	 * The display name has no dependents, while pref_sim_mode starts the chain that refreshes
	 * every identity field.
	 */
	private void refreshAllPrefs()
	{
		updatePref("pref_display", false);
		updatePref("pref_sim_mode", false);
	}

	private void storePref(String key, String value)
	{
		Logger.info(TAG, "storePref. key=[" + key + "]"
			+ ", value=[" + value + "]");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously, so values read right after, as in the pref_imsi update, see
		// the new value.
		editor.commit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.info(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		int rid = ResourceIds.Layouts.activityPreferences();
		this.setPreferenceFragment(rid);
	}

	@Override
	public void onPause()
	{
		Logger.info(TAG, "onPause");
		super.onPause();
		// Unregistered so that changes made while paused do not run updatePref; onResume refreshes
		// everything on return.
		this.prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
	}

	@Override
	public void onResume()
	{
		Logger.info(TAG, "onResume");
		super.onResume();
		this.prefs
			= PreferenceManager.getDefaultSharedPreferences(this);
		// obtain config store access
		this.configStore = new SettingsHandler(this);

		/* dynamic keys - have to do this manually */
		this.simModePref = (ListPreference)findPreferenceByKey("pref_sim_mode");
		this.imsiPref = (EditTextPreference)findPreferenceByKey("pref_imsi");
		this.publicUidPref = (EditTextPreference)findPreferenceByKey("pref_public_uid");
		this.privateUidPref = (EditTextPreference)findPreferenceByKey("pref_private_uid");
		this.homeDomainPref = (EditTextPreference)findPreferenceByKey("pref_home_domain");

		/* init */
		refreshAllPrefs();

		// Registered last so that the writes made by refreshAllPrefs raise no listener calls.
		this.prefs.registerOnSharedPreferenceChangeListener(prefListener);
	}
}
