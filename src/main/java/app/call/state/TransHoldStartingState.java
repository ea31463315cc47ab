/*
 * Waits for the result of a hold started during a transfer. A hold success (onCodecChanged)
 * resumes transfer dialing, checks hold, shows notification 4099 and moves to 1120. A failure
 * (onRingingChanged) unchecks hold, re-enables the hold, transfer, terminate and park buttons and
 * returns to VoiceMailCallState. Its single instance is created on first use.
 */
package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.log2.Logger;

/**
 * Function code 1110 TransHoldStartingState
 */
public class TransHoldStartingState extends VoiceMailCallState {

    /**
     * Returns an instance of TransHoldStartingState.
     */
    public static CallEventAdapter getInstance() {

        if (instance == null) {
            instance = new TransHoldStartingState();
            Logger.debug(SUMMARY, "create");
        }

        return instance;
    }

    /**
     * Notification of Hold execution request
     */
    @Override
    public void onHoldRequested(CallContext callCtx, boolean hold) {
        // A further hold press while this hold's result is pending is only logged, so no second
        // request is sent.
        Logger.warning(getSummary(), "do nothing");
    }

    /**
     * Flag has been changed
     */
    @Override
    public void onFlagChanged(CallContext callCtx, int flagType, boolean newFlags) {
        // Flag changes are ignored while the hold is pending.
        Logger.warning(getSummary(), "do nothing");
    }

    /**
     * Session in HOLD state
     */
    @Override
    public void onCodecChanged(CallContext callCtx, int queueType) {
        Logger.debug(SUMMARY, "onSessionHold");

        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();

        // Update UI
        callUi.resumeTransferDialing();
        callUi.setHoldChecked(true);
        // Hold stays enabled, so in 1120 the hold button can release the hold.
        callUi.setHoldEnabled(true);
        callUi.updateNotification(4099, true);
        
        callCtx.setState(TransHoldActiveState.getInstance());
    }

    /**
     * Holding failure state in session
     */
    @Override
    public void onRingingChanged(CallContext callCtx, int tone) {
        Logger.debug(SUMMARY, "onSessionHoldFailed");

        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();

        // Update UI
        callUi.setHoldChecked(false);
        // On failure the call is not held, so hold is unchecked and the buttons are re-enabled
        // before the return to the plain call state.
        callUi.setHoldEnabled(true);
        callUi.setTransEnabled(true);
        callUi.setTerminateEnabled2(true);
        callUi.setParkEnabled(true);
        callCtx.setState(VoiceMailCallState.getInstance());
    }

    @Override
    public String getName() {
        return "1110";
    }

    @Override
    public String getDescription() {
        return "TransHold - Starting";
    }

    @Override
    public String getSummary() {
        return SUMMARY;
    }

    private static TransHoldStartingState instance = null;
    private static final String SUMMARY = "CallActivity#State1110";
}
