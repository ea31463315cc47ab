package app.telecom;

import android.content.Context;
import android.os.Build;
import android.os.OutcomeReceiver;
import android.telecom.CallAudioState;
import android.telecom.CallEndpoint;
import android.telecom.CallEndpointException;
import android.telecom.Connection;
import android.telecom.DisconnectCause;

import app.call.state.CallContext;
import logging.AppLog;

/**
 * Moves a {@link SpbxTelecomConnection} through its Telecom states: hold, resume, end and the
 * audio route. Routes are the app's codes: 1 earpiece (or wired headset), 2 speaker, 3 bluetooth.
 */
public final class ConnectionHelper {

    private ConnectionHelper() {
    }

    /**
     * Reports the end of the call to Telecom with the cause of the call result code and releases
     * the connection. With notify false the end is reported without a tone.
     */
    public static void endCall(SpbxTelecomConnection connection, CallContext call, boolean notify) {
        if (connection == null || connection.getState() == Connection.STATE_DISCONNECTED) {
            return;
        }
        int code = call != null && call.getCallResult() != null ? call.getCallResult().getCode() : 0;
        int cause = toDisconnectCause(code);
        AppLog.debug("ConnectionHelper", "endCall: code=[" + code + "], cause=[" + cause + "], notify=[" + notify + "]");
        connection.setDisconnected(notify ? new DisconnectCause(cause) : new DisconnectCause(cause, null, null, null, android.media.ToneGenerator.TONE_UNKNOWN));
        connection.destroy();
        // The call keeps its session: its end states still turn the session's notice off.
    }

    /**
     * The Telecom cause of a call result code: 0 local hang up, 480 rejected, 487 cancelled, a
     * negative code an error, any other the remote side.
     */
    public static int toDisconnectCause(int code) {
        if (code == 0) {
            return DisconnectCause.LOCAL;
        } else if (code == 480) {
            return DisconnectCause.REJECTED;
        } else if (code == 487) {
            return DisconnectCause.CANCELED;
        } else if (code < 0) {
            return DisconnectCause.ERROR;
        }
        return DisconnectCause.REMOTE;
    }

    public static void holdStarted(SpbxTelecomConnection connection) {
        if (connection != null && connection.getState() == Connection.STATE_ACTIVE) {
            connection.setOnHold();
        }
    }

    public static void holdEnded(SpbxTelecomConnection connection) {
        if (connection != null && connection.getState() == Connection.STATE_HOLDING) {
            connection.setActive();
        }
    }

    /**
     * Asks Telecom for an audio route: a call endpoint from API 34 on, a CallAudioState route
     * before it. Route 1 takes the wired headset when one is connected.
     */
    public static void requestAudioRoute(Context context, SpbxTelecomConnection connection, int route) {
        if (connection == null) {
            return;
        }
        AppLog.debug("ConnectionHelper", "requestAudioRoute: " + route);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            int type;
            if (route == 2) {
                type = CallEndpoint.TYPE_SPEAKER;
            } else if (route == 3) {
                type = CallEndpoint.TYPE_BLUETOOTH;
            } else {
                type = connection.isWiredAvailable() ? CallEndpoint.TYPE_WIRED_HEADSET : CallEndpoint.TYPE_EARPIECE;
            }
            CallEndpoint endpoint = connection.findCallEndpoint(type);
            if (endpoint != null) {
                connection.requestCallEndpointChange(endpoint, context.getMainExecutor(), new OutcomeReceiver<Void, CallEndpointException>() {
                    @Override
                    public void onResult(Void result) {
                        AppLog.debug("ConnectionHelper", "requestCallEndpointChange done");
                    }

                    @Override
                    public void onError(CallEndpointException error) {
                        AppLog.warn("ConnectionHelper", "requestCallEndpointChange failed: " + error);
                    }
                });
            }
        } else {
            int audioRoute;
            if (route == 2) {
                audioRoute = CallAudioState.ROUTE_SPEAKER;
            } else if (route == 3) {
                audioRoute = CallAudioState.ROUTE_BLUETOOTH;
            } else {
                audioRoute = connection.isWiredAvailable() ? CallAudioState.ROUTE_WIRED_HEADSET : CallAudioState.ROUTE_EARPIECE;
            }
            connection.setAudioRoute(audioRoute);
        }
    }
}
