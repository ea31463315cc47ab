package app.call.events;

import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.provider.CallInfoProvider;

import app.log2.Logger;
import locator.ServiceLocator;

/**
 * A call state for controlling incoming call events: the call has been answered and waits to go
 * online, either for its session (message 302) or, with a leading-RTP secondary port, for timer 4.
 */
public class ChannelGuardedState extends IncomingAnswerWaitState {
	private static ChannelGuardedState instance;

	/**
	 * Gets an instance of {@link ChannelGuardedState}.
	 * 
	 * @return Returns {@link ChannelGuardedState} instance.
	 */
	public static CallEventAdapter getInstance() {
		if (instance == null) {
			instance = new ChannelGuardedState();
			Logger.info("CallActivity#State0415", "create");
		}
		return instance;
	}

	@Override
	public String getName() {
		return "0415";
	}

	@Override
	public String getDescription() {
		return "Incoming - Waiting online";
	}

	@Override
	public String getSummary() {
		return "CallActivity#State0415";
	}

	/**
	 * The session is established. While timer 4 runs the call keeps waiting for it; otherwise it
	 * goes online now.
	 */
	@Override
	public void onStateChanged(CallContext context, int channel) {
		if (context.hasTimer(4)) {
			Logger.debug(getSummary(), "waiting for the secondary port");
			return;
		}
		goOnline(context, channel);
	}

	/**
	 * As CallStartState.finishCallSetup without a secondary port: the answered call's record,
	 * created missed (type 3), is stored as an incoming one (type 1), then the call goes online.
	 */
	private void goOnline(CallContext context, int channel) {
		CallInfo record = context.getCallInfo();
		if (record.getCallType() == 3) {
			record.setType(1);
		}
		((CallInfoProvider) ServiceLocator.getService(8)).save(context.getParent(), record);
		context.getCallFlow().handleTerminate(context, channel);
	}

	/**
	 * Process the status changed event.
	 */
	@Override
	public void onStatusChanged(CallContext context, int status, int channel) {
		// Timer 4 ends the wait for the leading-RTP secondary port.
		switch (status) {
		case 4:
			goOnline(context, channel);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDisconnected(CallContext context) {
		// Already answered.
		Logger.warn(getSummary(), "do nothing");
	}
}
