/*
 * A variant of the outgoing binding state, named "0201", used while the bus is also connected. It
 * inherits the intent and key handling and the display-name transition. Ringing goes to
 * BusConnectedState instead of IdleState, and received text actually starts the outgoing call.
 */
package app.call.events;

import app.call.view.LeadingRtp;
import app.log2.Logger;

public class OutgoingBusConnectedState extends OutgoingBindingState {
    private static final String TAG = "CallActivity#State0201";
    private static OutgoingBusConnectedState instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new OutgoingBusConnectedState();
            Logger.debug(TAG, "create");
        }
        return instance;
    }

    @Override
    public String getName() {
        return "0201";
    }

    @Override
    public String getDescription() {
        return "Outgoing - BindWating with Bus connected";
    }

    @Override
    public String getSummary() {
        return TAG;
    }

    @Override
    public void onRinging(CallContext context) {
        context.setState(BusConnectedState.getInstance());
    }

    /**
     * After startOutgoingCall succeeds, leading RTP starts at the resolver's local address. A
     * positive audio port posts action 3 with that port and waits in OutgoingWaitSessionState. A
     * port of 0 or less places the call at once through outgoingCall and moves to
     * OutgoingSessionStartState on success. Each failure clears the pending flag and ends in
     * TerminatingEndCardState.
     */
    @Override
    public void onTextReceived(CallContext context, String data) {
        LeadingRtp rtp = context.getLeadingRtp();
        context.getCallUi().startKeyGuard();
        if (context.getCallFlow().startOutgoingCall(context, data)) {
            rtp.startLeadingRtp(true, context.getResolver().getLocalAddress(context.getParent()));
            if (rtp.getAudioPort() > 0) {
                context.postAction(3, 0, context.getLeadingRtp().getAudioPort());
                context.setState(OutgoingWaitSessionState.getInstance());
                return;
            } else if (context.getCallFlow().outgoingCall(context)) {
                context.setCallPending(false);
                context.setState(OutgoingSessionStartState.getInstance());
            } else {
                Logger.warn(TAG, "failed to outgoing call");
                context.setCallPending(false);
                context.setState(TerminatingEndCardState.getInstance());
            }
        } else {
            Logger.warn(TAG, "failed to outgoing call");
            context.setCallPending(false);
            context.setState(TerminatingEndCardState.getInstance());
        }
    }
}
