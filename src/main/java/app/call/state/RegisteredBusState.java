/*
 * Extends OutgoingConnectingState with the display-name version of the registration wait.
 * onDisplayNameChanged stores the string through updateStatus. It forwards the event to the
 * superclass only when the call is waiting or push calling is off. onSessionStarted forwards the
 * caller name once the call is both waiting and active. Both paths detach the call first. With
 * push calling on, onConnected records cause 487 with reason normalCancelDone, updates the cause
 * text, stops the keyguard, clears the call state and disconnects through the call flow. Timer 100
 * shows dialog 2 and moves the call to TerminatingEndCardState.
 */
package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.CallResult;
import app.call.events.CallUi;
import app.call.events.OutgoingConnectingState;
import app.call.events.TerminatingEndCardState;
import app.log2.Logger;
import com.garrebex.voip.android.client.push.call.PushCallUtils;

public class RegisteredBusState extends OutgoingConnectingState
{
	private static RegisteredBusState instance;

	public static CallEventAdapter getInstance()
	{
		if (instance == null) {
			instance = new RegisteredBusState();
			Logger.info("CallActivity#State0210", "create");
		}
		return instance;
	}

	/**
	 * 端末の登録完了
	 * @param context 通話情報
	 */
	@Override
	public void onSessionStarted(CallContext context)
    {
		Logger.info("CallActivity#State0210", "onRegisterd");

        app.call.state.CallContext _call = (app.call.state.CallContext) context;

		if (_call.isCallWaiting() && _call.isActive()) {
		    _call.detachCall(_call);
		    // This calls the superclass handler, not the override below, so updateStatus and the
		    // waiting and push checks are not run again for the caller name.
		    super.onDisplayNameChanged(context, _call.getCallerName());
		}
	}

	@Override
	public void onConnected(CallContext call)
	{
		Logger.info("CallActivity#State0210", "onTerminate");

        // The call flow is fetched before the push check, but with push calling off onConnected
        // leaves the call untouched.
        CallStateCommon callFlow = (CallStateCommon) call.getCallFlow();
        if (PushCallUtils.isPushCallEnabled(call.getParent())) {
            CallResult result = call.getCallResult();
            result.setCause(487);
            result.setReason("normalCancelDone");

            CallUi callUi = call.getCallUi();
            call.setCallData(call.getCallData());
            callUi.updateCauseText(call.getCallResult(), call.getCallData());
            callUi.stopKeyGuard();
            call.clearCallState();

    		callFlow.disconnectCall(call, 0, callFlow.getCauseCode(call, result), 0);
        }
	}

	/**
	 * タイムアウト処理
	 * @param call 通話情報
	 * @param timer_id タイマーNo
	 * @param param 追加パラメータ
	 */
	@Override
    public void onStatusChanged(CallContext call, int timer_id, int param) {
		Logger.info("CallActivity#State0210", "onTimeout");
		// タイマーＩＤが100の場合
		if (timer_id == 100) {
            Logger.warn("CallActivity#State0210", "Timeout to outgoing");
            // タイムアウトエラー
            call.getCallUi().showDialogById(2);
			// Other timer ids fall through with no effect.
			call.setCallPending(false);
			// 通話を終了する
			call.setState(TerminatingEndCardState.getInstance());
		}
	}

	@Override
	public void onDisplayNameChanged(CallContext call, String str)
	{
		Logger.info("CallActivity#State0210", "onBusConneted");

        app.call.state.CallContext _call = (app.call.state.CallContext) call;
        // The status is updated even when the event is held back until registration completes.
        _call.updateStatus(true, str);

		if (_call.isCallWaiting() || !PushCallUtils.isPushCallEnabled(_call.getParent())) {
            _call.detachCall(_call);
            super.onDisplayNameChanged(call, str);
        }
	}
}
