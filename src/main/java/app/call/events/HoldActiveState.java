/*
 * State 0720, the held call, is reached from HoldStartingState or HoldFinishingState. A hold
 * request passes its flag to the current leg's setHold and moves to HoldFinishingState. Flag
 * events are ignored, and everything else is inherited from the online state.
 */
package app.call.events;

import app.call.CallHandle;
import app.log2.Logger;

public class HoldActiveState extends OnlineActiveState {
    private static HoldActiveState instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new HoldActiveState();
            Logger.info("CallActivity#State0720", "create");
        }
        return instance;
    }

    @Override
    public String getName() {
        return "0720";
    }

    @Override
    public String getDescription() {
        return "Hold - Active";
    }

    @Override
    public String getSummary() {
        return "CallActivity#State0720"; //$NON-NLS-1$
    }

    @Override
    public void onHoldRequested(CallContext context, boolean enable) {
        CallHandle hold = context.getConnection(context.getStartId());
        hold.setHold(enable);
        context.setState(HoldFinishingState.getInstance());
    }

    @Override
    public void onFlagChanged(CallContext context, int type, boolean flag) {
        Logger.warn(getSummary(), "do nothing");
    }
}
