/*
 * Singleton state for an incoming group call before it is bound. An accept intent stops the
 * leading RTP, invites connection 1, sets audio routing and telecom status, starts the call, and
 * then either waits in a guard state or saves the call info and ends. Error responses, timer
 * updates, privacy changes and timeouts each store a cause and go through returnToIdle to the
 * terminating-binding state. A call-info update tries to accept the incoming call and, on success,
 * waits for the bind.
 */
package app.call.state;

import android.content.Intent;

import app.call.CallControl;
import app.call.CallHandle;
import app.call.events.CallEventAdapter;
import app.call.events.CallResult;
import app.call.events.CallUi;
import app.call.events.TerminatingBindingState;
import app.call.ui.CallStateHandler;
import app.call.view.LeadingRtp;
import locator.ServiceLocator;
import app.log2.Logger;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;
import com.altaria.android.ims.call.provider.CallInfoProvider;
import com.altaria.android.ims.call.provider.CallInfo;
import java.io.IOException;

/**
 * Group incoming call state waiting for the bind.
 */
public class GroupIncomingCallState extends CallEventAdapter implements GroupCallActions {

    private static GroupIncomingCallState instance;

    public static CallEventAdapter getInstance() {
        if (instance==null) {
            instance = new GroupIncomingCallState();
            Logger.LOGI("CallActivity#State2400", "create");
        }
        return instance;
    }

    /**
     * Shared exit for the failure handlers. The call timer stops, connection 1 is passed to
     * onInvited, the step becomes 1, and the state moves to TerminatingBindingState with the cause
     * the caller stored.
     */
    protected void returnToIdle(app.call.events.CallContext context) {
        ((CallContext) context).stopCallTimer();
        CallStateCommon handler = (CallStateCommon) context.getCallFlow();
        handler.onInvited(context,context.getConnection(1));
        context.setStep(1);
        context.setState(TerminatingBindingState.getInstance());
    }

    @Override
    public void onCallInfoUpdated(app.call.events.CallContext context, CallHandle incoming) {
        // Phase 5 is set before the accept attempt and stays set even on failure. On failure the
        // state does not change and only a warning is logged.
        context.setPhase(5);
        CallStateCommon handler = (CallStateCommon) context.getCallFlow();
        if (handler.acceptIncoming(context,incoming)==true) {
            context.setMode(0);
            context.setState(IncomingBindWaitingState.getInstance());
        } else {
            Logger.LOGW("CallActivity#State2400", "failed to incoming call");
        }
    }

    public void onErrorResponse(app.call.events.CallContext context, int stream, int cause, String reason) {
        context.getResult().setCause(cause);
        returnToIdle(context);
    }

    public void onTimerUpdated(app.call.events.CallContext context, int id, int timer) {
        // The timer value itself becomes the cause before the state returns to idle.
        context.getResult().setCause(timer);
        returnToIdle(context);
    }

    public String getName() {
        return "2400";
    }

    public String getDescription() {
        return "GroupIncoming - BindWating";
    }

    public String getSummary() {
        return "CallActivity#State2400";
    }

    @Override
    public void onStatusChanged(app.call.events.CallContext context, int status, int id) {
        // Only status 5 stops the timer and the call; the state is left as it is, and every other
        // status is ignored.
        if (status==5) {
            ((CallContext) context).stopCallTimer();
            context.stopCall();
        }
    }

    @Override
    public void onIntentReceived(app.call.events.CallContext context, Intent incoming) {
        // Leading RTP and the call timer stop before the invite, and prepareCall runs before
        // routing. If setRouting, resetSound, start or startCall throws IOException, control goes
        // to handleBindError. When the service is enabled, status 3 is reported with a Bluetooth
        // view refresh if Bluetooth is available; otherwise status 1.
        LeadingRtp leadingRtp = context.getLeadingRtp();
        leadingRtp.stopLeadingRtp();
        context.setPhase(5);
        CallContext current = (CallContext) context;
        current.stopCallTimer();
        CallHandle call = context.getConnection(1);
        CallControl control = context.getCallControl();
        CallStateCommon handler = (CallStateCommon) context.getCallFlow();
        context.getCallUi();
        handler.onInvited(context,call);
        context.prepareCall();
        try {
            control.setRouting(1);
            if (ServiceUtil.isEnabled(context.getParent())) {
                SpbxTelecomConnection session = ((CallContext) context).getSession();
                if (session.isBluetoothAvailable()) {
                    ServiceUtil.notifyStatus(context.getParent(),session, 3);
                    session.refreshBluetoothView();
                } else {
                    ServiceUtil.notifyStatus(context.getParent(),session, 1);
                }
            }
            control.resetSound();
            call.start();
            startCall(current);
        } catch (IOException ioe) {
            handleBindError(context, ioe);
        }
    }

    @Override
    public void onPrivacyChanged(app.call.events.CallContext context) {
        CallHandle call = context.getConnection(1);
        CallResult result = context.getResult();
        // The cause starts as -3. If rejecting throws, it becomes -2 with the exception message.
        // returnToIdle runs in both cases.
        result.setCause(-3);
        try {
            call.rejectWithDefaultCode();
        } catch (IOException ioe) {
            result.setCause(-2);
            result.setReason(ioe.getMessage());
        }
        returnToIdle(context);
    }

    /**
     * The pending flag is cleared only when set. The connection session is cleaned up before
     * mapping, and transition receives 1 and 0 in place of the current state and the second code.
     */
    protected void handleBindError(app.call.events.CallContext context, IOException ioe) {
        CallResult result = context.getResult();
        result.setCause(-2);
        result.setReason(ioe.getMessage());
        if (context.getCallInfo().isPending()) {
            context.getCallInfo().clearPending();
        }
        context.attachInfo(context.getCallInfo());
        CallUi callUi = context.getCallUi();
        callUi.updateCauseText(context.getResult(),context.getCallInfo());
        context.clearCall();
        callUi.wakeupScreen(false);
        callUi.setCpuWake(false);
        context.getConnection(1).cleanupSession();
        CallStateCommon flow = (CallStateCommon) context.getCallFlow();
        int code = flow.mapCallResult(context,result);
        flow.transition(context, 1, code, 0);
    }

    public void onTimeout(app.call.events.CallContext context) {
        CallHandle call = context.getConnection(1);
        CallResult result = context.getResult();
        // A timeout rejects with cause 480. A rejection failure replaces that with -2 and the
        // message before returnToIdle.
        result.setCause(480);
        try {
            call.rejectWithDefaultCode();
        } catch (IOException ioe) {
            result.setCause(-2);
            result.setReason(ioe.getMessage());
        }
        returnToIdle(context);
    }

    /**
     * With a secondary port above zero, timer 4 starts with that port and the state moves to
     * ChannelGuardedState0415. Otherwise the call info is saved, and type 3 is stored as type 1
     * first. For example, port 0 and type 3 save type 1 and then call onCallEnded with 1.
     */
    protected void startCall(app.call.events.CallContext context) {
        CallUi callUi = context.getCallUi();
        callUi.updateCallInfo(100);
        context.getCallUi().startKeyGuard();
        LeadingRtp rtp = context.getLeadingRtp();
        if (rtp.getSecondaryPort()>0) {
            context.startTimer(4, 1, rtp.getSecondaryPort());
            context.setState(ChannelGuardedState0415.getInstance());
        } else {
            CallInfo info = context.getCallInfo();
            if (info.getType()==3) {
                info.setType(1);
            }
            ((CallInfoProvider) ServiceLocator.getService(8)).save(context.getParent(),info);
            CallStateHandler handler = (CallStateHandler) context.getCallFlow();
            handler.onCallEnded(context,1);
        }
    }

}
