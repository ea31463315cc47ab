/*
 * Backs a preference screen of SIP and audio call settings and keeps it in step with the stored
 * values held by a SettingsHandler and by a SettingsAccessor bound to the "spitz.call" domain.
 * onCreate builds both handlers and loads the layout, and onPreferencesReady hides entries whose
 * flags are off. onResume copies stored values onto the screen through syncAllPreferences and then
 * starts listening. After that, each edit arrives in onSharedPreferenceChanged and goes through
 * applyPreferenceChange into storage, and for "spitz.call" settings also into CallControl. Static
 * checkers test stored values against resource value arrays without needing the activity, and a
 * confirm dialog restores defaults through initSettings.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;

import app.analytics2.VoipUtils;
import app.call.CallControl;
import app.calling.CallingStateMonitor;
import app.calling.CommonUtil;
import app.calling.SettingsAccessor;
import config.ConfigAccessor;
import config.ConfigKeys;
import app.ims.service.SettingsHandler;
import app.log2.CommonDialogFragment;
import app.log2.Logger;
import app.telecom.ServiceUtil;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.settings.SettingsStore;
import com.altaria.android.util.SecureListPreference;

/**
 * Acts as its own shared-preference listener; registration follows onResume and onPause, so edits
 * are saved only while the screen is in the foreground.
 */
public class OtherSettingActivity extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG					= "OtherSettingActivity";

    /**
     * Preference keys on the screen; the sync and hide methods do nothing for a key whose
     * preference lookup returns null.
     */
    private static final String PREF_SIP_IP_PRECEDENCE  			= "pref_sip_ip_header_tos";
    private static final String PREF_INVITE_WAIT_TIMER  			= "pref_invite_wait_timer";
    private static final String PREF_ESOUND_SAMPLING_RATE  			= "pref_esound_sampling_rate";
    private static final String PREF_ESOUND_IP_PRECEDENCE  			= "pref_esound_ip_precedence";
    private static final String PREF_ESOUND_SPK_CHANNEL  			= "pref_esound_spk_channel";
    private static final String PREF_ESOUND_MIC_CHANNEL  			= "pref_esound_mic_channel";
    private static final String PREF_ESOUND_NOISE_REDUCTION  		= "pref_esound_noise_reduction";
    private static final String PREF_ESOUND_DTMF_DURATION  			= "pref_esound_dtmf_duration";
    private static final String PREF_SIP_SETTING_CATEGORY  			= "pref_category_sip_setting";
    private static final String PREF_AUDIO_SETTING_CATEGORY  		= "pref_category_audio_setting";
    private static final String PREF_INIT_SETTINGS  				= "pref_other_init";
    private static final String PREF_TELECOM_FRAMEWORK_ENABLE	    = "pref_telecom_framework_enabled";

    /**
     * Dialog id shared by the click listener in onPreferencesReady and the switch in createDialog;
     * both must use this same value.
     */
    private static final int  SETTING_INVTED  						= 100;

    /**
     * Returns true when at least one flag is set, and false for an empty array; decides whether a
     * whole category stays visible.
     */
    protected static boolean anyTrue( Boolean[] flagset ) {
        boolean retval= false;
        for ( boolean flag : flagset )
            if (flag)
                retval= true;

        return retval;
    }

    /**
     * Created in onCreate, so instance methods that use settings or callSettings must not run
     * before it; the static helpers build their own SettingsHandler instead.
     */
    private SettingsHandler settings;
    private SettingsAccessor callSettings;

    /**
     * Checks setting menu setting values.
     */
    public static void checkValidServiceSettings(Context context) {
        Logger.debug(TAG, "checkValidServiceSettings");

        // A null context ends the check with nothing read or written.
        if (context == null)
            return;
        
        applyValidSettings( context, getServiceSettingDefaults( context ) );
    }

    /*
     * Applies valid settings from a table. Table must be 3-columns wide: String domain, Integer
     * setting id, and String[] validValues (rows without valid values are skipped).
     * Resulting valid values written directly to settings state without invoking change handlers.
     */
    private static void applyValidSettings(Context context, Object[][] rows) {
        // A fresh handler on each call lets this run from the static entry points with no activity
        // instance.
        SettingsHandler settings= new SettingsHandler(context);

        if (rows == null)
            return;

        for (Object[] row : rows) {
            // Malformed rows are skipped rather than ending the whole pass.
            if (row == null  ||  row.length != 3)
                continue;

            // The type checks turn a wrong-typed domain into null and a wrong-typed id into 0, so
            // the test below skips that row.
            final String domain= row[0] instanceof String ?  (String)row[0]  :  null;
            final int settingId= row[1] instanceof Integer  ?  (Integer)row[1]  :  0;
            final String[] validValues= (String[]) row[2];

            // Rows with a null valid-value list, such as the 1114175 row of the UI table, are
            // never checked here.
            if (domain == null  ||  settingId <= 0  ||  validValues == null)
                continue;

            // finds and logs invalid setting
            int value= settings.readInt( domain, settingId );
            // Recovery order: the current value from readInt is kept if it is listed; if not, the
            // value from getInt is tried; if that is also unlisted, the first listed value is
            // written. Example: a current value of 7 and a fallback of 9, checked against
            // {"0","1","2"}, both miss, so 0 is stored.
            if ( ! containsValue( String.valueOf(value), validValues )) {
                Logger.warn(TAG, "Invalid value for key=[" + CommonUtil.getSettingKeyName(domain, settingId) + "], value =[" + value + "]");
                value= settings.getInt( domain, settingId );
                if (! containsValue( String.valueOf(value), validValues )) {
                    Logger.warn(TAG, "Invalid default value for key=[" + CommonUtil.getSettingKeyName(domain, settingId) + "], value =[" + value + "]");
                    settings.setInt(domain, settingId, Integer.parseInt(validValues[0]));
                } else {
                    settings.getSettingState( domain, settingId );
                }
                // synchronizes native level if issues were found
                if ( "spitz.call".equals( domain ) )
                    CallControl.syncIntConfig(settingId, settings.readInt( domain, settingId ));
                // Logging, native sync and the DTMF refresh happen only for rows that were out of
                // range; valid rows produce no output here.
                CommonUtil.logSetting(context, domain, settingId);

                // refreshes dependent values
                if ( "spitz.call".equals( domain )  && 1114174==settingId )
                    refreshDtmfIntervals( context, settings );
            }
        }
    }

    /**
     * Checks UI settings values.
     */
    public static void checkValidUiSettings(Context context) {
        Logger.debug(TAG, "checkValidUISettings");

        if (context == null)
            return;
        
        applyValidSettings( context, getUiSettingsTable( context ) );
    }

    /**
     * Does an exact, case-sensitive match of the value string against the list; null entries are
     * ignored and a null list yields false. Example: "2" against {"0", null, "2"} returns true.
     */
    private static boolean containsValue(String value, String[] buttonValues) {
        boolean isExist= false;

        if (buttonValues != null) {
            for (String buttonValue : buttonValues) {

                if (buttonValue != null) {
                    if (buttonValue.equals(value)) {
                        isExist = true;
                        break;
                    }
                }
            }
        }

        return isExist;
    }

    /*
     * Visibility flags for the audio setting preferences.
     */
    protected static Boolean[] getAudioFlags(Context context) {
        // The order is positional: updateCategoryVisibility reads index 0 as sampling rate through
        // index 5 as DTMF duration, so reordering here changes which preference gets hidden.
        return new Boolean[] {
                    isEnabled( context, CallbackBridge.StringIds.showEsoundSamplingRate() ),
                    isEnabled( context, CallbackBridge.StringIds.showEsoundIpPrecedence() ),
                    isEnabled( context, CallbackBridge.StringIds.showEsoundSpkChannel() ),
                    isEnabled( context, CallbackBridge.StringIds.showEsoundMicChannel() ),
                    isEnabled( context, CallbackBridge.StringIds.showEsoundNoiseReduction() ),
                    isEnabled( context, CallbackBridge.StringIds.showEsoundDtmfDuration() ),
                };
    }

    /**
     * Reads a boolean flag named by a resource id; callers that take a boolean auto-unbox the
     * result.
     */
    private static Boolean isEnabled( Context context, int nameId ) {
        return SettingsAccessor.readBooleanFrom(context, nameId);
    }

    /**
     * Index 0 drives the SIP IP header preference and index 1 the invite wait timer in
     * updateCategoryVisibility.
     */
    protected static Boolean[] getSipFlags( Context context ) {
        return new Boolean[] {
                    isEnabled( context, CallbackBridge.StringIds.showSipIpHeaderTos() ),
                    isEnabled( context, CallbackBridge.StringIds.showInviteWaitTimer() ),
                };
    }

    /*
     * Provides table of service settings with their valid values. Used by checkValidServiceSettings.
     */
    private static Object[][] getServiceSettingDefaults( Context context ) {
        // Holds only the two SIP rows; the audio rows are checked through getUiSettingsTable.
        return new Object[][] {
                { "framework", 65567, context.getResources().getStringArray(R.array.sip_ip_header_tos_values) },
                { "framework.core", 65554, context.getResources().getStringArray(R.array.invite_wait_timer_values) },
        };
    }

    /*
     * Provides table of settings restored by initSettings. Values:
     *  domain,  setting_id,  valid ui values (optional; null when not checked)
     */
    private static Object[][] getInitSettingsTable(Context context) {
        // Holds the two SIP rows plus the audio rows also found in getUiSettingsTable, but not the
        // mode and gain rows, so a reset does not touch those settings in its loop.
        return new Object[][] { 
                    // SIP settings.
                    { "framework", 65567, context.getResources().getStringArray(R.array.sip_ip_header_tos_values) },
                    { "framework.core", 65554, context.getResources().getStringArray(R.array.invite_wait_timer_values) },

                    // Audio call settings.
                    { "spitz.call", 1114171, context.getResources().getStringArray(R.array.esound_sampling_rate_values) },
                    { "spitz.call", 1114170, context.getResources().getStringArray(R.array.esound_ip_precedence_values) },
                    { ConfigAccessor.CONFIG_KEY_SERVICE, ConfigKeys.ESOUND_IP_PRECEDENCE,  context.getResources().getStringArray(R.array.esound_ip_precedence_values) },  // kept equal to the esound IP precedence
                    { "spitz.call", 1114173, context.getResources().getStringArray(R.array.esound_mic_channel_values) },
                    { "spitz.call", 1114172, context.getResources().getStringArray(R.array.esound_spk_channel_values) },
                    { "spitz.call", 1114175, null },
                    { "spitz.call", 1114174, context.getResources().getStringArray(R.array.esound_dtmf_duration_values) },
                };
    }

    /**
     * Checked by checkValidUiSettings; unlike getInitSettingsTable it also covers the 1114176 to
     * 1114178 rows and the 65583 and 65584 gain rows, and it has no SIP rows.
     */
    private static Object[][] getUiSettingsTable( Context context ) {
        return new Object[][] {
                    // Audio call settings.
                    { "spitz.call", 1114171, context.getResources().getStringArray(R.array.esound_sampling_rate_values) },
                    { "spitz.call", 1114170, context.getResources().getStringArray(R.array.esound_ip_precedence_values) },
                    { ConfigAccessor.CONFIG_KEY_SERVICE, ConfigKeys.ESOUND_IP_PRECEDENCE,  context.getResources().getStringArray(R.array.esound_ip_precedence_values) },  // kept equal to the esound IP precedence
                    { "spitz.call", 1114173, context.getResources().getStringArray(R.array.esound_mic_channel_values) },
                    { "spitz.call", 1114172, context.getResources().getStringArray(R.array.esound_spk_channel_values) },
                    { "spitz.call", 1114175, null },
                    { "spitz.call", 1114174, context.getResources().getStringArray(R.array.esound_dtmf_duration_values) },
                    { "spitz.call", 1114176, context.getResources().getStringArray(R.array.esound_mode_device_values) },
                    { "spitz.call", 1114177, context.getResources().getStringArray(R.array.esound_mode_bluetooth_values) },
                    { "spitz.call", 1114178, context.getResources().getStringArray(R.array.esound_mode_ringtone_values) },
                    { "spitz.call", 65583, context.getResources().getStringArray(R.array.send_gain_values) },
                    { "spitz.call", 65584, context.getResources().getStringArray(R.array.receive_gain_values) },
                };
    }

    /**
     * Reinitializes settings from default values
     */
    private void initSettings() {
        // Runs only from the positive button of the confirm dialog built in createDialog.
        Logger.debug(TAG, "initSettings");


        // initializes (restores) user setting values with above tables 
        Object[][] rows= getInitSettingsTable( this );
        // Each row is reset from the value given by getInt, the same call that applyValidSettings
        // uses as its fallback after readInt.
        for ( Object[] row : rows )
        {
            if ( row==null  ||  row.length != 3 )
                continue;

            final String domain= row[0] instanceof String ? (String) row[0] : null;
            final int settingId= row[1] instanceof Integer ? (Integer) row[1] : 0;
            final String[] validValues= (String[]) row[2];

            // Unlike applyValidSettings, a null valid-value list does not skip the row here; it
            // only skips the range check.
            if ( domain==null || settingId<=0 )
                continue;

            // finds and logs invalid setting
            int value= settings.getInt( domain, settingId );
            // An unlisted value is replaced by the first listed value, so the first entry of each
            // resource array is the reset target; otherwise getSettingState is applied.
            if ( null != validValues  &&  ! containsValue( String.valueOf(value), validValues ) ) {
                Logger.warn( TAG, "Invalid default value for key=["+ CommonUtil.getSettingKeyName( domain, settingId )+ "], value =[" + value + "]" );
                settings.setInt( domain, settingId, Integer.parseInt( validValues[0] ) );
            } else
                value= settings.getSettingState( domain, settingId );

            // Every restored "spitz.call" row is pushed to CallControl, not only the corrected
            // ones.
            if ( "spitz.call".equals( domain ) )
                CallControl.syncIntConfig( settingId, settings.readInt( domain, settingId ) );
            CommonUtil.logSetting(this, domain, settingId);
        }


        // The order matters: DTMF intervals are recomputed after the duration row is restored,
        // then the telecom flag is reset, and only then is the screen reloaded from storage.
        refreshDtmfIntervals( this, settings );
        
        applyTelecomFramework();

        syncAllPreferences();
    }

    private void updateCategoryVisibility()
    {
        // The flags are read again on each call, so visibility follows the current resource-backed
        // values.
        Boolean[] sipFlags = getSipFlags( this );
        Boolean[] audioFlags = getAudioFlags( this );

        // hides whole category if none of its settings is enabled
        if ( anyTrue(sipFlags) ) {
            // Inside a visible category, each preference whose flag is false is hidden on its own.
            hidePreferenceIfDisabled(sipFlags[0], PREF_SIP_SETTING_CATEGORY, PREF_SIP_IP_PRECEDENCE);
            hidePreferenceIfDisabled( sipFlags[1], PREF_SIP_SETTING_CATEGORY, PREF_INVITE_WAIT_TIMER );
        }
        else
            hidePreferenceCategory( PREF_SIP_SETTING_CATEGORY );
        
        if ( anyTrue(audioFlags) )
        {
            // hides settings that aren't enabled
            hidePreferenceIfDisabled(audioFlags[0], PREF_AUDIO_SETTING_CATEGORY, PREF_ESOUND_SAMPLING_RATE);
            hidePreferenceIfDisabled(audioFlags[1], PREF_AUDIO_SETTING_CATEGORY, PREF_ESOUND_IP_PRECEDENCE);
            hidePreferenceIfDisabled(audioFlags[2], PREF_AUDIO_SETTING_CATEGORY, PREF_ESOUND_SPK_CHANNEL);
            hidePreferenceIfDisabled(audioFlags[3], PREF_AUDIO_SETTING_CATEGORY, PREF_ESOUND_MIC_CHANNEL);
            hidePreferenceIfDisabled(audioFlags[4], PREF_AUDIO_SETTING_CATEGORY, PREF_ESOUND_NOISE_REDUCTION);
            hidePreferenceIfDisabled(audioFlags[5], PREF_AUDIO_SETTING_CATEGORY, PREF_ESOUND_DTMF_DURATION);
        }
        else
            hidePreferenceCategory( PREF_AUDIO_SETTING_CATEGORY );
    }
    
    private void applyTelecomFramework()
    {
        // The default comes from a boolean resource; it is written to the service config, applied
        // to CallingStateMonitor, and then loaded onto the checkbox with saving off.
        final boolean newState=
                SettingsAccessor.readBooleanFrom( this, R.string.defval_telecom_framework_enabled );
        settings.setBoolean( ConfigAccessor.CONFIG_KEY_SERVICE, ConfigKeys.TELECOM_FRAMEWORK_ENABLED, newState );
        CallingStateMonitor.getInstance().setTelecomEnabled( newState );
        syncFrameworkCheckBox( PREF_TELECOM_FRAMEWORK_ENABLE, ConfigKeys.TELECOM_FRAMEWORK_ENABLED, false );
    }

    /**
     * Static so that applyValidSettings can call it without an activity.
     */
    private static void refreshDtmfIntervals( Context context, SettingsHandler settings )
    {
    	Logger.debug(TAG, "refreshDTMFIntervals");
    	
    	// DTMF intervals are derived from active DTMF duration
        final int dtmfDuration= settings.readInt( "spitz.call", 1114174 );
        
        // sets INTERVAL to DURATION + collar
        final int interval= dtmfDuration + Integer.parseInt( SettingsStore.decryptFieldValue( context.getString( R.string.defval_dtmf_interval_additional ) ) );
        // Example: a stored duration of 100 with an additional value of 20 gives an interval of
        // 120; the delay period below is computed the same way from its own additional value.
        final String key1= ConfigAccessor.CONFIG_KEY_SERVICE;
        settings.setInt( key1, ConfigKeys.DTMF_INTERVAL, interval );
        CommonUtil.logSetting(context, key1, ConfigKeys.DTMF_INTERVAL);

        // sets DELAY_PERIOD to DURATION + collar
        final int delayPeriod= dtmfDuration + Integer.parseInt( SettingsStore.decryptFieldValue( context.getString( R.string.defval_dtmf_delay_period_additional ) ) );
        // Both additional resource values must decrypt to integer text, because parseInt reads
        // them.
        settings.setInt( key1, ConfigKeys.DTMF_DELAY_PERIOD, delayPeriod );
        CommonUtil.logSetting(context, key1, ConfigKeys.DTMF_DELAY_PERIOD);
    }

	/**
	 * Single dispatch point for both directions: a true blEnable saves the on-screen value into
	 * storage, and false loads storage onto the screen. Keys that match no branch fall through and
	 * nothing happens.
	 */
	private void applyPreferenceChange( SharedPreferences sharedPreferences, String key, boolean blEnable ) {
		if ( PREF_SIP_IP_PRECEDENCE.equals( key ) )
			syncListPreference( PREF_SIP_IP_PRECEDENCE, "framework", 65567, blEnable );
		else if ( PREF_INVITE_WAIT_TIMER.equals( key ) )
			syncListPreference( PREF_INVITE_WAIT_TIMER, "framework.core", 65554, blEnable );
		else if ( PREF_ESOUND_SAMPLING_RATE.equals( key ) )
            syncSpitzListPreference( PREF_ESOUND_SAMPLING_RATE, 1114171, blEnable );
		else if ( PREF_ESOUND_IP_PRECEDENCE.equals( key ) ) {
            syncSpitzListPreference( PREF_ESOUND_IP_PRECEDENCE, 1114170, blEnable );
			// Only on save is the esound precedence copied to the service config key, which keeps
			// the two entries equal as the tables expect.
			if ( blEnable ) {
                final int val = callSettings.getInt(1114170);
                settings.setInt( ConfigAccessor.CONFIG_KEY_SERVICE, ConfigKeys.ESOUND_IP_PRECEDENCE, val );
                CommonUtil.logSetting(this, ConfigAccessor.CONFIG_KEY_SERVICE, ConfigKeys.ESOUND_IP_PRECEDENCE);
            }
		}
		else if ( PREF_ESOUND_SPK_CHANNEL.equals( key ) )
			syncSpitzListPreference( PREF_ESOUND_SPK_CHANNEL, 1114172, blEnable );
		else if ( PREF_ESOUND_MIC_CHANNEL.equals( key ) )
			syncSpitzListPreference( PREF_ESOUND_MIC_CHANNEL, 1114173, blEnable );
        else if ( PREF_ESOUND_NOISE_REDUCTION.equals( key ) )
            syncCheckBoxPreference( PREF_ESOUND_NOISE_REDUCTION, 1114175, blEnable );
        else if ( PREF_ESOUND_DTMF_DURATION.equals( key ) ) {
            syncSpitzListPreference( PREF_ESOUND_DTMF_DURATION, 1114174, blEnable );
			// The DTMF intervals depend on the duration, so a saved duration change recomputes
			// them.
			if ( blEnable )
				refreshDtmfIntervals( this, settings );
		}
        else if ( PREF_TELECOM_FRAMEWORK_ENABLE.equals( key )  &&  ! ServiceUtil.isTelecomFrameworkLocked() ) {
            // The telecom checkbox is neither loaded nor saved while ServiceUtil reports the
            // framework locked.
            syncFrameworkCheckBox( key, ConfigKeys.TELECOM_FRAMEWORK_ENABLED, blEnable );
        }
	}

	// copies stored setting values to the preference screen
	private void syncAllPreferences()
	{
		final boolean blEnable= false; // sync value from setting to screen
		final SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences( this );
		
		applyPreferenceChange( pref, PREF_SIP_IP_PRECEDENCE, blEnable );
		applyPreferenceChange( pref, PREF_INVITE_WAIT_TIMER, blEnable );
        applyPreferenceChange( pref, PREF_ESOUND_SAMPLING_RATE, blEnable );
        applyPreferenceChange( pref, PREF_ESOUND_IP_PRECEDENCE, blEnable );
        applyPreferenceChange( pref, PREF_ESOUND_SPK_CHANNEL, blEnable );
        applyPreferenceChange( pref, PREF_ESOUND_MIC_CHANNEL, blEnable );
        applyPreferenceChange( pref, PREF_ESOUND_NOISE_REDUCTION, blEnable );
        applyPreferenceChange( pref, PREF_ESOUND_DTMF_DURATION, blEnable );
        applyPreferenceChange( pref, PREF_TELECOM_FRAMEWORK_ENABLE, blEnable );
	}

    /**
     * Returns the parsed list value, or -1 when the preference is absent. The list values must be
     * integer strings, because the result goes through Integer.valueOf.
     */
    private int syncListPreference( String prefKey, String domain, int settingId, boolean savePreference ) {
        int value= -1;

        SecureListPreference pref = (SecureListPreference) getPreferenceByKey( prefKey );
        if ( pref != null ) {
            // In load mode the stored value is written into the preference first, so the parse
            // below returns the stored value; in save mode it returns what the user picked.
            if ( ! savePreference )
                pref.setEncryptedValue( Integer.toString( settings.readInt( domain, settingId ) ) );

            settings.getInt( domain, settingId );
            value= Integer.valueOf( pref.getDecryptedValue() );
            // The summary shows the entry that matches the value; when no entry matches, the old
            // summary stays.
            if ( pref.getEntry() != null )
                pref.setSummary( pref.getEntry().toString() );

            if ( savePreference )
            {
                settings.setInt( domain, settingId, value );
                CommonUtil.logSetting(this, domain, settingId);
            }
        }

        return value;
    }

    /**
     * Follows the same flow as syncListPreference, but it is backed by callSettings for the
     * "spitz.call" domain, and on save it also pushes the value to CallControl.
     */
    private int syncSpitzListPreference( String prefKey, int settingId, boolean savePreference ) {
        int value= -1;

        SecureListPreference pref = (SecureListPreference) getPreferenceByKey( prefKey );
        if ( pref != null ) {
            if ( ! savePreference )
                pref.setEncryptedValue( Integer.toString( callSettings.getInt( settingId ) ) );

            callSettings.getStoredInt( settingId );
            value= Integer.valueOf( pref.getDecryptedValue() );
            if ( pref.getEntry() != null )
                pref.setSummary( pref.getEntry().toString() );

            if ( savePreference )
            {
                callSettings.updateInt( settingId, value );
                CallControl.syncIntConfig( settingId, value );
                CommonUtil.logSetting(this, "spitz.call", settingId);
            }
        }

        return value;
    }

	// checked is stored as 2, unchecked as 0
	private int syncCheckBoxPreference( String prefKey, int settingId, boolean savePreference ) {
		// Returns -1 when the preference is absent, otherwise the stored form, 0 or 2.
		int values= -1;
		CheckBoxPreference pref = (CheckBoxPreference) getPreferenceByKey( prefKey );
		
		if ( pref != null ) {
			values= 0;
			// On load any nonzero stored value shows as checked, so a stored 1 displays checked
			// and is written back as 2 on the next save.
			if ( ! savePreference )
				pref.setChecked( callSettings.getInt( settingId ) != 0 );
			
			if ( pref.isChecked() )
				values= 2;
			
			callSettings.getStoredInt( settingId );
			String.valueOf( pref.isChecked() );
			
			if ( savePreference ) {
				callSettings.updateInt( settingId, values );
				CallControl.syncIntConfig( settingId, values );
				CommonUtil.logSetting(this, "spitz.call", settingId);
			}
		}

		return values;
	}
	
	/**
	 * Unlike the other sync methods, this one stores a boolean in the service config and returns
	 * nothing; on save it also switches CallingStateMonitor.
	 */
	private void syncFrameworkCheckBox( String prefKey, int key, boolean savePreference ) {
		int values= 0;
		CheckBoxPreference pref = (CheckBoxPreference) getPreferenceByKey( prefKey );
		
		if ( pref != null ) {
			if ( savePreference ) {
				values= pref.isChecked() ? 1 : 0;
	            settings.setBoolean( ConfigAccessor.CONFIG_KEY_SERVICE, key, values == 1 );
	            CallingStateMonitor.getInstance().setTelecomEnabled( values == 1 );
			}
			else {
				// Load mode only sets the checkbox from the service config; storage and
				// CallingStateMonitor are left as they are.
				pref.setChecked( settings.isEnabledFor( ConfigAccessor.CONFIG_KEY_SERVICE, key ) );
			}
		}
	}
    
	/**
	 * A missing category is ignored.
	 */
	private void hidePreferenceCategory(String prefKey) {
		PreferenceCategory pref = (PreferenceCategory) getPreferenceByKey(prefKey);
		
		if ( pref != null )
			pref.setVisible(false);
	}

	private void hidePreferenceIfDisabled( boolean isEnabled, String categoryKey, String prefKey) {
		if ( ! isEnabled )
			hidePreferenceIfExists(categoryKey, prefKey);
	}

    /**
     * Hides prefKey only when its category is present on the screen.
     */
    private void hidePreferenceIfExists( String categoryKey, String prefKey ) {
        if ( (PreferenceCategory) getPreferenceByKey( categoryKey ) != null ) {
            getPreferenceByKey( prefKey ).setVisible( false );
        }
    }

	@Override
	public void onPreferencesReady() {
		// Runs once the preference fragment exists; the reset entry opens the confirm dialog
		// instead of acting at once.
		Preference settingInit= getPreferenceByKey(PREF_INIT_SETTINGS);
		if (settingInit != null) {
			settingInit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					CommonDialogFragment.showActivityDialog(OtherSettingActivity.this, SETTING_INVTED, null);
					// Returning true marks the click as handled.
					return true;
				}
			});
		}
		
        // hides settings that aren't enabled
        updateCategoryVisibility();
	}

	@Override
	public Dialog createDialog(int id, Bundle args, CommonDialogFragment dialog) {
		// Only SETTING_INVTED is built here; other ids go to the base activity.
		switch (id) {
			case SETTING_INVTED:
				return new AlertDialog.Builder(this)
								.setMessage(R.string.other_settings_init_dialog_message)
								.setPositiveButton( CallbackBridge.StringIds.positiveButtonText(), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The reset runs only on confirm; the negative
												// button has no listener and just closes the dialog.
												initSettings();
											}
										})
								.setNegativeButton( CallbackBridge.StringIds.negativeButtonText(), null)
								.create();
				
			default:
				return super.createDialog(id, args, dialog);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both handlers must exist before the sync in onResume reads them.
		settings= new SettingsHandler( this );
		// Bound to the "spitz.call" domain used by syncSpitzListPreference and
		// syncCheckBoxPreference.
		callSettings= new SettingsAccessor( this, "spitz.call", 2 );
		
		setPreferenceFragment(R.xml.pref_other);
	}

	@Override
	public void onPause() {
		Logger.debug(TAG, "onPause");
		
		super.onPause();
		
		// Once unregistered, edits are not saved while the activity is paused.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

		// Usage is marked only when the activity is finishing, not on every pause.
		if ( this.isFinishing() )
            VoipUtils.markUsage( this );
	}

	@Override
	public void onResume() {
		Logger.debug(TAG, "onResume");
		
		super.onResume();
		
		// The screen is loaded from storage before the listener is registered, so any preference
		// writes made by the load are not routed back as saves.
		syncAllPreferences();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
	{
		Logger.debug(TAG, "onSharedPreferenceChanged; key=[" + key + "]");

		// Every change that arrives while registered is treated as a user edit and saved.
		applyPreferenceChange( sharedPreferences, key, true );
	}
}
