/*
 * Idle state that answers a call-info change the same way IncomingCallState does. It runs
 * groupIncoming, starts leading RTP for a conference call, clears transfer dialing and moves to
 * IncomingAnswerState. Its single instance is created on first use.
 */
package app.call.state;

import app.call.CallHandle;
import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.IdleState;
import app.log2.Logger;

/**
 * Function code 0000 SpbxIdleState
 */
public class SpbxIdleState extends IdleState {

    /**
     * Returns an instance of SpbxIdleState.
     */
    public static CallEventAdapter getInstance() {

        if (instance == null) {
            instance = new SpbxIdleState();
            Logger.debug(SUMMARY, "create");
        }

        return instance;
    }

    @Override
    public void onCallInfoChanged(CallContext callCtx, CallHandle call) {
        ((CallStateCommon) callCtx.getCallFlow()).groupIncoming(callCtx, call);
        
        // Only a conference call starts leading RTP, and the transfer-dialing flag is then cleared
        // for every call.
        if (((app.call.state.CallContext) callCtx).isConferenceCall()) {
            callCtx.getLeadingRtp().startLeadingRtp(false, callCtx.getResolver().getLocalAddress(callCtx.getParent()));
        }
        callCtx.setOnTransferDialing(false);
        callCtx.setState(IncomingAnswerState.getInstance());
    }

    private static SpbxIdleState instance = null;
    private static final String SUMMARY = "CallActivity#State0000";
}
