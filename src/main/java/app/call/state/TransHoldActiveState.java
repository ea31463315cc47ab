package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.log2.Logger;

/**
 * Function code 1120 TransHoldActiveState
 */
public class TransHoldActiveState extends VoiceMailCallState {

    /**
     * returns instance of TransHoldActiveState.
     */
    public static CallEventAdapter getInstance() {

        // A single shared instance, created on first use.
        if (instance == null) {
            instance = new TransHoldActiveState();
            Logger.debug(SUMMARY, "create");
        }

        return instance;
    }

    /**
     * Notification of Hold execution request
     */
    @Override
    public void onHoldRequested(CallContext callCtx, boolean hold) {
        // The hold button releases the hold, as the dialer's cancel does, and the unhold result is
        // awaited in 1140. Flag, codec, ringing and transfer-cancel events are dropped here.
        callCtx.getConnection(callCtx.getStartId()).setHold(hold);
        callCtx.setState(TransUnholdStartingState.getInstance());
    }

    /**
     * Flag has been changed
     */
    @Override
    public void onFlagChanged(CallContext callCtx, int flagType, boolean newFlags) {
        Logger.warning(getSummary(), "do nothing");
    }

    /**
     * Session in HOLD state
     */
    @Override
    public void onCodecChanged(CallContext callCtx, int queueType) {
        // Hold already completed, so a repeat event is ignored.
        Logger.debug(SUMMARY, "onSessionHold - do nothing");
    }

    /**
     * Holding failure state in session
     */
    @Override
    public void onRingingChanged(CallContext callCtx, int tone) {
        Logger.debug(SUMMARY, "onSessionHoldFailed - do nothing");
    }

    /**
     * Canceling Spbx Transfer
     */
    @Override
    public void onTransferCancelled(CallContext callCtx) {
        // A SmartPBX transfer cancel is not acted on while held.
        Logger.warning(getSummary(), "onTransCancelSmartPBX do nothing");
    }

    @Override
    public String getName() {
        return "1120";
    }

    @Override
    public String getDescription() {
        return "TransHold - Active";
    }

    @Override
    public String getSummary() {
        return SUMMARY;
    }

    private static TransHoldActiveState instance = null;
    private static final String SUMMARY = "CallActivity#State1120";
}
