/*
 * Handles events while a transfer is in progress, building on TransferFailedState. Call release
 * moves to ProceedingTerminateState. Nearly every other event runs the teardown in
 * onSignalLevelChanged, either directly or with cause 0 through returnToIdle, while busy and
 * redirect events are only logged.
 */
package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.CallResult;
import app.log2.Logger;

/**
 * 転送切断 - 転送中
 */
public class TransferringState extends TransferFailedState {

	private static TransferringState instance;

	public static CallEventAdapter getInstance() {
		if (instance == null) {
			instance = new TransferringState();
			Logger.info("CallActivity#State1920", "create");
		}
		return instance;
	}

	/**
	 * Conference join, remote hold change, standby and rejection all reach the teardown with cause
	 * 0.
	 */
	protected void returnToIdle(CallContext call) {
		onSignalLevelChanged(call, 0);
	}

	@Override
	public String getName() {
		return "1920";
	}

	@Override
	public String getDescription() {
		return "TransTerminate - TransFerring";
	}

	@Override
	public String getSummary() {
		return "CallActivity#State1920";
	}

	@Override
	public void onConferenceJoined(CallContext call) {
		returnToIdle(call);
	}

	@Override
	public void onSignalLevelChanged(CallContext call, int cause) {
		app.call.state.CallContext sCall = (app.call.state.CallContext) call;
		CallResult active = sCall.getResult();
		CallResult result = sCall.getCallContext();
		active.setCause(cause);
		result.setCause(0);

		call.getCallInfo().clearPending();
		call.attachSession(call.getCallInfo());
		releaseCall(call);
		sCall = (app.call.state.CallContext) call;
		releaseCallResources(sCall);
		CallStateCommon callFlow = (CallStateCommon) call.getCallFlow();
		callFlow.enterFailureState(sCall);
		int dismissisCause = callFlow.resolveResult(call, active);
		callFlow.dispatchState(sCall, call.getConnectionId(), dismissisCause, 0);
	}

	@Override
	public void onRemoteHoldChanged(CallContext call, boolean on) {
		returnToIdle(call);
	}

	@Override
	public void onDtmfSent(CallContext call, int result) {
		// The DTMF result becomes the cause. For example, result 5 sets the active result's cause
		// to 5 and resolves from it, while the other result's cause stays 0.
		onSignalLevelChanged(call, result);
	}

	@Override
	public void onBusy(CallContext call) {
		Logger.verbose(getSummary(), "do nothing");
	}

	@Override
	public void onRedirected(CallContext call, int cause, String reason) {
		Logger.verbose(getSummary(), "do nothing");
	}

	@Override
	public void onCallReleased(CallContext call) {
		// No teardown happens on release; that work is left to the proceeding-wait state.
		call.setState(ProceedingTerminateState.getInstance());		// 1930. プロシーディング待ち切断状態に遷移
	}

	@Override
	public void onStandby(CallContext call) {
		returnToIdle(call);
	}

	@Override
	public void onCallRejected(CallContext call) {
		returnToIdle(call);
	}
}
