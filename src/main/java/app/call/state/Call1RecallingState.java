/*
 * Singleton state for the "Call1Recalling" stage of a failed transfer, reached through getInstance
 * and driven by call events from the shared context. Most events follow one pattern: store a cause
 * (and sometimes a reason) in the context's CallResult, tear down the call and its UI through
 * cleanupCall, then ask the CallStateCommon flow to map the result to a code and transition on it.
 * onReconnecting instead keeps the call and hands the context back to the flow's transfer-wait
 * handling. DTMF, busy and redirect events are only logged.
 */
package app.call.state;

import app.call.events.CallEventAdapter;
import app.call.events.CallResult;
import app.log2.Logger;

public class Call1RecallingState extends TransferFailedState {

    /**
     * Created lazily by getInstance and reused for every context after that, so the state object
     * must hold no per-call data.
     */
    private static Call1RecallingState instance;

    public static CallEventAdapter getInstance() {
        if (instance==null) {
            instance = new Call1RecallingState();
            Logger.LOGI("CallActivity#State1950", "create");
        }
        return instance;
    }

    @Override
    public void onHoldRequested(app.call.events.CallContext context, boolean hold) {
        // Only releasing hold (hold == false) stops recording and ends the call; a request to hold
        // is ignored in this state.
        if (!hold) {
            CallUi callUi = (CallUi) context.getCallUi();
            callUi.stopRecordingAndEnd();
        }
    }

    public String getName() {
        return "1950";
    }

    public String getDescription() {
        return "TransTerminate - Call1Recalling";
    }

    public String getSummary() {
        return "CallActivity#State1950";
    }

    /**
     * The cause and text are written into the result before cleanupCall, because cleanupCall
     * passes that result to updateCauseText. mapCallResult then turns the same result into the
     * code used for both code arguments of transition.
     */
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

    public void onAnswered(app.call.events.CallContext context) {
        CallResult result = context.getResult();
        // Answering records the fixed cause -2 and no reason, so any reason already in the result
        // is kept.
        result.setCause(-2);
        CallContext current = (CallContext) context;
        cleanupCall(current);
        CallStateCommon flow = (CallStateCommon) context.getCallFlow();
        int code = flow.mapCallResult(context, result);
        flow.transition(current, context.getCurrentState(), code, code);
    }

    public void onSignalLevelChanged(app.call.events.CallContext context, int level) {
        CallResult result = context.getResult();
        // The signal level value itself becomes the cause, so a level of 3 is mapped exactly like
        // a cause of 3.
        result.setCause(level);
        CallContext current = (CallContext) context;
        cleanupCall(current);
        CallStateCommon flow = (CallStateCommon) context.getCallFlow();
        int code = flow.mapCallResult(context, result);
        flow.transition(current, context.getCurrentState(), code, code);
    }

    public void onMessageReceived(app.call.events.CallContext context, int cause, String message) {
        CallResult result = context.getResult();
        result.setCause(cause);
        result.setReason(message);
        CallContext current = (CallContext) context;
        cleanupCall(current);
        CallStateCommon flow = (CallStateCommon) context.getCallFlow();
        int code = flow.mapCallResult(context, result);
        flow.transition(current, context.getCurrentState(), code, code);
    }

    /**
     * Unlike the other handlers, nothing is cleaned up here: recording and timer updates stop and
     * the count-up restarts from zero before the flow re-enters transfer waiting with the same
     * context.
     */
    public void onReconnecting(app.call.events.CallContext context) {
        CallUi callUi = (CallUi) context.getCallUi();
        callUi.stopCallRecording();
        callUi.updateNotification(4099,false);
        callUi.setHoldEnabled(true);
        ((CallUi) context.getCallUi()).stopTimerUpdates();
        ((CallUi) context.getCallUi()).restartCountUp();
        CallStateCommon handler = (CallStateCommon) context.getCallFlow();
        handler.enterTransferWait((CallContext)context);
    }

    public void onRemoteInfo(app.call.events.CallContext context, int cause, String reason) {
        CallResult result = context.getResult();
        result.setCause(cause);
        result.setReason(reason);
        CallContext current = (CallContext) context;
        cleanupCall(current);
        CallStateCommon flow = (CallStateCommon) context.getCallFlow();
        int code = flow.mapCallResult(context, result);
        flow.transition(current, context.getCurrentState(), code, code);
    }

    /**
     * Ignored events only log a warning tagged with this state's summary; the result and the state
     * are left unchanged.
     */
    public void onDtmfSent(app.call.events.CallContext callContext, int length) {
        Logger.LOGW(getSummary(), "do nothing");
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

    /**
     * clearPending runs before attachInfo, so the info that gets attached is no longer pending.
     * updateCauseText reads the result that the calling handler has just filled in. clearCall runs
     * before the keypad, screen-wake and CPU-wake releases.
     */
    @Override
    protected void cleanupCall(CallContext context) {
        CallUi callUi = (CallUi) context.getCallUi();
        context.getCallInfo().clearPending();
        context.attachInfo(context.getCallInfo());
        callUi.updateCauseText(context.getResult(), context.getCallInfo());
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
        // A timeout stores cause 0 and passes 0 as the last transition argument instead of the
        // mapped code.
        flow.transition(current, context.getCurrentState(), code, 0);
    }
}
