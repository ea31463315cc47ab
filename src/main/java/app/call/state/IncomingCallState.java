/*
 * Treats a call-info change in this state as a group incoming call. groupIncoming sets up the
 * handle, a conference call also starts leading RTP on the local address, the transfer-dialing
 * flag is cleared and the state moves to IncomingAnswerState. Its single instance is created on
 * first use.
 */
package app.call.state;

import app.call.CallHandle;
import app.call.events.BusConnectedState;
import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.log2.Logger;

/**
 * Function code 0100 IncomingCallState
 */
public class IncomingCallState extends BusConnectedState {

    /**
     * returns instance of IncomingCallState.
     */
    public static CallEventAdapter getInstance() {

        if (instance == null) {
            instance = new IncomingCallState();
            Logger.debug(SUMMARY, "create");
        }

        return instance;
    }

    @Override
    public void onCallInfoChanged(CallContext callCtx, CallHandle call) {
        ((CallStateCommon) callCtx.getCallFlow()).groupIncoming(callCtx, call);
        
        // Leading RTP starts only for a conference call, with false as the first argument and the
        // resolver's local address for the service.
        if (((app.call.state.CallContext) callCtx).isConferenceCall()) {
            callCtx.getLeadingRtp().startLeadingRtp(false, callCtx.getResolver().getLocalAddress(callCtx.getParent()));
        }
        callCtx.setOnTransferDialing(false);
        callCtx.setState(IncomingAnswerState.getInstance());
    }

    private static IncomingCallState instance = null;
    private static final String SUMMARY = "CallActivity#State0100";
}
