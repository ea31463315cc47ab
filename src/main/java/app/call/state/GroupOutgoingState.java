/*
 * Handles a group call that arrives while this call is outgoing. A call info change hands the new
 * handle to the shared flow, starts the leading RTP for a conference call, and moves to
 * TerminateIncomingBindState. A call info update first attaches a new telecom connection to the
 * context when telecom is enabled, and then lets the parent state handle the update.
 */
package app.call.state;

import app.call.CallHandle;
import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.TerminatingBindingState;
import app.call.view.LeadingRtp;
import app.log2.Logger;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;

/**
 * GroupOutgoingState - State 0900 of the call activity.
 */
public class GroupOutgoingState extends TerminatingBindingState
{
    private static GroupOutgoingState instance;

    public static CallEventAdapter getInstance()
    {
        if (instance == null) {
            instance = new GroupOutgoingState();
            Logger.debug("CallActivity#State0900", "create");
        }
        return instance;
    }

    @Override
    public void onCallInfoChanged(CallContext data, CallHandle handle)
    {
        CallStateCommon common = (CallStateCommon) data.getCallFlow();
        common.groupIncoming(data, handle);

        app.call.state.CallContext stateCtx = (app.call.state.CallContext) data;

        // Only a conference call starts the leading RTP here; the state changes either way.
        if (stateCtx.isConferenceCall()) {
            LeadingRtp leadingRtp = data.getLeadingRtp();
            leadingRtp.startLeadingRtp(false, data.getNotifier().getLocalAddress(data.getParent()));
        }
        data.setState(TerminateIncomingBindState.getInstance());
    }

    @Override
    public void onCallInfoUpdated(CallContext data, CallHandle handle)
    {
        if (ServiceUtil.isTelecomEnabled(data.getParent())) {
            app.call.state.CallContext stateCtx = (app.call.state.CallContext) data;
            // A new connection replaces any session the context held, and it is in place before
            // the parent sees the update.
            SpbxTelecomConnection conn = new SpbxTelecomConnection(data.getParent(), stateCtx);
            stateCtx.setSession(conn);
        }

        super.onCallInfoUpdated(data, handle);
    }
}
