/*
 * Extends OutgoingBusConnectedState to hold back the outgoing text event while a push call waits
 * for the device to register. onTextReceived records the string through updateStatus. It forwards
 * the event at once only if the call is already waiting or push calling is off. Otherwise
 * onSessionStarted later passes getCallerName to the same superclass handler, once the call is
 * both waiting and active. With push calling on, onConnected records cause 487 with reason
 * normalCancelDone, refreshes the UI and disconnects, and timer 100 ends the attempt with dialog
 * 2.
 */
package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.CallResult;
import app.call.events.CallUi;
import app.call.events.OutgoingBusConnectedState;
import app.call.events.TerminatingEndCardState;
import app.log2.Logger;
import com.garrebex.voip.android.client.push.call.PushCallUtils;

public class OutgoingRegisteringState extends OutgoingBusConnectedState
{
    private static OutgoingRegisteringState instance;

    public static CallEventAdapter getInstance()
    {
        if (instance == null) {
            instance = new OutgoingRegisteringState();
            Logger.info("CallActivity#State0201", "create");
        }
        return instance;
    }

    @Override
    public void onTextReceived(CallContext context, String str)
    {
        Logger.info("CallActivity#State0201", "onOutgoing");
        app.call.state.CallContext _call = (app.call.state.CallContext) context;

        // updateStatus runs whether or not the event is forwarded. Both forwarding paths detach
        // the call before calling the superclass.
        _call.updateStatus(true, str);
        if (_call.isCallWaiting() || !PushCallUtils.isPushCallEnabled(_call.getParent())) {
            _call.detachCall(_call);
            super.onTextReceived(context, str);
        }
    }

    /**
     * 端末の登録完了
     * @param context 通話情報
     */
    @Override
    public void onSessionStarted(CallContext context)
    {
        Logger.info("CallActivity#State0201", "onRegisterd");

        app.call.state.CallContext _call = (app.call.state.CallContext) context;

        if (_call.isCallWaiting() && _call.isActive()) {
            _call.detachCall(_call);
            // This calls the superclass handler directly rather than the override above, so the
            // waiting and push checks are not evaluated a second time.
            super.onTextReceived(context, _call.getCallerName());
        }
    }

    @Override
    public void onConnected(CallContext call)
    {
        Logger.info("CallActivity#State0201", "onTerminate");

        if (PushCallUtils.isPushCallEnabled(call.getParent())) {
            CallResult result = call.getCallResult();
            result.setCause(487);
            result.setReason("normalCancelDone");

            CallUi callUi = call.getCallUi();
            // setCallData receives the value just read back. The cause text is drawn from the
            // result before the keyguard stops and the call state is cleared.
            call.setCallData(call.getCallData());
            callUi.updateCauseText(call.getCallResult(), call.getCallData());
            callUi.stopKeyGuard();
            call.clearCallState();

            CallStateCommon callFlow = (CallStateCommon) call.getCallFlow();
            // disconnectCall gets the code the call flow derives from the result that was just set
            // to 487. With push calling off, onConnected does nothing in this state.
            callFlow.disconnectCall(call, 0, callFlow.getCauseCode(call, result), 0);
        }
    }

    @Override
    public void onStatusChanged(CallContext call, int timer_id, int param) {
        Logger.info("CallActivity#State0201", "onTimeout");
        // タイマーＩＤが100の場合
        if (timer_id == 100) {
            Logger.warn("CallActivity#State0201", "Timeout to outgoing");
            // タイムアウトエラー
            call.getCallUi().showDialogById(2);
            // Any timer id other than 100 is ignored in this state.
            call.setCallPending(false);
            // 通話を終了する
            call.setState(TerminatingEndCardState.getInstance());
        }
    }
}
