package app.call.events;

import app.log2.Logger;

/**
 * A call state for controlling outgoing call events.
 */
public class OutgoingWaitOnlineState extends OutgoingSessionStartState {
	/**
	 * Inherits teardown and key handling from OutgoingSessionStartState.
	 */
	private static OutgoingWaitOnlineState instance;

	/**
	 * Gets an instance of {@link OutgoingWaitOnlineState}.
	 * 
	 * @return Returns {@link OutgoingWaitOnlineState} instance.
	 */
	public static CallEventAdapter getInstance() {
		if (instance == null) {
			instance = new OutgoingWaitOnlineState();
			Logger.info("CallActivity#State0235", "create");
		}
		return instance;
	}

	@Override
	public String getName() {
		return "0235";
	}

	@Override
	public String getDescription() {
		return "Outgoing - Waiting online";
	}

	@Override
	public String getSummary() {
		return "CallActivity#State0235";
	}

	/**
	 * Process the status changed event.
	 */
	@Override
	public void onStatusChanged(CallContext context, int status, int channel) {
		// There is no channel check here. Status 4 terminates using whatever channel was reported.
		switch (status) {
		case 4:
			context.getCallFlow().handleTerminate(context, channel);
			break;
		default:
			break;
		}
	}

	@Override
	public void onServerResponse(CallContext context, int id, int cause, String reason) {
		// Server responses are ignored once the call is waiting online.
		Logger.warn(getSummary(), "do nothing");
	}
}
