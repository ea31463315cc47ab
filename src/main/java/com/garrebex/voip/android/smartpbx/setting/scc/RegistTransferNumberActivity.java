/*
 * Collects a forwarding phone number in a text preference and, after a confirmation dialog,
 * registers it through SccCallAction.TRANS_NUMBER. Each edit is shown formatted in the summary and
 * cached in MemoryCache, and loadPreferences restores it from there when the screen reopens. The
 * register button is enabled only while a call can be placed and the summary holds a number.
 */
package com.garrebex.voip.android.smartpbx.setting.scc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.garrebex.voip.android.smartpbx.R;

import app.cache.MemoryCache;
import app.calling.ActivityHelper;
import app.log2.CommonDialogFragment;
import app.log2.Logger;

public class RegistTransferNumberActivity extends SccActivity {

    /**
     * Log tag, assigned in the static initializer.
     */
    public static final String TAG;

    /**
     * Static key shared by all instances; it is set in initKeys before any lookup.
     */
    private static String keyTransNumber;

    static {
        TAG = "RegistTransferNumberActivity";
    }

    /**
     * Sends the raw text from the preference, not the formatted summary.
     */
    private void saveTransferNumber() {
        String number = ((EditTextPreference)getPreferenceByKey( keyTransNumber )).getText();
        SccCallAction.TRANS_NUMBER.startWithNumber( this, number );
    }

    @Override
    protected int getPreferenceXml() {
        return R.xml.pref_scc04;
    }

    @Override
    protected void updateButtonState() {
        // 接続状態および転送先電話番号が指定されているか判定
        if ( isCallReady() && !TextUtils.isEmpty( getPreferenceByKey( keyTransNumber ).getSummary() ) ) {
            findViewById( android.R.id.button1 ).setEnabled( true );
        } else {
            findViewById( android.R.id.button1 ).setEnabled( false );
        }
    }

    @Override
    public Dialog createDialog( int id, Bundle extra, CommonDialogFragment frag ) {
        switch ( id ) {
        case 0:
            return new AlertDialog.Builder( this ).setTitle( R.string.scc04_regist_dlg_title ).setMessage( R.string.scc04_regist_dlg_message ).setPositiveButton( R.string.common_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    saveTransferNumber();
                }
            } ).setNeutralButton( R.string.common_cancel, null ).create();
        }
        return super.createDialog( id, extra, frag );
    }

    @Override
    protected void initKeys() {
        keyTransNumber = getString( R.string.scc04_key_trans_number );
    }

    @Override
    protected void loadPreferences() {
        // 保存済みの値がある場合は、入力欄を復元
        String number = MemoryCache.getOrDefault( keyTransNumber, null );
        // With no cached number, the field and summary keep whatever the preference XML gives
        // them.
        if ( number != null ) {
            ((EditTextPreference)getPreferenceByKey( keyTransNumber )).setText( number );
            getPreferenceByKey( keyTransNumber ).setSummary( ActivityHelper.formatNumber( number, null ) );
        }
    }

    @Override
    protected void bindListeners() {
        // ...に転送
        getPreferenceByKey( keyTransNumber ).setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue ) {
                String number = (String)newValue;
                // The summary is updated before the button refresh, so updateButtonState sees the
                // new text.
                preference.setSummary( ActivityHelper.formatNumber( number, null ) );
                storePreferenceValue( preference.getKey(), number );
                updateButtonState();
                // Returning true lets the EditTextPreference keep the new text, which
                // saveTransferNumber later reads.
                return true;
            }
        } );

        setButtonTitle( R.string.scc04_button_regist );
        setButtonClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                String number = ((EditTextPreference)getPreferenceByKey( keyTransNumber )).getText();
                // Logs the current text, then asks for confirmation; only the dialog's OK sends
                // the number.
                Logger.log( TAG, "Text:" + number );
                CommonDialogFragment.showActivityDialog( RegistTransferNumberActivity.this, 0, null );
            }
        } );
    }

    /**
     * Layout and preference XML come from SccActivity.onCreate; keys, listeners and cached values
     * are applied in onPreferencesReady.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }
}
