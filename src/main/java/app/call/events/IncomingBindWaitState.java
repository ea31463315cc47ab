/*
 * Handles an incoming call before leading RTP is bound. Both the accept operation and an incoming
 * intent go through processIntent, which resets the flow, starts leading RTP and picks the next
 * state. A positive control port leads to IncomingSessionStartState. Otherwise the call goes to
 * IncomingAnswerWaitState: on Android 10 or later the intent is handed on, and on earlier versions
 * the call is reported through handleMissed. Ending events set a cause and call finishCall, which
 * releases the call and either moves to TerminatingBindingState or reports idle.
 */
package app.call.events;

import android.content.Intent;
import android.view.KeyEvent;

import app.contacts.ContactsAccessChecker;
import app.call.CallHandle;
import app.call.view.CallIntents;
import app.call.view.LeadingRtp;
import app.call.resolve.AppContext;
import app.log2.DeviceProfile;
import app.log2.Logger;
import com.altaria.android.ims.call.provider.CallInfo;

import java.io.IOException;

/**
 * A call state for controlling incoming call events.
 */
public class IncomingBindWaitState extends CallEventAdapter {
	private static IncomingBindWaitState instance;

	/**
	 * Builds the decision that both onIntentReceived and onDisconnected rely on, so any change
	 * here affects both the accept button and intent delivery.
	 */
	private void processIntent(CallContext context, Intent intent) {
		CallStateCommon common = context.getCallFlow();
		common.reset(context);
		context.setPhase(5);

		LeadingRtp leading = context.getLeadingRtp();

		// Incoming calls pass false here, while OutgoingConnectingState passes true; the local
		// address comes from the notifier for the parent.
		leading.startLeadingRtp(false, context.getNotifier().getLocalAddress(context.getParent()));

		// A control port of 0 or less means no port was bound. For example, port 0 skips
		// notifyState and takes the fallback branch; port 5000 is sent through notifyState(3, 0,
		// 5000).
		if (leading.getControlPort() > 0) {
			context.notifyState(3, 0, context.getLeadingRtp().getControlPort());

			// On Android 10 or later, accept is disabled while the session starts;
			// IncomingSessionStartState re-enables it on status 3.
			if (DeviceProfile.isAndroid10OrLater(context.getParent())) {
				CallUi ui = context.getCallUi();
				if (ui != null) {
					ui.setAcceptEnabled(false);
				}
			}

			if (context.getCallFlow().isHandled(intent)) {
				context.startCallIntent(intent);
			}
			context.setState(IncomingSessionStartState.getInstance());
		} else {
			if (DeviceProfile.isAndroid10OrLater(context.getParent())) {
				// The state is switched before handleIntent, so the intent is handled with
				// IncomingAnswerWaitState current.
				context.setState(IncomingAnswerWaitState.getInstance());
				context.handleIntent(intent);
			} else {
				// Before Android 10, the call is reported as missed on channel 0 and the intent is
				// not handed on.
				context.getCallFlow().handleMissed(context, 0);
				context.setState(IncomingAnswerWaitState.getInstance());
			}
		}
	}

	/**
	 * Gets an instance of {@link IncomingBindWaitState}.
	 * 
	 * @return Returns {@link IncomingBindWaitState} instance.
	 */
	public static CallEventAdapter getBindWaitInstance() {
		if (instance == null) {
			instance = new IncomingBindWaitState();
			Logger.info("CallActivity#State0400", "create");
		}
		return instance;
	}

	@Override
	public String getName() {
		return "0400";
	}

	@Override
	public String getDescription() {
		return "Incoming - BindWating";
	}

	@Override
	public String getSummary() {
		return "CallActivity#State0400";
	}

	@Override
	public void onRejected(CallContext context) {
		CallResult result = context.getCallResult();
		CallInfo info = context.getCallInfo();
		CallHandle handle = context.getConnection(0);

		// Same reject sequence as IncomingAnswerWaitState: cause 480, replaced by -2 and the
		// message if rejectWithDefaultCode throws.
		result.setCause(480);
		try {
			handle.rejectWithDefaultCode();
			info.setType(1);
			info.clearPending();
		} catch (IOException exception) {
			result.setCause(-2);
			result.setReason(exception.getMessage());
		}
		finishCall(context);
	}

	/**
	 * Process the intent received event.
	 */
	@Override
	public void onIntentReceived(CallContext context, Intent intent) {
		// On Android 10 or later, the ring stream, screen wake and CPU wake are set before the
		// intent is processed.
		if (DeviceProfile.isAndroid10OrLater(context.getParent())) {
			CallUi ui = context.getCallUi();
			if (ui != null) {
				ui.setRingStream();
				ui.wakeupScreen(true);
				ui.setCpuWake(true);
			}
		}
		processIntent(context, intent);
	}

	@Override
	public void onPrivacyChanged(CallContext context) {
		CallResult result = context.getCallResult();
		CallInfo info = context.getCallInfo();
		CallHandle handle = context.getConnection(0);

		// The call is cleared before rejecting, with starting cause -3.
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
		finishCall(context);
	}

	@Override 
	public void onTimeout(CallContext context) {
		// Timeout repeats the reject sequence inline, with clearCall first and cause 480.
		context.clearCall();
		CallResult result = context.getCallResult();
		CallInfo info = context.getCallInfo();
		CallHandle handle = context.getConnection(0);
		result.setCause(480);
		try {
			handle.rejectWithDefaultCode();
			info.setType(1);
			info.clearPending();
		} catch (IOException exception) {
			result.setCause(-2);
			result.setReason(exception.getMessage());
		}
		finishCall(context);
	}

	@Override
	public boolean onKeyEvent(CallContext context, KeyEvent event) {
		final int keyCode = event.getKeyCode();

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
		// Only channel 0 is handled; failures on other channels are logged and dropped without
		// ending the call.
		if (id != 0) {
			Logger.warn("CallActivity#State0400", "Invalid channel");
			return;
		}

		CallResult result = context.getCallResult();
		result.setCause(error);
		result.setReason(message);

		// Error 487 also clears the call before finishCall.
		if (error == 487) {
			context.clearCall();
		}

		finishCall(context);
	}

	@Override
	public void onProgressChanged(CallContext context, int routing) {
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

	/**
	 * Process the accept operation (UI op 2).
	 */
	@Override
	public void onDisconnected(CallContext context) {
		// An accept is handled as an accept intent.
		processIntent(context, new Intent().putExtra("extra.action", CallIntents.actionAcceptCall));
	}

	@Override
	public void onTimerUpdated(CallContext context, int id, int timer) {
		// Timer events on channels other than 0 are logged and ignored.
		if (id != 0) {
			Logger.warn("CallActivity#State0400", "Invalid channel");
			return;
		}

		context.getCallResult().setCause(timer);
		finishCall(context);
	}

	/**
	 * Process the status changed event.
	 */
	@Override
	public void onStatusChanged(CallContext context, int status, int channel) {
		// Status 5 on an inactive channel clears the call and closes the screen; every other
		// status or channel is ignored.
		if (status == 5 && !context.isChannelActive(channel)) {
			context.clearCall();
			context.closeCallScreen();
		}
	}

	/**
	 * Unlike resetCall in the answer-wait state, this path sets call mode 0, cleans up the session
	 * before releasing resources, and calls no notifyEnded. Before Android 10 it always moves to
	 * TerminatingBindingState; on 10 or later it does so only when channel 5 exists, and otherwise
	 * reports idle.
	 */
	protected void finishCall(CallContext context) {
		if (context.getCallInfo().isPending()) {
			context.getCallInfo().clearPending();
		}
		context.bindInfo(context.getCallInfo());

		context.setCallMode(0);
		
		CallHandle handle = context.getConnection(0);
		handle.cleanupSession();
		context.releaseResources();
		if (DeviceProfile.isAndroid10OrLater(context.getParent())) {
			if (context.hasChannel(5)) {
				context.setState(TerminatingBindingState.getInstance());
			} else {
				CallStateCommon common = context.getCallFlow();
				common.notifyIdle(context);
			}

		} else {
			context.setState(TerminatingBindingState.getInstance());
		}
	}
}
