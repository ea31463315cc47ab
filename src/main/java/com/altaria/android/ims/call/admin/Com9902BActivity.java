/*
 * Extends the phone number, SIP ID and password screen with a reset menu item, a character filter
 * on the SIP ID field, and nickname and PUID updates driven by the phone number. Choosing the menu
 * item shows dialog id 1 through CommonDialogFragment, createDialog maps that id to a confirmation
 * dialog, and its positive button runs resetAccountPrefs. That method rewrites five store entries
 * and refreshes the three visible preferences. A saved phone number still goes through the base
 * validation and syncPref, which then calls the overridden onTelnoChanged.
 */
package com.altaria.android.ims.call.admin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;

import androidx.preference.EditTextPreference;

import config.ConfigKeys;

import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.util.SipPasswordPreference;
import com.altaria.android.util.SecureEditTextPreference;

import app.calling.AlphaNumericInputFilter;

import p5.SipUri;

import app.log2.Logger;
import app.log2.CommonDialogFragment;

/*
 * <<9902>>電話番号・SIPID・パスワード設定アクティビティクラスになります。
 */
public class Com9902BActivity extends Com9902Activity {

    private Dialog buildResetDialog() {
        return new AlertDialog.Builder(this)
            .setTitle(CallbackBridge.StringIds.resetTitle())
            .setMessage(CallbackBridge.StringIds.resetMessage())
            .setPositiveButton(CallbackBridge.StringIds.yesLabel(),
                               new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int which) {
                                       // Only the positive button acts; the negative button has no
                                       // listener and just closes the dialog.
                                       resetAccountPrefs();
                                   }})
            .setNegativeButton(CallbackBridge.StringIds.noLabel(), null)
            .create();
    }

    private void resetAccountPrefs() {

        {
            String defaultTelNo;// 電話番号
            String defaultPuid; // PUID
            String defaultNick; // ニックネーム
            String defaultPrid; // PRID
            String defaultPass; // パスワード

            //==============================================================================================================
            // store に保存する
            //
            for (int i = 0;;i++) {
                // The loop runs cases 0 to 4 once each, in order, and the default branch at i=5
                // returns. Each entry is read with getString, not readString as the sync methods
                // use, and written back with setString. The widgets for phone number, SIP ID and
                // password are then updated to match.
                switch (i) {
                    case 0:
                        // 電話番号
                        defaultTelNo = store.getString(SECTION, ConfigKeys.TEL_NO);
                        store.setString(SECTION, ConfigKeys.TEL_NO, defaultTelNo);
                        {// 電話番号をPrefへ
                            EditTextPreference pref = (EditTextPreference)getPreferenceByKey("pref_telno");
                            pref.setText(defaultTelNo);
                            // Unlike syncPref, the summary here shows the number as stored,
                            // without formatNumber.
                            pref.setSummary(defaultTelNo);
                        }
                        break;
                    // PUID (case 1) and nickname (case 2) have no preference on this screen, so
                    // only the store is rewritten for them.
                    case 1:
                        // PUID
                        defaultPuid = store.getString("framework.core", 327681);
                        store.setString("framework.core", 327681, defaultPuid);
                        break;
                    case 2:
                        // ニックネーム
                        defaultNick = store.getString(SECTION, ConfigKeys.NICKNAME);
                        store.setString(SECTION, ConfigKeys.NICKNAME, defaultNick);
                        break;
                    case 3:
                        // PRID
                        defaultPrid = store.getString("framework", 196615);  
                        store.setString("framework", 196615, defaultPrid);
                        {// SIPIDをPrefへ
                            EditTextPreference pref = (EditTextPreference)getPreferenceByKey("pref_sipid");
                            pref.setText(defaultPrid);
                            pref.setSummary(defaultPrid);
                        }
                        break;

                    case 4:
                        // パスワード
                        defaultPass = store.getString("beagle", 1245186);
                        store.setString("beagle", 1245186, defaultPass);
                        {// IP電話パスワードをPrefへ
                            SipPasswordPreference pref = (SipPasswordPreference)getPreferenceByKey("pref_passwd");
                            pref.setText(defaultPass);
                            // A char array of the password's length starts as all '\0' characters,
                            // which replace turns into asterisks; a 4-character password shows
                            // "****", the same mask that syncPasswdPref uses.
                            pref.setSummary(new String(new char[defaultPass.length()]).replace('\0', '*'));
                        }
                        break;
                    default:
                        // 書き込み完了
                        return;
                }
            }
        }
    }

    @Override
    protected void onTelnoChanged(String telno) {
        // 電話番号からニックネームとPUIDを更新する
        if (telno != null && telno.length() != 0) {
            // Reached only for a non-empty number; null or empty leaves nickname and PUID
            // unchanged.
            String publicUid = store.readString(SECTION, ConfigKeys.SIP_DOMAIN);
            // The nickname is "int" followed by the number without its first three characters, so
            // "05012345678" becomes "int12345678"; validateTelno admits only 11-digit numbers
            // starting with 050, which leaves eight digits after the cut.
            String nick = "int" + telno.substring(3);
            // The PUID is built from the nickname and the stored SIP domain.
            SipUri puid = new SipUri(1, nick, publicUid, -1);
            Logger.v("Com9902Activity","onTelnoUpdate: telno=[" + telno + "], nickname=[" + nick + "], puid=[" + puid + "]");
            // The PUID's string form goes to framework.core entry 327681, and the nickname goes to
            // NICKNAME.
            store.setString("framework.core", 327681, puid.toString());
            store.setString(SECTION, ConfigKeys.NICKNAME, nick);
        }
    }

    @Override
    protected void syncPasswdPref(boolean save) {
        // Same masking and saving as the base version, but the cast means pref_passwd must be a
        // SipPasswordPreference on this screen.
        SipPasswordPreference pref = (SipPasswordPreference)getPreferenceByKey("pref_passwd");
        if (save == false) {
            String passwd = store.readString("beagle", 1245186);
            pref.setText(passwd);
            pref.setOnPreferenceChangeListener(changeListener);
        }
        String passwd = pref.getText();
        String passwdShow = "";
        for (int i = 0; i < passwd.length(); i++) {
            passwdShow += "*";
        }
        pref.setSummary(passwdShow);
        // 値を保存
        if (save) {
            store.setString("beagle", 1245186, passwd);
        }
    }

    @Override
    public Dialog createDialog(int id, Bundle extras, CommonDialogFragment fragment) {
        // Id 1 is the reset confirmation requested by onOptionsItemSelected; other ids are handled
        // by the base class.
        switch (id) {
            case 1:
                return buildResetDialog();
            default:
                return super.createDialog(id, extras, fragment);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	{// SIPIDに入力フィルタを設定する
    		// Runs after super.onCreate has set the preference fragment; the SIP ID preference
    		// must be a SecureEditTextPreference for this cast.
    		SecureEditTextPreference pref = (SecureEditTextPreference)getPreferenceByKey("pref_sipid");
    		InputFilter[] filter = new InputFilter[] {
    			new AlphaNumericInputFilter() };
    		// The filter acts while the user types, in addition to validateSipId, which checks the
    		// value when it is submitted.
    		pref.applyInputFilters(filter);
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(CallbackBridge.MenuRes.com9902Menu(), menu);

        // Returning true keeps the inflated menu shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == CallbackBridge.ViewIds.resetMenuItem()) {
            CommonDialogFragment.showActivityDialog(this, 1, null);
            return true;
        }

        // Items other than reset return false without reaching super.
        return false;
    }
}
