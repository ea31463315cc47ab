/*
 * A lazily created singleton state 1730 ("TransHold - Finishing"), entered from 1720 after a hold
 * request. It ignores hold requests and flag changes. An input-level event updates notification
 * 4099 with false, re-enables the hold, transfer, terminate and park controls, and returns to
 * 1610. A playback event marks hold as checked, re-enables hold, and moves back to 1720.
 */
package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.log2.Logger;

public class TransHoldFinishingState extends TransOnlineActiveState {
    private static TransHoldFinishingState instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new TransHoldFinishingState();
            Logger.info("CallActivity#State1730", "create");
        }
        return instance;
    }

    @Override
    public void onHoldRequested(CallContext context, boolean flag) {
        // Ignoring the request keeps a second hold toggle from reaching the session while this
        // state is current.
        Logger.debug(getSummary(), "do nothing");
    }

    @Override
    public void onFlagChanged(CallContext context, int param, boolean flag) {
        Logger.debug(getSummary(), "do nothing");
    }

    @Override
    public void onInputLevelChanged(CallContext context, int value) {
        {
            CallUi ui = (CallUi) context.getCallUi();
            ui.updateNotification(4099, false);
            // All four controls are turned back on before the context returns to 1610, where they
            // are expected to be usable.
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
    public void onPlaybackChanged(CallContext context, int value) {
        {
            CallUi ui = (CallUi) context.getCallUi();
            // Only the hold control is touched here. Transfer, terminate and park keep whatever
            // state they had in 1720.
            ui.setHoldChecked(true);
            ui.setHoldEnabled(true);
        }

        {
            context.setState(TransHoldActiveState2.getInstance());
        }
    }

    @Override
    public String getName() {
        return "1730";
    }

    @Override
    public String getDescription() {
        return "TransHold - Finishing";
    }

    @Override
    public String getSummary() {
        return "CallActivity#State1730";
    }

}
