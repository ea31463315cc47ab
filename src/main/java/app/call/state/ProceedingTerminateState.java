/*
 * Handles events while a transfer teardown waits for proceeding, building on TransferFailedState.
 * Most events end in one failure teardown: both CallResult causes are set, pending call info is
 * cleared, the session is reattached, resources are released, the failure state is entered and
 * dispatchState receives the resolved dismiss cause. Standby instead releases the call and
 * finishes through endCallWithDelay. A DTMF result only records a cause and notifies the transfer
 * result. Busy and redirect events are logged and ignored.
 */
package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.CallResult;
import app.log2.Logger;

/**
 * 転送切断 - プロシーディング待ち
 */
public class ProceedingTerminateState extends TransferFailedState {

	private static ProceedingTerminateState instance;

	public static CallEventAdapter getInstance() {
		if (instance == null) {
			instance = new ProceedingTerminateState();
			Logger.info("CallActivity#State1930", "create");
		}
		return instance;
	}

	/**
	 * Conference join, call rejection and remote hold off all reach the failure teardown through
	 * onSignalLevelChanged with cause 0.
	 */
	protected void returnToIdle(CallContext call) {
		onSignalLevelChanged(call, 0);
	}

	@Override
	public String getName() {
		return "1930";
	}

	@Override
	public String getDescription() {
		return "TransTerminate - Proceeding";
	}

	@Override
	public String getSummary() {
		return "CallActivity#State1930";
	}

	@Override
	public void onTransferStarted(CallContext call) {
		app.call.state.CallContext sCall = (app.call.state.CallContext) call;
		// Two results are involved. getResult's object is the one resolved into the dismiss cause,
		// while getCallContext's is only reset to 0 here.
		CallResult transferContext = sCall.getResult();
		CallResult result = sCall.getCallContext();
		transferContext.setCause(0);
		result.setCause(0);

		call.getCallInfo().clearPending();
		call.attachSession(call.getCallInfo());
		sCall = (app.call.state.CallContext) call;
		// Re-stores the current call data before release, the same step onSignalLevelChanged and
		// onRemoteHoldChanged take.
		sCall.setCallData(sCall.getCallData());
		releaseCallResources(sCall);
		CallStateCommon callFlow = (CallStateCommon) call.getCallFlow();
		// The failure state is entered before the cause is resolved, and dispatchState always
		// receives 0 as its last argument.
		callFlow.enterFailureState(sCall);
		int dismissisCause = callFlow.resolveResult(call, transferContext);
		callFlow.dispatchState(sCall, call.getConnectionId(), dismissisCause, 0);
	}

	@Override
	public void onConferenceJoined(CallContext call) {
		returnToIdle(call);
	}

	@Override
	public void onSignalLevelChanged(CallContext call, int cause) {
		app.call.state.CallContext sCall = (app.call.state.CallContext) call;
		CallResult transferContext = sCall.getResult();
		CallResult result = sCall.getCallContext();
		transferContext.setCause(cause);
		result.setCause(0);
		call.getCallInfo().clearPending();
		call.attachSession(call.getCallInfo());
		sCall = (app.call.state.CallContext) call;
		sCall.setCallData(sCall.getCallData());
		releaseCallResources(sCall);
		CallStateCommon callFlow = (CallStateCommon) call.getCallFlow();
		callFlow.enterFailureState(sCall);
		int dismissisCause = callFlow.resolveResult(call, transferContext);
		callFlow.dispatchState(sCall, call.getConnectionId(), dismissisCause, 0);
	}

	@Override
	public void onRemoteHoldChanged(CallContext call, boolean on) {
		// Both branches end in the same teardown with cause 0. Hold on runs it inline, and hold
		// off reaches it through returnToIdle.
		if (on) {
			app.call.state.CallContext sCall = (app.call.state.CallContext) call;
			CallResult transferContext = sCall.getResult();
			CallResult result = sCall.getCallContext();
			transferContext.setCause(0);
			result.setCause(0);
			call.getCallInfo().clearPending();
			call.attachSession(call.getCallInfo());
			sCall = (app.call.state.CallContext) call;
			sCall.setCallData(sCall.getCallData());
			releaseCallResources(sCall);
			CallStateCommon callFlow = (CallStateCommon) call.getCallFlow();
			callFlow.enterFailureState(sCall);
			int dismissisCause = callFlow.resolveResult(call, transferContext);
			callFlow.dispatchState(sCall, call.getConnectionId(), dismissisCause, 0);
		} else {
			returnToIdle(call);
		}
	}

	@Override
	public void onDtmfSent(CallContext call, int result) {
		// Records the DTMF result as the cause on getCallContext's object and notifies the
		// transfer result. No resources are released and no state is dispatched here.
		app.call.state.CallContext sCall = (app.call.state.CallContext) call;
		sCall.getCallContext().setCause(result);
		sCall.setCallData(sCall.getCallData());
		CallStateCommon callFlow = (CallStateCommon) call.getCallFlow();
		callFlow.notifyTransferResult(sCall);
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
	public void onCallRejected(CallContext call) {
		returnToIdle(call);
	}

	@Override
	public void onStandby(CallContext call) {
		app.call.state.CallContext sCall = (app.call.state.CallContext) call;
		CallResult transferContext = sCall.getResult();
		CallResult result = sCall.getCallContext();
		transferContext.setCause(0);
		result.setCause(0);
		call.getCallInfo().clearPending();
		call.attachSession(call.getCallInfo());
		// Standby adds releaseCall before releaseCallResources and skips enterFailureState. It
		// ends through endCallWithDelay with the resolved cause instead of dispatchState.
		releaseCall(call);
		sCall = (app.call.state.CallContext) call;
		releaseCallResources(sCall);
		CallStateCommon callFlow = (CallStateCommon) call.getCallFlow();
		int dismissisCause = callFlow.resolveResult(call, transferContext);
		callFlow.endCallWithDelay(sCall, dismissisCause);
	}
}
