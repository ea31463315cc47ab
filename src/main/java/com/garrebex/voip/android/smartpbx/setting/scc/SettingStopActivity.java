/*
 * Offers a choice between stopping forwarding and stopping the answer setting, and after
 * confirmation starts SccCallAction.TRANS_STOP or ANSWER_STOP. Radio changes go through
 * SccActivity.onPreferenceChange, which caches the value in MemoryCache and refreshes the button.
 * loadPreferences restores the cached selection when the screen opens. The stop button is enabled
 * only while a call can be placed and a radio is selected.
 */
package com.garrebex.voip.android.smartpbx.setting.scc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.util.RadioButtonPreference;

import app.cache.MemoryCache;
import app.log2.CommonDialogFragment;

public class SettingStopActivity extends SccActivity {

    /**
     * Static keys shared by all instances; initKeys sets them before any lookup.
     */
    private static String keyTrans;
    private static String keyAnswer;

    @Override
    protected int getPreferenceXml() {
        return R.xml.pref_scc07;
    }

    @Override
    protected void updateButtonState() {
        // 接続状態および選択状態
        if ( isCallReady() && RadioButtonPreference.getSelectedKey() != null ) {
            findViewById( android.R.id.button1 ).setEnabled( true );
        } else {
            findViewById( android.R.id.button1 ).setEnabled( false );
        }
    }

    @Override
    public Dialog createDialog( int id, Bundle extra, CommonDialogFragment frag ) {
        // Id 0 confirms stopping forwarding and id 1 stopping the answer setting, matching the ids
        // the button passes; other ids go to the base class.
        switch ( id ) {
        case 0:
            return new AlertDialog.Builder( this ).setTitle( R.string.scc07_trans_title ).setMessage( R.string.scc07_trans_dlg_message ).setPositiveButton( R.string.common_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    SccCallAction.TRANS_STOP.start( SettingStopActivity.this );
                }
            } ).setNeutralButton( R.string.common_cancel, null ).create();

        case 1:
            return new AlertDialog.Builder( this ).setTitle( R.string.scc07_answer_title ).setMessage( R.string.scc07_answer_dlg_message ).setPositiveButton( R.string.common_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    SccCallAction.ANSWER_STOP.start( SettingStopActivity.this );
                }
            } ).setNeutralButton( R.string.common_cancel, null ).create();
        }
        return super.createDialog( id, extra, frag );
    }

    @Override
    protected void initKeys() {
        keyTrans = getString( R.string.scc07_key_trans );
        keyAnswer = getString( R.string.scc07_key_answer );
    }

    /**
     * If both flags are cached as true, the forwarding radio wins; if neither is, nothing is
     * selected and the button stays disabled.
     */
    @Override
    protected void loadPreferences() {
        // 保存済みの選択状態を復元
        if ( MemoryCache.getOrDefault( keyTrans, false ) ) {
            ((RadioButtonPreference)getPreferenceByKey( keyTrans )).selectKey();
        } else if ( MemoryCache.getOrDefault( keyAnswer, false ) ) {
            ((RadioButtonPreference)getPreferenceByKey( keyAnswer )).selectKey();
        }
    }

    @Override
    protected void bindListeners() {

        // 転送
        getPreferenceByKey( keyTrans ).setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick( Preference preference ) {
                ((RadioButtonPreference)preference).selectKey();
                // Returning false leaves the click unconsumed, so the rest of the preference's
                // click handling runs after selectKey.
                return false;
            }
        } );
        // Routes value changes to the shared handler, which caches them and updates the button.
        getPreferenceByKey( keyTrans ).setOnPreferenceChangeListener( this );

        // 応答
        getPreferenceByKey( keyAnswer ).setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick( Preference preference ) {
                ((RadioButtonPreference)preference).selectKey();
                return false;
            }
        } );
        getPreferenceByKey( keyAnswer ).setOnPreferenceChangeListener( this );

        setButtonTitle( R.string.scc07_button_stop );
        setButtonClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // The forwarding radio is tested first; when neither radio is checked, no dialog
                // is shown.
                if ( ((RadioButtonPreference)getPreferenceByKey( keyTrans )).isChecked() ) {
                    CommonDialogFragment.showActivityDialog( SettingStopActivity.this, 0, null );
                } else if ( ((RadioButtonPreference)getPreferenceByKey( keyAnswer )).isChecked() ) {
                    CommonDialogFragment.showActivityDialog( SettingStopActivity.this, 1, null );
                }
            }
        } );
    }

    /**
     * Layout and preference XML come from SccActivity.onCreate through getPreferenceXml; keys,
     * listeners and the cached selection are applied in onPreferencesReady.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }
}
