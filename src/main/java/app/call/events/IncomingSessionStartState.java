/*
 * Waits, after leading RTP has bound a control port, for status 3 on channel 0, then hands the
 * call to IncomingAnswerWaitState. All ending handlers are inherited from IncomingAnswerWaitState,
 * and the overridden resetCall adds phase 3 to each of them. Accept here only starts an accept
 * intent and does not change state.
 */
package app.call.events;

import android.content.Intent;

import app.call.view.CallIntents;
import app.log2.DeviceProfile;
import app.log2.Logger;

/**
 * A call state for controlling incoming call events.
 */
public class IncomingSessionStartState extends IncomingAnswerWaitState {
	private static IncomingSessionStartState instance;

	/**
	 * Gets an instance of {@link IncomingSessionStartState}.
	 * 
	 * @return Returns {@link IncomingSessionStartState} instance.
	 */
	public static CallEventAdapter getInstance() {
		if (instance == null) {
			instance = new IncomingSessionStartState();
			Logger.info("CallActivity#State0405", "create");
		}
		return instance;
	}

	@Override
	public String getName() {
		return "0405";
	}

	@Override
	public String getDescription() {
		return "Incoming - Waiting to start session";
	}

	@Override
	public String getSummary() {
		return "CallActivity#State0405";
	}

	@Override
	protected void resetCall(CallContext context) {
		// Phase 3 is set before the inherited teardown, so every inherited ending path (reject,
		// timeout, privacy, failure, timer) leaves the call in phase 3.
		context.setPhase(3);
		super.resetCall(context);
	}

	/**
	 * Process the accept operation (UI op 2).
	 */
	@Override
	public void onDisconnected(CallContext context) {
		// The accept intent carries extra.action set to actionAcceptCall and is started directly;
		// accept is then disabled so a second press is not taken while the state stays unchanged.
		context.startCallIntent(new Intent().putExtra("extra.action", CallIntents.actionAcceptCall));
		CallUi ui = context.getCallUi();
		if (ui != null) {
			ui.setAcceptEnabled(false);
		}
	}

	/**
	 * Process the status changed event.
	 */
	@Override
	public void onStatusChanged(CallContext context, int status, int channel) {
		// Status from any channel other than 0 is logged and ignored.
		if (channel != 0) {
			Logger.warn("CallActivity#State0405", "Invalid channel");
			return;
		}

		switch (status) {
		case 3:
			// On Android 10 or later, accept is re-enabled unless the pending intent is already
			// handled, the state is switched, and the pending intent is then handed on. Before
			// Android 10, handleMissed is called with channel 0 instead. Other statuses are
			// ignored.
			if (DeviceProfile.isAndroid10OrLater(context.getParent())) {
				CallUi ui = context.getCallUi();
				if (ui != null) {
					if (!context.getCallFlow().isHandled(context.getPendingIntent())) {
						ui.setAcceptEnabled(true);
					}
				}
				context.setState(IncomingAnswerWaitState.getInstance());
				context.handleIntent(context.getPendingIntent());
			} else {
				context.getCallFlow().handleMissed(context, channel);
				context.setState(IncomingAnswerWaitState.getInstance());
			}
			break;
		default:
			break;
		}
	}
}
