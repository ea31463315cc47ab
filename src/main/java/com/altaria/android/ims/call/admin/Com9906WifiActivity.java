/*
 * Shows the Wi-Fi codec preference screen and, when its preferences are ready, passes thirteen
 * Wi-Fi codec keys through a key-to-setting-ID table. Keys with on/off values reach the base
 * class's syncBoolPref and numeric keys reach syncIntPref. onPreferencesReady triggers this with
 * set false. onCreate installs the Wi-Fi fragment after the base onCreate, and the other lifecycle
 * overrides only log and delegate.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.altaria.android.ims.call.CallbackBridge;

import logging.AppLog;

public class Com9906WifiActivity extends BaseCodecPrefActivity {

    private static final String TAG = "Com9906WiFiActivity";


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        AppLog.log(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        super.setPreferenceFragment(CallbackBridge.xmlIds.wifiCodecFragment());
    }


    @Override
    public void onDestroy() {
        AppLog.log(TAG, "onDestroy");

        super.onDestroy();
    }


    @Override
    public void onPause() {
        AppLog.log(TAG, "onPause");

        super.onPause();
    }


    @Override
    public void onResume() {
        AppLog.log(TAG, "onResume");

        super.onResume();
    }

    @Override
    public void onPreferencesReady() {
        initWifiPrefs();
    }

    private void initWifiPrefs() {
        // This SharedPreferences object is passed to syncPref, but the override does not use it,
        // so only the key decides which setting is synced.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The set flag is false for every key on this walk. Its effect is defined by the
        // base-class sync helpers, not by this class.
        syncPref(prefs, "pref_g711u_support_wifi",          false);
        syncPref(prefs, "pref_g711u_priority_wifi",         false);
        syncPref(prefs, "pref_g729_support_wifi",           false);
        syncPref(prefs, "pref_g729_priority_wifi",          false);
        syncPref(prefs, "pref_silk_nb_support_wifi",        false);
        syncPref(prefs, "pref_silk_nb_priority_wifi",       false);
        syncPref(prefs, "pref_silk_nb_marbr_wifi",          false);
        syncPref(prefs, "pref_silk_nb_inband_fec_wifi",     false);
        syncPref(prefs, "pref_silk_nb_dtx_wifi",            false);
        syncPref(prefs, "pref_silk_nb_packet_loss_rate_wifi", false);
        syncPref(prefs, "pref_silk_nb_complexity_wifi",     false);
        syncPref(prefs, "pref_gsm_fr_support_wifi",         false);
        syncPref(prefs, "pref_gsm_fr_priority_wifi",        false);
    }

    /**
     * Each branch compares the key literally and passes the matching setting ID. The support,
     * inband FEC and DTX keys are treated as booleans, and priority, marbr, packet loss rate and
     * complexity are treated as integers. An unknown or null key falls through every branch and
     * nothing is synced. The IDs are not the same as the 3G screen's IDs for the same codec, so
     * copying a branch between the two screens requires changing its ID.
     */
    @Override
    protected void syncPref(SharedPreferences sharedPreferences, String key, boolean set) {
        if ("pref_g711u_support_wifi".equals(key)) {
            syncBoolPref(key, 131083, set);
        }
        else if ("pref_g711u_priority_wifi".equals(key)) {
            syncIntPref(key, 65575, set);
        }
        else if ("pref_g729_support_wifi".equals(key)) {
            syncBoolPref(key, 131087, set);
        }
        else if ("pref_g729_priority_wifi".equals(key)) {
            syncIntPref(key, 65579, set);
        }
        else if ("pref_silk_nb_support_wifi".equals(key)) {
            syncBoolPref(key, 131111, set);
        }
        else if ("pref_silk_nb_priority_wifi".equals(key)) {
            syncIntPref(key, 1114147, set);
        }
        else if ("pref_silk_nb_marbr_wifi".equals(key)) {
            syncIntPref(key, 1114148, set);
        }
        else if ("pref_silk_nb_inband_fec_wifi".equals(key)) {
            syncBoolPref(key, 131112, set);
        }
        else if ("pref_silk_nb_dtx_wifi".equals(key)) {
            syncBoolPref(key, 131113, set);
        }
        else if ("pref_silk_nb_packet_loss_rate_wifi".equals(key)) {
            syncIntPref(key, 1114149, set);
        }
        else if ("pref_silk_nb_complexity_wifi".equals(key)) {
            syncIntPref(key, 1114150, set);
        }
        else if ("pref_gsm_fr_support_wifi".equals(key)) {
            syncBoolPref(key, 131124, set);
        }
        else if ("pref_gsm_fr_priority_wifi".equals(key)) {
            syncIntPref(key, 1114168, set);
        }
    }
}
