/*
 * Lets the user choose between forwarding all calls and forwarding only on chosen conditions
 * (unreachable, busy, no response with a ring timeout), then registers the choice through
 * SccCallAction.TRANS_CONDITION. Each radio, checkbox and timeout position is written to
 * MemoryCache as it changes, and loadPreferences reads these back so the screen reopens with the
 * last values. updateButtonState enables the register button only when a call can be placed and,
 * for conditional forwarding, at least one condition is cached as true. When no-response is on,
 * the register button first checks that a timeout was picked, then shows a confirmation dialog
 * whose OK runs saveTransferCondition.
 */
package com.garrebex.voip.android.smartpbx.setting.scc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.util.RadioButtonPreference;

import app.cache.MemoryCache;
import app.log2.CommonDialogFragment;

public class RegistTransferConditionActivity extends SccActivity {

    /**
     * Preference keys read from string resources in initKeys. They are static, so all instances
     * share them, and initKeys must run before any method that looks up a preference or cache
     * entry by key.
     */
    private static String keyAll;
    private static String keySelect;
    private static String keyUnreachable;
    private static String keyBusy;
    private static String keyNoResponse;
    private static String keyTimeout;

    /**
     * Turns a cached timeout position into display text. -1 (no choice stored yet) gives the
     * default text; any other value indexes the entries array and must be within its bounds, e.g.
     * 2 returns the third entry.
     */
    private String timeoutSummary( int value ) {
        if ( value == -1 ) {
            return getString( R.string.scc05_no_response_timeout_default );
        }
        return getResources().getStringArray( R.array.scc_call_timeout_entries )[value];
    }

    private void saveTransferCondition() {
        // Conditions are sent only when the conditional radio is the selected one; otherwise the
        // plain start is used, which carries no conditions.
        if ( keySelect.equals( RadioButtonPreference.getSelectedKey() ) ) {
            // Checkbox states are read from the widgets here, whereas updateButtonState reads the
            // cached copies.
            final boolean unreachable = ((CheckBoxPreference)getPreferenceByKey( keyUnreachable )).isChecked();
            final boolean busy = ((CheckBoxPreference)getPreferenceByKey( keyBusy )).isChecked();
            final boolean noRes = ((CheckBoxPreference)getPreferenceByKey( keyNoResponse )).isChecked();
            // -1 marks that no timeout position has been stored.
            final int pos = MemoryCache.getOrDefault( keyTimeout, -1 );
            // The stored position indexes the values array, which runs parallel to the entries
            // list shown by dialog 1, so position 2 sends the third integer value. When
            // no-response is unchecked or no position is stored, -1 is sent instead.
            final int timeout = noRes && pos != -1 ? getResources().getIntArray( R.array.scc_call_timeout_vals )[pos] : -1;
            SccCallAction.TRANS_CONDITION.startWithCondition( RegistTransferConditionActivity.this, unreachable, busy, noRes, timeout );
        } else {
            SccCallAction.TRANS_CONDITION.start( this );
        }
    }

    @Override
    protected int getPreferenceXml() {
        return R.xml.pref_scc05;
    }

    @Override
    protected void updateButtonState() {
        // 接続状態
        boolean callReady = isCallReady();
        // 未選択状態
        if ( RadioButtonPreference.getSelectedKey() == null ) {
            callReady = false;
        }
        // パラメータ指定ありの場合は、チェックボックスの選択状態によって判定
        if ( keySelect.equals( RadioButtonPreference.getSelectedKey() ) ) {
            // The three cached flags are ORed, so at least one condition must be on. With all
            // three false, callReady becomes false even when a call could be placed; missing cache
            // entries count as false.
            callReady &= MemoryCache.getOrDefault( keyUnreachable, false ) | MemoryCache.getOrDefault( keyBusy, false ) | MemoryCache.getOrDefault( keyNoResponse, false );
        }
        findViewById( android.R.id.button1 ).setEnabled( callReady );
    }

    @Override
    public Dialog createDialog( int id, Bundle extra, CommonDialogFragment frag ) {
        // Dialog ids match those passed to showActivityDialog: 0 confirms registration, 1 picks
        // the no-response timeout and 2 reports a missing timeout. Other ids go to the base class.
        switch ( id ) {
        case 0:
            return new AlertDialog.Builder( this ).setTitle( R.string.scc05_regist_dlg_title ).setMessage( R.string.scc05_regist_dlg_message ).setPositiveButton( R.string.common_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    saveTransferCondition();
                }
            } ).setNeutralButton( R.string.common_cancel, null ).create();

        case 1:
            return new AlertDialog.Builder( this ).setTitle( R.string.scc05_no_response_timeout_dialog_title ).setItems( R.array.scc_call_timeout_entries, new DialogInterface.OnClickListener() {

                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    // which is the tapped row's position in the entries array. It is stored as the
                    // timeout position, which saveTransferCondition later maps to a value and
                    // timeoutSummary maps to text.
                    storePreferenceValue( keyTimeout, which );
                    getPreferenceByKey( keyTimeout ).setSummary( timeoutSummary( which ) );
                }
            } ).create();
        case 2:
            return new AlertDialog.Builder( this ).setMessage( R.string.scc05_no_response_timeout_error_message ).setNeutralButton( R.string.scc05_button_close, null ).create();
        }
        return super.createDialog( id, extra, frag );
    }

    @Override
    protected void initKeys() {
        keyAll = getString( R.string.scc05_key_all );
        keySelect = getString( R.string.scc05_key_select );
        keyUnreachable = getString( R.string.scc05_key_unreachable );
        keyBusy = getString( R.string.scc05_key_busy );
        keyNoResponse = getString( R.string.scc05_key_no_response );
        keyTimeout = getString( R.string.scc05_key_timeout );
    }

    /**
     * If both radio flags are cached as true, the all-calls radio wins; checkboxes default to
     * unchecked, and a missing timeout shows the default summary through the -1 case.
     */
    @Override
    protected void loadPreferences() {
        // 保存済みの値を適用
        if ( MemoryCache.getOrDefault( keyAll, false ) ) {
            ((RadioButtonPreference)getPreferenceByKey( keyAll )).selectKey();
        } else if ( MemoryCache.getOrDefault( keySelect, false ) ) {
            ((RadioButtonPreference)getPreferenceByKey( keySelect )).selectKey();
        }
        ((CheckBoxPreference)getPreferenceByKey( keyUnreachable )).setChecked( MemoryCache.getOrDefault( keyUnreachable, false ) );
        ((CheckBoxPreference)getPreferenceByKey( keyBusy )).setChecked( MemoryCache.getOrDefault( keyBusy, false ) );
        ((CheckBoxPreference)getPreferenceByKey( keyNoResponse )).setChecked( MemoryCache.getOrDefault( keyNoResponse, false ) );
        final int timeout = MemoryCache.getOrDefault( keyTimeout, -1 );
        getPreferenceByKey( keyTimeout ).setSummary( timeoutSummary( timeout ) );
    }

    @Override
    protected void bindListeners() {

        // 全電話
        getPreferenceByKey( keyAll ).setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick( Preference preference ) {
                ((RadioButtonPreference)preference).selectKey();
                // Returning false leaves the click unconsumed, so the rest of the preference's
                // click handling still runs after selectKey.
                return false;
            }
        } );
        // Radio changes go to the shared SccActivity handler, which caches the value and refreshes
        // the button.
        getPreferenceByKey( keyAll ).setOnPreferenceChangeListener( this );

        // 条件指定
        getPreferenceByKey( keySelect ).setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick( Preference preference ) {
                ((RadioButtonPreference)preference).selectKey();
                return false;
            }
        } );
        getPreferenceByKey( keySelect ).setOnPreferenceChangeListener( this );

        // ...に転送 不達の場合
        getPreferenceByKey( keyUnreachable ).setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue ) {
                storePreferenceValue( preference.getKey(), newValue );
                updateButtonState();
                // Returning true lets the checkbox accept the new state, which
                // saveTransferCondition later reads back from the widget.
                return true;
            }
        } );

        // ...に転送 話し中
        getPreferenceByKey( keyBusy ).setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue ) {
                storePreferenceValue( preference.getKey(), newValue );
                updateButtonState();
                return true;
            }
        } );

        // ...に転送 応答無し
        getPreferenceByKey( keyNoResponse ).setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue ) {
                storePreferenceValue( preference.getKey(), newValue );
                updateButtonState();
                return true;
            }
        } );

        // 無応答時の呼出し時間の選択
        getPreferenceByKey( keyTimeout ).setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick( Preference preference ) {
                // Opens dialog 1, the timeout list; the timeout is stored only from that dialog's
                // item listener.
                CommonDialogFragment.showActivityDialog( RegistTransferConditionActivity.this, 1, null );
                return false;
            }
        } );

        // 登録ボタン
        setButtonTitle( R.string.scc05_button_regist );
        setButtonClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // Only conditional forwarding needs the timeout check; all-calls forwarding goes
                // straight to confirmation.
                if ( keySelect.equals( RadioButtonPreference.getSelectedKey() ) ) {
                    final boolean noRes = ((CheckBoxPreference)getPreferenceByKey( keyNoResponse )).isChecked();
                    // 無応答にチェックされていて無応答時の呼出し時間が未選択の場合
                    if ( noRes && MemoryCache.get( keyTimeout ) == null ) {
                        // Dialog 2 tells the user a timeout is needed, and registration stops here
                        // until one is stored.
                        CommonDialogFragment.showActivityDialog( RegistTransferConditionActivity.this, 2, null );
                        return;
                    }
                }
                CommonDialogFragment.showActivityDialog( RegistTransferConditionActivity.this, 0, null );
            }
        } );
    }

    /**
     * Layout and preference XML come from SccActivity.onCreate through getPreferenceXml; keys,
     * listeners and cached values are applied later in onPreferencesReady.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }
}
