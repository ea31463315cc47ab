/*
 * Background work that reports the push-call setting ("on" or "off"), together with encrypted SIP
 * info, to a push-call server. enqueue turns an Intent's extras into WorkManager input data.
 * doWork reads "push_call_timing" and picks a branch, which decides which SIP info, uuid and fqdn
 * to send and whether to send on or off. Each send goes through doSendPushCallSetting, which
 * builds a fresh PushCallHttpClient, issues a "register" request and may follow it with a "get"
 * request. Instance flags set around each send decide whether errors are reported to the
 * application when the run ends.
 */
package com.garrebex.voip.android.client.push.call;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.analytics2.VoipUtils;
import app.calling.CommonUtil;
import app.call.resolve.CallServiceResolver;
import app.ims.service.ServiceResolver;
import app.log2.Logger;
import push.PushCallTiming;
import locator.ServiceLocator;
import app.ssl.BaseHttpClient;
import app.ssl.BaseHttpException;

import com.altaria.android.ims.call.BaseComApplication;

import java.util.Map;

public class SendPushCallSettingService extends Worker {
	private static final String TAG = "SendPushCallSettingService";
	/**
	 * Starts from the "push_call_notify_if_end" input value and can also be set by
	 * notifyCriticalError; when it is true, doWork reports the run's end and any error message to
	 * the application.
	 */
	private boolean notifyIfEnd = false;
	/**
	 * Reset to null at the start of every run; afterwards it holds the message of the last error
	 * that qualified for notification.
	 */
	private String criticalErrorMessage;
	private CallServiceResolver callSettings;
	private String pushTiming;
	// Serializes concurrent runs of this worker
	private static Object lock = new Object();
	/**
	 * Replaced on every send and cancelled with cancel2() when that send finishes.
	 */
	private PushCallHttpClient pushCallApi;
	/**
	 * True only while old SIP info is being sent, and errors raised during that time never trigger
	 * notification.
	 */
	private boolean sendingOldSipInfo;
	private boolean sendingNewSipInfo;
	private Bundle inputBundle;
	private ServiceResolver accountManager;
	/**
	 * Set only by the CALL_ENDED branch and reset after the next send, so it suppresses at most
	 * one follow-up get request.
	 */
	private boolean skipRetry = false;

	public SendPushCallSettingService(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
		callSettings = (CallServiceResolver) ServiceLocator.getService(2);
		accountManager = (ServiceResolver) ServiceLocator.getService(1);
	}

	/**
	 * Copies only String and Boolean values; any other value in the Data is dropped.
	 */
	private static Bundle toBundle(Data data) {
		Bundle bat = new Bundle();

		if (data != null) {
			for (Map.Entry<String, Object> entry : data.getKeyValueMap().entrySet()) {
				if (entry.getValue() instanceof String) {
					bat.putString(entry.getKey(), (String) entry.getValue());
				} else if (entry.getValue() instanceof Boolean) {
					bat.putBoolean(entry.getKey(), (Boolean) entry.getValue());
				}
			}
		}

		return bat;
	}


	private boolean sendPushCallSetting(boolean enabled, String sipInfo, String uuid, String fqdn) {
		return doSendPushCallSetting(enabled, sipInfo, uuid, fqdn, false);
	}

	/**
	 * The get request runs only when register returned true and skipRetry is off, and its result
	 * then replaces the register result. Callers treat false as failure, and an HTTP exception in
	 * either request gives false. With clearAccount set, the application's onAppReady runs before
	 * the one-second pause and the get request.
	 */
	private boolean doSendPushCallSetting(boolean enabled, String sipInfo, String uuid, String fqdn, boolean clearAccount) {
		String onOff = enabled ? "on" : "off";
		Logger.debug(TAG, "doSendPushCallSetting: onOff=" + onOff);
		pushCallApi = new PushCallHttpClient(getApplicationContext(), inputBundle,
				onOff, sipInfo, uuid, fqdn);

		boolean errorStatus = sendRegisterPushCallSetting(onOff);
		if (errorStatus && !skipRetry) {
			if (clearAccount) {
				resetAppState();
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Logger.warn(TAG, "Failed to sleep 1 secoud between register request and get request.", e);
			}

			errorStatus = sendGetPushCallSetting(onOff);
		}

		skipRetry = false;
		pushCallApi.cancel2();

		return errorStatus;
	}

	private String resultText(boolean failure) {
		return failure ? "failed" : "success";
	}

	/**
	 * An extra becomes a string when getString finds one. Every other key is stored as a boolean
	 * through getBoolean, which gives false for values that are not booleans, so an integer extra
	 * arrives as false.
	 */
	private static Data toWorkData(Intent intent) {
		Data.Builder builder = new Data.Builder();

		if (intent != null) {
			BaseBundle bat = intent.getExtras();

			if (bat != null) {
				for (String key : intent.getExtras().keySet()) {
					String val = bat.getString(key);

					if (val != null) {
						builder.putString(key, val);
					} else {
						builder.putBoolean(key, bat.getBoolean(key));
					}
				}
			}
		}

		return builder.build();
	}

	private void notifyCriticalError(BaseHttpException e) {
		Logger.debug(TAG, "notifyCriticalError e: " + e);

		// Errors while old SIP info is being sent are never reported. Otherwise a retryable
		// PushCallException is reported, and so is any error raised while new SIP info is being
		// sent.
		if (!sendingOldSipInfo && ((e instanceof PushCallException && ((PushCallException) e).retryable)
				|| sendingNewSipInfo)) {
			criticalErrorMessage = PushCallUtils.getErrorMessage(getApplicationContext(), e);
			notifyIfEnd = true;
		}
	}

	private void resetAppState() {
		((BaseComApplication) getApplicationContext()).onAppReady();
	}

	public static void enqueue(Context context, Intent intent) {
		WorkManager workManager = WorkManager.getInstance(context.getApplicationContext());

		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SendPushCallSettingService.class)
				.setInputData(toWorkData(intent))
				.addTag(TAG)
				.build();

		// REPLACE cancels any queued or running work under the same unique name, so a new request
		// supersedes the earlier one.
		workManager.enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, request);
	}

	/**
	 * Runs after the on request with new SIP info has failed: it stores false through
	 * updatePushCallSettings, starts the account service in the foreground and records usage.
	 */
	private void clearAccountState() {
		PushCallUtils.updatePushCallSettings(getApplicationContext(), false);
		accountManager.startForegroundServiceCompat(getApplicationContext(), accountManager.createAutoStartIntent(getApplicationContext()));
		VoipUtils.markUsage(getApplicationContext());
	}

	/**
	 * Both request helpers turn an HTTP exception into a logged warning, a possible notification
	 * and a false return.
	 */
	private boolean sendGetPushCallSetting(String onOff)  {
		Logger.info(TAG, "sendGetPushCallSetting: " + onOff);

		try {
			PushCallHttpClient.PushCallResponse response = (PushCallHttpClient.PushCallResponse) pushCallApi.sendMethod("get");
			return PushCallUtils.checkRegistrationResult(getApplicationContext(), response, onOff,
					"get");
		} catch (BaseHttpException e) {
			BaseHttpClient.ResponseStatus errorStatus = e.getStatus();
			int errorStatusCode = e.getStatusCode();
			String criticalMessage = PushCallUtils.getErrorMessage(getApplicationContext(), e);
			Logger.warn(TAG, "Failed to send get push call setting. reason=[" + errorStatus +
					"]  HTTP status code=[" + errorStatusCode + "] message: " + criticalMessage);

			notifyCriticalError(e);
		}

		return false;
	}

	private boolean sendRegisterPushCallSetting(String onOff) {
		Logger.info(TAG, "sendRegisterPushCallSetting: " + onOff);

		try {
			PushCallHttpClient.PushCallResponse response = (PushCallHttpClient.PushCallResponse) pushCallApi.sendMethod("register");
			return PushCallUtils.checkRegistrationResult(getApplicationContext(), response, onOff,
					"register");
		} catch (BaseHttpException e) {
			BaseHttpClient.ResponseStatus errorStatus = e.getStatus();
			int errorStatusCode = e.getStatusCode();
			String criticalMessage = PushCallUtils.getErrorMessage(getApplicationContext(), e);
			Logger.warn(TAG, "Failed to send register push call setting. reason=[" + errorStatus +
					"]  HTTP status code=[" + errorStatusCode + "] message: " + criticalMessage);

			notifyCriticalError(e);
		}

		return false;
	}

	@Override
	@NonNull
	public Result doWork() {
		synchronized (lock) {
			boolean inCallSet = false;
			try {
				Data data = getInputData();
				pushTiming = data.getString("push_call_timing");
				Logger.info(TAG, "timing: " + pushTiming);
				inputBundle = toBundle(data);
				criticalErrorMessage = null;
				boolean enabled = PushCallUtils.isPushCallEnabled(getApplicationContext());

				// Returns success without sending and without clearing the flag, since this run
				// did not set it; the finally block still sends the completed broadcast.
				if (BaseComApplication.isInCall()) {
					Logger.warn(TAG, "Abort send push call setting: Now sending.");
					return Result.success();
				}

				String serverAddress = PushCallUtils.resolvePushCallServer(getApplicationContext());

				if (TextUtils.isEmpty(serverAddress)) {
					Logger.warn(TAG, "Abort send push call setting: Server addres is null.");
					return Result.success();
				}

				// inCallSet records that this run set the flag, so the finally block clears it
				// only in that case.
				BaseComApplication.setInCall(true);
				inCallSet = true;
				notifyIfEnd = data.getBoolean("push_call_notify_if_end", false);

				PushCallTiming tm = PushCallTiming.ACOUNT_CHANGED;
				if (tm.name().equals(pushTiming)) {
					boolean needSendNew = data.getBoolean("account_changed", false);
					String lastSipId = data.getString("last_sipid");
					String lastSipPassword = data.getString("last_sippw");
					String lastTelNum = data.getString("last_telnum");
					String lastFqdn = data.getString("fqdn");
					String newSipId = CommonUtil.getFrameworkSettingString(getApplicationContext());
					String newSipPassword = CommonUtil.getBeagleSettingString(getApplicationContext());
					String newTelNum = CommonUtil.getDefaultSettingStringForCall(getApplicationContext());
					String newFqdn = PushCallUtils.getFqdn(getApplicationContext());

					// Any field that differs from the stored one, or the account_changed flag,
					// triggers an off request with the old info followed by an on request with the
					// new info.
					if (needSendNew || !newTelNum.equals(lastTelNum)
							|| !newSipId.equals(lastSipId)
							|| !newSipPassword.equals(lastSipPassword)
							|| !newFqdn.equals(lastFqdn)) {
						Logger.info(TAG, "Send push call setting on : " + tm.name() + " : account is changed.");

						if (!TextUtils.isEmpty(lastSipId) && !TextUtils.isEmpty(lastSipPassword) &&
								!TextUtils.isEmpty(lastTelNum) && !TextUtils.isEmpty(lastFqdn)) {
							// The fields are joined with commas before encryption; for example, id
							// "a", password "b" and number "123" give "a,b,123".
							String oldSipInfo = lastSipId + "," + lastSipPassword + "," + lastTelNum;
							String encryptedSipInfo = PushCallUtils.encryptString(getApplicationContext(), oldSipInfo);
							sendingOldSipInfo = true;
							boolean oldSipFailure = !sendPushCallSetting(false, encryptedSipInfo, null, lastFqdn);
							sendingOldSipInfo = false;
							Logger.info(TAG, "Status of push call setting IF (OFF) with old SIP-Info: "
									+ resultText(oldSipFailure));
						} else {
							Logger.warn(TAG, "Abort send push call setting with old SIP-Info off : " + tm.name()
									+ " reason: account is not completed.");
						}

						if (!TextUtils.isEmpty(newSipId) && !TextUtils.isEmpty(newSipPassword) &&
								!TextUtils.isEmpty(newTelNum) && !TextUtils.isEmpty(newFqdn)) {
							sendingNewSipInfo = true;
							String newSipInfo = newSipId + "," + newSipPassword + "," + newTelNum;
							String encryptedSipInfo = PushCallUtils.encryptString(getApplicationContext(), newSipInfo);
							boolean newSipFailure = !sendPushCallSetting(true, encryptedSipInfo, null, newFqdn);
							sendingNewSipInfo = false;
							Logger.info(TAG, "Status of push call setting IF (ON) with new SIP-Info: "
									+ resultText(newSipFailure));

							// Only a failed on request with the new info clears account state; a
							// failed off request with the old info is only logged.
							if (newSipFailure) {
								clearAccountState();
							}
						} else {
							Logger.warn(TAG, "Abort send push call setting with new SIP-Info on : " + tm.name()
									+ " reason: account is not completed.");
						}
					} else {
						Logger.debug(TAG, "Abort to send push call setting on : " + tm.name()
								+ " : account is not changed.");
					}
				} else if (PushCallTiming.CANCEL_CONTRACT_COMPLETE.name().equals(pushTiming)) {
					Logger.debug(TAG, "now push call enabled: " + enabled);
					String oldSipInfo = data.getString("sip_info");
					String uuid = data.getString("uuid");
					String fqdn = data.getString("fqdn");

					// The checks run in order, so only the first empty value among sip_info, uuid
					// and fqdn is logged.
					if (TextUtils.isEmpty(oldSipInfo)) {
						Logger.warn(TAG, "Abort send push call setting: SIP-Info is empty.");
					} else if (TextUtils.isEmpty(uuid)) {
						Logger.warn(TAG, "Abort send push call setting: uuid is empty.");
					} else if (TextUtils.isEmpty(fqdn)) {
						Logger.warn(TAG, "Abort send push call setting: fqdn is empty.");
					} else {
						String encryptedSipInfo = PushCallUtils.encryptString(getApplicationContext(), oldSipInfo);
						sendPushCallSetting(false, encryptedSipInfo, uuid, fqdn);
					}
				} else if (PushCallTiming.ON_BOOT.name().equals(pushTiming) ||
						PushCallTiming.APPLICATION_UPDATE.name().equals(pushTiming) ||
						PushCallTiming.ON_BOOT_FETCH.name().equals(pushTiming)) {
					String sipInfo = PushCallUtils.getSipInfo(getApplicationContext());

					if (TextUtils.isEmpty(sipInfo)) {
						Logger.warn(TAG, "Abort send push call setting: SIP-Info is empty");
					} else if (BaseComApplication.isSessionActive() && !PushCallTiming.ON_BOOT_FETCH.name().equals(pushTiming)) {
						Logger.warn(TAG, "Abort send push call setting: Already sent on startup.");
					} else {
						doSendPushCallSetting(enabled, PushCallUtils.encryptString(getApplicationContext(), sipInfo),
								null, null, true);
						// The session is marked active whatever the result of the send.
						BaseComApplication.setSessionActive(true);
					}
				} else if (PushCallTiming.CALL_ENDED.name().equals(pushTiming)) {
					String sipInfo = PushCallUtils.getSipInfo(getApplicationContext());

					if (TextUtils.isEmpty(sipInfo)) {
						Logger.warn(TAG, "Abort send push call setting: SIP-Info is empty");
					} else {
						// When merge is supported, the get request that would follow register is
						// skipped for this one send.
						skipRetry = callSettings.isMergeSupported();
						sendPushCallSetting(true, PushCallUtils.encryptString(getApplicationContext(), sipInfo), null, null);
					}
				} else if (PushCallTiming.REGISTRATION_ID_CHANGED.name().equals(pushTiming) ||
						PushCallTiming.ON_DAY_AFTER_BOOT.name().equals(pushTiming)) {
					String sipInfo = PushCallUtils.getSipInfo(getApplicationContext());

					if (TextUtils.isEmpty(sipInfo)) {
						Logger.warn(TAG, "Abort send push call setting: SIP-Info is empty");
					} else {
						sendPushCallSetting(enabled, PushCallUtils.encryptString(getApplicationContext(), sipInfo), null, null);
					}
				} else if (PushCallTiming.SIP_ADDRESS_CHANGED.name().equals(pushTiming)) {
					// SIP address changes are sent only while push call is enabled, always as on
					// and with the fqdn taken from the input data.
					if (enabled) {
						String sipInfo = PushCallUtils.getSipInfo(getApplicationContext());
						String fqdn = data.getString("fqdn");

						if (TextUtils.isEmpty(sipInfo)) {
							Logger.warn(TAG, "Abort send push call setting: SIP-Info is empty");
						} else if (TextUtils.isEmpty(fqdn)) {
							Logger.warn(TAG, "Abort send push call setting: fqdn is empty");
						} else {
							sendPushCallSetting(true, PushCallUtils.encryptString(getApplicationContext(), sipInfo), null, fqdn);
						}
					}
				} else if (PushCallTiming.MIGRATE_FROM_IPHONE.name().equals(pushTiming)) {
					String sipId = data.getString("last_sipid");
					String password = data.getString("last_sippw");
					String telNum = data.getString("last_telnum");
					String fqdn = data.getString("fqdn");
					Logger.info(TAG, "Send push call setting on : " + pushTiming);

					if (!TextUtils.isEmpty(sipId) && !TextUtils.isEmpty(password) &&
							!TextUtils.isEmpty(telNum) && !TextUtils.isEmpty(fqdn)) {
						// The same encrypted info is sent first as on, flagged as old so its
						// errors are not reported, and then as off, flagged as new so its errors
						// are reported.
						String encryptedSipInfo = PushCallUtils.encryptFields(getApplicationContext(), sipId, password, telNum);

						sendingOldSipInfo = true;
						boolean oldSipFailure = !sendPushCallSetting(true, encryptedSipInfo, null, fqdn);
						sendingOldSipInfo = false;
						Logger.info(TAG, "Status of push call setting IF (ON) with old SIP-Info: "
								+ resultText(oldSipFailure));

						sendingNewSipInfo = true;
						boolean newSipFailure = !sendPushCallSetting(false, encryptedSipInfo, null, fqdn);
						sendingNewSipInfo = false;
						Logger.info(TAG, "Status of push call setting IF (OFF) with new SIP-Info: "
								+ resultText(newSipFailure));
					} else {
						Logger.warn(TAG, "Abort send push call setting. Account is not completed.");
					}
				}

				// criticalErrorMessage can still be null here when notification was requested only
				// by the input flag.
				if (notifyIfEnd) {
					((BaseComApplication) getApplicationContext()).notifyPushCallEnd(pushTiming, criticalErrorMessage);
				}

				BaseComApplication.setInCall(false);
				return Result.success();
			} finally {
				if (inCallSet) {
					BaseComApplication.setInCall(false);
				}
				// Runs on every exit, including the early aborts above, so listeners always learn
				// that the run finished.
				PushCallUtils.sendSettingCompletedBroadcast(getApplicationContext());
			}
		}
	}
}
