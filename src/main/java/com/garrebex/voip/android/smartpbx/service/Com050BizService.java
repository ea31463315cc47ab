/*
 * Extends the IP phone service with connection-mode tracking, VPN-mode storage, push
 * re-registration and a call log upload manager. A framework string is read and classified as
 * NONE, UNO or INTERNET. When the classification changes, or a bound client asks, the mode is
 * broadcast inside this app's package; on a change the upload manager is also told. Network
 * callbacks write the current VPN mode into the settings store, and onSettingsChanged compares
 * that value with a cached copy to trigger push re-registration and a mode re-check. The settings
 * store and its observer are set up in onCreateProcess and the observer is unregistered in
 * onDestroy.
 */
package com.garrebex.voip.android.smartpbx.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.garrebex.voip.android.smartpbx.setting.VpnMode;
import com.garrebex.voip.android.smartpbx.server.WpbCallLogManager;
import com.altaria.android.ims.call.ComApplication;

import app.analytics2.VoipUtils;

import app.call.resolve.CallServiceResolver;

import config.ConfigAccessor;
import config.ConfigKeys;

import connection.ConnectionMode;

import app.callback.AppIoException;

import app.ims.service.ConnectionNotice;
import app.ims.service.SettingsHandler;

import app.contacts.groups.IntentActions;

import locator.ServiceLocator;

import app.network.NetworkInfo2;

import app.call.resources.ImsServiceResolver;

import resources.ResourceIds;

import app.log2.Logger;

import push.PushCallTiming;

public class Com050BizService extends IpphoneService {

	/**
	 * Created lazily by whichever of onCreateProcess or onBind runs first, and that first caller
	 * decides which looper its handler uses.
	 */
	private WpbCallLogManager bizController;
	private NotificationManager notificationManager2;
	private SettingsHandler settingsStore3;
	/**
	 * Last VPN mode string seen by onSettingsChanged; it starts null, so the first non-null read
	 * counts as a change.
	 */
	private String cachedVpnMode;
	/**
	 * Last classified mode; it starts at NONE, so a first read of NONE raises no change event.
	 */
	private ConnectionMode connectionMode = ConnectionMode.NONE;
	/**
	 * Runs on the main looper when the observed settings change. It loads the application mode
	 * only while none is set yet, then passes the last connection notice to notifyBeagle again so
	 * listeners get it under the loaded mode.
	 */
	private ContentObserver settingsObserver3 = new ContentObserver(
			new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			if (isServiceFinishing()) {
				Logger.info("Com050BizService", "ContentObserver: IMS service is finishing");
				return;
			}
			if (ComApplication.isModeSet()) {
				return;
			}

			ComApplication.loadMode(Com050BizService.this);
			ConnectionNotice notice = getLastNotification();
			if (notice != null) {
				notifyBeagle(notice);
			}
		}
	};

	/**
	 * Fires onConnectionModeChanged only on a real transition, with the old mode second; e.g.
	 * INTERNET to UNO calls it with (UNO, INTERNET).
	 */
	private void updateConnectionMode() {
		ConnectionMode currentConnectionMode = readConnectionMode();
		if (currentConnectionMode != connectionMode) {
			ConnectionMode preConnectionMode = connectionMode;
			connectionMode = currentConnectionMode;
			onConnectionModeChanged(connectionMode, preConnectionMode);
		}
	}

	/**
	 * Classifies by prefix: null gives NONE, "vpn;" gives UNO, and any other value gives INTERNET.
	 * A read error or a "disconnected;" prefix returns the stored mode, so callers see no change.
	 */
	private ConnectionMode readConnectionMode() {
		String current;
		try {
			current = getFramework().getString(196617);
		} catch (AppIoException e) {
			Logger.warnException("Com050BizService", "Failed get NetworkInfo", e);
			return connectionMode;
		}
		// keep the current mode while disconnected
		if (current != null && current.startsWith("disconnected;")) {
			return connectionMode;
		} else if (current == null) {
			return ConnectionMode.NONE;
		} else if (current.startsWith("vpn;")) {
			return ConnectionMode.UNO;
		} else {
			return ConnectionMode.INTERNET;
		}
	}

	private void sendConnectionModeBroadcast(ConnectionMode mode,
			ConnectionMode prevConnectionMode) {
		Intent intent = new Intent(IntentActions.ACTION_CONNECTION_MODE);
		intent.putExtra("connection_mode", mode);
		intent.putExtra("prev_connection_mode", prevConnectionMode);
		// setPackage limits delivery to receivers in this app's own package.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Unlike updateConnectionMode, this broadcasts even when the mode is unchanged and does not
	 * notify the upload manager; the connection-mode binder uses it to let a client ask for the
	 * current state.
	 */
	private void broadcastConnectionMode() {
		ConnectionMode currentConnectionMode = readConnectionMode();
		ConnectionMode preConnectionMode = connectionMode;
		connectionMode = currentConnectionMode;
		Logger.info("Com050BizService", "sendBroadcastConnectionMode : pre = "
				+ preConnectionMode + " ,current = "
				+ connectionMode);
		sendConnectionModeBroadcast(connectionMode, preConnectionMode);
	}

	/**
	 * Writes only when connection mode, access type or source differ from the stored value, so an
	 * unchanged network causes no settings write. A null result from the resolver leaves the
	 * stored value as it is.
	 */
	private void storeVpnMode(NetworkInfo2 networkInfo) {
		VpnMode newMode = ImsServiceResolver.currentSetting(this, networkInfo);
		if (newMode != null) {
			SettingsHandler settings = settingsStore3;
			String ns = ConfigAccessor.NAMESPACE;
			String oldValue = settings.readString(ns,
					ConfigKeys.VPN_MODE);
			VpnMode oldMode = new VpnMode(oldValue);
			if (oldMode.getConnectionMode() == newMode.getConnectionMode() && oldMode.getAccessType() == newMode.getAccessType()
					&& oldMode.getSource() == newMode.getSource()) {
				Logger.debug("Com050BizService", "storeVpnMode, skip to update VPN mode");
			} else {
				String newValue = newMode.toSettingString();
				settingsStore3.putString(ns,
						ConfigKeys.VPN_MODE,
						newValue);
				Logger.debug("Com050BizService", "storeVpnMode, update VPN mode: " + newValue);
			}
		}
	}

	@Override
	protected void onSettingsChanged(boolean available) {
		String vpnMode = settingsStore3.readString(ConfigAccessor.NAMESPACE,
				ConfigKeys.VPN_MODE);
		// TextUtils.equals treats two nulls as equal, so nothing happens until the stored string
		// actually differs from the cached one.
		if (!TextUtils.equals(vpnMode, cachedVpnMode)) {
			cachedVpnMode = vpnMode;

			// Re-registration matters only with push on; the mode check runs either way.
			if (isPushEnabled()) {
				updatePushRegistration();
			}

			updateConnectionMode();
		}

		// The parent runs on every call, changed or not.
		super.onSettingsChanged(available);
	}

	/**
	 * The push server learns the SIP address again, since the VPN mode decides it.
	 */
	protected void updatePushRegistration() {
		PushCallUtils.sendTimingSettings(this, PushCallTiming.SIP_ADDRESS_CHANGED.name());
	}

	protected void onConnectionModeChanged(ConnectionMode mode,
			ConnectionMode prevConnectionMode) {
		Logger.debug("Com050BizService", "onConnectionModeChanged: ["
				+ prevConnectionMode.name() + "]->[" + mode.name() + "]");

		// Broadcasts first, then tells the upload manager; onCreateProcess creates bizController
		// before its own first mode check.
		sendConnectionModeBroadcast(mode, prevConnectionMode);
		bizController.onWpbStateChanged();
	}

	/**
	 * Uses notification id 4. With push on the service goes foreground with it; otherwise it is
	 * only posted as an ordinary notification.
	 */
	public void startForegroundForCallLogUpload() {
		Notification notification = ((CallServiceResolver) ServiceLocator.get(2)).createForegroundNotification(this);

		boolean isPushEnabled = isPushEnabled();
		Logger.verbose("Com050BizService", "startForegroundCompatForCallLogUpload isPushEnabled : " + isPushEnabled);

		// allocate notification id
		final int NOTI_ID_4 = 4;

		if (isPushEnabled) {
			startForegroundWithType(NOTI_ID_4, notification);
		} else {
			notificationManager2.notify(NOTI_ID_4, notification);
		}
	}

	public void stopForegroundForCallLogUpload() {
		boolean isPushEnabled = isPushEnabled();
		Logger.verbose("Com050BizService", "stopForegroundCompatForCallLogUpload isPushEnabled : " + isPushEnabled);

		// allocate notification id
		final int NOTI_ID_4 = 4;
		// Cancels id 4 first. With push on, the service then either falls back to the base
		// foreground notification, when isForegroundNeeded still holds, or leaves foreground.
		notificationManager2.cancel(NOTI_ID_4);
		if (isPushEnabled) {
			if (isForegroundNeeded()) {
				startForegroundOnStart();
			} else {
				stopForeground(STOP_FOREGROUND_REMOVE);
			}
		}
	}

	@Override
	protected void onNetworkConnected(NetworkInfo2 networkInfo) {
		super.onNetworkConnected(networkInfo);
		// VPN mode is tracked only while push calls are enabled.
		if (PushCallUtils.isPushCallEnabled(this)) {
			storeVpnMode(networkInfo);
		}
	}

	@Override
	public void onCreateProcess() {
		Logger.verbose("Com050BizService", "onCreateProcess: start");

		super.onCreateProcess();

		// If onBind already created the manager it runs on the handler thread's looper; otherwise
		// it uses the looper of the thread running this method.
		if (bizController == null) {
			bizController = new WpbCallLogManager(this, new Handler(
					Looper.myLooper()));
		}

		settingsStore3 = new SettingsHandler(this);

		// Initial classification; any result other than NONE is broadcast and passed to the upload
		// manager right away.
		updateConnectionMode();

		settingsStore3.registerObserver(settingsObserver3);

		SettingsHandler settings = settingsStore3;
		settings.setBoolean("framework.core",
				131078,
				settings.readBoolean(ResourceIds.TlsDefaults.wifiLock()));
		Logger.verbose("Com050BizService", "onCreateProcess: end");
	}

	@Override
	protected boolean isForegroundNeeded() {
		// Keeps the service foreground while an upload runs, even when the parent would not.
		boolean result = super.isForegroundNeeded();

		if (bizController != null) {
			result |= bizController.isUploading();
		}

		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug("Com050BizService", "onBind: action=[" + intent.getAction() + "]");

		String action = intent.getAction();
		// The two dedicated bind actions get their own binders; any other action falls back to the
		// parent.
		if (IntentActions.ACTION_BIND_WPB.equals(action)) {
			if (bizController == null) {
				bizController = new WpbCallLogManager(this, new Handler(handlerThread.getLooper()));
			}
			return bizController;
		} else if (IntentActions.ACTION_CONNECTION_MODE.equals(action)) {
			return connectionModeBinder;
		}

		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		// Both null checks allow destruction before onCreateProcess has run.
		if (settingsStore3 != null) {
			settingsStore3.unregisterObserver(settingsObserver3);
		}

		if (bizController != null) {
			bizController.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onImsSettingsInitialized(boolean available) {
		super.onImsSettingsInitialized(available);

		try {
			getFramework().setProperty(
					131078, true);
		} catch (Exception e) {
			Logger.warnException("Com050BizService", "failed to setting SharedInfo.B_SMART_PBX", e);
		}
	}

	@Override
	protected void onPushTimeout() {
		super.onPushTimeout();
		if (bizController != null) {
			// Pending uploads resume once the push wait has timed out.
			bizController.resumePendingUpload();
		}
	}

	@Override
	protected void onNetworkReconnected(NetworkInfo2 previousNetworkInfo,
			NetworkInfo2 currentNetworkInfo) {
		super.onNetworkReconnected(previousNetworkInfo, currentNetworkInfo);
		if (PushCallUtils.isPushCallEnabled(this)) {
			storeVpnMode(currentNetworkInfo);
		}
	}

	@Override
	protected void onRegisterFailed() {
		// A failed registration turns push calls off: a cancel request is sent, push is stored as
		// disabled, and usage is marked.
		if (PushCallUtils.isPushCallEnabled(this)) {
			// disable
			PushCallUtils.sendCancelContract(this);
			PushCallUtils.updatePushCallSettings(this, false);
			VoipUtils.markUsage(this);
		}
	}

	/**
	 * Binder returned for the connection-mode bind action; each invoke re-broadcasts the current
	 * mode.
	 */
	private final IBinder connectionModeBinder = new UserBizInterface.UserBizStub() {
		@Override
		public void invoke() {
			broadcastConnectionMode();
		}
	};
}
