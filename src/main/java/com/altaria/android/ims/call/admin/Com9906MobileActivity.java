/*
 * Shows the mobile codec preference screen and, once its preferences are ready, runs each of
 * thirteen codec keys through a table that pairs the key with an integer setting ID. Keys holding
 * on/off values go to the base class's syncBoolPref and the other keys go to syncIntPref.
 * onPreferencesReady starts that walk with set false. The other lifecycle overrides only log and
 * then delegate to the base class.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.altaria.android.ims.call.CallbackBridge;

import logging.AppLog;

public class Com9906MobileActivity extends BaseCodecPrefActivity {

    private static final String TAG = "Com9906MobileActivity";


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        AppLog.log(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        super.setPreferenceFragment(CallbackBridge.xmlIds.mobileCodecFragment());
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
        initMobilePrefs();
    }

    private void initMobilePrefs() {
        // The prefs instance is handed to every call, but the syncPref override below never reads
        // it, so matching depends on the key alone.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Every key is passed with set false. What false means is decided by syncBoolPref and
        // syncIntPref in the base class, not here.
        syncPref(prefs, "pref_g711u_support_3g",          false);
        syncPref(prefs, "pref_g711u_priority_3g",         false);
        syncPref(prefs, "pref_g729_support_3g",           false);
        syncPref(prefs, "pref_g729_priority_3g",          false);

        syncPref(prefs, "pref_silk_nb_support_3g",        false);
        syncPref(prefs, "pref_silk_nb_priority_3g",       false);
        syncPref(prefs, "pref_silk_nb_marbr_3g",          false);
        syncPref(prefs, "pref_silk_nb_inband_fec_3g",     false);
        syncPref(prefs, "pref_silk_nb_dtx_3g",            false);
        syncPref(prefs, "pref_silk_nb_packet_loss_rate_3g", false);
        syncPref(prefs, "pref_silk_nb_complexity_3g",     false);

        syncPref(prefs, "pref_gsm_fr_support_3g",         false);
        syncPref(prefs, "pref_gsm_fr_priority_3g",        false);
    }

    /**
     * Matches the key by exact string comparison and forwards it with its own setting ID. The
     * support, inband FEC and DTX keys use syncBoolPref, and the remaining keys (priority, marbr,
     * packet loss rate, complexity) use syncIntPref. A key with no branch, including null, matches
     * nothing, because a literal's equals(null) is false, so the call does nothing. The IDs differ
     * from the Wi-Fi screen's IDs for the same codec, so each network needs its own entries.
     */
    @Override
    protected void syncPref(SharedPreferences sharedPreferences, String key, boolean set) {
        if ("pref_g711u_support_3g".equals(key)) {
            syncBoolPref(key, 131082, set);
        }
        else if ("pref_g711u_priority_3g".equals(key)) {
            syncIntPref(key, 65574, set);
        }
        else if ("pref_g729_support_3g".equals(key)) {
            syncBoolPref(key, 131086, set);
        }
        else if ("pref_g729_priority_3g".equals(key)) {
            syncIntPref(key, 65578, set);
        }
        else if ("pref_silk_nb_support_3g".equals(key)) {
            syncBoolPref(key, 131099, set);
        }
        else if ("pref_silk_nb_priority_3g".equals(key)) {
            syncIntPref(key, 1114131, set);
        }
        else if ("pref_silk_nb_marbr_3g".equals(key)) {
            syncIntPref(key, 1114132, set);
        }
        else if ("pref_silk_nb_inband_fec_3g".equals(key)) {
            syncBoolPref(key, 131100, set);
        }
        else if ("pref_silk_nb_dtx_3g".equals(key)) {
            syncBoolPref(key, 131101, set);
        }
        else if ("pref_silk_nb_packet_loss_rate_3g".equals(key)) {
            syncIntPref(key, 1114133, set);
        }
        else if ("pref_silk_nb_complexity_3g".equals(key)) {
            syncIntPref(key, 1114134, set);
        }
        else if ("pref_gsm_fr_support_3g".equals(key)) {
            syncBoolPref(key, 131123, set);
        }
        else if ("pref_gsm_fr_priority_3g".equals(key)) {
            syncIntPref(key, 1114167, set);
        }
    }
}
