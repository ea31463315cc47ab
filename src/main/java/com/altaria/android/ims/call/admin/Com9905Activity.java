/*
 * Manages the secure calling screen: the SRTP switch, the server certificate checks, the TLS
 * cipher choice and the SRTP crypto suite. Each control is mirrored into SettingsHandler, and some
 * call settings are also mirrored into CallControl. On resume the screen gets SharedPreferences
 * and a new SettingsHandler, fills every control with refresh false, and then registers
 * CryptPreferenceListener; on pause it unregisters the listener. Each user change comes back
 * through the listener as applyPreference with refresh true, which writes the control's state to
 * the store. The SRTP checkbox gates the other controls, and the certificate check further gates
 * the common-name check.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import app.analytics2.VoipUtils;
import app.call.CallControl;
import app.ims.service.SettingsHandler;
import app.log2.Logger;
import app.log2.PreferenceReader;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.util.SecureListPreference;

import resources.ResourceIds;

public class Com9905Activity extends BasePreferenceActivity {
    /**
     * The same instance is registered in onResume and unregistered in onPause.
     */
    private CryptPreferenceListener listener = new CryptPreferenceListener();
    /**
     * Assigned in onResume and read by every apply method, so those methods must not run before
     * the first resume.
     */
    private SettingsHandler settings;
    /**
     * Assigned in onResume; onPause relies on it having been set by an earlier resume.
     */
    private SharedPreferences prefs;

    enum TlsCipherSuite {
        tls_rsa_with_aes_128_cbc_sha,
        tls_rsa_with_aes_256_cbc_sha,
        unknown
    }

    /**
     * Maps SRTP crypto suites among three forms: the list entry text, the lower-case stored value,
     * which matches the constant names, and the upper-case summary text.
     */
    enum SrtpSuite {
        aes_cm_128_hmac_sha1_32,
        aes_cm_128_hmac_sha1_80,
        aes_cm_256_hmac_sha1_32,
        aes_cm_256_hmac_sha1_80,
        unknown;

        /**
         * Matching ignores case, so both the stored lower-case form and the upper-case entry text
         * parse. Anything else, including null, becomes unknown.
         */
        public static SrtpSuite fromString(String value) {
            if ("AES_CM_128_HMAC_SHA1_32".equalsIgnoreCase(value)) {
                return aes_cm_128_hmac_sha1_32;
            }
            if ("AES_CM_128_HMAC_SHA1_80".equalsIgnoreCase(value)) {
                return aes_cm_128_hmac_sha1_80;
            }
            if ("AES_CM_256_HMAC_SHA1_32".equalsIgnoreCase(value)) {
                return aes_cm_256_hmac_sha1_32;
            }
            if ("AES_CM_256_HMAC_SHA1_80".equalsIgnoreCase(value)) {
                return aes_cm_256_hmac_sha1_80;
            }
            return unknown;
        }

        /**
         * Returns the upper-case name used as the summary; unknown maps to a fixed placeholder
         * string.
         */
        public static String toDisplayName(SrtpSuite suite) {
            switch (suite) {
                case aes_cm_128_hmac_sha1_32:
                    return "AES_CM_128_HMAC_SHA1_32";
                case aes_cm_128_hmac_sha1_80:
                    return "AES_CM_128_HMAC_SHA1_80";
                case aes_cm_256_hmac_sha1_32:
                    return "AES_CM_256_HMAC_SHA1_32";
                case aes_cm_256_hmac_sha1_80:
                    return "AES_CM_256_HMAC_SHA1_80";
                default:
                    return "uknown";
            }
        }

        /**
         * Returns the lower-case form that is written to the settings store and set as the list
         * value.
         */
        public static String toStorageValue(SrtpSuite suite) {
            switch (suite) {
                case aes_cm_128_hmac_sha1_32:
                    return "aes_cm_128_hmac_sha1_32";
                case aes_cm_128_hmac_sha1_80:
                    return "aes_cm_128_hmac_sha1_80";
                case aes_cm_256_hmac_sha1_32:
                    return "aes_cm_256_hmac_sha1_32";
                case aes_cm_256_hmac_sha1_80:
                    return "aes_cm_256_hmac_sha1_80";
                default:
                    return "uknown";
            }
        }
    }

    /**
     * With refresh true, it parses the selected entry's label, stores its lower-case form under
     * the call module and syncs it to CallControl. With refresh false, it loads the stored string
     * and selects the matching list value. For example, the entry "AES_CM_128_HMAC_SHA1_80" is
     * stored as "aes_cm_128_hmac_sha1_80".
     */
    private void applyCryptType(SharedPreferences sharedPref, boolean refresh) {
        SrtpSuite cypto;
        SecureListPreference listPref = (SecureListPreference) getPreferenceByKey("pref_call_crypt_type");
        if (refresh) {
            // The entry label is parsed rather than the value, so the list's entry texts must
            // spell the suite names (case aside) to map to anything other than unknown.
            cypto = SrtpSuite.fromString(listPref.getEntry().toString());
            this.settings.setString("spitz.call", 196611, SrtpSuite.toStorageValue(cypto));
            CallControl.syncStringConfig(196611, SrtpSuite.toStorageValue(cypto));
        } else {
            cypto = SrtpSuite.fromString(this.settings.readString("spitz.call", 196611));
            // The stored value passes through the enum, so a stored string that names no suite is
            // replaced by the placeholder from toStorageValue.
            listPref.setEncryptedValue(SrtpSuite.toStorageValue(cypto));
        }
        listPref.setSummary(SrtpSuite.toDisplayName(cypto));
    }

    /**
     * Sends one key, whether changed or being filled, to its handler; keys that are not listed are
     * ignored.
     */
    private void applyPreference(SharedPreferences sharedPref, String summaryKey, boolean refresh) {
        if ("pref_tls_srtp".equals(summaryKey)) {
            applyTlsSrtp(sharedPref, refresh);
        } else if ("pref_tls_confirm_server_cert".equals(summaryKey)) {
            applyTlsConfirmCert(sharedPref, refresh);
        } else if ("pref_tls_confirm_server_cert_cn".equals(summaryKey)) {
            applyTlsConfirmCertCn(sharedPref, refresh);
        } else if ("pref_tls_cipher_suite".equals(summaryKey)) {
            applyTlsCipherSuite(sharedPref, refresh, ResourceIds.StringIds.DEF_TLS_CIPHER_SUITE());
        } else if ("pref_call_crypt_type".equals(summaryKey)) {
            applyCryptType(sharedPref, refresh);
        }
    }

    /**
     * SRTP is applied first because it sets the enabled state of the dependent controls, which the
     * certificate handler then refines for the common-name control.
     */
    private void applyAllPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        applyPreference(sharedPref, "pref_tls_srtp", false);
        applyPreference(sharedPref, "pref_tls_confirm_server_cert", false);
        applyPreference(sharedPref, "pref_tls_confirm_server_cert_cn", false);
        applyPreference(sharedPref, "pref_tls_cipher_suite", false);
        applyPreference(sharedPref, "pref_call_crypt_type", false);
    }

    /**
     * Syncs the certificate-check flag. While the SRTP checkbox is ticked, the common-name control
     * follows this flag. Otherwise the common-name control keeps the disabled state that
     * applyTlsSrtp gave it.
     */
    private void applyTlsConfirmCert(SharedPreferences sharedPref, boolean refresh) {
        CheckBoxPreference checkPref = (CheckBoxPreference) getPreferenceByKey("pref_tls_confirm_server_cert");
        boolean isEnabled;
        if (refresh) {
            isEnabled = checkPref.isChecked();
            this.settings.setBoolean("framework", 131093, isEnabled);
        } else {
            isEnabled = this.settings.isEnabledFor("framework", 131093);
            checkPref.setChecked(isEnabled);
        }
        // The on-screen SRTP checkbox decides this, not the store. During the fill, applyTlsSrtp
        // has already set that checkbox.
        if (((CheckBoxPreference) getPreferenceByKey("pref_tls_srtp")).isChecked()) {
            setPreferenceEnabled("pref_tls_confirm_server_cert_cn", isEnabled);
        }
    }

    /**
     * Only stores the common-name flag on an edit or shows it during the fill. Its enabled state
     * is managed by the SRTP and certificate handlers.
     */
    private void applyTlsConfirmCertCn(SharedPreferences sharedPref, boolean refresh) {
        CheckBoxPreference checkPref = (CheckBoxPreference) getPreferenceByKey("pref_tls_confirm_server_cert_cn");
        boolean isEnabled;
        if (refresh) {
            isEnabled = checkPref.isChecked();
            this.settings.setBoolean("framework", 131094, isEnabled);
        } else {
            checkPref.setChecked(this.settings.isEnabledFor("framework", 131094));
        }
    }

    /**
     * The cipher setting is a string in which empty means the default and anything else is a
     * custom list. Choosing "custom" stores the text PreferenceReader returns for the resId key,
     * and any other choice stores an empty string. During the fill, an empty stored string selects
     * "default" and anything else selects "custom".
     */
    private void applyTlsCipherSuite(SharedPreferences sharedPref, boolean refresh, int resId) {
        String value;
        SecureListPreference cipherListPref = (SecureListPreference) getPreferenceByKey("pref_tls_cipher_suite");
        if (refresh) {
            if ("custom".equals(cipherListPref.getDecryptedValue())) {
                value = PreferenceReader.read(getString(resId));
            } else {
                value = "";
            }
            this.settings.setString("framework", 196620, value);
        } else {
            value = this.settings.readString("framework", 196620);
            cipherListPref.setEncryptedValue("".equals(value) ? "default" : "custom");
        }
        // The summary shows "Default" for an empty value and otherwise the cipher string itself.
        // If "custom" is chosen but PreferenceReader returns empty, the store holds "" and the
        // summary reads "Default".
        if ("".equals(value)) {
            cipherListPref.setSummary("Default");
        } else {
            cipherListPref.setSummary(value);
        }
    }

    /**
     * Turning SRTP on or off writes the same boolean to four store entries across two modules,
     * syncs two of them to CallControl, and then enables or disables the dependent controls.
     */
    private void applyTlsSrtp(SharedPreferences sharedPref, boolean refresh) {
        boolean isEnabled;
        CheckBoxPreference checkPref = (CheckBoxPreference) getPreferenceByKey("pref_tls_srtp");
        if (refresh) {
            isEnabled = checkPref.isChecked();
            this.settings.setBoolean("framework", 131089, isEnabled);
            this.settings.setBoolean("framework", 131090, isEnabled);
            this.settings.setBoolean("spitz.call", 131090, isEnabled);
            this.settings.setBoolean("spitz.call", 131091, isEnabled);
            CallControl.syncBoolConfig(131090, isEnabled);
            CallControl.syncBoolConfig(131091, isEnabled);
        } else {
            // Unlike the other handlers, the initial state comes from SharedPreferences rather
            // than SettingsHandler. When the key is absent, it falls back to the default resource,
            // which Boolean.valueOf treats as true only for "true", ignoring case.
            isEnabled = sharedPref.getBoolean("pref_tls_srtp", Boolean.valueOf(getString(CallbackBridge.StringIds.DEF_TLS_SRTP())).booleanValue());
            checkPref.setChecked(isEnabled);
        }
        setPreferenceEnabled("pref_tls_confirm_server_cert", isEnabled);
        setPreferenceEnabled("pref_tls_cipher_suite", isEnabled);
        setPreferenceEnabled("pref_call_crypt_type", isEnabled);
        // The common-name control is enabled only when SRTP is on and the stored certificate-check
        // flag is also on.
        setPreferenceEnabled("pref_tls_confirm_server_cert_cn", isEnabled ? this.settings.isEnabledFor("framework", 131093) : isEnabled);
    }

    /**
     * The null check means a key that is absent from the layout is skipped.
     */
    private void setPreferenceEnabled(String key, boolean enabled) {
        Preference preference = getPreferenceByKey(key);
        if (preference != null) {
            preference.setEnabled(enabled);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info("Com9905Activity", "onCreate");
        super.onCreate(savedInstanceState);
        // The store is not touched here; prefs and settings are set up in onResume.
        setPreferenceFragment(CallbackBridge.ConfigProvider.getPrefsXml9905());
    }

    @Override
    public void onPause() {
        Logger.info("Com9905Activity", "onPause");
        super.onPause();
        this.prefs.unregisterOnSharedPreferenceChangeListener(this.listener);
        VoipUtils.markUsage(this);
    }

    @Override
    public void onResume() {
        Logger.info("Com9905Activity", "onResume");
        super.onResume();
        // The order matters. prefs and settings are needed by applyAllPreferences, and the
        // listener is registered after the fill so that the fill's own changes are not written
        // back.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.settings = new SettingsHandler(this);
        applyAllPreferences();
        this.prefs.registerOnSharedPreferenceChangeListener(this.listener);
    }

    /**
     * Routes every non-null changed key to applyPreference with refresh true.
     */
    private class CryptPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        private CryptPreferenceListener() {
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
            Logger.info("Com9905Activity", "onSharedPreferenceChanged; key=[" + key + "]");
            if (key == null) {
                return;
            }
            Com9905Activity.this.applyPreference(sharedPrefs, key, true);
        }
    }
}
