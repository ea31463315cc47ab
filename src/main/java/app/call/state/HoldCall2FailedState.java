package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.log2.Logger;

/**
 * HoldCall2FailedState - transfer hold after the second call failed.
 */
public class HoldCall2FailedState extends HoldActiveState
{
    private static HoldCall2FailedState instance;

    public static CallEventAdapter getInstance()
    {
        if (instance == null) {
            instance = new HoldCall2FailedState();
            Logger.debug("CallActivity#State0840", "create");
        }
        return instance;
    }

    @Override
    public String getName()
    {
        return "0840";
    }

    @Override
    public String getDescription()
    {
        return "TransHold - Call2Failed";
    }

    @Override
    public String getSummary()
    {
        return "CallActivity#State0840";
    }

    @Override
    public void onResumed(CallContext data)
    {
        // Timer Tf2 has run out (1024): back to the transfer hold, where another number can be
        // called or the first call recalled.
        CallStateCommon common = (CallStateCommon) data.getCallFlow();
        app.call.state.CallContext stateCtx = (app.call.state.CallContext) data;
        common.enterHoldPending(stateCtx);
    }

    @Override
    public void onFlagChanged(CallContext data, int newFlag, boolean hasModified)
    {
        // Flag changes are ignored in this state.
        Logger.warn(getSummary(), "do nothing");
    }

    @Override
    public void onVideoChanged(CallContext data, boolean added)
    {
        // Video changes are ignored here, so the recall that HoldActiveState starts never happens.
        Logger.warn(getSummary(), "do nothing");
    }
}
