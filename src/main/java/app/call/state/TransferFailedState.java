package app.call.state;

import app.call.CallHandle;
import app.call.events.CallEventAdapter;
import app.log2.Logger;

/**
 * 転送切断 - 転送失敗. Base of the transfer-terminating states (1920 to 1960): it holds their
 * shared teardown.
 */
public class TransferFailedState extends CallEventAdapter {

    private static TransferFailedState instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new TransferFailedState();
            Logger.info("CallActivity#State1910", "create");
        }
        return instance;
    }

    @Override
    public String getName() {
        return "1910";
    }

    @Override
    public String getDescription() {
        return "TransTerminate - TransFailed";
    }

    @Override
    public String getSummary() {
        return "CallActivity#State1910";
    }

    /**
     * Ends the current connection: its record is sent, the online notification goes and the
     * connection is released.
     */
    protected void releaseCall(app.call.events.CallContext call) {
        call.sendCallEvent(call.getCallInfo());
        call.removeOnlineNotification();
        CallHandle connection = call.getConnection(call.getStartId());
        if (connection != null) {
            connection.cleanupSession();
        }
    }

    /**
     * Releases the screen of the transfer: the result text is shown, recording and the transfer
     * timers stop, and screen and CPU wake are released.
     */
    protected void releaseCallResources(CallContext call) {
        CallUi callUi = (CallUi) call.getCallUi();
        call.stopCallTimer();
        if (callUi != null) {
            callUi.updateCauseText(call.getResult(), call.getCallInfo());
            callUi.stopCallRecording();
            callUi.stopKeyGuard();
            callUi.stopTimerUpdates();
            callUi.wakeupScreen(false);
            callUi.setCpuWake(false);
        }
    }

    /**
     * Full teardown of a recalling call; the recalling states give their own.
     */
    protected void cleanupCall(CallContext context) {
        context.getCallInfo().clearPending();
        context.attachInfo(context.getCallInfo());
        releaseCallResources(context);
        context.clearCall();
    }
}
