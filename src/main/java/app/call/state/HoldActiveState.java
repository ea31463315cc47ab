/*
 * Handles events while the transfer hold is active, as one shared instance that returns its own
 * name, description and log tag. On connection it records a cause, finishes the call record,
 * releases the call and ends it with a code computed by the shared flow. Error text and messages
 * go to the parent's timer handler with -2, and a video change starts recalling and moves to
 * Call1RecallingState.
 */
package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.CallResult;
import app.log2.Logger;

/**
 * HoldActiveState - transfer hold is active.
 */
public class HoldActiveState extends VoiceMailCallState
{
    private static HoldActiveState instance;

    public static CallEventAdapter getInstance()
    {
        if (instance == null) {
            instance = new HoldActiveState();
            Logger.debug("CallActivity#State0820", "create");
        }
        return instance;
    }

    @Override
    public String getName()
    {
        return "0820";
    }

    @Override
    public String getDescription()
    {
        return "TransHold - Active";
    }

    @Override
    public String getSummary()
    {
        return "CallActivity#State0820";
    }

    @Override
    public void onConnected(CallContext data)
    {
        CallResult result = data.getCallResult();

        try {
            // Cause 0 is set first so that a failed record finish can overwrite it with -2 and the
            // exception message; the call is released either way.
            result.setCause(0);

            CallUi callUi = (CallUi) data.getCallUi();
            callUi.finishCallRecord();
        } catch (IllegalStateException e) {
            result.setCause(-2);
            result.setReason(e.getMessage());
        }

        // This runs this class's own releaseCall, so recording stops and the UI returns before the
        // parent release; the result code is then computed from the cause set above.
        releaseCall(data);
        CallStateCommon common = (CallStateCommon) data.getCallFlow();
        int resultCode = common.computeResultCode(data, result);
        common.endCallWithCode(data, data.getStartId(), resultCode, 0);
    }

    @Override
    public void onErrorText(CallContext data, int informId, String message)
    {
        // Passes the start id as the channel and -2 as the third argument, the same as the message
        // handler below.
        super.onTimerUpdated(data, data.getStartId(), -2);
    }

    @Override
    public void onFlagChanged(CallContext data, int newFlag, boolean hasModified)
    {
        Logger.warn(getSummary(), "do nothing");
    }

    @Override
    public void onMessageReceived(CallContext data, int informId, String message)
    {
        super.onTimerUpdated(data, data.getStartId(), -2);
    }

    @Override
    public void onVideoChanged(CallContext data, boolean added)
    {
        CallUi callUi = (CallUi) data.getCallUi();
        callUi.startRecalling();
        data.setState(Call1RecallingState.getInstance());
    }

    /**
     * Stops call recording and returns before releasing the call.
     */
    @Override
    protected void releaseCall(CallContext data)
    {
        CallUi callUi = (CallUi) data.getCallUi();
        callUi.stopCallRecording();
        callUi.finishCallAndReturn();
        // The parent release runs last, after recording has stopped and the UI has returned.
        super.releaseCall(data);
    }
}
