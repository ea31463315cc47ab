package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.log2.Logger;

/**
 * Function code 1140 TransUnholdStartingState
 */
public class TransUnholdStartingState extends VoiceMailCallState {

    /**
     * Returns an instance of TransUnholdStartingState.
     */
    public static CallEventAdapter getInstance() {

        // A single shared instance, created on first use.
        if (instance == null) {
            instance = new TransUnholdStartingState();
            Logger.debug(SUMMARY, "create");
        }

        return instance;
    }

    /**
     * Notification of Hold execution request
     */
    @Override
    public void onHoldRequested(CallContext callCtx, boolean hold) {
        // Hold requests and flag changes are ignored while the unhold is starting.
        Logger.warning(getSummary(), "do nothing");
    }

    /**
     * Flag has been changed
     */
    @Override
    public void onFlagChanged(CallContext callCtx, int flagType, boolean newFlags) {
        Logger.warning(getSummary(), "do nothing");
    }

    /**
     * Session in UNHOLD state
     */
    @Override
    public void onInputLevelChanged(CallContext callCtx, int queueType) {
        // Unhold succeeded: notification 4099 is cleared, hold is unchecked and controls are
        // enabled, then the state returns to VoiceMailCallState.
        Logger.debug(SUMMARY, "onSessionUnHold");

        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
        
        // Update UI
        callUi.updateNotification(4099, false);
        callUi.setHoldChecked(false);
        callUi.setHoldEnabled(true);
        callUi.setTransEnabled(true);
        callUi.setTerminateEnabled2(true);
        callUi.setParkEnabled(true);
        callCtx.setState(VoiceMailCallState.getInstance());
    }

    /**
     * UNHOLD failure state in session
     */
    @Override
    public void onPlaybackChanged(CallContext callCtx, int tone) {
        // Unhold failed: the same steps as success, except that hold stays checked, notification
        // 4099 stays shown and the state returns to the held 1120, because the call is still held.
        Logger.debug(SUMMARY, "onSessionUnHoldFailed");

        app.call.state.CallUi callUi = (app.call.state.CallUi) callCtx.getCallUi();
        
        // Update UI
        callUi.setHoldChecked(true);
        callUi.updateNotification(4099, true);
        callUi.setHoldEnabled(true);
        callUi.setTransEnabled(true);
        callUi.setTerminateEnabled2(true);
        callUi.setParkEnabled(true);
        callCtx.setState(TransHoldActiveState.getInstance());
    }

    @Override
    public String getName() {
        return "1140";
    }

    @Override
    public String getDescription() {
        return "TransUnhold - Starting";
    }

    @Override
    public String getSummary() {
        return SUMMARY;
    }

    private static TransUnholdStartingState instance = null;
    private static final String SUMMARY = "CallActivity#State1140";
}
