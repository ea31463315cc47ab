/*
 * Turns call events from several sources into messages handled one at a time on the main thread,
 * each passed to the controller's current call state. Callbacks from the call control framework,
 * from each call handle, from the device calling-state monitor, from UI actions and from
 * broadcasts post a Message with an integer code. handleMessage reads the controller's current
 * state, and transition maps the code to a single state callback. Activity lifecycle and
 * permission calls go to the CallController built in the constructor, which all listeners share.
 * Most public methods are synchronized on the handler and skip work once release has set the
 * controller to null.
 */
package app.call.events;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.call.CallControl;
import app.call.CallHandle;
import app.call.view.CallIntents;
import app.calling.CallingStateMonitor;
import app.enabler.EnablerActions;
import app.log2.CommonDialogFragment;
import app.log2.Logger;
import app.sip.InviteRequest;

/**
 * Handles all kinds of events about the call, such as bus interface event/state event/ui operation event/incoming intent.
 *
 */
public class CallHandler extends Handler {
    /**
     * Shared by every log call, including the ones in the Listeners callbacks, so all of them
     * appear under one tag.
     */
    private static final String TAG = "CallActivity#CallHandler";

    /**
     * Created once in the constructor and set to null by release. The inner listener callbacks
     * read it too. Once it is null, the null-checked methods do nothing and handleMessage drops
     * every message.
     */
    private CallController callContext;
    /**
     * Cleared when onResume finds the mic permission granted. When the permission is missing and
     * this flag is true, onResume resets the call flow. Nothing in this class sets it to true, so
     * that branch runs only if code elsewhere sets this public field.
     */
    public boolean resumePending = false;

    /**
     * Forwards the flag as the controller's UI visibility. It has no effect after release.
     */
    public synchronized void setAudioEnabled(boolean enabled) {
        if (callContext != null) {
            callContext.setUiVisible(enabled);
        }
    }

    /**
     * Binding to the main looper makes handleMessage and every state transition run on the UI
     * thread, whatever thread posts. The wait timer starts at once. onNewIntent, onIncomingCall
     * and onCallAccepted cancel it, and its expiry comes back through onTimeout as message 103.
     */
    public CallHandler(Service service) {
        super(Looper.getMainLooper());
        Logger.debug(TAG, "create");
        callContext = createCallContext(service);
        callContext.startWaitTimer();
    }

    /**
     * Asks only when an Activity is attached and resumed, and otherwise does nothing. The request
     * code 10000 is the one onRequestPermissionsResult checks, and it is also the message code
     * used to post the result.
     */
    public void requestMicPermission() {
        CallUi ui = callContext.getCallUi();
        Activity activity = null;
        if (ui != null) {
            activity = ui.getActivity();
        }

        // activity is non-null only when ui was non-null, so the short-circuit keeps
        // ui.isResumed() from running on a null UI.
        if ((activity != null) && (ui.isResumed())) {
            ActivityCompat.requestPermissions(activity, RecordPermissions.PERMISSIONS, 10000);
        }
    }

    /**
     * Returns null after release.
     */
    public Intent getIntent() {
        return (callContext != null) ? callContext.getIntent() : null;
    }

    /**
     * onStartCommand routes here only intents whose action is non-empty.
     */
    public synchronized void dispatchIntent(final Intent intent) {
        if (callContext != null) {
            callContext.startCall(intent);
        }
    }

    /**
     * The names are labels for log lines only. What a code triggers is decided in transition. For
     * example, 200, labelled BUS_CONNECTED, leads to onDisplayNameChanged. Any code not listed,
     * such as 315, logs as "Unknown".
     */
    public String messageName(int code) {
        String result;
        switch (code) {
            case 200:
                result = "BUS_CONNECTED";
                break;
            case 201:
                result = "BUS_DISCONNECTED";
                break;
            case 102:
                result = "START_OUTGOING";
                break;
            case 103:
                result = "TIMEOUT";
                break;
            case 100:
                result = "START_INCOMING";
                break;
            case 400:
                result = "UI_OPERATION";
                break;
            case 101:
                result = "MSG_START_GROUP_INCOMING";
                break;
            case 300:
                result = "SESSION_STARTING";
                break;
            case 302:
                result = "SESSION_ESTABLISHED";
                break;
            case 306:
                result = "SESSION_HOLD";
                break;
            case 310:
                result = "SESSION_HELD";
                break;
            case 308:
                result = "SESSION_UNHOLD";
                break;
            case 311:
                result = "SESSION_UNHELD";
                break;
            case 305:
                result = "SESSION_STOPPED";
                break;
            case 303:
                result = "SESSION_FAILED";
                break;
            case 304:
                result = "SESSION_TERMINATED";
                break;
            case 307:
                result = "SESSION_HOLD_FAILED";
                break;
            case 309:
                result = "SESSION_UNHOLD_FAILED";
                break;
            case 500:
                result = "STATE_CALLABLE";
                break;
            case 501:
                result = "STATE_ACTIVE";
                break;
            case 502:
                result = "STATE_UNREGISTERED";
                break;
            case 312:
                result = "MSG_SESSION_ROUTE_CHANGED";
                break;
            case 600:
                result = "MSG_ACTIVITY_BIND";
                break;
            case 601:
                result = "MSG_ACTIVITY_BINDED";
                break;
            case 602:
                result = "MSG_ACTIVITY_FINISHING";
                break;
            case 313:
                result = "SESSION_SENDING_TRANSFER";
                break;
            case 314:
                result = "SESSION_TRANSFER_DONE";
                break;
            case 317:
                result = "MSG_RTP_SESSION_ESTABLISHED";
                break;
            case 316:
                result = "MSG_SESSION_BLUETOOTH_CONNECTED";
                break;
            case 401:
                result = "MSG_UI_OPERATION_EMULATE";
                break;
            case 10000:
                result = "MSG_MIC_PERMISSION_RESULT";
                break;
            default:
                result = "Unknown";
        }
        return result;
    }

    /**
     * The call-in-progress flag is cleared before 602 is posted. So by the time the state's
     * onRinging runs for that message, the flag already reads false. The controller is not
     * null-checked here.
     */
    public synchronized void finishActivity() {
        callContext.setCallInProgress(false);
        sendEmptyMessage(602);
    }

    /**
     * The controller gets this handler and a new Listeners instance, whose callbacks post back
     * into this handler. It runs from the constructor, so an override executes before a subclass's
     * own field initializers.
     */
    protected CallController createCallContext(Service service) {
        return new CallController(service, this, new Listeners());
    }

    /**
     * The UI sees the key first. Only a key it does not consume goes to the current state. After
     * release this returns false.
     */
    public synchronized boolean handleKeyEvent(KeyEvent event) {
        if (callContext != null) {
            if (callContext.getCallUi().handleKeyEvent(callContext, event)) {
                return true;
            } else {
                //forward to call state machine
                return callContext.getState().onKeyEvent(callContext, event);
            }
        }
        return false;
    }

    public synchronized void terminateCall() {
        if (callContext != null)
            callContext.terminateCall();
    }

    /**
     * For leg events, arg1 holds the leg index from indexOfLeg, arg2 holds a cause or code, and
     * obj holds a status string, detail or Boolean. Each cast trusts the sender to have put that
     * type in obj. Codes without a case fall to default and are dropped, e.g. 500 from
     * onCallingChanged and 305, 313, 314 and 315 from the leg listener.
     */
    protected void transition(CallEventAdapter state, Message evt) {
        boolean activate;

        switch (evt.what) {
            case 200:
                // The data string comes straight from the controller's intent, so an intent must
                // be present when 200 arrives.
                state.onDisplayNameChanged(callContext, callContext.getIntent().getDataString());
                break;

            case 201:
                state.onDialing(callContext);
                break;

            case 100:
                state.onCallInfoUpdated(callContext, (CallHandle) evt.obj);
                break;

            case 101:
                state.onCallInfoChanged(callContext, (CallHandle) evt.obj);
                break;

            case 102:
                // obj is the intent that timeoutListener.onNewIntent posted after cancelling the
                // wait timer.
                Intent intent = (Intent) evt.obj;
                state.onTextReceived(callContext, intent.getDataString());
                break;

            case 103:
                // arg1 is the category and arg2 the state passed to timeoutListener.onTimeout.
                state.onStatusChanged(callContext, evt.arg1, evt.arg2);
                break;

            case 300:
                state.onServerResponse(callContext, evt.arg1, evt.arg2, (String) evt.obj);
                break;

            case 302:
                state.onStateChanged(callContext, evt.arg1);
                break;

            // After the state callback, the call flow is told hold is on. Case 308 does the same
            // with false, so the flow's hold flag follows these two codes.
            case 306:
                state.onCodecChanged(callContext, evt.arg1);

                if (callContext != null) {
                    callContext.getCallFlow().onHoldStateChanged(callContext, true);
                }
                break;

            case 310:
                // obj is the heldBySelf Boolean from onHeld, auto-unboxed here.
                state.onFlagChanged(callContext, evt.arg1, (Boolean) evt.obj);
                break;

            case 308:
                state.onInputLevelChanged(callContext, evt.arg1);

                if (callContext != null) {
                    callContext.getCallFlow().onHoldStateChanged(callContext, false);
                }
                break;

            case 311:
                state.onVolumeChanged(callContext, evt.arg1);
                break;

            case 303:
                state.onCallFailed(callContext, evt.arg1, evt.arg2, (String) evt.obj);
                break;

            case 304:
                state.onTimerUpdated(callContext, evt.arg1, evt.arg2);
                // Both callbacks get the same leg index and cause. obj is the int detail from
                // onSessionTerminated, boxed to Integer by obtainMessage.
                state.onSessionDiagnostic(callContext, evt.arg1, evt.arg2, (Integer) evt.obj);
                break;

            case 307:
                state.onRingingChanged(callContext, evt.arg1);
                break;

            case 309:
                state.onPlaybackChanged(callContext, evt.arg1);
                break;

            case 316:
                state.onBluetoothConnectionChanged(callContext, (Boolean) evt.obj);
                break;

            case 312:
                state.onProgressChanged(callContext, evt.arg1);
                break;

            case 10000:
                // obj is the Boolean posted by onRequestPermissionsResult, true only when the
                // record permission was granted.
                activate = (Boolean) evt.obj;
                state.onMicPermissionChanged(callContext, activate);
                break;

            case 501:
                // Only true calls onCallActive. A false value from onDevicePhoneActiveChanged is
                // ignored, and case 502 follows the same rule.
                activate = (Boolean) evt.obj;

                if (activate)
                    state.onCallActive(callContext);
                break;

            case 317:
                state.onRtpSessionEstablished(callContext, evt.arg1);
                break;

            case 502:
                activate = (Boolean) evt.obj;

                if (activate)
                    state.onPrivacyChanged(callContext);
                break;

            case 600:
                // Posted by bindActivityIntent, so binding an activity intent reaches the state as
                // onHeld.
                state.onHeld(callContext);
                break;

            case 602:
                // Posted by finishActivity after the call-in-progress flag has been cleared.
                state.onRinging(callContext);
                break;

            case 401:
                CallEvent callEvent = (CallEvent) evt.obj;
                // emulateUiOperation returns false only when there is no CallUi. Only then does
                // control fall into case 400 with the same CallEvent in evt.obj.
                if (emulateUiOperation(callEvent))
                    break;
                else
                    Logger.warn(TAG, "CallUi is null. Fallback to handleUiEvent.");
                // falls through to the regular UI operation handling

            case 400:
                // Reached directly for UI actions and broadcast declines, or by fall-through from
                // 401 when no CallUi exists. The event's action is the op and its phase the on/off
                // flag that handleUiEvent reads.
                CallEvent event = (CallEvent) evt.obj;
                Logger.debug(TAG, "transition: OP=" + event);
                handleUiEvent(state, event.getAction(), event.getPhase());
                break;

            case 601:
                // obj is the attached activity's intent, posted by onActivityAttached after the
                // resume or pause call.
                state.onIntentReceived(callContext, (Intent) evt.obj);
                break;

            default:
                break;
        }
    }

    /**
     * The action numbers are the CallEvent codes: each clicks the button that sends that code (2
     * accept, 3 reject, 5 keypad, 6 speaker, 7 mute, 8 hold, 9 bluetooth). Returns true for any
     * action once a CallUi exists, even an unlisted one, so no fallback happens then.
     */
    protected boolean emulateUiOperation(CallEvent event) {
        // Actions 1 and 4 use the UI's click helpers. Each other action clicks its view only if
        // that view exists. If the accept button is null, action 2 clicks nothing, yet true still
        // comes back, so handleUiEvent op 2 is not run.
        if (callContext.getCallUi() == null)
            return false;
        int operation = event.getAction();
        Logger.debug(TAG, "handleUiEmulate : " + event.toString());
        switch (operation) {
            case 1:
                callContext.getCallUi().clickCancel();
                break;
            case 2:
                if (callContext != null && callContext.getCallUi().views.acceptButton != null)
                    callContext.getCallUi().views.acceptButton.performClick();
                break;
            case 3:
                if (callContext != null && callContext.getCallUi().views.rejectButton != null)
                    callContext.getCallUi().views.rejectButton.performClick();
                break;
            case 4:
                callContext.getCallUi().clickTerminate();
                break;
            case 5:
                if (callContext != null && callContext.getCallUi().views.keypadButton != null)
                    callContext.getCallUi().views.keypadButton.performClick();
                break;
            case 6:
                if (callContext != null && callContext.getCallUi().views.speakerToggle != null)
                    callContext.getCallUi().views.speakerToggle.performClick();
                break;
            case 7:
                if (callContext != null && callContext.getCallUi().views.muteToggle != null)
                    callContext.getCallUi().views.muteToggle.performClick();
                break;
            case 8:
                if (callContext != null && callContext.getCallUi().views.holdToggle != null)
                    callContext.getCallUi().views.holdToggle.performClick();
                break;
            case 9:
                if (callContext != null && callContext.getCallUi().views.bluetoothToggle != null)
                    callContext.getCallUi().views.bluetoothToggle.performClick();
                break;
        }
        return true;
    }

    @Override
    public synchronized void handleMessage(Message msg) {
        if (callContext == null) {
            Logger.debug(TAG, "call context is null: E=" + messageName(msg.what));
            return;
        }
        CallEventAdapter state = callContext.getState();
        Logger.debug(TAG, "transition: S=" + state + " E=" + messageName(msg.what));
        transition(state, msg);
        Logger.debug(TAG, "transition: S=" + callContext.getState());
    }
    
    /**
     * For the toggle ops, phase 1 turns the feature on and any other phase turns it off. Op 1
     * (cancel) ends in onTimeout, op 3 (reject) in onRejected and op 4 (terminate) in onConnected.
     * Op 3 also refreshes the online notification first. Unknown ops are ignored.
     */
    protected void handleUiEvent(CallEventAdapter state, int op, int phase) {
        // Ops 2 and 3 refresh the online notification before calling the state. Op 10 turns
        // recording on whatever the phase. Op 11 with a phase other than 1 turns echo off and then
        // recording on, in that order. With phase 1 it only turns echo on.
        switch (op) {
            case 1:
                state.onTimeout(callContext);
                break;
            case 2:
                callContext.setOnlineNotification();
                state.onDisconnected(callContext);
                break;
            case 3:
                callContext.setOnlineNotification();
                state.onRejected(callContext);
                break;
            case 4:
                state.onConnected(callContext);
                break;
            case 5:
                state.onCallEnded(callContext);
                break;
            case 6:
                if (phase == 1)
                    state.onRecordingChanged(callContext, true);
                else
                    state.onRecordingChanged(callContext, false);
                break;
            case 7:
                if (phase == 1)
                    state.onSpeakerChanged(callContext, true);
                else
                    state.onSpeakerChanged(callContext, false);
                break;
            case 8:
                if (phase == 1)
                    state.onHoldRequested(callContext, true);
                else
                    state.onHoldRequested(callContext, false);
                break;
            case 9:
                if (phase == 1)
                    state.onEchoChanged(callContext, true);
                else
                    state.onEchoChanged(callContext, false);
                break;
            case 10:
                Logger.debug(TAG, "handleUiEvent: OPCODE_SPEAKER_DEFAULT_ROUTE_SPEAKER");
                Logger.debug(TAG, "handleUiEvent: OPCODE_SPEAKER_DEFAULT_ROUTE_SPEAKER::" + state.getName());
                state.onRecordingChanged(callContext, true);
                break;
            case 11:
                if (phase == 1) {
                    Logger.debug(TAG, "handleUiEvent: OPCODE_SPEAKER_DEFAULT_ROUTE_SPEAKER :: ACTION_START");
                    state.onEchoChanged(callContext, true);
                } else {
                    Logger.debug(TAG, "handleUiEvent: OPCODE_SPEAKER_DEFAULT_ROUTE_SPEAKER :: NOT ACTION_START");
                    state.onEchoChanged(callContext, false);
                    state.onRecordingChanged(callContext, true);
                }
                break;
        }
    }

    public boolean hasMicPermission() {
        // Only the first entry of RecordPermissions.PERMISSIONS is checked, against the
        // controller's parent context. Unlike most methods here, it has no null check on the
        // controller.
        return (ContextCompat.checkSelfPermission(callContext.getParent(), RecordPermissions.PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED);
    }

    public synchronized void bindActivityIntent(Intent intent) {
        // Posts 600 so the state handles the binding on the main thread, as onHeld.
        sendEmptyMessage(600);
    }

    public synchronized Dialog createDialog(int id, Bundle args, CommonDialogFragment callback) {
        // Returns null after release. Otherwise it relies on a CallUi being present.
        return (callContext != null) ? callContext.getCallUi().createDialog(id, args, callback) : null;
    }

    public synchronized boolean createOptionsMenu(Menu menu) {
        if (callContext != null)
            callContext.getCallUi().createMenu(menu);
        // Returns true even after release, which in the Android menu contract means the menu is
        // shown.
        return true;
    }

    public synchronized void onStop() {
        if (callContext != null) {
            // Only schedules the UI release through the controller. The controller stays alive
            // until release.
            callContext.releaseUiLater();
        }
    }

    /**
     * The controller cleans up before the field is cleared. From then on, every null-checked
     * method is a no-op and queued messages are discarded.
     */
    public synchronized void release() {
        if (callContext != null)
            callContext.onCleanup();
        callContext = null;
    }

    public void onConfigurationChanged(boolean isFullscreen, @NonNull Configuration newConfig) {
        if (callContext != null && callContext.getCallUi() != null) {
            // Both the controller and its UI are checked, so a configuration change with no
            // attached UI is ignored.
            callContext.getCallUi().onConfigurationChange(isFullscreen, newConfig);
        }
    }

    public synchronized void handleNewIntent(Intent intent) {
        if (callContext != null) {
            callContext.forwardToUi(intent);
        }
    }

    public synchronized boolean selectMenuItem(MenuItem item) {
        // After release this returns true, marking the item as consumed.
        return (callContext != null) ? callContext.getState().onMenuItemSelected(callContext, item) : true;
    }

    public synchronized void onPause() {
        if (callContext != null) {
            // Call resources are released on pause. onResume calls stopCallResources before
            // re-entering the call flow.
            callContext.releaseCallResources();
        }
    }

    public synchronized void onPrepareDialog(int id, Dialog dialog, CommonDialogFragment callback) {
        if (callContext != null)
            callContext.getCallUi().onDialogPrepared(id, dialog, callback);
    }

    public synchronized boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true after release, so the options menu still shows.
        return (callContext != null) ? callContext.getState().onMenuCreated(callContext, menu) : true;
    }

    public synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isPermissionGranted;
        if (10000 == requestCode) {
            // The result counts as granted only if the arrays match PERMISSIONS in length, the
            // first name matches and the first result is PERMISSION_GRANTED. An interrupted
            // request, which Android reports with empty arrays, fails the length test and posts
            // false. A user denial gives PERMISSION_DENIED in grantResults[0] and also posts
            // false.
            if ((permissions != null) && (permissions.length == RecordPermissions.PERMISSIONS.length) && (RecordPermissions.PERMISSIONS[0].equals(permissions[0])) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                isPermissionGranted = true;
            } else {
                isPermissionGranted = false;
            }
            Logger.notice(TAG, "onRequestPermissionsResult isMicPermissionGranted: " + isPermissionGranted);
            // The result is posted rather than handled inline, so the state sees it through case
            // 10000 on the main thread.
            sendMessage(obtainMessage(10000, isPermissionGranted));
        }
    }

    public synchronized void onUserLeave() {
        if (callContext != null) {
            // The user leaving the activity is forwarded to the controller's onStart.
            callContext.onStart();
        }
    }

    public synchronized void onResume() {
        Logger.debug(TAG, "onResume");
        if (callContext != null) {
            // Resources are stopped first. With the mic granted, resumePending is cleared, the
            // call flow entered, and the online notification refreshed. The refresh happens only
            // if the intent exists, did not come from the notification, and the service is not
            // already in the foreground. Without the permission, the flow is reset only when
            // resumePending is true.
            callContext.stopCallResources();
            if (hasMicPermission()) {
                resumePending = false;
                callContext.getCallFlow().onEnter(callContext);
                Intent intent = callContext.getIntent();
                if (intent != null && !callContext.getNotifier().isNotificationIntent(intent) && !callContext.isStartForeground()) {
                    callContext.setOnlineNotification();
                }
            } else if (resumePending) {
                callContext.getCallFlow().onReset(callContext);
            }
        }
    }

    public synchronized void onActivityAttached(final Activity uiContext,
                                                final boolean resume) {
        if (callContext != null) {
            // The UI is attached before onResume or onPause runs, so those calls and the following
            // 601 message act on the new activity. uiContext must be non-null, because its intent
            // is read even after release.
            callContext.attachUi(uiContext);
        }

        if (resume) {
            onResume();
        } else {
            onPause();
        }
        sendMessage(obtainMessage(601, uiContext.getIntent()));
    }

    public synchronized void onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, and both null and "" count as empty. So a restart
        // with no intent, or an intent with an empty action, is only logged and never starts a
        // call.
        final boolean noAction = TextUtils.isEmpty((intent != null) ? intent.getAction() : null);
        if (noAction) {
            Logger.info(TAG, "onStartCommand ignore: no action");
        } else {
            dispatchIntent(intent);
        }
    }

    /**
     * An inner class, so each callback reaches callContext and posts through the enclosing
     * handler's obtainMessage and sendMessage. A new instance is made in createCallContext and
     * handed to the controller. Most callbacks only post a code. Incoming, accepted and invite
     * callbacks first do synchronous work under the handler's lock.
     */
    public class Listeners {

        /**
         * Used to receive particular user actions on the call UI.
         */
        public CallUi.ActionListener operationListener = new CallUi.ActionListener() {
            @Override
            public void onAction(CallEvent event) {
                Logger.debug(TAG, "onOperationEvent: " + event.toString());
                // UI actions are posted as 400, not 401, so they go straight to handleUiEvent
                // without clicking a view.
                sendMessage(obtainMessage(400, event));
            }
        };
        /**
         * A receiver to track device's actions for call management.
         */
        public BroadcastReceiver callReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Shutdown and abort-enabler broadcasts end the call at once in the receiver,
                // without going through the state machine.
                if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                    Logger.info(TAG, "onReceive: shutdown");
                    callContext.terminateCall();
                } else if (EnablerActions.abortEnablerAction.equals(intent.getAction())) {
                    Logger.info(TAG, "onReceive: abort enabler");
                    callContext.terminateCall();
                } else if (CallIntents.actionDeclineCall.equals(intent.getAction())) {
                    Logger.info(TAG, "onReceive: decline call");
                    // A decline refreshes the notification and then posts action 3 as a UI
                    // operation. handleUiEvent op 3 refreshes the notification again before
                    // calling onRejected.
                    callContext.setOnlineNotification();
                    final CallEvent event = new CallEvent(3);
                    sendMessage(obtainMessage(400, event));
                }
            }
        };

        /**
         * Implementation for the call listener which receives result from call functions.
         */
        public CallController.CallListener timeoutListener = new CallController.CallListener() {
            @Override
            public void onNewIntent(Intent intent) {
                Logger.debug(TAG, "onStartOutgoing: " + intent);
                // Cancelling the wait timer first means no timeout 103 follows once an outgoing
                // intent has arrived.
                callContext.cancelWaitTimer();
                sendMessage(obtainMessage(102, intent));
            }

            @Override
            public void onFinish() {
                Logger.debug(TAG, "onAcceptCall");
                callContext.setOnlineNotification();
                // Posted as an emulated operation (401). With a CallUi this clicks the accept
                // button. Without one it falls back to handleUiEvent op 2, the accept.
                final CallEvent event = new CallEvent(2);
                sendMessage(obtainMessage(401, event));
            }

            @Override
            public void onTimeout(int category, int state) {
                Logger.debug(TAG, "onTimeout: id=" + category + " ch=" + state);
                // The timeout category goes in arg1 and its state in arg2, with no object.
                sendMessage(obtainMessage(103, category, state, null));
            }
        };

        /**
         * Implementation for the listener which receives call events.
         */
        public CallHandle.CallListener callListener = new CallHandle.CallListener() {
            // Each callback turns its handle into a leg index with indexOfLeg and posts it in
            // arg1. This listener is set on a handle only in onIncomingCall or onCallAccepted,
            // after the controller has accepted that handle.
            @Override
            public void onHoldingDone(CallHandle call) {
                int index = callContext.indexOfLeg(call);
                Logger.debug(TAG, "onHold: ch=" + index);
                sendMessage(obtainMessage(306, index, 0, null));
            }

            @Override
            public void onHoldReleased(CallHandle call) {
                int index = callContext.indexOfLeg(call);
                Logger.debug(TAG, "onUnHeld: ch=" + index);
                sendMessage(obtainMessage(311, index, 0, null));
            }

            @Override
            public void onHeld(CallHandle call, boolean heldBySelf) {
                int index = callContext.indexOfLeg(call);
                Logger.debug(TAG, "onHeld: ch=" + index + " localPlay=" + heldBySelf);
                // heldBySelf travels as a Boolean in obj, which case 310 unboxes for
                // onFlagChanged.
                sendMessage(obtainMessage(310, index, 0, heldBySelf));
            }

            @Override
            public void onHoldingFailed(CallHandle call) {
                int index = callContext.indexOfLeg(call);
                Logger.debug(TAG, "onHoldFailed: ch=" + index);
                sendMessage(obtainMessage(307, index, 0, null));
            }

            @Override
            public void onUnholdingDone(CallHandle call) {
                int index = callContext.indexOfLeg(call);
                Logger.debug(TAG, "onUnhold: ch=" + index);
                sendMessage(obtainMessage(308, index, 0, null));
            }

            @Override
            public void onUnholdingFailed(CallHandle call) {
                int index = callContext.indexOfLeg(call);
                Logger.debug(TAG, "onUnholdFailed: ch=" + index);
                sendMessage(obtainMessage(309, index, 0, null));
            }

            @Override
            public void onSessionStarting(CallHandle call, int code, String status) {
                int index = callContext.indexOfLeg(call);
                Logger.debug(TAG, "onStarting: ch=" + index + " cause=" + code + " phrase=" + status);
                // The numeric code goes in arg2 and the status phrase in obj, which case 300
                // passes on as a String.
                sendMessage(obtainMessage(300, index, code, status));
            }

            @Override
            public void onSessionStarted(CallHandle call) {
                int index = callContext.indexOfLeg(call);
                Logger.debug(TAG, "onEstablished: ch=" + index);
                sendMessage(obtainMessage(302, index, 0, null));
                // The menu is refreshed on the callback's own thread right after posting. So it
                // runs before the queued 302 message reaches the state.
                CallUi ui = callContext.getCallUi();
                if (ui != null)
                    ui.refreshMenu();
            }

            @Override
            public void onSessionStartFailed(CallHandle call, int code, String status) {
                int index = callContext.indexOfLeg(call);
                Logger.debug(TAG, "onFailed: ch=" + index + " cause=" + code + " phrase=" + status);
                // Uses the same 303 layout as onCallCanceled, so both reach the state as
                // onCallFailed.
                sendMessage(obtainMessage(303, index, code, status));
            }

            @Override
            public void onSessionTerminated(CallHandle call, int code, int detail) {
                int index = callContext.indexOfLeg(call);
                Logger.debug(TAG, "onTerminated: ch=" + index + " cause=" + code + " detailCause=" + detail);
                // detail is boxed into obj, and case 304 casts it back to Integer.
                sendMessage(obtainMessage(304, index, code, detail));
            }

            @Override
            public void onLocalToneStopped(final CallHandle call) {
                final int index = callContext.indexOfLeg(call);
                Logger.debug(TAG, "onStopped: ch=" + index);
                sendMessage(obtainMessage(305, index, 0, null));
            }

            @Override
            public void onPendingCleared(final CallHandle call) {
                final int index = callContext.indexOfLeg(call);
                Logger.debug(TAG, "onSendingTransfer: ch=" + index);
                sendMessage(obtainMessage(313, index, 0, null));
            }

            @Override
            public void onNoHold(CallHandle call) {
                final int index = callContext.indexOfLeg(call);
                Logger.debug(TAG, "onTransferDone: ch=" + index);
                sendMessage(obtainMessage(314, index, 0, null));
            }

            @Override
            public void onReorderTone(CallHandle call) {
                final int index = callContext.indexOfLeg(call);
                Logger.debug(TAG, "onTransferFailed: ch=" + index);
                // Posts 315, which transition has no case for, so it is only logged by name as
                // "Unknown".
                sendMessage(obtainMessage(315, index, 0, null));
            }

            @Override
            public void onMediaStarted(CallHandle call) {
                final int index = callContext.indexOfLeg(call);
                Logger.debug(TAG, "onRTPSessionEstablished: ch=" + index);
                // Case 317 passes the leg index to onRtpSessionEstablished.
                sendMessage(obtainMessage(317, index, 0, null));
            }
        };

        /**
         * Implementation for the listener which receives control events.
         */
        public CallControl.CallControlListener busListener = new CallControl.CallControlListener() {
            @Override
            public void onIncomingCall(CallHandle call) {
                // Holding the handler's lock makes the timer cancel, the controller's onInvited
                // check and the listener attachment one step with respect to release and the other
                // synchronized methods. If onInvited refuses the call, it gets no listener and no
                // 100 message.
                synchronized (CallHandler.this) {
                    Logger.debug(TAG, "onInvited");
                    callContext.cancelWaitTimer();
                    boolean result = callContext.onInvited(call);
                    Logger.debug(TAG, "onInvited: succeed=" + result);
                    if (!result) {
                        return;
                    }

                    call.setListener(callListener);
                }
                // Posted outside the lock. Case 100 casts obj back to CallHandle for
                // onCallInfoUpdated.
                sendMessage(obtainMessage(100, call));
            }

            @Override
            public void onFrameworkReady() {
                Logger.debug(TAG, "onBusConnected");
                // No payload. Case 200 reads the controller intent's data string itself.
                sendEmptyMessage(200);
            }

            @Override
            public void onFrameworkLost() {
                Logger.debug(TAG, "onBusDisconnected");
                // No payload. Case 201 calls the state's onDialing.
                sendEmptyMessage(201);
            }

            @Override
            public void onCallCanceled(CallHandle call, int code, String status) {
                int index = callContext.indexOfLeg(call);
                Logger.debug(TAG, "onFailed: ch=" + index + " cause=" + code + " phrase=" + status);
                sendMessage(obtainMessage(303, index, code, status));
            }

            @Override
            public boolean shouldAcceptInvite(InviteRequest request) {
                // Answered on the spot from the controller, because the boolean is returned to the
                // caller instead of posted. The lock keeps the read in line with the other
                // synchronized methods.
                synchronized (CallHandler.this) {
                    Logger.debug(TAG, "onReceivingInvite");
                    boolean respond180 = callContext.isRingingResponse();
                    Logger.debug(TAG, "onReceivingInvite: " + request + " 180 response=" + respond180);
                    return respond180;
                }
            }

            @Override
            public void onAudioStateChanged(boolean connected) {
                Logger.debug(TAG, "onBluetoothConnected: connected=" + connected);
                // connected travels as a Boolean in obj and reaches onBluetoothConnectionChanged
                // through case 316.
                sendMessage(obtainMessage(316, connected));
            }

            @Override
            public void onRouteChanged(int destination) {
                Logger.debug(TAG, "onRouteChanged");
                // The destination goes in arg1 and reaches the state as onProgressChanged through
                // case 312.
                sendMessage(obtainMessage(312, destination, 0, null));
            }

            @Override
            public void onCallAccepted(CallHandle call) {
                // Follows the same pattern as onIncomingCall. canHandleLeg decides whether the
                // handle gets callListener, and only an accepted handle is posted as 101, leading
                // to onCallInfoChanged.
                synchronized (CallHandler.this) {
                    Logger.debug(TAG, "onAccepted");
                    callContext.cancelWaitTimer();
                    boolean valid = callContext.canHandleLeg(call);
                    Logger.debug(TAG, "onAccepted: succeed=" + valid);
                    if (!valid) {
                        return;
                    }

                    call.setListener(callListener);
                }
                sendMessage(obtainMessage(101, call));
            }
        };

        /**
         * Listener to handle state changed event for device's call status.
         */
        public CallingStateMonitor.CallStateListener stateListener = new CallingStateMonitor.CallStateListener() {
            @Override
            public void onCallingChanged(boolean callable) {
                Logger.debug(TAG, "onCallableChanged: callable=" + callable);
                // Posts 500 with a Boolean, but transition has no case for 500, so the message is
                // only logged.
                sendMessage(obtainMessage(500, callable));
            }

            @Override
            public void onDevicePhoneActiveChanged(boolean active) {
                Logger.debug(TAG, "onCallActiveChanged: active=" + active);
                // Case 501 calls onCallActive only when active is true.
                sendMessage(obtainMessage(501, active));
            }

            @Override
            public void onUnregisteringChanged(boolean unreg) {
                Logger.debug(TAG, "onUnregisteredChanged: unreg=" + unreg);
                // Case 502 calls onPrivacyChanged only when unreg is true.
                sendMessage(obtainMessage(502, unreg));
            }
        };
    }
}
