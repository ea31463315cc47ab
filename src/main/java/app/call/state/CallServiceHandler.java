/*
 * Runs the service-side message handler for a call: it turns screen on/off broadcasts,
 * extension-service commands, caller-info lookup results and call-transfer state changes into
 * numbered handler messages, and then turns those messages back into CallEventAdapter callbacks.
 * Producers only post with sendMessage or sendEmptyMessage; transition handles codes 312, 502,
 * 1000 to 1026, 1200 and 1201, and handleUiEvent handles UI codes 100 to 105, before each passes
 * the message on to CallHandler, except a 312 dropped while the call service runs. The call field
 * is set by createCallContext and is read by the listeners, the dispatchers and release; onRequest
 * and release test it for null, the other users do not. release undoes the receiver registration
 * and the service binding made in the constructor.
 */
package app.call.state;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import androidx.core.content.ContextCompat;

import app.call.CallControl;
import app.call.CallHandle;
import app.call.CallTransferControl;
import app.call.events.CallEvent;
import app.call.events.CallEventAdapter;
import app.call.events.CallHandler;
import app.call2.ExtensionServiceBinder;
import app.call2.ExtensionServiceListener;
import helper.AppHelper;
import app.log2.Logger;
import app.log2.PermissionUtils;
import app.telecom.ServiceUtil;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;

/**
 * Overrides CallHandler's message naming, transition, UI emulation, UI event handling, release and
 * start-command steps; anything not matched here is handed to the CallHandler version of the same
 * method.
 */
public class CallServiceHandler extends CallHandler {
    /**
     * Call context built in createCallContext and null until then; every dispatch case below
     * passes this object to the adapter.
     */
    private CallController call;
    /**
     * Binding to the extension service, created and bound in the constructor and unbound in
     * release, so one binding exists per handler.
     */
    private final ExtensionServiceBinder extension;

    /**
     * Sets up two screen receivers and the extension-service binding for the life of this handler;
     * release is the counterpart that undoes both.
     */
    public CallServiceHandler(Service service) {
        // Instance field initializers, screenReceiver among them, run right after this super call,
        // so the receiver object already exists when it is registered on the next two lines.
        super(service);
        // ContextCompat requires an explicit export flag; the same receiver object is registered
        // once per action, and a single unregisterReceiver in release removes both registrations.
        ContextCompat.registerReceiver(service, screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON), ContextCompat.RECEIVER_EXPORTED);
        ContextCompat.registerReceiver(service, screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF), ContextCompat.RECEIVER_EXPORTED);
        // The call takes the extension service's call commands (other apps, media buttons,
        // Telecom): each comes back as an emulated UI operation (401 with its CallEvent).
        extension = new ExtensionServiceBinder(service.getApplicationContext());
        extension.setListener(new ExtensionServiceListener.ListenerStub() {
            @Override
            public void onMessage(int what, Bundle data) {
                // The payload is read back from the "obj" key and reposted under the same what
                // code, so a remote command is queued on this handler and routed by transition or
                // by CallHandler like a locally posted message; a bundle without that key gives a
                // null obj, and any code, including ones this class never posts itself, can arrive
                // this way.
                sendMessage(obtainMessage(what, data.getSerializable("obj")));
            }

            @Override
            public Bundle onRequest(int what, Bundle data) {
                Bundle state = new Bundle();
                // Only the first connection's hold state is reported; with no call context or no
                // connection at index 0 the answer is hold=false rather than an error.
                CallHandle leg = (call != null) ? call.getConnection(0) : null;
                state.putBoolean("hold", leg != null && leg.isHolding());
                return state;
            }
        });
        extension.bind();
    }

    /**
     * Names message codes for logging: 1200 and 1201 are tested before the switch, codes 1000 to
     * 1026 go through the two nested switches, and any other code is named by CallHandler. The
     * transfer names match the events for which transferListener posts those codes, e.g. 1005 is
     * posted for CALL1_RECOVERING_DONE, while transition decides which adapter callback each code
     * reaches.
     */
    @Override
    public String messageName(int i) {
        if (i == 1200) {
            return "MSG_WPB_GET_DATA";
        }
        if (i == 1201) {
            return "MSG_WPB_ERROR";
        }
        switch (i) {
            case 1012:
                return "MSG_SESSION_TRANSFER_CALL2RECOVERINGFAILED";
            case 1022:
                return "MSG_SESSION_TRANSFER_CALL2UNHOLDINGDONE";
            case 1013:
                return "MSG_SESSION_TRANSFER_CALL1UNHOLDINGDONE";
            case 1006:
                return "MSG_SESSION_TRANSFER_CALL1RECOVERINGFAILED";
            case 1015:
                return "MSG_SESSION_TRANSFER_CALL2HOLDINGFAILED";
            case 1014:
                return "MSG_SESSION_TRANSFER_CALL1UNHOLDINGFAILED";
            case 1017:
                return "MSG_SESSION_TRANSFER_TRANSFAILED";
            case 1021:
                return "MSG_SESSION_TRANSFER_TIMERTREXPIRED";
            case 1019:
                return "MSG_SESSION_TRANSFER_CALL1RECEIVINGBYE";
            case 1020:
                return "MSG_SESSION_TRANSFER_CALL2RECEIVINGBYE";
            case 1018:
                return "MSG_SESSION_TRANSFER_TIMERTNEXPIRED";
            case 1002:
                return "MSG_SESSION_TRANSFER_CALL2HOLDINGDONE";
            case 1004:
                return "MSG_SESSION_TRANSFER_SUCCESS";
            case 1003:
                return "MSG_SESSION_TRANSFER_PROVISIONAL";
            case 1016:
                return "MSG_SESSION_TRANSFER_ERROR";
            case 1025:
                return "MSG_SESSION_TRANSFER_CALL2CANCEL";
            case 1026:
                return "MSG_DTMF_AUTO_SENT";
            case 1023:
                return "MSG_SESSION_TRANSFER_TIMERTN2EXPIRED";
            case 1024:
                return "MSG_SESSION_TRANSFER_TIMERTF2EXPIRED";
            case 1008:
                return "MSG_SESSION_TRANSFER_CALL1DISCONNECTED";
            case 1009:
                return "MSG_SESSION_TRANSFER_CALL2STARTCANCELED";
            case 1010:
                return "MSG_SESSION_TRANSFER_CALL2STARTFAILED";
            case 1011:
                return "MSG_SESSION_TRANSFER_CALL2DISCONNECTED";
            default:
                // Codes 1000, 1001, 1005 and 1007 live in this inner switch; splitting them out
                // gives the same result as a single flat switch.
                switch (i) {
                    case 1001:
                        return "MSG_SESSION_TRANSFER_START";
                    case 1005:
                        return "MSG_SESSION_TRANSFER_CALL1RECOVERINGDONE";
                    case 1007:
                        return "MSG_SESSION_TRANSFER_TERMINATINGCALLTRANSFER";
                    case 1000:
                        return "MSG_SESSION_TRANSFER_DIALOG";
                    default:
                        return super.messageName(i);
                }
        }
    }

    /**
     * Builds the CallController with this handler and a new ServiceListeners, keeps it in call so
     * the listeners and dispatch code can reach it, and returns the same object to CallHandler.
     */
    @Override
    protected CallController createCallContext(Service service) {
        call = new CallController(service, this, new ServiceListeners());
        return call;
    }

    /**
     * Calls the adapter for a known code first and then always runs CallHandler's transition,
     * except for the 312 case below. The casts fix each code's payload type: 502 and 1016 need a
     * non-null Boolean in obj, the string-bearing codes need a String or null, and a message
     * posted with another obj type throws ClassCastException.
     */
    @Override
    protected void transition(CallEventAdapter callEventAdapter, Message message) {
        switch (message.what) {
            case 312:
                // While the call service is running a 312 message is dropped entirely, because the
                // early return also skips super.transition; otherwise it only reaches the base
                // class.
                if (ServiceUtil.isCallServiceRunning(call.getParent())) {
                    return;
                }
                break;
            case 502:
                // The session-started callback fires only for a false flag; obtainMessage(502,
                // Boolean.TRUE) reaches the base transition alone.
                if (!(Boolean) message.obj) {
                    callEventAdapter.onSessionStarted(call);
                }
                break;
            // 1200 and 1201 come from wpbListener with arg1 holding the index from
            // indexOfWpbHandle and arg2 the step type, so a lookup step on channel 1 with type 3
            // becomes onRtpStatsUpdated(call, 1, 3).
            case 1200:
                callEventAdapter.onRtpStatsUpdated(call, message.arg1, message.arg2);
                break;
            case 1201:
                callEventAdapter.onQualityChanged(call, message.arg1, message.arg2);
                break;
            // Nothing in this class posts 1000, 1001 or 1026 directly; they are handled here only
            // when another producer, such as the extension service's onMessage, sends them.
            case 1000:
                callEventAdapter.onNumberChanged(call, (String) message.obj);
                break;
            case 1001:
                callEventAdapter.onCallWaiting(call);
                break;
            case 1002:
                callEventAdapter.onCancelled(call);
                break;
            case 1003:
                callEventAdapter.onCallReleased(call);
                break;
            case 1004:
                callEventAdapter.onConferenceJoined(call);
                break;
            case 1005:
                callEventAdapter.onHangupRequested(call);
                break;
            case 1006:
                callEventAdapter.onRemoteInfo(call, message.arg1, (String) message.obj);
                break;
            case 1007:
                callEventAdapter.onRedirected(call, message.arg1, (String) message.obj);
                break;
            // transferListener posts 1008 and 1011 with the channel in arg1 and a null obj, so
            // only that channel reaches these two callbacks.
            case 1008:
                callEventAdapter.onSignalLevelChanged(call, message.arg1);
                break;
            case 1009:
                callEventAdapter.onErrorText(call, message.arg1, (String) message.obj);
                break;
            case 1010:
                callEventAdapter.onReferReceived(call, message.arg1, (String) message.obj);
                break;
            case 1011:
                callEventAdapter.onDtmfSent(call, message.arg1);
                break;
            case 1012:
                callEventAdapter.onFaxEvent(call, message.arg1, (String) message.obj);
                break;
            case 1013:
                callEventAdapter.onReconnecting(call);
                break;
            case 1014:
                callEventAdapter.onMessageReceived(call, message.arg1, (String) message.obj);
                break;
            case 1015:
                callEventAdapter.onSipInfo(call, message.arg1, (String) message.obj);
                break;
            case 1016:
                // The Boolean comes from transferListener: FALSE when TRANSFER_STATUS_ERROR
                // arrives leaving TRANSFERRING, TRUE when it arrives leaving PROCEEDING.
                callEventAdapter.onRemoteHoldChanged(call, (Boolean) message.obj);
                break;
            case 1017:
                callEventAdapter.onCallRejected(call);
                break;
            case 1018:
                callEventAdapter.onStandby(call);
                break;
            case 1019:
                callEventAdapter.onAnswered(call);
                break;
            case 1020:
                callEventAdapter.onUnavailable(call);
                break;
            case 1021:
                callEventAdapter.onBusy(call);
                break;
            case 1022:
                callEventAdapter.onRetry(call);
                break;
            case 1023:
                callEventAdapter.onTransferStarted(call);
                break;
            case 1024:
                callEventAdapter.onResumed(call);
                break;
            case 1025:
                callEventAdapter.onCallForwarded(call);
                break;
            case 1026:
                callEventAdapter.onDtmfAutoSent(call, (String) message.obj);
                break;
            default:
                break;
        }
        // Reached for every code, listed or not, except a dropped 312, so the base class sees each
        // message after any local callback.
        super.transition(callEventAdapter, message);
    }

    /**
     * Accepts the incoming call directly through startIncomingAndAccept and returns true only when
     * the call UI is missing or not resumed, the event is non-null with action 2, the device runs
     * API 29 or later and the phone permission is granted; every other case goes to CallHandler.
     * For example, on API 28 with the UI closed and action 2, the SDK test alone sends the event
     * to the base class.
     */
    @Override
    protected boolean emulateUiOperation(CallEvent callEvent) {
        CallUi ui = (CallUi) call.getCallUi();
        // && binds tighter than ||, so ui != null && ui.isResumed() is one test and a null ui
        // never reaches isResumed; callEvent is checked for null before getAction is called on it.
        if (ui != null && ui.isResumed() || callEvent == null || 2 != callEvent.getAction() || Build.VERSION.SDK_INT < 29 || !PermissionUtils.isPhonePermissionGranted(call.getParent())) {
            return super.emulateUiOperation(callEvent);
        }
        call.startIncomingAndAccept();
        return true;
    }

    /**
     * Maps UI code i with argument i2 to adapter callbacks and then always runs
     * CallHandler.handleUiEvent. For 100 and 102, i2 == 1 means true and any other value, such as
     * 0 or 2, means false; codes outside 100 to 105 reach only the base class.
     */
    @Override
    protected void handleUiEvent(CallEventAdapter callEventAdapter, int i, int i2) {
        switch (i) {
            case 100:
                if (i2 == 1) {
                    callEventAdapter.onVideoChanged(call, true);
                    break;
                } else {
                    callEventAdapter.onVideoChanged(call, false);
                    break;
                }
            case 101:
                callEventAdapter.onAnswerStarted(call);
                break;
            case 102:
                if (i2 == 1) {
                    callEventAdapter.onMuteChanged(call, true);
                    break;
                } else {
                    callEventAdapter.onMuteChanged(call, false);
                    break;
                }
            case 103:
                callEventAdapter.onParkHold(call);
                break;
            // 104 always reports hold as true; i2 is ignored for this code and for 101, 103 and
            // 105.
            case 104:
                callEventAdapter.onLocalHoldChanged(call, true);
                break;
            case 105:
                callEventAdapter.onTransferCancelled(call);
                // Besides the callback, 105 clears the call notifications through the application
                // context of the call's parent, so call must already be set when this code
                // arrives.
                AppHelper.dismissCallNotifications(call.getParent().getApplicationContext());
                break;
        }
        super.handleUiEvent(callEventAdapter, i, i2);
    }

    /**
     * Synchronized, as onStartCommand is, so a release and a start command on this handler cannot
     * interleave. Order: screen receiver, then the extension binding, then CallHandler's own
     * cleanup.
     */
    @Override
    public synchronized void release() {
        // The receiver is unregistered through call.getParent(), so when no call context exists
        // this step is skipped while the unbind and base release still run.
        if (call != null) {
            call.getParent().unregisterReceiver(screenReceiver);
        }
        extension.unbind();
        super.release();
    }

    /**
     * An intent with GROUP_INCOMING_ACCEPT_ACTION becomes message 400 carrying CallOpcode(101) and
     * is not passed to CallHandler.onStartCommand; every other intent, including one with a null
     * action, goes to the base class. The intent itself must not be null because getAction is
     * called on it first.
     */
    @Override
    public synchronized void onStartCommand(Intent intent, int i, int i2) {
        if (GroupCallActions.GROUP_INCOMING_ACCEPT_ACTION.equals(intent.getAction())) {
            sendMessage(obtainMessage(400, new CallOpcode(101)));
        } else {
            super.onStartCommand(intent, i, i2);
        }
    }

    /**
     * Posts message 400 with CallOpcode(102, 1) on screen on and CallOpcode(102, 2) on screen off
     * and ignores any other action, so the work happens on this handler's queue rather than inside
     * onReceive.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                sendMessage(obtainMessage(400, new CallOpcode(102, 1)));
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                sendMessage(obtainMessage(400, new CallOpcode(102, 2)));
            }
        }
    };

    /**
     * Listener set handed to CallController in createCallContext; its callbacks only look up an
     * index, log and post messages, leaving all handling to transition and CallHandler.
     */
    public class ServiceListeners extends CallHandler.Listeners {
        /**
         * Caller-info lookup results: the handle is turned into its channel index with
         * call.indexOfWpbHandle and posted as 1200 on success or 1201 on failure, with arg1 the
         * index and arg2 the step type.
         */
        public CallerInfoFetcher.CallerInfoListener wpbListener = new CallerInfoFetcher.CallerInfoListener() {
            @Override
            public void onStepCompleted(CallerInfoFetcher wPBHandle, int type) {
                int ch = call.indexOfWpbHandle(wPBHandle);
                Logger.log("CallActivity#CallHandler", "onGetData: ch=" + ch + " type=" + type);
                sendMessage(obtainMessage(1200, ch, type));
            }

            @Override
            public void onStepFailed(CallerInfoFetcher wPBHandle, int type) {
                // The handle's error code is only logged; the posted 1201 carries just the index
                // and the type.
                int ch = call.indexOfWpbHandle(wPBHandle);
                Logger.log("CallActivity#CallHandler", "onError: ch=" + ch
                        + " type=" + type + " errno=" + wPBHandle.getErrorCode());
                sendMessage(obtainMessage(1201, ch, type));
            }
        };

        /**
         * Turns each transfer state change, given as a first state, a second state and a status
         * event, into at most one handler message. Detailed statuses post obtainMessage(code,
         * callChannel, 0, text), so transition reads the channel from arg1 and the text from obj.
         * Codes 302, 304, 306 and 307 have no case in this class's transition and are handled only
         * by CallHandler.
         */
        public CallControl.TransferControl.TransferListener transferListener = new CallControl.TransferControl.TransferListener() {
            @Override
            public void onTransferFailed(CallControl.TransferControl.TransferResult transferResult, int callChannel, String relatedInformationString) {
                Logger.log("CallActivity#CallHandler", "callTransferStateChanged: " + transferResult.getFirstAction().toString() + " \u21d2 " + transferResult.getSecondAction().toString() + ", cause = " + callChannel + ", phrase = " + relatedInformationString + ", event.getEventId() = " + transferResult.getStatus());
                // Each state case handles only its own transitions and then leaves the switch.
                switch ((CallTransferControl.TransferState) transferResult.getFirstAction()) {
                    // NONE and CALL1_HOLDING share one block. Example: NONE to CALL1_ON_HOLD with
                    // CALL1_HOLDING_DONE posts empty 306, while the same pair with
                    // CALL1_RECOVERING_DONE posts 1005, which transition turns into
                    // onHangupRequested.
                    case NONE:
                    case CALL1_HOLDING:
                        switch ((CallTransferControl.TransferState) transferResult.getSecondAction()) {
                            case CALL1_ON_HOLD:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_HOLDING_DONE) {
                                    sendEmptyMessage(306);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_RECOVERING_DONE) {
                                    sendEmptyMessage(1005);
                                }
                                break;
                            case TERMINATING:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_HOLDING_FAILED) {
                                    sendEmptyMessage(307);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_DISCONNECTED) {
                                    // CALL1_DISCONNECTED posts empty 304 when the first state is
                                    // NONE, CALL1_HOLDING, CALL1_ON_HOLD or CALL2_FAILED, and 1008
                                    // with the channel for the other first states that test it.
                                    sendEmptyMessage(304);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_RECOVERING_FAILED) {
                                    // In every block, CALL1_RECOVERING_FAILED posts 1006
                                    // (onRemoteInfo) and TERMINATING_CALL_TRANSFER posts 1007
                                    // (onRedirected), both with the cause in arg1 and the phrase
                                    // in obj.
                                    sendMessage(obtainMessage(1006, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TERMINATING_CALL_TRANSFER) {
                                    sendMessage(obtainMessage(1007, callChannel, 0, relatedInformationString));
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // From CALL1_ON_HOLD only a move to TERMINATING posts anything, and
                    // CALL1_HOLDING_FAILED is not tested here, so that status posts nothing from
                    // this state.
                    case CALL1_ON_HOLD:
                        switch ((CallTransferControl.TransferState) transferResult.getSecondAction()) {
                            case TERMINATING:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_DISCONNECTED) {
                                    sendEmptyMessage(304);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_RECOVERING_FAILED) {
                                    sendMessage(obtainMessage(1006, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TERMINATING_CALL_TRANSFER) {
                                    sendMessage(obtainMessage(1007, callChannel, 0, relatedInformationString));
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // Example: CALL2_CALLING to CALL2_ONLINE with CALL2_ESTABLISHED posts empty
                    // 302, which only the base transition handles; the same pair with any other
                    // status posts nothing.
                    case CALL2_CALLING:
                        switch ((CallTransferControl.TransferState) transferResult.getSecondAction()) {
                            case CALL1_ON_HOLD:
                                // A CANCEL status while moving back to CALL1_ON_HOLD becomes 1025,
                                // call 2 cancelled.
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CANCEL) {
                                    sendEmptyMessage(1025);
                                }
                                break;
                            case TERMINATING:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_RECOVERING_FAILED) {
                                    sendMessage(obtainMessage(1006, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TERMINATING_CALL_TRANSFER) {
                                    sendMessage(obtainMessage(1007, callChannel, 0, relatedInformationString));
                                }
                                break;
                            case CALL2_RECALLING:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_DISCONNECTED) {
                                    sendMessage(obtainMessage(1008, callChannel, 0, null));
                                }
                                break;
                            case CALL2_ONLINE:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_ESTABLISHED) {
                                    sendEmptyMessage(302);
                                }
                                break;
                            case CALL2_FAILED:
                                // From CALL2_CALLING to CALL2_FAILED the status picks the message:
                                // recovery done gives 1005, start canceled 1009 and start failed
                                // 1010 (both with cause and phrase), and CALL2_DISCONNECTED gives
                                // 1011 with only the channel.
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_RECOVERING_DONE) {
                                    sendEmptyMessage(1005);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_START_CANCELED) {
                                    sendMessage(obtainMessage(1009, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_START_FAILED) {
                                    sendMessage(obtainMessage(1010, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_DISCONNECTED) {
                                    sendMessage(obtainMessage(1011, callChannel, 0, null));
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // From CALL2_FAILED, TIMER_TF2_EXPIRED back to CALL1_ON_HOLD posts 1024, which
                    // transition passes to onResumed.
                    case CALL2_FAILED:
                        switch ((CallTransferControl.TransferState) transferResult.getSecondAction()) {
                            case CALL1_ON_HOLD:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.TIMER_TF2_EXPIRED) {
                                    sendEmptyMessage(1024);
                                }
                                break;
                            case TERMINATING:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_DISCONNECTED) {
                                    sendEmptyMessage(304);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_RECOVERING_FAILED) {
                                    sendMessage(obtainMessage(1006, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TERMINATING_CALL_TRANSFER) {
                                    sendMessage(obtainMessage(1007, callChannel, 0, relatedInformationString));
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // From CALL2_ONLINE, CANCEL toward CALL1_ON_HOLD posts 1025 (onCallForwarded),
                    // as in the CALL2_CALLING block.
                    case CALL2_ONLINE:
                        switch ((CallTransferControl.TransferState) transferResult.getSecondAction()) {
                            case CALL1_ON_HOLD:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CANCEL) {
                                    sendEmptyMessage(1025);
                                }
                            case TERMINATING:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_DISCONNECTED) {
                                    sendMessage(obtainMessage(1008, callChannel, 0, null));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_RECOVERING_FAILED) {
                                    sendMessage(obtainMessage(1006, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TERMINATING_CALL_TRANSFER) {
                                    sendMessage(obtainMessage(1007, callChannel, 0, relatedInformationString));
                                }
                                break;
                            // CALL2_DISCONNECTED posts 1011 with the channel only, while
                            // CALL2_RECOVERING_FAILED posts 1012 with cause and phrase, which
                            // transition passes to onFaxEvent.
                            case CALL2_FAILED:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_DISCONNECTED) {
                                    sendMessage(obtainMessage(1011, callChannel, 0, null));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_RECOVERING_FAILED) {
                                    sendMessage(obtainMessage(1012, callChannel, 0, relatedInformationString));
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // CALL2_DISCONNECTING and CALL1_RECALLING share the unholding checks:
                    // CALL1_UNHOLDING_DONE posts empty 1013 (onReconnecting) and
                    // CALL1_UNHOLDING_FAILED posts 1014 with cause and phrase (onMessageReceived).
                    case CALL2_DISCONNECTING:
                        switch ((CallTransferControl.TransferState) transferResult.getSecondAction()) {
                            case TERMINATING:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_UNHOLDING_DONE) {
                                    sendEmptyMessage(1013);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_UNHOLDING_FAILED) {
                                    sendMessage(obtainMessage(1014, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_DISCONNECTED) {
                                    sendMessage(obtainMessage(1008, callChannel, 0, null));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_RECOVERING_FAILED) {
                                    sendMessage(obtainMessage(1006, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TERMINATING_CALL_TRANSFER) {
                                    sendMessage(obtainMessage(1007, callChannel, 0, relatedInformationString));
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // From CALL2_HOLDING, CALL2_HOLDING_DONE toward TRANSFERRING posts 1002
                    // (onCancelled); toward TERMINATING, CALL2_HOLDING_FAILED posts 1015 with
                    // cause and phrase and TIMER_TN_EXPIRED posts 1018.
                    case CALL2_HOLDING:
                        switch ((CallTransferControl.TransferState) transferResult.getSecondAction()) {
                            case TERMINATING:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.TERMINATING_CALL_TRANSFER) {
                                    sendMessage(obtainMessage(1007, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_DISCONNECTED) {
                                    sendMessage(obtainMessage(1008, callChannel, 0, null));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_HOLDING_FAILED) {
                                    sendMessage(obtainMessage(1015, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_DISCONNECTED) {
                                    sendMessage(obtainMessage(1011, callChannel, 0, null));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TIMER_TN_EXPIRED) {
                                    sendEmptyMessage(1018);
                                }
                                break;
                            case TRANSFERRING:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_HOLDING_DONE) {
                                    sendEmptyMessage(1002);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // TRANSFERRING can end in TERMINATING with success (1004), status error (1016
                    // with FALSE), failure (1017, onCallRejected) or TIMER_TN_EXPIRED (1018,
                    // onStandby), or move to PROCEEDING with a provisional status, which posts
                    // 1003 (onCallReleased).
                    case TRANSFERRING:
                        switch ((CallTransferControl.TransferState) transferResult.getSecondAction()) {
                            case TERMINATING:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_DISCONNECTED) {
                                    sendMessage(obtainMessage(1008, callChannel, 0, null));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TERMINATING_CALL_TRANSFER) {
                                    sendMessage(obtainMessage(1007, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_DISCONNECTED) {
                                    sendMessage(obtainMessage(1011, callChannel, 0, null));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TRANSFER_STATUS_SUCCESS) {
                                    sendEmptyMessage(1004);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TRANSFER_STATUS_ERROR) {
                                    sendMessage(obtainMessage(1016, Boolean.FALSE));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TRANSFER_FAILED) {
                                    sendEmptyMessage(1017);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TIMER_TN_EXPIRED) {
                                    sendEmptyMessage(1018);
                                }
                                break;
                            case PROCEEDING:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.TRANSFER_STATUS_PROVISIONAL) {
                                    sendEmptyMessage(1003);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // PROCEEDING to COMPLETED with TRANSFER_STATUS_SUCCESS posts 1004, as
                    // TRANSFERRING to TERMINATING does, so both reach the same onConferenceJoined
                    // callback.
                    case PROCEEDING:
                        switch ((CallTransferControl.TransferState) transferResult.getSecondAction()) {
                            case TERMINATING:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_DISCONNECTED) {
                                    sendMessage(obtainMessage(1008, callChannel, 0, null));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TERMINATING_CALL_TRANSFER) {
                                    sendMessage(obtainMessage(1007, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TRANSFER_STATUS_ERROR) {
                                    // Here the Boolean is TRUE, so this status error reaches
                                    // onRemoteHoldChanged(call, true), against false for the same
                                    // status leaving TRANSFERRING.
                                    sendMessage(obtainMessage(1016, Boolean.TRUE));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TIMER_TN2_EXPIRED) {
                                    // TIMER_TN2_EXPIRED is matched only in this block, so code
                                    // 1023 is sent only for a transition out of PROCEEDING.
                                    sendEmptyMessage(1023);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_DISCONNECTED) {
                                    sendMessage(obtainMessage(1011, callChannel, 0, null));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TRANSFER_FAILED) {
                                    sendEmptyMessage(1017);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TIMER_TN_EXPIRED) {
                                    sendEmptyMessage(1018);
                                }
                                break;
                            case COMPLETED:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.TRANSFER_STATUS_SUCCESS) {
                                    sendEmptyMessage(1004);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // After COMPLETED, CALL1_RECEIVING_BYE posts 1019 and CALL2_RECEIVING_BYE
                    // posts 1020, which transition maps to onAnswered and onUnavailable.
                    case COMPLETED:
                        switch ((CallTransferControl.TransferState) transferResult.getSecondAction()) {
                            case TERMINATING:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_RECEIVING_BYE) {
                                    sendEmptyMessage(1019);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_RECEIVING_BYE) {
                                    sendEmptyMessage(1020);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TERMINATING_CALL_TRANSFER) {
                                    sendMessage(obtainMessage(1007, callChannel, 0, relatedInformationString));
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // TIMER_TR_EXPIRED posts 1021 (onBusy in transition); only this block and
                    // CALL2_RECALLING test that status.
                    case CALL1_RECALLING:
                        switch ((CallTransferControl.TransferState) transferResult.getSecondAction()) {
                            case TERMINATING:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_UNHOLDING_DONE) {
                                    sendEmptyMessage(1013);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_UNHOLDING_FAILED) {
                                    sendMessage(obtainMessage(1014, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_DISCONNECTED) {
                                    sendMessage(obtainMessage(1008, callChannel, 0, null));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL1_RECOVERING_FAILED) {
                                    sendMessage(obtainMessage(1006, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TIMER_TR_EXPIRED) {
                                    sendEmptyMessage(1021);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TERMINATING_CALL_TRANSFER) {
                                    sendMessage(obtainMessage(1007, callChannel, 0, relatedInformationString));
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // CALL2_ESTABLISHED posts 302 here toward TERMINATING, as it does from
                    // CALL2_CALLING toward CALL2_ONLINE, and CALL2_UNHOLDING_DONE posts 1022,
                    // which transition passes to onRetry.
                    case CALL2_RECALLING:
                        switch ((CallTransferControl.TransferState) transferResult.getSecondAction()) {
                            case TERMINATING:
                                if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_ESTABLISHED) {
                                    sendEmptyMessage(302);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_START_CANCELED) {
                                    sendMessage(obtainMessage(1009, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_START_FAILED) {
                                    sendMessage(obtainMessage(1010, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_UNHOLDING_DONE) {
                                    sendEmptyMessage(1022);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_DISCONNECTED) {
                                    sendMessage(obtainMessage(1011, callChannel, 0, null));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.CALL2_RECOVERING_FAILED) {
                                    sendMessage(obtainMessage(1012, callChannel, 0, relatedInformationString));
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TIMER_TR_EXPIRED) {
                                    sendEmptyMessage(1021);
                                } else if (transferResult.getStatus() == CallTransferControl.TransferEvent.TERMINATING_CALL_TRANSFER) {
                                    sendMessage(obtainMessage(1007, callChannel, 0, relatedInformationString));
                                }
                                break;
                            default:
                                break;
                        }
                        // This break ends the CALL2_RECALLING block. A transition whose first
                        // state is TERMINATING or an unlisted state posts no message at all.
                        break;
                    case TERMINATING:
                        break;
                    default:
                        break;
                }
            }

            // Logs the handle and status only; no message is posted, so a transfer start changes
            // nothing in this handler.
            @Override
            public void onTransferStarted(CallHandle callHandle, CallControl.TransferControl.TransferStatus callTransferEvent) {
                Logger.log("CallActivity#CallHandler", "recoveringEventReceived: CallHandle = " + callHandle + " CallTransferEventId = " + callTransferEvent);
            }
        };
    }
}
