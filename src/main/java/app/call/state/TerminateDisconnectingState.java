package app.call.state;

import android.view.KeyEvent;

import app.contacts.ContactsAccessChecker;
import app.call.CallControl;
import app.call.CallHandle;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.CallResult;
import app.call.events.ChannelGuardedState;
import app.call.events.IdleState;
import app.call.resolve.AppContext;
import app.call.view.LeadingRtp;
import app.log2.Logger;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;

import java.io.IOException;

/**
 * TerminateDisconnectingState - disconnecting the call while a group incoming call waits.
 */
public class TerminateDisconnectingState extends CallEventAdapter implements GroupCallActions
{
    private static TerminateDisconnectingState instance;

    public static CallEventAdapter getInstance()
    {
        if (instance == null) {
            instance = new TerminateDisconnectingState();
            Logger.debug("CallActivity#State2910", "create");
        }
        return instance;
    }

    @Override
    public String getName()
    {
        return "2910";
    }

    @Override
    public String getDescription()
    {
        return "Terminate with GroupIncoming - Disconnecting";
    }

    @Override
    public String getSummary()
    {
        return "CallActivity#State2910";
    }

    @Override
    public void onAnswerStarted(CallContext data)
    {
        // Stage 2 is set and then stage 1, so the stage ends at 1; the call info update handler
        // does the same.
        data.setStage(2);
        data.setStage(1);

        LeadingRtp leadingRptp = data.getLeadingRtp();
        leadingRptp.stopLeadingRtp();

        CallHandle conn = data.getConnection(1);
        CallControl control = data.getCallControl();

        CallStateCommon common = (CallStateCommon) data.getCallFlow();
        // onInvited runs before the try block, so only IOException from the steps inside it leads
        // to the error end.
        common.onInvited(data, conn);

        try {
            control.setRouting(1);

            if (ServiceUtil.isTelecomEnabled(data.getParent())) {
                // update telecom connection
                SpbxTelecomConnection conn_telecom = ((app.call.state.CallContext) data).getSession();

                // With Bluetooth available, the telecom state is 3 and the Bluetooth view
                // refreshes; otherwise the state is 1.
                if (conn_telecom.isBluetoothAvailable()) {
                    ServiceUtil.updateTelecomState(data.getParent(), conn_telecom, 3);
                    conn_telecom.refreshBluetoothView();
                } else {
                    ServiceUtil.updateTelecomState(data.getParent(), conn_telecom, 1);
                }
            }

            control.resetSound();
            conn.start();

            app.call.events.CallUi callUi = data.getCallUi();
            callUi.updateCallInfo(1);

            data.setState(ChannelGuardedState.getInstance());
        } catch (IOException e) {
            CallResult result = data.getCallResult();
            result.setCause(-2);
            result.setReason(e.getMessage());

            int resultCode = common.computeResultCode(data, result);
            // Passes 1, the line that was just started, where other end calls pass the start id.
            common.endCallWithError(data, 1, resultCode, 0);
        }
    }

    /**
     * onCallInfoUpdated - starts the incoming call.
     *
     * @param data   : CallContext
     * @param handle : call handle
     */
    @Override
    public void onCallInfoUpdated(CallContext data, CallHandle handle)
    {
        data.setStage(2);
        data.setStage(1);

        CallStateCommon common = (CallStateCommon) data.getCallFlow();

        if (ServiceUtil.isTelecomEnabled(data.getParent())) {
            app.call.state.CallContext stateCtx = (app.call.state.CallContext) data;
            SpbxTelecomConnection conn = new SpbxTelecomConnection(data.getParent(), stateCtx);
            stateCtx.setSession(conn);
        }

        // When the handle cannot be resolved, the context goes idle with the new telecom session
        // still attached.
        if (common.resolveIncoming(data, handle)) {
            common.prepareIncoming(data);

            LeadingRtp leadingRtp = data.getLeadingRtp();
            leadingRtp.startLeadingRtp(false, data.getNotifier().getLocalAddress(data.getParent()));

            if (leadingRtp.getControlPort() > 0) {
                data.sendEvent(3, 0, data.getLeadingRtp().getControlPort());
                data.setState(IncomingWaitingSessionState.getInstance());
            } else {
                common.startSession(data, 0);
                data.setState(AnswerWaitingState.getInstance());
            }
        } else {
            Logger.warn("CallActivity#State2910", "failed to incoming call");
            data.setState(IdleState.getInstance());
        }
    }

    @Override
    public void onCallFailed(CallContext data, int channelId, int cause, String reason)
    {
        if (channelId != 1) {
            Logger.warn("CallActivity#State2910", "Invalid channel");
            return;
        }
        endCall(data);
    }

    @Override
    public void onTimerUpdated(CallContext data, int channelId, int timeCount)
    {
        if (channelId != 1) {
            Logger.warn("CallActivity#State2910", "Invalid channel");
            return;
        }
        endCall(data);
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
            conn.stop();
        } catch (IOException e) {
        }

        endCall(data);
    }

    @Override
    public void onProgressChanged(CallContext data, int progress)
    {
        switch (progress) {
        case 2:
            data.setSpeakerRoute(true);
            data.setWiredRoute(false);
            break;
        case 1:
            data.setSpeakerRoute(false);
            data.setWiredRoute(false);
            break;
        case 3:
            data.setSpeakerRoute(false);
            data.setWiredRoute(true);
            break;
        default:
            Logger.warn(getSummary(), "Unknown Routing type");
            break;
        }
    }

    @Override
    public void onStatusChanged(CallContext data, int code, int lineId)
    {
        // Code 1 stops the tones on the given line, code 2 closes the activity when a UI exists
        // and moves to IncomingAnswerState, and other codes do nothing.
        switch (code) {
        case 1:
            CallHandle handle = data.getConnection(lineId);
            handle.stopTones();
            break;
        case 2:
            app.call.events.CallUi callUi = (CallUi) data.getCallUi();
            if (callUi != null) {
                callUi.getActivity().finish();
            }
            data.setState(IncomingAnswerState.getInstance());
            break;
        }
    }

    /**
     * onTimeout - stops line 1 and ends the call.
     *
     * @param data : CallContext
     */
    @Override
    public void onTimeout(CallContext data)
    {
        CallHandle conn = data.getConnection(1);
        try {
            conn.stop();
        } catch (IOException e) {
        }

        endCall(data);
    }

    @Override
    public boolean onKeyEvent(CallContext data, KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
        // The search key is consumed (returns true) only when it is enabled for this app; any
        // other key, and search when it is disabled, returns false.
        case KeyEvent.KEYCODE_SEARCH:
            int applicationId = AppContext.getAppId(data.getParent());
            if (ContactsAccessChecker.isEnabled(applicationId)) {
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * endCall - stops the call timer and moves to the outgoing call state.
     *
     * @param data : CallContext
     */
    protected void endCall(CallContext data)
    {
        app.call.state.CallContext stateCtx = (app.call.state.CallContext) data;
        stateCtx.stopCallTimer();

        // This returns to OutgoingCallState, the state that moved here on a call info change,
        // instead of ending the whole call.
        data.setState(OutgoingCallState.getInstance());
    }
}
