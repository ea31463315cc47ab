/*
 * Handles events while the transfer hold is starting. When the hold completes, through a codec
 * change or a hangup request handled the same way, it updates the notification, resumes transfer
 * dialing and moves to HoldActiveState. A ringing change instead restores the hold, transfer and
 * park controls, stops recording and falls back to VoiceMailCallState. On connection the call ends
 * with a computed code, and error text or messages go to the parent's timer handler with -2.
 */
package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.CallResult;
import app.log2.Logger;

/**
 * HoldStartingState - transfer hold is starting.
 */
public class HoldStartingState extends VoiceMailCallState
{
    private static HoldStartingState instance;

    public static CallEventAdapter getInstance()
    {
        if (instance == null) {
            instance = new HoldStartingState();
            Logger.debug("CallActivity#State0810", "create");
        }
        return instance;
    }

    @Override
    public String getName()
    {
        return "0810";
    }

    @Override
    public String getDescription()
    {
        return "TransHold - Starting";
    }

    @Override
    public String getSummary()
    {
        return "CallActivity#State0810";
    }

    @Override
    public void onConnected(CallContext data)
    {
        CallResult result = data.getCallResult();

        try {
            // Cause 0 stands unless finishing the record throws, in which case -2 and the
            // exception message replace it before the release.
            result.setCause(0);

            CallUi callUi = (CallUi) data.getCallUi();
            callUi.finishCallRecord();
        } catch (IllegalStateException e) {
            result.setCause(-2);
            result.setReason(e.getMessage());
        }

        // This runs this class's own release, which stops recording before the parent release.
        releaseCall(data);
        CallStateCommon common = (CallStateCommon) data.getCallFlow();
        int resultCode = common.computeResultCode(data, result);
        common.endCallWithCode(data, data.getStartId(), resultCode, 0);
    }

    @Override
    public void onFlagChanged(CallContext data, int newFlag, boolean hasModified)
    {
        CallUi callUi = (CallUi) data.getCallUi();
        // Recording stops before the parent handles the flag change.
        callUi.stopCallRecording();
        super.onFlagChanged(data, newFlag, hasModified);
    }

    @Override
    public void onErrorText(CallContext data, int informId, String message)
    {
        // Passes the start id as the channel and -2 as the third argument, the same as the message
        // handler below.
        super.onTimerUpdated(data, data.getStartId(), -2);
    }

    @Override
    public void onCodecChanged(CallContext data, int holderId)
    {
        CallUi callUi = (CallUi) data.getCallUi();
        // Call 1 is held for the transfer: notification 4099, and the dialer opens for the number
        // of the second call, as the SmartPBX transfer hold (TransHoldStartingState) does.
        callUi.updateNotification(4099, true);
        callUi.resumeTransferDialing();
        // HoldActiveState is where a later connection ends the held call or a video change recalls
        // it.
        data.setState(HoldActiveState.getInstance());
    }

    @Override
    public void onHangupRequested(CallContext data)
    {
        // Call 1 recovered on hold (1005) is handled exactly like its hold done (306).
        onCodecChanged(data, data.getStartId());
    }

    @Override
    public void onRingingChanged(CallContext data, int signalling)
    {
        CallUi callUi = (CallUi) data.getCallUi();
        // The controls go back to their usable state, with hold unchecked, before the return to
        // the voicemail call state.
        callUi.setHoldChecked(false);
        callUi.setHoldEnabled(true);
        callUi.setTransEnabled(true);
        callUi.setParkEnabled(true);
        callUi.stopCallRecording();
        data.setState(VoiceMailCallState.getInstance());
    }

    @Override
    public void onMessageReceived(CallContext data, int informId, String message)
    {
        super.onTimerUpdated(data, data.getStartId(), -2);
    }

    /**
     * Stops call recording before releasing the call.
     */
    @Override
    protected void releaseCall(CallContext data)
    {
        CallUi callUi = (CallUi) data.getCallUi();
        callUi.stopCallRecording();
        // The parent release runs after recording stops.
        super.releaseCall(data);
    }
}
