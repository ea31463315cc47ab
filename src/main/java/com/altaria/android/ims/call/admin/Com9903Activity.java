/*
 * Admin screen for SIP connection settings, mirroring each value between a preference widget and a
 * SettingsHandler store: P-CSCF address and port, public and private UIDs, home domain, nickname,
 * SIP domain, four on/off flags and a TCP connect timeout. onPrefChanged maps each key to its sync
 * method. loadAllPrefs calls it with save=false for every key during onResume, and ChangeWatcher
 * calls it with save=true whenever a value is persisted. Saving the nickname or SIP domain also
 * rebuilds the public UID and reloads its widget. Some saves notify the application's push
 * handler.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceManager;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.altaria.android.ims.call.BaseComApplication;
import helper.AppHelper;
import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;

import h5.PuidLoadException;

import java.text.MessageFormat;

import app.ims.service.SettingsHandler;

import p5.SipUri;

import app.log2.Logger;

import app.analytics2.VoipUtils;

public class Com9903Activity extends BasePreferenceActivity {

    // ==============================================================================================
    // private classes
    // ==============================================================================================

    /**
     * プリファレンスの値が保存された時の処理を実装
     */
    private class ChangeWatcher implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // A null key is dropped; all other keys go to onPrefChanged, which ignores keys it has
            // no branch for, including the pref_manual_* keys that storePref writes.
            Logger.d("Com9903Activity","onSharedPreferenceChanged; key=[" + key + "]");
            if (key == null) {
                return;
            }
            onPrefChanged(prefs, key, true);
        }
    }

    // ----------------------------------------------------------------------
    // 定数・変数

    protected SettingsHandler store;
    /**
     * Assigned in onResume and used by onPause, so onPause relies on an earlier onResume.
     */
    private SharedPreferences prefs;
    private final ChangeWatcher prefsListener = new ChangeWatcher();

    /**
     * 特定の項目をプリファレンスと同期するヘルパー関数
     *
     * @param prefs プリファレンス
     * @param save trueなら画面側⇒内部へ保存。falseなら内部から画面へ反映。
     */
    private void syncHomeDomain(SharedPreferences prefs, boolean save) {
        EditTextPreference pref = (EditTextPreference)getPreferenceByKey("pref_home_domain");
        String text;
        if (save == true) {
            text = pref.getText();
            // Also records the text under pref_manual_home in the default preferences; that write
            // fires ChangeWatcher again, but onPrefChanged has no branch for the key, so nothing
            // further happens.
            storePref("pref_manual_home", text);
            store.setString("framework", 327681, text);
        } else {
            try {
                // Loading goes through getSetting and toString; if that throws PuidLoadException,
                // the raw readString value is shown in the summary only and the widget keeps its
                // previous text.
                text = store.getSetting("framework", 327681).toString();
                pref.setText(text);
            } catch (PuidLoadException ex) {
                Logger.i("Com9903Activity", "failed to load home domain", ex);
                text = store.readString("framework", 327681);
            }
        }
        pref.setSummary(text);
    }

    /**
     * 特定の項目をプリファレンスと同期するヘルパー関数
     *
     * @param prefs プリファレンス
     * @param save trueなら画面側⇒内部へ保存。falseなら内部から画面へ反映。
     */
    private void syncNickname(SharedPreferences prefs, boolean save) {
        EditTextPreference pref = (EditTextPreference)getPreferenceByKey("pref_nickname");
        String nickname;
        if (save == true) {
            nickname = pref.getText();
            store.setString(ConfigAccessor.SECTION, ConfigKeys.NICKNAME, nickname);
            // nickname 変更に伴い puid を更新
            String publicHandle = store.readString(ConfigAccessor.SECTION, ConfigKeys.SIP_DOMAIN);
            // Saving the nickname rebuilds the public UID from it and the stored SIP domain and
            // stores it in framework.core entry 327681. syncPublicUid with save=false then
            // refreshes that widget and summary without notifying the push handler.
            SipUri puid = new SipUri(1, nickname, publicHandle, -1);
            store.setString("framework.core", 327681, puid.toString());
            syncPublicUid(prefs, false);
        } else {
            nickname = store.readString(ConfigAccessor.SECTION, ConfigKeys.NICKNAME);
            pref.setText(nickname);
        }
        pref.setSummary(nickname);
    }

    /**
     * 特定の項目をプリファレンスと同期するヘルパー関数
     *
     * @param prefs プリファレンス
     * @param save trueなら画面側⇒内部へ保存。falseなら内部から画面へ反映。
     */
    private void syncPcscfAddr(SharedPreferences prefs, boolean save) {
        EditTextPreference pref = (EditTextPreference)getPreferenceByKey("pref_pcscf_addr");
        if (save == false) { // read
            // Only the load path sets the widget; the summary always comes from the widget text.
            String primaryPcscf = store.readString("framework", 262147);
            pref.setText(primaryPcscf);
        }
        String text = pref.getText();
        pref.setSummary(text);
        if (save == true) {
            // After saving, the application's push handler is told about the new address; this
            // needs the application to be a BaseComApplication whose push handler is an AppHelper,
            // or the casts throw ClassCastException.
            store.setString("framework", 262147, text);
            ((AppHelper) ((BaseComApplication) getApplicationContext()).getPushHandler()).onPcscfAddressChanged(this);
        }
    }

    /**
     * 特定の項目をプリファレンスと同期するヘルパー関数
     *
     * @param prefs プリファレンス
     * @param save trueなら画面側⇒内部へ保存。falseなら内部から画面へ反映。
     */
    private void syncPrivateUid(SharedPreferences prefs, boolean save) {
        EditTextPreference pref = (EditTextPreference)getPreferenceByKey("pref_private_uid");
        String text;
        if (save == true) {
            text = pref.getText();
            // Like the home domain, the private UID is also written under pref_manual_prid, a key
            // that onPrefChanged ignores.
            storePref("pref_manual_prid", text);
            store.setString("framework", 196615, text);
        } else {
            text = store.readString("framework", 196615);
            pref.setText(text);
        }
        pref.setSummary(text);
    }

    /**
     * 特定の項目をプリファレンスと同期するヘルパー関数
     *
     * @param prefs プリファレンス
     * @param save trueなら画面側⇒内部へ保存。falseなら内部から画面へ反映。
     */
    private void syncPublicUid(SharedPreferences prefs, boolean save) {
        EditTextPreference pref = (EditTextPreference)getPreferenceByKey("pref_public_uid");
        String text;
        if (save == true) {
            text = pref.getText();
            // The saved text goes to pref_manual_puid and to framework.core entry 327681, and the
            // push handler is then notified, with the same cast requirements as syncPcscfAddr.
            storePref("pref_manual_puid", text);
            store.setString("framework.core", 327681, text);
            ((AppHelper) ((BaseComApplication) getApplicationContext()).getPushHandler()).onPuidChanged(this);
        } else {
            try {
                // Same fallback as the home domain: on PuidLoadException only the summary shows
                // the raw stored string.
                text = store.getSetting("framework.core", 327681).toString();
                pref.setText(text);
            } catch (PuidLoadException ex) {
                Logger.i("Com9903Activity", "failed to load public uid", ex);
                text = store.readString("framework.core", 327681);
            }
        }
        pref.setSummary(text);
    }

    /**
     * 特定の項目をプリファレンスと同期するヘルパー関数
     *
     * @param prefs プリファレンス
     * @param save trueなら画面側⇒内部へ保存。falseなら内部から画面へ反映。
     */
    private void syncSipDomain(SharedPreferences prefs, boolean save) {
        EditTextPreference pref = (EditTextPreference)getPreferenceByKey("pref_sip_domain");
        String domain;
        if (save == true) {
            domain = pref.getText();
            store.setString(ConfigAccessor.SECTION, ConfigKeys.SIP_DOMAIN, domain);
            // sip domain 変更に伴い puid を更新
            String nickname = store.readString(ConfigAccessor.SECTION, ConfigKeys.NICKNAME);
            // The public UID is rebuilt from the stored nickname and the new domain, mirroring
            // syncNickname, and its widget is reloaded.
            SipUri puid = new SipUri(1, nickname, domain, -1);
            store.setString("framework.core", 327681, puid.toString());

            syncPublicUid(prefs, false);
        } else {
            domain = store.readString(ConfigAccessor.SECTION, ConfigKeys.SIP_DOMAIN);
            pref.setText(domain);
        }
        pref.setSummary(domain);
    }

    /**
     * 特定の項目をプリファレンスと同期するヘルパー関数
     *
     * @param prefs プリファレンス
     * @param save trueなら画面側⇒内部へ保存。falseなら内部から画面へ反映。
     */
    private void syncPcscfPort(SharedPreferences prefs, boolean save) {
        EditTextPreference pref = (EditTextPreference)getPreferenceByKey("pref_pcscf_port");
        int port;
        if ( save == false ) {
            pref.setText(Integer.toString(store.readInt("framework", 65555)));
        }
        try {
            // Integer.valueOf also throws NumberFormatException for null text, so empty, null or
            // non-numeric input falls back to the stored port and the widget is reset to it.
            port = Integer.valueOf(pref.getText());
        } catch (NumberFormatException ex) {
            port = store.readInt("framework", 65555);
            pref.setText(Integer.toString(port));
        }
        // The summary pattern receives the port and the port after it, for example 5060 and 5061.
        pref.setSummary(MessageFormat.format(getString(CallbackBridge.StringIds.pcscfPortSummary()), port,(port + 1)));
        if ( save == true ) {
            // On save the parsed value is stored; after a fallback this is the port that was
            // already stored.
            store.setInt("framework", 65555, port);
        }
    }

    /**
     * 入力された値を直接内部保存領域Pref領域に保存する
     *
     * @param key プリファレンス項目Key
     * @param value 項目Value
     */
    private void storePref(String key, String value) {
        Logger.d("Com9903Activity","storePref. key=[" + key + "], value=[" + value + "]");
        // Writes straight to the default SharedPreferences and bypasses the widgets; commit writes
        // synchronously before it returns.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * プリファレンスを内部設定値に同期
     *
     * @param key プリファレンス項目
     * @param section 対応する内部ストレージセクション
     * @param bitPos 対応する内部ストレージのビット番号
     * @param save trueなら画面側⇒内部へ保存。falseなら内部から画面へ反映。
     * @return ビットが0⇒false 1⇒true
     */
    protected boolean syncCheckPref(String key, String section, int bitPos, boolean save) {
        CheckBoxPreference pref = (CheckBoxPreference)getPreferenceByKey(key);
        // A missing checkbox throws IllegalArgumentException here, whereas syncIntPref silently
        // skips a missing key.
        if (pref == null) {throw new IllegalArgumentException();}
        // In either direction, the returned value is the checkbox state after syncing.
        if (save) {
            boolean checked = pref.isChecked();
            store.setBoolean(section, bitPos, checked);
            return checked;
        } else {
            boolean enabled = store.isEnabledFor(section, bitPos);
            pref.setChecked(enabled);
            return enabled;
        }
    }

    /**
     * プリファレンスを内部設定値に同期
     *
     * @param key プリファレンス項目
     * @param section 対応する内部ストレージセクション
     * @param bitPos 対応する内部ストレージの項目番号
     * @param save trueなら画面側⇒内部へ保存。falseなら内部から画面へ反映。
     */
    protected void syncIntPref(String key, String section, int bitPos, boolean save) {
        EditTextPreference pref = (EditTextPreference)getPreferenceByKey(key);
        if(pref != null){
            if(save == false) {
                int timeout = store.readInt(section, bitPos);
                pref.setText(Integer.toString(timeout));
            }
            // The getInt value is used only for the summary: when the current value equals it, "
            // (default)" is appended, so the summary shows "30 (default)" when getInt also gives
            // 30, and just "45" otherwise.
            int defaultValue = store.getInt(section, bitPos);
            String value = pref.getText();
            int cur;
            try {
                // Non-numeric or null text falls back to the readInt value and resets the widget,
                // as in syncPcscfPort.
                cur = Integer.valueOf(value);
            } catch (NumberFormatException ex) {
                // 数値でない入力は保存済みの値に戻す
                cur = store.readInt(section, bitPos);
                value = Integer.toString(cur);
                pref.setText(value);
            }
            pref.setSummary( (cur == defaultValue) ? value + " (default)" : value );
            if ( save == true ) {
                store.setInt(section, bitPos, cur);
            }
        }
    }

    /**
     * プリファレンス保存時の処理を一元化
     *
     * @param key プリファレンス項目
     * @param save trueなら画面側⇒内部へ保存。falseなら内部から画面へ反映。
     */
    protected void onPrefChanged(SharedPreferences prefs, String key, boolean save) {
        // Keys without a branch are ignored; the four check items map to entries in framework.core
        // or framework, and the TCP timeout maps to framework entry 65563.
        if ("pref_pcscf_addr".equals(key)) {
            syncPcscfAddr(prefs, save);
        } else if ("pref_pcscf_port".equals(key)) {
            syncPcscfPort(prefs, save);
        } else if ("pref_public_uid".equals(key)) {
            syncPublicUid(prefs, save);
        } else if ("pref_private_uid".equals(key)) {
            syncPrivateUid(prefs, save);
        } else if ("pref_home_domain".equals(key)) {
            syncHomeDomain(prefs, save);
        } else if ("pref_nickname".equals(key)) {
            syncNickname(prefs, save);
        } else if ("pref_sip_domain".equals(key)) {
            syncSipDomain(prefs, save);
        } else if ("pref_clear_reg".equals(key)) {
            syncCheckPref(key, "framework.core", 131073, save);
        } else if ("pref_sip_outbound".equals(key)) {
            syncCheckPref(key, "framework", 131084, save);
        } else if ("pref_force_outbound".equals(key)) {
            syncCheckPref(key, "framework", 131085, save);
        } else if ("pref_delay_retrans_200invite".equals(key)) {
            syncCheckPref(key, "framework", 131095, save);
        } else if ("pref_tcp_connect_timeout".equals(key)) {
            syncIntPref(key, "framework", 65563, save);
        }
    }

    /** 各プリファレンスに対して保存設定値を復帰する。 */
    protected void loadAllPrefs() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Every key is loaded with save=false, so nothing is written to the store and no push
        // handler is notified during loading.
        onPrefChanged(prefs, "pref_pcscf_addr", false);
        onPrefChanged(prefs, "pref_pcscf_port", false);
        onPrefChanged(prefs, "pref_public_uid", false);
        onPrefChanged(prefs, "pref_private_uid", false);
        onPrefChanged(prefs, "pref_home_domain", false);
        onPrefChanged(prefs, "pref_nickname", false);
        onPrefChanged(prefs, "pref_sip_domain", false);
        onPrefChanged(prefs, "pref_clear_reg", false);
        onPrefChanged(prefs, "pref_sip_outbound", false);
        onPrefChanged(prefs, "pref_force_outbound", false);
        onPrefChanged(prefs, "pref_delay_retrans_200invite", false);
        onPrefChanged(prefs, "pref_tcp_connect_timeout", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("Com9903Activity","onCreate");
        super.onCreate(savedInstanceState);
        // Only the preference fragment is attached here; store and prefs are created in onResume.
        this.setPreferenceFragment(CallbackBridge.ConfigProvider.com9903Preferences());
    }

    @Override
    public void onPause() {
        Logger.d("Com9903Activity","onPause");
        super.onPause();
        // プリファレンス変更監視を無効にする
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        VoipUtils.markUsage(this);
    }

    @Override
    public void onResume() {
        Logger.d("Com9903Activity","onResume");
        super.onResume();
        // prefs and store are set on each resume before loadAllPrefs needs them, and the listener
        // is registered only after loading, so setText during loading is not handled as a save.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.store = new SettingsHandler(this);
        loadAllPrefs();
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

}
