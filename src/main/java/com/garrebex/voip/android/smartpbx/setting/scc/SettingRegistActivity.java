/*
 * Menu screen that opens the forwarding-number, forwarding-condition and answer-condition screens
 * when their entries are tapped. It sets its own layout and preference XML in onCreate and, unlike
 * the SccActivity screens, has no action button or call-state tracking. Once preferences are
 * ready, keys are read before listeners are bound, because binding looks up preferences by key.
 */
package com.garrebex.voip.android.smartpbx.setting.scc;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.BasePreferenceActivity;

import app.log2.Logger;

public class SettingRegistActivity extends BasePreferenceActivity {

    public static final String TAG;

    /**
     * Static keys set by initKeys and shared by all instances.
     */
    private static String keyTransNumber;
    private static String keyTransCondition;
    private static String keyAnswerCondition;

    static {
        TAG = "SettingRegistActivity";
    }

    private void initKeys() {
        keyTransNumber = getString( R.string.scc03_key_trans_number );
        keyTransCondition = getString( R.string.scc03_key_trans_condition );
        keyAnswerCondition = getString( R.string.scc03_key_answer_condition );
    }

    private void bindListeners() {

        // 転送先の電話番号設定
        getPreferenceByKey( keyTransNumber ).setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick( Preference preference ) {
                // Each entry starts its screen with a plain intent that carries no extras.
                Intent intent = new Intent( SettingRegistActivity.this, RegistTransferNumberActivity.class );
                startActivity( intent );
                // Returning false leaves the click unconsumed, so the preference's remaining click
                // handling still runs after the activity is started.
                return false;
            }
        } );

        // 転送条件の設定
        getPreferenceByKey( keyTransCondition ).setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick( Preference preference ) {
                Intent intent = new Intent( SettingRegistActivity.this, RegistTransferConditionActivity.class );
                startActivity( intent );
                return false;
            }
        } );

        // 応答条件の設定
        getPreferenceByKey( keyAnswerCondition ).setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick( Preference preference ) {
                Intent intent = new Intent( SettingRegistActivity.this, RegistAnswerConditionActivity.class );
                startActivity( intent );
                return false;
            }
        } );
    }

    @Override
    public void onPreferencesReady() {
        // initKeys runs first so that bindListeners can find the preferences by key.
        initKeys();
        bindListeners();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        Logger.log( TAG, "onCreate." );
        // Uses its own layout rather than the button layout the SccActivity screens share.
        setContentView( R.layout.scc03_preferences );
        setPreferenceFragment( R.xml.pref_scc03 );
    }
}
