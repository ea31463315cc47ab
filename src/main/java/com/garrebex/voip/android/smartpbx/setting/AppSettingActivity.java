/*
 * Extends the base app settings screen. It hides the call entry on special devices and relabels
 * the VPN mode entry with the service code footer when one is set. It also keeps an
 * initial-setting URI from the launch intent until onResume, where it opens WebPhoneBookActivity
 * with that URI once.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.util.ServiceCodeManager;
import com.altaria.android.ims.biz.client.MainActivityFromUri;

import app.log2.DeviceProfile;

public class AppSettingActivity extends BaseAppSettingActivity {
    /**
     * Phonebook URI to open once the activity resumes.
     */
    private Uri pendingUri = null;

    @Override
    public void onPreferencesReady() {
        super.onPreferencesReady();

        if (DeviceProfile.isSpecialDevice()) {
            final Preference callPref = getPreferenceByKey("pref_0035_call");
            getPreferenceScreenRoot().removePreference(callPref);
        }

        final String serviceCode = ServiceCodeManager.getInstance().getFooter();
        if (!TextUtils.isEmpty(serviceCode)) {
            final Preference vpnModePref = getPreferenceByKey("pref_vpn_mode");
            // Both strings are formatted with the footer text as their argument.
            vpnModePref.setTitle(getString(R.string.com0101_vpn_mode_title_service_code, serviceCode));
            vpnModePref.setSummary(getString(R.string.com0101_vpn_mode_summary_service_code, serviceCode));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);

        final Uri uri;
        if (getIntent() != null) {
            uri = getIntent().getData();
        } else {
            uri = null;
        }

        // Only the initial-setting URI (initsetpfb) is kept; anything else is dropped without notice.
        if (savedInstance == null && MainActivityFromUri.isInitUri(uri)) {
            // The URI is kept only on first creation. When the activity is recreated the same
            // intent is seen again, and the savedInstance check keeps the page from opening twice.
            pendingUri = uri;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pendingUri != null) {
            final Intent intent = new Intent(this, WebPhoneBookActivity.class);
            intent.setData(pendingUri);
            startActivity(intent);

            // Cleared after launching so a later resume does not open the page again.
            pendingUri = null;
        }
    }

}
