/*
 * Singleton state for a call being connected, built on HoldFinishingState. An input-level change
 * updates the notification, re-enables hold, transfer and park, and switches to the voice-mail
 * state. A session diagnostic with status 1 and at least one related call starts a delayed
 * termination; otherwise the superclass handles it. Recording and echo changes are reported to the
 * telecom connection when ServiceUtil is enabled. Quality and RTP-stats events update the
 * displayed caller details from the matching stream.
 */
package app.call.state;

import app.call.events.CallEventAdapter;
import app.call.events.HoldFinishingState;
import app.log2.Logger;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;

public class ConnectingCallState extends HoldFinishingState {

    private static ConnectingCallState instance;

    public static CallEventAdapter getInstance() {
        if (instance==null) {
            instance = new ConnectingCallState();
            Logger.LOGI("CallActivity#State0730", "create");
        }
        return instance;
    }

    /**
     * Timer updates delivered to this state are only logged; diagnostics that fall through call
     * the superclass version directly.
     */
    public void onTimerUpdated(app.call.events.CallContext args, int timer, int cause) {
        Logger.LOGD(getSummary(), "do nothing");
    }

    /**
     * Example: status 1 with one related call stores the cause, disables controls and DTMF, ends
     * the call UI, starts timer 100 with count 1 and enters DelayTerminateState. With zero related
     * calls, even status 1 falls through to the superclass timer handling.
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
     * The notification and controls are updated before the state switch, so the voice-mail state
     * inherits hold, transfer and park as enabled.
     */
    public void onInputLevelChanged(app.call.events.CallContext context, int level) {
        CallUi callUi = (CallUi) context.getCallUi();
        callUi.updateNotification(4099,false);
        callUi.setHoldEnabled(true);
        callUi.setTransEnabled(true);
        callUi.setParkEnabled(true);
        context.setState(VoiceMailCallState.getInstance());
    }

    /**
     * After the superclass has handled the change, the session gets status 2 for recording and 1
     * for not recording, but only when the service is enabled.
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
     * Echo maps to session status 3 when on and 1 when off, reported only if ServiceUtil is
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
     * A quality value for an unknown stream id is ignored.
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
     * Type 0 updates the remote number from the caller's name and type 1 updates the photo; other
     * types and missing streams are ignored.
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
