/*
 * Settings menu whose info category (info, about, contact, contact mail) is rebuilt from
 * ServiceCodeManager values. onPreferencesReady detaches those four preferences into
 * infoPreferences, and updateInfoPreferences adds back each one whose data is present. Activities
 * started through launchIntent return through the result launcher, which runs
 * updateInfoPreferences again. An init URI in the launch intent is captured in onCreate and
 * forwarded once, on the next onResume, to AppSettingActivity.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.log2.Logger;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.biz.client.MainActivityFromUri;
import com.garrebex.voip.android.smartpbx.util.ServiceCodeManager;

import java.util.HashMap;

/**
 * Setting menu activity.
 * displays the configuration menu.
 */
public class SettingActivity extends BaseSettingActivity {
	private static final String TAG = "SettingActivity";
	/**
	 * Startup Uri in order to launch application setting screen directly.
	 */
	private Uri pendingUri = null;

	/**
	 * Launcher whose result refreshes the information preferences.
	 */
	private ActivityResultLauncher<Intent> startActivityLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					// 1 is the only request code, and handleActivityResult checks for it.
					handleActivityResult(1, result.getResultCode(),result.getData());
				}
			});

	/**
	 * control display of setting (dynamic key control)
	 * company connection needs to change based on service code
	 */
	protected HashMap<String, Preference> infoPreferences;

	/**
	 * update about company information screen.
	 */
	private void updateInfoPreferences() {
		Logger.info(TAG, "changePreferencesByServiceCode");
		PreferenceGroup category = (PreferenceGroup) getPreferenceByKey("pref_category_info");

		boolean isServiceCodeSet = !TextUtils.isEmpty(ServiceCodeManager.getInstance().getCurrentServiceCode());

		Preference infoPreference = infoPreferences.get("pref_info");
		String companyInfoUrl = ServiceCodeManager.getInstance().getDescription();
		Logger.info(TAG, "isServiceCodeSet: " + isServiceCodeSet + " companyInfoUrl: " + companyInfoUrl);
		// The info entry is hidden only when a service code is set but has no description. Without
		// a service code it is always shown.
		if (isServiceCodeSet && TextUtils.isEmpty(companyInfoUrl)) {
			category.removePreference(infoPreference);
		} else {
			category.addPreference(infoPreference);
		}
		Preference aboutPreference = infoPreferences.get("pref_about");
		// The about entry is always added back.
		category.addPreference(aboutPreference);

		Preference contactPreference = infoPreferences.get("pref_contact");
		// connection destination company name
		String companyName = ServiceCodeManager.getInstance().getLabel();
		// connection destination contact information
		String contactNumber = ServiceCodeManager.getInstance().getTitle();
		Logger.info(TAG, "companyName: " + companyName + " contactNumber: " + contactNumber);

		String contactSummary;
		// The summary joins the two lines with a newline. For example, a company name plus a
		// number gives a company line, then a tel line. A number alone gives only the tel line.
		// With neither, the contact entry is removed.
		if (TextUtils.isEmpty(companyName)) {
			contactSummary = "";
		} else {
			contactSummary = getString(R.string.com0101_contact_info_company, companyName);
		}

		if (!TextUtils.isEmpty(contactNumber)) {
			if (!TextUtils.isEmpty(contactSummary)) {
				contactSummary += "\n";
			}
			contactSummary += getString(R.string.com0101_contact_info_tel, contactNumber);
		}
		if (TextUtils.isEmpty(contactSummary)) {
			category.removePreference(contactPreference);
		} else {
			category.addPreference(contactPreference);
			contactPreference.setSummary(contactSummary);
		}

		Preference contactMailPreference = infoPreferences.get("pref_contact_mail");
		// connection destination contact mail address
		String mailAddress = ServiceCodeManager.getInstance().getFirstCode();
		Logger.info(TAG, "mailAddress: " + mailAddress);
		// The mail entry is shown only when a first code is present.
		if (TextUtils.isEmpty(mailAddress)) {
			category.removePreference(contactMailPreference);
		} else {
			category.addPreference(contactMailPreference);
		}
	}

	@Override
	public void onPreferencesReady() {
		super.onPreferencesReady();
		PreferenceGroup category = (PreferenceGroup) getPreferenceByKey("pref_category_info");

		String[] controlKeys = {"pref_info", "pref_about", "pref_contact", "pref_contact_mail"};
		// Each control key that exists is stored and detached, so that only updateInfoPreferences
		// decides what the category shows.
		for (String key : controlKeys) {
			Preference pref = getPreferenceByKey(key);
			if (pref != null) {
				infoPreferences.put(key, pref);
				category.removePreference(pref);
			}
		}
		updateInfoPreferences();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		infoPreferences = new HashMap<>();

		// Clear invalid service code
		ServiceCodeManager.getInstance().clearInvalidServiceCode();

		Uri uri = null;
		if (getIntent() != null) {
			uri = getIntent().getData();
		}
		// Captured only on first creation, so a recreated activity does not replay the URI.
		if (savedInstanceState == null && MainActivityFromUri.isInitUri(uri)) {
			pendingUri = uri;
		}
	}



	@Override
	public void onResume() {
		super.onResume();
		// Uri init
		if (pendingUri != null) {
			Logger.debug(TAG, "moconavi init");
			Intent intent = new Intent(this, AppSettingActivity.class).setData(pendingUri);
			startActivity(intent);
			// Cleared after launching so later resumes do not open the screen again.
			pendingUri = null;
		}	}

	/**
	 * Start activity using value-specified intent.
	 * @param intent Intend used to start Activity
	 */
	@Override
	protected void launchIntent(Intent intent) {
		// Sends every launch through the result launcher, so each return refreshes the info
		// entries.
		startActivityLauncher.launch(intent);
	}

	private void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (1 == requestCode) {
			updateInfoPreferences();
		}
	}

}
