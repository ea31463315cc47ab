/*
 * Terminates the current call while a group incoming call is bound, and uses IncomingAnswerState
 * for the events it leaves alone. A call info update attaches a new telecom connection when
 * telecom is enabled, before the parent resolves the incoming call. Status 5 moves to
 * IncomingAnswerState, and a received intent shows the cause, finishes setup, wakes the screen and
 * ends the call with group incoming handling.
 */
package app.call.state;

import android.content.Intent;

import app.call.CallHandle;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.log2.Logger;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;

/**
 * TerminateIncomingBindState - terminates the call while a group incoming call is bound.
 */
public class TerminateIncomingBindState extends IncomingAnswerState
{
    private static TerminateIncomingBindState instance;

    public static CallEventAdapter getInstance()
    {
        if (instance == null) {
            instance = new TerminateIncomingBindState();
            Logger.debug("CallActivity#State2900", "create");
        }
        return instance;
    }

    @Override
    public String getName()
    {
        return "2900";
    }

    @Override
    public String getDescription()
    {
        return "Terminate with GroupIncoming - BindWating";
    }

    @Override
    public String getSummary()
    {
        return "CallActivity#State2900";
    }

    @Override
    public void onCallInfoUpdated(CallContext data, CallHandle handle)
    {
        if (ServiceUtil.isTelecomEnabled(data.getParent())) {
            app.call.state.CallContext stateCtx = (app.call.state.CallContext) data;
            SpbxTelecomConnection conn = new SpbxTelecomConnection(data.getParent(), stateCtx);
            stateCtx.setSession(conn);
        }

        // The parent resolves the handle and moves to IncomingBindWaitingState on success, so the
        // session is in place first.
        super.onCallInfoUpdated(data, handle);
    }

    @Override
    public void onStatusChanged(CallContext data, int code, int lineId)
    {
        // Unlike IncomingBindWaitingState, status 5 here rejects nothing and only changes the
        // state.
        if (code == 5) {
            data.setState(IncomingAnswerState.getInstance());
        }
    }

    /**
     * onIntentReceived - starts the terminate procedure.
     */
    @Override
    public void onIntentReceived(CallContext data, Intent intent)
    {
        data.setStage(5);

        app.call.events.CallUi callUi = data.getCallUi();
        // The cause text is shown from the current result, and the end code below is computed from
        // that same result.
        callUi.updateCauseText(data.getCallResult(), data.getCallInfo());
        data.finishCallSetup();
        callUi.wakeupScreen(false);

        CallStateCommon common = (CallStateCommon) data.getCallFlow();
        int terminateCode = common.computeResultCode(data, data.getCallResult());
        common.endCallActionWithGroupIncoming(data, data.getStartId(), terminateCode, 0);
    }
}
