/*
 * Singleton state for a connected call, built on HoldStartingState. A ringing change re-enables
 * hold, transfer and park and switches to the voice-mail state. A session diagnostic with status 1
 * and at least one related call starts a delayed termination; otherwise the superclass handles it.
 * Recording and echo changes are reported to the telecom connection when ServiceUtil is enabled.
 * Quality and RTP-stats events refresh the displayed number, name or photo from the matching
 * stream's caller info.
 */
package app.call.state;

import app.call.events.CallEventAdapter;
import app.call.events.HoldStartingState;
import app.log2.Logger;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;

public class ConnectedCallState extends HoldStartingState {

    private static ConnectedCallState instance;

    public static CallEventAdapter getInstance() {
        if (instance==null) {
            instance = new ConnectedCallState();
            Logger.LOGI("CallActivity#State0710", "create");
        }
        return instance;
    }

    /**
     * The controls are reset before setState, so the voice-mail state starts with hold unchecked
     * and hold, transfer and park enabled.
     */
    public void onRingingChanged(app.call.events.CallContext context, int ringing) {
        CallUi callUi = (CallUi) context.getCallUi();
        callUi.setHoldChecked(false);
        callUi.setHoldEnabled(true);
        callUi.setTransEnabled(true);
        callUi.setParkEnabled(true);
        context.setState(VoiceMailCallState.getInstance());
    }

    public void onTimerUpdated(app.call.events.CallContext args, int timer, int cause) {
        Logger.LOGD(getSummary(), "do nothing");
    }

    /**
     * Example: status 1 with two related calls stores the cause, disables the controls, ends the
     * call UI, starts timer 100 with count 2 and moves to DelayTerminateState. Any other status,
     * or zero related calls, goes to the superclass onTimerUpdated with port and cause. That call
     * skips this class's no-op override.
     */
    public void onSessionDiagnostic(app.call.events.CallContext context, int port, int cause, int status) {
        CallContext current = (CallContext) context;
        int activeCount = current.countRelatedCalls(current);
        if (status==1 && activeCount>0) {
            current.getResult().setCause(cause);
            CallUi callUi = (CallUi) current.getCallUi();
            callUi.disableAllControlsAlt(current);
            callUi.cancelDtmfSend();
            callUi.finishCallAndReturn();
            callUi.stopKeypadIfOpen();
            current.startTimer(100, 0, activeCount);
            current.setState(DelayTerminateState.getInstance());
        } else {
            super.onTimerUpdated(current, port, cause);
        }
    }

    /**
     * The superclass runs first. When the service is enabled, the session is then told status 2
     * while recording and 1 when recording stops.
     */
    public void onRecordingChanged(app.call.events.CallContext context, boolean recording) {
        super.onRecordingChanged(context, recording);
        context.getCallControl();
        if (ServiceUtil.isEnabled(context.getParent())) {
            SpbxTelecomConnection session = ((CallContext) context).getSession();
            if (recording) {
                ServiceUtil.notifyStatus(context.getParent(),session, 2);
            } else {
                ServiceUtil.notifyStatus(context.getParent(),session, 1);
            }
        }
    }

    /**
     * Echo on reports status 3 and echo off reports status 1, again only when ServiceUtil is
     * enabled.
     */
    public void onEchoChanged(app.call.events.CallContext args, boolean echo) {
        super.onEchoChanged(args, echo);
        args.getCallControl();
        if (ServiceUtil.isEnabled(args.getParent())) {
            SpbxTelecomConnection session = ((CallContext) args).getSession();
            if (echo) {
                ServiceUtil.notifyStatus(args.getParent(),session, 3);
            } else {
                ServiceUtil.notifyStatus(args.getParent(),session, 1);
            }
        }
    }

    /**
     * If no stream matches the id, the quality change is dropped without any display update.
     */
    public void onQualityChanged(app.call.events.CallContext context, int id, int quality) {
        CallContext current = (CallContext) context;
        CallerInfoFetcher caller = current.getStream(id);
        if (caller!=null) {
            CallStateCommon flow = (CallStateCommon) context.getCallFlow();
            flow.showSpbxNumber(current, quality, caller);
        }
    }

    /**
     * Type 0 shows the caller's name as the remote number and type 1 shows the caller's photo. Any
     * other type, or a missing stream, changes nothing.
     */
    public void onRtpStatsUpdated(app.call.events.CallContext context, int id, int type) {
        CallContext current = (CallContext) context;
        CallerInfoFetcher caller = current.getStream(id);
        if (caller!=null) {
            CallStateCommon flow = (CallStateCommon) context.getCallFlow();
            switch (type) {
                case 0:
                    flow.showRemoteNumber(current, caller.getName());
                    break;
                case 1:
                    flow.showPhoto(current, caller.getPhoto());
                    break;
                default:
                    break;
            }
        }
    }
}
