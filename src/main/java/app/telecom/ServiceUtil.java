package app.telecom;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import app.call.events.CallContext;
import app.ims.service.SettingsHandler;
import app.log2.Logger;
import com.altaria.android.ims.call.SpitzApplication;
import com.garrebex.voip.android.smartpbx.telecom.SpbxTelecomConnectionService;
import config.ConfigAccessor;
import config.ConfigKeys;

/**
 * The phone-app (Telecom) integration of calls: whether it is used, the self-managed phone
 * account, and the state and audio route of the call's {@link SpbxTelecomConnection}. Routes are
 * the app's codes: 1 earpiece, 2 speaker, 3 bluetooth. Each other name below is a form that some
 * caller uses for one of these.
 */
public final class ServiceUtil {

    private static final String TAG = "ServiceUtil";
    private static final String ACCOUNT_ID = "spbx";

    private ServiceUtil() {
    }

    /**
     * The integration is used when the setting "use the phone app integration" is on and the
     * platform has self-managed connections (Android 8).
     */
    public static boolean isTelecomEnabled(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        try {
            return new SettingsHandler(context).isEnabledFor(ConfigAccessor.SETTINGS_GROUP, ConfigKeys.TELECOM_FRAMEWORK_ENABLED);
        } catch (RuntimeException e) {
            Logger.warn(TAG, "telecom setting is not readable: " + e);
            return false;
        }
    }

    public static boolean isTelecomActive(Context context) {
        return isTelecomEnabled(context);
    }

    public static boolean isEnabled(Context context) {
        return isTelecomEnabled(context);
    }

    public static boolean isTelecomAvailable(Context context) {
        return isTelecomEnabled(context);
    }

    public static boolean isTelecomSupported(Context context) {
        return isTelecomEnabled(context);
    }

    /**
     * The setting may not change while a call runs, because the running call keeps the way it
     * started with.
     */
    public static boolean isTelecomFrameworkLocked() {
        return SpitzApplication.getGlobal(16) != null;
    }

    /**
     * True while the running call has a Telecom connection, which then owns the audio route.
     */
    public static boolean isCallServiceRunning(Context context) {
        Object call = SpitzApplication.getGlobal(16);
        return isTelecomEnabled(context) && call instanceof app.call.state.CallContext
                && ((app.call.state.CallContext) call).getSession() != null;
    }

    public static boolean isDefaultDialer(Context context) {
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return telecom != null && context.getPackageName().equals(telecom.getDefaultDialerPackage());
    }

    public static PhoneAccountHandle getPhoneAccountHandle(Context context) {
        return new PhoneAccountHandle(new ComponentName(context, SpbxTelecomConnectionService.class), ACCOUNT_ID);
    }

    /**
     * Registers the self-managed phone account of the app; registering again replaces it.
     */
    public static PhoneAccountHandle registerPhoneAccount(Context context) {
        PhoneAccountHandle handle = getPhoneAccountHandle(context);
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecom != null) {
            PhoneAccount account = PhoneAccount.builder(handle, context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
                    .addSupportedUriScheme(PhoneAccount.SCHEME_TEL)
                    .addSupportedUriScheme(PhoneAccount.SCHEME_SIP)
                    .build();
            telecom.registerPhoneAccount(account);
        }
        return handle;
    }

    /**
     * Tells Telecom of an incoming call; it then asks SpbxTelecomConnectionService for the
     * connection. The caller's number is taken from the running call's record.
     */
    public static void notifyIncoming(Context context, String callId) {
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecom == null) {
            return;
        }
        Bundle extras = new Bundle();
        Object call = SpitzApplication.getGlobal(16);
        if (call instanceof CallContext && ((CallContext) call).getCallInfo() != null) {
            String number = ((CallContext) call).getCallInfo().getNumber();
            if (number != null) {
                extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null));
            }
            extras.putString(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS, ((CallContext) call).getCallInfo().getDisplayName());
        }
        Logger.debug(TAG, "notifyIncoming: callId=[" + callId + "]");
        try {
            telecom.addNewIncomingCall(registerPhoneAccount(context), extras);
        } catch (SecurityException e) {
            Logger.warn(TAG, "addNewIncomingCall refused: " + e);
        }
    }

    /**
     * Tells Telecom of an outgoing call to number; it then asks SpbxTelecomConnectionService for the
     * connection.
     */
    public static void notifyOutgoing(Context context, String number) {
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecom == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, registerPhoneAccount(context));
        Logger.debug(TAG, "notifyOutgoing: number=[" + number + "]");
        try {
            // The call flow hands on the call's data as it came (tel:...); a bare number gets the scheme.
            Uri address = number.indexOf(':') > 0 ? Uri.parse(number) : Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null);
            telecom.placeCall(address, extras);
        } catch (SecurityException e) {
            Logger.warn(TAG, "placeCall refused: " + e);
        }
    }

    /**
     * Presentation of a caller number: the special codes "-1" (unavailable), "-2" (withheld) and
     * "-3" (payphone), and an empty number, are not shown.
     */
    public static int toPresentation(String number) {
        if (number == null || number.length() == 0 || "-1".equals(number)) {
            return TelecomManager.PRESENTATION_UNKNOWN;
        } else if ("-2".equals(number)) {
            return TelecomManager.PRESENTATION_RESTRICTED;
        } else if ("-3".equals(number)) {
            return TelecomManager.PRESENTATION_PAYPHONE;
        }
        return TelecomManager.PRESENTATION_ALLOWED;
    }

    public static void applyAudioRoute(Context context, SpbxTelecomConnection connection, int route) {
        ConnectionHelper.requestAudioRoute(context, connection, route);
    }

    public static void applyRoute(Context context, SpbxTelecomConnection connection, int route) {
        ConnectionHelper.requestAudioRoute(context, connection, route);
    }

    public static void updateAudioRoute(Context context, SpbxTelecomConnection connection, int route) {
        ConnectionHelper.requestAudioRoute(context, connection, route);
    }

    public static void setTelecomRoute(Context context, SpbxTelecomConnection connection, int route) {
        ConnectionHelper.requestAudioRoute(context, connection, route);
    }

    public static void setConnectionState(Context context, SpbxTelecomConnection connection, int route) {
        ConnectionHelper.requestAudioRoute(context, connection, route);
    }

    public static void updateTelecomState(Context context, SpbxTelecomConnection connection, int route) {
        ConnectionHelper.requestAudioRoute(context, connection, route);
    }

    public static void notifyStatus(Context context, SpbxTelecomConnection connection, int route) {
        ConnectionHelper.requestAudioRoute(context, connection, route);
    }

    /**
     * The connection carries the call that is talking now.
     */
    public static void cleanupConnection(SpbxTelecomConnection connection) {
        if (connection != null && connection.getState() != Connection.STATE_DISCONNECTED) {
            connection.setActive();
        }
    }

    public static void releaseHold(SpbxTelecomConnection connection) {
        ConnectionHelper.holdEnded(connection);
    }

    public static void syncConnection(SpbxTelecomConnection connection, CallContext call, boolean notify) {
        ConnectionHelper.endCall(connection, call instanceof app.call.state.CallContext ? (app.call.state.CallContext) call : null, notify);
    }

    public static void releaseTelecomCall(SpbxTelecomConnection connection) {
        if (connection != null && connection.getState() != Connection.STATE_DISCONNECTED) {
            connection.setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
            connection.destroy();
        }
    }

    public static void disconnectSession(SpbxTelecomConnection connection, CallContext call, int reason) {
        if (connection != null && connection.getState() != Connection.STATE_DISCONNECTED) {
            connection.setDisconnected(new DisconnectCause(reason));
            connection.destroy();
        }
    }
}
