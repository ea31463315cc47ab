/*
 * Sets up process-wide state for the calling app. The static block fixes action and authority
 * names, logging and ServiceLocator slot 10. resetGlobals registers resource sets, further
 * numbered service slots and the notification channels. onCreate branches on whether it runs in
 * the daemon (service) process or the UI process. The service process seeds the settings key cache
 * and may queue push-call work, while the UI process registers lifecycle callbacks, runs
 * InitialTask in the background and starts the calling monitor. Both processes then install crash
 * logging, watch the log-level settings row through a ContentObserver and apply that level with
 * refreshConfig.
 */
package com.altaria.android.ims.call;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import app.analytics2.FirebaseEventLogger;
import app.analytics2.VoipUtils;
import app.calling.CallingStateMonitor;
import app.log2.BackgroundExecutor;
import app.log2.DeviceProfile;
import app.log2.LogLevels;
import app.log2.Logger;
import app.platform.PlatformCheck;
import config.ConfigAccessor;
import config.ConfigKeys;
import app.config.SettingsAdapterBase;
import app.crash.CrashHandler;
import events.ServiceEventHandler;
import helper.AppHelper;
import app.ims.service.ServiceResolver;
import app.ims.service.SettingsHandler;
import app.call.NativeSoundMgr;
import netclient.SmartPbxNetworkMonitor;
import account.PhoneAccountHelper;
import platform.PlatformServices;
import push.PushCallTiming;
import pushcheck.PushSettingsCheck;
import constants.ActionConstants;
import locator.ServiceLocator;
import reporting.CrashReporter;
import resources.ResourceIds;
import app.call.resources.AppFlags;
import app.call.resources.AppResourceIds;
import setup.AppServiceHandler;
import app.call.resources.CallServiceResolver;
import app.call.resources.ImsServiceResolver;
import setup.ResourceSet;
import app.call.resources.VoIPConfig;
import app.call.resources.VoipSettingsAdapter;
import app.telecom.ServiceUtil;
import app.contacts.groups.WCallLogFragment;
import ui.ContactGroupsFragment;
import app.contacts.groups.DialerFragment;
import app.contacts.groups.IntentActions;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.garrebex.voip.android.net.NetworkMonitor;
import com.garrebex.voip.android.smartpbx.client.ConfirmPermissionActivity;
import com.garrebex.voip.android.smartpbx.client.MainActivityFromPhone;
import com.garrebex.voip.android.smartpbx.client.http.IncomeResponderResolver;
import com.garrebex.voip.android.smartpbx.provider.AppDataProvider;
import com.garrebex.voip.android.smartpbx.provider.CallLogStore;
import com.garrebex.voip.android.smartpbx.service.FCMPPushCallService;
import com.garrebex.voip.android.smartpbx.setting.CodecSelectionActivity;
import com.garrebex.voip.android.smartpbx.util.CipherUtils;
import com.garrebex.voip.android.smartpbx.util.DetourNumberChecker;
import com.garrebex.voip.android.smartpbx.util.ServiceCodeManager;
import com.garrebex.voip.android.smartpbx.server.WpbActivityLifecycleCallbacks;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;
import com.altaria.android.ims.biz.BizComApplication;
import com.altaria.android.ims.call.client.MainActivity;
import com.altaria.android.ims.call.provider.CallInfoProvider;
import com.altaria.android.ims.settings.ImsSettingsItem;
import com.altaria.android.ims.settings.SettingsContract;
import com.altaria.android.ims.settings.SettingsStore;
import com.salesforce.androidsdk.app.SalesforceSDKManager;

public class ComApplication extends BizComApplication {
	/**
	 * Synchronized on the class so the UI-process InitialTask and any other caller cannot
	 * interleave these startup steps. Slot 12 must already hold the SettingsAdapterBase, which
	 * resetGlobals registers.
	 */
	public static synchronized void initSettings(String tagName, Context context) {
		Trace trace = FirebasePerformance.startTrace("initSettingsTrace");

		Logger.log(tagName, "initial settings start");
		SettingsAdapterBase startupHelper;
		startupHelper = (SettingsAdapterBase) ServiceLocator.get(12);
		startupHelper.initSettings();

		WpbUtil.convertStoredUrls(context);

		MainActivity.initSettings(context);

		ConfirmPermissionActivity.storeAcceptedPolicyDate(context);

		(((BaseComApplication) context.getApplicationContext()).getPushHandler()).setupFirebase();
		((((BaseComApplication) context.getApplicationContext()).getPushHandler())).setUserPropsOnLaunch(context);
		Logger.log(tagName, "initial settings end");

		trace.stop();
	}

	/**
	 * Seeds SettingsStore's cache with one entry per config name and key. Keys added through
	 * initDefaultSetting get a null item, while the others build an item from a resource id.
	 * onCreate calls this only in the service process.
	 */
	private static void initSettingsKeys(Context self) {
		initDefaultSetting("framework", 131095);
		initDefaultSetting("framework", 196613);
		initDefaultSetting("framework", 196615);
		initDefaultSetting("framework", 262147);
		initDefaultSetting("framework", 65565);
		initDefaultSetting("framework", 131098);
		initDefaultSetting("framework", 65567);
		initIntSetting(self, "framework", 65537, CallbackBridge.StringIds.getFrameworkDefaultKey());
		// These three port entries share one default string; items made through initIntSetting get
		// a null default.
		initSetting(self, "framework", 65552, ResourceIds.TlsDefaults.getSipUdpPort(), "5060");
		initSetting(self, "framework", 65553, ResourceIds.TlsDefaults.getSipTcpPort(), "5060");
		initSetting(self, "framework", 65554, ResourceIds.TlsDefaults.getSipTlsPort(), "5060");
		initIntSetting(self, "framework", 131076, ResourceIds.TlsDefaults.getSessionTimerKey());
		initIntSetting(self, "framework", 131078, ResourceIds.TlsDefaults.getRegisterExpiryKey());
		initIntSetting(self, "framework", 131079, ResourceIds.TlsDefaults.getRetryIntervalKey());
		initIntSetting(self, "framework", 131080, ResourceIds.TlsDefaults.getKeepAliveKey());
		initIntSetting(self, "framework", 131091, ResourceIds.TlsDefaults.getMaxSessionKey());
		initIntSetting(self, "framework", 131092, ResourceIds.TlsDefaults.getTimeoutKey());
		initSetting(self, "framework", 65566, ResourceIds.TlsDefaults.getRtpPortRangeKey(), "9000000");

		initDefaultSetting("framework.core", 131078);
		initDefaultSetting("framework.core", 65554);
		initIntSetting(self, "framework.core", 131075, ResourceIds.TlsDefaults.getCoreFlagKey());
		initIntSetting(self, "framework.core", 131074, ResourceIds.TlsDefaults.getCoreIntKey());
		initIntSetting(self, "framework.core", 131077, ResourceIds.TlsDefaults.getCoreModeKey());
		initIntSetting(self, "framework.core", 65538, ResourceIds.TlsDefaults.getCoreTimeoutKey());
		initIntSetting(self, "framework.core", 65541, ResourceIds.TlsDefaults.getCoreRetryKey());
		initIntSetting(self, "framework.core", 65542, ResourceIds.TlsDefaults.getCoreLimitKey());

		initDefaultSetting("beagle", 1114113);
		initDefaultSetting("beagle", 1245186);
		initIntSetting(self, "beagle", 1179649, ResourceIds.TlsDefaults.getBeagleKey());
		initIntSetting(self, "beagle", 1245185, ResourceIds.TlsDefaults.getBeagleFlagKey());
		initIntSetting(self, "beagle", 1245190, ResourceIds.TlsDefaults.getBeagleModeKey());

		initDefaultSetting(ConfigAccessor.CONFIG_NAME, ConfigKeys.KEY_DEBUG_FLAG);
		initDefaultSetting(ConfigAccessor.CONFIG_NAME, ConfigKeys.KEY_LOG_FLAG);
		initDefaultSetting(ConfigAccessor.CONFIG_NAME, ConfigKeys.KEY_RETRY_COUNT);
		initDefaultSetting(ConfigAccessor.CONFIG_NAME, ConfigKeys.KEY_TIMEOUT);
		initDefaultSetting(ConfigAccessor.CONFIG_NAME, ConfigKeys.KEY_SERVER_PORT);
		initDefaultSetting(ConfigAccessor.CONFIG_NAME, ConfigKeys.KEY_PROXY);
		initDefaultSetting(ConfigAccessor.CONFIG_NAME, ConfigKeys.KEY_ENABLED);
	}

	/**
	 * Builds an item from the resource id with no default string.
	 */
	private static void initIntSetting(Context self, String config, int key, int id) {
		initSetting(self, config, key, id, null);
	}

	/**
	 * Passes id -1, so initSetting stores a null item for the key.
	 */
	private static void initDefaultSetting(String config, int key) {
		initSetting(null, config, key, -1, null);
	}

	// A negative id registers the key with no settings item.
	private static void initSetting(Context self, String config, int key, int id, String defaultValue) {
		ImsSettingsItem item = null;
		// Only the four config names checked below build an item. Any other config name leaves
		// item null even when id is zero or more.
		if (id >= 0) {
			if ("framework".equals(config)) {
				item = BaseComApplication.createFrameworkSetting(self, key, id, defaultValue);
			} else if ("framework.core".equals(config)) {
				item = BaseComApplication.createCoreSetting(self, key, id, defaultValue);
			} else if ("beagle".equals(config)) {
				item = BaseComApplication.createBeagleSetting(self, key, id, defaultValue);
			} else if ("spitz.call".equals(config)) {
				item = BaseComApplication.createPlaceholderSetting(self, key, id, defaultValue);
			}
		}
		// The entry is cached even when item is null.
		SettingsStore.addCacheEntry(config, key, item);
	}

	/**
	 * Sets the static flag when the loaded marker item is missing or reading it throws. Nothing
	 * here clears the flag, so one failure stays reported by isSettingsLoadFailed for the life of
	 * the process.
	 */
	private void checkSettingsLoaded(Context context) {
		try {
			ImsSettingsItem item = SettingsStore.getItem(context, ConfigAccessor.CONFIG_NAME, ConfigKeys.KEY_SETTINGS_LOADED);
			if (null == item) settingsLoadFailed = true;
		} catch (Exception e) {
			settingsLoadFailed = true;
		}
	}

	/**
	 * Creates one group and four grouped channels on every call, plus a fifth, ungrouped channel
	 * on Android 10 or later. NotificationManager accepts a repeated create for an existing id
	 * without resetting settings the user changed, so running this from every resetGlobals is
	 * allowed.
	 */
	private void createNotificationChannels() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String group = getString(ResourceIds.TlsDefaults.getGroupNameRes());
		manager.createNotificationChannelGroup(new NotificationChannelGroup(group, getString(ResourceIds.TlsDefaults.getGroupDescRes())));

		NotificationChannel channel1 = new NotificationChannel(getString(ResourceIds.TlsDefaults.getChannel1IdRes()),
				getString(ResourceIds.TlsDefaults.getChannel1NameRes()), NotificationManager.IMPORTANCE_LOW);
		channel1.setGroup(group);
		channel1.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		channel1.setShowBadge(false);
		manager.createNotificationChannel(channel1);

		NotificationChannel channel2 = new NotificationChannel(getString(ResourceIds.TlsDefaults.getChannel2IdRes()),
				getString(ResourceIds.TlsDefaults.getChannel2NameRes()), NotificationManager.IMPORTANCE_HIGH);
		channel2.setGroup(group);
		channel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		channel2.enableLights(true);
		channel2.setLightColor(Color.GREEN);
		// A null sound keeps this high-importance channel silent while its light still shows.
		channel2.setSound(null, null);
		manager.createNotificationChannel(channel2);

		NotificationChannel channel3 = new NotificationChannel(getString(ResourceIds.TlsDefaults.getChannel3IdRes()),
				getString(ResourceIds.TlsDefaults.getChannel3NameRes()), NotificationManager.IMPORTANCE_DEFAULT);
		channel3.setGroup(group);
		channel3.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		channel3.setShowBadge(false);
		manager.createNotificationChannel(channel3);

		NotificationChannel channel4 = new NotificationChannel(getString(ResourceIds.TlsDefaults.getChannel4IdRes()),
				getString(ResourceIds.TlsDefaults.getChannel4NameRes()), NotificationManager.IMPORTANCE_HIGH);
		channel4.setGroup(group);
		channel4.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		channel4.setSound(null, null);
		channel4.setShowBadge(false);
		manager.createNotificationChannel(channel4);

		if (DeviceProfile.isAndroid10OrLater(this)) {
			// The fifth channel is created only when it is absent, so an existing one is left as
			// it is.
			if (null == manager.getNotificationChannel(getString(ResourceIds.TlsDefaults.getChannel5IdRes()))) {
				NotificationChannel channel5 = new NotificationChannel(getString(ResourceIds.TlsDefaults.getChannel5IdRes()),
						getString(ResourceIds.TlsDefaults.getChannel5NameRes()), NotificationManager.IMPORTANCE_HIGH);
				channel5.setShowBadge(false);
				channel5.setSound(null, null);
				manager.createNotificationChannel(channel5);
			}
		}
	}

	public static boolean isTestMode() {
		return testMode;
	}

	/**
	 * Example: mode -1 is not set; 0 is set but not enabled; 1 is enabled; 2 is enabled and makes
	 * isCallActive true.
	 */
	public static boolean isCallActive() {
		return 2 == BizComApplication.mode;
	}

	public static boolean isSettingsLoadFailed() {
		return settingsLoadFailed;
	}

	public static boolean isModeSet() {
		return BizComApplication.mode >= 0;
	}

	public static boolean isModeEnabled() {
		return BizComApplication.mode > 0;
	}

	public static boolean isSpitzEnabled() {
		// Because of the short-circuit, global slot 3 is read only while isCallActive is true.
		return isCallActive() && (Boolean) SpitzApplication.getGlobal(3);
	}

	public static void loadMode(Context self) {
		loadModeFromSettings("ComApplication", self);
	}

	/**
	 * Overwrites the static mode with whatever readInt returns; the tag argument is not used.
	 */
	private static void loadModeFromSettings(String tag, Context self) {
		SettingsHandler handler = new SettingsHandler(self);
		BizComApplication.mode = handler.readInt(ConfigAccessor.CONFIG_NAME, ConfigKeys.KEY_MODE);
		Logger.log("ComApplication", "loaded mode: " + BizComApplication.mode);
	}

	/**
	 * The value is persisted first and then mirrored into the static field read by the isMode
	 * checks.
	 */
	public static void saveMode(Context self, int mode) {
		SettingsHandler handler = new SettingsHandler(self);
		handler.setInt(ConfigAccessor.CONFIG_NAME, ConfigKeys.KEY_MODE, mode);
		BizComApplication.mode = mode;
	}

	/**
	 * Writes the current mode name into the beagle row 1114113, the same row that getSettingsUri
	 * watches and refreshConfig reads.
	 */
	private static void saveDefaultSetting(Context self) {
		SettingsHandler handler = new SettingsHandler(self);
		handler.setString("beagle", 1114113, BaseComApplication.getModeName(self));
	}

	/**
	 * Runs on the main looper. Changes this process flags as self-made are ignored; any other
	 * change reloads the log level.
	 */
	private ContentObserver settingsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean self) {
			Logger.log("ComApplication", "onChange: self=[" + self + "]");
			if (self) return;
			refreshConfig();
		}
	};

	/**
	 * If the row is missing, a default one is created and saved, so the returned URI always
	 * carries the id of a stored item. For example, on first run getItem returns null,
	 * createDefaultSettings saves the item, and its id is appended to SettingsContract.contentUri.
	 */
	private static Uri getSettingsUri(Context context) {
		ImsSettingsItem item = SettingsStore.getItem(context, "beagle", 1114113);
		if (null == item) {
			item = createDefaultSettings(context);
		}
		return ContentUris.withAppendedId(SettingsContract.contentUri, item.getId());
	}

	private static ImsSettingsItem createDefaultSettings(Context context) {
		// The default value comes from decrypting a string resource rather than from a literal.
		String value = SettingsStore.decryptFieldValue(context.getString(CallbackBridge.StringIds.getEncryptedDefaultRes()));
		ImsSettingsItem item = new ImsSettingsItem.Builder("beagle", 1,
				1114113, "I_LOG_LEVEL", 11).setRestart(false).setDefaultString(value).build();
		SettingsStore.saveItem(context, item);
		return item;
	}

	/**
	 * Set once in onCreate from isDaemonProcess; it is true in the service process.
	 */
	private static boolean serviceProcess;

	/**
	 * Set only in the UI process and stays null otherwise, which is why onTerminate checks it.
	 */
	private CallingStateMonitor coreManager;
	private WpbActivityLifecycleCallbacks wpbManager;
	private CallServiceResolver serviceManager;

	/**
	 * The list of classes that isFragmentRegistering accepts.
	 */
	private static Class<Fragment>[] allowedFragmentClasses;
	private static boolean testMode = false;
	/**
	 * Stays set once checkSettingsLoaded sets it.
	 */
	private static boolean settingsLoadFailed = false;

	public static void setTestMode(boolean enable) {
		testMode = enable;
	}

	static {
		// Runs when the class loads, before any instance method, so these names, slot 10 and the
		// logger settings are in place before attachBaseContext and onCreate.
		ActionConstants.init("com.garrebex.voip.android.smartpbx", "com.garrebex.voip.android.smartpbx.action.",
				"com.garrebex.voip.android.smartpbx.provider.", "com.garrebex.voip.android.smartpbx.permission.",
				"com.garrebex.voip.android.smartpbx.provider.app_data", "com.garrebex.voip.android.smartpbx.FileProvider", "nttcom-fmc-spbx");

		ServiceLocator.register(10, new AppServiceHandler());

		AppDataProvider.raiseVersionToFive();

		Logger.setPrefix("050Client");
		// This level applies until refreshConfig reads the stored one.
		Logger.setLevel(10);
		CipherUtils.setSecretKey("YOUR_SECRET_KEY");
		CipherUtils.setIvParameterSpec("YOUR_IV");

		allowedFragmentClasses = new Class[]{
				ContactGroupsFragment.class,
				DialerFragment.class,
				WCallLogFragment.class
		};
	}

	/**
	 * maxFiles starts from a resource value parsed with a fallback of 10, and the stored retry
	 * count replaces it when readInt succeeds. If that read throws, the earlier value is kept.
	 * Folder, prefix and suffix come from string resources.
	 */
	private void initSipConfig() {
		SettingsHandler handler = new SettingsHandler(this);
		CrashHandler.CrashConfigBuilder config = new CrashHandler.CrashConfigBuilder();
		int maxFiles = handler.parseIntOr(CallbackBridge.StringIds.getRetryCountKey(), 10);
		try {
			maxFiles = handler.readInt(ConfigAccessor.CONFIG_NAME, ConfigKeys.KEY_RETRY_COUNT);
		} catch (Exception ignored) {
		}
		config.setFolder(handler.readResourceString(CallbackBridge.StringIds.getFolderKey()))
				.setPrefix(handler.readResourceString(CallbackBridge.StringIds.getPrefixKey()))
				.setSuffix(handler.readResourceString(CallbackBridge.StringIds.getSuffixKey()))
				.setMaxFiles(maxFiles);
		CrashHandler.install(this, config.build());
	}

	/**
	 * When caching is on, the cached log-level item is dropped so that the read goes to the store.
	 * The same level goes to Logger and the native sound manager. Any exception leaves the current
	 * level unchanged.
	 */
	private void refreshConfig() {
		try {
			if (PlatformServices.isCacheEnabled()) {
				SettingsStore.removeCachedItem("beagle", 1114113);
			}
			int level = LogLevels.parseLogLevel(new SettingsHandler(this).readString("beagle", 1114113));
			Logger.setLevel(level);
			NativeSoundMgr.applyLogLevel(level);
		} catch (Exception ignored) {
		}
	}

	@Override
	protected void setPushHandler(FirebaseEventLogger pushHandler) {
		super.setPushHandler(new AppHelper(this));
	}

	@Override
	public void stopImsService() {
		// Pending responder work is cancelled before the base class stops the service.
		IncomeResponderResolver.cancelPendingWork(this);
		super.stopImsService();
	}

	@Override
	protected void resetGlobals() {
		super.resetGlobals();
		// ResourceIds and the CallbackBridge delegate are registered before the services and the
		// notification channels, which read resource ids through ResourceIds.TlsDefaults.
		ResourceIds.register(new ResourceSet());
		CallbackBridge.installDelegate(new AppResourceIds());
		ServiceLocator.register(1, new ImsServiceResolver(this));
		ServiceLocator.register(2, new CallServiceResolver());

		// The same VoIPConfig goes into slot 11 and into the slot 12 adapter, so both work on one
		// instance.
		VoIPConfig config = new VoIPConfig(ConfigAccessor.CONFIG_NAME, new BaseComApplication.FallbackCallbacks(this));
		ServiceLocator.register(11, config);
		ServiceLocator.register(12, new VoipSettingsAdapter(this, config));
		ServiceLocator.register(13, new ServiceEventHandler());

		ServiceLocator.register(8, new CallInfoProvider());
		ServiceLocator.register(9, new CallLogStore());
		createNotificationChannels();
	}

	@Override
	protected NetworkMonitor createNetworkClient(Context context) {
		return new SmartPbxNetworkMonitor(context);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs after super.attachBaseContext, which it needs, and before code in
		// secondary dex files is used.
		MultiDex.install(this);
	}

	@Override
	public String getDefaultName() {
		return "20230206";
	}

	@Override
	public void onActivityResumed(Activity activity) {
		super.onActivityResumed(activity);
		// The login error is shown only when the call check and the network check both return
		// false and all four conditions below hold; otherwise the method returns without action.
		if (serviceManager.isCallAvailable()) {
			return;
		} else if (serviceManager.isNetworkAvailable()) {
			return;
		} else if (VoipUtils.isVoipReady(activity) &&
				WpbUtil.isWebPhonebookUsable(activity) &&
				WpbUtil.isPaForSalesforceService(activity) &&
				!WpbUtil.isSalesforceLoggedIn()) {
			WpbUtil.showSalesforceLoginError(activity);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		CrashReporter.init(this);

		SalesforceSDKManager.f0(getApplicationContext(), com.garrebex.voip.android.smartpbx.client.MainActivity.class);
		SalesforceSDKManager.M().G0(false);
		SalesforceSDKManager.M().F0(false);

		// Computed once; the branch below calls isDaemonProcess again instead of using this field.
		serviceProcess = isDaemonProcess();

		serviceManager = (CallServiceResolver) ServiceLocator.get(2);

		PushCallUtils.serverConfigEnabled = true;
		PlatformCheck.setEnabled(true);

		// Only the service process seeds the settings key cache.
		if (serviceProcess) {
			initSettingsKeys(this);
		} else {
			if (Logger.isEnabled()) {
				Logger.warn("ComApplication", "skip initSettingsKeys");
			}
		}
		// Both processes then check the loaded marker and load the mode.
		checkSettingsLoaded(this);
		loadModeFromSettings("ComApplication", this);

		if (isDaemonProcess()) {
			Logger.debug("050plus", "This process is Service process");

			if (PhoneAccountHelper.isPhoneAccountEnabled(this)) {
				Logger.log("ComApplication", "Send Push call setting on Application class Created!");
				// The push-call setting is queued with the ON_BOOT timing only when the phone
				// account is enabled.
				FCMPPushCallService.enqueueWork(this, PushCallTiming.ON_BOOT.name());
			}
		} else {
			Logger.debug("050plus", "This process is UI process");

			wpbManager = new WpbActivityLifecycleCallbacks();
			wpbManager.register(this);

			// InitialTask runs in the background. The telecom flag set below from ServiceUtil is
			// set again by InitialTask from VoipUtils once its settings steps finish.
			BackgroundExecutor.runInBackground(new InitialTask());
			CallingStateMonitor.init(this);
			coreManager = CallingStateMonitor.getInstance();
			CallingStateMonitor.getInstance().setTelecomEnabled(ServiceUtil.isTelecomAvailable(this));

			if (AppFlags.ENABLED) {
				ServiceCodeManager serviceCodeManager = ServiceCodeManager.getInstance();
				serviceCodeManager.prepare(this);
				serviceCodeManager.clearInvalidServiceCode();
			}
			IncomeResponderResolver.cancelPendingWork(this);
		}
		initSipConfig();

		// Watches only the exact row URI, since notifyForDescendants is false; getSettingsUri
		// creates the row if it is missing.
		getContentResolver().registerContentObserver(getSettingsUri(this), false, settingsObserver);
		try {
			// If the push settings check fails or throws, the mode name is written to the default
			// row again.
			PushSettingsCheck verifier = new PushSettingsCheck(this);
			if (!verifier.isValid()) {
				saveDefaultSetting(this);
			}
		} catch (Exception ignored) {
			saveDefaultSetting(this);
		}
		// Applies the stored log level once at startup; later changes arrive through
		// settingsObserver.
		refreshConfig();

		PackageManager pm = getPackageManager();
		// Runs on every start: the phone entry activity is disabled on special devices and enabled
		// otherwise, and DONT_KILL_APP keeps the process alive through the change.
		if (DeviceProfile.isSpecialDevice()) {
			pm.setComponentEnabledSetting(new ComponentName(this, MainActivityFromPhone.class),
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		} else {
			pm.setComponentEnabledSetting(new ComponentName(this, MainActivityFromPhone.class),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}

		// Creates the checker instance now; the returned value is not kept.
		DetourNumberChecker.getInstance(this);
	}

	@Override
	public void onTerminate() {
		// coreManager is null in the service process.
		if (coreManager != null) {
			coreManager.stop();
		}
		super.onTerminate();
		wpbManager.unregister(this);
	}

	/**
	 * Runs its steps in order on a background thread. initSettings is synchronized on the class,
	 * so it cannot interleave with another call to it.
	 */
	private class InitialTask implements BackgroundExecutor.Task2 {
		@Override
		public void run2() {
			Logger.log("ComApplication", "InitialTask start");

			WpbUtil.checkPhonebookServiceName(ComApplication.this);
			ComApplication.initSettings("ComApplication", ComApplication.this);
			ComApplication.this.getNetworkClient().loadTimers();
			CodecSelectionActivity.applyCodecDefaults(ComApplication.this);
			WpbUtil.updatePhonebookServiceSetting(ComApplication.this);
			CallingStateMonitor.getInstance().setTelecomEnabled(VoipUtils.isVoipEnabled(ComApplication.this));
			Logger.log("ComApplication", "InitialTask end");
		}
	}

	@Override
	public boolean isFragmentRegistering(Fragment fragment) {
		for (Class<Fragment> clazz : allowedFragmentClasses) {
			if (fragment.getClass().equals(clazz)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onForegrounded() {
		// Requests the responder with false each time the app comes to the foreground.
		IncomeResponderResolver.requestGetResponder(this, false);
	}

	@Override
	public void onAppReady() {
		boolean registered = PushCallUtils.isPushCallEnabled(this);
		ServiceResolver resolver = (ServiceResolver) ServiceLocator.get(1);
		boolean supported = resolver.supportsBackground(this);
		if (!registered && supported) {
			Logger.log("ComApplication", "onSuccessRegisterPushCallInterface, restart IMS");
			Intent intent = resolver.createRestartIntent(this);
			intent.putExtra("restart", true);
			intent.putExtra("restart_cause", IntentActions.RestartCause.PUSH_CALL_IF_SEND_DONE.name());
			resolver.startForegroundServiceCompat(this, intent);
		} else {
			Logger.log("ComApplication", "onSuccessRegisterPushCallInterface, do noting. isServiceRunning: " + supported);
		}
	}
}
