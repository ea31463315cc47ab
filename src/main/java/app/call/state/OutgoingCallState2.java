/*
 * Adds a push-call step in front of the OutgoingBindingState handlers for received text and
 * display-name changes. When push calling is enabled for the call's parent, it first asks the
 * CallStateCommon call flow to place the call through outgoingCall2 with the event's string. If
 * that fails, it clears the pending flag and moves the call to TerminatingEndCardState without
 * running the superclass handler. If it succeeds, it attaches the call before delegating. With
 * push calling off, each event goes straight to the superclass.
 */
package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.OutgoingBindingState;
import app.call.events.TerminatingEndCardState;
import app.log2.Logger;
import com.garrebex.voip.android.client.push.call.PushCallUtils;

public class OutgoingCallState2 extends OutgoingBindingState
{
    private static OutgoingCallState2 instance;

    /**
     * Creates and logs the single shared instance on first use.
     */
    public static CallEventAdapter getInstance()
    {
        if (instance == null) {
            instance = new OutgoingCallState2();
            Logger.info("CallActivity#State0200", "create");
        }
        return instance;
    }

    @Override
    public void onTextReceived(CallContext call, String str)
    {
        Logger.info("CallActivity#State0200", "onOutgoing");

        app.call.state.CallContext _call = (app.call.state.CallContext) call;

        if (PushCallUtils.isPushCallEnabled(_call.getParent())) {
            if (!((CallStateCommon)call.getCallFlow()).outgoingCall2(call, str)) {
                Logger.warn("CallActivity#State0200", "failed to outgoing call");
                call.setCallPending(false);
                call.setState(TerminatingEndCardState.getInstance());
                // Returning here skips the superclass handler, so a failed placement never reaches
                // the normal outgoing path.
                return;
            }

            _call.attachCall(_call);
        }

        super.onTextReceived(call, str);
    }

    @Override
    public void onDisplayNameChanged(CallContext call, String str)
    {
        Logger.info("CallActivity#State0200", "onBusConneted");

        app.call.state.CallContext _call = (app.call.state.CallContext) call;
        if (PushCallUtils.isPushCallEnabled(_call.getParent())) {
            if (!((CallStateCommon)call.getCallFlow()).outgoingCall2(call, str)) {
                Logger.warn("CallActivity#State0200", "failed to outgoing call");
                call.setCallPending(false);
                call.setState(TerminatingEndCardState.getInstance());
                return;
            }

            _call.attachCall(_call);
        }
        super.onDisplayNameChanged(call, str);
    }
}
