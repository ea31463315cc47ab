/*
 * Starts an outgoing call once the display name is known. startOutgoing must succeed first;
 * leading RTP is then started and its audio port picks the next state. A positive port is notified
 * and leads to OutgoingWaitSessionState. Otherwise canStart decides between
 * OutgoingSessionStartState and TerminatingEndCardState. A failed startOutgoing also goes to the
 * end card.
 */
package app.call.events;

import android.view.KeyEvent;

import app.contacts.ContactsAccessChecker;
import app.call.resolve.AppContext;
import app.call.view.LeadingRtp;
import app.log2.Logger;

/**
 * A call state for controlling outgoing call events.
 */
public class OutgoingConnectingState extends CallEventAdapter {
	private static OutgoingConnectingState instance;

	/**
	 * Gets an instance of {@link OutgoingConnectingState}.
	 * 
	 * @return Returns {@link OutgoingConnectingState} instance.
	 */
	public static CallEventAdapter getInstance() {
		if (instance == null) {
			instance = new OutgoingConnectingState();
			Logger.info("CallActivity#State0210", "create");
		}
		return instance;
	}

	@Override
	public String getName() {
		return "0210";
	}

	@Override
	public String getDescription() {
		return "Outgoing - Bus connecting";
	}

	@Override
	public String getSummary() {
		return "CallActivity#State0210";
	}

	/**
	 * Process the display name changed event.
	 */
	@Override
	public void onDisplayNameChanged(CallContext context, String displayName) {
		// There are three exits: wait for session, start session directly, or end card. The
		// outgoing flag is cleared on the last two.
		if (context.getCallFlow().startOutgoing(context, displayName)) {
			LeadingRtp leading = context.getLeadingRtp();

			leading.startLeadingRtp(true, context.getNotifier().getLocalAddress(context.getParent()));

			// An audio port of 0 or less means no port was bound. For example, port 0 skips
			// notifyState and asks canStart directly; port 4000 is sent through notifyState(3, 0,
			// 4000).
			if (leading.getAudioPort() > 0) {
				context.notifyState(3, 0, context.getLeadingRtp().getAudioPort());
				context.setState(OutgoingWaitSessionState.getInstance());
			} else {
				if (context.getCallFlow().canStart(context)) {
					context.setOutgoing(false);
					context.setState(OutgoingSessionStartState.getInstance());
				} else {
					Logger.warn("CallActivity#State0210", "failed to outgoing call");
					context.setOutgoing(false);
					context.setState(TerminatingEndCardState.getInstance());
				}
			}
		} else {
			Logger.warn("CallActivity#State0210", "failed to outgoing call");
			context.setOutgoing(false);
			context.setState(TerminatingEndCardState.getInstance());
		}
	}

	@Override
	public boolean onKeyEvent(CallContext context, KeyEvent event) {
		final int keyCode = event.getKeyCode();

		switch (keyCode) {
		// Back is always consumed in this state, with no access check; search is consumed only
		// when the contacts access check passes.
		case KeyEvent.KEYCODE_BACK:
			return true;
		case KeyEvent.KEYCODE_SEARCH:
			if (ContactsAccessChecker.hasAccess(AppContext.getAppContext(context.getParent()))) {
				return true;
			}
			return false;
		default:
			return false;
		}
	}
}
