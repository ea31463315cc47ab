/*
 * Drives a transfer's outgoing session while it starts, and serves as the base for the
 * waiting-answer and waiting-online states. Results go into two CallResult objects: getCallResult
 * for the call as a whole and getCallContext for the connection. updateCallUi draws the cause text
 * from the connection result together with the transfer call data. Several failures set only the
 * connection result and hand off through enterState10. Cancellations and errors that end the
 * attempt set both results, run updateCallUi and then finishCallSetup, enter the failure state,
 * and disconnect with a cause code derived by the call flow.
 */
package app.call.state;

import android.widget.TextView;

import app.call.CallControl;
import app.call.CallTransferControl;
import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.CallResult;
import app.call.events.CallUi;
import app.call.events.OutgoingSessionStartState;
import app.call.view.LeadingRtp;
import app.log2.Logger;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;

public class TransferOutgoingState extends OutgoingSessionStartState
{
	private static TransferOutgoingState instance;

    /**
     * Releases the UI holds kept during setup: it stops the keyguard, clears the call state, and
     * turns off screen and CPU wake. It leaves both CallResult objects unchanged.
     */
    @Override
    protected void finishCallSetup(CallContext call)
    {
        CallUi callUi = (app.call.state.CallUi) call.getCallUi();
        callUi.stopKeyGuard();
        call.clearCallState();
        callUi.wakeupScreen(false);

        callUi.setCpuWake(false);
    }
    /**
     * Copies the transfer call data into the transfer call info. It then draws the cause text from
     * the connection result, not the overall result, and closes the keypad if it is open.
     */
    protected void updateCallUi(CallContext call)
    {
        app.call.state.CallUi callUi = (app.call.state.CallUi) call.getCallUi();
        app.call.state.CallContext _call = (app.call.state.CallContext) call;
        _call.setTransferCallInfo(_call.getTransferCallData());
        callUi.updateCauseText(_call.getCallContext(), _call.getTransferCallData());
        callUi.stopKeypadIfOpen();
    }

    public static CallEventAdapter getInstance()
    {
        if (instance == null) {
            instance = new TransferOutgoingState();
            Logger.info("CallActivity#State1220", "create");
        }
        return instance;
    }

    @Override
    public void onSpeakerChanged(CallContext call, boolean speaker)
	{
	    // The event's flag is stored as this call's speaker setting and is also passed to setMute
	    // on the session from getCall2Session. Mute is then enabled in the UI.
	    CallControl callControl = call.getCallControl();
        CallTransferControl transferControl = (CallTransferControl) callControl.getCallTransferControl();

        call.setSpeakerOn(speaker);

        transferControl.getCall2Session().setMute(speaker);
        call.getCallUi().setMuteEnabled(true);
	}

	@Override
	public void onStateChanged(CallContext call, int rtpPort){
		LeadingRtp leadingRtp = call.getLeadingRtp();

		// A positive video port on the leading RTP sets connection state 4 with both ports and
		// moves to TransferWaitOnlineState, where a status change with id 4 later starts the
		// transfer. Without such a port, the transfer starts at once.
		if (leadingRtp.getVideoPort() > 0) {
			call.setConnectionState(4, rtpPort, leadingRtp.getVideoPort());
			call.setState(TransferWaitOnlineState.getInstance());
		}else{
		    CallStateCommon callFlow = (CallStateCommon) call.getCallFlow();
			callFlow.onTransferStart((app.call.state.CallContext)call);
		}
	}

	@Override
	public void onCallFailed(CallContext call, int cause, int resultCode, String reasonPhrase)
	{
		// Only the connection result changes; the overall call result keeps its earlier values
		// when enterState10 takes over.
		CallResult result = ((app.call.state.CallContext) call).getCallContext();
		result.setCause(resultCode);
		result.setReason(reasonPhrase);

		updateCallUi(call);

		CallStateCommon commonState = (CallStateCommon) call.getCallFlow();
		commonState.enterState10( ((app.call.state.CallContext) call) );
	}

    @Override
    public void onServerResponse(CallContext call, int rtpPort, int cause, String reasonPhrase) {
        // Transfer Wait AnswerStateに遷移する
        call.setState(TransferWaitAnswerState.getInstance());
    }

    @Override
    public void onTimerUpdated(CallContext call, int rtpPort, int cause)
    {
        // Follows the same path as onCallFailed, but sets only the cause, so the connection result
        // keeps whatever reason an earlier event left.
        app.call.state.CallContext _call = (app.call.state.CallContext) call;
        CallResult result = _call.getCallContext();

        result.setCause(cause);
        updateCallUi(call);

        CallStateCommon commonState = (CallStateCommon) call.getCallFlow();
        commonState.enterState10(_call);
    }

    @Override
    public String getName() {
        return "1220";
    }

    @Override
    public String getDescription()
    {
        return "TransOutgoing - Session starting";
    }

    @Override
    public void onRecordingChanged(CallContext call, boolean isSend)
    {
        CallControl callControl = call.getCallControl();
        // Sending clears mute and then applies routing 2 to the call control and, when Telecom is
        // active, to the connection. Not sending applies routing 1 to both and leaves mute as it
        // was.
        if (isSend) {
            call.setMute(false);
            callControl.setRouting(2);
            if (ServiceUtil.isTelecomActive(call.getParent()) ) {
                SpbxTelecomConnection con = ((app.call.state.CallContext) call).getSession();
                ServiceUtil.applyAudioRoute(call.getParent(), con, 2);
            }
        } else {
            callControl.setRouting(1);
            if (ServiceUtil.isTelecomActive(call.getParent()) ) {
                SpbxTelecomConnection con = ((app.call.state.CallContext) call).getSession();
                ServiceUtil.applyAudioRoute(call.getParent(), con, 1);
            }
        }
    }

    @Override
    public String getSummary()
    {
        return "CallActivity#State1220";
    }

    @Override
    public void onConnected(CallContext context)
    {
        onVideoChanged(context, false);
    }

    @Override
    public void onErrorText(CallContext call, int cause, String reasonPhrase)
    {
        app.call.state.CallContext _call = (app.call.state.CallContext) call;
        CallResult callResult = _call.getCallResult();
        // callResult holds the server's cause and reason for the whole call, while the connection
        // result is marked 487 normalCancelDone.
        CallResult connectResult = _call.getCallContext();

        callResult.setCause(cause);
        callResult.setReason(reasonPhrase);

        connectResult.setCause(487);
        connectResult.setReason("normalCancelDone");
        // Pending state on the call data is cleared before that data is attached as the session.
        // The same two steps appear in each path that ends in enterFailureState, and in
        // onSignalLevelChanged.
        call.getCallData().clearPending();

        call.attachSession(call.getCallData());

        // The cause text is drawn before finishCallSetup releases the keyguard and wake state. The
        // failure state is entered before the disconnect.
        updateCallUi(call);
        finishCallSetup(call);

        CallStateCommon stateCommon = (CallStateCommon) call.getCallFlow();
        stateCommon.enterFailureState( _call );

        // The cause parameter is reused for the code the call flow derives from callResult, so the
        // raw server cause survives only inside callResult.
        cause = stateCommon.getCauseCode(call, callResult);
        stateCommon.disconnectCall(_call, call.getStartId(), cause, 0);
    }

    @Override
    public void onEchoChanged(CallContext call, boolean echoOnly)
    {
        CallControl callControl = call.getCallControl();
        if (echoOnly) {
            // Echo-only mode clears the hold flag and uses routing 3 on the call control and, when
            // Telecom is active, on the connection. Leaving echo-only mode uses routing 1.
            call.setHoldFlag(false);
            callControl.setRouting(3);
            if (ServiceUtil.isTelecomActive(call.getParent()) ) {
                SpbxTelecomConnection con = ((app.call.state.CallContext) call).getSession();
                ServiceUtil.applyAudioRoute(call.getParent(), con, 3);
            }
        } else {
            callControl.setRouting(1);
            if (ServiceUtil.isTelecomActive(call.getParent()) ) {
                SpbxTelecomConnection con = ((app.call.state.CallContext) call).getSession();
                ServiceUtil.applyAudioRoute(call.getParent(), con, 1);
            }
        }
    }

    @Override
    public void onSignalLevelChanged(CallContext call, int cause)
    {
        // Stores the cause on the overall result and shows the notifier's message in the status
        // view when one is built. It then makes the second session the call's leg under the start
        // id and turns the speaker off.
        CallControl callControl = call.getCallControl();
        CallTransferControl transferControl = (CallTransferControl) callControl.getCallTransferControl();

        app.call.state.CallContext _call = (app.call.state.CallContext) call;
        CallResult result = _call.getCallResult();

        result.setCause(cause);
        call.getCallData().clearPending();

        call.attachSession(call.getCallData());
        app.call.state.CallUi callUi = (app.call.state.CallUi) call.getCallUi();
        TextView statusView = callUi.getStatusView();

        String msg = call.getNotifier().buildCallMessage(call.getParent(), true, result.getCause(), result.getReason());
        if (msg != null) {
            statusView.setText(msg);
        }
        call.setLeg(transferControl.getCall2Session(), call.getStartId());

        call.setSpeakerOn(false);

        CallStateCommon stateCommon0 = (CallStateCommon) call.getCallFlow();
        // attachCall receives the media state and transfer call data. If the web phonebook is on,
        // any caller lookup for the start id is cancelled, its priority is set, and the progress
        // indicator is hidden before enterState9.
        stateCommon0.attachCall(_call, _call.getMediaState(), _call.getTransferCallData());

        if (WpbUtil.isWebPhonebookEnabled(call.getParent())){
            CallerInfoFetcher stream = _call.getStream(call.getStartId());
            if (stream != null) {
                stream.cancel();
                _call.setPriority(call.getStartId());
            }
            ((app.call.state.CallUi) call.getCallUi()).setProgressVisible(false);
        }

        ((CallStateCommon) call.getCallFlow()).enterState9(_call);
    }

    @Override
    public void onCallForwarded(CallContext call)
    {
        CallStateCommon stateCommon0 = (CallStateCommon) call.getCallFlow();
        stateCommon0.enterHoldPending( ((app.call.state.CallContext) call) );
    }

    @Override
	public void onHangupRequested(CallContext call)
	{
        app.call.state.CallContext _call = (app.call.state.CallContext) call;
        CallResult result = _call.getCallContext();
        // Call 1 recovered while call 2 was called (1005), which fails call 2: cause -2 on the
        // connection result.
        int cause = -2;

        result.setCause(cause);
        updateCallUi(call);
        CallStateCommon commonState = (CallStateCommon)call.getCallFlow();
        commonState.enterState10(_call);
	}

    @Override
    public void onMessageReceived(CallContext call, int cause, String reasonPhrase)
    {
        app.call.state.CallContext _call = (app.call.state.CallContext)call;
        CallResult callResult = _call.getCallResult();
        CallResult connectResult = _call.getCallContext();

        callResult.setCause(cause);
        callResult.setReason(reasonPhrase);

        cause = 487;

        connectResult.setCause(cause);
        connectResult.setReason("normalCancelDone");
        call.getCallData().clearPending();

        call.attachSession(call.getCallData());

        updateCallUi(call);
        finishCallSetup(call);

        CallStateCommon stateCommon = (CallStateCommon) call.getCallFlow();
        stateCommon.enterFailureState(_call);

        cause = stateCommon.getCauseCode(call, callResult);
        stateCommon.disconnectCall(_call, call.getStartId(), cause, 0);
    }

    /**
     * Timer
     */
    @Override
    public void onDtmfSent(CallContext call, int duration)
    {
        // The start id goes in as the rtpPort argument and duration as the cause, which
        // onTimerUpdated stores on the connection result.
        onTimerUpdated(call, call.getStartId(), duration);
    }

    @Override
    public void onVideoChanged(CallContext call, boolean isMute)
    {
        // The connection result is first set to 487 normalCancelDone. If startCallRecording throws
        // IllegalStateException, it is changed to -2 with the exception message. Either way the
        // cause text is redrawn.
        CallResult callResult = ((app.call.state.CallContext)call).getCallContext();

        callResult.setCause(487);
        callResult.setReason("normalCancelDone");

        try {
            ((app.call.state.CallUi)call.getCallUi()).startCallRecording();
        } catch (IllegalStateException e) {
            callResult.setCause(-2);
            callResult.setReason(e.getMessage());
        }

        updateCallUi(call);
    }

    @Override
    public void onPrivacyChanged(CallContext call)
    {
        app.call.state.CallContext _call = (app.call.state.CallContext)call;
        CallResult callResult = _call.getCallResult();
        CallResult connectResult = _call.getCallContext();

        // Both results get -3 before the recording is finished, and an IllegalStateException
        // replaces both with -2 and its message. Here disconnectCall gets the derived cause in
        // both of its last two arguments, where the other paths pass 0.
        callResult.setCause(-3);
        callResult.setReason("normalCancelDone");

        connectResult.setCause(-3);
        connectResult.setReason("normalCancelDone");

        try {
            app.call.state.CallUi callUi = (app.call.state.CallUi)call.getCallUi();
            callUi.finishCallRecord();
        } catch (IllegalStateException e) {
            callResult.setCause(-2);
            callResult.setReason(e.getMessage());

            connectResult.setCause(-2);
            connectResult.setReason(e.getMessage());
        }

        call.getCallData().clearPending();
        call.attachSession(call.getCallData());

        updateCallUi(call);
        finishCallSetup(call);

        CallStateCommon stateCommon = (CallStateCommon) call.getCallFlow();
        stateCommon.enterFailureState(_call);

        int cause = stateCommon.getCauseCode(call, callResult);
        stateCommon.disconnectCall(_call, call.getStartId(), cause, cause);
    }

    @Override
    public void onQualityChanged(CallContext call, int rtpPort, int mediaType){
        app.call.state.CallContext _call = (app.call.state.CallContext)call;
	    // Without a fetcher for this port nothing is shown. Otherwise the call flow uses mediaType
	    // to choose what to display.
	    CallerInfoFetcher fetcher = _call.getStream(rtpPort);

	    if (fetcher != null) {
            // 名前の表示を行う
            CallStateCommon stateCommon = (CallStateCommon) call.getCallFlow();
            stateCommon.showSpbxCallerName(_call, mediaType, fetcher);
	    }
    }

    @Override
    public void onReferReceived(CallContext call, int cause, String reasonPhrase) {
        // Passes the call id as cause and the cause as resultCode. Because onCallFailed
        // ignores its cause argument, the call id is never stored.
        onCallFailed(call, call.getStartId(), cause, reasonPhrase);
    }

    @Override
    public void onRtpStatsUpdated(CallContext call, int rtpPort, int mediaType)
    {
        app.call.state.CallContext _call = (app.call.state.CallContext)call;
        CallerInfoFetcher fetcher = _call.getStream(rtpPort);

        if (fetcher != null) {
            CallStateCommon stateCommon = (CallStateCommon) call.getCallFlow();
            // mediaType 0 shows the fetched name, 1 shows the photo, and any other value is
            // ignored.
            switch (mediaType) {
            case 0: // name
                stateCommon.showCallerName(_call, fetcher.getName());
                break;

            case 1: // photo
                stateCommon.showCallerPhoto(_call, fetcher.getPhoto());
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void onSipInfo(CallContext call, int cause, String reasonPhrase)
    {
        // As in onReferReceived, the start id fills the cause slot and cause becomes the result
        // code.
        onCallFailed(call, call.getStartId(), cause, reasonPhrase);
    }

    @Override
    public void onTimeout(CallContext call)
    {
        CallResult callResult;
        CallResult connectResult;

        app.call.state.CallContext _call = (app.call.state.CallContext)call;
        callResult = _call.getCallResult();
        connectResult = _call.getCallContext();

        // The overall cause is reset to 0 with no reason set, so callResult keeps whatever reason
        // an earlier event left. The connection result is marked 487 normalCancelDone.
        callResult.setCause(0);

        connectResult.setCause(487);
        connectResult.setReason("normalCancelDone");

        try {
            app.call.state.CallUi callUi = (app.call.state.CallUi)call.getCallUi();
            callUi.finishCallRecord();
        } catch (IllegalStateException e) {
            callResult.setCause(-2);
            callResult.setReason(e.getMessage());

            connectResult.setCause(-2);
            connectResult.setReason(e.getMessage());
        }

        call.getCallData().clearPending();
        call.attachSession(call.getCallData());

        updateCallUi(call);
        finishCallSetup(call);

        CallStateCommon stateCommon = (CallStateCommon) call.getCallFlow();
        stateCommon.enterFailureState(_call);

        int cause = stateCommon.getCauseCode(call, callResult);
        stateCommon.disconnectCall( _call, call.getStartId(), cause, 0);
    }
}
