package app.call.state;

import android.content.Intent;

import app.call.CallHandle;
import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.CallResult;
import app.call.events.TerminatingBindingState;
import app.call.view.LeadingRtp;
import app.log2.Logger;
import com.altaria.android.ims.call.provider.CallInfo;

import java.io.IOException;

/**
 * IncomingBindWaitingState - incoming and group incoming calls wait for binding.
 */
public class IncomingBindWaitingState extends CallEventAdapter implements GroupCallActions
{
    private static IncomingBindWaitingState instance;

    public static CallEventAdapter getInstance()
    {
        if (instance == null) {
            instance = new IncomingBindWaitingState();
            Logger.debug("CallActivity#State3400", "create");
        }
        return instance;
    }

    @Override
    public String getName()
    {
        return "3400";
    }

    @Override
    public String getDescription()
    {
        return "Incoming & GroupIncoming - BindWating";
    }

    @Override
    public String getSummary()
    {
        return "CallActivity#State3400";
    }

    @Override
    public void onAnswerStarted(CallContext data)
    {
        LeadingRtp leadingRtp = data.getLeadingRtp();
        leadingRtp.stopLeadingRtp();

        // reject line 0
        CallHandle conn = data.getConnection(0);
        data.prepareCall();

        CallResult result = data.getCallResult();
        // The cause is 480 unless the reject throws, in which case -2 and the exception message
        // replace it.
        result.setCause(480);

        try {
            conn.rejectWithDefaultCode();
        } catch (IOException e) {
            result.setCause(-2);
            result.setReason(e.getMessage());
        }

        CallInfo callInfo = data.getCallInfo();
        // Pending is cleared only when it is set, and the call info is stored back either way.
        if (callInfo.isPending()) {
            callInfo.clearPending();
        }
        data.setCallInfo(callInfo);
        data.setState(GroupIncomingCallState.getInstance());
    }

    @Override
    public void onCallFailed(CallContext data, int channelId, int cause, String reason)
    {
        // Each channel takes its own exit; e.g. channel 0 with cause 487 prepares the call before
        // rejecting, while cause 486 on channel 0 rejects without preparing, and channel 5 only
        // logs.
        switch (channelId) {
        case 0 :
            CallResult result = data.getCallResult();
            result.setCause(cause);
            result.setReason(reason);

            if (cause == 487) {
                data.prepareCall();
            }
            rejectIncoming(data);
            break;
        case 1 :
            reportBusy(data);
            break;
        default :
            Logger.warn("CallActivity#State3400", "Invalid channel");
            break;
        }
    }

    @Override
    public void onTimerUpdated(CallContext data, int channelId, int timeCount)
    {
        switch (channelId) {
        case 0:
            // On channel 0 the third argument is stored as the cause.
            data.getCallResult().setCause(timeCount);
            rejectIncoming(data);
            break;
        case 1:
            reportBusy(data);
            break;
        default :
            Logger.warn("CallActivity#State3400", "Invalid channel");
            break;
        }
    }

    @Override
    public void onProgressChanged(CallContext data, int routing)
    {
        // Routing 1 clears both routes, 2 selects the speaker and 3 selects wired; both flags are
        // set in each case, so at most one is on.
        switch (routing) {
        case 2:
            data.setSpeakerRoute(true);
            data.setWiredRoute(false);
            break;
        case 1:
            data.setSpeakerRoute(false);
            data.setWiredRoute(false);
            break;
        case 3:
            data.setSpeakerRoute(false);
            data.setWiredRoute(true);
            break;
        default:
            Logger.warn(getSummary(), "Unknown Routing type");
            break;
        }
    }

    @Override
    public void onStatusChanged(CallContext data, int code, int lineId)
    {
        // Only status 5 acts. It makes the same reject as onAnswerStarted, but it leaves the
        // leading RTP running and goes to IncomingAnswerState; other codes and the line id are
        // ignored.
        if (code == 5) {
            CallHandle conn = data.getConnection(0);
            data.prepareCall();

            CallResult result = data.getCallResult();
            result.setCause(480);

            try {
                conn.rejectWithDefaultCode();
            } catch (IOException e) {
                result.setCause(-2);
                result.setReason(e.getMessage());
            }

            CallInfo callInfo = data.getCallInfo();
            if (callInfo.isPending()) {
                callInfo.clearPending();
            }
            data.setCallInfo(callInfo);
            data.setState(IncomingAnswerState.getInstance());
        }
    }

    @Override
    public void onIntentReceived(CallContext data, Intent intent)
    {
        data.setStage(5);

        data.getCallFlow().prepareIncoming(data);

        LeadingRtp leadingRtp = data.getLeadingRtp();

        leadingRtp.startLeadingRtp(false, data.getNotifier().getLocalAddress(data.getParent()));

        if (leadingRtp.getControlPort() > 0) {
            data.sendEvent(3, 0, data.getLeadingRtp().getControlPort());
            data.setState(IncomingWaitingSessionState.getInstance());
        } else {
            data.getCallFlow().startSession(data, 0);
            data.setState(AnswerWaitingState.getInstance());
        }
    }

    @Override
    public void onPrivacyChanged(CallContext data)
    {
        // A privacy change takes the same path as a timeout.
        onTimeout(data);
    }

    /**
     * onTimeout - stops both lines and ends the call.
     */
    @Override
    public void onTimeout(CallContext data)
    {
        data.prepareCall();

        CallResult result = data.getCallResult();
        CallInfo callInfo = data.getCallInfo();

        CallHandle connLine1 = data.getConnection(0);
        CallHandle connLine2 = data.getConnection(1);

        result.setCause(480);

        try {
            connLine1.stop();

            callInfo.setType(1);
            callInfo.clearPending();
        } catch (IOException e) {
            result.setCause(-2);
            result.setReason(e.getMessage());
        }

        try {
            connLine2.stop();
        } catch (IOException e) {
        }

        endCall(data);
    }

    /**
     * rejectIncoming - clears the call info and moves to the terminate state.
     */
    protected void rejectIncoming(CallContext data)
    {
        CallInfo callInfo = data.getCallInfo();
        if (callInfo.isPending()) {
            callInfo.clearPending();
        }

        data.setCallInfo(callInfo);
        // Connection type 0 is set on each exit through rejectIncoming and endCall.
        data.setConnectionType(0);
        data.setState(TerminateIncomingBindState.getInstance());
    }

    /**
     * reportBusy - stops the call timer and moves to the notifying state.
     */
    protected void reportBusy(CallContext data)
    {
        // Unlike the other two exits, this one leaves the call info and connection type as they
        // are.
        app.call.state.CallContext stateCtx = (app.call.state.CallContext) data;
        stateCtx.stopCallTimer();
        data.setState(NotifyingCallState.getInstance());
    }

    /**
     * endCall - stops the call timer, clears the call info and moves to the
     * terminating state.
     *
     * @param data : CallContext
     */
    protected void endCall(CallContext data)
    {
        app.call.state.CallContext stateCtx = (app.call.state.CallContext) data;
        stateCtx.stopCallTimer();

        CallInfo callInfo = data.getCallInfo();
        if (callInfo.isPending()) {
            callInfo.clearPending();
        }

        data.setCallInfo(callInfo);
        data.setConnectionType(0);
        data.setState(TerminatingBindingState.getInstance());
    }
}
