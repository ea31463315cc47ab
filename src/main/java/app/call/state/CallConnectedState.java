/*
 * Handles call events for a connected call as one shared instance. A kind 1 diagnostic on a call
 * with related calls tears down the UI and moves to DelayTerminateState. A volume change with
 * contacts access re-enables the hold, transfer and park controls and moves to VoiceMailCallState.
 * Recording and echo changes push a new state to the telecom connection when telecom is enabled,
 * and stream events look up the stream's fetcher so the shared CallStateCommon flow can show a
 * number, name or photo. The state keeps no per-call fields, so all call data lives in the
 * CallContext passed to each method.
 */
package app.call.state;

import app.contacts.ContactsAccessChecker;
import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.HeldActiveState;
import app.call.resolve.AppContext;
import app.log2.Logger;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;

/**
 * State 0760 of the call activity.
 */
public class CallConnectedState extends HeldActiveState
{
    private static CallConnectedState instance;

    /**
     * Creates the instance and logs it on the first call only; every later call returns that same
     * object.
     */
    public static CallEventAdapter getInstance()
    {
        if (instance == null) {
            instance = new CallConnectedState();
            Logger.debug("CallActivity#State0760", "create");
        }
        return instance;
    }

    @Override
    public void onTimerUpdated(CallContext data, int timerType, int timerConfig)
    {
        Logger.info(getSummary(), "do nothing");
    }

    @Override
    public void onSessionDiagnostic(CallContext data, int channelId, int cause, int kind)
    {
        app.call.state.CallContext call = (app.call.state.CallContext) data;

        // The count of related calls decides the path below: with no related calls, even a kind 1
        // diagnostic goes to the parent handler.
        int activeCount = call.countRelatedCalls(call);

        // Only kind 1 with at least one related call ends the call here; e.g. kind 1 with a count
        // of 2 stores the cause and sends event 100 with 2 as its last argument.
        if (kind == 1 && activeCount > 0) {
            call.getCallResult().setCause(cause);

            CallUi callUi = (CallUi) call.getCallUi();
            // The UI steps are skipped when there is no UI, while the event and the state change
            // below still happen.
            if (callUi != null) {
                callUi.disableAllControlsAlt(call);

                callUi.cancelDtmfSend();

                callUi.finishCallAndReturn();

                callUi.stopKeypadIfOpen();
            }

            call.sendEvent(100, 0, activeCount);
            call.setState(DelayTerminateState.getInstance());
        } else {
            // Any other case goes to the parent's timer handler, with the channel and the cause as
            // its second and third arguments.
            super.onTimerUpdated(call, channelId, cause);
        }
    }

    @Override
    public void onVolumeChanged(CallContext data, int level)
    {
        int applicationId = AppContext.getAppId(data.getParent());

        // Returns with nothing changed when access is not granted or the limit is 4 or less; e.g.
        // access granted with a limit of 5 goes on.
        if (!ContactsAccessChecker.isGranted(applicationId) || ContactsAccessChecker.getLimit(applicationId) <= 4) {
            return;
        }

        CallUi callUi = (CallUi) data.getCallUi();
        if (callUi != null) {
            callUi.setHoldChecked(false);
            callUi.setHoldEnabled(true);
            callUi.setTransEnabled(true);
            callUi.setParkEnabled(true);
        }

        // The state changes even when the UI is null, so the call moves on without the control
        // updates.
        data.setState(VoiceMailCallState.getInstance());
    }

    @Override
    public void onRecordingChanged(CallContext data, boolean recording) 
    {
        // The parent's handling runs before the telecom connection is told.
        super.onRecordingChanged(data, recording);
        data.getCallControl();

        if (ServiceUtil.isTelecomEnabled(data.getParent())) {
            // update telecom connection
            SpbxTelecomConnection conn = ((app.call.state.CallContext) data).getSession();
            // Telecom state 2 is sent while recording and 1 when it stops; nothing is sent when
            // telecom is off.
            if (recording) {
                ServiceUtil.updateTelecomState(data.getParent(), conn, 2);
            } else {
                ServiceUtil.updateTelecomState(data.getParent(), conn, 1);
            }
        }
    }

    @Override
    public void onEchoChanged(CallContext data, boolean echo) 
    {
        super.onEchoChanged(data, echo);
        data.getCallControl();

        if (ServiceUtil.isTelecomEnabled(data.getParent())) {
            // update telecom connection
            SpbxTelecomConnection conn = ((app.call.state.CallContext) data).getSession();
            // Echo on sends telecom state 3, and echo off sends 1, the same value that recording
            // off sends.
            if (echo) {
                ServiceUtil.updateTelecomState(data.getParent(), conn, 3);
            } else {
                ServiceUtil.updateTelecomState(data.getParent(), conn, 1);
            }
        }
    }

    @Override
    public void onQualityChanged(CallContext data, int stream, int result) 
    {
        app.call.state.CallContext call = (app.call.state.CallContext) data;
        CallerInfoFetcher fetcher = call.getStream(stream);

        // A stream with no fetcher is ignored, so nothing is shown for it.
        if (fetcher != null) {
            CallStateCommon common = (CallStateCommon) data.getCallFlow();
            common.showSpbxNumber(call, result, fetcher);
        }
    }

    @Override
    public void onRtpStatsUpdated(CallContext data, int stream, int type)
    {
        app.call.state.CallContext call = (app.call.state.CallContext) data;
        CallerInfoFetcher fetcher = call.getStream(stream);

        if (fetcher != null) {
            CallStateCommon common = (CallStateCommon) data.getCallFlow();
            // Type 0 (the fetcher's name step) shows the name and type 1 (its photo step) the
            // photo, as in the other call states. Other types change nothing.
            switch (type) {
            case 0:
                common.showRemoteNumber(call, fetcher.getName());
                break;
            case 1:
                common.showPhoto(call, fetcher.getPhoto());
                break;
            default:
                // do nothing
                break;
            }
        }
    }
}
