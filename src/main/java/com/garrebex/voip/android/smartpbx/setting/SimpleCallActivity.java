/*
 * Places a single outgoing call from an ACTION_CALL intent and walks the user through three
 * panels: calling, talking and ended. onCreate sets up the call service, a ready timeout and a
 * calling-state listener. The first registration report then cancels the timeout and posts
 * setupTask, which resolves the callee, places the call and starts the SDT timer. Cancel, hang-up,
 * session failure, remote termination and state-monitor reports all pass through the
 * callTerminable gate into terminateCall. terminateCall turns the cause and reason held in
 * callResult into a result code, which selects the end text, busy tone and auto-close delay.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.client.MainActivityStarter;
import com.garrebex.voip.android.smartpbx.util.BuddycomMuteSender;
import com.altaria.android.ims.biz.BizSimpleCallActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.provider.CallInfo;

import app.call.CallControl;
import app.call.CallHandle;
import app.call.events.LoadingDialog;
import app.call.resolve.CallServiceResolver;
import app.call.resources.ImsServiceResolver;
import app.call.view.CallIntents;
import app.calling.CallingStateMonitor;
import app.calling.ServiceLookup;
import app.calling.UriNumberParser;
import app.callback.AppIoException;
import app.log2.CommonDialogFragment;
import app.log2.DeviceProfile;
import app.log2.Logger;
import app.log2.PreferenceReader;
import app.log2.WakeLockManager;
import app.media.ErrorCodes;

import h5.PuidLoadException;
import app.sip.InviteRequest;
import app.uri.CallTarget;
import app.uri.NumberUri;
import p5.SipUri;

import app.status.ConnectionStateNames;
import app.status.RegistrationStateNames;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 発着信テスト画面のActivityクラス。
 */
public class SimpleCallActivity extends BizSimpleCallActivity implements CallHandle.CallListener, CallControl.CallControlListener {
    private static final String TAG = "SimpleCallActivity";

    // 画面状態 (screenIds のインデックス)
    private static final int SCREEN_SP51 = 0;
    /**
     * Panel indexes for screenIds: calling (0), talking (1) and ended (2); screenState always
     * holds one of these.
     */
    private static final int SCREEN_SP53 = 1;
    private static final int SCREEN_SP54 = 2;

    // ダイアログID
    private static final int DIALOG_ID_LOADING = 0;
    /**
     * Dialog ids handed to CommonDialogFragment.show and switched on in onCreateDialog.
     */
    private static final int DIALOG_ID_BUSY = 1;
    private static final int DIALOG_ID_ERROR = 2;

    /**
     * Read from the "mode" extra in onCreate. For result codes 5 and 6, TEST shows an error dialog
     * and stays open, while SCC closes itself after the busy-tone delay.
     */
    public enum CallMode {
        TEST,
        SCC
    }

    /**
     * Order must match the SCREEN_* values, because showScreen indexes this array with both
     * screenState and its argument.
     */
    protected static final int[] screenIds = {
            R.id.sp51_test,
            R.id.sp53_test,
            R.id.sp54_test,
    };

    /**
     * Static, so it is shared by every instance of this activity. It is set in onCreate once the
     * services are obtained and cleared at the end of cleanup; setupCall, onSessionStarted's post
     * and cleanup's second half do nothing while it is false.
     */
    public static boolean callActive = false;

    /**
     * Main-thread handler. Timer tasks and session and monitor callbacks post here, so panel
     * changes and the callTerminable gate are handled on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private boolean resumePending = false;
    /**
     * Created in setupCall, so it is null while waiting for registration; resultCodeFor and
     * cleanup tolerate that.
     */
    protected CallInfo currentCall;
    private CallMode mode;

    /**
     * Session returned by imsService.makeCall; it stays null until a call is placed, which is why
     * the cancel and tone paths check it.
     */
    private CallHandle callSession;

    /**
     * Created in onCreate; the path that closes the callTerminable gate writes the cause and
     * reason that terminateCall reads.
     */
    private CallResult callResult;

    /**
     * Obtained lazily by startKeyGuard; hasKeyGuard tests it, so onResume re-acquires only after
     * onCreate has acquired it once.
     */
    private WakeLockManager keyGuard = null;

    /**
     * Index of the panel currently shown. showScreen hides screenIds[screenState] before showing
     * the new one, and the monitor listener switches on it.
     */
    private int screenState;

    /**
     * Set by terminateCall and reset by onCreate and cleanup. The delayed tone-stop and auto-close
     * runnables check it, so they do nothing once cleanup has run, and onPause finishes the
     * activity when it is set.
     */
    private boolean terminated = false;

    /**
     * Opened by showScreen for the calling and talking panels. Each ending path tests and clears
     * it on the UI thread before calling terminateCall, so only the first of them records its
     * cause and ends the call. Volatile because it is read and written from more than one thread.
     */
    private volatile boolean callTerminable = false;

    /**
     * Global 2 from SpitzApplication. It broadcasts the phone state (true in onCreate, false in
     * cleanup) and converts numbers in normalizeNumber.
     */
    private CallServiceResolver numberNormalizer = null; // 着信番号正規化クラスインスタンス
    /**
     * Global 1. Used only when the service is not ready, to start its foreground service.
     */
    private ImsServiceResolver pushService = null; // PUSH制御クラスインスタンス
    private BuddycomMuteSender activityRegistry = new BuddycomMuteSender(); // アクティビティ登録クラスインスタンス

    /**
     * CallControl singleton. It supplies registration and connection state, config values by key,
     * makeCall, createUri and tone control.
     */
    private CallControl imsService;

    /**
     * One Timer shared by the ready timeout and the one-second duration ticks. terminateCall
     * cancels it, which stops both together.
     */
    private Timer callTimer;

    /**
     * Intent saved in onCreate; setupTask places the call from its data URI.
     */
    private Intent launchIntent;

    /**
     * Singleton whose listener is registered once the framework bus is connected; cleanup
     * unregisters the listener and nulls this field.
     */
    private CallingStateMonitor callingStateMonitor;

    /**
     * Non-null while the call is waiting for registration. onRegistered treats it as "call not yet
     * set up", and the unregistering callback ignores unregistration while it is set. The task
     * nulls it when it fires, before posting the busy dialog.
     */
    private TimerTask readyTimeoutTask;

    private SensorManager sensorManager;

    /**
     * Non-null from startSdtTimer until stopSdtTimer. A post that arrives late from the old timer
     * checks it before playing the local tone.
     */
    private Timer sdtTimer;

    /**
     * Reacts to registration, device-phone and calling-state changes. Ending paths go through
     * postTerminate or a UI post, so the callTerminable gate decides whether the call actually
     * ends.
     */
    private final CallingStateMonitor.CallStateListener callingStateListener = new CallingStateMonitor.CallStateListener() {

        @Override
        public void onUnregisteringChanged(boolean unregistering) {

            Logger.info(TAG, "onUnregisteredChanged. unreg=[" + unregistering + "]");

            if (unregistering) {
                // While the ready timeout is pending, no call has been set up, so an
                // unregistration is ignored and the timeout or busy dialog handles the failure.
                if (readyTimeoutTask != null) {
                    return;
                }
                Logger.info(TAG, "Unregistered. Terminate call.");
                // Cause -3 shows the no-link end text; resultCodeFor maps it to result 4, which
                // plays the busy tone and closes after the same configured delay.
                callResult.setCause(-3);
                postTerminate();

            } else {
                // Registration is back; onRegistered starts the call only if the ready timeout is
                // still pending.
                onRegistered();
            }
        }

        @Override
        public void onDevicePhoneActiveChanged(boolean active) {
            Logger.info(TAG, "onCallActiveChanged. active=[" + active + "]");
            // A device call becoming active ends this one. On the calling panel it cancels (cause
            // 487, result 3); on the talking panel it hangs up (cause 0, result 1). On the ended
            // panel it does nothing.
            if (active) {
                switch (screenState) {
                    case SCREEN_SP51:
                        uiHandler.post(new CancelCallTask());
                        break;
                    case SCREEN_SP53:
                        uiHandler.post(new TerminateCallTask());
                        break;
                }
            }
        }

        @Override
        public void onCallingChanged(boolean callable) {
            Logger.info(TAG, "CallingStateMonitor.onChanged. callable=[" + callable + "]");
            if (callable) {
                return;
            }
            // This acts only when SP51 or SP53 is showing and the monitor reports a call in progress.
            // Cause 486 maps to result 6.
            if (screenState == SCREEN_SP54) {
                return;
            }
            // isNotCalling false means another call is in progress; cause 486 gives the busy end
            // text.
            if (!callingStateMonitor.isNotCalling()) {
                Logger.info(TAG, "Calling state is busy. Terminate call.");
                callResult.setCause(486);
                postTerminate();
            }
        }

        // The cause is written before the post. The gate is tested on the UI thread, so at most
        // one post per opened gate reaches terminateCall.
        private void postTerminate() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callTerminable) {
                        callTerminable = false;
                        terminateCall();
                    } else {
                        Logger.info(TAG, "terminate: Invalid");
                    }
                }
            });
        }
    };


    private BroadcastReceiver shutdownReceiver = null;


    private BroadcastReceiver readyReceiver = null;

    /**
     * Synchronized and run on the UI thread from gated posts. The order matters: SDT and callTimer
     * stop first, so no tone or tick runs on the ended panel. The result code is computed before
     * showScreen renders the end text from the same cause. terminated is set before the tone and
     * close runnables are scheduled, because they check it.
     */
    private synchronized void terminateCall() {

        stopSdtTimer();

        cancelCallTimer();

        // Computed once; a call that reached at least one duration tick is result 1 whatever the
        // cause.
        int resultCode = callResult.resultCodeFor(currentCall);
        Logger.info(TAG, "terminateCall: result=[" + resultCode + "]");

        // The ended panel does not reopen callTerminable, so later reports are logged and dropped.
        showScreen(SCREEN_SP54);

        terminated = true;

        stopKeyGuard();

        // -1 means no busy tone; only results 4, 5 and 6 assign it. For result 4 the same config
        // value is also the close delay, so the activity closes as the tone ends.
        int busyToneDuration = -1;
        int autoCloseDelay;

        // Result codes: 1 completed, 3 cancelled, 4 other failure, 5 SIP 400/500, 6 busy
        // (486/600). Codes 1 to 3 only choose an auto-close delay from config; any other value
        // leaves the activity open.
        switch (resultCode) {
            case 1:
                autoCloseDelay = imsService.getConfigInt(1114115);
                break;

            case 2:
                autoCloseDelay = imsService.getConfigInt(1114116);
                break;

            case 3:
                autoCloseDelay = imsService.getConfigInt(1114118);
                break;

            case 4:
                busyToneDuration = imsService.getConfigInt(1114117);
                autoCloseDelay = busyToneDuration;
                break;

            case 5:
                // TESTモードはエラーダイアログで閉じるため自動クローズしない
                autoCloseDelay = -1;
                switch (mode) {
                    case TEST:
                        // The message joins cause and reason with a space; the dialog's close
                        // button finishes the activity.
                        showErrorDialog("SIP Error", callResult.getCause() + " " + callResult.getReason());
                        break;

                    case SCC:
                        autoCloseDelay = imsService.getConfigInt(1114117);
                        break;

                    default:
                        break;
                }
                busyToneDuration = imsService.getConfigInt(1114117);
                break;

            case 6:
                autoCloseDelay = -1;
                switch (mode) {
                    case TEST:
                        showErrorDialog(null, getString(R.string.com0105_busy));
                        break;

                    case SCC:
                        autoCloseDelay = imsService.getConfigInt(1114117);
                        break;

                    default:
                        break;
                }
                busyToneDuration = imsService.getConfigInt(1114117);
                break;

            default:
                autoCloseDelay = -1;
                break;
        }

        // The tone plays only if a session exists. Its stop is posted after the same number of
        // milliseconds and is skipped when cleanup has already reset terminated and stopped tones.
        if (busyToneDuration > 0) {
            Logger.info(TAG, "start busy tone");
            if (callSession != null) {
                callSession.playTone();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!terminated) {
                            return;
                        }
                        Logger.info(TAG, "stop busy tone");
                        callSession.stopTones();
                    }
                }, busyToneDuration);
            }
        }

        Logger.info(TAG, "terminateCall: auto close delay=[" + autoCloseDelay + "]");

        // A delay of zero or less leaves the ended panel up until the user closes the dialog or
        // leaves the screen, since onPause finishes once terminated is set.
        if (autoCloseDelay > 0) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!terminated) {
                        return;
                    }
                    Logger.notice(TAG, "auto close");
                    finish();
                }
            }, autoCloseDelay);
        }
    }

    /**
     * callTerminable is cleared before stop, so the onSessionTerminated that the hang-up triggers
     * finds the gate closed. If stop throws, cause -2 gives the network end text and result 4.
     */
    private class TerminateCallTask implements Runnable {
        @Override
        public void run() {
            Logger.notice(TAG, "sp53Terminate: terminate run");
            // On the hang-up path, callSession is always set, because the talking panel is shown
            // only after a session started.
            if (callTerminable) {
                try {
                    callTerminable = false;
                    callResult.setCause(0);
                    callSession.stop();
                    findViewById(CallbackBridge.ViewIds.sp53TerminateButton()).setEnabled(false);
                    terminateCall();
                } catch (IOException e) {
                    callResult.setCause(-2);
                    callResult.setReason(e.getMessage());
                    terminateCall();
                }
            } else {
                // The gate was already closed by another ending path, so the tap only disables the
                // button.
                Logger.debug(TAG, "sp53Terminate: terminate Invlid");
                findViewById(CallbackBridge.ViewIds.sp53TerminateButton()).setEnabled(false);
            }
            Logger.notice(TAG, "sp53Terminate: terminate end");
        }
    }

    /**
     * Runs from the cancel button and from the device-phone listener on the calling panel. It
     * first drops the ready timeout and any pending setupTask, so a call that has not been placed
     * never starts. callSession may still be null when cancelling before setup, which is why it is
     * checked. Cause 487 with reason "normalCancelDone" gives result 3 and the plain end text
     * instead of the SIP 487 text.
     */
    private class CancelCallTask implements Runnable {
        @Override
        public void run() {
            Logger.notice(TAG, "sp51Cancel: cancel run");

            cancelReadyTimeout();

            uiHandler.removeCallbacks(setupTask);

            if (callTerminable) {
                try {
                    callTerminable = false;
                    callResult.setCause(487);
                    callResult.setReason("normalCancelDone");
                    Logger.debug(TAG, "sp51Cancel: cancel");
                    if (callSession != null) {
                        callSession.stop();
                    }
                    findViewById(CallbackBridge.ViewIds.sp51CancelButton()).setEnabled(false);

                    terminateCall();

                } catch (IOException e) {
                    callResult.setCause(-2);
                    callResult.setReason(e.getMessage());
                    terminateCall();
                }
            } else {
                Logger.debug(TAG, "sp51Cancel: cancel Invlid");
                findViewById(CallbackBridge.ViewIds.sp51CancelButton()).setEnabled(false);
            }
            Logger.notice(TAG, "sp51Cancel: cancel end");
        }
    }

    /**
     * Cause and reason of the call's end; cause starts at 0 and reason at null.
     */
    private class CallResult {
        int cause;
        String reason;

        int getCause() {
            return cause;
        }


        String getReason() {
            return reason;
        }

        /**
         * A positive duration means the call connected and ticked, so the result is 1. Otherwise
         * the cause decides: 0 gives 1; 400 or 500 gives 5; 486 or 600 gives 6; 487 gives 3. Any
         * other cause, including negative app causes and codes such as 603 or 404, gives 4.
         */
        public int resultCodeFor(CallInfo callInfo) {
            if (callInfo != null && callInfo.getDuration() > 0) {
                return 1;
            }
            Logger.info(TAG, "Result:reason = " + reason + ", cause = " + cause);
            switch (cause) {
                case 0:
                    return 1;
                case 400:
                case 500:
                    return 5;
                case 600:
                case 486:
                    return 6;
                case 487:
                    return 3;
                default:
            }
            return 4;
        }

        void setCause(int cause) {
            this.cause = cause;
        }

        void setReason(String reason) {
            this.reason = reason;
        }
    }


    /**
     * Runs on the UI thread from startCallTimer's posts; each call adds one tick and redraws the
     * text.
     */
    private void tickCallDuration() {
        currentCall.incrementDuration();
        updateCallDurationText();
    }

    private void handleLayoutChange() {
        Logger.debug(TAG, "doOnLayoutChange");
        adjustLayoutForMultiWindow(isInMultiWindowMode());
    }

    /**
     * Title and message travel in the Bundle that onCreateDialog reads for DIALOG_ID_ERROR; a null
     * title means the dialog has no title.
     */
    private void showErrorDialog(String title, String message) {
        Bundle args = new Bundle();
        args.putString("error_title", title);
        args.putString("error_message", message);
        CommonDialogFragment.show(this, DIALOG_ID_ERROR, args);
    }

    /**
     * Returns -1 when the extra is absent; the value is used as a string resource id by setTitle
     * and setText.
     */
    private int getNameResource() {
        return getIntent().getIntExtra("name_resource", -1);
    }

    /**
     * Negative causes are app-side codes with fixed texts, and any unlisted negative cause gets
     * the undefined text. 0, 486 and 603 have their own texts. 487 uses the ordinary end text only
     * when the reason marks a local cancel. Any other non-negative cause is put into the SIP
     * status template as argument {0}; for example, 404 is formatted into that template.
     */
    private String getEndText(int cause, String reason) {
        int textId;
        Logger.info(TAG, "getEndTextId: cause=[" + cause + "], resaon=[" + reason + "]");
        switch (cause) {
            case -99:
                textId = R.string.com0106_stat_app_internal;
                break;

            case 0:
                textId = R.string.com0106_stat_none;
                break;

            case -6:
                textId = R.string.com0106_stat_app_timeout;
                break;

            case -5:
                textId = R.string.com0106_stat_app_network;
                break;

            case -4:
                textId = R.string.com0106_stat_app_internal;
                break;

            case -3:
                textId = R.string.com0106_stat_app_nolink;
                break;

            case -2:
                textId = R.string.com0106_stat_app_network;
                break;

            case -1:

                textId = R.string.com0106_stat_app_undef;
                break;

            case 486:
                textId = R.string.com0106_stat_sip_486;
                break;

            case 487:
                if ("normalCancelDone".equals(reason)) {
                    textId = R.string.sp54_stat;
                } else {
                    textId = R.string.com0106_stat_sip_487;
                }
                break;

            case 603:
                textId = R.string.com0106_stat_sip_603;
                break;

            default:
                if (cause < 0) {

                    textId = R.string.com0106_stat_app_undef;
                } else {

                    String templateId = getString(CallbackBridge.StringIds.sipStatusFormat());
                    return MessageFormat.format(templateId, cause);
                }
                break;
        }

        return getString(textId);
    }

    /**
     * The panel index is preset to calling, and each failed check or query drops it to ended. Both
     * getMaxSessions and getCallLimit must return 1. Only then is the calling panel shown and the
     * call placed with this activity as listener. A false return, including after an exception
     * from makeCall, makes setupCall show the busy dialog.
     */
    private boolean makeCall(CallTarget uri, boolean privateMode) {
        try {
            Logger.debug(TAG, "makeCall uri=[" + uri + "], isAnonymous=[" + privateMode + "], screen=[" + screenState + "]");

            screenState = SCREEN_SP51;
            try {

                int terminalState = imsService.getMaxSessions();
                Logger.debug(TAG, "terminal state=[" + RegistrationStateNames.nameOf(terminalState) + "]");
                if (terminalState != 1) {
                    Logger.info(TAG, "No active registration.");
                    screenState = SCREEN_SP54;
                }

                int connectionState = imsService.getCallLimit();
                Logger.debug(TAG, "connection state=[" + ConnectionStateNames.nameOf(connectionState) + "]");
                if (connectionState != 1) {
                    Logger.info(TAG, "Terminal is not connected.");
                    screenState = SCREEN_SP54;
                }

            } catch (Exception e) {
                Logger.info(TAG, "IMS service is not ready");
                Logger.warn(TAG, "Internal bus error", e);
                screenState = SCREEN_SP54;
            }

            if (screenState == SCREEN_SP51) {
                showScreen(screenState);

                callSession = imsService.makeCall(uri, privateMode, this);

                return true;
            }
            return false;

        } catch (AppIoException e) {
            Logger.error(TAG, "failed to connect beagle", e);

        } catch (IOException e) {
            Logger.error(TAG, "failed to send INVITE", e);

        } catch (RuntimeException e) {
            Logger.error(TAG, "failed to send INVITE", e);
        }
        return false;
    }

    /**
     * The busy dialog finishes the activity on close or cancel.
     */
    private void showBusyDialog() {
        CommonDialogFragment.show(this, DIALOG_ID_BUSY, null);
    }

    /**
     * Resets the header photo, display text and name; screenId is not read.
     */
    private void showDisconnectedScreen(int screenId) {
        ((ImageView) findViewById(R.id.sp50_test_photo)).setImageResource(R.drawable.d_callend_user_img);
        ((TextView) findViewById(R.id.sp50_test_display)).setText("");
        ((TextView) findViewById(R.id.sp50_test_name)).setText(getNameResource());
    }

    /**
     * Acquires the lock only when it is not already held under this tag and level.
     */
    private void startKeyGuard() {
        Logger.debug(TAG, "startKeyGuard");
        if (!hasKeyGuard()) {
            keyGuard = WakeLockManager.getInstance(this);
        }
        if (!keyGuard.isHeld(TAG, 1)) {
            keyGuard.acquire(TAG, 1);
        }
    }

    /**
     * setupTask is posted after 250 ms rather than run directly, so the cancel button and the back
     * handler can remove it before it runs.
     */
    private void showOutgoingScreen() {
        Logger.notice(TAG, "outgoing call");
        uiHandler.postDelayed(setupTask, 250);
    }

    /**
     * The timeout comes from a preference keyed by a string resource and is parsed as an int, in
     * milliseconds. The task runs on the timer thread: it clears the field first, so onRegistered
     * no longer starts a call, then posts the busy dialog to the UI thread.
     */
    private void scheduleReadyTimeout() {
        int timeout = Integer.valueOf(PreferenceReader.getValue(getString(R.string.defval_outgoing_ready_timer)));
        readyTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                readyTimeoutTask = null;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showBusyDialog();
                    }
                });
            }
        };
        callTimer.schedule(readyTimeoutTask, timeout);
    }

    /**
     * This is a one-shot delay taken from configuration. cancel() cannot recall a task that has
     * already posted to the UI thread. The sdtTimer null check makes such a late post do nothing
     * after stopSdtTimer. Synchronized like terminateCall, whose stopSdtTimer (on the session's
     * thread, a quick busy answer) could cancel the new timer before it was scheduled.
     */
    private synchronized void startSdtTimer() {

        stopSdtTimer();

        Logger.notice(TAG, "Start SDT");
        sdtTimer = new Timer();

        // The delay is a config value read by key, in milliseconds.
        sdtTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(sdtTimer != null) {

                            Logger.notice(TAG, "Play SDT");

                            // No local SDT over the network's early media.
                            if (callSession != null && !callSession.isEarlyMediaActive()) {
                                callSession.playLocalTone();
                            }
                        }
                    }
                });

            }
        }, imsService.getConfigInt(65585));
    }

    /**
     * Releases only if the lock was obtained and is still held, so onPause, focus loss and
     * terminateCall can all call it.
     */
    private void stopKeyGuard() {
        Logger.debug(TAG, "stopKeyGuard");
        if (hasKeyGuard() && keyGuard.isHeld(TAG, 1)) {
            keyGuard.release(TAG, 1);
        }
    }

    /**
     * Does nothing unless the timer is running. sdtTimer is set only after makeCall succeeds, so
     * callSession is present when tones are stopped here.
     */
    private synchronized void stopSdtTimer() {

        if (sdtTimer != null) {
            Logger.notice(TAG, "Stop SDT");
            sdtTimer.cancel();
            sdtTimer = null;
            callSession.stopTones();
        }
    }

    private void endCallTimer() {
        cancelCallTimer();
    }

    /**
     * For a switch from calling to talking, screenIds[0] is hidden, screenIds[1] is shown and
     * brought to front, and screenState becomes 1. The calling and talking panels reopen the
     * callTerminable gate. The ended panel renders the end text from callResult, so callResult
     * must exist before it is shown.
     */
    private void showScreen(int screenId) {
        if (screenId != SCREEN_SP53) {
            showDisconnectedScreen(screenId);
        }

        ViewGroup layout = (FrameLayout) findViewById(R.id.sp50_test_frame);
        TextView stateText = (TextView) findViewById(R.id.sp50_test_state);

        View view = findViewById(screenIds[screenState]);
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }

        switch (screenId) {
            case SCREEN_SP51:
                Logger.notice(TAG, "update SCREEN_SP51 (" + screenId + ")");
                stateText.setText(R.string.sp51_stat);
                hideCallDuration();
                findViewById(R.id.sp51_btn_cancel).setEnabled(true);
                callTerminable = true;
                break;

            case SCREEN_SP53:
                Logger.notice(TAG, "update SCREEN_SP53 (" + screenId + ")");
                stateText.setText("");
                findViewById(R.id.sp53_btn_terminate).setEnabled(true);
                callTerminable = true;
                break;

            case SCREEN_SP54:
                Logger.notice(TAG, "update SCREEN_SP54 (" + screenId + ")");
                stateText.setText(getEndText(callResult.getCause(), callResult.getReason()));
                break;

            default:

                Logger.notice(TAG, "update SCREEN_??? (" + screenId + ")");
                break;
        }

        view = findViewById(screenIds[screenId]);

        view.setVisibility(View.VISIBLE);

        layout.bringChildToFront(view);

        findViewById(R.id.sp50_test_layout_control).setVisibility(View.VISIBLE);

        screenState = screenId;

        // Resizes once, after the new panel has been laid out.
        watchLayoutChange();
    }

    /**
     * In multi-window mode the call area height is set to 0, leaving the controls. Otherwise the
     * call area takes the content height minus the control height; for example, 1800 - 600 = 1200.
     * The method returns early if any view or its params is missing.
     */
    private void adjustLayoutForMultiWindow(boolean isInMultiWindowMode) {
        Logger.debug(TAG, "adjustLayoutOnMultiWindowModeChange isInMultiWindowMode: " + isInMultiWindowMode);

        View androidContent = findViewById(android.R.id.content);

        View sp50TestLayoutCall = findViewById(R.id.sp50_test_layout_call);
        ViewGroup.LayoutParams sp50TestLayoutCallParams = null;
        if (sp50TestLayoutCall != null) {
            sp50TestLayoutCallParams = sp50TestLayoutCall.getLayoutParams();
        }

        View sp50TestLayoutControl = findViewById(R.id.sp50_test_layout_control);

        if (androidContent == null || sp50TestLayoutCall == null || sp50TestLayoutCallParams == null || sp50TestLayoutControl == null) {
            return;
        }

        if (isInMultiWindowMode) {
            sp50TestLayoutCallParams.height = 0;

            sp50TestLayoutCall.setLayoutParams(sp50TestLayoutCallParams);

        } else {
            int sp50TestControlHeight = sp50TestLayoutControl.getHeight();

            int height = androidContent.getHeight() - sp50TestControlHeight;

            sp50TestLayoutCallParams.height = height;
            sp50TestLayoutCall.setLayoutParams(sp50TestLayoutCallParams);
        }
    }

    /**
     * Nulling the field is what onRegistered and the unregistering callback test, not only the
     * cancelled task.
     */
    private void cancelReadyTimeout() {
        if (readyTimeoutTask != null) {
            readyTimeoutTask.cancel();
            readyTimeoutTask = null;
        }
    }

    /**
     * The listener removes itself on the first layout change, so each call adjusts the layout
     * once, with heights taken after that layout pass.
     */
    private void watchLayoutChange() {
        Logger.debug(TAG, "checkOnLayoutChange");

        final View content = findViewById(android.R.id.content);
        if (content != null) {
            content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight,
                                           int oldBottom) {
                    content.removeOnLayoutChangeListener(this);
                    handleLayoutChange();
                }
            });
        }
    }

    /**
     * The receivers and monitor listener are undone on every call. The teardown below runs only
     * while callActive is set, so the second of onPause's and onDestroy's calls skips it.
     */
    private synchronized void cleanup() {
        Logger.info(TAG, "cleanup");

        if (readyReceiver != null) {
            unregisterReceiver(readyReceiver);
            readyReceiver = null;
        }

        if (shutdownReceiver != null) {
            unregisterReceiver(shutdownReceiver);
            shutdownReceiver = null;
        }

        if (callingStateMonitor != null) {
            callingStateMonitor.unregisterListener(callingStateListener);
            callingStateMonitor = null;
        }

        if (!callActive) {
            Logger.info(TAG, "ignore cleanup");
            return;
        }

        // Clearing terminated makes any pending tone-stop or auto-close runnable return without
        // acting.
        terminated = false;

        stopSdtTimer();
        if (callSession != null) {
            callSession.stopTones();
        }

        if (screenState == SCREEN_SP53 || screenState == SCREEN_SP51 || screenState == SCREEN_SP54) {
            endCallTimer();
        }

        // Shuts down the call engine that onCreate prepared with onCreateTestCall.
        if (imsService != null) {
            imsService.onDestroy();
            imsService.stopCallEngine();
        }

        stopKeyGuard();

        callActive = false;
        callTerminable = false;

        // Reverts the phone-state broadcast and the mute applied in onCreate.
        numberNormalizer.sendPhoneStateBroadcast(this, false);
        BuddycomMuteSender.unmute(this);

        Logger.info(TAG, "cleanup finish");
    }

    /**
     * The listener callbacks from here down, when empty, take no part in this single outgoing test
     * call.
     */
    @Override
    public void onFrameworkReady() {

    }

    @Override
    public void onFrameworkLost() {

    }

    @Override
    public synchronized void onIncomingCall(CallHandle callSession) {

    }

    @Override
    public void onHoldingFailed(CallHandle callSession) {

    }

    @Override
    public void onCallAccepted(CallHandle call) {

    }

    @Override
    public void onSessionStarting(CallHandle callSession, int code, String description) {
        Logger.info(TAG, "onStarting: cause=[" + code + "], phrasae=[" + description + "]");
        // 呼び出しはじめたときにSDTストップ
        stopSdtTimer();
    }

    @Override
    public void onUnholdingDone(CallHandle call) {
    }

    @Override
    public void onUnholdingFailed(CallHandle call) {

    }

    /**
     * Runs on the session's thread. The UI post skips everything after cleanup, or once the call
     * already ended, for example when a cancel and the answer cross. It must be skipped then:
     * terminateCall has cancelled callTimer, and startCallTimer would fail on it.
     */
    @Override
    public void onSessionStarted(CallHandle callSession) {
        Logger.info(TAG, "onEstablished");

        stopSdtTimer();
        currentCall.setDate(System.currentTimeMillis());

        Logger.info(TAG, "setVolumeControlStream(AudioManager.STREAM_VOICE_CALL)");
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!callActive) {
                    return;
                }
                if (terminated) {
                    Logger.debug(TAG, "onEstablished abort: terminated");
                    return;
                }
                startCallTimer();
                showScreen(SCREEN_SP53);
            }
        });
    }

    @Override
    public void onSessionStartFailed(CallHandle call, int cause, String reason) {
        // Start failures and remote cancels share onCallFailed's gated handling.
        onCallFailed(cause, reason);
    }

    public void onCallFailed(final int cause, final String reason) {
        Logger.info(TAG, "onFailed. cause=[" + cause + "/" + ErrorCodes.describe(cause) + "], phrase=[" + reason + "]");
        // The cause is kept only when this report ends the call: a call the user already ended
        // keeps the cause of its cancel or hang-up.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callTerminable) {
                    callTerminable = false;
                    callResult.setCause(cause);
                    callResult.setReason(reason);
                    terminateCall();
                } else {
                    Logger.info(TAG, "onFailed: Invalid");
                }
            }
        });
    }

    @Override
    public void onCallCanceled(CallHandle call, int cause, String reason) {
        onCallFailed(cause, reason);
    }

    @Override
    public void onNoHold(CallHandle call) {
    }

    @Override
    public void onHoldingDone(CallHandle call) {
    }

    @Override
    public void onHoldReleased(CallHandle call) {
    }

    @Override
    public void onPendingCleared(CallHandle call) {
    }

    @Override
    public void onHeld(CallHandle callSession, boolean isHolding) {
    }

    /**
     * Only the first registration while the ready timeout is pending starts the call; later
     * registrations do nothing.
     */
    public void onRegistered() {

        Logger.info(TAG, "onRegistered");

        if (readyTimeoutTask != null) {
            cancelReadyTimeout();
            showOutgoingScreen();
        }

    }

    @Override
    public void onMediaStarted(CallHandle call) {
    }


    /**
     * Only the cause is recorded; the reason from any earlier report stays. mediaCode is not used.
     */
    @Override
    public void onSessionTerminated(CallHandle call, final int cause, int mediaCode) {
        Logger.info(TAG, "onTerminated: cause=[" + ErrorCodes.describe(cause) + "]");
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callTerminable) {
                    callTerminable = false;
                    callResult.setCause(cause);
                    terminateCall();
                } else {
                    Logger.info(TAG, "onTerminated: Invalid");
                }
            }
        });
    }

    @Override
    public void onReorderTone(CallHandle call) {
    }

    /**
     * Every invite is accepted.
     */
    @Override
    public boolean shouldAcceptInvite(InviteRequest invite) {
        return true;
    }

    @Override
    public void onLocalToneStopped(CallHandle call) {
    }

    @Override
    public void onAudioStateChanged(boolean isMuted) {
    }

    @Override
    public void onRouteChanged(int route) {
    }

    /**
     * Decodes %2B and %23, then strips - . ( and ). For example, "%2B81-3(1234)5678" becomes
     * "+81312345678" and is treated as global. Only [*#0-9a-fA-F]+ (local) or + followed by digits
     * is accepted, so an empty or otherwise illegal result returns null before conversion.
     */
    protected String normalizeNumber(String numberFiltered) {
        numberFiltered = numberFiltered.replace("%2B", "+");
        numberFiltered = numberFiltered.replace("%23", "#");
        numberFiltered = numberFiltered.replaceAll("[-.()]+", "");
        Logger.notice(TAG, "Removed visual-separator [" + numberFiltered + "]");

        if (numberFiltered.matches("[*#0-9a-fA-F]+")) {
            Logger.notice(TAG, "Phone number is local");
        } else if (numberFiltered.matches("^[+][0-9]+")) {
            Logger.notice(TAG, "Phone number is global");
        } else {
            Logger.notice(TAG, "Phone number is illegal");
            return null;
        }

        return numberNormalizer.convertNumber(numberFiltered);
    }

    protected void hideCallDuration() {
        ((TextView) findViewById(R.id.sp50_test_duration)).setVisibility(View.INVISIBLE);
    }

    protected boolean hasKeyGuard() {
        return (keyGuard != null);
    }

    /**
     * Returns the number only for a tel URI; a parse failure or any other scheme gives null.
     */
    protected String parseUri(String uri) {
        CallTarget sipUri = null;
        try {
            sipUri = CallTarget.parse(uri);

        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "failed to parse URI. data=[" + uri + "]", e);
            return null;

        } catch (PuidLoadException e) {
            Logger.error(TAG, "failed to parse URI. data=[" + uri + "]", e);
            return null;
        }

        if (sipUri.isTelUri()) {
            return ((NumberUri) sipUri).getNumber();

        } else {
            return null;
        }
    }


    /**
     * The text comes from ServiceLookup.lookupTitle applied to the tick count.
     */
    protected void updateCallDurationText() {
        ((TextView) findViewById(R.id.sp50_test_duration)).setText(
                ServiceLookup.lookupTitle(this, currentCall.getDuration()));
    }

    /**
     * The raw number is stored on the call before normalization. Either a parse failure or an
     * illegal number returns null, which setupCall treats as busy.
     */
    protected CallTarget resolveCallee(String uri, CallInfo call) {

        String number = parseUri(uri);
        if (number == null) {
            Logger.error(TAG, "Failed to resolve URI.");
            return null;
        }
        Logger.notice(TAG, "number=[" + number + "]");
        call.setNumber(number);

        number = normalizeNumber(number);
        if (number == null) {
            Logger.warn(TAG, "Illegal phone number.");
            return null;
        }

        SipUri sipUri = imsService.createUri(number);

        Logger.notice(TAG, "uri=[" + sipUri + "]");
        return sipUri;
    }

    /**
     * Wires the calling-panel cancel and talking-panel hang-up to the tasks above, and the
     * ended-panel views to the inherited helper.
     */
    protected void setupButtons() {

        bindCancelButton(new CancelCallTask());

        bindDefaultTerminateButton(new TerminateCallTask());

        bindTerminateButton(
                R.id.sp54_btn_terminate,
                R.id.sp54_textv_terminate,
                R.id.sp54_layout_terminate,
                R.id.sp54_layout_terminate_slide,
                null
        );
    }

    /**
     * Kept as one instance so removeCallbacks in the cancel task and the back handler can drop the
     * posted run.
     */
    private Runnable setupTask = new Runnable() {
        @Override
        public void run() {
            setupCall(launchIntent);
        }
    };

    /**
     * Runs on the UI thread through setupTask, after registration. The call's date is set now and
     * set again when the session starts. screenState is set to calling again at the end.
     */
    protected void setupCall(Intent intent) {

        if (!callActive) {
            Logger.info(TAG, "Failed to setupCall: isActive: false");
            return;
        }

        Uri data = intent.getData();
        CallInfo call;
        Logger.notice(TAG, "outgoing call. data=[" + data + "]");
        currentCall = call = new CallInfo(2);
        call.setDate(System.currentTimeMillis());
        CallTarget uri = resolveCallee(data.toString(), call);
        Logger.info(TAG, "outgoing call. callee=[" + uri + "]");

        // A device phone that is not idle blocks the call, as does an unresolvable URI.
        if (uri == null || !callingStateMonitor.isPhoneIdle()) {
            Logger.warn(TAG, "Failed to outgoing call.");
            showBusyDialog();
            return;
        }

        imsService.resetSound();

        try {
            // Blocks the UI thread for one second between resetSound and makeCall; an interrupt
            // only shortens the wait.
            Thread.sleep(1000);
        } catch (InterruptedException ignore) {
        }

        if (!makeCall(uri, false)) {
            Logger.warn(TAG, "Failed to make call.");
            showBusyDialog();
            return;
        }

        startSdtTimer();

        Logger.notice(TAG, "outgoing call. call=[" + call + "], privacy=[" + false + "]");

        screenState = SCREEN_SP51;
    }

    /**
     * callTimer is the same Timer that runs the ready timeout. Once terminateCall cancels it,
     * scheduling on it again throws IllegalStateException. The terminated check in
     * onSessionStarted keeps this method from running after that. Ticks start after 1 s and
     * repeat every 1 s; the count is updated on the UI thread.
     */
    protected void startCallTimer() {
        ((TextView) findViewById(R.id.sp50_test_duration)).setVisibility(View.VISIBLE);

        // Duration restarts at 0 here, so resultCodeFor returns 1 only after at least one tick.
        currentCall.setDuration(0);
        updateCallDurationText();

        callTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tickCallDuration();
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Cancels the whole Timer, stopping the ready timeout and duration ticks together; the field
     * is left non-null.
     */
    protected void cancelCallTimer() {
        if (callTimer != null) {
            callTimer.cancel();
        }
    }

    /**
     * Builds the busy, loading and error dialogs by id. Busy and error both finish the activity on
     * their button or on cancel. Unknown ids go to the superclass.
     */
    @Override
    public Dialog onCreateDialog(int dialogId, Bundle args, CommonDialogFragment dialogUi) {
        switch (dialogId) {
            case DIALOG_ID_BUSY:
                Dialog busyDialog = new AlertDialog.Builder(this)
                        .setNeutralButton(R.string.common_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setMessage(getString(R.string.sp50_invalid_call))
                        .create();
                dialogUi.setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                return busyDialog;
            case DIALOG_ID_LOADING:
                return new LoadingDialog(this);
            case DIALOG_ID_ERROR:
                String title = args.getString("error_title");
                String message = args.getString("error_message");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                if (title != null) {
                    builder.setTitle(title);
                }
                builder.setMessage(message);
                builder.setPositiveButton(R.string.common_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialogUi.setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                return builder.create();
            default:
                return super.onCreateDialog(dialogId, args, dialogUi);
        }
    }

    /**
     * The order matters. Any action other than ACTION_CALL finishes before any state is set. If
     * onCreateTestCall fails, the phone-state broadcast is reverted and the activity finishes.
     * callTimer must exist before scheduleReadyTimeout, and the timeout must be scheduled before
     * the listener is registered. Otherwise a registration report reaching onRegistered would find
     * readyTimeoutTask null and never start the call.
     */
    @Override
    public synchronized void onCreate(Bundle savedState) {
        Logger.notice(TAG, "onCreate[" + getTaskId() + "]");
        Logger.debug(TAG, "onCreate. version_code=[" + Build.VERSION.SDK_INT + "]");
        super.onCreate(savedState);
        if (isInMultiWindowMode()) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Stops a call that has not been placed before back is handed on to the default handling.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Logger.notice(TAG, "onBackPressed[" + getTaskId() + "]");
                // ready-timer中の場合はタイマーを終了する。
                cancelReadyTimeout();
                // 未発信時は発信処理をキャンセル。
                uiHandler.removeCallbacks(setupTask);
                // 戻るボタンの処理を実行
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        launchIntent = getIntent();

        String action = launchIntent.getAction();
        if (!CallIntents.actionCall.equals(action)) {
            Logger.notice(TAG, "Unknown action: action=[" + action + "]");
            finish();
            return;
        }

        setTitle(getNameResource());

        numberNormalizer = (CallServiceResolver) SpitzApplication.getGlobal(2);

        numberNormalizer.sendPhoneStateBroadcast(this, true);

        pushService = (ImsServiceResolver) SpitzApplication.getGlobal(1);

        imsService = CallControl.getInstance(this);
        try {
            imsService.onCreateTestCall(this, uiHandler);

        } catch (Exception e) {
            Logger.notice(TAG, "onCreateTestCall Exception=[" + e.toString() + "]");
            numberNormalizer.sendPhoneStateBroadcast(this, false);
            finish();
            return;
        }

        callingStateMonitor = CallingStateMonitor.getInstance();

        // Ready only outside incomplete push-call mode and with the IMS service bound. Otherwise
        // the bus connection waits for the ready broadcast after the service is started and bound.
        boolean serviceReady = !PushCallUtils.isIncompletePushCallMode(this) && ((SpitzApplication) getApplication()).isImsServiceBound();

        if (!serviceReady) {

            readyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (MainActivityStarter.READY_ACTION.equals(action)) {
                        Logger.notice(TAG, "Ready to start");
                        imsService.connectFrameworkBus();
                        callingStateMonitor.registerListener(callingStateListener);
                    }
                }
            };

            // Not exported, since the ready broadcast comes from this app; the shutdown receiver
            // below is exported because ACTION_SHUTDOWN is sent by the system.
            ContextCompat.registerReceiver(
                    this,
                    readyReceiver,
                    new IntentFilter(MainActivityStarter.READY_ACTION),
                    ContextCompat.RECEIVER_NOT_EXPORTED
            );

            pushService.startForegroundServiceCompat(this, pushService.createStartIntent(this));

            ((SpitzApplication) getApplication()).bindIms();
        }

        callTimer = new Timer();
        // valueOf throws when the extra is missing or names no constant.
        mode = SimpleCallActivity.CallMode.valueOf(launchIntent.getStringExtra("mode"));
        callActive = true;
        setContentView(R.layout.act_sp50_test);

        setupButtons();

        imsService.setListener(this);

        new UriNumberParser(imsService);
        callResult = new CallResult();

        terminated = false;

        sensorManager = null;

        startKeyGuard();

        // アプリをkillしないでシャットダウンするときの終了処理のため、シャットダウンアクションを受け取る
        shutdownReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String actionString = intent.getAction();
                if (Intent.ACTION_SHUTDOWN.equals(actionString)) {
                    Logger.info(TAG, "Shutdown...");
                    finish();
                }
            }
        };
        ContextCompat.registerReceiver(
                this,
                shutdownReceiver,
                new IntentFilter(Intent.ACTION_SHUTDOWN),
                ContextCompat.RECEIVER_EXPORTED
        );

        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        scheduleReadyTimeout();

        if (serviceReady) {
            Logger.notice(TAG, "Service is Ready");
            imsService.connectFrameworkBus();
            callingStateMonitor.registerListener(callingStateListener);
        }

        // Shows the calling panel at once and opens the gate, so cancel works while registration
        // is awaited.
        showScreen(SCREEN_SP51);

        BuddycomMuteSender.mute(this);

        Logger.notice(TAG, "onCreate finish");
    }

    @Override
    protected void onDestroy() {
        Logger.notice(TAG, "onDestroy[" + getTaskId() + "]");
        // cleanup runs after super.onDestroy; if onPause already cleaned up, only receiver and
        // listener checks remain.
        super.onDestroy();
        cleanup();
    }

    /**
     * Orientation is free in multi-window and portrait otherwise, as in onCreate; the layout is
     * re-measured after the next pass.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, @NonNull Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        if (isInMultiWindowMode()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        watchLayoutChange();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.notice(TAG, "onNewIntent[" + getTaskId() + "]");
        // The new intent is not used; launchIntent keeps the one from onCreate.
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        Logger.notice(TAG, "onPause[" + getTaskId() + "]");
        super.onPause();

        // Without the proximity method the wake lock is released on pause; with it,
        // onWindowFocusChanged releases it on focus loss instead.
        if (!DeviceProfile.isProximityMethodCall(this)) {
            stopKeyGuard();
        }

        if (isFinishing()) {
            cleanup();
            return;
        }

        // Leaving the ended panel closes the activity rather than returning to it later.
        if (terminated) {
            Logger.info(TAG, "onPause finish");
            cleanup();
            finish();
            return;
        }
    }

    @Override
    protected void onRestart() {
        Logger.debug(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Logger.notice(TAG, "onResume[" + getTaskId() + "]");
        super.onResume();

        // Stops any sound from the call service when the screen comes back, then re-acquires the
        // wake lock if onCreate set one up.
        if (imsService != null) {
            imsService.stopSound();
        }
        if (hasKeyGuard()) {
            startKeyGuard();
        }
    }

    @Override
    protected void onStart() {
        Logger.debug(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.notice(TAG, "onWindowFocusChanged[" + getTaskId() + "], hasFocus: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        // Devices that use the proximity method release the wake lock when the window loses focus
        // instead of in onPause.
        if (DeviceProfile.isProximityMethodCall(this) && !hasFocus) {
            stopKeyGuard();
        }
    }

}
