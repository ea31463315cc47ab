/*
 * A lazily created singleton state 1710 ("TransHold - Starting"), entered from 1610 after its hold
 * request has been sent to the second session. It ignores further hold requests and flag changes.
 * A codec event updates notification 4099 with true, re-enables hold, and moves to 1720. A ringing
 * event unchecks hold, re-enables hold, transfer, terminate and park, and returns to 1610.
 */
package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.log2.Logger;

public class TransHoldStartingState2 extends TransOnlineActiveState {
    private static TransHoldStartingState2 instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new TransHoldStartingState2();
            Logger.info("CallActivity#State1710", "create");
        }
        return instance;
    }

    @Override
    public void onHoldRequested(CallContext context, boolean flag) {
        // A hold toggle arriving here is dropped, so only the first request sent from 1610 is in
        // flight.
        Logger.debug(getSummary(), "do nothing");
    }

    @Override
    public void onFlagChanged(CallContext context, int param, boolean flag) {
        Logger.debug(getSummary(), "do nothing");
    }

    @Override
    public void onCodecChanged(CallContext context, int value) {
        {
            CallUi ui = (CallUi) context.getCallUi();
            // Terminate is left disabled on this path, because 1610 turned it off before entering
            // this state.
            ui.updateNotification(4099, true);
            ui.setHoldEnabled(true);
        }

        {
            context.setState(TransHoldActiveState2.getInstance());
        }
    }

    @Override
    public void onRingingChanged(CallContext context, int value) {
        {
            CallUi ui = (CallUi) context.getCallUi();
            // Hold is shown unchecked, and all four controls are re-enabled, including the
            // terminate control that 1610 had disabled.
            ui.setHoldChecked(false);
            ui.setHoldEnabled(true);
            ui.setTransEnabled(true);
            ui.setTerminateEnabled2(true);
            ui.setParkEnabled(true);
        }

        {
            context.setState(TransOnlineActiveState.getInstance());
        }
    }

    @Override
    public String getName() {
        return "1710";
    }

    @Override
    public String getDescription() {
        return "TransHold - Starting";
    }

    @Override
    public String getSummary() {
        return "CallActivity#State1710";
    }

}
