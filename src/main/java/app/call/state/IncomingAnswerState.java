package app.call.state;

import android.content.Intent;

import app.call.CallHandle;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.IdleState;
import app.call.events.OutgoingSessionStartState;
import app.call.events.OutgoingWaitSessionState;
import app.call.events.TerminatingEndCardState;
import app.call.view.LeadingRtp;
import app.log2.Logger;

import java.io.IOException;

/**
 * IncomingAnswerState waits for the answer to a group incoming call.
 */
public class IncomingAnswerState extends CallEventAdapter implements GroupCallActions
{
    private static IncomingAnswerState instance;

    public static CallEventAdapter getInstance()
    {
        if (instance == null) {
            instance = new IncomingAnswerState();
            Logger.debug("CallActivity#State2410", "create");
        }
        return instance;
    }

    @Override
    public String getName()
    {
        return "2410";
    }

    @Override
    public String getDescription()
    {
        return "GroupIncoming - Answer waiting";
    }

    @Override
    public String getSummary()
    {
        return "CallActivity#State2410";
    }

    @Override
    public void onAnswerStarted(CallContext data)
    {
        data.setCallMode(1);
        data.setState(GroupIncomingCallState.getInstance());
    }

    @Override
    public void onCallInfoUpdated(CallContext data, CallHandle handle)
    {
        CallStateCommon common = (CallStateCommon) data.getCallFlow();

        // When the flow cannot resolve the handle, the state stays as it is and only a warning is
        // logged.
        if (common.resolveIncoming(data, handle)) {
            data.setCallMode(0);
            data.setState(IncomingBindWaitingState.getInstance());
        } else {
            Logger.warn("CallActivity#State2410", "failed to incoming call");
        }
    }

    /**
     * Starts the leading RTP when muted.
     *
     * @param data : CallContext
     * @param muted : mute flag
     */
    @Override
    public void onMuteChanged(CallContext data, boolean muted)
    {
        // A change to unmuted does nothing in this state.
        if (muted) {
            LeadingRtp leadingRtp = data.getLeadingRtp();

            leadingRtp.startLeadingRtp(false, data.getNotifier().getLocalAddress(data.getParent()));
        }
    }

    @Override
    public void onCallFailed(CallContext data, int channelId, int cause, String reason)
    {
        endCall(data);
    }

    @Override
    public void onTimerUpdated(CallContext data, int channelId, int timeCount)
    {
        endCall(data);
    }

    /**
     * onIntentReceived - stores the intent and makes the outgoing call.
     */
    @Override
    public void onIntentReceived(CallContext data, Intent intent)
    {
        CallHandle conn = data.getConnection(1);
        try {
            conn.rejectWithDefaultCode();
        } catch (IOException e) {
            // give-up
        }

        app.call.state.CallContext stateCtx = (app.call.state.CallContext) data;
        stateCtx.stopCallTimer();

        data.setIntent(intent);
        app.call.events.CallUi callUi = data.getCallUi();
        callUi.startKeyGuard();

        // The intent's data string is used as the number, and setupOutgoing decides whether the
        // call can go ahead.
        String msisdn = intent.getDataString();
        if (data.getCallFlow().setupOutgoing(data, msisdn)) {
            LeadingRtp leadingRtp = data.getLeadingRtp();
            // A positive audio port sends event 3 with that port and waits for the session; e.g.
            // port 5004 sends (3, 0, 5004). With a port of 0 or less, the flow's outgoing check
            // picks between starting the session and the end card.
            if (leadingRtp.getAudioPort() > 0) {
                data.sendEvent(3, 0, leadingRtp.getAudioPort());
                data.setState(OutgoingWaitSessionState.getInstance());
            } else {
                if (data.getCallFlow().isOutgoingAllowed(data)) {
                    // initiate outgoing call
                    data.setPending(false);
                    data.setState(OutgoingSessionStartState.getInstance());
                } else {
                    Logger.warn("CallActivity#State2410", "failed to outgoing call");

                    data.setPending(false);
                    data.setState(TerminatingEndCardState.getInstance());
                }
            }
        } else {
            Logger.warn("CallActivity#State2410", "failed to outgoing call");

            data.setPending(false);
            data.setState(TerminatingEndCardState.getInstance());
        }
    }

    /**
     * onPrivacyChanged - stops line 1 and ends the call.
     *
     * @param data : CallContext
     */
    @Override
    public void onPrivacyChanged(CallContext data)
    {
        CallHandle conn = data.getConnection(1);
        try {
            // A failure to stop the line is ignored, so endCall still runs.
            conn.stop();
        } catch (IOException e) {
        }

        endCall(data);
    }

    @Override
    public void onTimeout(CallContext data)
    {
        endCall(data);
    }

    /**
     * endCall - stops the leading RTP and the call timer, moves to the idle state
     * and finishes the activity.
     *
     * @param data : CallContext
     */
    protected void endCall(CallContext data)
    {
        // close leading RTP.
        LeadingRtp leadingRptp = data.getLeadingRtp();
        leadingRptp.stopLeadingRtp();

        app.call.state.CallContext stateCtx = (app.call.state.CallContext) data;
        // The context is cast to the state-package CallContext to reach its timer; a context of
        // another type would throw ClassCastException here.
        stateCtx.stopCallTimer();

        data.setState(IdleState.getInstance());
        data.finishActivity();
    }
}
