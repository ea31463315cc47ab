/*
 * Handles the connecting phase of a call. A call info change registers the call as a group
 * incoming one, starts leading RTP and moves to TerminateDisconnectingState. A call info update
 * creates the Telecom connection when Telecom is enabled, then runs the inherited handling.
 */
package app.call.state;

import app.call.CallHandle;
import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.TerminatingEndCardState;
import app.log2.Logger;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;

public class ConnectingState extends TerminatingEndCardState
{

    /**
     * Shared instance created on first request; the class holds no per-call fields, so all data
     * comes from ctx.
     */
    private static ConnectingState instance;

    public static CallEventAdapter getInstance()
    {
        if (instance == null)
        {
            instance = new ConnectingState();
            Logger.debug("CallActivity#State0920", "create");
        }

        return instance;
    }

    /**
     * Order matters: the flow records the connection before leading RTP starts. Leading RTP starts
     * as the callee (false) towards the notifier's address. The state changes last.
     */
    @Override
    public void onCallInfoChanged(final CallContext ctx, final CallHandle call)
    {
        ((CallStateCommon)ctx.getCallFlow()).groupIncoming(ctx, call);

        ctx.getLeadingRtp().startLeadingRtp(false, ctx.getNotifier().getLocalAddress(ctx.getParent()));

        ctx.setState(TerminateDisconnectingState.getInstance());
    }

    @Override
    public void onCallInfoUpdated(final CallContext ctx, final CallHandle call) {
        // Telecom 連携時は接続オブジェクトを生成して設定します
        if (ServiceUtil.isTelecomEnabled(ctx.getParent()) == true)
        {
            final app.call.state.CallContext context = (app.call.state.CallContext) ctx;

            // The connection is stored with setSession so that later states, such as
            // AnswerWaitingState, can fetch it through getSession.
            final SpbxTelecomConnection conn = new SpbxTelecomConnection(ctx.getParent(), context);
            context.setSession(conn);
        }
        // Inherited handling runs in both cases, after the session is stored when Telecom is on.
        super.onCallInfoUpdated(ctx, call);
    }
}
