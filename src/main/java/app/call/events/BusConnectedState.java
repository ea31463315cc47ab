/*
 * A lazily created single state object, named "0100", for the call context once the bus is
 * connected. A hold event moves the context to OutgoingBusConnectedState. An updated incoming call
 * is started through the shared call flow, and on success the context moves to the incoming
 * bind-wait state.
 */
package app.call.events;

import app.call.CallHandle;
import app.log2.DeviceProfile;
import app.log2.Logger;

public class BusConnectedState extends CallEventAdapter {
    private static final String TAG = "CallActivity#State0100";
    private static BusConnectedState instance;

    /**
     * The first call creates and logs the instance without synchronization. Every later call
     * returns that same object.
     */
    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new BusConnectedState();
            Logger.debug(TAG, "create");
        }
        return instance;
    }

    @Override
    public String getName() {
        return "0100";
    }

    @Override
    public String getDescription() {
        return "Bus connected";
    }

    @Override
    public String getSummary() {
        return TAG;
    }

    @Override
    public void onHeld(CallContext context) {
        context.setState(OutgoingBusConnectedState.getInstance());
    }

    @Override
    public void onCallInfoUpdated(CallContext context, CallHandle call) {
        CallStateCommon stateCommon = context.getCallFlow();
        if (stateCommon.startIncomingCall(context, call)) {
            context.setCallPending(false);
            // On Android 10 or later the UI is resumed first, and then ringing starts through
            // onAnswerCall on connection 0. Older versions only set display mode 0.
            if (DeviceProfile.isAndroid10OrLater(context.getParent())) {
                context.resumeUi();
                stateCommon.onAnswerCall(context, 0);
            } else {
                context.setDisplayMode(0);
            }
            context.setState(IncomingBindWaitState.getBindWaitInstance());
            return;
        }
        // Failure stays in this state, so the bus-connected status is kept.
        Logger.warn(TAG, "failed to incoming call");
        context.setCallPending(false);
        context.setState(BusConnectedState.getInstance());
    }
}
