/*
 * Handles call events while an active call waits out a delayed teardown, using one lazily created
 * shared instance. A call-info update is answered by rejecting that session, and connect or timer
 * updates are only logged. Either a status result of 100 or the timeout ends the call. Both
 * endings run releaseCallResources, resolve a dismiss cause through the call flow and then call
 * terminateCall.
 */
package app.call.state;

import android.content.Intent;
import android.view.KeyEvent;

import app.call.CallHandle;
import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.CallStateCommon;
import app.call.events.CallResult;
import app.log2.Logger;
import app.telecom.ServiceUtil;

import java.io.IOException;

/**
 * 通話中 - 切断遅延状態
 */
public class DelayTerminateState extends CallEventAdapter {

	private static DelayTerminateState instance;

	/**
	 * Creates the shared instance on first use and logs its creation. Later calls return the same
	 * object, and the class keeps no fields besides this static one.
	 */
	public static CallEventAdapter getInstance() {
		if (instance == null) {
			instance = new DelayTerminateState();
			Logger.info("CallActivity#State0615", "create");
		}
		return instance;
	}

	@Override
	public String getName() {
		return "0615";
	}

	@Override
	public String getDescription() {
		return "Online - Delay terminate";
	}

	@Override
	public String getSummary() { 
		return "CallActivity#State0615";
	}

	@Override
	public void onCallInfoUpdated(CallContext call, CallHandle data) {
		// An IOException from rejecting the session is swallowed, so the call stays in this state
		// regardless.
		try {
			data.rejectSession(486);
		} catch (IOException ignored) {
		}
	}

	@Override
	public void onConnected(CallContext call) {
		Logger.warn(getSummary(), "do nothing");
	}

	@Override
	public void onTimerUpdated(CallContext call, int timerType, int timeRemaining) {
		Logger.warn(getSummary(), "do nothing");
	}

	@Override
	public boolean onKeyEvent(CallContext call, KeyEvent keyEvent) {
		// Returns true only for the back key and false for any other key code.
		return keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK;
	}

	@Override
	public void onStatusChanged(CallContext call, int result, int conId) {
		// Status results other than 100 do nothing. The result object is read before release, and
		// its resolved cause is passed as both cause arguments of terminateCall.
		if (result == 100) {
			CallResult sessionResult = call.getResult();
			releaseCallResources(call);
			CallStateCommon callFlow = call.getCallFlow();
			int dismissisCause = callFlow.resolveResult(call, sessionResult);
			// Session notifications are turned off only when telecom is supported and a session
			// exists, and this happens before terminateCall runs.
			if (ServiceUtil.isTelecomSupported(call.getParent())
					&& ((app.call.state.CallContext) call).getSession() != null) {
				((app.call.state.CallContext) call).getSession().setNotifyEnabled(false);
			}
			callFlow.terminateCall(call, conId, dismissisCause, dismissisCause);
		}
	}

	@Override
	public void onIntentReceived(CallContext call, Intent intent) {
		CallUi callUi = (CallUi) call.getCallUi();
		if (callUi != null) {
			callUi.hideAllButtons();
			callUi.showCallButtons();
			callUi.disableAllControlsAlt(call);
		}
	}

	/**
	 * Does not end the call by itself. Callers still resolve a cause and call terminateCall
	 * afterwards, as both endings here do. The order is session reattach, UI reset from the
	 * result, timers stopped, connection session cleanup, then finishCall.
	 */
	protected void releaseCallResources(CallContext call) {
		CallUi callUi = (CallUi) call.getCallUi();
		call.attachSession(call.getCallInfo());
		if (callUi != null) {
			callUi.updateCauseText(call.getResult(), call.getCallInfo());
			callUi.clearTransferInfo();
			callUi.stopCountUp();
			callUi.setKeypadEnabled(false);
			callUi.setDtmfEnabled(false);
		}
		call.stopTimers();
		call.getConnection(call.getConnectionId()).cleanupSession();
		call.getCallFlow().finishCall(call);
	}

	@Override
	public void onTimeout(CallContext call) {
		call.sendAction(100);
		call.sendAction(200);
		// The connection id is read before release, and the cause is forced to 0, so a timeout
		// resolves from cause 0 and passes 0 as terminateCall's last argument.
		final int conId = call.getConnectionId();

		CallResult callResult = call.getResult();
		callResult.setCause(0);

		releaseCallResources(call);

		CallStateCommon callFlow = call.getCallFlow();
		int dismissisCause = callFlow.resolveResult(call, callResult);
		callFlow.terminateCall(call, conId, dismissisCause, 0);
	}
}
