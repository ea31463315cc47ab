/*
 * A lazily created singleton call state that handles call-info changes and caller-lookup results
 * for an incoming session. A call-info change groups the incoming call through the shared call
 * flow and then moves the context to IncomingWaitingSessionState. Quality and RTP-stats events act
 * only on channel 0. For that channel they take the lookup stream from the context and, if there
 * is one, pass its number data, name or photo to the call flow for display.
 */
package app.call.state;

import app.call.CallHandle;
import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.IncomingSessionStartState;
import app.log2.Logger;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;

public class ChannelGuardedState0405 extends IncomingSessionStartState {
    /**
     * Shared by every context that enters this state. The class adds no other fields, so per-call
     * data always comes from the context argument.
     */
    private static ChannelGuardedState0405 instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new ChannelGuardedState0405();
            Logger.info("CallActivity#State0405", "create");
        }
        return instance;
    }

    @Override
    public void onCallInfoChanged(CallContext context, CallHandle handle) {
        {
            // Grouping runs while this state is still current, and the switch to the waiting state
            // happens only afterwards.
            CallStateCommon state = (CallStateCommon) context.getCallFlow();
            state.groupIncoming(context, handle);
        }

        {
            context.setState(IncomingWaitingSessionState.getInstance());
        }
    }

    @Override
    public void onQualityChanged(CallContext context, int channel, int flag) {
        // Any nonzero channel is only logged. For example, channel 1 produces a debug line and no
        // display change.
        if (channel != 0) {
            Logger.debug("CallActivity#State0405", "Invalid channel");
        } else {
            // The package's own CallContext shares its simple name with the imported event type,
            // so it is written out in full.
            app.call.state.CallContext param = (app.call.state.CallContext) context;
            CallerInfoFetcher stream = param.getStream(channel);
            // A null stream means there is no lookup for that channel, and the event is dropped.
            if (stream != null) {
                CallStateCommon state = (CallStateCommon) context.getCallFlow();
                state.showSpbxNumber(param, flag, stream);
            }
        }
    }

    @Override
    public void onRtpStatsUpdated(CallContext context, int channel, int flag) {
        if (channel != 0) {
            Logger.debug("CallActivity#State0405", "Invalid channel");
        } else {
            app.call.state.CallContext param = (app.call.state.CallContext) context;
            CallerInfoFetcher stream = param.getStream(channel);
            if (stream != null) {
                CallStateCommon state = (CallStateCommon) context.getCallFlow();
                // Flag 0 shows the name and flag 1 the photo. Any other value does nothing.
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
