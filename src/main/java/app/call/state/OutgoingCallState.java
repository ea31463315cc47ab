/*
 * Handles an outgoing call that a group call can interrupt. Ringing cancels any DTMF sending when
 * a call is active, and then the parent handles it. A call info change gives the handle to the
 * shared flow, starts the leading RTP and moves to TerminateDisconnectingState. A call info update
 * attaches a new telecom connection when telecom is enabled, before the parent handles the update.
 */
package app.call.state;

import app.call.CallHandle;
import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.TerminatingDisconnectState;
import app.call.view.LeadingRtp;
import app.log2.Logger;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;
import com.altaria.android.ims.call.ComApplication;

/**
 * OutgoingCallState - State 0910 of the call activity.
 */
public class OutgoingCallState extends TerminatingDisconnectState
{
    private static OutgoingCallState instance;

    public static CallEventAdapter getInstance()
    {
        if (instance == null) {
            instance = new OutgoingCallState();
            Logger.debug("CallActivity#State0910", "create");
        }
        return instance;
    }

    @Override
    public void onRinging(CallContext data)
    {
        // The DTMF cancel needs both an active call and a UI; the parent handles ringing in every
        // case.
        if (ComApplication.isCallActive()) {
            CallUi cuiView = (CallUi) data.getCallUi();
            if (cuiView != null) {
                cuiView.cancelDtmfSend();
            }
        }
        super.onRinging(data);
    }

    @Override
    public void onCallInfoChanged(CallContext data, CallHandle handle)
    {
        CallStateCommon common = (CallStateCommon) data.getCallFlow();
        common.groupIncoming(data, handle);

        LeadingRtp leadingRtp = data.getLeadingRtp();
        // Unlike GroupOutgoingState, this starts the leading RTP whether or not the call is a
        // conference.
        leadingRtp.startLeadingRtp(false, data.getNotifier().getLocalAddress(data.getParent()));
        data.setState(TerminateDisconnectingState.getInstance());
    }

    @Override
    public void onCallInfoUpdated(CallContext data, CallHandle handle)
    {
        if (ServiceUtil.isTelecomEnabled(data.getParent())) {
            app.call.state.CallContext stateCtx = (app.call.state.CallContext) data;
            SpbxTelecomConnection conn = new SpbxTelecomConnection(data.getParent(), stateCtx);
            stateCtx.setSession(conn);
        }

        // The new session is attached before the parent handles the update.
        super.onCallInfoUpdated(data, handle);
    }
}
