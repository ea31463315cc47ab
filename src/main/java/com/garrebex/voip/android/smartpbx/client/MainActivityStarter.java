/*
 * Acts as a launch screen that either exits straight away or gets the IMS service running and then
 * hands over to MainActivity. onCreate finishes at once when any of three checks holds; otherwise,
 * if the controller supports background start, it starts the service and calls startUp directly.
 * If not, it shows a non-cancelable splash dialog, registers ReadyReceiver for READY_ACTION and
 * runs settings initialisation plus the service start on a background thread, and startUp runs
 * when the broadcast arrives. startUp is guarded to run once, and the receiver is unregistered in
 * both finish and onDestroy.
 */
package com.garrebex.voip.android.smartpbx.client;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.setting.SimpleCallActivity;
import com.garrebex.voip.android.smartpbx.util.VoiceMailUtils;
import com.altaria.android.ims.biz.BizComApplication;
import com.altaria.android.ims.call.BaseFragmentActivity;
import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.call.SpitzApplication;

import app.call.view.CallIntents;
import app.call.resolve.CallServiceResolver;
import constants.ActionConstants;
import app.ims.service.ServiceResolver;
import app.log2.BackgroundExecutor;
import app.log2.CommonDialogFragment;
import app.log2.Logger;
import restart.ServiceRestarter;

public class MainActivityStarter extends BaseFragmentActivity {
	public static final String READY_ACTION = ActionConstants.ACTION_PREFIX + "READY_TO_START";

	/**
	 * Set on the first startUp call so that any second call does nothing.
	 */
	private boolean startedUp = false;
	private ServiceResolver imsController;
	private CallServiceResolver appState;
	private ReadyReceiver readyReceiver;
	/**
	 * volatile because InitialTaskListener reads it through startImsService on a background thread
	 * while onPause and onResume write it on the main thread.
	 */
	private volatile boolean foreground;

	@Override
	public void finish() {
		unregisterReadyReceiver();
		super.finish();
		Logger.debug("MainActivityStarter", "finish");
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args, CommonDialogFragment fragment) {
		if (1 == id) {
			Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.d_splash);
			// Made non-cancelable so the splash stays up until startUp finishes the activity.
			fragment.setCancelable(false);
			return dialog;
		}
		return super.onCreateDialog(id, args, fragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug("MainActivityStarter", "onCreate");
		super.onCreate(savedInstanceState);
		// Registered enabled, this callback swallows every back press, so the user cannot leave
		// during start-up.
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				Logger.debug("MainActivityStarter", "Ignore back key");
			}
		});
		foreground = true;
		appState = (CallServiceResolver) SpitzApplication.getGlobal(2);
		if ((Boolean)SpitzApplication.getGlobal(3)) {
			Logger.info("MainActivityStarter", "CallActivity is active");
			finish();
			return;
		}
		if (appState.checkCallActivityBoot(this)) {
			finish();
			return;
		}
		if (SimpleCallActivity.callActive) {
			Logger.info("MainActivityStarter", "SimpleCallActivity is active");
			finish();
			return;
		}
		imsController = (ServiceResolver) SpitzApplication.getGlobal(1);
		if (imsController.supportsBackground(this)) {
			Logger.debug("MainActivityStarter", "IMS service is running");
			startImsService();
			startUp();
		}
		else {
			// Show the splash dialog and wait for the ready broadcast
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			CommonDialogFragment.showActivityDialog(this, 1, null);
			readyReceiver = new ReadyReceiver();
			// RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within the app.
			ContextCompat.registerReceiver(this, readyReceiver, new IntentFilter(READY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
			BackgroundExecutor.runInBackground(new InitialTaskListener());
		}
	}

	@Override
	protected void onDestroy() {
		Logger.debug("MainActivityStarter", "onDestroy");
		super.onDestroy();
		unregisterReadyReceiver();
	}

	@Override
	protected void onPause() {
		foreground = false;
		super.onPause();
		Logger.info("MainActivityStarter", "onPause");
	}

	@Override
	protected void onResume() {
		foreground = true;
		super.onResume();
		Logger.info("MainActivityStarter", "onResume");
	}

	private class InitialTaskListener implements BackgroundExecutor.Task2 {
		@Override
		public void run2() {
			Logger.debug("MainActivityStarter", "InitialTask start");
			ComApplication.initSettings("MainActivityStarter", MainActivityStarter.this);
			startImsService();
			Logger.debug("MainActivityStarter", "InitialTask end");
		}
	}

	private void startImsService() {
		Logger.info("MainActivityStarter", "startImsService");
		// A null start intent skips everything below, including binding and restart scheduling.
		Intent intent = imsController.createStartIntent(this);
		if (intent != null) {
			if (PushCallUtils.isPushCallEnabled(this)) {
				intent.putExtra("cause", "boot_only");
			}
			// While the activity is in the foreground a plain service start is used; once paused,
			// the start goes through startForegroundServiceCompat, as Android limits starting
			// background services from apps not in the foreground.
			if (foreground) {
				startService(intent);
			}
			else {
				imsController.startForegroundServiceCompat(this, intent);
			}
			((SpitzApplication) getApplication()).bindIms();
			ServiceRestarter.scheduleRestart(this);
		}
	}

	private void startUp() {
		if (startedUp) {
			Logger.debug("MainActivityStarter", "Skip startUp. Alredy called.");
			return;
		}
		startedUp = true;
		// defval_mode must parse as an integer, or parseInt throws. Example: 0 or the Biz mode
		// takes the first branch, which saves mode 1 only if no mode is stored yet and settings
		// loaded; any other positive value is saved as is.
		int mode = Integer.parseInt(getString(R.string.defval_mode));
		if (mode == BizComApplication.mode || mode <= 0) {
			if (!ComApplication.isModeSet() && !ComApplication.isSettingsLoadFailed()) {
				Logger.debug("MainActivityStarter", "force set Mode as for Biz");
				ComApplication.saveMode(this, 1);
			}
			startMainActivity();
			finish();
			return;
		}
		Logger.debug("MainActivityStarter", "saveMode");
		ComApplication.saveMode(this, mode);
		Logger.debug("MainActivityStarter", "startMainActivity from onPostExecute");
		startMainActivity();
		finish();
	}

	private void applyLaunchAction(Intent intent) {
		if (intent != null) {
			// The launch action is read from this activity's intent. It is only copied when it
			// equals CallIntents.actionLog; other values are ignored.
			String launchAction = getIntent().getStringExtra("EXTRA_LAUNCH_ACTION");
			if (CallIntents.actionLog.equals(launchAction)) {
				intent.setAction(CallIntents.actionLog);
			}
		}
	}

	private void startMainActivity() {
		// The new intent keeps this activity's data URI, and CLEAR_TOP closes any activities above
		// an existing MainActivity in the task instead of stacking another instance.
		Intent intent = new Intent(Intent.ACTION_MAIN, getIntent().getData());
		applyLaunchAction(intent);
		intent.setClass(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Carries over the launched-from-history flag so MainActivity sees the same launch origin
		// as this activity.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		}
		VoiceMailUtils.setShowKeypadExtra(getIntent(), intent);
		startActivity(intent);
	}

	private class ReadyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (READY_ACTION.equals(intent.getAction())) {
				Logger.debug("MainActivityStarter", "Ready to start");
				startUp();
			}
		}
	}

	private void unregisterReadyReceiver() {
		// Nulling the field makes the second call, from finish and then onDestroy, a no-op instead
		// of unregistering twice.
		if (readyReceiver != null) {
			unregisterReceiver(readyReceiver);
			readyReceiver = null;
		}
	}
}
