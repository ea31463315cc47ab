package com.garrebex.voip.android.smartpbx.client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.BaseFragmentActivity;
import com.altaria.android.ims.call.SpitzApplication;

import app.call.resolve.CallServiceResolver;
import app.calling.CommonUtil;
import app.log2.ActivityUtils;
import app.log2.CommonDialogFragment;
import app.log2.Logger;

/**
 * Launcher entry. Until the user has accepted the privacy policy of the app's current date
 * (BaseComApplication.getDefaultName), it shows the policy (dialog 1) and then the explanation of
 * the permissions the app asks for (dialog 2). Then it hands the launch intent, with its data and
 * extras, on to MainActivityStarter and finishes.
 */
public class ConfirmPermissionActivity extends BaseFragmentActivity {
	private static final String TAG = "ConfirmPermissionActivity";
	private static final String PREFS_NAME = "confirm_permission";
	private static final String KEY_ACCEPTED_POLICY_DATE = "accepted_policy_date";

	/**
	 * Stores the privacy policy version of the date the user accepted, so the initial settings
	 * (which write the version's default) keep the agreement. Nothing is stored before the user
	 * has accepted a policy.
	 */
	public static void storeAcceptedPolicyDate(Context context) {
		String date = getAcceptedPolicyDate(context);
		Logger.debug(TAG, "storeAcceptedPolicyDate: " + date);
		if (date != null) {
			CommonUtil.updatePrivacyPolicyVersion(context, date);
		}
	}

	private static String getAcceptedPolicyDate(Context context) {
		return context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(KEY_ACCEPTED_POLICY_DATE, null);
	}

	private String getPolicyDate() {
		return ((BaseComApplication) getApplication()).getDefaultName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate");
		if (getPolicyDate().equals(getAcceptedPolicyDate(this))) {
			startMainActivityStarter();
		} else if (savedInstanceState == null) {
			CommonDialogFragment.showActivityDialog(this, 1, null);
		}
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args, CommonDialogFragment fragment) {
		// Neither dialog can be cancelled: the app starts only through their buttons.
		if (1 == id) {
			fragment.setCancelable(false);
			return new AlertDialog.Builder(this)
					.setView(getLayoutInflater().inflate(R.layout.privacy_policy, null))
					.setPositiveButton(R.string.confirm_permission_accept, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							acceptPolicy();
							CommonDialogFragment.showActivityDialog(ConfirmPermissionActivity.this, 2, null);
						}
					})
					.setNegativeButton(R.string.common_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setNeutralButton(R.string.com0102_privacy_policy, null)
					.create();
		}
		if (2 == id) {
			fragment.setCancelable(false);
			return new AlertDialog.Builder(this)
					.setView(getLayoutInflater().inflate(R.layout.explain_permission, null))
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startMainActivityStarter();
						}
					})
					.create();
		}
		return super.onCreateDialog(id, args, fragment);
	}

	@Override
	public void onDialogStart(int id, Dialog dialog, Bundle args, CommonDialogFragment fragment) {
		if (1 == id) {
			// Set here rather than as a click listener, so reading the policy keeps the dialog open.
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
				CallServiceResolver resolver = (CallServiceResolver) SpitzApplication.getGlobal(2);
				ActivityUtils.startActivitySafely(this, resolver.createSettingsIntent(this));
			});
		}
	}

	private void acceptPolicy() {
		String date = getPolicyDate();
		Logger.info(TAG, "privacy policy accepted: " + date);
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
		editor.putString(KEY_ACCEPTED_POLICY_DATE, date);
		editor.commit();
		storeAcceptedPolicyDate(this);
		// Analytics reads the agreed version at setup; it ran at the start, before this agreement.
		((BaseComApplication) getApplication()).getPushHandler().setupFirebase();
	}

	private void startMainActivityStarter() {
		// The whole launch intent goes on: its data (links), the voice-mail extras and
		// EXTRA_LAUNCH_ACTION are read by MainActivityStarter.
		Intent intent = new Intent(getIntent());
		intent.setClass(getApplicationContext(), MainActivityStarter.class);
		intent.setFlags(getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		startActivity(intent);
		finish();
	}
}
