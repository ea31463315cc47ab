/*
 * A lazily created singleton state 1720 ("TransHold - Active"). It is entered from 1710 on a codec
 * event, from 1730 on a playback event, and from 1610 on a flag change. A hold request forwards
 * the flag to the second session of the transfer control and moves to 1730. Flag changes are
 * ignored, and every other event uses the TransOnlineActiveState handlers.
 */
package app.call.state;

import app.call.CallTransferControl;
import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.log2.Logger;

public class TransHoldActiveState2 extends TransOnlineActiveState {
    private static TransHoldActiveState2 instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new TransHoldActiveState2();
            Logger.info("CallActivity#State1720", "create");
        }
        return instance;
    }

    @Override
    public void onHoldRequested(CallContext context, boolean flag) {
        {
            CallTransferControl ctrl = (CallTransferControl) context.getCallControl().getCallTransferControl();
            // The flag is passed through unchanged, so this one path both sets and releases hold.
            // The state advances to 1730 whatever the value.
            ctrl.getCall2Session().setHold(flag);
        }

        {
            context.setState(TransHoldFinishingState.getInstance());
        }
    }

    @Override
    public void onFlagChanged(CallContext context, int param, boolean flag) {
        // This replaces the inherited flag handler, which would otherwise move to this same state
        // again.
        Logger.debug(getSummary(), "do nothing");
    }

    @Override
    public String getName() {
        return "1720";
    }

    @Override
    public String getDescription() {
        return "TransHold - Active";
    }

    @Override
    public String getSummary() {
        return "CallActivity#State1720";
    }

}
