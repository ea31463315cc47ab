/*
 * Call-side view of the context that the state classes cast the event-layer context to. It adds
 * access to related calls, hold and ringing status, media streams, the telecom session, DTMF mode
 * and transfer call data.
 */
package app.call.state;

import android.graphics.Bitmap;

import app.call.events.CallResult;
import app.uri.CallTarget;
import app.telecom.SpbxTelecomConnection;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;
import com.altaria.android.ims.call.provider.CallInfo;

public interface CallContext extends app.call.events.CallContext{

    void attachCall(CallContext current);

    void detachCall(CallContext current);

    boolean isOnHold();

    CallInfo getCallInfo(int index);

    /**
     * States compare this count with zero to decide whether a diagnostic with status 1 starts
     * delayed termination.
     */
    int countRelatedCalls(CallContext current);

    void stopCallTimer();

    void setPriority(int priority);

    void updateStatus(boolean status, String text);

    GroupCallActions.DtmfSendingMode getDtmfMode();

    void setDtmfMode(GroupCallActions.DtmfSendingMode sendingMode);

    void setSession(SpbxTelecomConnection session);

    SpbxTelecomConnection getSession();

    boolean isCallWaiting();

    void setMuted(boolean muted);

    boolean isRinging();

    Bitmap getAvatar();

    int getCallCount();

    String getCallerName();

    /**
     * Returns the caller-info fetcher for a stream id. State handlers treat null as "no such
     * stream" and skip the update.
     */
    CallerInfoFetcher getStream(int stream);

    void setSpeakerOn(boolean on);

    boolean isVideoCall();

    boolean isActive();

    void hangUpLocally();

    boolean isConferenceCall();

    CallerInfoFetcher createStream(int port, CallInfo callInfo, boolean holdOnTap);

    void resetState();

    /**
     * Returns the CallResult that holds the cause and reason.
     */
    CallResult getCallContext();

    String getStatusText();

    void setCallData(CallInfo callInfo);

    void setCallInfo(CallInfo callInfo);

    void setMediaState(CallTarget incoming);

    CallTarget getMediaState();

    CallInfo getCallData();

    /**
     * The transfer getters and setters carry the call info of the transfer target, kept apart from
     * the main call's info.
     */
    CallInfo getTransferCallInfo(int type);

    void setTransferCallInfo(CallInfo callInfo);

    CallInfo getTransferCallData();
}
