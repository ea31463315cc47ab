/*
 * Base settings activity that makes actions wait for the microphone permission, shuts down the IMS
 * service on a confirmed exit, and builds its own dialogs. checkMicrophonePermission records the
 * action, then either calls onMicrophoneReady at once or requests permission with code 3000.
 * onRequestPermissionsResult combines the grants into one result for onMicrophonePermissionResult,
 * which either proceeds or shows a permission dialog. mDoing, guarded by mPermissionLock, stops a
 * second request while one is outstanding.
 */
package com.altaria.android.ims.biz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.altaria.android.ims.call.client.MainActivity;
import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.client.CallDialogFactory;

import app.call.resolve.CallServiceResolver;
import app.carrier.ActivityKeys;
import config.ConfigAccessor;
import app.log2.CommonDialogFragment;
import app.log2.Logger;
import dialog.PermissionDialogFragment;

public abstract class BizSettingActivity extends BasePreferenceActivity
		implements ConfigAccessor, CallDialogFactory.DialogListener, ActivityKeys {

	/**
	 * Returns the resolver's missed-call class. onConfirm sends the exit action to this class.
	 */
	private Class<?> getMainActivityClass() {
		CallServiceResolver imsNavigator =
				(CallServiceResolver) SpitzApplication
						.getGlobal(2);
		return imsNavigator.getMissedCallClass();
	}
	private void onMicrophonePermissionResult(boolean result) {
		// On grant, the stored action runs and is reset to 0. On denial it is kept and a
		// permission dialog is added. commitAllowingStateLoss lets that commit go through even
		// after state has been saved.
		if (result) {
			// 権限があれば処理を継続
			this.onMicrophoneReady(mPendingAction);
			mPendingAction = 0;
		} else {
			// 権限が無ければ権限ダイアログを表示
			PermissionDialogFragment df =
					PermissionDialogFragment.newInstance(
							"MicrophonePermission", CallbackBridge.StringIds.microphonePermissionMessage());
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(df, null);
			ft.commitAllowingStateLoss();
		}
	}
	protected void checkMicrophonePermission(int pendingAction) {
		Logger.debug("BizSettingActivity", "checkPermissionMicrophone: start");
		// マイクパーミッション許可処理
		mPendingAction = pendingAction;
		String[] permissions = ActivityKeys.MICROPHONE_PERMISSIONS;
		// Only the first entry of MICROPHONE_PERMISSIONS is checked, but the whole array is
		// requested.
		if (ContextCompat.checkSelfPermission(
				this,
				permissions[0]) != PackageManager.PERMISSION_GRANTED) {
			synchronized(mPermissionLock) {
				Logger.debug("BizSettingActivity", "checkPermissionMicrophone: mDoing=[" + mDoing + "]");
				// A second call while a request is pending only replaces mPendingAction, so the
				// latest action is the one run when the result arrives.
				if (!mDoing) {
					ActivityCompat.requestPermissions(
							this, permissions,
							3000);
					mDoing = true;
				}
			}
		} else {
			// 権限があれば処理を継続
			this.onMicrophoneReady(mPendingAction);
			mPendingAction = 0;
		}
	}
	protected void showPermissionDialog() {
		CommonDialogFragment.showActivityDialog(
				this,
				2, null);
	}
	protected void showErrorDialog() {
		CommonDialogFragment.showActivityDialog(
				this,
				3, null);
	}
	protected abstract void onMicrophoneReady(int action);

	@Override
	public void onConfirm() {
		Logger.debug("BizSettingActivity", "onExit");
		BizComApplication app = (BizComApplication)getApplication();
		// The service is stopped first; BizComApplication's override also clears the session flag.
		// Dialog 0 then covers the screen as a non-cancelable translucent dialog. 2500 ms later
		// the exit intent is sent with CLEAR_TOP and this activity finishes.
		app.stopImsService();

		// 終了処理表示
		CommonDialogFragment.showActivityDialog(this,
				0, null);

		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent newIntent = new Intent(MainActivity.exitAction, null,
						BizSettingActivity.this, getMainActivityClass());
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);

				finish();
			}
		}, 2500);
	}

	@Override
	public void onDecline() {
		Logger.debug("BizSettingActivity", "onCancelExit");
	}

	@Override
	public Dialog createDialog(int id, Bundle args, CommonDialogFragment info) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			// 終了処理中ダイアログ
			dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			// The fragment wrapper is made non-cancelable so the exit cover cannot be dismissed
			// before the delayed finish.
			info.setCancelable(false);
			break;
		case 2:
			dialog = new CallDialogFactory().createDialog(this, info);
			break;
		case 3:
			dialog = new AlertDialog.Builder(this)
					.setMessage(CallbackBridge.StringIds.settingNoticeMessage())
					.setPositiveButton(CallbackBridge.StringIds.okLabel(), null)
					.create();
			info.setCancelable(false);
			break;
		default:
			dialog = super.createDialog(id, args, info);
			break;
		}

		return dialog;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Logger.debug("BizSettingActivity", "onRequestPermissionsResult: requestCode=[" + requestCode + "], permissions.length=[" + permissions.length + "], grantResult.length=[" + grantResults.length + "]");
		// An empty grantResults counts as a denial, and any single DENIED entry makes the result
		// false. The finally block clears mDoing even if the callback throws, so later checks can
		// request again. Other request codes only clear mDoing.
		switch (requestCode) {
		case 3000:
			try {
				// 許可されたか
				boolean result = grantResults.length > 0;
				// 配列で帰ってくるので、すべてACCEPTかどうかチェックする
				if (grantResults.length > 0) {
					// 許可拒否を調べる
					for (int i = 0; i < grantResults.length; i++) {
						if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(
									this, permissions[i])) {
								// DENY
								Logger.debug("BizSettingActivity", "onRequestPermissionsResult: " + permissions[i] + " is denied.");
							} else {
								// NEVER or 初回
								Logger.debug("BizSettingActivity", "onRequestPermissionsResult: " + permissions[i] + " is PERMANENTLY denied.");
							}
							result = false;
						} else {
							Logger.debug("BizSettingActivity", "onRequestPermissionsResult: " + permissions[i] + " is granted.");
						}
					}
				}
				this.onMicrophonePermissionResult(result);
			} finally {
				synchronized(mPermissionLock) {
					mDoing = false;
				}
			}
			break;
		default:
			synchronized(mPermissionLock) {
				mDoing = false;
			}
			break;
		}
	}
	private Object mPermissionLock = new Object();
	private boolean mDoing = false;
	/**
	 * The action id held between a permission request and its result; 0 once it has run.
	 */
	private int mPendingAction = 0;
}
