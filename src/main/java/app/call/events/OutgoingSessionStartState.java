/*
 * Handles an outgoing call while its session starts, and is the base for the answer-wait and
 * online-wait states. onServerResponse moves to OutgoingWaitAnswerState. onStateChanged uses the
 * leading RTP secondary port either to move to OutgoingWaitOnlineState or to terminate. Ending
 * events set a cause, stop the session on connection 0, run finishCallSetup and then notifyEnded.
 * Routing, echo and recording events keep the context speaker and Bluetooth flags and the UI
 * toggles in step.
 */
package app.call.events;

import android.view.KeyEvent;

import app.contacts.ContactsAccessChecker;
import app.call.CallControl;
import app.call.CallHandle;
import app.call.resolve.AppContext;
import app.call.view.LeadingRtp;
import app.log2.Logger;

import java.io.IOException;

/**
 * A call state for controlling outgoing call events.
 */
public class OutgoingSessionStartState extends CallEventAdapter {
	private static OutgoingSessionStartState instance;

	/**
	 * Gets an instance of {@link OutgoingSessionStartState}.
	 * 
	 * @return Returns {@link OutgoingSessionStartState} instance.
	 */
	public static CallEventAdapter getInstance() {
		if (instance == null) {
			instance = new OutgoingSessionStartState();
			Logger.info("CallActivity#State0220", "create");
		}
		return instance;
	}

	@Override
	public String getName() {
		return "0220";
	}

	@Override
	public String getDescription() {
		return "Outgoing - Session starting";
	}

	@Override
	public String getSummary() {
		return "CallActivity#State0220";
	}

	@Override
	public void onStateChanged(CallContext context, int timer) {
		CallUi ui = context.getCallUi();
		CallControl control = context.getCallControl();

		// The same timer value is passed to stopSdtTimer, notifyState and handleTerminate.
		ui.stopSdtTimer(timer);
		// A held call is routed to 2 before leading RTP stops.
		if (context.isHeld()) {
			control.setRouting(2);
		}

		LeadingRtp leading = context.getLeadingRtp();
		context.getLeadingRtp().stopLeadingRtp();

		// The secondary port is read after stopLeadingRtp, so the port value must stay readable
		// after the stop. A value of 0 or less terminates the call instead of waiting online.
		if (leading.getSecondaryPort() > 0) {
			context.notifyState(4, timer, leading.getSecondaryPort());
			context.setState(OutgoingWaitOnlineState.getInstance());
		} else {
			context.getCallFlow().handleTerminate(context, timer);
		}
	}
	
	@Override
	public void onCallEnded(CallContext context) {
		CallUi ui = context.getCallUi();
		ui.closeKeypad();
	}

	@Override
	public void onCallFailed(CallContext context, int id, int error, String message) {
		CallResult result = context.getCallResult();
		result.setCause(error);
		result.setReason(message);

		finishCallSetup(context);
		CallStateCommon common = context.getCallFlow();
		// Failures pass the resolved cause twice to notifyEnded, while reject and Bluetooth loss
		// pass 0 as the last argument.
		int resolved = common.resolveCause(context, result);
		common.notifyEnded(context, id, resolved, resolved);
	}

	@Override
	public void onServerResponse(CallContext context, int id, int cause, String reason) {
		// Only cause 180 keeps leading RTP running; any other response stops it.
		if (cause != 180) {
			context.getLeadingRtp().stopLeadingRtp();
		}
		CallUi ui = context.getCallUi();
		CallControl control = context.getCallControl();

		ui.stopSdtTimer(id);
		if (context.isHeld()) {
			control.setRouting(2);
		}
		// The mute on connection 0 is synced from the context before waiting for the answer.
		context.getConnection(0).setMute(context.isMuted());
		context.setState(OutgoingWaitAnswerState.getInstance());
	}

	@Override
	public void onProgressChanged(CallContext context, int routing) {
		CallUi ui = context.getCallUi();
		// Each case sets the matching UI checkbox and context flag together. Speaker controls are
		// enabled for every value, including unknown ones; Bluetooth controls are enabled only
		// when the call is in an established state.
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
		ui.setSpeakerEnabled(true);
		ui.setSpeakerClickable(true);
		if (context.isEstablishedState()) {
			ui.setBluetoothEnabled(true);
			ui.setBluetoothClickable(true);
		}
	}

	@Override
	public void onSpeakerChanged(CallContext context, boolean turnOn) {
		context.setSpeakerState(turnOn);
		// The same turnOn flag is applied both to the speaker state and to the mute on connection
		// 0.
		context.getConnection(0).setMute(turnOn);
		context.getCallUi().setMuteEnabled(true);
	}

	@Override
	public void onBluetoothConnectionChanged(CallContext context, boolean isConnect) {
		// A connect records SCO, enables the Bluetooth control and runs the default handling. A
		// disconnect is ignored while channel 6 exists; otherwise it ends the call with cause 487
		// and normalCancelDone, or -2 if stopSession throws.
		if (isConnect) {
			context.setBluetoothSco(isConnect);
			context.getCallUi().setBluetoothEnabled(isConnect);
			super.onBluetoothConnectionChanged(context, isConnect);
		} else if (context.hasChannel(6)) {
			Logger.info("CallActivity#State0220", "Ignore Bluetooth SCO disconnected event.");
		} else {
			CallResult result = context.getCallResult();
			result.setCause(487);
			result.setReason("normalCancelDone");
			try {
				context.getConnection(0).stopSession();
			} catch (IOException exception) {
				result.setCause(-2);
				result.setReason(exception.getMessage());
			}

			finishCallSetup(context);
			CallStateCommon common = context.getCallFlow();
			common.notifyEnded(context, 0, common.resolveCause(context, result), 0);
		}
	}

	@Override
	public void onPrivacyChanged(CallContext context) {
		CallResult result = context.getCallResult();
		// A privacy change ends the call with cause -3, and the resolved cause is passed twice.
		result.setCause(-3);
		result.setReason("normalCancelDone");
		try {
			context.getConnection(0).stopSession();
		} catch (IOException exception) {
			result.setCause(-2);
			result.setReason(exception.getMessage());
		}

		finishCallSetup(context);
		CallStateCommon common = context.getCallFlow();
		int resolved = common.resolveCause(context, result);
		common.notifyEnded(context, 0, resolved, resolved);
	}

	@Override
	public void onTimerUpdated(CallContext context, int id, int timer) {
		CallResult result = context.getCallResult();
		// The timer value becomes the cause, and it is resolved and passed twice like a failure.
		result.setCause(timer);

		finishCallSetup(context);
		CallStateCommon common = context.getCallFlow();
		int resolved = common.resolveCause(context, result);
		common.notifyEnded(context, id, resolved, resolved);
	}

	@Override
	public boolean onKeyEvent(CallContext context, KeyEvent event) {
		final int keyCode = event.getKeyCode();

		switch (keyCode) {
		// Back always closes the keypad and is consumed. Search is consumed only when the contacts
		// access check passes and the keypad is open.
		case KeyEvent.KEYCODE_BACK:
			context.getCallUi().closeKeypad();
			return true;
		case KeyEvent.KEYCODE_SEARCH:
			if (ContactsAccessChecker.hasAccess(AppContext.getAppContext(context.getParent()))) {
				return context.getCallUi().isKeypadOpen();
			}
			return false;
		default:
			return false;
		}
	}

	/**
	 * Process the recording state changed event.
	 */
	@Override
	public void onRecordingChanged(CallContext context, boolean isRecording) {
		CallControl control = context.getCallControl();

		// Starting recording turns Bluetooth off and routes to 2; stopping it routes back to 1.
		if (isRecording) {
			context.setBluetoothOn(false);
			control.setRouting(2);
		} else {
			control.setRouting(1);
		}
	}

	/**
	 * Process the echo state changed event.
	 */
	@Override
	public void onEchoChanged(CallContext context, boolean isEcho) {
		CallControl control = context.getCallControl();

		// Echo on turns the speaker off and routes to 3; echo off routes back to 1.
		if (isEcho) {
			context.setSpeakerOn(false);
			control.setRouting(3);
		} else {
			control.setRouting(1);
		}
	}

	@Override
	public void onTimeout(CallContext context) {
		// Timeout is handled exactly like a reject, with cause 487.
		onRejected(context);
	}

	@Override
	public void onRejected(CallContext context) {
		CallResult result = context.getCallResult();
		result.setCause(487);
		result.setReason("normalCancelDone");
		try {
			context.getConnection(0).stopSession();
		} catch (IOException exception) {
			result.setCause(-2);
			result.setReason(exception.getMessage());
		}

		finishCallSetup(context);
		CallStateCommon common = context.getCallFlow();
		common.notifyEnded(context, 0, common.resolveCause(context, result), 0);
	}

	/**
	 * Stops the call setup, updates the call screen and releases the connection.
	 */
	protected void finishCallSetup(CallContext context) {
		// Callers set the CallResult first, so updateCauseText shows the final cause. Steps: stop
		// leading RTP and the timer for channel 0, bind and show the info, stop the key guard,
		// release resources, close the keypad, drop the wakes, and clean up the session last.
		context.getLeadingRtp().stopLeadingRtp();
		CallUi ui = context.getCallUi();
		ui.stopSdtTimer(0);
		context.bindInfo(context.getCallInfo());
		ui.updateCauseText(context.getCallResult(), context.getCallInfo());
		ui.stopKeyGuard();

		context.releaseResources();
		ui.closeKeypad();
		ui.wakeupScreen(false);
		ui.setCpuWake(false);
		CallHandle handle = context.getConnection(0);
		handle.cleanupSession();
	}
}
