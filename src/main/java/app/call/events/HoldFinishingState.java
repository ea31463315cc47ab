/*
 * State 0730 follows a hold change sent from HoldActiveState and ignores new hold requests and
 * flag events. A playback event checks and re-enables the hold button and goes back to
 * HoldActiveState. An input-level event updates notification 4099 with false, re-enables the
 * button and returns to OnlineActiveState. Both handlers use getCallUi without a null check, so a
 * call screen must be attached.
 */
package app.call.events;

import app.log2.Logger;

public class HoldFinishingState extends OnlineActiveState {
    private static HoldFinishingState instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new HoldFinishingState();
            Logger.info("CallActivity#State0730", "create");
        }
        return instance;
    }

    @Override
    public String getName() {
        return "0730";
    }

    @Override
    public String getDescription() {
        return "Hold - Finishing";
    }

    @Override
    public String getSummary() {
        return "CallActivity#State0730"; //$NON-NLS-1$
    }

    @Override
    public void onHoldRequested(CallContext context, boolean enable) {
        Logger.warn(getSummary(), "do nothing");
    }

    @Override
    public void onFlagChanged(CallContext context, int type, boolean flag) {
        Logger.warn(getSummary(), "do nothing");
    }

    @Override
    public void onPlaybackChanged(CallContext context, int flag) {
        CallUi ui = context.getCallUi();
        ui.setHoldChecked(true);
        ui.setHoldEnabled(true);
        context.setState(HoldActiveState.getInstance());
    }

    @Override
    public void onInputLevelChanged(CallContext context, int flag) {
            CallUi ui = context.getCallUi();
            ui.updateNotification(4099, false);
            ui.setHoldEnabled(true);
            context.setState(OnlineActiveState.getInstance());
    }
}
