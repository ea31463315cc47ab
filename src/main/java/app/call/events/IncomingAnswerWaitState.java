/*
 * Drives an incoming call that is ringing and waiting for the user to accept. Each ending event
 * (reject, timeout, privacy change, failure, timer) records a cause in the CallResult, rejects
 * connection 0 where needed, runs resetCall to stop leading RTP, show the cause text and release
 * resources, then reports the end through CallStateCommon.notifyEnded. Accept stops tones, resets
 * audio, prepares media and moves on to ChannelGuardedState. One shared instance is handed out,
 * and it keeps per-call data only in the CallContext passed to each handler.
 */
package app.call.events;

import android.content.Intent;
import android.view.KeyEvent;

import app.contacts.ContactsAccessChecker;
import app.call.CallControl;
import app.call.CallHandle;
import app.call.resolve.AppContext;
import app.log2.Logger;

import com.altaria.android.ims.call.provider.CallInfo;

import java.io.IOException;

/**
 * A call state for controlling incoming call events.
 */
public class IncomingAnswerWaitState extends CallEventAdapter {
	/**
	 * Created on the first getInstance call and returned unchanged afterwards, so this class
	 * declares no per-call fields.
	 */
	private static IncomingAnswerWaitState instance;

	/**
	 * Gets an instance of {@link IncomingAnswerWaitState}.
	 * 
	 * @return Returns {@link IncomingAnswerWaitState} instance.
	 */
	public static CallEventAdapter getInstance() {
		if (instance == null) {
			instance = new IncomingAnswerWaitState();
			Logger.info("CallActivity#State0410", "create");
		}
		return instance;
	}

	@Override
	public String getName() {
		return "0410";
	}

	@Override
	public String getDescription() {
		return "Incoming - Answer waiting";
	}

	@Override
	public String getSummary() {
		return "CallActivity#State0410";
	}

	@Override
	public void onRejected(CallContext context) {
		CallResult result = context.getCallResult();
		CallInfo info = context.getCallInfo();
		CallHandle handle = context.getConnection(0);
		// Cause 480 is set before the reject so it stands when the reject succeeds; an IOException
		// replaces it with -2 and the exception message.
		result.setCause(480);
		try {
			handle.rejectWithDefaultCode();
			// Info type 1 and the pending flag are only set when the reject succeeds; on failure
			// the pending flag stays set until resetCall clears it.
			info.setType(1);
			info.clearPending();
		} catch (IOException exception) {
			result.setCause(-2);
			result.setReason(exception.getMessage());
		}

		// resetCall runs first so the info is bound and the cause text is shown before the end is
		// reported; every ending handler in this class ends with this same pair of steps.
		resetCall(context);
		CallStateCommon common = context.getCallFlow();
		common.notifyEnded(context, 0, common.resolveCause(context, result), 0);
	}

	@Override
	public void onDialing(CallContext context) {
		context.closeCallScreen();
	}

	/**
	 * Process the accept operation (UI op 2).
	 */
	@Override
	public void onDisconnected(CallContext context) {
		// Accept steps run in order: stop leading RTP, stop tones, route to 1, reset sound,
		// prepare media. The state changes only when all of them succeed; any IOException ends the
		// call with cause -2 instead.
		context.getLeadingRtp().stopLeadingRtp();
		CallHandle handle = context.getConnection(0);
		CallControl control = context.getCallControl();
		try {
			handle.stopTones();
			control.setRouting(1);
			control.resetSound();
			handle.prepareMedia();
			context.setState(ChannelGuardedState.getInstance());
		} catch (IOException exception) {
			CallResult result = context.getCallResult();
			result.setCause(-2);
			result.setReason(exception.getMessage());

			resetCall(context);
			CallStateCommon common = context.getCallFlow();
			common.notifyEnded(context, 0, common.resolveCause(context, result), 0);
		}
	}

	/**
	 * Process the intent received event.
	 */
	@Override
	public void onIntentReceived(CallContext context, Intent intent) {
		// Phase 5 is set on every intent, whether or not the call flow then starts it.
		context.setPhase(5);
		if (context.getCallFlow().isHandled(intent)) {
			context.startCallIntent(intent);
		}
		CallUi ui = context.getCallUi();
		if (ui != null) {
			ui.updateCallInfo(1);
			// This handler only ever disables accept, either when channel 3 exists or when the
			// pending intent is already handled; it never re-enables it.
			if (context.hasChannel(3)) {
				ui.setAcceptEnabled(false);
			}
			if (context.getCallFlow().isHandled(context.getPendingIntent())) {
				ui.setAcceptEnabled(false);
			}
		}
	}

	@Override
	public void onPrivacyChanged(CallContext context) {
		CallResult result = context.getCallResult();
		CallInfo info = context.getCallInfo();
		CallHandle handle = context.getConnection(0);

		// Unlike onRejected, the call is cleared before the reject and the starting cause is -3;
		// the resolved cause is also passed twice to notifyEnded rather than with 0.
		context.clearCall();
		result.setCause(-3);
		try {
			handle.rejectWithDefaultCode();
			info.setType(1);
			info.clearPending();
		} catch (IOException exception) {
			result.setCause(-2);
			result.setReason(exception.getMessage());
		}

		resetCall(context);
		CallStateCommon common = context.getCallFlow();
		int cause = common.resolveCause(context, result);
		common.notifyEnded(context, 0, cause, cause);
	}

	@Override
	public void onTimeout(CallContext context) {
		// Timeout clears the call, then reuses the reject path, so it ends with cause 480, or -2
		// if the reject throws.
		context.clearCall();
		onRejected(context);
	}

	@Override
	public boolean onKeyEvent(CallContext context, KeyEvent event) {
		final int keyCode = event.getKeyCode();

		// Search and back are consumed only when their contacts access check passes. Volume keys
		// are always consumed and silence tones on connection 0 if one exists. Any other key
		// returns false and is passed on.
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			if (ContactsAccessChecker.hasAccess(AppContext.getAppContext(context.getParent()))) {
				return true;
			}
			return false;
		case KeyEvent.KEYCODE_BACK:
			if (ContactsAccessChecker.hasBackAccess(AppContext.getAppContext(context.getParent()))) {
				return true;
			}
			return false;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// fall through
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			CallHandle handle = context.getConnection(0);
			if (handle != null) {
				handle.stopTones();
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onCallFailed(CallContext context, int id, int error, String message) {
		CallResult result = context.getCallResult();
		result.setCause(error);
		result.setReason(message);

		// Only error 487 clears the call before teardown; other errors go straight to resetCall.
		if (error == 487) {
			context.clearCall();
		}

		resetCall(context);
		CallStateCommon common = context.getCallFlow();
		common.notifyEnded(context, id, common.resolveCause(context, result), 0);
	}

	@Override
	public void onBluetoothConnectionChanged(CallContext context, boolean isConnect) {
		// The SCO state is recorded in the context before the adapter's default handling runs.
		context.setBluetoothSco(isConnect);
		super.onBluetoothConnectionChanged(context, isConnect);
	}

	@Override
	public void onProgressChanged(CallContext context, int routing) {
		// Routing 1 turns speaker and Bluetooth off, 2 turns on speaker only, and 3 turns on
		// Bluetooth only; any other value is logged and leaves both flags as they were.
		switch (routing) {
		case 1:
			context.setSpeakerOn(false);
			context.setBluetoothOn(false);
			break;
		case 2:
			context.setSpeakerOn(true);
			context.setBluetoothOn(false);
			break;
		case 3:
			context.setSpeakerOn(false);
			context.setBluetoothOn(true);
			break;
		default:
			Logger.warn(getSummary(), "Unknown Routing type");
			break;
		}
	}

	@Override
	public void onTimerUpdated(CallContext context, int id, int timer) {
		CallResult result = context.getCallResult();
		// The timer value itself becomes the cause that resolveCause maps.
		result.setCause(timer);

		resetCall(context);
		CallStateCommon common = context.getCallFlow();
		common.notifyEnded(context, id, common.resolveCause(context, result), 0);
	}

	/**
	 * Shared teardown for every ending path in this state and in subclasses. It stops leading RTP,
	 * clears any pending info, binds the info, updates the screen if one exists, releases
	 * resources, and cleans up the session on connection 0 last.
	 */
	protected void resetCall(CallContext context) {
		context.getLeadingRtp().stopLeadingRtp();
		CallUi ui = context.getCallUi();

		if (context.getCallInfo().isPending()) {
			context.getCallInfo().clearPending();
		}
		context.bindInfo(context.getCallInfo());

		if (ui != null) {
			ui.updateCauseText(context.getCallResult(), context.getCallInfo());
			// Screen and CPU wake are both switched off because the call is ending.
			ui.wakeupScreen(false);
			ui.setCpuWake(false);
		}
		context.releaseResources();

		CallHandle handle = context.getConnection(0);
		handle.cleanupSession();
	}
}
