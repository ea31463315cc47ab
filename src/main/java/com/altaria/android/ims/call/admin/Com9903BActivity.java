/*
 * Extends the SIP connection settings screen with a UDP ping flag, a local SIP port and a
 * read-only extension number, and adjusts it to whether a call is active. onPreferencesReady
 * removes either the P-CSCF address preference or the extension number preference. onPrefChanged
 * handles the two new keys, skips the removed P-CSCF key during a call, and otherwise defers to
 * the base class. Because the base loadAllPrefs calls onPrefChanged through the override, these
 * rules apply while loading as well.
 */
package com.altaria.android.ims.call.admin;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.altaria.android.ims.call.ComApplication;

import p5.SipUri;

public class Com9903BActivity extends Com9903Activity {

    private boolean isUdpPingDisabled() {
        // True when beagle entry 1179650 is set; the UDP ping checkbox is then shown disabled.
        return store.isEnabledFor( "beagle", 1179650 );
    }

    private void syncExno( boolean save ) {
        EditTextPreference pref = (EditTextPreference)getPreferenceByKey("pref_exno");
        // Returns early if the preference is not found.
        if(pref == null){
            return;
        }
        // The number is read from TEL_NO on load only; with save=true just the summary is
        // refreshed and nothing is written.
        if (save == false) {
            String exno = store.readString(ConfigAccessor.SECTION, ConfigKeys.TEL_NO);
            pref.setText(exno);
        }
        pref.setSummary(pref.getText());
    }

    @Override
    public void onPreferencesReady() {
        PreferenceGroup group = getPreferenceScreenRoot();
        // During a call the P-CSCF address preference is removed; otherwise the extension number
        // preference is removed.
        if( ComApplication.isCallActive() ) {
            group.removePreference(getPreferenceByKey( "pref_pcscf_addr" ));
        } else {
            group.removePreference(getPreferenceByKey( "pref_exno" ));
        }
    }

    @Override
    protected void onPrefChanged(SharedPreferences prefs, String key, boolean save) {
        if ("pref_enable_udp_ping".equals(key)) {
            if (save == false) {
                // The enabled state is set only while loading.
                getPreferenceByKey(key).setEnabled(!isUdpPingDisabled());
            }
            syncCheckPref(key, "framework", 131097, save);
        } else if ("pref_local_sip_port".equals(key)) {
            syncIntPref("pref_local_sip_port", "framework", 65552, save);
        } else {
            // The P-CSCF address key is passed on only when no call is active, since during a call
            // its preference was removed.
            if( !ComApplication.isCallActive() || !"pref_pcscf_addr".equals( key ) )
            {
                super.onPrefChanged( prefs, key, save );
                if( ComApplication.isCallActive() && "pref_sip_domain".equals( key ) && save)
                {
                    // sip domain 変更に伴い home domain を更新
                    String sipDomain = store.readString(ConfigAccessor.SECTION, ConfigKeys.SIP_DOMAIN);
                    // During a call, saving the SIP domain also stores a SipUri built from the
                    // domain alone in framework entry 327681, the entry syncHomeDomain uses, and
                    // then reloads the home domain widget.
                    SipUri csUrlObj = new SipUri(1, sipDomain, -1);
                    store.setString("framework", 327681, csUrlObj.toString());
                    super.onPrefChanged(prefs, "pref_home_domain", false);
                }
            }
        }
    }

    /** 各プリファレンスに対して保存設定値を復帰する。 */
    protected @Override void loadAllPrefs() {
        // Base keys load first; syncExno is called directly because onPrefChanged has no branch
        // for pref_exno.
        super.loadAllPrefs();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        onPrefChanged(prefs, "pref_enable_udp_ping", false);
        onPrefChanged(prefs, "pref_local_sip_port", false);
        syncExno( false );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
