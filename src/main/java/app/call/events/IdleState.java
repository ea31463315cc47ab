/*
 * A lazily created single state named "0000" for a context with no call. Hold moves to
 * OutgoingBindingState and a display-name change to BusConnectedState. An updated incoming call is
 * started through the shared call flow and leads to the incoming bind-wait state on success, or
 * back to this state on failure.
 */
package app.call.events;

import app.call.CallHandle;
import app.log2.DeviceProfile;
import app.log2.Logger;

public class IdleState extends CallEventAdapter {
    private static final String TAG = "CallActivity#State0000";
    private static IdleState instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new IdleState();
            Logger.debug(TAG, "create");
        }
        return instance;
    }

    @Override
    public String getName() {
        return "0000";
    }

    @Override
    public String getDescription() {
        return "Idle";
    }

    @Override
    public String getSummary() {
        return TAG;
    }

    @Override
    public void onHeld(CallContext context) {
        context.setState(OutgoingBindingState.getInstance());
    }

    @Override
    public void onDisplayNameChanged(CallContext context, String callerName) {
        context.setState(BusConnectedState.getInstance());
    }

    @Override
    public void onCallInfoUpdated(CallContext context, CallHandle call) {
        CallStateCommon stateCommon = context.getCallFlow();
        if (stateCommon.startIncomingCall(context, call)) {
            context.setCallPending(false);
            // Unlike BusConnectedState, ringing through onAnswerCall starts here before the UI is
            // resumed on Android 10 or later.
            if (DeviceProfile.isAndroid10OrLater(context.getParent())) {
                stateCommon.onAnswerCall(context, 0);
                context.resumeUi();
            } else {
                context.setDisplayMode(0);
            }
            context.setState(IncomingBindWaitState.getBindWaitInstance());
            return;
        }
        Logger.warn(TAG, "failed to incoming call");
        context.setCallPending(false);
        // getInstance returns this same object, so after a failed start the context stays idle,
        // with the pending flag cleared.
        context.setState(getInstance());
    }
}
