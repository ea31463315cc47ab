/*
 * Waits for the remote side to answer after a server response. It reuses every ending, routing and
 * key handler from OutgoingSessionStartState. It skips the timer stop and held routing in
 * onStateChanged, because onServerResponse already ran them before entering this state, and it
 * ignores further server responses.
 */
package app.call.events;

import app.call.view.LeadingRtp;
import app.log2.Logger;

/**
 * A call state for controlling outgoing call events.
 */
public class OutgoingWaitAnswerState extends OutgoingSessionStartState {
	private static OutgoingWaitAnswerState instance;

	/**
	 * Gets an instance of {@link OutgoingWaitAnswerState}.
	 * 
	 * @return Returns {@link OutgoingWaitAnswerState} instance.
	 */
	public static CallEventAdapter getInstance() {
		if (instance == null) {
			instance = new OutgoingWaitAnswerState();
			Logger.info("CallActivity#State0230", "create");
		}
		return instance;
	}

	@Override
	public String getName() {
		return "0230";
	}

	@Override
	public String getDescription() {
		return "Outgoing - Waiting answer";
	}

	@Override
	public String getSummary() {
		return "CallActivity#State0230";
	}

	@Override
	public void onStateChanged(CallContext context, int timer) {
		LeadingRtp leading = context.getLeadingRtp();
		context.getLeadingRtp().stopLeadingRtp();
		// Same port rule as the parent: a secondary port above 0 is notified with state 4 and
		// leads to the online wait; otherwise the call terminates with the timer value.
		if (leading.getSecondaryPort() > 0) {
			context.notifyState(4, timer, leading.getSecondaryPort());
			context.setState(OutgoingWaitOnlineState.getInstance());
		} else {
			context.getCallFlow().handleTerminate(context, timer);
		}
	}

	@Override
	public void onServerResponse(CallContext context, int id, int cause, String reason) {
		// Later server responses are only logged, so this state is never re-entered.
		Logger.warn(getSummary(), "do nothing");
	}
}
