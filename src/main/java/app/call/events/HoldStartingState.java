/*
 * State 0710 follows a hold request from OnlineActiveState and ignores further hold requests until
 * an outcome arrives. A codec event updates notification 4099 with true, re-enables the hold
 * button and moves to HoldActiveState. A ringing event unchecks and re-enables the button and
 * returns to OnlineActiveState. Both paths need a call screen attached.
 */
package app.call.events;

import app.log2.Logger;

public class HoldStartingState extends OnlineActiveState {
    private static HoldStartingState instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new HoldStartingState();
            Logger.info("CallActivity#State0710", "create");
        }
        return instance;
    }

    @Override
    public String getSummary() {
        return "CallActivity#State0710"; //$NON-NLS-1$
    }

    @Override
    public String getName() {
        return "0710";
    }

    @Override
    public String getDescription() {
        return "Hold - Starting";
    }

    @Override
    public void onHoldRequested(CallContext context, boolean enable) {
        Logger.warn(getSummary(), "do nothing");
    }

    @Override
    public void onCodecChanged(CallContext context, int value) {
        CallUi ui = context.getCallUi();
        ui.updateNotification(4099, true);
        ui.setHoldEnabled(true);
        context.setState(HoldActiveState.getInstance());
    }

    @Override
    public void onRingingChanged(CallContext context, int value) {
        CallUi ui = context.getCallUi();
        ui.setHoldChecked(false);
        ui.setHoldEnabled(true);
        context.setState(OnlineActiveState.getInstance());
    }
}
