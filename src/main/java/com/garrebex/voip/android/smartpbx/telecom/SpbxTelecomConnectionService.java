/*
 * Supplies Telecom with an SpbxTelecomConnection for each incoming or outgoing call. Both create
 * callbacks read the current CallContext from an application global. They reuse the connection
 * stored on that context or create and store one, then mark it ringing or dialing and remember it
 * in the connection field. The focus callbacks act on that field: gaining focus flags it
 * hold-pending when phone permission is granted and a managed call is already in progress. Losing
 * focus reports the release to Telecom. The remaining lifecycle overrides only log and delegate to
 * the superclass.
 */
package com.garrebex.voip.android.smartpbx.telecom;

import constants.Permissions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.altaria.android.ims.call.SpitzApplication;

import app.call.state.CallContext;

import app.log2.Logger;
import app.log2.PermissionUtils;

import app.telecom.SpbxTelecomConnection;
import app.telecom.ServiceUtil;

public class SpbxTelecomConnectionService extends ConnectionService {

    /**
     * The last connection returned by a create callback. It is overwritten on each one and is not
     * cleared in this class.
     */
    private SpbxTelecomConnection connection;

    @Override
    public void onConnectionServiceFocusGained() {
        Logger.debug("SpbxTelecomConnectionService", "onConnectionServiceFocusGained");
        super.onConnectionServiceFocusGained();
        
        // Stays null until a create callback has run, so focus gained before any call does
        // nothing.
        if (connection != null) {
            TelecomManager telecomManager = (TelecomManager) getSystemService(TELECOM_SERVICE);
            // isInManagedCall is queried only with the phone permission granted. Without it the
            // branch deliberately does nothing.
            if (!PermissionUtils.isGranted(this, Permissions.PHONE)) {
                // 権限なし
            } else if (telecomManager.isInManagedCall()) {
                // Another managed call is active, so this connection is flagged as hold-pending.
                connection.setHoldPending(true);
            }
        }
    }

    @Override
    public void onConnectionServiceFocusLost() {
        Logger.debug("SpbxTelecomConnectionService", "onConnectionServiceFocusLost " + getAllConnections());
        super.onConnectionServiceFocusLost();

        // Tells Telecom this service has given up call focus, which completes the focus-loss
        // handshake.
        connectionServiceFocusReleased();
    }

    @Override
    public void onCreate() {
        Logger.debug("SpbxTelecomConnectionService", "onCreate");
        super.onCreate();
    }

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount,
                                                 ConnectionRequest request) {
        Logger.debug("SpbxTelecomConnectionService", "onCreateIncomingConnection");
        CallContext callContext = (CallContext) SpitzApplication.getGlobal(16);
        if (callContext == null) {
            // The call ended before Telecom asked for its connection.
            return Connection.createFailedConnection(new DisconnectCause(DisconnectCause.ERROR));
        }
        // Reusing the session stored on the CallContext keeps one connection per call context,
        // even if Telecom asks more than once.
        SpbxTelecomConnection connection = callContext != null ? callContext.getSession() : null;
        if (connection == null) {
            connection = new SpbxTelecomConnection(this, callContext);
            callContext.setSession(connection);
        }

        // The caller number is the scheme-specific part of the incoming address URI, and the name
        // is read as a string under the incoming-extras key. A missing number becomes "", and a
        // missing name falls back to the number; for tel:123 with no name, both become "123". One
        // presentation value, derived from the number, is applied to both the address and the
        // name.
        if (request != null) {
            Bundle extra = request.getExtras();
            if (extra != null) {
                Uri incomingAddress = extra.getParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS);
                String incomingNumber = incomingAddress != null ? incomingAddress.getSchemeSpecificPart() : null;
                String cachedName = extra.getString(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS);
                if (incomingNumber == null) {
                    incomingNumber = "";
                }
                if (cachedName == null) {
                    cachedName = incomingNumber;
                }

                Uri addr = Uri.parse("tel:" + incomingNumber);
                int presentation = ServiceUtil.toPresentation(incomingNumber);
                connection.setAddress(addr, presentation);
                connection.setCallerDisplayName(cachedName, presentation);

                Logger.debug("SpbxTelecomConnectionService", "onCreateIncomingConnection , incomingNumber: " + incomingNumber + ", cachedName: " + cachedName);
            }
        }

        // Puts the connection into the ringing state that Telecom expects for a new incoming call.
        connection.setRinging();

        // Kept so the focus callbacks can reach the active call.
        this.connection = connection;
        return connection;
    }

    @Override
    public void onCreateIncomingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        Logger.debug("SpbxTelecomConnectionService", "onCreateIncomingConnectionFailed");
        super.onCreateIncomingConnectionFailed(connectionManagerPhoneAccount, request);

    }

    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount,
                                                 ConnectionRequest request) {
        Logger.debug("SpbxTelecomConnectionService", "onCreateOutgoingConnection");
        CallContext callContext = (CallContext) SpitzApplication.getGlobal(16);
        if (callContext == null) {
            // The call ended before Telecom asked for its connection.
            return Connection.createFailedConnection(new DisconnectCause(DisconnectCause.ERROR));
        }
        SpbxTelecomConnection connection = callContext != null ? callContext.getSession() : null;
        if (connection == null) {
            connection = new SpbxTelecomConnection(this, callContext);
            callContext.setSession(connection);
        }

        // Outgoing calls take no address from the request; the connection only enters the dialing
        // state.
        connection.setDialing();

        this.connection = connection;
        return connection;
    }

    @Override
    public void onCreateOutgoingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        Logger.debug("SpbxTelecomConnectionService", "onCreateOutgoingConnectionFailed");
        super.onCreateOutgoingConnectionFailed(connectionManagerPhoneAccount, request);
    }

    @Override
    public void onDestroy() {
        Logger.debug("SpbxTelecomConnectionService", "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("SpbxTelecomConnectionService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.debug("SpbxTelecomConnectionService", "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }
}
