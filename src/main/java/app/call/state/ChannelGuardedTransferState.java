/*
 * A lazily created singleton state, logged as 0410. On a call-info change it groups the incoming
 * call and moves the context to AnswerWaitingState. On disconnect it first picks an audio route
 * through the telecom connection, when that service is available, and then runs the parent's
 * disconnect handling. Channel-0 caller-lookup events show the number, name or photo, the same way
 * the channel-guarded states do.
 */
package app.call.state;

import app.call.CallHandle;
import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.ui.CallStartState;
import app.log2.Logger;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;

public class ChannelGuardedTransferState extends CallStartState {
    private static ChannelGuardedTransferState instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new ChannelGuardedTransferState();
            Logger.info("CallActivity#State0410", "create");
        }
        return instance;
    }

    @Override
    public void onCallInfoChanged(CallContext context, CallHandle handle) {
        {
            // The call is grouped before the state changes, so grouping still runs with this state
            // current.
            CallStateCommon state = (CallStateCommon) context.getCallFlow();
            state.groupIncoming(context, handle);
        }

        {
            context.setState(AnswerWaitingState.getInstance());
        }
    }

    @Override
    public void onDisconnected(CallContext context) {
        // When the telecom service is unavailable, routing is skipped entirely and only the
        // parent's handler runs.
        if (ServiceUtil.isTelecomAvailable(context.getParent())) {
            SpbxTelecomConnection control = ((app.call.state.CallContext) context).getSession();
            // With Bluetooth available, route 3 is applied and the Bluetooth view is refreshed.
            // Otherwise route 1 is applied and the view is left as it is.
            if (control.isBluetoothAvailable()) {
                ServiceUtil.applyRoute(context.getParent(), control, 3);
                control.refreshBluetoothView();
            } else {
                ServiceUtil.applyRoute(context.getParent(), control, 1);
            }
        }
        // This runs on every path, after any route change.
        super.onDisconnected(context);
    }

    @Override
    public void onQualityChanged(CallContext context, int channel, int flag) {
        // Only channel 0 is handled. Other channels are logged and ignored.
        if (channel != 0) {
            Logger.debug("CallActivity#State0410", "Invalid channel");
        } else {
            app.call.state.CallContext param = (app.call.state.CallContext) context;
            CallerInfoFetcher stream = param.getStream(channel);
            // A missing stream means the number display is left unchanged.
            if (stream != null) {
                CallStateCommon state = (CallStateCommon) context.getCallFlow();
                state.showSpbxNumber(param, flag, stream);
            }
        }
    }

    @Override
    public void onRtpStatsUpdated(CallContext context, int channel, int flag) {
        if (channel != 0) {
            Logger.debug("CallActivity#State0410", "Invalid channel");
        } else {
            app.call.state.CallContext param = (app.call.state.CallContext) context;
            CallerInfoFetcher stream = param.getStream(channel);
            if (stream != null) {
                CallStateCommon state = (CallStateCommon) context.getCallFlow();
                // Flag 0 shows the name and flag 1 the photo. Other flag values are ignored.
                switch (flag) {
                    case 0:
                        state.showRemoteNumber(param, stream.getName());
                        break;
                    case 1:
                        state.showIncomingCallerPhoto(param, stream.getPhoto());
                        break;
                }
            }
        }
    }

}
