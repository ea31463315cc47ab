/*
 * Handles call events while an incoming call waits to be answered alongside another connection,
 * with connection 0 treated as the primary and connection 1 as the secondary. Answering rejects
 * the primary with cause 480 and brings up the secondary. A disconnect instead drops the secondary
 * and restores the primary, and timeouts and privacy changes reject both. Channel 0 server or
 * timer events end the call through rejectCall, channel 1 events move to
 * ChannelGuardedTransferState, and IO failures end it through failWithError and resetCall. All
 * per-call data lives in the CallContext passed to each method, which must be the
 * app.call.state.CallContext implementation because many steps cast to it.
 */
package app.call.state;

import android.view.KeyEvent;

import app.call.CallControl;
import app.call.CallHandle;
import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.events.CallResult;

import app.call.ui.CallStateHandler;
import app.call.resolve.AppContext;
import app.call.view.LeadingRtp;
import locator.ServiceLocator;
import app.log2.Logger;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;
import app.contacts.ContactsAccessChecker;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;
import com.altaria.android.ims.call.provider.CallInfoProvider;
import com.altaria.android.ims.call.provider.CallInfo;

import java.io.IOException;

public class AnswerWaitingState extends CallEventAdapter implements GroupCallActions
{
    /**
     * The single shared state object; the class has no instance fields, so every call's data comes
     * from the ctx argument rather than from the state itself.
     */
    private static AnswerWaitingState instance;

    /**
     * 受信応答待ち状態を取得します。
     *
     * @return 受信応答待ち状態
     */
    public static CallEventAdapter getInstance()
    {
        // Created on the first request and reused afterwards, so the debug log appears only on
        // that first creation.
        if (instance == null)
        {
            instance = new AnswerWaitingState();
            Logger.debug("CallActivity#State3410", "create");
        }

        return instance;
    }

    /**
     * IoError発生時の動作を定義します。
     *
     * @param ctx 状態操作インターフェース
     * @param e IOError例外
     */
    protected void handleIoError(final CallContext ctx, final IOException e)
    {
        // Routed to failWithError, which records cause -2 with the exception message and tears the
        // call down through resetCall.
        failWithError(ctx, e);
    }

    /**
     * 着信応答実行時の動作を定義します。
     *
     * @param ctx 状態操作インターフェース
     */
    @Override
    public void onAnswerStarted(final CallContext ctx)
    {
        // Leading RTP and the ringing view are stopped before any connection is touched, so no
        // ring media continues while the primary is rejected.
        final CallUi ui = (CallUi) ctx.getCallUi();

        ctx.getLeadingRtp().stopLeadingRtp();

        ui.setRingingViewVisible(false);
        ((app.call.state.CallContext) ctx).stopCallTimer();

        // Step 1. Reject primary call.
        final CallHandle primary = ctx.getConnection(0);

        ctx.requestRingStop(); // ringStopRequest.
        final CallResult result = ctx.getResult();

        // With the web phonebook on, any caller lookup still running for channel 0 is cancelled
        // and the current priority is written back; the progress indicator is hidden even when no
        // lookup exists.
        if (WpbUtil.isWebPhonebookEnabled(ctx.getParent()))
        {
            final CallerInfoFetcher stream = ((app.call.state.CallContext) ctx).getStream(0);

            if (stream != null)
            {
                stream.cancel();
                ((app.call.state.CallContext) ctx).setPriority(ctx.getPriority());
            }
            ui.setProgressVisible(false);
        }

        // The cause is set before the reject so that 480 stays recorded on success; if
        // rejectWithDefaultCode throws, the cause becomes -2 with the exception message and
        // answering the secondary still goes on.
        result.setCause(480); // 480 Temporarily Unavailable

        try
        {
            primary.rejectWithDefaultCode();
        }
        catch (final IOException e)
        {
            result.setCause(-2);
            result.setReason(e.getMessage());
        }

        // Pending is cleared before storing so the saved call info is no longer marked pending;
        // storing happens whether or not the reject worked.
        if (ctx.getCallInfo().isPending() == true)
            ctx.getCallInfo().clearPending();
        ctx.storeCallInfo(ctx.getCallInfo());

        // Step 2. Answer secondary.
        final CallHandle secondary = ctx.getConnection(1);
        // The flow is told about the secondary invitation before routing and media are set up for
        // it.
        final CallControl callctrl = ctx.getCallControl();

        ((CallStateCommon)ctx.getCallFlow()).onInvited(ctx, secondary);

        try
        {
            callctrl.setRouting(1);

            // With Telecom integration the connection comes from getSession, which
            // ConnectingState.onCallInfoUpdated sets when Telecom is enabled; Bluetooth
            // availability selects state 3 plus a view refresh, otherwise state 1.
            if (ServiceUtil.isTelecomEnabled(ctx.getParent()) == true)
            {
                final SpbxTelecomConnection connection = ((app.call.state.CallContext) ctx).getSession();
                if ( connection.isBluetoothAvailable() ) {
                    ServiceUtil.setConnectionState(ctx.getParent(), connection, 3);
                    connection.refreshBluetoothView();
                }
                else {
                    ServiceUtil.setConnectionState(ctx.getParent(), connection, 1);
                }
            }

            callctrl.resetSound();
            secondary.prepareMedia();

            // Reached only when routing, sound reset and media preparation did not throw; any
            // IOException skips the state change and goes to handleIoError instead.
            goToNextState(ctx);
        }
        catch (final IOException e)
        {
            handleIoError(ctx, e);
        }
    }

    /**
     * Chooses the next step from the leading RTP secondary port. For port 5004, media switches
     * with (4, 1, 5004) and the state becomes ChannelGuardedState0415; for 0 or a negative port, a
     * call info of type 3 is saved as type 1 and the flow ends the call with code 1.
     */
    protected void goToNextState(final CallContext ctx)
    {
        ctx.getCallUi().updateCallInfo(100);
        ctx.getCallUi().startKeyGuard();

        final LeadingRtp leading = ctx.getLeadingRtp();

        if (leading.getSecondaryPort() > 0)
        {
            ctx.switchMedia(4, 1, leading.getSecondaryPort());
            ctx.setState(ChannelGuardedState0415.getInstance());
        }
        else
        {
            final CallInfo call = ctx.getCallInfo();

            if (call.getType() == 3)
                call.setType(1);

            ((CallInfoProvider)ServiceLocator.getService(8))
                    .save(ctx.getParent(), call);
            ((CallStateHandler)ctx.getCallFlow()).onCallEnded(ctx, 1);
        }
    }

    /**
     * Full teardown used on IO failure and timeout: unlike rejectCall it also stops leading RTP
     * and the call timer, releases CPU wake and ends through endCall. The flow's end reason is
     * derived from the result that the caller has already filled in.
     */
    protected void resetCall(final CallContext ctx)
    {
        ctx.getLeadingRtp().stopLeadingRtp();
        ((app.call.state.CallContext) ctx).stopCallTimer();
        final CallUi ui = (CallUi) ctx.getCallUi();

        if (ctx.getCallInfo().isPending() == true)
            ctx.getCallInfo().clearPending();
        ctx.storeCallInfo(ctx.getCallInfo());

        ui.updateCauseText(ctx.getResult(), ctx.getCallInfo());
        ctx.finishCall();
        ui.wakeupScreen(false);
        ui.setCpuWake(false);

        // The session of connection 0 is cleaned up before the flow ends the call.
        final CallHandle newcall = ctx.getConnection(0);

        newcall.cleanupSession();
        final CallStateCommon flow = (CallStateCommon)ctx.getCallFlow();
        flow.endCall(ctx, 0,
                flow.resolveEndReason(ctx, ctx.getResult()),
                0);
    }

    /**
     * Used for channel 1 events: the timer stops and the call moves to ChannelGuardedTransferState
     * without touching any connection.
     */
    protected void enterWaitingState(final CallContext ctx)
    {
        ((app.call.state.CallContext) ctx).stopCallTimer();
        ctx.setState(ChannelGuardedTransferState.getInstance());
    }

    /**
     * Ends the call after a reject-type outcome; callers set the result's cause first because
     * resolveEndReason reads it. Leading RTP and CPU wake are left untouched and the call finishes
     * through endRejectedCall.
     */
    protected void rejectCall(final CallContext ctx)
    {
        final CallUi ui = (CallUi) ctx.getCallUi();

        if (ctx.getCallInfo().isPending() == true)
            ctx.getCallInfo().clearPending();

        ctx.storeCallInfo(ctx.getCallInfo());
        ui.updateCauseText(ctx.getResult(), ctx.getCallInfo());
        ctx.finishCall();
        ui.wakeupScreen(false);

        final CallHandle newCall = ctx.getConnection(0);

        newCall.cleanupSession();
        final CallStateCommon flow = (CallStateCommon)ctx.getCallFlow();
        flow.endRejectedCall(ctx, 0,
                flow.resolveEndReason(ctx, ctx.getResult()),
                0);
    }

    /**
     * サーバからの応答を受信した場合の処理を定義します。
     *
     * @param ctx 状態操作インターフェース
     * @param type チャネル
     * @param causeCode 終了要因の種別
     * @param reason 終了理由
     */
    @Override
    public void onServerResponse(final CallContext ctx, final int type, final int causeCode, final String reason)
    {
        // Channel 0 copies cause and reason into the result and rejects; for example cause 487
        // also requests ring stop, while 486 goes straight to rejectCall. Channel 1 only changes
        // state, and other values are logged and ignored.
        switch (type)
        {
        case 0:
            final CallResult result = ctx.getResult();
            result.setCause(causeCode);
            result.setReason(reason);

            if (causeCode == 487) // 487 Request Terminated
                ctx.requestRingStop();// ringStopRequest.

            rejectCall(ctx);
            break;

        case 1:
            enterWaitingState(ctx);
            break;

        default:
            Logger.warn("CallActivity#State3410", "Invalid channel");
            break;
        }
    }

    @Override
    public void onProgressChanged(final CallContext ctx, final int event)
    {
        // Each case sets both routing flags so at most one is true: 2 marks Bluetooth, 3 marks
        // headset, 1 clears both; other values leave the flags as they were.
        switch (event)
        {
        case 2:
            ctx.setBluetoothRouted(true);
            ctx.setHeadsetRouted(false);
            break;

        case 3:
            ctx.setBluetoothRouted(false);
            ctx.setHeadsetRouted(true);
            break;

        case 1:
            ctx.setBluetoothRouted(false);
            ctx.setHeadsetRouted(false);
            break;

        default:
            Logger.warn(getSummary(), "Unknown Routing type");
            break;
        }
    }

    /**
     * タイマ通知を受信した場合の処理を定義します。
     *
     * @param ctx 状態操作インターフェース
     * @param type チャネル
     * @param event 終了要因の種別
     */
    @Override
    public void onTimerUpdated(final CallContext ctx, final int type, final int event)
    {
        // Mirrors onServerResponse but takes the event value itself as the cause, e.g. event 408
        // on channel 0 stores cause 408 before rejecting, with no reason text and no ring stop.
        switch (type)
        {
        case 0:
            ctx.getResult().setCause(event);
            rejectCall(ctx);
            break;

        case 1:
            enterWaitingState(ctx);
            break;

        default:
            Logger.warn("CallActivity#State3410", "Invalid channel");
            break;
        }
    }

    /**
     * キーイベント受信時の処理を定義します。
     *
     * 音量キー、検索キー、戻るキーを処理します。
     *
     * @param ctx 状態操作インターフェース
     * @param event Androidプラットフォームから受信したキーイベントです。
     * @return 本インターフェースの処理で完結した場合は trueを、それ以外は falseを戻り値とします。
     */
    @Override
    public boolean onKeyEvent(final CallContext ctx, final KeyEvent event)
    {
        final int keyCode = event.getKeyCode();

        // Volume keys stop tones on connection 0, if present, and are always consumed; search and
        // back are consumed only when ContactsAccessChecker blocks them; anything else returns
        // false for the caller to handle.
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:
            final CallHandle ch = ctx.getConnection(0);

            if (ch != null)
                ch.stopTones();

            return true;

        case KeyEvent.KEYCODE_SEARCH:
            if (ContactsAccessChecker.isSearchBlocked(AppContext.from(ctx.getParent())))
                return true;
            break;

        case KeyEvent.KEYCODE_BACK:
            if (ContactsAccessChecker.isBackBlocked(AppContext.from(ctx.getParent())))
                return true;
            break;
        }

        return false;
    }

    /**
     * 状態名を取得します。
     *
     * 受信応答待ち状態の場合は"3410"を戻り値とします。
     *
     * @return 状態名
     */
    @Override
    public String getName()
    {
        return "3410";
    }

    /**
     * 状態の説明を取得します。
     *
     * @return 受信応答待ち状態の説明文
     */
    @Override
    public String getDescription()
    {
        return "Incoming & GroupIncoming - Answer waiting";
    }

    @Override
    public String getSummary()
    {
        // Doubles as the log tag, matching the literal tag used in the other log calls here.
        return "CallActivity#State3410";
    }

    /**
     * 接続通知を受けた場合の動作を定義します。
     *
     * @param ctx 状態操作インターフェース
     */
    @Override
    public void onConnected(final CallContext ctx)
    {
        final CallResult result = ctx.getResult();
        final CallInfo informer = ctx.getCallInfo();
        final CallHandle primary = ctx.getConnection(0);

        // 480 is recorded before the primary reject; the call info becomes type 1 and non-pending
        // only if the reject succeeds, otherwise the cause becomes -2 with the exception message.
        // rejectCall runs in either case.
        result.setCause(480); // 480 Temporarily Unavailable

        try
        {
            primary.rejectWithDefaultCode();

            informer.setType(1);
            informer.clearPending();
        }
        catch (final IOException e)
        {
            result.setCause(-2);
            result.setReason(e.getMessage());
        }

        rejectCall(ctx);
    }

    /**
     * 切断要求を受信した場合の処理を定義します。
     *
     * @param ctx 状態操作インターフェース
     */
    @Override
    public void onDisconnected(final CallContext ctx)
    {
        // Leading RTP and the timer stop first; the secondary is then rejected, and an IOException
        // from that reject is dropped so the primary is still restored.
        ctx.getLeadingRtp().stopLeadingRtp();

        final CallHandle secondary = ctx.getConnection(1);

        ((app.call.state.CallContext) ctx).stopCallTimer();

        try
        {
            secondary.rejectWithDefaultCode();
        }
        catch (final IOException e)
        {
        }

        // The primary gets the same routing, Telecom state and media setup that the secondary
        // receives in onAnswerStarted; an IOException here ends the call through failWithError.
        final CallHandle primary = ctx.getConnection(0);
        final CallControl callctrl = ctx.getCallControl();

        try
        {
            primary.stopTones();

            callctrl.setRouting(1);

            if (ServiceUtil.isTelecomEnabled(ctx.getParent()) == true)
            {
                final SpbxTelecomConnection connection = ((app.call.state.CallContext) ctx).getSession();
                if ( connection.isBluetoothAvailable() ) {
                    ServiceUtil.setConnectionState(ctx.getParent(), connection, 3);
                    connection.refreshBluetoothView();
                }
                else {
                    ServiceUtil.setConnectionState(ctx.getParent(), connection, 1);
                }
            }

            callctrl.resetSound();
            primary.prepareMedia();

            // answerNext differs from goToNextState by switching media with 0 instead of 1,
            // skipping updateCallInfo(100) and ending with code 0.
            answerNext(ctx);
        }
        catch (final IOException e)
        {
            failWithError(ctx, e);
        }
    }

    /**
     * プライバシモード変更時の処理を定義します。
     *
     * @param ctx 状態操作インターフェース
     */
    @Override
    public void onPrivacyChanged(final CallContext ctx)
    {
        // Privacy changes reuse the timeout path, so both connections are rejected and the call is
        // reset.
        onTimeout(ctx);
    }

    /**
     * 品質通知を受信した場合の処理を定義します。
     *
     * @param ctx 状態操作インターフェース
     * @param type チャネル
     * @param quality メディア品質
     */
    @Override
    public void onQualityChanged(final CallContext ctx, final int type, final int quality)
    {
        // Only channel 0 is handled, and only while its caller info fetcher exists; the quality
        // value is passed along with it to showSpbxNumber.
        if (type == 0)
        {
            final app.call.state.CallContext context = (app.call.state.CallContext) ctx;

            final CallerInfoFetcher stream = context.getStream(type);

            if (stream != null)
                ((CallStateCommon)ctx.getCallFlow()).showSpbxNumber((app.call.state.CallContext) ctx, quality, stream);
        }
        else
            Logger.warn("CallActivity#State3410", "Invalid channel");
    }

    /**
     * 発信者情報の表示を更新します。
     *
     * @param ctx 状態操作インターフェース
     * @param type チャネル
     * @param event 表示する情報の種別
     */
    @Override
    public void onRtpStatsUpdated(final CallContext ctx, final int type, final int event)
    {
        if (type == 0)
        {
            final app.call.state.CallContext context = (app.call.state.CallContext) ctx;

            final CallerInfoFetcher stream = context.getStream(type);

            if (stream != null)
            {
                final CallStateCommon flow = (CallStateCommon)ctx.getCallFlow();

                // Event 0 shows the fetched name, event 1 the photo; other events are ignored
                // without a log.
                switch (event)
                {
                case 0:
                    flow.showCallerName(context, stream.getName());
                    break;

                case 1:
                    flow.showCallerPhoto(context, stream.getPhoto());
                    break;
                }
            }
        }
        else
            Logger.warn("CallActivity#State3410", "Invalid channel");
    }

    /**
     * IoError発生時の動作を定義します。
     *
     * @param ctx 状態操作インターフェース
     * @param e IOError例外
     */
    protected void failWithError(final CallContext ctx, final IOException e)
    {
        // Overwrites any earlier cause, such as 480, with -2 and the exception message before
        // resetCall reads the result.
        final CallResult result = ctx.getResult();
        result.setCause(-2);
        result.setReason(e.getMessage());
        resetCall(ctx);
    }

    protected void answerNext(final CallContext ctx)
    {
        ctx.getCallUi().startKeyGuard();

        final LeadingRtp leading = ctx.getLeadingRtp();

        if (leading.getSecondaryPort() > 0)
        {
            ctx.switchMedia(4, 0, leading.getSecondaryPort());
            ctx.setState(ChannelGuardedState0415.getInstance());
        }
        else
        {
            final CallInfo call = ctx.getCallInfo();

            if (call.getType() == 3)
                call.setType(1);

            ((CallInfoProvider)ServiceLocator.getService(8))
                    .save(ctx.getParent(), call);
            ((CallStateHandler)ctx.getCallFlow()).onCallEnded(ctx, 0);
        }
    }

    /**
     * タイムアウト時の処理を定義します。
     *
     * @param ctx 状態操作インターフェース
     */
    @Override
    public void onTimeout(final CallContext ctx)
    {
        // The primary is rejected with 480 as in onConnected, then the secondary is rejected with
        // its IOException dropped, and the call always ends through resetCall.
        ctx.requestRingStop(); // ringStopRequest.
        final CallResult result = ctx.getResult();
        final CallInfo informer = ctx.getCallInfo();
        final CallHandle primary = ctx.getConnection(0);
        final CallHandle secondary = ctx.getConnection(1);

        result.setCause(480); // 480 Temporarily Unavailable

        try
        {
            primary.rejectWithDefaultCode();

            informer.setType(1);
            informer.clearPending();
        }
        catch (final IOException e)
        {
            result.setCause(-2);
            result.setReason(e.getMessage());
        }

        try
        {
            secondary.rejectWithDefaultCode();
        }
        catch (final IOException e)
        {

        }

        resetCall(ctx);
    }
}
