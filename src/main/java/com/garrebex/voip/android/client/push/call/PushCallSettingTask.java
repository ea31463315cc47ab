/*
 * Sends the push-call mode to a server on a background thread and reports the outcome on the main
 * thread. execute stores the mode, refuses to start while the application-wide in-call flag is
 * set, sets that flag and queues the task on BackgroundExecutor. run sends a "register" request,
 * waits a second, confirms with a "get" request and then clears the flag. A BaseHttpException from
 * any step is kept in lastError, and the posted runnable chooses onError or onSuccess from that
 * field alone.
 */
package com.garrebex.voip.android.client.push.call;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import app.log2.BackgroundExecutor;
import app.log2.Logger;
import app.ssl.BaseHttpClient.ResponseStatus;
import app.ssl.BaseHttpException;

import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.CallbackBridge.StringIds;

import java.util.concurrent.Future;

public class PushCallSettingTask implements BackgroundExecutor.Task {
	private static final String TAG = "d";

	private Context context;
	private Bundle extras;

	/**
	 * Assigned in execute; if run is reached without execute, this stays null and no callback is
	 * ever delivered.
	 */
	private Future future;

	private Callback callback = null;
	/**
	 * Cleared at the start of run; set by either send method, by the missing SIP-info path or by
	 * the busy check in execute.
	 */
	private BaseHttpException lastError = null;

	/**
	 * Built anew for each run with the current mode, and closed with cancel2 after both requests.
	 */
	private PushCallHttpClient sipSession = null;

	/**
	 * Overwritten by execute before queuing; run copies it once, so both requests use the same
	 * value.
	 */
	private String mode = "off";

	/**
	 * Bound to the main looper so that onSuccess and onError reach the caller on the UI thread.
	 */
	private Handler mainHandler = null;

	public interface Callback {

		void onSuccess();

		void onError(BaseHttpException e);

	}

	public PushCallSettingTask(Context context, @NonNull Bundle extras) {
        this.context = context;
        this.extras = extras;

        mainHandler = new Handler(Looper.getMainLooper());
    }

	private void onCancelled() {
		Log.d(TAG, "onCancelled");
    }

	/**
	 * The boolean is only logged: success is reported whenever no exception was stored, even when
	 * the result check returned false.
	 */
	private void onPostExecute(Boolean updated) {
		Log.d(TAG, "onPostExecute: updated: " + updated);

		if(callback != null) {
			if(lastError != null) {
				callback.onError(lastError);
			} else {
				if(callback != null) {
					callback.onSuccess();
				}
			}
		}
    }


	/**
	 * Reads the setting back and lets PushCallUtils compare it with newMode; on failure it logs
	 * reason, status and message, stores the exception and returns false.
	 */
	private boolean sendGetSetting(String newMode) {
		Logger.info(TAG, "sendGetPushCallSetting: " + newMode);

		try {
			PushCallHttpClient.PushCallResponse res = (PushCallHttpClient.PushCallResponse) sipSession.sendMethod("get");

			return PushCallUtils.checkRegistrationResult(context, res, newMode, "get");

		} catch (BaseHttpException e) {
			ResponseStatus reason = e.getReason();
			int httpStatusCode = e.getStatusCode();
			String message = PushCallUtils.getErrorMessage(context, e);

			Logger.error(TAG, "Failed to send get push call setting. reason=[" + reason
					+ "]  HTTP status code=[" + httpStatusCode
					+ "] message: " + message);

			lastError = e;
		}

		return false;
	}

	/**
	 * Same pattern as sendGetSetting with the "register" method, which must succeed before the get
	 * is attempted.
	 */
	private boolean sendRegisterSetting(String newMode) {
		Logger.info(TAG, "sendRegiterPushCallSetting: " + newMode);

		try {
			PushCallHttpClient.PushCallResponse res = (PushCallHttpClient.PushCallResponse) sipSession.sendMethod("register");

			return PushCallUtils.checkRegistrationResult(context, res, newMode, "register");

		} catch (BaseHttpException e) {
			ResponseStatus reason = e.getReason();
			int httpStatusCode = e.getStatusCode();
			String message = PushCallUtils.getErrorMessage(context, e);

			Logger.error(TAG, "Failed to send register push call setting. reason=[" + reason
					+ "]  HTTP status code=[" + httpStatusCode
					+ "] message: " + message);

			lastError = e;
		}

		return false;
	}

    @Override
    public void run() {  // This function is worked in background.

		Log.d(TAG, "doInBackground");

		BaseComApplication.setInCall(true);  // Lock this sendering.

		lastError = null;

		boolean result = false;

		String sipInfo = PushCallUtils.getSipInfo(context);

		if(sipInfo == null) {
			String message = context.getString(StringIds.sipInfoNullMessage());

			Logger.error(TAG, "Abort to send register/get request: SIP-Info is null. " + message);

			// The missing SIP-info case is wrapped as an exception so that callers learn of it
			// through onError like any HTTP failure.
			lastError = new BaseHttpException(ResponseStatus.OK, message);

		} else {
			String encodeSipInfo = PushCallUtils.encryptString(context, sipInfo);

			String newMode = mode;

			// Confirm the result by a set+get result.
			sipSession = new PushCallHttpClient(context, extras, newMode, encodeSipInfo, null, null);

			result = sendRegisterSetting(newMode);

			// The get runs only when the register result checks out. An interrupted sleep is
			// logged and the get still follows.
			if (result) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Logger.warn(TAG, "Failed to sleep 1 secoud between register request and get request.", e);
				}

				result = sendGetSetting(newMode);
			}

			sipSession.cancel2();

		}

		BaseComApplication.setInCall(false);  // Unlock this sendering.

		// The result is copied into a final local so the anonymous runnable can read it.
		final boolean r = result;

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(future != null) {
					if(future.isCancelled()) {
						onCancelled();
					} else {
						onPostExecute(r);
					}
				}
			}
		});

    }

	public void execute(String mode) {
		Logger.debug(TAG, "execute: " + mode);

        this.mode = mode;

        // This is the same flag run sets and clears. When it is already set, onError fires
        // synchronously on the caller's thread and nothing is queued.
        if(BaseComApplication.isInCall()) {
			String message = context.getString(StringIds.alreadySendingMessage());
			Logger.error(TAG, "Abort to send push-call-setting: Already sending. " + message);
			lastError = new BaseHttpException(ResponseStatus.OK, message);

			if(callback != null) {
				callback.onError(lastError);
			}
			return;
		}

        // Setting the flag before queuing means a second execute, made before the background
        // thread starts, is also rejected.
        BaseComApplication.setInCall(true);  // Lock this sendering.

        future = BackgroundExecutor.runInBackground(PushCallSettingTask.this);
    }

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
