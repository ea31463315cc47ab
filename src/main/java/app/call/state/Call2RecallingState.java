/*
 * Singleton state for the "Call2Recalling" stage of a failed transfer. It follows the same event
 * pattern as the Call1 recalling state: fill in the shared CallResult, tear down through
 * cleanupCall, then map the result and transition through the CallStateCommon flow. A connect
 * event records a normal-cancel cause, finishes the call record and uses the lighter
 * resetCallState. State changes go straight to the flow's handleStateChange. A retry re-enters
 * transfer waiting. Signal-level, busy and redirect events are only logged.
 */
package app.call.state;

import app.call.events.CallEventAdapter;
import app.call.events.CallResult;
import app.log2.Logger;

public class Call2RecallingState extends TransferFailedState {

    private static Call2RecallingState instance;

    public static CallEventAdapter getInstance() {
        if (instance==null) {
            instance = new Call2RecallingState();
            Logger.LOGI("CallActivity#State1960", "create");
        }
        return instance;
    }

    /**
     * This is the teardown used only by onConnected. Unlike cleanupCall, it leaves the pending
     * flag on the call info and does not stop timer updates.
     */
    protected void resetCallState(CallContext context) {
        CallUi callUi = (CallUi) context.getCallUi();
        context.attachInfo(context.getCallInfo());
        callUi.updateCauseText(context.getResult(),context.getCallInfo());
        callUi.stopCallRecording();
        callUi.stopKeyGuard();
        context.clearCall();
        callUi.stopKeypadIfOpen();
        callUi.wakeupScreen(false);
        callUi.setCpuWake(false);
    }

    @Override
    public void onHoldRequested(app.call.events.CallContext context, boolean hold) {
        // Only releasing hold stops recording and ends the call; a request to hold does nothing
        // here.
        if (!hold) {
            CallUi callUi = (CallUi) context.getCallUi();
            callUi.stopRecordingAndEnd();
        }
    }

    @Override
    public void onStateChanged(app.call.events.CallContext context, int state) {
        CallUi callUi = (CallUi) context.getCallUi();
        callUi.stopCallRecording();
        CallStateCommon flow = (CallStateCommon) ((CallContext) context).getCallFlow();
        flow.handleStateChange(context, state);
    }

    public String getName() {
        return "1960";
    }

    public String getDescription() {
        return "TransTerminate - Call2Recalling";
    }

    public String getSummary() {
        return "CallActivity#State1960";
    }

    /**
     * The default outcome is cause 487 with reason "normalCancelDone". If finishCallRecord throws
     * IllegalStateException("x"), both are overwritten to -2 and "x" before the reset and
     * transition, so the mapped code reflects the failure.
     */
    public void onConnected(app.call.events.CallContext context) {
        CallResult result = context.getResult();
        result.setCause(487);
        result.setReason("normalCancelDone");

        try {
            CallUi callUi = (CallUi) context.getCallUi();
            callUi.finishCallRecord();
        } catch (IllegalStateException ise) {
            result.setCause(-2);
            result.setReason(ise.getMessage());
        }

        CallContext current = (CallContext) context;
        resetCallState(current);
        CallStateCommon flow = (CallStateCommon) context.getCallFlow();
        int code = flow.mapCallResult(context, result);
        flow.transition(current, context.getCurrentState(), code, code);
    }

    public void onErrorText(app.call.events.CallContext context, int cause, String text) {
        CallResult result = context.getResult();
        result.setCause(cause);
        result.setReason(text);
        CallContext current = (CallContext) context;
        cleanupCall(current);
        CallStateCommon flow = (CallStateCommon) context.getCallFlow();
        int code = flow.mapCallResult(context, result);
        flow.transition(current, context.getCurrentState(), code, code);
    }

    /**
     * No cause is written here, so the code comes from whatever cause and reason the result
     * already holds.
     */
    public void onAnswered(app.call.events.CallContext context) {
        CallResult result = context.getResult();
        CallContext current = (CallContext) context;
        cleanupCall(current);
        CallStateCommon flow = (CallStateCommon) context.getCallFlow();
        int code = flow.mapCallResult(context, result);
        flow.transition(current, context.getCurrentState(), code, code);
    }

    /**
     * Unlike the Call1 recalling state, a signal-level change does not end the call in this stage.
     */
    public void onSignalLevelChanged(app.call.events.CallContext context, int level) {
        Logger.LOGW(getSummary(), "do nothing");
    }

    /**
     * The DTMF length becomes the cause; a length of 4 is mapped as cause 4.
     */
    public void onDtmfSent(app.call.events.CallContext context, int length) {
        CallResult result = context.getResult();
        result.setCause(length);
        CallContext current = (CallContext) context;
        cleanupCall(current);
        CallStateCommon flow = (CallStateCommon) context.getCallFlow();
        int code = flow.mapCallResult(context, result);
        flow.transition(current, context.getCurrentState(), code, code);
    }

    public void onBusy(app.call.events.CallContext callContext) {
        Logger.LOGW(getSummary(), "do nothing");
    }

    public void onRedirected(app.call.events.CallContext callContext, int cause, String reason) {
        Logger.LOGW(getSummary(), "do nothing");
    }

    public void onPrivacyChanged(app.call.events.CallContext callContext) {
        CallResult result = callContext.getResult();
        // A privacy change ends the call with the fixed cause -3.
        result.setCause(-3);
        CallContext context = (CallContext) callContext;
        cleanupCall(context);
        CallStateCommon flow = (CallStateCommon) callContext.getCallFlow();
        int code = flow.mapCallResult(callContext, result);
        flow.transition(context, callContext.getCurrentState(), code, code);
    }

    public void onFaxEvent(app.call.events.CallContext context, int cause, String reason) {
        CallResult result = context.getResult();
        result.setCause(cause);
        result.setReason(reason);
        CallContext current = (CallContext) context;
        cleanupCall(current);
        CallStateCommon flow = (CallStateCommon) context.getCallFlow();
        int code = flow.mapCallResult(context, result);
        flow.transition(current, context.getCurrentState(), code, code);
    }

    public void onReferReceived(app.call.events.CallContext callContext, int cause, String reason) {
        CallResult result = callContext.getResult();
        result.setCause(cause);
        result.setReason(reason);
        CallContext context = (CallContext) callContext;
        cleanupCall(context);
        CallStateCommon flow = (CallStateCommon) callContext.getCallFlow();
        int code = flow.mapCallResult(callContext, result);
        flow.transition(context, callContext.getCurrentState(), code, code);
    }

    public void onSipInfo(app.call.events.CallContext context, int cause, String info) {
        CallResult result = context.getResult();
        result.setCause(cause);
        result.setReason(info);
        CallContext current = (CallContext) context;
        cleanupCall(current);
        CallStateCommon flow = (CallStateCommon) context.getCallFlow();
        int code = flow.mapCallResult(context, result);
        flow.transition(current, context.getCurrentState(), code, code);
    }

    /**
     * Like the Call1 state's reconnect handling, but without updating the notification or
     * re-enabling hold: recording and timers stop, the count-up restarts, and the flow takes the
     * context back into transfer waiting.
     */
    public void onRetry(app.call.events.CallContext context) {
        CallUi callUi = (CallUi) context.getCallUi();
        callUi.stopCallRecording();
        callUi.stopTimerUpdates();
        callUi.restartCountUp();
        CallStateCommon handler = (CallStateCommon) context.getCallFlow();
        handler.enterTransferWait((CallContext)context);
    }

    /**
     * This runs the same sequence as the Call1 state's cleanupCall. Order matters: pending is
     * cleared before attachInfo, the cause text is shown from the already-filled result, and
     * clearCall runs before the wake locks are released.
     */
    @Override
    protected void cleanupCall(CallContext context) {
        CallUi callUi = (CallUi) context.getCallUi();
        context.getCallInfo().clearPending();
        context.attachInfo(context.getCallInfo());
        callUi.updateCauseText(context.getResult(),context.getCallInfo());
        callUi.stopCallRecording();
        callUi.stopKeyGuard();
        callUi.stopTimerUpdates();
        context.clearCall();
        callUi.stopKeypadIfOpen();
        callUi.wakeupScreen(false);
        callUi.setCpuWake(false);
    }

    public void onTimeout(app.call.events.CallContext context) {
        CallResult result = context.getResult();
        result.setCause(0);
        CallContext current = (CallContext) context;
        cleanupCall(current);
        CallStateCommon flow = (CallStateCommon) context.getCallFlow();
        int code = flow.mapCallResult(context, result);
        // A timeout stores cause 0 and passes 0 instead of the mapped code as the final transition
        // argument.
        flow.transition(current, context.getCurrentState(), code, 0);
    }
}
