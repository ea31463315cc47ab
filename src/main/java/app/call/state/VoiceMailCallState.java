/*
 * Extends the online-active call state for calls that may be voicemail calls, using one lazily
 * created shared instance. It guards hold requests against an already held connection and applies
 * a one-shot DTMF mode once RTP is established for a voicemail intent. When the slot level allows,
 * a flag change moves the call to the connected state. A diagnostic on stream 1 with related calls
 * present moves the call to DelayTerminateState after scheduling a delay. Recording and echo
 * changes are mirrored into the telecom connection state when telecom is supported. Caller-info
 * stream updates are turned into number, name or photo display.
 */
package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.OnlineActiveState;
import app.call.resolve.AppContext;
import app.log2.Logger;
import app.contacts.ContactsAccessChecker;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;
import com.garrebex.voip.android.smartpbx.util.VoiceMailUtils;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;
import com.altaria.android.ims.call.ComApplication;

/**
 * 通話中状態(0610)
 */
public class VoiceMailCallState extends OnlineActiveState {

	private static VoiceMailCallState instance;

	public static CallEventAdapter getInstance() {
		if (instance == null) {
			instance = new VoiceMailCallState();
			Logger.info("CallActivity#State0610", "create");
		}
		return instance;
	}

	@Override
	public void onHoldRequested(CallContext call, boolean holdEnabled) {
		// The request goes to the parent state only when the current connection is not already
		// held; otherwise it is logged and dropped.
		if (!call.getConnection(call.getConnectionId()).isHeld()) {
			super.onHoldRequested(call, holdEnabled);
		} else {
			Logger.info("CallActivity#State0610", "has been held");
		}
	}

	@Override
	public void onSpeakerChanged(CallContext call, boolean enabled) {
		super.onSpeakerChanged(call, enabled);
		// The parent state handles the change first, and then the call records the new speaker
		// state.
		call.setSpeakerState(enabled);
	}

	@Override
	public void onParkHold(CallContext call) {
		CallUi callUi = (CallUi) call.getCallUi();
		callUi.startParkHold();
	}

	@Override
	public void onRtpSessionEstablished(CallContext call, int streamId) {
		super.onRtpSessionEstablished(call, streamId);
		// The DTMF mode is read once and reset to NONE before acting, so a later RTP setup on the
		// same call does nothing. Auto-DTMF mode sends the voicemail DTMF, and call-only mode
		// clears the voicemail flag and cancels its notification.
		if (call.getCallHelper().isVoiceMailIntent(call.getIntent())) {
			app.call.state.CallContext sCall = (app.call.state.CallContext) call;
			GroupCallActions.DtmfSendingMode voiceMailCallMode = sCall.getDtmfMode();
			if (GroupCallActions.DtmfSendingMode.NONE != voiceMailCallMode) {
				Logger.debug("CallActivity#State0610", "getVoiceMailCallMode: " + voiceMailCallMode.name());
				sCall.setDtmfMode(GroupCallActions.DtmfSendingMode.NONE);
				if (GroupCallActions.DtmfSendingMode.CALL_AND_AUTO_DTMF_SENDING == voiceMailCallMode) {
					CallUi callUi = (CallUi) call.getCallUi();
					callUi.sendVoiceMailDtmf();
				} else if (GroupCallActions.DtmfSendingMode.CALL_ONLY == voiceMailCallMode) {
					VoiceMailUtils.setVoiceMailExists(call.getParent(), false);
					VoiceMailUtils.cancelNotification(call.getParent());
				}
			}
		}
	}

	@Override
	public void onFlagChanged(CallContext call, int slotId, boolean enabled) {
		// The slot is looked up from the call's parent, not taken from slotId. All three checks
		// must pass: a valid slot, a level above 4 and enabled. For example, level 4 leaves the
		// state unchanged.
		int slot = AppContext.getSlotId(call.getParent());

		// 有効なスロットでレベルが4を超える場合のみ遷移する
		if (ContactsAccessChecker.isSlotValid(slot) && ContactsAccessChecker.getSlotLevel(slot) > 4 && enabled) {
			CallUi callUi = (CallUi) call.getCallUi();
			if (callUi != null) {
				callUi.resetHold();
				// Hold, transfer and park are disabled before the switch to the connected state,
				// and this UI step is skipped when there is no UI.
				callUi.setHoldEnabled(false);
				callUi.setTransEnabled(false);
				callUi.setParkEnabled(false);
			}
			call.setState(CallConnectedState.getInstance());
		}
	}

	@Override
	public void onTimerUpdated(CallContext call, int timerType, int elapsedSeconds) {
		Logger.warn(getSummary(), "do nothing");
	}

	@Override
	public void onSessionDiagnostic(CallContext call, int type, int cause, int streamId) {
		app.call.state.CallContext sCall = (app.call.state.CallContext) call;
		// Related calls are counted before action 200 is sent. The count decides the branch, so a
		// count of 0 or a stream other than 1 takes the else path.
		int num = sCall.countRelatedCalls(sCall);
		call.sendAction(200);
		// Delayed teardown happens only for stream 1 and only when at least one related call
		// exists. The related-call count is passed on to scheduleDelay, with the ended call's
		// channel (1 for a group call), which DelayTerminateState ends.
		if (1 == streamId && 0 < num) {
			sCall.getResult().setCause(cause);
			CallUi callUi = (CallUi) sCall.getCallUi();
			if (callUi != null) {
				callUi.disableAllControlsAlt(sCall);
				callUi.cancelDtmfSend();
				callUi.finishCallAndReturn();
				callUi.stopKeypadIfOpen();
			}
			// The delay is scheduled before the state changes, so the pending timeout is delivered
			// to DelayTerminateState's onTimeout.
			sCall.scheduleDelay(100, type, num);
			sCall.setState(DelayTerminateState.getInstance());	// 切断遅延状態に遷移
		} else {
			// Other streams, or no related calls, go to the parent state's onTimerUpdated, with
			// type and cause passed as the timer arguments.
			super.onTimerUpdated(sCall, type, cause);
		}
	}

	@Override
	public void onRecordingChanged(CallContext call, boolean recording) {
		super.onRecordingChanged(call, recording);
		call.updateUi();
		// Only with telecom support is the session's connection state set: 2 while recording and
		// back to 1 when recording stops. onEchoChanged uses 3 and 1 the same way.
		if (ServiceUtil.isTelecomSupported(call.getParent())) {
			SpbxTelecomConnection c = ((app.call.state.CallContext) call).getSession();
			if (recording) {
				ServiceUtil.setConnectionState(call.getParent(), c, 2);
			} else {
				ServiceUtil.setConnectionState(call.getParent(), c, 1);
			}
		}
	}

	@Override
	public void onEchoChanged(CallContext call, boolean echo) {
		super.onEchoChanged(call, echo);
		call.updateUi();
		if (ServiceUtil.isTelecomSupported(call.getParent())) {
			SpbxTelecomConnection c = ((app.call.state.CallContext) call).getSession();
			if (echo) {
				ServiceUtil.setConnectionState(call.getParent(), c, 3);
			} else {
				ServiceUtil.setConnectionState(call.getParent(), c, 1);
			}
		}
	}

	@Override
	public void onCallWaiting(CallContext call) {
		call.setState(TransferOutgoingState.getInstance());
	}

	@Override
	public void onTransferCancelled(CallContext call) {
		CallUi callUi = (CallUi) call.getCallUi();
		callUi.sendTransferCancelDtmf();
	}

	@Override
	public void onNumberChanged(CallContext call, String number) {
		CallUi callUi = (CallUi) call.getCallUi();
		callUi.setTransferNumber(number);
	}

	@Override
	public void onVideoChanged(CallContext call, boolean enabled) {
		CallUi callUi = (CallUi) call.getCallUi();
		// The delay config is applied and hold is reset on the UI before the switch to
		// HoldStartingState.
		callUi.applyDelayConfig();
		callUi.resetHold();
		call.setState(HoldStartingState.getInstance());
	}

	@Override
	public void onLocalHoldChanged(CallContext call, boolean on) {
		// Acts only on a connection that is not yet held. The telecom hold is released only when
		// on is false, and the state switches to TransHoldStartingState before action 200 is sent.
		if (!call.getConnection(call.getConnectionId()).isHeld()) {
			call.getConnection(call.getConnectionId()).setHold(on);
			app.call.state.CallContext sCall = (app.call.state.CallContext) call;
			if (ServiceUtil.isTelecomSupported(call.getParent())) {
				if (!on) {
					ServiceUtil.releaseHold(sCall.getSession());
				}
			}
			call.setState(TransHoldStartingState.getInstance());
			call.sendAction(200);
		} else {
			Logger.warn("CallActivity#State0610", "has been held");
		}
	}

	@Override
	public void onQualityChanged(CallContext call, int streamId, int bitrate) {
		app.call.state.CallContext sCall = (app.call.state.CallContext) call;
		CallerInfoFetcher v = sCall.getStream(streamId);
		// An unknown stream id gives null and the update is skipped. Otherwise the bitrate and
		// stream go to the call flow for display.
		if (v != null) {
			CallStateCommon callFlow = (CallStateCommon) call.getCallFlow();
			callFlow.showSpbxNumber(sCall, bitrate, v);
		}
	}

	@Override
	public void onRtpStatsUpdated(CallContext call, int streamId, int type) {
		app.call.state.CallContext sCall = (app.call.state.CallContext) call;
		CallerInfoFetcher v = sCall.getStream(streamId);
		if (v != null) {
			CallStateCommon callFlow = (CallStateCommon) call.getCallFlow();
			// Type 0 shows the stream's name and type 1 its photo; any other type is ignored.
			switch (type) {
				case 0:
					callFlow.showRemoteNumber(sCall, v.getName());
					break;
				case 1:
					callFlow.showPhoto(sCall, v.getPhoto());
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void releaseCall(CallContext call) {
		// UI cleanup happens only while the application reports an active call, but the parent's
		// releaseCall runs in every case.
		if (ComApplication.isCallActive()) {
			CallUi callUi = (CallUi) call.getCallUi();
			if (callUi != null) {
				callUi.cancelDtmfSend();
				callUi.finishCallAndReturn();
			}
		}
		super.releaseCall(call);
	}
}
