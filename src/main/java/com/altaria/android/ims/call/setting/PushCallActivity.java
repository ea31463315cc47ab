/*
 * Runs one push-call on/off change as a dialog-only activity, chosen by the "push_call_timing"
 * intent extra. Depending on the timing, it asks the user to confirm or shows a progress dialog,
 * then sends the new setting to the push-call server through PushCallSettingTask; turning on first
 * fetches an FCM token. On success, or right away when no server is set, the local setting is
 * updated, IMS is restarted or marked used, and the activity finishes with RESULT_OK. On failure
 * it keeps the exception and its message and shows an error dialog, deferred until resume if the
 * activity is in the background. The error also survives recreation through the saved state.
 */
package com.altaria.android.ims.call.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garrebex.voip.android.client.push.call.PushCallSettingTask;
import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.altaria.android.ims.call.BaseActivity;
import com.altaria.android.ims.call.CallbackBridge.StringIds;

import app.ssl.BaseHttpException;

import push.PushCallTiming;

import app.ims.service.ServiceResolver;

import app.contacts.groups.IntentActions.RestartCause;

import app.log2.Logger;
import app.log2.SdkCompat;
import app.log2.CommonDialogFragment;

import app.analytics2.VoipUtils;

import app.calling.DialogHelper;

import locator.ServiceLocator;

import message.ErrorMessages;

public class PushCallActivity extends BaseActivity {

    /**
     * Set by handleIntent. createPushDialog and restartIms both treat FIRST_BOOT specially.
     */
    private PushCallTiming timing = null;

    /**
     * errorMessage is the text of error dialog 2, applied in onDialogStart. error keeps the
     * exception so the message can be rebuilt after recreation.
     */
    private String errorMessage = null;
    private Exception error = null;

    private PushCallSettingTask pushSettingTask = null;

    /**
     * Set in onPause and onResume. While this is false, showDialogOrDefer holds one dialog id in
     * pendingDialogId, and onResume shows it.
     */
    private boolean inForeground = false;
    private int pendingDialogId = -1;

    /**
     * Returned with RESULT_OK. For VM_NOTIFY_SETTING_CHANGED it carries the voice mail flag back
     * to the caller, while taskExtras passes the same flag to PushCallSettingTask.
     */
    private Intent resultIntent = new Intent();

    private Bundle taskExtras = new Bundle();

    private ServiceResolver imsControl;

    private static final String TAG = "PushCallActivity";

    /**
     * Applies the new setting locally after the server accepted it, or when no server is set. The
     * old value is read before the update, so restartIms sees the state before this change.
     */
    private void applyPushCallSetting(final boolean on) {
        boolean old = PushCallUtils.isPushCallEnabled(this);
        PushCallUtils.updatePushCallSettings(this, on);
        if (!on) {
            imsControl.startForegroundServiceCompat(this, imsControl.createAutoStartIntent(this));
        }
        restartIms(on, old);
        finishWithResult();
    }

    /**
     * Builds the confirm dialog for ids 1 and 3; on only picks the negative button label. The
     * positive button fetches a token and sends on. The negative button sends off on first boot
     * and otherwise just cancels. On first boot, either button records that confirmation is done.
     */
    private Dialog createPushDialog(final boolean on) {

        int resid = on ? StringIds.getNegativeLabelOnId() : StringIds.getNegativeLabelOffId();

        return new AlertDialog.Builder(PushCallActivity.this)
                .setMessage(StringIds.getDialogMessageId())
                .setPositiveButton(StringIds.getPositiveLabelId(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {

                        if (PushCallTiming.FIRST_BOOT == timing) {
                            PushCallUtils.setConfirmDone(PushCallActivity.this, true);
                        }
                        CommonDialogFragment.showActivityDialog(PushCallActivity.this, 0, null); // かならずプログレスを表示
                        registerForPushCall();
                    }
                }).setNegativeButton(resid, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {

                        if (PushCallTiming.FIRST_BOOT == timing) {
                            PushCallUtils.setConfirmDone(PushCallActivity.this, true);
                            CommonDialogFragment.showActivityDialog(PushCallActivity.this, 0, null); // かならずプログレスを表示
                            sendPushCallSetting(Boolean.FALSE);
                        } else {
                            cancelAndFinish();
                        }
                    }
                }).create();
    }

    private Dialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(PushCallActivity.this);
        dialog.setMessage(getString(StringIds.getProgressMessageId()));
        return dialog;
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishWithResult() {
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Builds the error text for a failure. PushCallUtils formats HTTP errors, other exceptions go
     * through ErrorMessages with their message, and a null exception gives null.
     */
    private String errorMessageFor(Exception e) {
        String ret = null;
        if (e != null) {
            if (e instanceof BaseHttpException) {
                ret = PushCallUtils.getErrorMessage(
                        getApplicationContext(), (BaseHttpException) e);
            } else {
                ret = ErrorMessages.formatMessage(this, e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Shared by onCreate and onNewIntent. An intent with "push_call_if_end" set reports the end of
     * a send: the progress dialog is dismissed, then a non-empty "push_call_error_message" shows
     * error dialog 2, otherwise the activity finishes OK. Any other intent must name a timing, or
     * the activity cancels.
     */
    private void handleIntent(Intent intent) {
        String timingName = intent.getStringExtra("push_call_timing");
        boolean done = intent.getBooleanExtra("push_call_if_end", false);

        if (done) {
            CommonDialogFragment.dismissActivityDialog(PushCallActivity.this, 0);
            errorMessage = intent.getStringExtra("push_call_error_message");
            Logger.info(TAG, "done sending interface of timing: " + timingName + " errorMessage: " + errorMessage);
            if (!TextUtils.isEmpty(errorMessage)) {
                CommonDialogFragment.showActivityDialog(PushCallActivity.this, 2, null);
            } else {
                finishWithResult();
            }
            return;
        }
        if (timingName == null) {
            cancelAndFinish();
            return;
        }
        timing = PushCallTiming.valueOf(timingName);
        if (timing == null) {
            cancelAndFinish();
            return;
        }

        Logger.info(TAG, "PushCallSettingTiming=[" + timing.name() + "]: " + hashCode());

        // Dialog ids used here: 0 progress, 1 confirm for off to on, 2 error, 3 confirm on first
        // boot. Any timing not listed cancels.
        switch (timing) {
        default:
            cancelAndFinish();
            break;

        case FIRST_BOOT:
            CommonDialogFragment.showActivityDialog(this, 3, null);
            break;

        case CHANGE_PUSH_CALL_ON_TO_OFF:
            // Turning off needs no confirmation and goes straight to the server.
            CommonDialogFragment.showActivityDialog(this, 0, null); // かならずプログレスを表示
            sendPushCallSetting(Boolean.FALSE);
            break;

        case CHANGE_PUSH_CALL_OFF_TO_ON:
            // Shows the off-to-on confirm; its positive button fetches a token and sends on.
            CommonDialogFragment.showActivityDialog(PushCallActivity.this, 1, null);
            break;

        case ACOUNT_CHANGED:
            CommonDialogFragment.showActivityDialog(PushCallActivity.this, 0, null); // かならずプログレスを表示
            PushCallUtils.sendAccountChangedWithEnd(this);
            break;

        case VM_NOTIFY_SETTING_CHANGED:
            // When push call is off, nothing is sent and no dialog is shown; the activity cancels
            // and finishes.
            if (PushCallUtils.isPushCallEnabled(this)) {
                boolean voiceMailEnabled = intent.getBooleanExtra("extra_voice_mail_enabled", false);
                resultIntent.putExtra("extra_voice_mail_enabled", voiceMailEnabled);
                taskExtras.putBoolean("extra_voice_mail_enabled", voiceMailEnabled);
                CommonDialogFragment.showActivityDialog(PushCallActivity.this, 0, null); // かならずプログレスを表示
                sendPushCallSetting(Boolean.TRUE);
            } else {
                cancelAndFinish();
            }
            break;
        }
    }

    /**
     * Asks for an FCM token before sending on. A failed request becomes error dialog 2. On
     * success, the token is checked against the stored registration id before the setting is sent.
     */
    private void registerForPushCall() {

        Logger.info(TAG, "pushRegisterForPushCall");

        PushCallUtils.requestFcmToken(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.getException() != null) {
                    Exception ex = task.getException();
                    Logger.warn(TAG, "Failed to getToken: " + ex.getMessage());
                    error = ex;
                    errorMessage = errorMessageFor(error);
                    CommonDialogFragment.dismissActivityDialog(PushCallActivity.this, 0);
                    showDialogOrDefer(2);
                    return;
                }
                // Get new token
                String token = task.getResult();
                PushCallUtils.checkRegistrationIdChanged(PushCallActivity.this, token);

                sendPushCallSetting(Boolean.TRUE);
            }
        });
    }

    /**
     * changed receives the setting value from before the change, not a difference flag. Only first
     * boot with both old and new values off starts a forced IMS restart with restart_cause
     * PUSH_CALL_IF_SEND_DONE; every other case calls VoipUtils.markUsage. Example: on first boot
     * the user declines with push call already off, so enabled=false, changed=false and timing is
     * FIRST_BOOT, which gives the forced restart.
     */
    private void restartIms(boolean enabled, boolean changed) {
        if (enabled || changed || timing != PushCallTiming.FIRST_BOOT) {
            Logger.info(TAG, "restartIms, request restart IMS");
            VoipUtils.markUsage(this);
        } else {
            Logger.info(TAG, "restartIms, force restart IMS");
            Intent intent = imsControl.createRestartIntent(this);
            intent.putExtra("restart", true);
            intent.putExtra("restart_cause", RestartCause.PUSH_CALL_IF_SEND_DONE.name());
            startService(intent);
        }
    }

    private void sendPushCallSetting(Boolean enable) {
        Logger.info(TAG, "sendPushCallSetting onOff=" + enable);

        // A null enable means use the stored setting. When that setting is off, nothing is sent
        // and the activity does not finish here.
        if (enable == null) {
            Boolean result = PushCallUtils.isPushCallEnabled(PushCallActivity.this);
            Logger.info(TAG, "loaded push call on/off setting from DB: " + result);
            if (!result) {
                return;
            }
            enable = result;
        }

        final boolean on = enable;

        if (TextUtils.isEmpty(PushCallUtils.getPushCallServer(PushCallActivity.this))) {
            // サーバ未設定の場合は直接ローカルの設定を更新する
            applyPushCallSetting(on);
            return;
        }

        // The task gets taskExtras, which hold the voice mail flag only for
        // VM_NOTIFY_SETTING_CHANGED, and is run with "on" or "off".
        pushSettingTask = new PushCallSettingTask(PushCallActivity.this, taskExtras);
        pushSettingTask.setCallback(new PushCallSettingTask.Callback() {

            @Override
            public void onSuccess() {
                Logger.info(TAG, "SendPushCallSettingTask.onSuccess");
                applyPushCallSetting(on);
            }

            @Override
            public void onError(BaseHttpException e) {
                // An error arriving after destroy is dropped, since no dialog can be shown on a
                // destroyed activity.
                if (isDestroyed()) {
                    Logger.info(TAG, "SendPushCallSettingTask.onFailed Activity Destroyed");
                    return;
                }

                CommonDialogFragment.dismissActivityDialog(PushCallActivity.this, 0);
                error = e;
                errorMessage = errorMessageFor(error);
                Logger.info(TAG, "SendPushCallSettingTask.onFailed: reason=[" + e.getReason() + "]" + " message:" + errorMessage);

                showDialogOrDefer(2);
            }
        });
        pushSettingTask.execute(on ? "on" : "off");
    }

    /**
     * When resumed, shows the dialog now and clears it as pending if it was the pending one.
     * Otherwise stores only this id, replacing any earlier pending id.
     */
    private void showDialogOrDefer(int id) {
        if (inForeground) {
            CommonDialogFragment.showActivityDialog(this, id, null);
            if (id == pendingDialogId) {
                pendingDialogId = -1;
            }
        } else {
            pendingDialogId = id;
            Logger.debug(TAG, "App is in background. Pending showDialog id: " + pendingDialogId);
        }
    }

    @Override
    public void finish() {
        Logger.info(TAG, "finish called: " + hashCode());
        super.finish();

        SdkCompat.overrideOpenTransition(this, 0, 0);
    }

    /**
     * Builds dialogs by id. All four are non-cancelable, so the user leaves only through their
     * buttons. The error dialog is created with an empty message, which onDialogStart replaces.
     */
    @Override
    public Dialog createDialog(int id, Bundle args, CommonDialogFragment dialog) {
        Logger.info(TAG, "onCreateDialog id=[" + id + "]: " + hashCode());

        switch (id) {
        default:
            return super.createDialog(id, args, dialog);

        case 0:  // progress
            dialog.setCancelable(false);
            return createProgressDialog();

        case 1:
            dialog.setCancelable(false);
            return createPushDialog(false);

        case 2:
            dialog.setCancelable(false);
            return new AlertDialog.Builder(this)
                    .setMessage("")
                    .setNegativeButton(StringIds.getNegativeLabelId(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            cancelAndFinish();
                        }
                    }).create();
        case 3:
            dialog.setCancelable(false);
            return createPushDialog(true);
        }
    }

    @Override
    public void onDialogStart(int id, Dialog dialog, Bundle args, CommonDialogFragment fragment) {
        // Sets the current errorMessage each time the error dialog starts, so a dialog restored
        // after recreation shows the message rebuilt in onCreate.
        if (id == 2) {
            ((AlertDialog) dialog).setMessage(errorMessage);
            DialogHelper.onDialogShown(this, dialog);
        }
        super.onDialogStart(id, dialog, args, fragment);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SdkCompat.overrideCloseTransition(this, 0, 0);

        imsControl = (ServiceResolver) ServiceLocator.getService(1);

        final Intent intent = getIntent();

        Logger.info(TAG, "onCreate: " + hashCode() + " intent: " + intent);

        // After recreation with a saved error, handleIntent is skipped so the request is not sent
        // a second time; only errorMessage is rebuilt for the error dialog.
        if (savedInstanceState != null) {
            error = SdkCompat.getSerializable(savedInstanceState, "pref_key_error_exception", Exception.class);
            if (error != null) {
                errorMessage = errorMessageFor(error);
                Logger.notice(TAG, "show error dialog again.");
                return;
            } else {
                errorMessage = savedInstanceState.getString("pref_key_error_message");
                if (!TextUtils.isEmpty(errorMessage)) {
                    Logger.notice(TAG, "show error dialog again.");
                    return;
                }
            }
        }

        handleIntent(intent);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy: " + hashCode());

        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        Logger.info(TAG, "onNewIntent: " + hashCode());

        super.onNewIntent(intent);

        handleIntent(intent);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        inForeground = false;

        super.onPause();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        inForeground = true;

        super.onResume();

        // Shows a dialog requested while paused, such as an error from a send that finished in the
        // background.
        if (-1 != pendingDialogId) {
            showDialogOrDefer(pendingDialogId);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saves the exception when present, since the message can be rebuilt from it; otherwise
        // only the message text is saved.
        if (error != null) {
            outState.putSerializable("pref_key_error_exception", error);
        } else if (!TextUtils.isEmpty(errorMessage)) {
            outState.putString("pref_key_error_message", errorMessage);
        }

        super.onSaveInstanceState(outState);
    }
}
