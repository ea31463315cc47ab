/*
 * Runs the transfer of one call to another as an event-driven state machine. Call 1 is put on hold
 * and a second call is placed. Once that call is online and held in turn, call 1 is transferred to
 * it; cancel, unhold, recall and failure paths lead back or to termination. User operations,
 * session callbacks from the inner SessionListener and the do* overrides all become TransferEvent
 * values fed to processEvent. processEvent runs the handler for the current TransferState, records
 * old and new state, refreshes cached media, adjusts local audio and returns the change for the
 * caller to report. While a call is busy recovering, a user operation or failure event is parked
 * and replayed once that call's session is reset or its hold state changes. Timers Tn, Tr and Tf2
 * run as session tasks and report expiry as events, and static ThreadLocal flags carry
 * renegotiation, hold, retry and media-stop context into callbacks running later on the same
 * thread.
 */
package app.call;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import app.uri.CallTarget;
import app.log2.Logger;
import app.media.AbstractSessionListener;
import app.media.AudioEngine;
import app.media.CallReply;
import app.media.CallSession;
import app.media.MediaSession;
import f5.SessionEvent;
import sip.SipRequest;
import sip.SipResponse;

import static app.call.CallTransferControl.TransferEvent.*;
import static app.call.CallTransferControl.TransferState.*;

/**
 * Call session transfer controller
 */
public class CallTransferControl extends CallControl.TransferControl {
    private static final String TAG = "NcomFmcBCallTransferControl";

    /**
     * Shared by every instance and used only to pick the random delay before a transfer is resent
     * after a 491 or 500 answer in onMessageReceived.
     */
    private static Random random = new Random();

    /**
     * The four static ThreadLocals below hold per-thread flags: a value set on one thread is seen
     * only by code running later on that same thread, across all instances of this class. This one
     * is set around setHold calls and by onSessionEnded and onNotify, and read only by
     * trackRenegotiateTxn, so it marks requests built on the thread that set it.
     */
    private static ThreadLocal<Boolean> renegotiating = new ThreadLocal<Boolean>() {
        @Override
        protected synchronized Boolean initialValue() {
            return false;
        }
    };

    /**
     * Set by onUpdate when a response belongs to a recorded renegotiation and cleared by
     * onMessageSent; doTransfer and doComplete act only while it is true on the calling thread.
     */
    private static ThreadLocal<Boolean> normalHolding = new ThreadLocal<Boolean>() {
        @Override
        protected synchronized Boolean initialValue() {
            return false;
        }
    };

    /**
     * Retry count copied from call-1 session events by onStateChanged and reset to -1 by
     * onMediaEvent; doResume compares it with 10 before treating a -6 reply as a failed hold,
     * unhold or recovery.
     */
    private static ThreadLocal<Integer> retryCount = new ThreadLocal<Integer>() {
        @Override
        protected synchronized Integer initialValue() {
            return -1;
        }
    };

    /**
     * True only while stopSessionHandler runs session.stop() with removeFlag set; canStart returns
     * it, so a callback reached from inside that stop on the same thread sees the flag.
     */
    private static ThreadLocal<Boolean> mediaStopping = new ThreadLocal<Boolean>() {
        @Override
        protected synchronized Boolean initialValue() {
            return false;
        }
    };

    /**
     * Inputs to processEvent: user operations, outcomes for call 1 and call 2, recovery progress,
     * transfer progress reports, timer expiries and received BYEs. Each state handler decides
     * which events move the machine, which are parked, which are ignored and which raise
     * StateMismatchException.
     */
    public enum TransferEvent implements TransferStatus {
        HOLD, CALL, TRANSFER,
        CANCEL, UNHOLD, STOP, TERMINATE,
        CALL1_HOLDING_DONE, CALL1_HOLDING_FAILED, CALL1_UNHOLDING_DONE,
        CALL1_UNHOLDING_FAILED, CALL1_DISCONNECTED, CALL2_ESTABLISHED,
        CALL2_START_CANCELED, CALL2_START_FAILED, CALL2_HOLDING_DONE,
        CALL2_HOLDING_FAILED, CALL2_UNHOLDING_DONE, CALL2_DISCONNECTED,
        CALL1_RECOVERING, CALL1_RECOVERING_DONE, CALL1_RECOVERING_FAILED,
        CALL2_RECOVERING, CALL2_RECOVERING_DONE, CALL2_RECOVERING_FAILED,
        TRANSFER_STATUS_PROVISIONAL, TRANSFER_STATUS_SUCCESS, TRANSFER_STATUS_ERROR,
        TRANSFER_FAILED, TIMER_TN_EXPIRED, TIMER_TN2_EXPIRED, TIMER_TR_EXPIRED, TIMER_TF2_EXPIRED,
        CALL1_RECEIVING_BYE, CALL2_RECEIVING_BYE, TERMINATING_CALL_TRANSFER
    }
    /**
     * States of the transfer. The forward path is NONE, CALL1_HOLDING, CALL1_ON_HOLD,
     * CALL2_CALLING, CALL2_ONLINE, CALL2_HOLDING, TRANSFERRING, PROCEEDING and COMPLETED.
     * CALL1_RECALLING, CALL2_RECALLING and CALL2_FAILED are side branches, and TERMINATING and
     * TERMINATED end it.
     */
    public enum TransferState implements TransferAction {
        NONE, CALL1_HOLDING, CALL1_ON_HOLD,
        CALL2_CALLING, CALL2_FAILED, CALL2_ONLINE, CALL2_DISCONNECTING,
        CALL2_HOLDING, TRANSFERRING, PROCEEDING, COMPLETED,
        CALL1_RECALLING, CALL2_RECALLING, TERMINATING, TERMINATED
    }

    /**
     * Supplies the sound engine, the Android context, new call-2 sessions and the owner's current
     * session.
     */
    private CallControl owner;

    /**
     * Written only through setState, which runs under this object's monitor.
     */
    private TransferState state;

    /**
     * Timer periods in milliseconds. Defaults come from the constructor; Tn and Tr can be changed
     * by their setters, which affect only timers started afterwards.
     */
    private long timerTnMs;
    private long timerTrMs;
    private long timerTf2Ms;
    /**
     * The transferee session, fixed at construction. call2Session stays null until establishCall2
     * creates the transfer-target session.
     */
    private CallHandle call1Session;
    private CallHandle call2Session;
    /**
     * Receives session callbacks for both calls. It also owns the timers, the recorded
     * renegotiation transactions, the recovery flags and the dialog data used to build the REFER
     * headers.
     */
    private SessionListener sessionListener;
    /**
     * At most one deferred user operation (CALL, UNHOLD, CANCEL or TRANSFER); setPendingAction
     * keeps the first one until it is cleared with null.
     */
    private TransferEvent pendingAction;
    /**
     * At most one deferred failure event, CALL1_RECOVERING_FAILED or TRANSFER_FAILED, parked while
     * call 2 is busy and replayed by notifyPendingRecovery.
     */
    private TransferEvent pendingEvent;
    /**
     * Arguments of a deferred CALL, stored by establishCall2 and replayed by
     * runPendingForCallState; terminate drops the target and the listener.
     */
    private CallTarget pendingCallTarget;
    private boolean pendingCallFlag;

    private CallHandle.CallListener pendingCallListener;

    /**
     * Serialises the user operations that can be deferred and the methods that replay them. Being
     * reentrant, it lets the replay methods call those operations while already holding it.
     * processEvent relies on the object monitor instead.
     */
    private volatile ReentrantLock stateLock;
    /**
     * Cleared in CALL1_RECALLING when the unhold completes and never set true again. While either
     * flag is false, terminate skips updateSessionsStatus and isTerminationReady reports false.
     */
    private volatile boolean call1Healthy;

    /**
     * Cleared when call 1 is lost or fails recovery in CALL2_ONLINE, or when call 2 completes
     * setup or unhold in CALL2_RECALLING.
     */
    private volatile boolean call2Healthy;

    /**
     * Instantiates a call transfer controller for the specified base session
     *
     * @param owner the callControl
     * @param call1 the base session
     */
    public CallTransferControl(CallControl owner, CallHandle call1) {
        // Every field is reset first and call1Session is then set to the given session, so a new
        // controller starts in NONE with nothing parked and both calls marked healthy.
        this.state = TransferState.NONE;
        // Default periods: Tn 32 * 1000 = 32000 ms, Tr 20 * 1000 = 20000 ms, Tf2 3 * 1000 = 3000
        // ms.
        this.timerTnMs = 32 * 1000;
        this.timerTrMs = 20 * 1000;
        this.timerTf2Ms = 3 * 1000;
        this.call1Session = null;
        this.call2Session = null;
        this.sessionListener = null;
        this.pendingAction = null;
        this.pendingEvent = null;
        this.pendingCallTarget = null;
        this.pendingCallFlag = false;
        this.pendingCallListener = null;
        this.stateLock = new ReentrantLock();
        this.call1Healthy = true;
        this.call2Healthy = true;
        this.owner = owner;
        this.call1Session = call1;
        this.sessionListener = new SessionListener();
    }

    /**
     * Replays the parked user operation after a call-1 session reset or a call-1 hold change.
     * state is the state captured before the triggering event was processed, and it decides only
     * whether UNHOLD may run; CALL, CANCEL and TRANSFER run regardless. Each operation empties the
     * slot before running so its own processEvent sees nothing parked. TRANSFER is the exception:
     * executePendingTransfer empties the slot only once neither call is busy.
     */
    private void runPendingForCallState(final TransferState state) {
        try {
            stateLock.lock();

            final TransferEvent action = getPendingAction();
            if (CALL == action) {
                Logger.debug(TAG, "execute pending " + action);
                setPendingAction(null);

                try {
                    // Reuses the target, flag and listener stored when CALL was first parked.
                    establishCall2(pendingCallTarget, pendingCallFlag, pendingCallListener);
                } catch (IllegalStateException e) {
                    // A rejected replay is reported as CALL2_START_FAILED, which the current
                    // state's handler then maps or rejects in turn.
                    notifyListeners(null, processEvent(CALL2_START_FAILED));
                }
            } else if (UNHOLD == action) {
                // An UNHOLD parked for call 2 in CALL2_RECALLING is left for runPendingForRecall.
                if (TransferState.CALL2_RECALLING == state) {
                    return;
                }

                Logger.debug(TAG, "execute pending " + action);
                setPendingAction(null);

                try {
                    unholdCall();
                } catch (IllegalStateException e) {
                    // already reported
                }
            } else if (CANCEL == action) {
                Logger.debug(TAG, "execute pending " + action);
                setPendingAction(null);

                try {
                    cancelTransfer();
                } catch (IllegalStateException e) {
                    // already reported
                }
            } else if (TRANSFER == action) {
                executePendingTransfer();
            } else {
                // nothing to do
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Counterpart of runPendingForCallState, used after call-2 events. UNHOLD runs only when the
     * captured state is CALL2_RECALLING, CANCEL and TRANSFER run as before, and a parked CALL is
     * left for the call-1 path.
     */
    private void runPendingForRecall(final TransferState state) {
        try {
            stateLock.lock();

            final TransferEvent action = getPendingAction();
            if (null == action) {
                return;
            }

            if (UNHOLD == action) {
                if (TransferState.CALL2_RECALLING != state) {
                    return;
                }

                Logger.debug(TAG, "execute pending " + action);
                setPendingAction(null);

                try {
                    unholdCall();
                } catch (IllegalStateException e) {
                    // already reported
                }
            } else if (CANCEL == action) {
                Logger.debug(TAG, "execute pending " + action);
                setPendingAction(null);

                try {
                    cancelTransfer();
                } catch (IllegalStateException e) {
                    // already reported
                }
            } else if (TRANSFER == action) {
                executePendingTransfer();
            } else {
                // nothing to do
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Replays a parked failure event after call 2 recovers or fails. A parked
     * CALL1_RECOVERING_FAILED is delivered only in CALL2_ONLINE or CALL1_RECALLING and otherwise
     * stays parked. A parked TRANSFER_FAILED is always delivered through failTransfer.
     */
    private void notifyPendingRecovery(final TransferState state) {
        try {
            stateLock.lock();

            final TransferEvent event = getPendingEvent();
            if (null == event) {
                return;
            }

            if (CALL1_RECOVERING_FAILED == event) {
                if (CALL2_ONLINE == state || CALL1_RECALLING == state) {
                    Logger.debug(TAG, "notify pending " + event);
                    setPendingEvent(null);

                    try {
                        handleRecoveryFailed(event);
                    } catch (IllegalStateException e) {
                        // already reported
                    }
                }
            } else if (TRANSFER_FAILED == event) {
                Logger.debug(TAG, "notify pending " + event);
                setPendingEvent(null);

                failTransfer();
            } else {
                // nothing to do
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Runs a parked TRANSFER only once neither call is busy; otherwise the slot stays set and a
     * later session reset or hold change tries again. The caller holds stateLock.
     */
    private void executePendingTransfer() {
        if (sessionListener.isCall1Busy() || sessionListener.isCall2Busy()) {
            // still busy
        } else {
            Logger.debug(TAG, "execute pending transfer");
            setPendingAction(null);

            try {
                executeTransfer();
            } catch (IllegalStateException e) {
                // already reported
            }
        }
    }

    /**
     * Stops one call's session handler; a null session is skipped. removeFlag is exposed through
     * the mediaStopping thread-local only for the duration of stop(). An IOException is logged
     * rather than thrown, so callers carry on with their notifications.
     */
    private void stopSessionHandler(final CallHandle session,
                                    final boolean removeFlag) {
        if (null == session) {
            return;
        }

        try {
            setMediaStopping(removeFlag);
            session.stop();
        } catch (IOException e) {
            Logger.warnException(TAG, "failed to stop handler", e);
        } finally {
            // Reset in finally so a failed stop cannot leave the flag set for later work on this
            // thread.
            setMediaStopping(false);
        }
    }

    /**
     * Each media helper below forwards one call to the owner's sound engine; notifyMediaChange
     * chooses which helpers run for each state change.
     */
    private void holdMedia() {
        owner.getSoundEngine().stopLocalTones();
    }

    private void unholdMedia() {
        owner.getSoundEngine().suspendMedia();
    }

    /**
     * Carries the state at the time of the error so the catching caller can log it.
     */
    private void throwStateError(String detail) {
        throw new StateMismatchException(state, detail);
    }

    /**
     * Always throws. In the handlers below, a case that calls this ends there, so code after it,
     * including a fall-through into the next case label, runs only for events that reach that
     * label directly.
     */
    private void unexpectedEvent(TransferEvent event) {
        throwStateError("Unexpected event : " + event);
    }

    /**
     * Adjusts local audio after a real transition, keyed on the event and the state the machine
     * left; an unchanged state, such as a parked action, does nothing. For example, CANCEL from
     * CALL2_ONLINE runs holdMedia, then unholdMedia, reopens the transferee media and finally runs
     * stopMedia.
     */
    private void notifyMediaChange(final StateChange change) {
        if (!change.isChanged()) {
            return;
        }

        TransferState state = change.getOldState();
        switch (change.getEvent()) {
            case CALL1_RECOVERING_DONE:
                if (TransferState.CALL2_CALLING == state) {
                    holdMedia();
                }
                break;

            case CALL1_RECOVERING_FAILED:
                if (TransferState.CALL1_HOLDING == state ||
                        TransferState.CALL1_ON_HOLD == state) {
                    resumeMedia();
                }
                break;

            case CALL2_RECOVERING_FAILED:
                if (TransferState.CALL2_ONLINE == state) {
                    resumeMedia();
                }
                break;

            case HOLD:
                stopMedia();
                break;

            case CALL:
                unholdMedia();
                break;

            case TRANSFER:
                pauseMedia();
                break;

            case CANCEL:
                holdMedia();
                if (TransferState.CALL2_CALLING == state || TransferState.CALL2_ONLINE == state) {
                    unholdMedia();
                    sessionListener.recoverTransfereeMedia();
                    stopMedia();
                }
                break;

            case UNHOLD:
                holdMedia();
                break;

            case CALL1_HOLDING_FAILED:
                if (TransferState.CALL1_HOLDING == state) {
                    holdMedia();
                }
                break;

            case CALL1_UNHOLDING_DONE:
                if (TransferState.CALL1_RECALLING == state) {
                    updateMediaConfig(sessionListener.getCall1Media());
                }
                break;

            // Losing call 1 while it is being held or on hold only resumes audio; losing it while
            // call 2 is being set up or is online plays the notification sound.
            case CALL1_DISCONNECTED:
                if (TransferState.CALL1_HOLDING == state ||
                        TransferState.CALL1_ON_HOLD == state) {
                    resumeMedia();
                } else if (TransferState.CALL2_CALLING == state || TransferState.CALL2_ONLINE == state) {
                    playNotification();
                }
                break;

            case CALL2_START_CANCELED:
            case CALL2_START_FAILED:
                if (TransferState.CALL2_CALLING == state) {
                    resumeMedia();
                } else if (TransferState.CALL2_RECALLING == state) {
                    holdMedia();
                }
                break;

            case CALL2_UNHOLDING_DONE:
                if (TransferState.CALL2_RECALLING == state) {
                    updateMediaConfig(sessionListener.getCall2Media());
                }
                break;

            case CALL2_DISCONNECTED:
                if (TransferState.CALL2_CALLING == state || TransferState.CALL2_ONLINE == state) {
                    resumeMedia();
                }
                break;

            case TIMER_TR_EXPIRED:
                if (TransferState.CALL1_RECALLING == state ||
                        TransferState.CALL2_RECALLING == state) {
                    holdMedia();
                }
                break;

            // When Tf2 ends the CALL2_FAILED wait, the transferee media is reopened between
            // unholdMedia and holdMedia, before stopMedia, in the same order CANCEL uses.
            case TIMER_TF2_EXPIRED:
                if (TransferState.CALL2_FAILED == state) {
                    unholdMedia();
                    sessionListener.recoverTransfereeMedia();
                    holdMedia();
                    stopMedia();
                }
                break;

            default:
                // nothing to do
                break;
        }
    }

    /**
     * Forwards recovery progress to the listener through onTransferStarted, passing call 1 or call
     * 2 according to the event; other events and a missing listener are ignored.
     */
    private void notifyRecoveryState(final TransferEvent event) {
        final TransferListener listener = getListener();
        if (null == listener) {
            // nothing to do
            return;
        }

        switch (event) {
            case CALL1_RECOVERING:
            case CALL1_RECOVERING_DONE:
            case CALL1_RECOVERING_FAILED:
                listener.onTransferStarted(getCall1Session(), event);
                break;

            case CALL2_RECOVERING:
            case CALL2_RECOVERING_DONE:
            case CALL2_RECOVERING_FAILED:
                listener.onTransferStarted(getCall2Session(), event);
                break;

            default:
                // nothing to do
                break;
        }
    }

    /**
     * Pushes a cached media description to the sound engine; a failure is only logged, so the
     * state change already made stands.
     */
    private void updateMediaConfig(AudioEngine.MediaDescription media) {
        try {
            owner.getSoundEngine().updateMedia(media);
        } catch (Exception e) {
            Logger.warnException(TAG, "Failed to update media", e);
        }
    }

    /**
     * Plain notification without an error code or reason.
     */
    private void notifyListeners(CallHandle session, StateChange change) {
        dispatchCallback(session, change, 0, null);
    }

    /**
     * Single entry point of the state machine. Under this object's monitor it hands the event to
     * the current state's handler. The handler may call setState, park the event, ignore it or
     * throw StateMismatchException. On a throw nothing below runs and the caller's catch decides
     * what happens. Otherwise the old and new states are wrapped in a StateChange, media snapshots
     * are refreshed and local audio adjusted, and the change is returned for the caller to report.
     */
    private synchronized StateChange processEvent(TransferEvent event) {
        Logger.info(TAG, "updading call transfer state," +
                "event=[" + event + "]," +
                "state=[" + state + "]");
        final TransferState oldState = state;
        switch (state) {
            case NONE:
                onNone(event);
                break;

            case CALL1_HOLDING:
                onCall1Holding(event);
                break;

            case CALL1_ON_HOLD:
                onCall1OnHold(event);
                break;

            case CALL2_RECALLING:
                onCall2Recalling(event);
                break;

            case CALL2_CALLING:
                onCall2Calling(event);
                break;

            case CALL2_FAILED:
                onCall2Failed(event);
                break;

            case CALL2_ONLINE:
                onCall2Online(event);
                break;

            case CALL2_DISCONNECTING:
                onCall2Disconnecting(event);
                break;

            case CALL2_HOLDING:
                onCall2Holding(event);
                break;

            case TRANSFERRING:
                onTransferring(event);
                break;

            case PROCEEDING:
                onProceeding(event);
                break;

            case COMPLETED:
                onCompleted(event);
                break;

            case CALL1_RECALLING:
                onCall1Recalling(event);
                break;

            case TERMINATING:
                onTerminating(event);
                break;

            case TERMINATED:
                onTerminated(event);
                break;

            default:
                Logger.warn(TAG, "unknown state: " + state);
        }

        final TransferState newState = state;

        final StateChange change = new StateChange(event, oldState, newState);

        // Runs even when the state did not move, so a *_DONE event still refreshes the cached
        // media description.
        sessionListener.updateMediaForState(change);

        notifyMediaChange(change);

        return change;
    }

    /**
     * Reports a real transition to the listener with an optional error code and reason; an
     * unchanged result produces no callback. Every reported change goes through the listener's
     * onTransferFailed with a TransferResult, whatever the event.
     */
    private void dispatchCallback(final CallHandle session,
                                  final StateChange change,
                                  final int errorCode,
                                  final String reason) {
        if (!change.isChanged()) {
            // no callback
            return;
        }

        final TransferListener listener = getListener();
        if (null != listener) {
            TransferResult result = new TransferResult(
                    session, change.getEvent(), change.getOldState(), change.getNewState());

            listener.onTransferFailed(result, errorCode, reason);
        }

        // Moving into a RECALLING state from CALL2_HOLDING, TRANSFERRING or PROCEEDING also arms
        // Tr with the current timerTrMs, replacing any running Tr.
        if (change.getNewState() == TransferState.CALL1_RECALLING ||
                change.getNewState() == TransferState.CALL2_RECALLING) {
            switch (change.getOldState()) {
                case PROCEEDING:
                case CALL2_HOLDING:
                case TRANSFERRING:
                    sessionListener.startTrTimer(getTimerTrMs());
                    break;

                default:
                    // nothing to do
                    break;
            }
        }
    }

    /**
     * Only writer of state; every transition is logged.
     */
    private synchronized void setState(final TransferState newState) {
        Logger.info(TAG, "updating call transfer state,[" + state + "]->[" + newState + "]");
        state = newState;
    }

    private TransferEvent getPendingAction() {
        return pendingAction;
    }

    /**
     * While call 1 is being held, a hold confirmation or call-1 recovery done moves to
     * CALL1_ON_HOLD, and TERMINATE goes to TERMINATED. Hold failure, loss of call 1, STOP and
     * recovery failure lead to TERMINATING. Other user operations and any call-2 or
     * transfer-progress event are rejected.
     */
    private synchronized void onCall1Holding(final TransferEvent event) {
        switch (event) {
            case CALL1_RECOVERING_DONE:
                setState(CALL1_ON_HOLD);
                break;
            case CALL1_RECOVERING_FAILED:
                setState(TERMINATING);
                break;
            case CALL2_RECOVERING:
            case CALL2_RECOVERING_DONE:
            case CALL2_RECOVERING_FAILED:
            case TRANSFER_STATUS_PROVISIONAL:
            case TRANSFER_STATUS_SUCCESS:
            case TRANSFER_STATUS_ERROR:
            case TRANSFER_FAILED:
                unexpectedEvent(event);
                break;
            case HOLD:
            case CALL:
            case TRANSFER:
            case CANCEL:
            case UNHOLD:
                unexpectedEvent(event);
            case STOP:
                setState(TERMINATING);
                break;
            case CALL1_HOLDING_FAILED:
                setState(TERMINATING);
                break;
            case CALL1_UNHOLDING_DONE:
            case CALL1_UNHOLDING_FAILED:
                unexpectedEvent(event);
            case CALL1_DISCONNECTED:
                setState(TERMINATING);
                break;
            case CALL2_START_CANCELED:
            case CALL2_START_FAILED:
            case CALL2_UNHOLDING_DONE:
            case CALL2_DISCONNECTED:
            case CALL2_ESTABLISHED:
            case CALL2_HOLDING_DONE:
            case CALL2_HOLDING_FAILED:
                unexpectedEvent(event);
                break;
            case TERMINATE:
                setState(TERMINATED);
                break;
            case CALL1_HOLDING_DONE:
                setState(CALL1_ON_HOLD);
                break;
            case TERMINATING_CALL_TRANSFER:
                setState(TERMINATING);
                break;
            default:
                break;
        }
    }

    private TransferEvent getPendingEvent() {
        return pendingEvent;
    }

    /**
     * While call 1 is on hold, CALL starts call 2 and UNHOLD starts recalling call 1. If call 1 is
     * busy, either operation is parked and the state stays. STOP, loss of call 1 and recovery
     * failure lead to TERMINATING.
     */
    private synchronized void onCall1OnHold(TransferEvent event) {
        switch (event) {
            case CALL1_RECOVERING_FAILED:
                setState(TERMINATING);
                break;

            case CALL2_RECOVERING:
            case CALL2_RECOVERING_DONE:
            case CALL2_RECOVERING_FAILED:
            case TRANSFER_STATUS_PROVISIONAL:
            case TRANSFER_STATUS_SUCCESS:
            case TRANSFER_STATUS_ERROR:
            case TRANSFER_FAILED:
                unexpectedEvent(event);
                break;

            case HOLD:
                unexpectedEvent(event);
            case CALL:
                if (sessionListener.isCall1Busy()) {
                    setPendingAction(event);
                } else {
                    setState(CALL2_CALLING);
                }
                break;

            case TRANSFER:
            case CANCEL:
                unexpectedEvent(event);
            case UNHOLD:
                if (sessionListener.isCall1Busy()) {
                    setPendingAction(event);
                    break;
                }
                setState(CALL1_RECALLING);
                break;

            case CALL1_HOLDING_FAILED:
            case CALL1_UNHOLDING_DONE:
            case CALL1_HOLDING_DONE:
            case CALL1_UNHOLDING_FAILED:
                unexpectedEvent(event);
            case CALL1_DISCONNECTED:
                setState(TERMINATING);
                break;

            case CALL2_START_FAILED:
            case CALL2_UNHOLDING_DONE:
            case CALL2_HOLDING_DONE:
            case CALL2_HOLDING_FAILED:
                unexpectedEvent(event);
                break;

            case STOP:
                setState(TERMINATING);
                break;

            case TERMINATE:
                setState(TERMINATED);
                break;

            case CALL2_ESTABLISHED:
                unexpectedEvent(event);
                break;

            case TERMINATING_CALL_TRANSFER:
                setState(TERMINATING);
                break;

            default:
                break;
        }
    }

    private int getRetryCount() {
        return retryCount.get();
    }

    /**
     * While call 1 is being taken off hold, a further UNHOLD is parked if call 1 is busy.
     * Otherwise it leaves the state unchanged, so unholdCall sends the unhold again. Completion,
     * failure or loss of call 1, Tr expiry and STOP all lead to TERMINATING.
     */
    private synchronized void onCall1Recalling(TransferEvent event) {
        switch (event) {
            case CALL1_RECOVERING_FAILED:
                setState(TERMINATING);
                break;

            case CALL2_RECOVERING:
            case CALL2_RECOVERING_DONE:
            case CALL2_RECOVERING_FAILED:
            case TRANSFER_STATUS_PROVISIONAL:
            case TRANSFER_STATUS_SUCCESS:
            case TRANSFER_STATUS_ERROR:
            case TRANSFER_FAILED:
                unexpectedEvent(event);
                break;

            case HOLD:
            case CALL:
            case TRANSFER:
                unexpectedEvent(event);
                break;

            case UNHOLD:
                if (sessionListener.isCall1Busy()) {
                    setPendingAction(event);
                }
                break;

            case CALL1_HOLDING_FAILED:
            case CALL1_HOLDING_DONE:
                unexpectedEvent(event);
            // A completed unhold also clears call1Healthy before falling into TERMINATING.
            case CALL1_UNHOLDING_DONE:
                call1Healthy = false;
            case CALL1_DISCONNECTED:
            case CALL1_UNHOLDING_FAILED:
                setState(TERMINATING);
                break;

            case CALL2_START_CANCELED:
            case CALL2_START_FAILED:
            case CALL2_UNHOLDING_DONE:
            case CALL2_ESTABLISHED:
            case CALL2_HOLDING_DONE:
            case CALL2_HOLDING_FAILED:
                unexpectedEvent(event);
                break;

            case TIMER_TR_EXPIRED:
                setState(TERMINATING);
                break;

            case STOP:
                setState(TERMINATING);
                break;

            case TERMINATE:
                setState(TERMINATED);
                break;

            case TERMINATING_CALL_TRANSFER:
                setState(TERMINATING);
                break;

            default:
                break;
        }
    }

    /**
     * While call 2 is being set up, CALL2_ESTABLISHED moves to CALL2_ONLINE. A failed, cancelled
     * or dropped call 2 moves to CALL2_FAILED and arms Tf2. CANCEL returns to CALL1_ON_HOLD unless
     * call 1 is busy, and losing call 1 moves to CALL2_RECALLING.
     */
    private synchronized void onCall2Calling(TransferEvent event) {
        switch (event) {
            // Recovery of call 1 during setup is treated like a failed call 2, unless a CANCEL is
            // already parked; in that case the state is left for the replayed cancel.
            case CALL1_RECOVERING_DONE:
                if (TransferEvent.CANCEL != getPendingAction()) {
                    setState(CALL2_FAILED);
                    sessionListener.startTf2Timer(getTimerTf2Ms());
                }
                break;
            case CALL1_RECOVERING_FAILED:
                setState(TERMINATING);
                break;
            case CALL2_RECOVERING:
            case CALL2_RECOVERING_DONE:
            case CALL2_RECOVERING_FAILED:
            case TRANSFER_STATUS_PROVISIONAL:
            case TRANSFER_STATUS_SUCCESS:
            case TRANSFER_STATUS_ERROR:
            case TRANSFER_FAILED:
                unexpectedEvent(event);
                break;
            case HOLD:
            case CALL:
            case TRANSFER:
                unexpectedEvent(event);
            case CANCEL:
                if (sessionListener.isCall1Busy()) {
                    setPendingAction(event);
                } else {
                    setState(CALL1_ON_HOLD);
                }
                break;
            case UNHOLD:
                unexpectedEvent(event);
            case STOP:
                setState(TERMINATING);
                break;
            case CALL1_HOLDING_FAILED:
            case CALL1_UNHOLDING_DONE:
            case CALL1_HOLDING_DONE:
            case CALL1_UNHOLDING_FAILED:
                unexpectedEvent(event);
            case CALL1_DISCONNECTED:
                setState(CALL2_RECALLING);
                break;
            case CALL2_START_CANCELED:
            case CALL2_START_FAILED:
                setState(CALL2_FAILED);
                sessionListener.startTf2Timer(getTimerTf2Ms());
                break;
            case CALL2_UNHOLDING_DONE:
            case CALL2_HOLDING_DONE:
            case CALL2_HOLDING_FAILED:
                unexpectedEvent(event);
            case CALL2_DISCONNECTED:
                setState(CALL2_FAILED);
                sessionListener.startTf2Timer(getTimerTf2Ms());
                break;
            case TERMINATE:
                setState(TERMINATED);
                break;
            case CALL2_ESTABLISHED:
                setState(CALL2_ONLINE);
                break;
            case TERMINATING_CALL_TRANSFER:
                setState(TERMINATING);
                break;
            default:
                break;
        }
    }

    /**
     * In CALL2_DISCONNECTING a CANCEL is parked when call 1 is busy and otherwise changes nothing.
     * Any call-1 outcome, STOP and call-1 recovery failure lead to TERMINATING.
     */
    private synchronized void onCall2Disconnecting(TransferEvent event) {
        switch (event) {
            case CALL1_RECOVERING_FAILED:
                setState(TERMINATING);
                break;
            case HOLD:
            case CALL:
            case TRANSFER:
                unexpectedEvent(event);
            case CANCEL:
                if (sessionListener.isCall1Busy()) {
                    setPendingAction(event);
                }
                break;
            case CALL1_HOLDING_FAILED:
            case CALL1_HOLDING_DONE:
                unexpectedEvent(event);
            case CALL1_UNHOLDING_DONE:
            case CALL1_DISCONNECTED:
            case CALL1_UNHOLDING_FAILED:
                setState(TERMINATING);
                break;
            case CALL2_UNHOLDING_DONE:
            case CALL2_HOLDING_DONE:
            case CALL2_HOLDING_FAILED:
                unexpectedEvent(event);
                break;
            case STOP:
                setState(TERMINATING);
                break;
            case TERMINATE:
                setState(TERMINATED);
                break;
            case TRANSFER_STATUS_PROVISIONAL:
            case TRANSFER_STATUS_SUCCESS:
            case TRANSFER_STATUS_ERROR:
            case TRANSFER_FAILED:
                unexpectedEvent(event);
                break;
            case TERMINATING_CALL_TRANSFER:
                setState(TERMINATING);
                break;
            default:
                break;
        }
    }

    /**
     * CALL2_FAILED waits for Tf2. Its expiry returns to CALL1_ON_HOLD, where CALL is accepted
     * again. STOP, loss of call 1 and call-1 recovery failure lead to TERMINATING, and most other
     * events are rejected.
     */
    private synchronized void onCall2Failed(TransferEvent event) {
        switch (event) {
            case TERMINATING_CALL_TRANSFER:
                setState(TERMINATING);
                break;
            case CALL1_RECOVERING_FAILED:
                setState(TERMINATING);
                break;
            case CALL2_RECOVERING:
            case CALL2_RECOVERING_DONE:
            case CALL2_RECOVERING_FAILED:
            case TIMER_TR_EXPIRED:
            case TRANSFER_STATUS_PROVISIONAL:
            case TRANSFER_STATUS_SUCCESS:
            case TRANSFER_STATUS_ERROR:
            case TRANSFER_FAILED:
            case TIMER_TN_EXPIRED:
                unexpectedEvent(event);
                break;
            case HOLD:
            case CALL:
            case TRANSFER:
            case CANCEL:
            case UNHOLD:
                unexpectedEvent(event);
            case STOP:
                setState(TERMINATING);
                break;
            case CALL1_HOLDING_FAILED:
            case CALL1_UNHOLDING_DONE:
            case CALL1_HOLDING_DONE:
            case CALL1_UNHOLDING_FAILED:
                unexpectedEvent(event);
            case CALL1_DISCONNECTED:
                setState(TERMINATING);
                break;
            case CALL2_START_CANCELED:
            case CALL2_START_FAILED:
            case CALL2_UNHOLDING_DONE:
            case CALL2_DISCONNECTED:
            case CALL2_ESTABLISHED:
            case CALL2_HOLDING_DONE:
            case CALL2_HOLDING_FAILED:
                unexpectedEvent(event);
                break;
            case TIMER_TF2_EXPIRED:
                setState(CALL1_ON_HOLD);
                break;
            case TERMINATE:
                setState(TERMINATED);
                break;
            default:
                break;
        }
    }

    /**
     * While call 2 is being held for the transfer, its hold confirmation moves to TRANSFERRING.
     * Hold failure, loss of either call, Tn expiry and STOP lead to TERMINATING.
     */
    private synchronized void onCall2Holding(TransferEvent event) {
        switch (event) {
            case CALL1_RECOVERING:
            case CALL1_RECOVERING_DONE:
            case CALL1_RECOVERING_FAILED:
            case CALL2_RECOVERING:
            case CALL2_RECOVERING_DONE:
            case CALL2_RECOVERING_FAILED:
            case TRANSFER_STATUS_PROVISIONAL:
            case TRANSFER_STATUS_SUCCESS:
            case TRANSFER_STATUS_ERROR:
            case TRANSFER_FAILED:
                unexpectedEvent(event);
            case TIMER_TN_EXPIRED:
                setState(TERMINATING);
                break;

            case HOLD:
            case CALL:
            case TRANSFER:
            case CANCEL:
            case UNHOLD:
                unexpectedEvent(event);
            case STOP:
                setState(TERMINATING);
                break;

            case CALL1_HOLDING_FAILED:
            case CALL1_UNHOLDING_DONE:
            case CALL1_HOLDING_DONE:
            case CALL1_UNHOLDING_FAILED:
                unexpectedEvent(event);
            case CALL1_DISCONNECTED:
                setState(TERMINATING);
                break;

            case CALL2_START_CANCELED:
            case CALL2_START_FAILED:
            case CALL2_ESTABLISHED:
                unexpectedEvent(event);
            case CALL2_HOLDING_DONE:
                setState(TRANSFERRING);
                break;

            case CALL2_UNHOLDING_DONE:
                unexpectedEvent(event);
            case CALL2_DISCONNECTED:
                setState(TERMINATING);
                break;

            case TERMINATE:
                setState(TERMINATED);
                break;

            case CALL2_HOLDING_FAILED:
                setState(TERMINATING);
                break;

            case TERMINATING_CALL_TRANSFER:
                setState(TERMINATING);
                break;

            default:
                break;
        }
    }

    /**
     * With both calls up, TRANSFER starts holding call 2 and CANCEL returns to CALL1_ON_HOLD, each
     * only when neither call is busy and otherwise parked. Losing call 2 or its recovery moves to
     * CALL2_FAILED with Tf2 armed. Losing call 1 clears call2Healthy and leads to TERMINATING.
     */
    private synchronized void onCall2Online(TransferEvent event) {
        switch (event) {
            // If call 2 is busy, the call-1 failure is parked for notifyPendingRecovery instead of
            // terminating now.
            case CALL1_RECOVERING_FAILED:
                if (sessionListener.isCall2Busy()) {
                    setPendingEvent(event);
                } else {
                    call2Healthy = false;
                    setState(TERMINATING);
                }
                break;
            case CALL2_RECOVERING_FAILED:
                setState(CALL2_FAILED);
                sessionListener.startTf2Timer(getTimerTf2Ms());
                break;
            case HOLD:
            case CALL:
                unexpectedEvent(event);
            case TRANSFER:
                if (!sessionListener.isCall1Busy() && !sessionListener.isCall2Busy()) {
                    setState(CALL2_HOLDING);
                } else {
                    setPendingAction(event);
                }
                break;
            case CANCEL:
                if (!sessionListener.isCall1Busy() && !sessionListener.isCall2Busy()) {
                    setState(CALL1_ON_HOLD);
                } else {
                    setPendingAction(event);
                }
                break;
            case UNHOLD:
                unexpectedEvent(event);
            case STOP:
                setState(TERMINATING);
                break;
            case CALL1_HOLDING_FAILED:
            case CALL1_UNHOLDING_DONE:
            case CALL1_HOLDING_DONE:
            case CALL1_UNHOLDING_FAILED:
                unexpectedEvent(event);
            case CALL1_DISCONNECTED:
                call2Healthy = false;
                setState(TERMINATING);
                break;
            case CALL2_START_CANCELED:
            case CALL2_START_FAILED:
            case CALL2_UNHOLDING_DONE:
            case CALL2_ESTABLISHED:
            case CALL2_HOLDING_DONE:
            case CALL2_HOLDING_FAILED:
                unexpectedEvent(event);
            case CALL2_DISCONNECTED:
                setState(CALL2_FAILED);
                sessionListener.startTf2Timer(getTimerTf2Ms());
                break;
            case TERMINATE:
                setState(TERMINATED);
                break;
            case TRANSFER_STATUS_PROVISIONAL:
            case TRANSFER_STATUS_SUCCESS:
            case TRANSFER_STATUS_ERROR:
            case TRANSFER_FAILED:
                unexpectedEvent(event);
                break;
            case TERMINATING_CALL_TRANSFER:
                setState(TERMINATING);
                break;
            default:
                break;
        }
    }

    /**
     * Entered when call 1 drops during call-2 setup. A busy call 2 parks UNHOLD; otherwise UNHOLD
     * leaves the state, so unholdCall takes call 2 off hold. Establishment and unhold completion
     * clear call2Healthy and, like failure, disconnection, Tr expiry or STOP, lead to TERMINATING.
     */
    private synchronized void onCall2Recalling(TransferEvent event) {
        switch (event) {
            case CALL2_RECOVERING_FAILED:
                setState(TERMINATING);
                break;

            case HOLD:
            case CALL:
            case TRANSFER:
            case CANCEL:
                unexpectedEvent(event);
            case UNHOLD:
                if (sessionListener.isCall2Busy()) {
                    setPendingAction(event);
                }
                break;

            case CALL1_HOLDING_FAILED:
            case CALL1_UNHOLDING_DONE:
            case CALL1_DISCONNECTED:
            case CALL1_HOLDING_DONE:
            case CALL1_UNHOLDING_FAILED:
                unexpectedEvent(event);
            case CALL2_ESTABLISHED:
                call2Healthy = false;
            case CALL2_START_CANCELED:
            case CALL2_START_FAILED:
                setState(TERMINATING);
                break;

            case CALL2_UNHOLDING_DONE:
                call2Healthy = false;
                setState(TERMINATING);
                break;

            case CALL2_DISCONNECTED:
                setState(TERMINATING);
                break;

            case TIMER_TR_EXPIRED:
                setState(TERMINATING);
                break;

            case STOP:
                setState(TERMINATING);
                break;

            case TERMINATE:
                setState(TERMINATED);
                break;

            case CALL2_HOLDING_FAILED:
                setState(TERMINATING);
                break;

            case TRANSFER_STATUS_PROVISIONAL:
            case TRANSFER_STATUS_SUCCESS:
            case TRANSFER_STATUS_ERROR:
            case TRANSFER_FAILED:
                unexpectedEvent(event);
                break;

            case TERMINATING_CALL_TRANSFER:
                setState(TERMINATING);
                break;

            default:
                break;
        }
    }

    /**
     * After a successful transfer, a BYE on either call, STOP or TERMINATING_CALL_TRANSFER leads
     * to TERMINATING, and TERMINATE to TERMINATED. Other user, hold, recovery and transfer events
     * are rejected.
     */
    private synchronized void onCompleted(TransferEvent event) {
        switch (event) {
            case CALL1_RECOVERING:
            case CALL1_RECOVERING_DONE:
            case CALL1_RECOVERING_FAILED:
            case CALL2_RECOVERING:
            case CALL2_RECOVERING_DONE:
            case CALL2_RECOVERING_FAILED:
            case TRANSFER_STATUS_PROVISIONAL:
            case TRANSFER_STATUS_SUCCESS:
            case TRANSFER_STATUS_ERROR:
            case TRANSFER_FAILED:
                unexpectedEvent(event);
                break;
            case HOLD:
            case CALL:
            case TRANSFER:
            case CANCEL:
            case UNHOLD:
                unexpectedEvent(event);
            case STOP:
                setState(TERMINATING);
                break;
            case CALL1_HOLDING_FAILED:
            case CALL1_UNHOLDING_DONE:
            case CALL1_HOLDING_DONE:
            case CALL1_UNHOLDING_FAILED:
                unexpectedEvent(event);
                break;

            case CALL2_START_CANCELED:
            case CALL2_START_FAILED:
            case CALL2_UNHOLDING_DONE:
            case CALL2_ESTABLISHED:
            case CALL2_HOLDING_DONE:
            case CALL2_HOLDING_FAILED:
                unexpectedEvent(event);
                break;

            case TERMINATE:
                setState(TERMINATED);
                break;

            case CALL1_RECEIVING_BYE:
                setState(TERMINATING);
                break;
            case CALL2_RECEIVING_BYE:
                setState(TERMINATING);
                break;

            case TERMINATING_CALL_TRANSFER:
                setState(TERMINATING);
                break;

            default:
                break;
        }
    }

    /**
     * True once the machine is TERMINATING or TERMINATED and neither healthy flag has been
     * cleared; SessionListener.isConnected returns this.
     */
    private boolean isTerminationReady() {
        final TransferState state = (TransferState) getState2();
        return (TERMINATING == state || TERMINATED == state) && call1Healthy && call2Healthy;
    }

    /**
     * Starting state: only HOLD begins a transfer. TERMINATE and losing call 1 go straight to
     * TERMINATED, other user operations are rejected, and BYE events and TERMINATING_CALL_TRANSFER
     * fall to the default and change nothing.
     */
    private synchronized void onNone(TransferEvent event) {
        switch (event) {
            case CALL1_RECOVERING:
            case CALL1_RECOVERING_DONE:
            case CALL1_RECOVERING_FAILED:
            case CALL2_RECOVERING:
            case CALL2_RECOVERING_DONE:
            case CALL2_RECOVERING_FAILED:
            case CALL2_START_CANCELED:
            case CALL2_START_FAILED:
            case CALL2_UNHOLDING_DONE:
            case CALL2_DISCONNECTED:
            case CALL2_ESTABLISHED:
            case CALL2_HOLDING_DONE:
            case CALL2_HOLDING_FAILED:
            case TRANSFER_STATUS_PROVISIONAL:
            case TRANSFER_STATUS_SUCCESS:
            case TRANSFER_STATUS_ERROR:
            case TRANSFER_FAILED:
                unexpectedEvent(event);
                break;
            case HOLD:
                // A call 1 that is already held is rejected, so a transfer starts only from a call
                // that is not on hold.
                if (call1Session.isHeld()) {
                    Logger.info(TAG, "call-1 has been held");
                    unexpectedEvent(event);
                } else {
                    setState(CALL1_HOLDING);
                }
                break;
            case CALL:
            case TRANSFER:
            case CANCEL:
            case UNHOLD:
            case STOP:
                unexpectedEvent(event);
            case TERMINATE:
                setState(TERMINATED);
                break;
            case CALL1_HOLDING_FAILED:
            case CALL1_UNHOLDING_DONE:
            case CALL1_HOLDING_DONE:
            case CALL1_UNHOLDING_FAILED:
                unexpectedEvent(event);
            case CALL1_DISCONNECTED:
                setState(TERMINATED);
                break;

            default:
                break;
        }
    }

    private boolean isNormalHolding() {
        return normalHolding.get();
    }

    /**
     * After a provisional transfer report, a final success moves to COMPLETED. An error report,
     * TRANSFER_FAILED, Tn expiry, STOP or loss of call 1 leads to TERMINATING, and a call-2
     * disconnect falls to the default and changes nothing.
     */
    private synchronized void onProceeding(TransferEvent event) {
        switch (event) {
            case CALL1_RECOVERING:
            case CALL1_RECOVERING_DONE:
            case CALL1_RECOVERING_FAILED:
            case CALL2_RECOVERING:
            case CALL2_RECOVERING_DONE:
            case CALL2_RECOVERING_FAILED:
                unexpectedEvent(event);
                break;

            case HOLD:
            case CALL:
            case TRANSFER:
            case CANCEL:
            case UNHOLD:
                unexpectedEvent(event);
            case STOP:
                setState(TERMINATING);
                break;

            case CALL1_HOLDING_FAILED:
            case CALL1_UNHOLDING_DONE:
            case CALL1_HOLDING_DONE:
            case CALL1_UNHOLDING_FAILED:
                unexpectedEvent(event);
            case CALL1_DISCONNECTED:
                setState(TERMINATING);
                break;

            case CALL2_START_CANCELED:
            case CALL2_START_FAILED:
            case CALL2_UNHOLDING_DONE:
            case CALL2_ESTABLISHED:
            case CALL2_HOLDING_DONE:
            case CALL2_HOLDING_FAILED:
                unexpectedEvent(event);
                break;

            case TERMINATE:
                setState(TERMINATED);
                break;

            case TRANSFER_STATUS_SUCCESS:
                setState(COMPLETED);
                break;

            case TRANSFER_STATUS_ERROR:
                setState(TERMINATING);
                break;

            case TRANSFER_FAILED:
            case TIMER_TN_EXPIRED:
                setState(TERMINATING);
                break;

            case TERMINATING_CALL_TRANSFER:
                setState(TERMINATING);
                break;

            default:
                break;
        }
    }

    private boolean isRenegotiating() {
        return renegotiating.get();
    }

    /**
     * Final state: user operations are rejected and every other event is ignored.
     */
    private synchronized void onTerminated(TransferEvent event) {
        switch (event) {
            case HOLD:
            case CALL:
            case TRANSFER:
            case CANCEL:
            case UNHOLD:
            case STOP:
                unexpectedEvent(event);
                break;
            default:
                break;
        }
    }

    private boolean isMediaStopping() {
        return mediaStopping.get();
    }

    /**
     * Only TERMINATE completes the shutdown to TERMINATED. User operations are rejected by the
     * throw, and other events are ignored.
     */
    private synchronized void onTerminating(TransferEvent event) {
        switch (event) {
            case HOLD:
            case CALL:
            case TRANSFER:
            case CANCEL:
            case UNHOLD:
            case STOP:
                unexpectedEvent(event);
                setState(TERMINATED);
                break;
            case TERMINATE:
                setState(TERMINATED);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the content behind resourceUri into the app's files directory under name and returns
     * that file. An existing copy of the same byte length is reused without reading the source; a
     * copy of another length is deleted and written again. Only the length is compared. A missing
     * descriptor raises FileNotFoundException.
     */
    private File copySoundFile(String name, Uri resourceUri)
            throws IOException {
        AssetFileDescriptor afd =
                owner.getContext().getContentResolver().openAssetFileDescriptor(resourceUri, "r");
        if (null == afd) {
            throw new FileNotFoundException("no resource : " + resourceUri);
        }

        File soundFile = new File(owner.getContext().getFilesDir(), name);
        if (soundFile.exists()) {
            if (afd.getLength() == soundFile.length()) {
                Logger.debug(TAG, "skip copying sound file," +
                        "file=[" + name + "]");
                try {
                    afd.close();
                } catch (IOException e) {
                    // ignore
                }
                return soundFile;
            }

            Logger.debug(TAG, "sound file is updated," +
                    "file=[" + name + "]");
            soundFile.delete();
        }

        // Reads through the descriptor's file descriptor in 4096-byte chunks until read returns no
        // more bytes.
        FileInputStream is = new FileInputStream(afd.getFileDescriptor());
        FileOutputStream os = null;

        try {
            os = new FileOutputStream(soundFile);
            byte[] buffer = new byte[4096];
            int readSize;
            while ((readSize = is.read(buffer)) > 0) {
                os.write(buffer, 0, readSize);
            }
        } finally {
            // All three handles are closed in finally with close errors ignored, so the descriptor
            // is released even when the copy fails, while the copy's own IOException still
            // propagates.
            try {
                is.close();
            } catch (IOException e) {
                // ignore
            }

            try {
                if (null != os) {
                    os.close();
                }
            } catch (IOException e) {
                // ignore
            }

            try {
                afd.close();
            } catch (IOException e) {
                // ignore
            }
        }

        return soundFile;
    }

    /**
     * After call1Session.transfer() has been sent, a provisional report moves to PROCEEDING. A
     * final success or error, Tn expiry, STOP or loss of either call leads to TERMINATING.
     */
    private synchronized void onTransferring(TransferEvent event) {
        switch (event) {
            case CALL1_RECOVERING:
            case CALL1_RECOVERING_DONE:
            case CALL1_RECOVERING_FAILED:
            case CALL2_RECOVERING:
            case CALL2_RECOVERING_DONE:
            case CALL2_RECOVERING_FAILED:
                unexpectedEvent(event);
            case TRANSFER_STATUS_PROVISIONAL:
                setState(PROCEEDING);
                break;
            case HOLD:
            case CALL:
            case TRANSFER:
            case CANCEL:
            case UNHOLD:
                unexpectedEvent(event);
            case STOP:
                setState(TERMINATING);
                break;
            case CALL1_HOLDING_FAILED:
            case CALL1_UNHOLDING_DONE:
            case CALL1_HOLDING_DONE:
            case CALL1_UNHOLDING_FAILED:
                unexpectedEvent(event);
            case CALL1_DISCONNECTED:
                setState(TERMINATING);
                break;
            case CALL2_START_CANCELED:
            case CALL2_START_FAILED:
            case CALL2_UNHOLDING_DONE:
            case CALL2_ESTABLISHED:
            case CALL2_HOLDING_DONE:
            case CALL2_HOLDING_FAILED:
                unexpectedEvent(event);
            case CALL2_DISCONNECTED:
                setState(TERMINATING);
                break;

            case TERMINATE:
                setState(TERMINATED);
                break;

            case TRANSFER_STATUS_SUCCESS:
            case TRANSFER_STATUS_ERROR:
                setState(TERMINATING);
                break;

            // TRANSFER_FAILED is parked while call 2 is busy and replayed later by
            // notifyPendingRecovery.
            case TRANSFER_FAILED:
                if (sessionListener.isCall2Busy()) {
                    setPendingEvent(event);
                } else {
                    setState(TERMINATING);
                }
                break;

            case TIMER_TN_EXPIRED:
                setState(TERMINATING);
                break;

            case TERMINATING_CALL_TRANSFER:
                setState(TERMINATING);
                break;

            default:
                break;
        }
    }

    /**
     * Feeds a recovery-done event for the matching call through the machine and reports the change
     * against that session; a rejected event is only logged.
     */
    private void handleRecoveryDone(TransferEvent event) {
        try {
            if (TransferEvent.CALL1_RECOVERING_DONE == event) {
                final StateChange change = processEvent(event);

                notifyListeners(call1Session, change);
            } else if (TransferEvent.CALL2_RECOVERING_DONE == event) {
                final StateChange change = processEvent(event);

                notifyListeners(call2Session, change);
            } else {
                // nothing to do
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
        }
    }

    /**
     * Same pattern for the start of recovery. Several handlers, such as those for TRANSFERRING and
     * COMPLETED, reject these events, and the exception is only logged here.
     */
    private void handleRecoveryStart(TransferEvent event) {
        try {
            if (TransferEvent.CALL1_RECOVERING == event) {
                final StateChange change = processEvent(event);

                notifyListeners(call1Session, change);
            } else if (TransferEvent.CALL2_RECOVERING == event) {
                final StateChange change = processEvent(event);

                notifyListeners(call2Session, change);
            } else {
                // nothing to do
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
        }
    }

    private void handleRecoveryFailed(TransferEvent event) {
        handleRecoveryFailedWithError(event, null);
    }

    /**
     * Handles failed recovery of either call. The recovering flag is cleared first with a failure
     * notification, then the event is processed and the handler stopped. For call 1, removeFlag is
     * true when leaving CALL1_RECALLING, CALL2_DISCONNECTING, CALL2_CALLING or CALL2_FAILED, and
     * false when leaving CALL1_HOLDING, CALL1_ON_HOLD or CALL2_ONLINE. Call 2 always uses false. A
     * reply, when given, adds its code and reason to the callback.
     */
    private void handleRecoveryFailedWithError(TransferEvent event, CallReply reply) {
        try {
            if (TransferEvent.CALL1_RECOVERING_FAILED == event) {
                // Clearing the flag before processEvent removes the recovery reason from
                // isCall1Busy while the event is handled.
                sessionListener.setCall1Recovering(false, true);

                final StateChange change = processEvent(event);
                switch (change.getOldState()) {
                    case CALL1_RECALLING:
                    case CALL2_DISCONNECTING:
                    case CALL2_CALLING:
                    case CALL2_FAILED:
                        stopSessionHandler(call1Session, true);
                        break;

                    case CALL1_HOLDING:
                    case CALL1_ON_HOLD:
                    case CALL2_ONLINE:
                        stopSessionHandler(call1Session, false);
                        break;

                    default:
                        break;
                }

                if (null == reply) {
                    notifyListeners(call1Session, change);
                } else {
                    dispatchCallback(call1Session, change, reply.getCode(), reply.getReason());
                }
            } else if (TransferEvent.CALL2_RECOVERING_FAILED == event) {
                sessionListener.setCall2Recovering(false, true);

                final StateChange change = processEvent(event);

                stopSessionHandler(call2Session, false);

                if (null == reply) {
                    notifyListeners(call2Session, change);
                } else {
                    dispatchCallback(call2Session, change, reply.getCode(), reply.getReason());
                }
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
        }
    }

    /**
     * Only onCompleted reacts to the BYE events, moving to TERMINATING; in every other state they
     * fall to a default and nothing is reported. A BYE on call 1 after completion also stops call
     * 2's handler with removeFlag.
     */
    private void handleByeReceived(TransferEvent event) {
        try {
            if (TransferEvent.CALL1_RECEIVING_BYE == event) {
                final StateChange change = processEvent(event);

                notifyListeners(call1Session, change);

                if (change.getOldState() == TransferState.COMPLETED) {
                    stopSessionHandler(call2Session, true);
                }
            } else if (TransferEvent.CALL2_RECEIVING_BYE == event) {
                final StateChange change = processEvent(event);

                notifyListeners(call2Session, change);
            } else {
                // nothing to do
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
        }
    }

    /**
     * Moves an active transfer to TERMINATING, stops both handlers with removeFlag and reports
     * with no session. No state handler rejects TERMINATING_CALL_TRANSFER; NONE, TERMINATING and
     * TERMINATED ignore it.
     */
    private void handleTransferTermination() {
        final StateChange change = processEvent(TERMINATING_CALL_TRANSFER);

        stopSessionHandler(call1Session, true);
        stopSessionHandler(call2Session, true);

        notifyListeners(null, change);
    }

    /**
     * Ends a transfer that can no longer succeed. States that accept TRANSFER_FAILED move to
     * TERMINATING, and then both handlers are stopped with removeFlag. A parked or ignored event
     * stops nothing, and a rejecting state is only logged.
     */
    private void failTransfer() {
        try {
            final StateChange change = processEvent(TRANSFER_FAILED);

            if (change.isChanged()) {
                stopSessionHandler(call1Session, true);
                stopSessionHandler(call2Session, true);
            }

            notifyListeners(call1Session, change);
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
        }
    }

    /**
     * Maps a transfer progress report to an event using its status code and subscription state.
     * For example, active with 180 gives TRANSFER_STATUS_PROVISIONAL, terminated with 200 gives
     * TRANSFER_STATUS_SUCCESS and terminated with 486 gives TRANSFER_STATUS_ERROR. A missing
     * state, a non-1xx code while active, or a code below 200 when terminated fails the transfer.
     * Any other subscription state is ignored.
     */
    private void handleTransferNotify(int statusCode, String subsStatus) {
        try {
            if (null == subsStatus) {
                Logger.warn(TAG, "Unexpected transfer progress received : no subscription state");

                failTransfer();
            } else if (subsStatus.startsWith("active;") || subsStatus.startsWith("active")) {
                if (100 <= statusCode && statusCode < 200) {
                    StateChange change = processEvent(TRANSFER_STATUS_PROVISIONAL);

                    notifyListeners(call1Session, change);
                } else {
                    Logger.warn(TAG, "Unexpected status code in active state : " + statusCode);

                    failTransfer();
                }
            } else if (subsStatus.startsWith("terminated;") || subsStatus.equals("terminated")) {
                if (statusCode < 200) {
                    Logger.warn(TAG, "Unexpected status code in terminated state : " + statusCode);

                    failTransfer();
                } else if (statusCode >= 200 && statusCode < 300) {
                    StateChange change = processEvent(TRANSFER_STATUS_SUCCESS);

                    // A success seen directly from TRANSFERRING stops both handlers with
                    // removeFlag; from PROCEEDING only call 1's handler stops, without removeFlag.
                    if (change.getOldState() == TransferState.TRANSFERRING) {
                        stopSessionHandler(call2Session, true);
                        stopSessionHandler(call1Session, true);
                    } else if (change.getOldState() == TransferState.PROCEEDING) {
                        stopSessionHandler(call1Session, false);
                    }

                    notifyListeners(call1Session, change);
                } else if (statusCode >= 300) {
                    StateChange change = processEvent(TRANSFER_STATUS_ERROR);

                    // Call 2's handler stops on every error report; call 1's also stops, with
                    // removeFlag, only when the machine actually reached TERMINATING.
                    stopSessionHandler(call2Session, false);

                    if (change.getNewState() == TransferState.TERMINATING) {
                        stopSessionHandler(call1Session, true);
                    }

                    notifyListeners(call1Session, change);
                }
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
        }
    }

    /**
     * Handles a failed unhold or a decline for either call and always returns true. For call 1, a
     * busy call is treated as failed recovery; otherwise CALL1_UNHOLDING_FAILED is processed and
     * call 1's handler stopped. For call 2 the failure is processed as CALL2_DISCONNECTED. Call
     * 2's handler then stops if the machine reached TERMINATING, and call 1's if it left
     * CALL2_HOLDING or TRANSFERRING. Any other session is ignored.
     */
    private boolean handleCall1UnholdFailure(CallHandle session, CallReply reply) {
        try {
            if (session == call1Session) {
                if (sessionListener.isCall1Busy()) {
                    handleRecoveryFailed(CALL1_RECOVERING_FAILED);
                } else {
                    StateChange change = processEvent(TransferEvent.CALL1_UNHOLDING_FAILED);

                    stopSessionHandler(session, false);

                    if (null == reply) {
                        notifyListeners(session, change);
                    } else {
                        dispatchCallback(session, change, reply.getCode(), reply.getReason());
                    }
                }
            } else if (session == call2Session) {
                StateChange change = processEvent(TransferEvent.CALL2_DISCONNECTED);

                if (change.isChanged()) {
                    if (change.getNewState() == TransferState.TERMINATING) {
                        stopSessionHandler(call2Session, false);
                    }

                    if (change.getOldState() == TransferState.CALL2_HOLDING ||
                            change.getOldState() == TransferState.TRANSFERRING) {
                        stopSessionHandler(call1Session, false);
                    }
                }

                if (null == reply) {
                    notifyListeners(session, change);
                } else {
                    dispatchCallback(session, change, reply.getCode(), reply.getReason());
                }
            } else {
                // unexpected?
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
        }

        return true;
    }

    private void pauseMedia() {
        owner.getSoundEngine().pauseMedia();
    }

    private void resumeMedia() {
        owner.getSoundEngine().playLocalBluetoothTone();
    }

    /**
     * Plays the system default notification sound locally after copying it to notification.wav.
     * Playback happens only when the sound engine is a NativeSoundMgr, and a failed copy is
     * logged.
     */
    private void playNotification() {
        Logger.debug(TAG, "playNotification");

        try {
            File soundFile = copySoundFile("notification.wav", Settings.System.DEFAULT_NOTIFICATION_URI);

            if (owner.getSoundEngine() instanceof NativeSoundMgr) {
                ((NativeSoundMgr) owner.getSoundEngine()).startLocalPlaybackWithCallback(soundFile, false, true,
                        new CallData.PlayCallback() {
                            @Override
                            public void onPlayFinished() {

                            }

                            @Override
                            public void onPlayFailed() {

                            }
                        });
            }
        } catch (IOException e) {
            Logger.warnException(TAG, "failed to load notification sound file", e);
        }
    }

    private void stopMedia() {
        owner.getSoundEngine().playLocalSDT();
    }

    /**
     * null clears the slot; a non-null action is stored only if the slot is empty. While one
     * operation is parked, later ones are dropped rather than queued: UNHOLD parked and then
     * CANCEL keeps UNHOLD.
     */
    private synchronized void setPendingAction(TransferEvent action) {
        if (null == action) {
            pendingAction = null;
        } else if (null == pendingAction) {
            Logger.debug(TAG, "action pending : " + action);

            pendingAction = action;
        } else {
            // keep old action
        }
    }

    /**
     * Same first-wins rule for the parked failure event.
     */
    private synchronized void setPendingEvent(TransferEvent event) {
        if (null == event) {
            pendingEvent = null;
        } else if (null == pendingEvent) {
            Logger.debug(TAG, "event pending : " + event);

            pendingEvent = event;
        } else {
            // keep old event
        }
    }

    /**
     * These setters write only the current thread's copy of each flag.
     */
    private void setNormalHolding(boolean flag) {
        normalHolding.set(flag);
    }

    private void setRenegotiating(boolean flag) {
        renegotiating.set(flag);
    }

    private void setRetryCount(int count) {
        retryCount.set(count);
    }

    private void setMediaStopping(boolean flag) {
        mediaStopping.set(flag);
    }

    /**
     * Updates the transfer timer TR of this control in milliseconds
     */
    public void setTimerTr(long timer) {
        // Only Tr timers started afterwards use the new value; a running Tr keeps its period.
        Logger.warn(TAG, "setting timer tr=[" + timer + "]");
        this.timerTrMs = timer;
    }

    /**
     * Terminate call transfer and stop transfer procedure now
     */
    public void stopTransfer() {
        // STOP moves every active state to TERMINATING. Which handlers then stop, all with
        // removeFlag, depends on the state left: both calls once call 2 is in use, only call 2
        // from CALL2_RECALLING, and only call 1 where call 2 is absent, failed or disconnecting. A
        // rejected STOP, as in NONE, TERMINATING or TERMINATED, is logged and rethrown.
        Logger.debug(TAG, "stopping call transfer");

        try {
            final StateChange change = processEvent(STOP);
            if (change.isChanged()) {
                switch (change.getOldState()) {
                    case COMPLETED:
                    case CALL2_ONLINE:
                    case CALL2_CALLING:
                    case PROCEEDING:
                    case TRANSFERRING:
                    case CALL2_HOLDING:
                        stopSessionHandler(call1Session, true);
                        stopSessionHandler(call2Session, true);
                        break;

                    case CALL2_RECALLING:
                        stopSessionHandler(call2Session, true);
                        break;

                    case CALL2_DISCONNECTING:
                    case CALL2_FAILED:
                    case CALL1_ON_HOLD:
                    case CALL1_HOLDING:
                    case CALL1_RECALLING:
                        stopSessionHandler(call1Session, true);
                        break;

                    default:
                        break;
                }
            }

            notifyListeners(null, change);
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
            throw e;
        }
    }

    /**
     * Terminate this control and all resources
     */
    public void terminate() {
        // TERMINATE moves every state except TERMINATED to TERMINATED; in TERMINATED it changes
        // nothing.
        Logger.debug(TAG, "terminating call transfer");

        try {
            notifyListeners(null, processEvent(TERMINATE));
            // Session status is updated only when neither call was marked unhealthy.
            if (call1Healthy && call2Healthy) {
                sessionListener.updateSessionsStatus(0);
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
        }

        // Both sessions are detached from this controller even if the event was rejected.
        // Whichever is still active is handed to the owner, and if both are, call 2 is set last.
        if (null != call1Session) {
            call1Session.setTransferControl(null);
            if (call1Session.isActive()) {
                owner.setSession(call1Session);
            }
        }

        if (null != call2Session) {
            call2Session.setTransferControl(null);
            if (call2Session.isActive()) {
                owner.setSession(call2Session);
            }
        }

        // release objects
        pendingCallTarget = null;
        pendingCallListener = null;
    }

    /**
     * Establishes a call session with the specified target for call transfer
     *
     * @param target   the call target
     * @param withUser the call flag for the new session
     * @param listener the listener of the new session
     */
    public void establishCall2(CallTarget target,
                               boolean withUser,
                               CallHandle.CallListener listener) {
        // CALL is processed before the session exists, so the state is already CALL2_CALLING when
        // the new session reports back; onCall1OnHold would reject CALL2_ESTABLISHED. A CALL
        // parked because call 1 is busy stores the arguments instead, and a different parked
        // action leaves the call unmade.
        Logger.debug(TAG, "establishing Call-2");

        try {
            stateLock.lock();
            final TransferEvent event = CALL;
            notifyListeners(null, processEvent(event));

            if (null == getPendingAction()) {
                // call2Session is replaced by the new session and linked to this controller before
                // start(), and the owner keeps call 1 as its session meanwhile.
                call2Session = owner.makeCallDirect(target, withUser, listener);
                call2Session.setTransferControl(this);
                owner.setSession(call1Session);
                call2Session.start();
            } else if (event == getPendingAction()) {
                // remember call-2 parameters for the pending call
                pendingCallTarget = target;
                pendingCallFlag = withUser;
                pendingCallListener = listener;
            } else {
                // nothing to do
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
            throw e;
        } catch (Exception e) {
            // Any other failure while creating or starting call 2 is processed as
            // CALL2_START_FAILED, which moves CALL2_CALLING to CALL2_FAILED and arms Tf2.
            notifyListeners(null, processEvent(TransferEvent.CALL2_START_FAILED));
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Cancels transferring and switches back to the transferee now
     */
    public void cancelTransfer() {
        // CANCEL returns CALL2_CALLING or CALL2_ONLINE to CALL1_ON_HOLD when nothing is busy. Call
        // 2's handler is stopped, without removeFlag, whenever nothing is parked afterwards, so a
        // parked CANCEL leaves call 2 running until it is replayed.
        Logger.debug(TAG, "canceling call transfer");

        try {
            stateLock.lock();
            notifyListeners(null, processEvent(CANCEL));
            if (null == getPendingAction()) {
                stopSessionHandler(call2Session, false);
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
            throw e;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Transfers call-1 to call-2
     */
    public void executeTransfer() {
        // TRANSFER moves CALL2_ONLINE to CALL2_HOLDING. With nothing parked, call 2 is then put on
        // hold with the renegotiating flag set on this thread, and Tn is armed to bound the rest
        // of the transfer. The hold confirmation arrives through doTransfer, which moves on to
        // TRANSFERRING and sends the transfer on call 1.
        Logger.debug(TAG, "transfering call-1 to call-2");

        try {
            stateLock.lock();
            notifyListeners(null, processEvent(TRANSFER));
            if (null == getPendingAction()) {
                try {
                    setRenegotiating(true);
                    call2Session.setHold(true);
                    sessionListener.startTnTimer(getTimerTnMs());
                } finally {
                    setRenegotiating(false);
                }
            } else {
                // nothing to do
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
            throw e;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Unholds the transfer target or transferee
     */
    public void unholdCall() {
        // Processes UNHOLD and then, with nothing parked, takes a call off hold according to the
        // resulting state: call 1 for CALL1_RECALLING or CALL2_DISCONNECTING, call 2 for
        // CALL2_RECALLING. For example, from CALL1_ON_HOLD with call 1 idle, the state becomes
        // CALL1_RECALLING and call 1 is unheld.
        Logger.debug(TAG, "unholding call");

        try {
            stateLock.lock();
            final StateChange change = processEvent(TransferEvent.UNHOLD);
            notifyListeners(null, change);

            // Tr is stopped even when the unhold itself was parked.
            sessionListener.stopTrTimer();

            if (null == getPendingAction()) {
                switch (change.getNewState()) {
                    case CALL2_DISCONNECTING:
                    case CALL1_RECALLING:
                        try {
                            setRenegotiating(true);
                            call1Session.setHold(false);
                        } finally {
                            setRenegotiating(false);
                        }
                        break;

                    case CALL2_RECALLING:
                        try {
                            setRenegotiating(true);
                            call2Session.setHold(false);
                        } finally {
                            setRenegotiating(false);
                        }
                        break;

                    default:
                        Logger.warn(TAG, "Unexpected state: " + state);
                        break;
                }
            } else {
                // nothing to do
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
            throw e;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Gets the state of this control now
     */
    public synchronized TransferAction getState2() {
        // Synchronised read of the current state for callers on other threads.
        return state;
    }

    /**
     * Gets the transfer timer TF2 of this control in milliseconds
     */
    public long getTimerTf2Ms() {
        return timerTf2Ms;
    }

    /**
     * Gets the transfer timer TN of this control in milliseconds
     */
    public long getTimerTnMs() {
        return timerTnMs;
    }

    /**
     * Gets the transfer timer TR of this control in milliseconds
     */
    public long getTimerTrMs() {
        return timerTrMs;
    }

    /**
     * Gets the call session of the transfer target
     */
    public CallHandle getCall2Session() {
        return call2Session;
    }

    /**
     * Gets the call session of the transferee
     */
    public CallHandle getCall1Session() {
        return call1Session;
    }

    /**
     * Returns the session listener, not the transfer state; getState2 gives the state.
     */
    @Override
    AbstractSessionListener getState() {
        return sessionListener;
    }

    /**
     * Hold the current session for the transferee
     */
    public void holdCall1() {
        // Starts a transfer from NONE by processing HOLD and then holding call 1 with the
        // renegotiating flag set on this thread, so trackRenegotiateTxn tags and records a request
        // built on this thread. Unlike the other operations, it does not take stateLock. A failure
        // other than a state mismatch is processed as CALL1_HOLDING_FAILED, which moves
        // CALL1_HOLDING to TERMINATING.
        Logger.debug(TAG, "holding call-1");

        try {
            notifyListeners(null, processEvent(TransferEvent.HOLD));
            try {
                setRenegotiating(true);
                call1Session.setHold(true);
            } finally {
                setRenegotiating(false);
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
            throw e;
        } catch (Exception e) {
            Logger.warn(TAG, "failed to hold call session for transfer: " + e.getMessage());
            notifyListeners(null, processEvent(CALL1_HOLDING_FAILED));
        }
    }

    /**
     * Checks whether call transfer has been terminated
     *
     * @return true if call transfer is terminated
     */
    @Override
    public boolean isTransferable() {
        // True only in TERMINATED.
        return (TERMINATED == state);
    }

    /**
     * Both checks compare identity with the tracked sessions.
     */
    @Override
    public boolean canTransferTo(CallHandle session1) {
        return session1 == call2Session;
    }

    @Override
    public boolean canCancelTransfer(CallHandle session1) {
        return session1 == call1Session;
    }

    /**
     * Reports a completed hold. It acts only while normalHolding is set on this thread and returns
     * false otherwise. Call 1 gives CALL1_HOLDING_DONE and call 2 gives CALL2_HOLDING_DONE, each
     * only if that call is not busy.
     */
    @Override
    protected boolean doTransfer(CallHandle session1) {
        if (!isNormalHolding()) {
            return false;
        }

        try {
            if (session1 == call1Session) {
                if (!sessionListener.isCall1Busy()) {
                    final StateChange change = processEvent(TransferEvent.CALL1_HOLDING_DONE);
                    notifyListeners(session1, change);
                }
            } else if (session1 == call2Session) {
                if (!sessionListener.isCall2Busy()) {
                    final StateChange change = processEvent(TransferEvent.CALL2_HOLDING_DONE);
                    notifyListeners(session1, change);

                    // The transfer is sent on call 1 right after the move into TRANSFERRING, where
                    // onTransferring accepts the progress reports that follow.
                    if (change.isChanged() && change.getNewState() == TransferState.TRANSFERRING) {
                        call1Session.transfer();
                    }
                }
            } else {
                // unexpected?
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
        }

        return true;
    }

    /**
     * Reports a failed hold. On call 1, a busy call is treated as failed recovery; otherwise
     * CALL1_HOLDING_FAILED is processed. On call 2, when isCall1Busy reports true, call 2's
     * recovery failure is handled and parked failures are replayed. Otherwise CALL2_HOLDING_FAILED
     * is processed, call 2's handler is stopped, and call 1's too, with removeFlag, when leaving
     * CALL2_HOLDING.
     */
    @Override
    protected boolean doCancel(CallHandle session1) {
        try {
            if (session1 == call1Session) {
                if (sessionListener.isCall1Busy()) {
                    handleRecoveryFailed(CALL1_RECOVERING_FAILED);
                } else {
                    notifyListeners(session1, processEvent(TransferEvent.CALL1_HOLDING_FAILED));
                }
            } else if (session1 == call2Session) {
                if (sessionListener.isCall1Busy()) {
                    handleRecoveryFailed(CALL2_RECOVERING_FAILED);
                    notifyPendingRecovery((TransferState) getState2());
                } else {
                    StateChange change = processEvent(CALL2_HOLDING_FAILED);

                    stopSessionHandler(call2Session, false);

                    if (change.getOldState() == TransferState.CALL2_HOLDING) {
                        stopSessionHandler(call1Session, true);
                    }

                    notifyListeners(session1, change);
                }
            } else {
                // unexpected?
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
        }

        return true;
    }

    /**
     * Reports that call 2 failed to start: code 487 becomes CALL2_START_CANCELED and any other
     * code CALL2_START_FAILED. The handler stops with removeFlag only when leaving
     * CALL2_RECALLING, and the reply's code and reason go to the listener. Other sessions are
     * ignored.
     */
    @Override
    protected boolean doAnswer(CallHandle session1, CallReply reply) {
        try {
            if (session1 == call2Session) {
                Logger.debug(TAG, "call 2 session has been failed to start");

                if (487 == reply.getCode()) {
                    final StateChange change = processEvent(CALL2_START_CANCELED);

                    if (TransferState.CALL2_RECALLING == change.getOldState()) {
                        stopSessionHandler(session1, true);
                    } else {
                        stopSessionHandler(session1, false);
                    }

                    dispatchCallback(session1, change, reply.getCode(), reply.getReason());
                } else {
                    final StateChange change = processEvent(CALL2_START_FAILED);

                    if (TransferState.CALL2_RECALLING == change.getOldState()) {
                        stopSessionHandler(session1, true);
                    } else {
                        stopSessionHandler(session1, false);
                    }

                    dispatchCallback(session1, change, reply.getCode(), reply.getReason());
                }
            } else {
                // unexpected?
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
        }

        return true;
    }

    /**
     * Reports that call 2 is established; in CALL2_CALLING this moves to CALL2_ONLINE.
     */
    @Override
    protected boolean doHold(CallHandle session1) {
        try {
            if (session1 == call2Session) {
                Logger.debug(TAG, "call 2 session has been established");

                final StateChange change =
                        processEvent(CALL2_ESTABLISHED);

                notifyListeners(session1, change);
            } else {
                // unexpected?
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
        }
        return true;
    }

    /**
     * Reports that a call ended or a transaction failed, using the reply code and the per-thread
     * retry count. On call 1, a reply code of -6 with retryCount at 10 is handled as failed
     * recovery, hold or unhold, depending on the busy flag and the state. Any other reply on call
     * 1 is processed as CALL1_DISCONNECTED. Returns false only when call 1 ends while still in
     * NONE.
     */
    @Override
    protected boolean doResume(CallHandle session1, CallReply reply) {
        try {
            if (session1 == call1Session) {
                if (-6 == reply.getCode() && getRetryCount() == 10) {
                    if (sessionListener.isCall1Busy()) {
                        Logger.debug(TAG, "call-1 recovering failed");

                        handleRecoveryFailedWithError(CALL1_RECOVERING_FAILED, reply);
                    } else {
                        // In any state other than the three below, a matching reply is dropped
                        // without an event.
                        TransferState state = (TransferState) getState2();
                        if (state == TransferState.CALL1_HOLDING) {
                            Logger.debug(TAG, "call-1 holding is failed");

                            final StateChange change = processEvent(CALL1_HOLDING_FAILED);

                            dispatchCallback(session1, change, reply.getCode(), reply.getReason());
                        } else if (state == TransferState.CALL1_RECALLING ||
                                state == TransferState.CALL2_DISCONNECTING) {
                            Logger.debug(TAG, "call-1 unholding is failed, txn timeout");

                            handleCall1UnholdFailure(session1, reply);
                        } else {
                            // nothing to do
                        }
                    }
                } else {
                    Logger.debug(TAG, "call-1 session has been terminated");

                    // Which handlers stop depends on the state left: call 1 alone, with removeFlag
                    // only from CALL1_RECALLING, or both calls with removeFlag once call 2 is
                    // being held or the transfer is running.
                    final StateChange change = processEvent(CALL1_DISCONNECTED);
                    switch (change.getOldState()) {
                        case CALL1_RECALLING:
                            stopSessionHandler(session1, true);
                            break;

                        case CALL2_DISCONNECTING:
                        case CALL1_HOLDING:
                        case CALL1_ON_HOLD:
                        case CALL2_CALLING:
                        case CALL2_FAILED:
                        case CALL2_ONLINE:
                            stopSessionHandler(session1, false);
                            break;

                        case CALL2_HOLDING:
                        case TRANSFERRING:
                        case PROCEEDING:
                            stopSessionHandler(call1Session, true);
                            stopSessionHandler(call2Session, true);
                            break;

                        // In NONE the change, CALL1_DISCONNECTED to TERMINATED, is returned as
                        // false without any callback.
                        case NONE:
                            return false;

                        default:
                            break;
                    }

                    dispatchCallback(session1, change, reply.getCode(), reply.getReason());
                }
            } else if (session1 == call2Session) {
                Logger.debug(TAG, "call-2 session has been terminated");

                // Call 2 ending stops both handlers during hold or transfer, and only call 2's in
                // the other listed states, with removeFlag only from CALL2_RECALLING.
                final StateChange change = processEvent(CALL2_DISCONNECTED);
                switch (change.getOldState()) {
                    case CALL2_HOLDING:
                    case TRANSFERRING:
                        stopSessionHandler(call1Session, true);
                        stopSessionHandler(call2Session, true);
                        break;

                    case CALL2_CALLING:
                        stopSessionHandler(session1, false);
                        break;

                    case CALL2_ONLINE:
                        stopSessionHandler(session1, false);
                        break;

                    case PROCEEDING:
                        stopSessionHandler(session1, false);
                        break;

                    case CALL2_RECALLING:
                        stopSessionHandler(session1, true);
                        break;

                    default:
                        // nothing to do
                        break;
                }

                dispatchCallback(session1, change, reply.getCode(), reply.getReason());
            } else {
                // unexpected?
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
        }

        return true;
    }

    /**
     * Reports a completed unhold for either call; like doTransfer, it acts only while
     * normalHolding is set on this thread.
     */
    @Override
    protected boolean doComplete(CallHandle session1) {
        if (!isNormalHolding()) {
            return false;
        }

        try {
            if (session1 == call1Session) {
                final StateChange change = processEvent(TransferEvent.CALL1_UNHOLDING_DONE);
                notifyListeners(session1, change);
            } else if (session1 == call2Session) {
                final StateChange change = processEvent(TransferEvent.CALL2_UNHOLDING_DONE);
                notifyListeners(session1, change);
            } else {
                // unexpected?
            }
        } catch (StateMismatchException e) {
            Logger.warn(TAG, e.getMessage() + ": " + e.getState());
        }

        return true;
    }

    /**
     * Shares the unhold-failure path without a reply, so listeners receive no error code.
     */
    @Override
    protected boolean doDecline(CallHandle session1) {
        return handleCall1UnholdFailure(session1, null);
    }

    /**
     * Updates the transfer timer TN of this control in milliseconds
     */
    public void setTimerTn(long timer) {
        // A new Tn applies from the next executeTransfer onward.
        Logger.warn(TAG, "setting timer tn=[" + timer + "]");
        this.timerTnMs = timer;
    }

    /**
     * Immutable record of one processEvent call: the event, the state before it and the state
     * after it.
     */
    private static class StateChange {
        private TransferEvent event;
        private TransferState oldState;
        private TransferState newState;

        private StateChange(TransferEvent event, TransferState oldState, TransferState newState) {
            this.event = event;
            this.oldState = oldState;
            this.newState = newState;
        }

        public TransferEvent getEvent() {
            return event;
        }

        public TransferState getNewState() {
            return newState;
        }

        public TransferState getOldState() {
            return oldState;
        }

        /**
         * False when the handler parked or ignored the event; callers use it to skip callbacks and
         * handler stops.
         */
        public boolean isChanged() {
            return oldState != newState;
        }
    }

    /**
     * Raised by unexpectedEvent; carries the state in which the event was rejected, for callers
     * that catch and log it.
     */
    private static class StateMismatchException extends IllegalStateException {
        private TransferState state;

        private StateMismatchException(TransferState state, String s) {
            super(s);
            this.state = state;
        }

        private TransferState getState() {
            return state;
        }
    }

    /**
     * Receives callbacks for both sessions through the AbstractSessionListener hooks and turns
     * them into transfer events. It also tags and records renegotiation requests and builds REFER
     * headers from data captured on call 2. It runs the Tr, Tf2, Tn and retry timers as session
     * tasks and tracks whether each call is recovering.
     */
    private class SessionListener extends AbstractSessionListener {
        /**
         * Captured from call 2's renegotiation request in trackRenegotiateTxn and used by
         * addReferHeaders to build Refer-To.
         */
        private String referToUri;
        private String replacesCallId;
        private String fromTag;
        private String toTag;
        /**
         * Current Tr and Tf2 tasks, kept so a restart can cancel the previous one; Tn tasks are
         * not stored.
         */
        private TrTimer trTimer;
        private Tf2Timer tf2Timer;
        /**
         * Transaction ids of renegotiations sent on each call, newest first; each list is guarded
         * by synchronizing on the list itself.
         */
        private List<String> pendingCall1Txns;
        private List<String> pendingCall2Txns;
        /**
         * Recovery flags, changed only by the synchronized setters and read by the busy checks.
         */
        private boolean transfereeRecovering;
        private boolean targetRecovering;
        /**
         * Media snapshots taken by updateMediaForState after a hold, unhold or recovery completes;
         * notifyMediaChange pushes them to the sound engine when a recall finishes.
         */
        private AudioEngine.MediaDescription call1Media;
        private AudioEngine.MediaDescription call2Media;

        {
            referToUri = null;
            replacesCallId = null;
            fromTag = null;
            toTag = null;
            trTimer = null;
            tf2Timer = null;
            pendingCall1Txns = new ArrayList<String>();
            pendingCall2Txns = new ArrayList<String>();
            transfereeRecovering = false;
            targetRecovering = false;
            call1Media = null;
            call2Media = null;
        }

        /**
         * Reads the status code from a message/sipfrag body by taking the three characters after
         * an 8-character prefix: for a body starting SIP/2.0 200 OK, substring(8, 11) yields 200.
         * Another content type, a missing body, a body shorter than 11 characters or a non-numeric
         * code all give 0, which handleTransferNotify treats as failure.
         */
        private int parseStatusCode(SipRequest request) {
            final String contentType = request.getHeader("Content-Type");
            if ("message/sipfrag".equals(contentType)) {
                final byte[] content = request.getContent();
                if (null != content) {
                    // Decodes with the platform default charset.
                    final String sipMessage = new String(content);
                    try {
                        int start = 8;    // "SIP/2.0 ".length
                        int end = start + 3;

                        return Integer.parseInt(sipMessage.substring(start, end));
                    } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                        Logger.warnException(TAG, "failed to parse status code", e);
                    }
                }
            }

            // default value
            return 0;
        }

        private AudioEngine.MediaDescription getCall2Media() {
            return call2Media;
        }

        private AudioEngine.MediaDescription getCall1Media() {
            return call1Media;
        }

        /**
         * A session belongs to a call when its listener is that call's handle.
         */
        private boolean isCall2Session(CallSession session) {
            return session.getListener() == getCall2Session();
        }

        /**
         * Busy while call 2 is recovering, while isRtpAlive reports true, or while hasRemoteMedia
         * reports false; the handlers park user operations while a call is busy.
         */
        private synchronized boolean isCall2Busy() {
            Logger.debug(TAG, "isTransferTargetRecovering," +
                    "transferTargetRecovering=[" + targetRecovering + "]," +
                    "isCoreEnablerRecovering=[" + isRtpAlive() + "]," +
                    "isNetworkAvailable=[" + hasRemoteMedia() + "]");
            return targetRecovering || isRtpAlive() || !hasRemoteMedia();
        }

        private boolean isCall1Session(CallSession session1) {
            return session1.getListener() == getCall1Session();
        }

        /**
         * Same test for call 1 with its own recovery flag; the other two conditions are shared by
         * both calls.
         */
        private synchronized boolean isCall1Busy() {
            Logger.debug(TAG, "isTransfereeRecovering," +
                    "transfereeRecovering=[" + transfereeRecovering + "]," +
                    "isCoreEnablerRecovering=[" + isRtpAlive() + "]," +
                    "isNetworkAvailable=[" + hasRemoteMedia() + "]");
            return transfereeRecovering || isRtpAlive() || !hasRemoteMedia();
        }

        /**
         * Tags INVITE requests on call 2 with the transfer service header; requests on call 1 are
         * left as they are.
         */
        private void addTransferHeader(final CallSession session1,
                                  final SipRequest request) {
            Logger.debug(TAG, "onSendingInvite," +
                    "session=[" + session1 + "]");

            if (isCall2Session(session1)) {

                request.setHeader("P-N-SrvInfo", "transfer");
            }
        }

        /**
         * Adds Refer-To and Referred-By only to REFER requests on call 1, using dialog data
         * captured earlier on call 2.
         */
        private void addReferHeaders(final CallSession session1,
                                final SipRequest request) {
            Logger.debug(TAG, "onSendingRefer," +
                    "session=[" + session1 + "]");

            if (isCall1Session(session1)) {

                // Builds <URI?Replaces=ID%3Bto-tag%3DT%3Bfrom-tag%3DF&Require=replaces>, where %3B
                // and %3D stand for ; and =, and each @ in the Call-ID becomes %40. For example, a
                // Call-ID of a1@h gives Replaces=a1%40h. Referred-By takes the REFER's own From
                // address.
                request.setHeader("Refer-To",
                        new StringBuffer().append("<").append(referToUri)
                                .append("?")
                                .append("Replaces=").append(replacesCallId.replace("@", "%40"))
                                .append("%3B").append("to-tag").append("%3D").append(toTag)
                                .append("%3B").append("from-tag").append("%3D").append(fromTag)
                                .append("&")
                                .append("Require=").append("replaces")
                                .append(">").toString()
                );
                request.setHeader("Referred-By", "<" + request.getFromHeader().getAddress() + ">");
            }
        }

        /**
         * Acts only while the renegotiating flag is set on this thread. Call-1 requests get the
         * transfer tag and their transaction id recorded. Call-2 requests are recorded too, and
         * unless call 2 is recovering they are also tagged and supply the Request-URI, Call-ID and
         * tags later used in the REFER.
         */
        private void trackRenegotiateTxn(final CallSession session1,
                                         final SipRequest request) {
            Logger.debug(TAG, "onSendingUpdate," +
                    "session=[" + session1 + "]");

            if (isRenegotiating()) {
                if (isCall1Session(session1)) {

                    request.setHeader("P-N-SrvInfo", "transfer");

                    synchronized (pendingCall1Txns) {
                        // remember txn id for receving failed response
                        pendingCall1Txns.add(0, request.getTransaction().getId());
                    }
                } else if (isCall2Session(session1)) {

                    // During call-2 recovery, the dialog data captured earlier is kept.
                    if (!targetRecovering) {
                        request.setHeader("P-N-SrvInfo", "transfer");

                        referToUri = request.getRequestUri().clone().toString();
                        replacesCallId = request.getCallId();
                        fromTag = request.getFromHeader().getParameter("tag");
                        toTag = request.getToHeader().getParameter("tag");
                    }

                    synchronized (pendingCall2Txns) {
                        // remember txn id for receving failed response
                        pendingCall2Txns.add(0, request.getTransaction().getId());
                    }
                } else {
                    // unknown session
                }
            }
        }

        /**
         * Reopens call 1's RTP port; if that throws, the whole transfer is stopped 1000 ms later
         * from a task on call 1's session.
         */
        private void recoverTransfereeMedia() {
            try {
                reopenRtpPort(getSessionA());
            } catch (Exception e) {
                Logger.error(TAG, "failed to recover transferee media", e);

                scheduleSessionTask(getSessionA(), new TimerTask() {
                    @Override
                    public void run() {
                        stopTransfer();
                    }
                }, 1000);
            }
        }

        /**
         * Changes the flag and notifies only on an actual change, so repeating the same value is
         * silent. Setting it reports RECOVERING; clearing it reports RECOVERING_FAILED when
         * needSync is true and RECOVERING_DONE otherwise.
         */
        private synchronized void setCall2Recovering(boolean recovering, boolean needSync) {
            Logger.debug(TAG, "setTransferTargetRecovering," +
                    "this.recovering=[" + targetRecovering + "]," +
                    "recovering=[" + recovering + "]," +
                    "failed=[" + needSync + "]");
            if (targetRecovering != recovering) {
                targetRecovering = recovering;

                if (recovering) {
                    notifyRecoveryState(CALL2_RECOVERING);
                } else if (needSync) {
                    notifyRecoveryState(CALL2_RECOVERING_FAILED);
                } else {
                    notifyRecoveryState(CALL2_RECOVERING_DONE);
                }
            }
        }

        /**
         * Same rules for call 1's flag.
         */
        private synchronized void setCall1Recovering(boolean recovering, boolean needSync) {
            Logger.debug(TAG, "setTransfereeRecovering," +
                    "this.recovering=[" + transfereeRecovering + "]," +
                    "recovering=[" + recovering + "]," +
                    "failed=[" + needSync + "]");
            if (transfereeRecovering != recovering) {
                transfereeRecovering = recovering;

                if (recovering) {
                    notifyRecoveryState(CALL1_RECOVERING);
                } else if (needSync) {
                    notifyRecoveryState(CALL1_RECOVERING_FAILED);
                } else {
                    notifyRecoveryState(CALL1_RECOVERING_DONE);
                }
            }
        }

        /**
         * Cancels any previous Tf2 first, so entering CALL2_FAILED again restarts the 3000 ms
         * wait; the task runs on call 2's session.
         */
        private synchronized void startTf2Timer(long millis) {
            stopTf2Timer();

            tf2Timer = new Tf2Timer();

            Logger.debug(TAG, "starting Timer Tf2" +
                    "(" + millis + "ms)");
            scheduleSessionTask(getSessionB(), tf2Timer, millis);
        }

        /**
         * Each Tn is a fresh task on call 1's session that is not stored, so this class never
         * cancels it. An expiry outside CALL2_HOLDING, TRANSFERRING and PROCEEDING is ignored or
         * rejected by the handlers.
         */
        private void startTnTimer(final long millis) {
            Logger.debug(TAG, "starting Timer Tn" +
                    "(" + millis + "ms)");
            scheduleSessionTask(getSessionA(), new TnTimer(), millis);
        }

        /**
         * Same restart rule as Tf2, also scheduled on call 2's session.
         */
        private synchronized void startTrTimer(long millis) {
            stopTrTimer();

            trTimer = new TrTimer();

            Logger.debug(TAG, "starting Timer Tr" +
                    "(" + millis + "ms)");
            scheduleSessionTask(getSessionB(), trTimer, millis);
        }

        /**
         * A null task means no Tf2 was ever started.
         */
        private synchronized void stopTf2Timer() {
            if (null == tf2Timer) {
                // nothing to do
                return;
            }

            Logger.debug(TAG, "stopping Timer Tf2");
            cancelSessionTask(getSessionB(), tf2Timer);
        }

        private synchronized void stopTrTimer() {
            if (null == trTimer) {
                // nothing to do
                return;
            }

            Logger.debug(TAG, "stopping Timer Tr");
            cancelSessionTask(getSessionB(), trTimer);
        }

        /**
         * Caches the session state of call 1 or call 2 when an event reports a finished hold,
         * unhold or recovery for that call; every other event leaves both caches as they are.
         */
        private void updateMediaForState(final StateChange change) {
            if (CALL1_HOLDING_DONE == change.getEvent() ||
                    CALL1_UNHOLDING_DONE == change.getEvent() ||
                    CALL1_RECOVERING_DONE == change.getEvent()) {
                call1Media = getSessionState(getSessionA());
            } else if (CALL2_HOLDING_DONE == change.getEvent() ||
                    CALL2_UNHOLDING_DONE == change.getEvent() ||
                    CALL2_RECOVERING_DONE == change.getEvent()) {
                call2Media = getSessionState(getSessionB());
            } else {
                // unknown state change
            }
        }

        /**
         * Routes a request to a header helper by its numeric method code; other methods pass
         * through unchanged.
         */
        @Override
        protected void onRequestReceived(final CallSession session1, final SipRequest request) {
            final int method = request.getMethod();
            switch (method) {
                case 2: // INVITE
                    addTransferHeader(session1, request);
                    break;

                case 10: // UPDATE
                    trackRenegotiateTxn(session1, request);
                    break;

                case 12: // REFER
                    addReferHeaders(session1, request);
                    break;

                default:
                    // nothing to do
                    break;
            }
        }

        /**
         * Event type -4 is reset to 0 and turned into the RECEIVING_BYE event for whichever call
         * it came on. Type -2 stops the session unless it is call 1 and the event's transaction is
         * one of call 1's recorded renegotiations. Other types are ignored.
         */
        @Override
        protected void onEventFired(final CallSession session1, final SessionEvent event) {
            switch (event.getType()) {
                case -4:
                    event.setType(0);

                    if (isCall1Session(session1)) {

                        handleByeReceived(TransferEvent.CALL1_RECEIVING_BYE);
                    } else if (isCall2Session(session1)) {

                        handleByeReceived(TransferEvent.CALL2_RECEIVING_BYE);
                    } else {
                        // unexpected?
                    }
                    break;

                case -2:
                    boolean found = false;
                    if (isCall1Session(session1)) {

                        synchronized (pendingCall1Txns) {
                            found = pendingCall1Txns.contains(event.getTransactionId());
                        }
                    }

                    if (!found) {
                        try {
                            session1.stopSession();
                        } catch (IOException e) {
                            // nothing to do
                        }
                    }
                    break;

                default:
                    // nothing to do
                    break;
            }
        }

        /**
         * Answers 403 to every request on call 2, and to requests on call 1 unless they carry the
         * transfer tag; send failures are logged.
         */
        @Override
        protected void onResponseReceived(final CallSession session1, final SipRequest request) {
            Logger.debug(TAG, "onUpdateRequest," +
                    "session=[" + session1 + "]");

            try {
                if (isCall1Session(session1)) {

                    if (!"transfer".equals(request.getHeader("P-N-SrvInfo"))) {
                        request.createResponse(403).send();
                    }
                } else if (isCall2Session(session1)) {

                    request.createResponse(403).send();
                } else {
                    // unexpected?
                }
            } catch (Exception e) {
                Logger.warnException(TAG, "Failed to send 403/UPDATE response", e);
            }
        }

        @Override
        public void updateSessionsStatus(int status) {
            super.updateSessionsStatus(status);
        }

        /**
         * A call entering recovery sets its recovering flag, which makes it busy, and then feeds
         * the RECOVERING event through the machine.
         */
        @Override
        protected void onSessionStarted(final CallSession session1) {
            Logger.debug(TAG, "recoverSession," +
                        "session=[" + session1 + "]");

            if (isCall1Session(session1)) {

                setCall1Recovering(true, false);
                handleRecoveryStart(CALL1_RECOVERING);
            } else if (isCall2Session(session1)) {

                setCall2Recovering(true, false);
                handleRecoveryStart(CALL2_RECOVERING);
            } else {
                // unexpected?
            }
        }

        /**
         * True in the holding, calling, online, failed, disconnecting and recalling states. False
         * in NONE, from CALL2_HOLDING through COMPLETED, and once terminating or terminated.
         */
        @Override
        public boolean isMediaReady() {
            switch ((TransferState) getState2()) {
                case CALL1_HOLDING:
                case CALL1_ON_HOLD:
                case CALL2_CALLING:
                case CALL2_FAILED:
                case CALL2_ONLINE:
                case CALL2_DISCONNECTING:
                case CALL1_RECALLING:
                case CALL2_RECALLING:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * A failed recovery is processed for the matching call; for call 2, the parked failure
         * event is then replayed against the state reached after that processing.
         */
        @Override
        protected void onSessionStopped(final CallSession session1) {
            Logger.debug(TAG, "recoveryFailed," +
                    "session=[" + session1 + "]");

            if (isCall1Session(session1)) {
                handleRecoveryFailed(CALL1_RECOVERING_FAILED);
            } else if (isCall2Session(session1)) {

                handleRecoveryFailed(CALL2_RECOVERING_FAILED);

                notifyPendingRecovery(state);
            } else {
                // unexpected?
            }
        }

        /**
         * Handles a recovered session. The state is read once before anything is processed, and
         * that value steers both the session refresh and the pending replay, even though
         * handleRecoveryDone may change the state meanwhile. For example, in CALL2_CALLING a
         * recovered call 1 moves the machine to CALL2_FAILED, yet runPendingForCallState still
         * receives CALL2_CALLING.
         */
        @Override
        protected void onSessionReset(final CallSession session1) {
            Logger.debug(TAG, "restartSession," +
                    "session=[" + session1 + "]");

            TransferState state = (TransferState) getState2();
            if (isCall1Session(session1)) {
                // In these states, call 1's codec and session state are copied to the active
                // session, and its routing, hold and mute settings are applied again from their
                // current values.
                switch (state) {
                    case CALL1_HOLDING:
                    case CALL1_ON_HOLD:
                    case CALL2_CALLING:
                    {
                        // update active call session
                        getActiveSession().setCodecStatus(getCodecStatus(session1));
                        getActiveSession().setSessionState(getSessionState(session1));
                        session1.setRouting(session1.getRouting());
                        session1.setHoldState(session1.isHolding());
                        session1.setMute(session1.isMute());
                    }
                        break;
                    default:
                        // nothing to do
                        break;
                }

                // restore transferee session state
                setCall1Recovering(false, false);
                handleRecoveryDone(CALL1_RECOVERING_DONE);

                runPendingForCallState(state);
            } else if (isCall2Session(session1)) {
                switch (state) {
                    case CALL2_ONLINE:
                        getActiveSession().setCodecStatus(getCodecStatus(session1));
                        getActiveSession().setSessionState(getSessionState(session1));
                        session1.setRouting(session1.getRouting());
                        session1.setHoldState(session1.isHolding());
                        session1.setMute(session1.isMute());
                        break;
                    default:
                        // nothing to do
                        break;
                }

                // restore target session state
                setCall2Recovering(false, false);
                handleRecoveryDone(CALL2_RECOVERING_DONE);
                // Parked failure events are replayed before the parked operation.
                notifyPendingRecovery(state);

                runPendingForRecall(state);
            } else {
                // unexpected?
            }
        }

        /**
         * With fromStarted set, a transfer is torn down through handleTransferTermination when the
         * active flag is set and the session is either call. Without it, the parked operation for
         * that call is replayed with the current state.
         */
        @Override
        protected void onHoldChanged(final CallSession session1, final boolean fromStarted) {
            Logger.debug(TAG, "terminateSession," +
                    "session=[" + session1 + "]");

            if (fromStarted) {
                if (!isActiveFlag()) {
                    // nothing to do
                } else if (!isCall1Session(session1) && !isCall2Session(session1)) {
                    // not interested
                } else {
                    handleTransferTermination();
                }
            } else {
                final TransferState state = (TransferState) getState2();

                if (isCall1Session(session1)) {

                    runPendingForCallState(state);
                } else if (isCall2Session(session1)) {

                    runPendingForRecall(state);
                } else {
                    // unexpected?
                }
            }
        }

        /**
         * Calls resumeInvite on call 1's session; an IOException is only logged.
         */
        @Override
        public void onStart() {
            Logger.debug(TAG, "transfer," +
                    "transferee=[" + getSessionA() + "]," +
                    "target=[" + getSessionB() + "]");

            try {
                getSessionA().resumeInvite();
            } catch (IOException e) {
                Logger.error(TAG, "failed to send refer request", e);
            }
        }

        /**
         * Resets call 1's per-thread retry count to -1, so a later doResume on this thread no
         * longer matches 10.
         */
        @Override
        protected void onMediaEvent(final CallSession session1, final SessionEvent event) {
            Logger.debug(TAG, "afterOnStopped," +
                    "session=[" + session1 + "]," +
                    "event=[" + event + "]");

            if (isCall1Session(session1)) {
                setRetryCount(-1);
            }
        }

        /**
         * Clears the renegotiating flag for this thread.
         */
        @Override
        protected void onSessionCreated(final CallSession session1) {
            Logger.debug(TAG, "afterRecover," +
                    "session=[" + session1 + "]");

            setRenegotiating(false);
        }

        /**
         * Clears the renegotiating flag once a recorded transaction of either call has been sent;
         * an unrecorded transaction leaves the flag as it is.
         */
        @Override
        protected void onInfo(final CallSession session1, final String txId) {
            Logger.debug(TAG, "afterSendRenegotiate," +
                    "session=[" + session1 + "]," +
                    "transaction=[" + txId + "]");

            if (isCall1Session(session1)) {

                synchronized (pendingCall1Txns) {
                    if (pendingCall1Txns.contains(txId)) {
                        // pended renegotiation was sent
                        setRenegotiating(false);
                    }
                }
            } else if (isCall2Session(session1)) {

                synchronized (pendingCall2Txns) {
                    if (pendingCall2Txns.contains(txId)) {
                        // pended renegotiation was sent
                        setRenegotiating(false);
                    }
                }
            } else {
                // unexpected?
            }
        }

        @Override
        protected void onDialogEvent(CallSession session, SessionEvent event) {
            Logger.debug(TAG, "afterUpdateFailed," +
                    "session=[" + session + "]");
        }

        /**
         * Clears normalHolding for this thread, ending the window in which doTransfer and
         * doComplete act.
         */
        @Override
        protected void onMessageSent(final CallSession session1, final SipResponse response) {
            Logger.debug(TAG, "afterUpdateNormalHold," +
                    "session=[" + session1 + "]");

            setNormalHolding(false);
        }

        /**
         * Copies the event's retry count for call 1 so that doResume on the same thread can
         * compare it with 10.
         */
        @Override
        protected void onStateChanged(final CallSession session1, final SessionEvent event) {
            Logger.debug(TAG, "beforeOnStopped," +
                    "session=[" + session1 + "]," +
                    "event=[" + event + "]");

            if (isCall1Session(session1)) {
                setRetryCount(event.getRetryCount());
            }
        }

        /**
         * While call 1 is being held or unheld, sets the renegotiating flag so that requests built
         * next on this thread are tagged and recorded.
         */
        @Override
        protected void onSessionEnded(final CallSession session1) {
            Logger.debug(TAG, "beforeRecover," +
                    "session=[" + session1 + "]");

            if (CALL1_HOLDING == getState2() ||
                    CALL1_RECALLING == getState2()) {
                setRenegotiating(true);
            } else {
                // nothing to do
            }
        }

        /**
         * Sets the renegotiating flag before a recorded transaction of either call is sent again;
         * onInfo clears it afterwards.
         */
        @Override
        protected void onNotify(final CallSession session1, final String txId) {
            Logger.debug(TAG, "beforeSendRenegotiate," +
                    "session=[" + session1 + "]," +
                    "transaction=[" + txId + "]");

            if (isCall1Session(session1)) {

                synchronized (pendingCall1Txns) {
                    if (pendingCall1Txns.contains(txId)) {
                        // will send pended renegotiation
                        setRenegotiating(true);
                    }
                }
            } else if (isCall2Session(session1)) {

                synchronized (pendingCall2Txns) {
                    if (pendingCall2Txns.contains(txId)) {
                        // will send pended renegotiation
                        setRenegotiating(true);
                    }
                }
            } else {
                // unexpected?
            }
        }

        /**
         * For events of category 1 whose response belongs to a recorded renegotiation of either
         * call, sets the event interval to -1 and rewrites a 500 status to 491. Call 1's list is
         * searched first.
         */
        @Override
        protected void onRefer(final CallSession session1, final SessionEvent event) {
            Logger.debug(TAG, "beforeUpdateFailed," +
                    "session=[" + session1 + "]");

            if (1 == event.getCategory()) {
                boolean found = false;
                final SipResponse response = event.getResponse();
                if (null != response) {
                    synchronized (pendingCall1Txns) {
                        found = pendingCall1Txns.contains(response.getTransaction().getId());
                    }

                    if (!found) {
                        synchronized (pendingCall2Txns) {
                            found = pendingCall2Txns.contains(response.getTransaction().getId());
                        }
                    }
                }

                if (found) {
                    event.setInterval(-1L);
                    if (response.getStatusCode() == 500) {
                        response.setStatusCode(491);
                    }
                }
            } else {
                // nothing to do
            }
        }

        /**
         * Sets normalHolding when the response belongs to a recorded renegotiation of the
         * session's call, enabling doTransfer and doComplete on this thread until onMessageSent
         * clears it.
         */
        @Override
        protected void onUpdate(CallSession session, SipResponse response) {
            Logger.debug(TAG, "beforeUpdateNormalHold," +
                    "session=[" + session + "]");

            if (isCall1Session(session)) {

                synchronized (pendingCall1Txns) {
                    if (pendingCall1Txns.contains(response.getTransaction().getId())) {
                        setNormalHolding(true);
                    }
                }
            } else if (isCall2Session(session)) {

                synchronized (pendingCall2Txns) {
                    if (pendingCall2Txns.contains(response.getTransaction().getId())) {
                        setNormalHolding(true);
                    }
                }
            } else {
                // unexpected?
            }
        }

        /**
         * Only call 1 in CALL2_ONLINE gets its media descriptor; every other case returns null.
         */
        @Override
        protected MediaSession getAlternateMedia(CallSession session) {
            if (isCall1Session(session)) {
                TransferState state = (TransferState) getState2();
                if (TransferState.CALL2_ONLINE == state) {
                    return getMediaDescriptor(session);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        public boolean isConnected() {
            return isTerminationReady();
        }

        /**
         * Returns mediaStopping, which is true only while stopSessionHandler stops a session with
         * removeFlag on this thread.
         */
        @Override
        protected boolean canStart(final CallSession session1) {
            Logger.debug(TAG, "mediaWillStopped," +
                    "session=[" + session1 + "]," +
                    "stopping=[" + isMediaStopping() + "]");

            return isMediaStopping();
        }

        /**
         * Cleans up call 2's session; call 1 is ignored.
         */
        @Override
        protected void onRequestSent(final CallSession session1, SipResponse response) {
            Logger.debug(TAG, "onCancelFailed," +
                    "session=[" + session1 + "]");

            if (isCall2Session(session1)) {
                // call-2 session is starting
                session1.cleanupSession();
            } else {
                // ignore it
            }
        }

        /**
         * Handles a transfer progress request on call 1. It is answered 200 before its body is
         * parsed, so even an unreadable report is acknowledged; its status code and
         * Subscription-State then drive handleTransferNotify.
         */
        @Override
        protected void onRequestFailed(final CallSession session1, SipRequest request) {
            Logger.debug(TAG, "onNotifyRequest," +
                    "session=[" + session1 + "]");

            if (isCall1Session(session1)) {

                try {
                    request.createResponse(200).send();
                } catch (IOException e) {
                    Logger.warnException(TAG, "failed to send notify response", e);
                }

                final int statusCode = parseStatusCode(request);
                final String subscriptionState = request.getHeader("Subscription-State");
                handleTransferNotify(statusCode, subscriptionState);
            }
        }

        /**
         * For error codes -100, -4, -3 and -2, the transfer is failed 3000 ms later through
         * ReferRetryTimer on call 1's session; other codes are ignored.
         */
        @Override
        protected void onErrorCode(final int errorCode, final SipRequest request) {
            Logger.debug(TAG, "onReferFailed," +
                    "errorCode=[" + errorCode + "]");
            if (errorCode == -100 ||
                    errorCode == -4 ||
                    errorCode == -3 ||
                    errorCode == -2) {
                scheduleSessionTask(getSessionA(), new ReferRetryTimer(), 3000);
            } else {
                // nothing to do
            }
        }

        /**
         * For responses on call 1, a 491 or 500 schedules a new transfer attempt after a random
         * delay, and any other status of 300 or more fails the transfer. Lower codes are ignored.
         */
        @Override
        protected void onMessageReceived(final CallSession session1, final SipResponse response) {
            Logger.debug(TAG, "onReferResponse," +
                    "session=[" + session1 + "]");

            if (isCall1Session(session1)) {

                final int statusCode = response.getStatusCode();
                switch (statusCode) {
                    case 491:
                    case 500:
                        // Outgoing: nextInt(190) gives 0 to 189, so the delay is 2100 to 3990 ms
                        // in 10 ms steps. Otherwise nextInt(200) * 10 gives 0 to 1990 ms.
                        if (session1.isOutgoing()) {
                            scheduleSessionTask(session1, new AutoReferTimer(), random.nextInt(190) * 10 + 2100);
                        } else {
                            scheduleSessionTask(session1, new AutoReferTimer(), random.nextInt(200) * 10);
                        }
                        break;

                    default:
                        if (statusCode >= 300) {
                            failTransfer();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Fails the transfer when run, after the 3000 ms delay set by onErrorCode.
     */
    private class ReferRetryTimer extends TimerTask {
        @Override
        public void run() {
            Logger.debug(TAG, "REFER request failed");

            failTransfer();
        }
    }

    /**
     * Feeds TIMER_TF2_EXPIRED through the machine. Only CALL2_FAILED accepts it, returning to
     * CALL1_ON_HOLD; every other state ignores it.
     */
    private class Tf2Timer extends TimerTask {
        @Override
        public void run() {
            Logger.debug(TAG, "Timer Tf2 expired");

            try {
                final StateChange change = processEvent(TIMER_TF2_EXPIRED);
                notifyListeners(null, change);
            } catch (StateMismatchException e) {
                Logger.warn(TAG, e.getMessage() + ": " + e.getState());
            }
        }
    }

    /**
     * Feeds TIMER_TR_EXPIRED. From CALL1_RECALLING or CALL2_RECALLING this moves to TERMINATING,
     * and after listeners are told, the recalled call's handler is stopped with removeFlag. In
     * CALL2_FAILED the event is rejected and only logged.
     */
    private class TrTimer extends TimerTask {
        @Override
        public void run() {
            Logger.debug(TAG, "Timer Tr expired");

            try {
                final StateChange change = processEvent(TIMER_TR_EXPIRED);

                notifyListeners(null, change);

                if (change.isChanged()) {
                    if (change.getOldState() == TransferState.CALL1_RECALLING) {
                        stopSessionHandler(call1Session, true);
                    } else if (change.getOldState() == TransferState.CALL2_RECALLING) {
                        stopSessionHandler(call2Session, true);
                    }
                }
            } catch (StateMismatchException e) {
                Logger.warn(TAG, e.getMessage() + ": " + e.getState());
            }
        }
    }

    /**
     * Feeds TIMER_TN_EXPIRED. If the transfer was holding call 2, transferring or proceeding, both
     * handlers are stopped with removeFlag before listeners are told. In CALL2_FAILED the event is
     * rejected and only logged; elsewhere it is ignored.
     */
    private class TnTimer extends TimerTask {
        @Override
        public void run() {
            Logger.debug(TAG, "Timer Tn expired");

            try {
                final StateChange change = processEvent(TIMER_TN_EXPIRED);

                if (change.getOldState() == TransferState.CALL2_HOLDING ||
                        change.getOldState() == TransferState.TRANSFERRING ||
                        change.getOldState() == TransferState.PROCEEDING) {
                    stopSessionHandler(call1Session, true);
                    stopSessionHandler(call2Session, true);
                }

                notifyListeners(null, change);
            } catch (StateMismatchException e) {
                Logger.warn(TAG, e.getMessage() + ": " + e.getState());
            }
        }
    }

    /**
     * Sends the transfer on call 1 again after the delay chosen in onMessageReceived, going
     * straight to the session without a state check.
     */
    private class AutoReferTimer extends TimerTask {
        @Override
        public void run() {
            Logger.debug(TAG, "expired auto refer timer");

            call1Session.transfer();
        }
    }
}
