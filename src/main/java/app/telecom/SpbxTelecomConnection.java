/*
 * Bridges Android Telecom callbacks for one self-managed call to the app's call model in
 * CallContext. Answer, reject, disconnect and hold callbacks send CallCommand ids through an
 * ExtensionServiceBinder, store a result code and end the call through ConnectionHelper. Audio
 * routing takes one of two paths by API level: from UPSIDE_DOWN_CAKE on, the endpoint callbacks
 * drive it; below that, onCallAudioStateChanged drives it with a supported-route mask. Both paths
 * refresh the wired and Bluetooth flags, map the route to the app's code 1 to 3, push it into
 * CallControl and the call state, and keep the raw value in route.
 */
package app.telecom;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.CallAudioState;
import android.telecom.CallEndpoint;
import android.telecom.Connection;

import androidx.annotation.NonNull;

import com.garrebex.voip.android.smartpbx.R;

import com.altaria.android.ims.call.CallbackBridge;

import app.call.CallControl;
import app.call.CallHandle;
import app.call.events.CallHandler;
import app.calling.CallingStateMonitor;

import app.call.events.CallUi;

import app.call.resources.CallServiceResolver;

import app.call.state.CallContext;

import app.call2.CallCommand;
import app.call2.ExtensionServiceBinder;

import notification.NotificationBuilder;

import locator.ServiceLocator;

import logging.AppLog;
import app.log2.PermissionUtils;

import java.util.List;

/**
 * A self-managed {@link Connection} for a call.
 */
public class SpbxTelecomConnection extends Connection {

  /**
   * Used for system services, notifications and the permission check; the binder is built from its
   * application context instead.
   */
  private Context context;
  private CallContext call;
  private ExtensionServiceBinder binder;

  /**
   * Route bit mask from the last audio-state callback; only isSupportedRoute reads it, so it stays
   * 0 from UPSIDE_DOWN_CAKE on.
   */
  private int supportedRouteMask;
  /**
   * Raw value from the last route callback, either a CallAudioState route or, from
   * UPSIDE_DOWN_CAKE on, a CallEndpoint type; it starts at 0, which mapAudioRoute turns into 1.
   */
  private int route;

  /**
   * Set through setHoldPending and consumed by the next route callback, which holds and resumes an
   * active connection.
   */
  private boolean holdPending = false;

  private boolean wiredAvailable = false;
  /**
   * Each new value is compared with this one, so the Bluetooth connect handler and the route
   * request run only when availability actually changes.
   */
  private boolean bluetoothAvailable = false;

  /**
   * Latest list from onAvailableCallEndpointsChanged; stays null below UPSIDE_DOWN_CAKE and until
   * the first list arrives.
   */
  private List<CallEndpoint> availableEndpoints;

  /**
   * Passed to ConnectionHelper.endCall on every path that ends the call.
   */
  private boolean notifyEnabled = true;
  /**
   * True while Telecom callbacks drive routing; onHold clears it, both route callbacks set it
   * again, and applyDefaultAudioState acts only while it is false.
   */
  private boolean audioRouteManaged = true;

  /**
   * Constructor of {@link SpbxTelecomConnection}.
   *
   * @param context context
   * @param cc {@link CallContext}
   */
  public SpbxTelecomConnection(@NonNull final Context context, @NonNull CallContext cc) {
    this.route = 0;
    this.context = context;
    this.call = cc;
    this.binder = new ExtensionServiceBinder(context.getApplicationContext());
    // Bound for the connection's lifetime and unbound only when the state becomes
    // STATE_DISCONNECTED.
    this.binder.bind();
    this.setInitializing();

    // Tells Telecom the call uses the VoIP audio mode.
    this.setAudioModeIsVoip(true);

    // A self-managed connection shows the app's own call UI instead of the system dialer's.
    setConnectionProperties(PROPERTY_SELF_MANAGED);

    // Declaring hold support lets Telecom deliver onHold and onUnhold.
    setConnectionCapabilities(CAPABILITY_HOLD | CAPABILITY_SUPPORT_HOLD);

    this.setInitialized();

    // Runs for every connection built, so the shared monitor records Telecom use as soon as a call
    // is created.
    CallingStateMonitor.getInstance().setTelecomEnabled(true);
  }

  /**
   * Each send helper posts a CallCommand id with no payload through the binder; sendHold serves
   * both onHold and onUnhold.
   */
  private void sendAccept() {
    binder.sendMessage(CallCommand.ACCEPT_CALL.getId(), null);
  }

  private void sendCancel() {
    binder.sendMessage(CallCommand.CANCEL_CALL.getId(), null);
  }

  private void sendEnd() {
    binder.sendMessage(CallCommand.END_CALL.getId(), null);
  }

  private void sendHold() {
    binder.sendMessage(CallCommand.HOLD.getId(), null);
  }

  private void sendReject() {
    binder.sendMessage(CallCommand.REJECT_CALL.getId(), null);
  }

  /**
   * Maps a Telecom route or endpoint type to the app's routing code:
   * 1 earpiece or wired headset, 2 speaker, 3 bluetooth.
   */
  private int mapAudioRoute(int route) {
    // The version check decides how the argument is read: a CallEndpoint type from
    // UPSIDE_DOWN_CAKE on, a CallAudioState route below it. E.g. ROUTE_SPEAKER maps to 2, and any
    // unlisted value, 0 included, maps to 1.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      if (route == CallEndpoint.TYPE_EARPIECE) {
        return 1;
      } else if (route == CallEndpoint.TYPE_BLUETOOTH) {
        return 3;
      } else if (route == CallEndpoint.TYPE_WIRED_HEADSET) {
        return 1;
      } else if (route == CallEndpoint.TYPE_SPEAKER) {
        return 2;
      } else {
        return 1;
      }
    } else {
      if (route == CallAudioState.ROUTE_EARPIECE) {
        return 1;
      } else if (route == CallAudioState.ROUTE_BLUETOOTH) {
        return 3;
      } else if (route == CallAudioState.ROUTE_WIRED_HEADSET) {
        return 1;
      } else if (route == CallAudioState.ROUTE_SPEAKER) {
        return 2;
      } else {
        return 1;
      }
    }
  }

  /**
   * The call UI may be absent, so only the online flag is updated in every case; otherwise the
   * Bluetooth toggle is also unchecked, disabled and made unclickable.
   */
  private void resetCallState() {
    final CallUi cu = this.call.getCallUi();
    this.call.setOnlineFlag(false);
    if (cu != null) {
      cu.setBluetoothChecked(false);
      cu.setBluetoothEnabled(false);
      cu.setBluetoothClickable(false);
    }
  }

  /**
   * Writes only on a change, so repeated callbacks with the same route leave CallControl as it is.
   */
  private void applyControlRoute(int audioRoute) {
    final CallControl cc = this.call.getCallControl();
    if (cc.getRouting() != audioRoute) {
      cc.setRouting(audioRoute);
    }
  }

  /**
   * Both branches post under id 4097, so the holding notification and the normal call notification
   * replace each other; the CallServiceResolver from ServiceLocator supplies the tap intent or the
   * whole normal notification.
   */
  private void updateNotification(boolean isOnHold) {
    final NotificationManager nm =
        (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    final CallServiceResolver cs = (CallServiceResolver) ServiceLocator.get(2);
    if (isOnHold) {
      final NotificationManager notificationManager =
          (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
      final Intent intent = cs.createNotificationIntent(this.context);
      final PendingIntent pendingIntent = PendingIntent.getActivity(
          this.context,
          0,
          intent,
          PendingIntent.FLAG_IMMUTABLE
      );
      final String title =
          this.context.getString(CallbackBridge.StringIds.holdingTitle());
      final String message =
          this.context.getString(CallbackBridge.StringIds.holdingMessage());
      notificationManager.notify(
          4097,
          NotificationBuilder.build(
              this.context,
              R.drawable.d_ic_stat_notify_holding,
              title,
              message,
              title,
              pendingIntent
          )
      );
    } else {
      nm.notify(
          4097,
          cs.createNotification(this.context, null, null)
      );
    }
  }

  @Override
  public void onAbort() {
    AppLog.debug("SpbxTelecomConnection", "onAbort");
    super.onAbort();
    // The result code is stored before endCall, so it is set by the time the call is ended; unlike
    // onReject, no command goes to the service.
    this.call.getCallResult().setCode(-99);
    ConnectionHelper.endCall(this, this.call, this.notifyEnabled);
  }

  @Override
  public void onAnswer() {
    AppLog.debug("SpbxTelecomConnection", "onAnswer");
    super.onAnswer();

    // Without the permission checked by PermissionUtils, the incoming-call activity is started
    // unless the call UI exists and is resumed; the accept is sent in every case.
    if (!PermissionUtils.isGranted(this.context)) {
      final CallUi cu = call.getCallUi();
      if (cu == null) {
        this.call.startIncomingCallActivity(0);
      } else if (!cu.isResumed()) {
        this.call.startIncomingCallActivity(0);
      }
    }
    this.sendAccept();
  }

  public CallEndpoint findCallEndpoint(int inType) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      return null;
    }

    if (availableEndpoints == null) return null;

    CallEndpoint foundEndpoint = null;
    // Scans the whole list and keeps the last match, so of two endpoints with the same type the
    // later one wins; null means no match.
    for (CallEndpoint callEndpoint : availableEndpoints) {
      if (callEndpoint.getEndpointType() == inType) {
        foundEndpoint = callEndpoint;
      }
    }
    AppLog.debug("SpbxTelecomConnection", "gerAvailableCallEndpoint callEndpoint: " + foundEndpoint);

    return foundEndpoint;
  }

  /**
   * Raw value; getMappedAudioRoute gives the app's code 1 to 3 instead.
   */
  public int getRoute() {
    return route;
  }

  public int getMappedAudioRoute() {
    return mapAudioRoute(route);
  }

  @Override
  public void onAvailableCallEndpointsChanged(List<CallEndpoint> availableEndpoints) {
    super.onAvailableCallEndpointsChanged(availableEndpoints);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      return;
    }

    AppLog.debug("SpbxTelecomConnection", "onAvailableCallEndpointsChanged: " + availableEndpoints.toString());

    // Stored before the lookups below, because findCallEndpoint reads this field.
    this.availableEndpoints = availableEndpoints;

    final CallEndpoint wiredEndpoint = findCallEndpoint(CallEndpoint.TYPE_WIRED_HEADSET);
    // Wired availability is only recorded; unlike Bluetooth it triggers no handler.
    wiredAvailable = wiredEndpoint != null;

    final CallEndpoint bluetoothEndpoint = findCallEndpoint(CallEndpoint.TYPE_BLUETOOTH);

    final boolean isBluetoothAvailable = bluetoothEndpoint != null;

    if (isBluetoothAvailable != this.bluetoothAvailable) {
      this.bluetoothAvailable = isBluetoothAvailable;
      if (isBluetoothAvailable) {
        call.getState().onBluetoothConnectionChanged(call, true);
      } else {
        // Losing bluetooth requests route 1 before clearing the bluetooth UI state.
        ConnectionHelper.requestAudioRoute(context, this, 1);
        resetCallState();
      }
    } else {
      // With no change and still no Bluetooth endpoint, the Bluetooth UI is reset again on every
      // list update.
      if (!isBluetoothAvailable) {
        resetCallState();
      }
    }
  }

  public boolean isAudioRouteManaged() {
    return this.audioRouteManaged;
  }

  public boolean isNotifyEnabled() {
    return this.notifyEnabled;
  }

  @Override
  public void onCallAudioStateChanged(final CallAudioState state) {
    super.onCallAudioStateChanged(state);
    // This path serves only versions below UPSIDE_DOWN_CAKE; later ones use the endpoint
    // callbacks.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      return;
    }

    AppLog.debug("SpbxTelecomConnection", "onCallAudioStateChanged: " + state.toString() + " " +
                       "state.getSupportedRouteMask(): " + state.getSupportedRouteMask());

    // Every audio-state callback, the synthetic one from applyDefaultAudioState included, marks
    // routing as managed again.
    this.setAudioRouteManaged(true);

    // Stored before the isSupportedRoute calls below, which read it.
    this.supportedRouteMask = state.getSupportedRouteMask();

    boolean isWiredAvailable = this.isSupportedRoute(CallAudioState.ROUTE_WIRED_HEADSET);
    this.wiredAvailable = isWiredAvailable;
    boolean isBluetoothAvailable = this.isSupportedRoute(CallAudioState.ROUTE_BLUETOOTH);
    if (isBluetoothAvailable != this.bluetoothAvailable) {
      this.bluetoothAvailable = isBluetoothAvailable;
      if (isBluetoothAvailable) {
        call.getState().onBluetoothConnectionChanged(call, true);
      } else {
        ConnectionHelper.requestAudioRoute(context, this, 1);
        resetCallState();
      }
    } else {
      if (!isBluetoothAvailable) {
        resetCallState();
      }
    }

    // E.g. a state with route ROUTE_BLUETOOTH maps to 3, which goes to CallControl and then
    // onProgressChanged.
    final int audioRoute = this.mapAudioRoute(state.getRoute());

    this.applyControlRoute(audioRoute);
    this.call.getState().onProgressChanged(call, audioRoute);

    if (this.holdPending) {
      if (this.getState() == STATE_ACTIVE) {
        // Hold and resume right away to re-apply the audio route.
        this.setOnHold();
        this.setActive();
      }
      // Cleared even when the connection is not active, so a pending request is dropped rather
      // than kept for a later callback.
      this.holdPending = false;
    }
    // Stored last, so the handlers above still see the previous route through getRoute.
    this.route = state.getRoute();
  }

  @Override
  public void onCallEndpointChanged(CallEndpoint callEndpoint) {
    super.onCallEndpointChanged(callEndpoint);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      return;
    }

    AppLog.debug("SpbxTelecomConnection", "callEndpoint.getEndpointType(): " + callEndpoint.getEndpointType());

    this.setAudioRouteManaged(true);

    // E.g. an endpoint of TYPE_SPEAKER maps to 2 before it reaches CallControl and the call state.
    final int audioRoute = this.mapAudioRoute(callEndpoint.getEndpointType());

    this.applyControlRoute(audioRoute);
    this.call.getState().onProgressChanged(call, audioRoute);

    if (this.getState() == STATE_ACTIVE) {
      // Unlike onCallAudioStateChanged, holdPending is cleared only when the connection is active,
      // so otherwise it stays set for a later callback.
      if (this.holdPending) {
        // Hold and resume right away to re-apply the audio route.
        this.setOnHold();
        this.setActive();
        this.holdPending = false;
      }
    }

    // Stored last, as a CallEndpoint type.
    this.route = callEndpoint.getEndpointType();
  }

  @Override
  public void onDisconnect() {
    AppLog.debug("SpbxTelecomConnection", "onDisconnect");
    super.onDisconnect();
    // Active or held calls send END with code 0 and a dialing call sends CANCEL with code 487; any
    // other state, such as ringing, only runs the superclass handler and ends nothing here.
    if (this.getState() == Connection.STATE_ACTIVE ||
            this.getState() == Connection.STATE_HOLDING) {
      this.sendEnd();
      this.call.getCallResult().setCode(0);
      ConnectionHelper.endCall(this, this.call, this.notifyEnabled);
    } else  if (this.getState() == Connection.STATE_DIALING) {
      this.sendCancel();
      this.call.getCallResult().setCode(487);
      ConnectionHelper.endCall(this, this.call, this.notifyEnabled);
    }
  }

  @Override
  public void onHold() {
    AppLog.debug("SpbxTelecomConnection", "onHold");
    super.onHold();
    ((CallHandler) this.call.getHandler()).setAudioEnabled(false);
    // The handle is looked up under the start id; one not yet on hold gets the HOLD command, one
    // already on hold is only updated with updateHold(true), and with no handle nothing is sent.
    final CallHandle ch =
        this.call.getConnection(this.call.getStartId());
    if (ch != null) {
      if (!ch.isOnHold()) {
        this.sendHold();
      } else {
        ch.updateHold(true);
      }
    }
    ConnectionHelper.holdStarted(this);
    this.updateNotification(true);

    // Cleared last, so applyDefaultAudioState, called from onUnhold, rebuilds the audio state
    // unless a route callback has set this flag again first.
    this.setAudioRouteManaged(false);
  }

  @Override
  public void onMuteStateChanged(boolean isMuted) {
    // Below UPSIDE_DOWN_CAKE this returns before the superclass handler; from it on, the change is
    // only logged and passed up.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      return;
    }

    AppLog.debug("SpbxTelecomConnection", "onMuteStateChanged: " + isMuted);
    super.onMuteStateChanged(isMuted);
  }

  @Override
  public void onReject() {
    AppLog.debug("SpbxTelecomConnection", "onReject");
    super.onReject();
    // The reject goes out first, then code 480 is stored before the call is ended.
    this.sendReject();
    this.call.getCallResult().setCode(480);
    ConnectionHelper.endCall(this, this.call, this.notifyEnabled);
  }

  @Override
  public void onShowIncomingCallUi() {
    AppLog.debug("SpbxTelecomConnection", "onShowIncomingCallUi");
    super.onShowIncomingCallUi();
  }

  @Override
  public void onSilence() {
    AppLog.debug("SpbxTelecomConnection", "onSilence");
    // On P and earlier this returns before the superclass handler; otherwise the tones on the
    // handle with id 0 are stopped, not on the start id used by onHold.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
      return;
    }
    super.onSilence();
    final CallHandle ch = this.call.getConnection(0);
    if (ch != null) {
      ch.stopTones();
    }
  }

  @Override
  public void onStateChanged(int state) {
    AppLog.debug("SpbxTelecomConnection", "onStateChanged, state=[" + Connection.stateToString(state) + "]");
    super.onStateChanged(state);
    // Ringing and active enable audio and restore the normal notification, replacing the holding
    // one; disconnected releases the binder; other states do nothing more.
    switch (state) {
      case Connection.STATE_RINGING:
      case Connection.STATE_ACTIVE:
        ((CallHandler) call.getHandler()).setAudioEnabled(true);
        this.updateNotification(false);
        break;

      case Connection.STATE_DISCONNECTED:
        this.binder.unbind();
        break;
    }
  }

  @Override
  public void onUnhold() {
    AppLog.debug("SpbxTelecomConnection", "onUnhold");
    super.onUnhold();
    // Resuming sends the same HOLD command id that onHold sends.
    this.sendHold();
    ConnectionHelper.holdEnded(this);
    // Acts only below UPSIDE_DOWN_CAKE and only if no route callback arrived since onHold.
    applyDefaultAudioState();
  }

  public void setAudioRouteManaged(boolean audioRouteManaged) {
    this.audioRouteManaged = audioRouteManaged;
  }

  public void setNotifyEnabled(boolean notifyEnabled) {
    this.notifyEnabled = notifyEnabled;
  }

  public void setHoldPending(boolean hold) {
    this.holdPending = hold;
  }

  public void applyDefaultAudioState() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      return;
    }
    if (!this.audioRouteManaged) {
      AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
      int audioRoute;
      // Earpiece and speaker are always marked supported; the Bluetooth and wired bits are added
      // only when such outputs are found, e.g. a USB headset yields EARPIECE, SPEAKER and
      // WIRED_HEADSET.
      int callSupportedRoutes = CallAudioState.ROUTE_EARPIECE | CallAudioState.ROUTE_SPEAKER;

      // From S on, the output devices and the communication device are read; earlier versions
      // query AudioManager's on and off flags instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo device : devices) {
          int type = device.getType();
          if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
              type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
            callSupportedRoutes |= CallAudioState.ROUTE_BLUETOOTH;
          } else if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
              type == AudioDeviceInfo.TYPE_USB_HEADSET) {
            callSupportedRoutes |= CallAudioState.ROUTE_WIRED_HEADSET;
          }
        }

        final AudioDeviceInfo device = audioManager.getCommunicationDevice();
        // A null communication device counts as TYPE_UNKNOWN and falls through to route 0.
        int type = device != null ? device.getType() : AudioDeviceInfo.TYPE_UNKNOWN;
        if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
          audioRoute = CallAudioState.ROUTE_WIRED_HEADSET;
        } else if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
          audioRoute = CallAudioState.ROUTE_BLUETOOTH;
        } else if (type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
          audioRoute = CallAudioState.ROUTE_EARPIECE;
        } else if (type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
            || type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE) {
          audioRoute = CallAudioState.ROUTE_SPEAKER;
        } else {
          // Route 0 matches no constant, so mapAudioRoute later treats it as 1.
          audioRoute = 0;
        }
        AppLog.debug("SpbxTelecomConnection", "getCommunicationDevice: " + type);
      } else {
        AppLog.debug("SpbxTelecomConnection", "isSpeakerphoneOn: " + audioManager.isSpeakerphoneOn() +
                           ", isBluetoothScoOn: " + audioManager.isBluetoothScoOn() +
                           ", isBluetoothA2dpOn: " + audioManager.isBluetoothA2dpOn() +
                           ", isWiredHeadsetOn: " + audioManager.isWiredHeadsetOn());
        if (audioManager.isSpeakerphoneOn()) {
          audioRoute = CallAudioState.ROUTE_SPEAKER;
        } else {
          audioRoute = 0;
        }

        // Bluetooth overrides the speakerphone; e.g. speaker and SCO both on gives
        // ROUTE_BLUETOOTH.
        if (audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn()) {
          callSupportedRoutes |= CallAudioState.ROUTE_BLUETOOTH;
          audioRoute = CallAudioState.ROUTE_BLUETOOTH;
        }

        // A wired headset takes precedence over the other routes.
        if (audioManager.isWiredHeadsetOn()) {
          callSupportedRoutes |= CallAudioState.ROUTE_WIRED_HEADSET;
          audioRoute = CallAudioState.ROUTE_WIRED_HEADSET;
        }
      }
      // Feeds a synthetic, unmuted state through the same handler, which sets audioRouteManaged
      // back to true and applies the route.
      onCallAudioStateChanged(new CallAudioState(false, audioRoute, callSupportedRoutes));
    }
  }

  /**
   * The Telecom disconnect cause of the call's result code.
   */
  public int getEndReason() {
    // Reads the code stored on the end paths: -99 on abort, 0 on a normal end, 480 on reject and
    // 487 for a cancelled dialing call.
    return ConnectionHelper.toDisconnectCause(this.call.getCallResult().getCode());
  }

  public boolean isBluetoothAvailable() {
    return this.bluetoothAvailable;
  }

  public boolean isWiredAvailable() {
    return this.wiredAvailable;
  }

  public boolean isSupportedRoute(int routeType) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      return false;
    }
    AppLog.debug("SpbxTelecomConnection", "isSupportedRoute mSupportedRouteMask: " + this.supportedRouteMask + ", type: " + routeType);
    // True only when every bit of routeType is in the mask; e.g. mask 5, earpiece and wired, gives
    // true for ROUTE_WIRED_HEADSET (4) and false for ROUTE_BLUETOOTH (2).
    return routeType == (this.supportedRouteMask & routeType);
  }

  public void refreshBluetoothView() {
    AppLog.debug("SpbxTelecomConnection", "updateViewBluetooth");
    // Does nothing without Bluetooth; otherwise it sets the call online and enables the Bluetooth
    // control, reversing part of resetCallState, then re-reports the mapped current route.
    if (bluetoothAvailable) {
      final CallUi cu = call.getCallUi();
      this.call.setOnlineFlag(bluetoothAvailable);
      if (cu != null) {
        cu.setBluetoothEnabled(bluetoothAvailable);
      }
      int audioRoute = mapAudioRoute(route);
      this.call.getState().onProgressChanged(call, audioRoute);
    }
  }
}
