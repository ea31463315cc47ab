/*
 * A lazily created singleton state, logged as 0400. A call-info change groups the incoming call
 * and then moves the context to IncomingBindWaitingState. Unlike the channel-guarded states, it
 * accepts lookup events on any channel. A quality event with flag 0 shows the stream's error
 * message as a long toast. An RTP-stats event shows the caller name, prefixed by the formatted
 * call number when call info exists (flag 0), or the photo bitmap (flag 1).
 */
package app.call.state;

import android.widget.Toast;
import app.call.CallHandle;
import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.IncomingBindWaitState;
import app.calling.ActivityHelper;
import app.log2.Logger;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;
import com.altaria.android.ims.call.provider.CallInfo;

public class NotifyingCallState extends IncomingBindWaitState {
    private static NotifyingCallState instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new NotifyingCallState();
            Logger.info("CallActivity#State0400", "create");
        }
        return instance;
    }

    @Override
    public void onCallInfoChanged(CallContext context, CallHandle handle) {
        {
            CallStateCommon state = (CallStateCommon) context.getCallFlow();
            // The call is grouped first, and the state is switched only after that.
            state.groupIncoming(context, handle);
        }

        {
            context.setState(IncomingBindWaitingState.getInstance());
        }
    }

    @Override
    public void onQualityChanged(CallContext context, int channel, int flag) {
        CallerInfoFetcher stream = ((app.call.state.CallContext) context).getStream(channel);
        // Only flag 0 raises a toast. Other flags, or a missing stream, do nothing.
        if (flag == 0 && stream != null) {
            Toast.makeText(context.getParent(), stream.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRtpStatsUpdated(CallContext context, int channel, int flag) {
        // The context is assumed to be both a Call and an app.call.state.CallContext.
        app.call.state.CallContext call = (app.call.state.CallContext) context;
        // param and call are the same object cast twice, so the stream and the call info come from
        // one context.
        app.call.state.CallContext param = (app.call.state.CallContext) context;
        CallerInfoFetcher stream = param.getStream(channel);
        if (stream != null) {
            switch (flag) {
                case 0:
                    // A null or empty name is skipped, so the current remote number stays on
                    // screen.
                    if (stream.getName() != null && stream.getName().length() > 0) {
                        String name = stream.getName();
                        CallInfo info = call.getCallInfo();
                        // Without call info, the bare lookup name is shown.
                        if (info != null) {
                            // The two parts are joined with no separator. For example, if
                            // formatNumber returns "123" and the name is "Desk", the display shows
                            // "123Desk".
                            String server = ActivityHelper.formatNumber(info.getNumber(), null) + name;
                            name = server;
                        }
                        ((CallStateCommon) context.getCallFlow()).showRemoteNumber(call, name);
                    }
                    break;
                case 1:
                    // A null photo leaves the display unchanged. Case 1 is the last case, so no
                    // break is needed.
                    if (stream.getPhoto() != null) {
                        ((CallStateCommon) context.getCallFlow()).showPhotoBitmap(call, stream.getPhoto());
                    }
            }
        }
    }

}
