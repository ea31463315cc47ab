/*
 * Keeps the phone number, SIP ID and password on an admin preference screen in step with a
 * SettingsHandler store. onResume creates the store, loadPrefs copies each stored value into its
 * EditTextPreference and attaches PrefValidator, and only then is PrefsWatcher registered. An edit
 * first passes through PrefValidator, whose validate methods show an error dialog and reject bad
 * input. An accepted value is persisted to the default SharedPreferences, PrefsWatcher receives
 * its key, and syncPref runs with save set to write it back into the store. onPause unregisters
 * the watcher, so no store writes happen while the screen is paused.
 */
package com.altaria.android.ims.call.admin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;

import app.calling.ActivityHelper;
import app.calling.DialogHelper;

import app.ims.service.SettingsHandler;

import app.log2.Logger;

import app.analytics2.VoipUtils;

/*
 * （管理者）電話番号・SIPID・パスワード設定アクティビティクラスになります。
 */
public class Com9902Activity extends BasePreferenceActivity implements ConfigAccessor {

    // ----------------------------------------------------------------------
    // 定数・変数

    /* Activityで必要な共有変数はprotectedで修飾している */
    /** プリファレンス関連リソースを簡単に参照できるように使う */
    protected SettingsHandler store;
    /** プリファレンスの値が変更されたときに呼ばれるリスナー */
    protected final PrefValidator changeListener = new PrefValidator();
    /** プリファレンス変更リスナ */
    private final PrefsWatcher prefsListener = new PrefsWatcher();

    /** 電話番号の値が変更されたときの処理 */
    protected void onTelnoChanged(String telno) {
        // Hook that syncPref calls after a new phone number is saved; this version only reads the
        // SIP domain entry, and Com9902BActivity overrides it to derive the nickname and PUID from
        // the number.
        store.readString(SECTION, ConfigKeys.SIP_DOMAIN);
    }

    /**
     * 特定の項目をプリファレンスと同期するヘルパー関数
     *
     * @param prefs プリファレンス
     * @param key プリファレンス項目
     * @param save true ならPreff⇒保存領域、false なら保存領域⇒Prefへ
     */
    protected void syncPref(SharedPreferences prefs, String key, boolean save) {

        // Dispatch by preference key; a key that matches none of the three branches leaves both
        // the widget and the store untouched.
        if ("pref_telno".equals(key)) {// キーが"pref_telno"　電話番号
            EditTextPreference pref = (EditTextPreference) getPreferenceByKey("pref_telno");
            // Load direction only: copy the stored number into the widget and attach the
            // validator, so that later edits are checked before they are persisted.
            if (false == save) {
                String tel = store.readString(SECTION, ConfigKeys.TEL_NO);
                pref.setText(tel);
                pref.setOnPreferenceChangeListener(changeListener);//電話番号の値が変更されたときに呼ばれるリスナーを設定する
            }
            // Both directions read the widget text afterwards, so the summary reflects what the
            // widget holds, whether it was just loaded or just edited.
            String telno = pref.getText();
            // The summary shows the number as formatted by ActivityHelper.formatNumber, while the
            // store receives the unformatted widget text.
            pref.setSummary(ActivityHelper.formatNumber(telno, null));//設定完了の値を表示する
            // 値を保存
            if (save) {
                store.readString(SECTION, ConfigKeys.SIP_DOMAIN);
                store.setString(SECTION, ConfigKeys.TEL_NO, telno);
                // Runs only on save, after TEL_NO has been written; the subclass uses it to
                // rewrite nickname and PUID.
                onTelnoChanged(telno);//電話番号の値が変更されたときの処理をする。このメソッドはオーバーライドされる。
            }
        } else if ("pref_sipid".equals(key)) {// "pref_sipid"　SIPID
        	EditTextPreference pref = (EditTextPreference) getPreferenceByKey("pref_sipid");
        	if (false == save) {
        		// The SIP ID is kept in the framework section under entry 196615, the same entry
        		// that Com9902BActivity resets and Com9903Activity edits as the private UID.
        		String publicUid = store.readString("framework", 196615);
        		pref.setText(publicUid);
        		pref.setOnPreferenceChangeListener(changeListener);//SIPIDの値が変更されたときに呼ばれるリスナーを設定する
        	}
        	String sipid = pref.getText();
        	pref.setSummary(sipid);//設定完了の値を表示する
        	// 値を保存
        	if (save) {
        		// Unlike the phone number, saving the SIP ID calls no follow-up hook.
        		store.setString("framework", 196615, sipid);
        	}        
        }
        else if ("pref_passwd".equals(key))//"pref_passwd"　パスワード
        {
        	// Password handling lives in its own overridable method; Com9902BActivity overrides it
        	// to cast to SipPasswordPreference.
        	syncPasswdPref(save);
        }
    }
   
    /**
     * 各プリファレンスに保存領域の値を反映する。
     * パスワードの値は、値の数分アスタリスクで表示する。
     */
    protected void loadPrefs() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Load order is phone number, SIP ID, then password; every call passes save=false, so
        // nothing is written to the store here.
        syncPref(prefs, "pref_telno",false);//電話番号
        syncPref(prefs, "pref_sipid",false);//SIPID
        syncPref(prefs, "pref_passwd",false);//パスワード
    }

    /**
     * PasswdをPrefと同期するヘルパー関数
     *
     */
    protected void syncPasswdPref(boolean save) {
        // The cast requires the pref_passwd preference to be an EditTextPreference or a subclass
        // of it.
        EditTextPreference pref = (EditTextPreference)getPreferenceByKey("pref_passwd");
        if (save == false) {
            String passwd = store.readString("beagle", 1245186);
            pref.setText(passwd);
            pref.setOnPreferenceChangeListener(changeListener);
        }
        String passwd = pref.getText();
        String passwdShow = "";
        // One asterisk per character masks the password in the summary: a 6-character password
        // shows as "******", and an empty one gives an empty summary.
        for (int i = 0; i < passwd.length(); i++) {
            passwdShow += "*";
        }
        pref.setSummary(passwdShow);
        // 値を保存
        if (save) {
            // The password is stored as entered; only the summary is masked.
            store.setString("beagle", 1245186, passwd);
        }
    }

     /** パスワードのバリデーションを行う
     * @return true バリデーションOK
     * @return false バリデーションエラー
     */
    protected boolean validatePasswd(String newValue) {
        // Null and empty values are rejected first. Each failure shows a one-button dialog whose
        // button only closes it, and returns false so that PrefValidator refuses the change.
        if (newValue == null || newValue.length()==0) {
        	Dialog dialog = new AlertDialog.Builder(this)
            .setMessage(CallbackBridge.StringIds.passwdEmptyMessage())
    		.setNeutralButton(CallbackBridge.StringIds.okLabel(), new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog, int which){
        	    }
            }).create();
        	dialog.show();
    		DialogHelper.onDialogDismissed(Com9902Activity.this, dialog);
    		
            return false;
        } else if (!newValue.matches("[!-~]+")) {
        	// The pattern [!-~]+ accepts one or more ASCII characters from '!' through '~', so
        	// spaces, control characters and non-ASCII letters fail: "pass word" is rejected,
        	// "p@ss!9" is accepted.
        	Dialog dialog = new AlertDialog.Builder(this)
            .setMessage(CallbackBridge.StringIds.passwdInvalidMessage())
    		.setNeutralButton(CallbackBridge.StringIds.okLabel(), new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog, int which){
        	    }
            }).create();
        	dialog.show();
    		DialogHelper.onDialogDismissed(Com9902Activity.this, dialog);
    		
            return false;
        }

        return true;
    }

   /** SIPIDのバリデーションを行う
    * @return true バリデーションOK
    * @return false バリデーションエラー
    */
   protected boolean validateSipId(String newValue) {
       // The same two checks as validatePasswd, with SIP ID messages: the value must be non-empty
       // and contain only printable ASCII without spaces.
       if (newValue == null || newValue.length()==0) {
       	Dialog dialog = new AlertDialog.Builder(this)
       	.setMessage(CallbackBridge.StringIds.sipIdEmptyMessage())
   		.setNeutralButton(CallbackBridge.StringIds.okLabel(), new DialogInterface.OnClickListener(){
   			public void onClick(DialogInterface dialog, int which){
       	    }
           }).create();
       	dialog.show();
   		DialogHelper.onDialogDismissed(Com9902Activity.this, dialog);
   		
           return false;
       } else if (!newValue.matches("[!-~]+")) {
       	Dialog dialog = new AlertDialog.Builder(this)
           .setMessage(CallbackBridge.StringIds.sipIdInvalidMessage())
   		.setNeutralButton(CallbackBridge.StringIds.okLabel(), new DialogInterface.OnClickListener(){
   			public void onClick(DialogInterface dialog, int which){
       	    }
           }).create();
       	dialog.show();
   		DialogHelper.onDialogDismissed(Com9902Activity.this, dialog);
   		
           return false;
       }

       return true;
   }

    /** 電話番号のバリデーションを行う
     * @return true バリデーションOK
     * @return false バリデーションエラー
     */
    protected boolean validateTelno(String newValue) {
        // The checks run in a fixed order and the first failure picks the message: empty, longer
        // than 11, shorter than 11, not starting with 050, then any non-digit.
        if (newValue == null || newValue.length()==0) {
        	Dialog dialog = new AlertDialog.Builder(this)
        	.setMessage(CallbackBridge.StringIds.telnoEmptyMessage())
    		.setNeutralButton(CallbackBridge.StringIds.okLabel(), new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog, int which){
        	    }
            }).create();
        	dialog.show();
    		DialogHelper.onDialogDismissed(Com9902Activity.this, dialog);
    		
            return false;
        } else if (newValue.length() > 11) {
        	// Reached for more than 11 characters, for example "050123456789" with 12.
        	Dialog dialog = new AlertDialog.Builder(this)
            .setMessage(CallbackBridge.StringIds.telnoTooLongMessage())
    		.setNeutralButton(CallbackBridge.StringIds.okLabel(), new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog, int which){
        	    }
            }).create();
        	dialog.show();
    		DialogHelper.onDialogDismissed(Com9902Activity.this, dialog);
    		
            return false;
        } else if (newValue.length() < 11) {
        	// Reached for fewer than 11 characters, for example "0501234567" with 10.
        	Dialog dialog = new AlertDialog.Builder(this)
            .setMessage(CallbackBridge.StringIds.telnoTooShortMessage())
    		.setNeutralButton(CallbackBridge.StringIds.okLabel(), new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog, int which){
        	    }
            }).create();
        	dialog.show();
    		DialogHelper.onDialogDismissed(Com9902Activity.this, dialog);
    		
            return false;
        } else if (!newValue.startsWith("050")) {
        	// The length is exactly 11 here, so only the prefix is tested; "09012345678" fails.
        	Dialog dialog = new AlertDialog.Builder(this)
           .setMessage(CallbackBridge.StringIds.telnoPrefixMessage())
 		.setNeutralButton(CallbackBridge.StringIds.okLabel(), new DialogInterface.OnClickListener(){
 			public void onClick(DialogInterface dialog, int which){
     	    }
         }).create();
 	dialog.show();
		DialogHelper.onDialogDismissed(Com9902Activity.this, dialog);
		
            return false;
        } else {
            // The digit check comes last, so "050-1234567" (11 characters, 050 prefix) gets here
            // and fails at the hyphen, while "05012345678" passes every check and returns true.
            int checkLength = newValue.length();
            for (int i = 0; i < checkLength; i++) {
                char ch = newValue.charAt(i);
                // Compares against the character codes '0' to '9', so full-width and other Unicode
                // digits are rejected as well.
                if (ch < '0' ||  ch > '9') {
                	Dialog dialog = new AlertDialog.Builder(this)
                    .setMessage(CallbackBridge.StringIds.telnoNotNumericMessage())
            		.setNeutralButton(CallbackBridge.StringIds.okLabel(), new DialogInterface.OnClickListener(){
            			public void onClick(DialogInterface dialog, int which){
                	    }
                    }).create();
                	dialog.show();
            		DialogHelper.onDialogDismissed(Com9902Activity.this, dialog);
            		
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Only the preference fragment is set up here; values are loaded in onResume, once the store
     * exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Logger.d("Com9902Activity","onCreate");
        super.onCreate(savedInstanceState);
        this.setPreferenceFragment(CallbackBridge.ConfigProvider.com9902Preferences());
        ActivityHelper.init(this);
    }
    
    @Override
    public void onPause() {
    	Logger.d("Com9902Activity","onPause");
        super.onPause();
        // プリファレンス変更監視を無効にする
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Pairs with the registration in onResume, so that preference writes made while the screen
        // is paused are not synced to the store.
        pref.unregisterOnSharedPreferenceChangeListener(prefsListener);
        VoipUtils.markUsage(this);
    }

    /**
     * A new SettingsHandler is created on every resume, before loadPrefs, because every sync
     * method reads and writes through store.
     */
    @Override
    public void onResume() {
    	Logger.d("Com9902Activity","onResume");
        super.onResume();
        // プリファレンスストア
        this.store = new SettingsHandler(this);
        // View初期化
        loadPrefs();
        // プリファレンス変更監視を有効にする
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered after loadPrefs, so that any preference writes that setText causes during
        // loading are not handed back to syncPref as saves.
        pref.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    // ==============================================================================================
    // private classes
    // ==============================================================================================
    /**
     * プリファレンスの値が変更された時の処理を実装
     */
    private class PrefValidator implements Preference.OnPreferenceChangeListener {
        /**
         * Called before a new value is applied; returning false discards the edit, so invalid
         * input never reaches SharedPreferences or PrefsWatcher.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String pref = preference.getKey();//キー取得
            String value = (String)newValue;//値を取得
            // The password's new value is left out of the log line; for other keys it is logged.
            Logger.v("Com9902Activity","onPreferenceChange Key:" + pref
                    + ("pref_passwd".equals(pref) ? "" : " newValue:" + value));

            //値が画面上のプリファレンスに適用された段階で呼ばれるリスナー
            if ("pref_telno".equals(pref)) {//電話番号のキーと一致した場合、電話番号のバリデーション
                if (!validateTelno(value))
                {
                    return false;
                }
            }
            else if ("pref_sipid".equals(pref)) {//sipidのキーと一致した場合、sipidのバリデーション
                if (!validateSipId(value)) {
                    return false;
                }
            }
            else if ("pref_passwd".equals(pref)) {//パスワードのキーと一致した場合、パスワードのバリデーション
                if (!validatePasswd(value)) {
                    return false;
                }
            }

            // Keys other than the three validated ones are accepted unchecked.
            return true;
        }
    }

    /**
     * プリファレンスの値が保存された時の処理を実装
     */
    private class PrefsWatcher implements SharedPreferences.OnSharedPreferenceChangeListener {

        //保存領域に保存された値が変更された時に呼ばれるリスナー
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        	Logger.d("Com9902Activity","onSharedPreferenceChanged; key=[" + key + "]");
            // A null key is dropped; every other key goes to syncPref with save=true, which
            // ignores keys it has no branch for.
            if (key == null) {
                return;
            }
            syncPref(prefs, key, true);///特定の項目をプリファレンスと同期する。
        }
    }
}
