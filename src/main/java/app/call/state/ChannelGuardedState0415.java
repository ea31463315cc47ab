/*
 * A lazily created singleton state that handles only caller-lookup results, and only for channel
 * 0. Quality events hand the flag and the stream to showSpbxNumber. RTP-stats events show the
 * stream's name (flag 0) or photo (flag 1). Events on other channels are logged and ignored, and
 * every other event is left to ChannelGuardedState.
 */
package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.ChannelGuardedState;
import app.log2.Logger;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;

public class ChannelGuardedState0415 extends ChannelGuardedState {
    private static ChannelGuardedState0415 instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new ChannelGuardedState0415();
            Logger.info("CallActivity#State0415", "create");
        }
        return instance;
    }

    @Override
    public void onQualityChanged(CallContext context, int channel, int flag) {
        // Nonzero channels get a debug line and nothing else.
        if (channel != 0) {
            Logger.debug("CallActivity#State0415", "Invalid channel");
        } else {
            app.call.state.CallContext param = (app.call.state.CallContext) context;
            CallerInfoFetcher stream = param.getStream(channel);
            // Without a lookup stream on channel 0 there is nothing to show, so the event ends
            // here.
            if (stream != null) {
                CallStateCommon state = (CallStateCommon) context.getCallFlow();
                state.showSpbxNumber(param, flag, stream);
            }
        }
    }

    @Override
    public void onRtpStatsUpdated(CallContext context, int channel, int flag) {
        if (channel != 0) {
            Logger.debug("CallActivity#State0415", "Invalid channel");
        } else {
            app.call.state.CallContext param = (app.call.state.CallContext) context;
            CallerInfoFetcher stream = param.getStream(channel);
            if (stream != null) {
                CallStateCommon state = (CallStateCommon) context.getCallFlow();
                // Only flags 0 and 1 act. For example, flag 2 passes the switch with no call.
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
