/*
 * State 0900 handles events while a bind is awaited with timer 5 pending. A status event of type 5
 * finishes the call screen. An incoming call that CallStateCommon accepts cancels timer 5, starts
 * the incoming path and moves to IncomingBindWaitState; a refused call goes to IdleState. When the
 * bind arrives, the end of the previous call is shown and dispatched.
 */
package app.call.events;

import android.content.Intent;

import app.call.CallHandle;
import app.log2.DeviceProfile;
import app.log2.Logger;

public class TerminatingBindingState extends CallEventAdapter {
    private static TerminatingBindingState instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new TerminatingBindingState();
            Logger.info("CallActivity#State0900", "create");
        }
        return instance;
    }

    @Override
    public String getName() {
        return "0900";
    }

    @Override
    public String getDescription() {
        return "Terminate - BindWating";
    }

    @Override
    public String getSummary() {
        return "CallActivity#State0900"; //$NON-NLS-1$
    }

    @Override
    public void onStatusChanged(CallContext context, int type, int value) {
        switch (type) {
            case 5:
                context.terminateCall();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCallInfoUpdated(CallContext context, CallHandle call) {
        context.cancelTimer(5);
        CallStateCommon common = context.getCallFlow();
        if (common.canHandleIncoming(context, call)) {
            // Before Android 10 the incoming screen is started directly with start id 0. From
            // Android 10 on, the in-progress path starts and ringing begins instead.
            if (DeviceProfile.isAndroid10OrLater(context.getParent())) {
                context.startCallInProgress();
                common.startRinging(context, 0);
            } else {
                context.startIncomingCallActivity(0);
            }
            context.setState(IncomingBindWaitState.getBindWaitInstance());
        } else {
            Logger.warn("CallActivity#State0900", "failed to incoming call");
            context.setState(IdleState.getInstance());
        }
    }

    /**
     * {@inheritDoc}<br/>
     * 発着情報の破棄とオンライン通知の消去を行う。
     */
    @Override
    public void onIntentReceived(CallContext context, Intent intent) {
        // Timer 5 is cancelled first, then the cause text is drawn from the stored session, and
        // screen and CPU wake are switched off. The end code is dispatched with 0 as the last
        // argument. The UI is used without a null check here.
        context.cancelTimer(5);

        // 画面の更新
        CallUi ui = context.getCallUi();
        ui.updateCauseText(context.getSessionData(), context.getCallInfo());

        // オンライン通知の消去
        context.removeOnlineNotification();

        ui.wakeupScreen(false);
        ui.setCpuWake(false);

        CallStateCommon common = context.getCallFlow();
        int result = common.computeCode(context, context.getSessionData());
        common.dispatchEnd(context, context.getStartId(), result, 0);
    }
}
