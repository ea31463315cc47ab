/*
 * Waits for status 3 on channel 0 after leading RTP has bound an audio port for an outgoing call,
 * then lets canStart choose between OutgoingSessionStartState and the end card. Ending events set
 * cause 487 or -3, run this class's finishCallSetup and call notifyEnded without stopping a
 * session on the connection. Display-name events are ignored, so startOutgoing from
 * OutgoingConnectingState does not run again.
 */
package app.call.events;

import app.call.CallControl;
import app.call.view.LeadingRtp;
import app.log2.Logger;

/**
 * A call state for controlling outgoing call events.
 */
public class OutgoingWaitSessionState extends OutgoingConnectingState {
	private static OutgoingWaitSessionState instance;

	/**
	 * Gets an instance of {@link OutgoingWaitSessionState}.
	 * 
	 * @return Returns {@link OutgoingWaitSessionState} instance.
	 */
	public static CallEventAdapter getInstance() {
		if (instance == null) {
			instance = new OutgoingWaitSessionState();
			Logger.info("CallActivity#State0215", "create");
		}
		return instance;
	}

	@Override
	public String getName() {
		return "0215";
	}

	@Override
	public String getDescription() {
		return "Outgoing - Waiting to start session";
	}

	@Override
	public String getSummary() {
		return "CallActivity#State0215";
	}

	@Override
	public void onProgressChanged(CallContext context, int routing) {
		CallUi ui = context.getCallUi();
		// Routing cases match OutgoingSessionStartState: the checkbox and context flag are set
		// together, and unknown values are only logged.
		switch (routing) {
		case 1:
			ui.setBluetoothChecked(false);
			context.setSpeakerOn(false);
			ui.setSpeakerChecked(false);
			context.setBluetoothOn(false);
			break;
		case 3:
			ui.setBluetoothChecked(true);
			context.setSpeakerOn(false);
			ui.setSpeakerChecked(false);
			context.setBluetoothOn(true);
			break;
		case 2:
			ui.setBluetoothChecked(false);
			context.setSpeakerOn(true);
			ui.setSpeakerChecked(true);
			context.setBluetoothOn(false);
			break;
		default:
			Logger.warn(getSummary(), "Unknown Routing type");
			break;
		}
		// Runs for every routing value, including unknown ones. The Bluetooth controls are enabled
		// only while Bluetooth audio is connected.
		ui.setSpeakerEnabled(true);
		ui.setSpeakerClickable(true);
		if (context.isEstablishedState()) {
			ui.setBluetoothEnabled(true);
			ui.setBluetoothClickable(true);
		}
	}

	@Override
	public void onSpeakerChanged(CallContext context, boolean turnOn) {
		// Unlike OutgoingSessionStartState, the connection mute is left unchanged here.
		context.setSpeakerState(turnOn);
		context.getCallUi().setMuteEnabled(true);
	}

	@Override
	public void onBluetoothConnectionChanged(CallContext context, boolean isConnect) {
		// A disconnect is ignored while channel 6 exists. Otherwise the call ends with cause 487
		// and normalCancelDone, with no stopSession call and so no -2 path.
		if (isConnect) {
			context.setBluetoothSco(isConnect);
			context.getCallUi().setBluetoothEnabled(isConnect);
			super.onBluetoothConnectionChanged(context, isConnect);
		} else if (context.hasChannel(6)) {
			Logger.info("CallActivity#State0215", "Ignore Bluetooth SCO disconnected event.");
		} else {
			CallResult result = context.getCallResult();
			result.setCause(487);
			result.setReason("normalCancelDone");

			finishCallSetup(context);
			CallStateCommon common = context.getCallFlow();
			common.notifyEnded(context, 0, common.resolveCause(context, result), 0);
		}
	}

	@Override
	public void onCallEnded(CallContext context) {
		CallUi ui = context.getCallUi();
		ui.closeKeypad();
	}

	@Override
	public void onPrivacyChanged(CallContext context) {
		CallResult result = context.getCallResult();
		// A privacy change ends with cause -3, with 0 as the last notifyEnded argument rather than
		// the resolved cause.
		result.setCause(-3);
		result.setReason("normalCancelDone");

		finishCallSetup(context);
		CallStateCommon common = context.getCallFlow();
		common.notifyEnded(context, 0, common.resolveCause(context, result), 0);
	}

	/**
	 * Process the recording state changed event.
	 */
	@Override
	public void onRecordingChanged(CallContext context, boolean isRecording) {
		CallControl control = context.getCallControl();

		if (isRecording) {
			context.setBluetoothOn(false);
			control.setRouting(2);
		} else {
			control.setRouting(1);
		}
	}

	/**
	 * Process the display name changed event.
	 */
	@Override
	public void onDisplayNameChanged(CallContext context, String displayName) {
		// Ignoring this event keeps the inherited startOutgoing path from running a second time.
		Logger.warn(getSummary(), "do nothing");
	}

	/**
	 * Process the echo state changed event.
	 */
	@Override
	public void onEchoChanged(CallContext context, boolean isEcho) {
		CallControl control = context.getCallControl();

		if (isEcho) {
			context.setSpeakerOn(false);
			control.setRouting(3);
		} else {
			control.setRouting(1);
		}
	}

	/**
	 * Process the status changed event.
	 */
	@Override
	public void onStatusChanged(CallContext context, int status, int channel) {
		// Status from any channel other than 0 is logged and ignored.
		if (channel != 0) {
			Logger.warn("CallActivity#State0215", "Invalid channel");
			return;
		}

		switch (status) {
		case 3:
			// Status 3 clears the outgoing flag on both branches: the session starts when canStart
			// allows it, and the end card is shown otherwise. Other statuses are ignored.
			if (context.getCallFlow().canStart(context)) {
				context.setOutgoing(false);
				context.setState(OutgoingSessionStartState.getInstance());
			} else {
				Logger.warn("CallActivity#State0215", "failed to outgoing call");
				context.setOutgoing(false);
				context.setState(TerminatingEndCardState.getInstance());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTimeout(CallContext context) {
		// Timeout reuses the reject path, so both end with cause 487.
		onRejected(context);
	}

	@Override
	public void onRejected(CallContext context) {
		CallResult result = context.getCallResult();
		result.setCause(487);
		result.setReason("normalCancelDone");

		finishCallSetup(context);
		CallStateCommon common = context.getCallFlow();
		common.notifyEnded(context, 0, common.resolveCause(context, result), 0);
	}

	/**
	 * Stops the call setup and updates the call screen with the result.
	 */
	protected void finishCallSetup(CallContext context) {
		// Phase 3 is set first. Compared with OutgoingSessionStartState's teardown, this one
		// leaves the timer, key guard, keypad, wakes and connection session untouched, and it
		// clears the outgoing flag.
		context.setPhase(3);
		LeadingRtp leading = context.getLeadingRtp();
		leading.stopLeadingRtp();

		context.bindInfo(context.getCallInfo());
		context.getCallUi().updateCauseText(context.getCallResult(), context.getCallInfo());

		context.releaseResources();
		context.setOutgoing(false);
	}
}
