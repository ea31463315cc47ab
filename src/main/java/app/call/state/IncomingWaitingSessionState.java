package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.log2.Logger;

/**
 * IncomingWaitingSessionState - incoming and group incoming calls wait to start the session.
 */
public class IncomingWaitingSessionState extends AnswerWaitingState
{
    private static IncomingWaitingSessionState instance;

    public static CallEventAdapter getInstance()
    {
        if (instance == null) {
            instance = new IncomingWaitingSessionState();
            Logger.debug("CallActivity#State3405", "create");
        }
        return instance;
    }

    @Override
    public String getName()
    {
        return "3405";
    }

    @Override
    public String getDescription()
    {
        return "Incoming & GroupIncoming - Waiting to start session";
    }

    @Override
    public String getSummary()
    {
        return "CallActivity#State3405";
    }

    @Override
    public void onDisconnected(CallContext data)
    {
        Logger.warn(getSummary(), "do nothing");
    }

    /**
     * onStatusChanged - starts the session on line 0 when status 3 arrives.
     *
     * @param data   : CallContext
     * @param code:   call status
     * @param lineId: the channel number
     */
    @Override
    public void onStatusChanged(CallContext data, int code, int lineId)
    {
        switch (lineId) {
        case 0:
            if (code == 3) {
                data.getCallFlow().startSession(data, lineId);
                data.setState(AnswerWaitingState.getInstance());
            }
            break;
        default:
            Logger.warn("CallActivity#State3405", "Invalid channel");
        }
    }

    @Override
    protected void enterWaitingState(CallContext data)
    {
        app.call.state.CallContext stateCtx = (app.call.state.CallContext) data;
        // The timer stops before the state change, so the guarded state starts with no call timer
        // running.
        stateCtx.stopCallTimer();
        data.setState(ChannelGuardedState0405.getInstance());
    }
}
