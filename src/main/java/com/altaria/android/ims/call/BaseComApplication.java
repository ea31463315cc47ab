/*
 * Sets up shared process state at startup and tracks whether the app is in the foreground.
 * onCreate loads a privacy-policy version map from assets and installs a security provider before
 * recording the TLS cipher suites the platform supports. In non-daemon processes it also
 * broadcasts a registering=false update and creates the network monitor client. The resume and
 * pause callbacks keep static visibility flags, start or stop network monitoring, enqueue the
 * TriggerRegister worker and replay a stored push-call end notice. They also debounce foreground
 * and background changes by one second through the main-thread handler, while static helpers build
 * settings items and format stored values by data type.
 */
package com.altaria.android.ims.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.work.Configuration;

import app.analytics2.FirebaseEventLogger;
import app.analytics2.WakeLockTracer;
import bus.BusListener;
import bus.BusMessage;
import framework.DialogStateNotice;
import framework.FirmwareUpdateNotice;
import bus.FrameworkKeyNames;
import app.carrier.CarrierNetworkInfo;
import core.CoreKeyNames;
import security.CallDetails;
import security.CryptoContext;
import locator.ServiceLocator;
import platform.PlatformServices;
import app.call.resolve.CallServiceResolver;
import resources.ResourceIds;
import restart.ServiceRestarter;
import app.ims.service.ServiceActions;
import app.ims.service.ServiceResolver;
import app.ims.service.SettingsHandler;
import app.log2.AlarmUtils;
import app.log2.BuildChannel;
import app.log2.LogLevels;
import app.log2.Logger;
import app.log2.PreferenceReader;
import app.log2.TelephonyUtils;
import xml.XmlMapParser;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.garrebex.voip.android.net.NetworkMonitor;
import com.garrebex.voip.android.test.CallAutomationService;
import com.altaria.android.ims.call.client.CallActivity;
import com.altaria.android.ims.settings.ImsSettingsItem;
import com.altaria.android.ims.settings.SettingsStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public abstract class BaseComApplication extends SpitzApplication implements Configuration.Provider {

	private static final String TAG = "BaseComApplication";

	/**
	 * Filled once from the default TLS context in onCreate; until then isCipherSuiteSupported
	 * answers false for every suite.
	 */
	private static Set<String> supportedCipherSuites = new HashSet<String>();
	/**
	 * sessionActive and inCallFlag are read and written only through static synchronized methods,
	 * which share the class lock; the other static flags have plain accessors.
	 */
	private static boolean sessionActive;
	private static boolean onTransferDialing = false;
	private static boolean activityVisible = false;
	/**
	 * Set true by onActivityResumed and false by onActivityPaused; updateForegroundState and
	 * notifyPushCallEnd read it.
	 */
	private static boolean activityResumed;
	private static boolean inCallFlag;

	private NetworkMonitor networkClient;
	/** xml file name to be used to determine the version of the Privacy Policy Agreement. */
	private static final String PRIVACY_POLICY_AGREEMENT_VERSION_MAP_FILE_NAME = "PrivacyPolicyAgreementVersionMap.xml";
	/** Entries whose values map a replaced date to a privacy policy version. */
	private HashMap<String, Object> privacyPolicyVersionMap = new HashMap<String, Object>();
	/**
	 * A non-null pushCallTiming marks a push-call end notice that is waiting for a resumed
	 * activity; showing the notice clears both fields.
	 */
	private String pushCallTiming = null;
	private String pushCallError = null;
	/**
	 * Last foreground state seen by updateForegroundState, so a hook fires only when the state
	 * changes.
	 */
	private boolean wasForeground = false;
	private FirebaseEventLogger pushHandler;
	private Handler mainHandler;
	/**
	 * Posted one second after each pause or resume; reposting removes the pending copy, so only
	 * the last event in a burst is evaluated.
	 */
	private final Runnable foregroundCheck = () -> updateForegroundState();
	protected CallServiceResolver activityTracker;

	public BaseComApplication() {
		super();
	}

	/**
	 * If the asset cannot be opened, the failure is logged and the map stays empty, so
	 * getPrivacyPolicyVersion returns -1 for every date.
	 */
	private void loadPrivacyPolicyMap() {
		InputStream input = null;
		try {
			input = getAssets().open(PRIVACY_POLICY_AGREEMENT_VERSION_MAP_FILE_NAME);
		} catch (IOException e) {
			Logger.error(TAG, "failed to load " + PRIVACY_POLICY_AGREEMENT_VERSION_MAP_FILE_NAME, e);
		}
		if (input != null) {
			try {
				privacyPolicyVersionMap = XmlMapParser.parse(this, input);
			} finally {
				try {
					input.close();
				} catch (IOException e) {
					Logger.warning(TAG, "failed to close " + PRIVACY_POLICY_AGREEMENT_VERSION_MAP_FILE_NAME);
				}
			}
		}

		Logger.info(TAG, "setupPrivacyPolicyAgreementVersionMap");
	}

	private static void loadSupportedCipherSuites() {
		try {
			// init with null arguments uses the default key managers, trust managers and random
			// source, which is enough to ask the socket factory for its supported suites.
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, null);
			supportedCipherSuites.addAll(Arrays.asList(context.getSocketFactory().getSupportedCipherSuites()));
		} catch (Exception e) {
			Logger.error(TAG, "failed to get a supported ciphersuite set", e);
		}
		if (Logger.isVerboseEnabled()) {
			for (String cipherSuite : supportedCipherSuites) {
				Logger.verbose(TAG, "supported suite: " + cipherSuite);
			}
		}
	}

	protected static ImsSettingsItem createPlaceholderSetting(Context context, int groupId, int codeId, String label) {
		return null;
	}

	/**
	 * Maps a small fixed set of groups to a data type and returns null for any other group. reboot
	 * is always false here. The value is read through formatSettingValue, which uses the code id
	 * as a string resource.
	 */
	protected static ImsSettingsItem createCoreSetting(Context context, int groupId, int codeId, String label) {
		int dataType;
		boolean reboot = false;
		switch (groupId) {
			case 65538 :
			case 65541 :
			case 65542 :
				dataType = 11;
				break;
			case 131074 :
			case 131075 :
			case 131077 :
				dataType = 3;
				break;
			default :
				dataType = -1;
		}

		if (dataType == -1) {
			return null; // no such configurable core-setting
		}

		return new ImsSettingsItem(-1L, "framework.core", 2, groupId, CoreKeyNames.getKeyName(groupId), dataType, reboot, true, null,
				formatSettingValue(context, dataType, codeId, label));
	}

	/**
	 * Follows the same scheme as createCoreSetting, but groups of data types 11 and 1 are marked
	 * as needing a reboot and type 3 groups are not.
	 */
	protected static ImsSettingsItem createFrameworkSetting(Context context, int groupId, int codeId, String label) {
		int dataType;
		boolean reboot;
		switch (groupId) {
			case 65537 :
				reboot = true;
				dataType = 11;
				break;
			case 65552 :
			case 65553 :
			case 65554 :
			case 65566 :
				dataType = 1;
				reboot = true;
				break;
			case 131076 :
			case 131078 :
			case 131079 :
			case 131080 :
			case 131091 :
			case 131092 :
				dataType = 3;
				reboot = false;
				break;
			default :
				dataType = -1;
				reboot = false;
		}

		if (dataType == -1) {
			return null; // no such configurable framework-setting
		}
		return new ImsSettingsItem(-1L, "framework", 2, groupId, FrameworkKeyNames.getKeyName(groupId), dataType, reboot, true, null,
				formatSettingValue(context, dataType, codeId, label));
	}

	/**
	 * Accepts only three groups; the item is built with reboot false and takes its key name from
	 * ServiceActions.KeyNames.
	 */
	protected static ImsSettingsItem createBeagleSetting(Context context, int groupId, int codeId, String label) {
		int dataType = -1;
		switch (groupId) {
			case 1179649 :
				dataType = 3;
				break;
			case 1245185 :
			case 1245190 :
				dataType = 11;
				break;
			default :
				dataType = -1;
		}

		if (dataType == -1) {
			return null; // no such configurable beagle-setting
		}
		return new ImsSettingsItem(-1L, "beagle", 1, groupId, ServiceActions.KeyNames.getKeyName(groupId), dataType, false, true, null,
				formatSettingValue(context, dataType, codeId, label));
	}

	/**
	 * Splits the configured string on commas, trims each entry and drops empty ones, so " A, ,B "
	 * yields [A, B]; a blank string yields an empty list.
	 */
	public static List<String> getAdditionalCipherSuites(Context context) {
		List<String> cipherSuites = new ArrayList<String>();
		String cipherSuitesStr = getStringResource(context, CallbackBridge.StringIds.getAdditionalCipherSuitesResId());
		if (cipherSuitesStr.trim().length() == 0) {
			Logger.debug(TAG, "Additional cipher-suites is empty.");
			return cipherSuites;
		}
		String[] uncheckedCipherSuites = cipherSuitesStr.split(",");
		if (uncheckedCipherSuites == null || uncheckedCipherSuites.length == 0) {
			Logger.debug(TAG, "Array of additional cipher-suites is empty.");
			return cipherSuites;
		}
		for (String cipherSuite : uncheckedCipherSuites) {
			if (cipherSuite != null) {
				cipherSuite = cipherSuite.trim();
				if (cipherSuite.length() > 0) {
					cipherSuites.add(cipherSuite);
				}
			}
		}
		return cipherSuites;
	}

	/**
	 * Returns -1 when the stored string is missing or not an integer, since every parse failure is
	 * caught; onCreate passes the result to AlarmUtils.setupAlarmType.
	 */
	private int readIntSetting() {
		String s = PreferenceReader.readString(getString(ResourceIds.Defaults.getIntSettingResId()));
		int value = -1;
		try {
			value = Integer.parseInt(s);
		} catch (Throwable t) {

		}
		return value;
	}

	/**
	 * Only TLS_RSA_WITH_3DES_EDE_CBC_SHA is renamed, to its SSL_-prefixed form; every other name
	 * is returned unchanged.
	 */
	public static String mapCipherSuiteName(String originalName) {
		if ("TLS_RSA_WITH_3DES_EDE_CBC_SHA".equals(originalName)) {
			return "SSL_RSA_WITH_3DES_EDE_CBC_SHA";
		}
		return originalName;
	}

	/**
	 * Develop and internal builds read a level from the beagle setting, or from a fallback
	 * resource if that throws. Release builds always give 10, and any other channel ends in
	 * AssertionError.
	 */
	private static int resolveModeCode(Context context) {
		SettingsHandler config = new SettingsHandler(context);
		String mode = config.readResourceString(CallbackBridge.StringIds.getModeResId());
		switch (BuildChannel.fromString(mode)) {
			case DEVELOP :
			case INTERNAL :
				try {
					return LogLevels.parseLogLevel(config.getString("beagle", 1114113));
				} catch (Exception e) {
				}
				return LogLevels.parseLogLevel(config.readResourceString(CallbackBridge.StringIds.getFallbackModeResId()));
			case RELEASE :
				return 10;
		}
		throw new AssertionError("Undefined application mode.");
	}

	public static String getModeName(Context context) {
		return LogLevels.logLevelName(resolveModeCode(context));
	}

	public static String getStringResource(Context context, int stringResourceId) {
		return PreferenceReader.readString(context.getString(stringResourceId));
	}

	/**
	 * Integer values are parsed and reprinted, so 007 becomes 7, and a value that does not parse
	 * yields the label. Boolean values become true only for "true" in any letter case, so 1
	 * becomes false.
	 */
	public static String formatSettingValue(Context context, int dataType, int codeId, String label) {
		// data types: 1 integer, 3 boolean, 11 string; 2, 12, 21 and 31 carry no value
		switch (dataType) {
			case 3 :
				return Boolean.valueOf(getSettingValue(context, codeId)).toString();
			case 11 :
				return getSettingValue(context, codeId);
			case 1 :
				try {
					int value = Integer.valueOf(getSettingValue(context, codeId));
					return Integer.valueOf(value).toString();
				} catch (Exception e) {
					return label;
				}
			case 2 :
			case 12 :
			case 21 :
			case 31 :
				return null;
			default :
				throw new IllegalArgumentException("Unexpected datat type");
		}
	}

	public static String getSettingValue(Context context, int resourceId) {
		return SettingsStore.decryptFieldValue(context.getString(resourceId));
	}

	/**
	 * Returns false when Play services are unavailable or the provider cannot be installed;
	 * onCreate ignores the result, so startup continues either way.
	 */
	private boolean installSecurityProvider() {
		Logger.debug(TAG, "installing security provider");
		int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			Logger.warning(TAG, "GooglePlayServces is not available. error code is " + result + ".");
			return false;
		} else {
			try {
				ProviderInstaller.installIfNeeded(this);
				return true;
			} catch (GooglePlayServicesRepairableException e) {
				Logger.error(TAG, "Failed to install security provider. ", e);
				return false;
			} catch (GooglePlayServicesNotAvailableException e) {
				Logger.error(TAG, "Failed to install security provider. ", e);
				return false;
			}
		}
	}

	private boolean isFeatureEnabled() {
		// Unboxes global entry 3; while it is true, the resume and pause callbacks leave network
		// monitoring untouched.
		return (boolean)SpitzApplication.getGlobal(3);
	}

	public static synchronized boolean isSessionActive() {
		return sessionActive;
	}

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static synchronized boolean isInCall() {
		return inCallFlag;
	}

	public static boolean isOnTransferDialing() {
		return onTransferDialing;
	}

	public static boolean isCipherSuiteSupported(String cipherSuite) {
		return supportedCipherSuites.contains(cipherSuite);
	}

	/**
	 * Compares the last seen state with activityResumed and calls a hook only on a change. For
	 * example, if A pauses and B resumes within a second, the check is reposted and finds
	 * activityResumed true as before, so neither hook runs.
	 */
	private void updateForegroundState() {
		boolean previousForeground = wasForeground;
		wasForeground = activityResumed;
		if (!previousForeground && wasForeground) {
			Logger.verbose(TAG, "AppTask: Foreground");
			onForegrounded();
		} else if (previousForeground && !wasForeground) {
			Logger.verbose(TAG, "AppTask: Background");
			onBackgrounded();
		}
	}

	/**
	 * Hooks for subclasses, called from updateForegroundState on the main thread; both do nothing
	 * here.
	 */
	protected void onBackgrounded() {

	}

	protected void onForegrounded() {

	}

	public static synchronized void setSessionActive(boolean active) {
		sessionActive = active;
	}

	public static void setActivityVisible(boolean visible) {
		activityVisible = visible;
	}

	public static synchronized void setInCall(boolean inCall) {
		inCallFlag = inCall;
	}

	/**
	 * Unlike the session and call setters, this one is not synchronized; MainActivityFromUri reads
	 * the flag to decide whether to open the dialer directly.
	 */
	public static void setOnTransferDialing(boolean onTransferDialing) {
		Logger.warning("DialerActivity", "onTransferDialing: " + onTransferDialing);
		BaseComApplication.onTransferDialing = onTransferDialing;
	}

	protected void setPushHandler(FirebaseEventLogger pushHandler) {
		// A null argument installs a default FirebaseEventLogger, so getPushHandler returns a
		// handler after onCreate.
		if (pushHandler == null) {
			this.pushHandler = new FirebaseEventLogger(this);
		} else {
			this.pushHandler = pushHandler;
		}
	}

	public void onAppReady() {
		// emptiness is expected
	}

	@Override
	public void stopImsService() {
		// Cancels the scheduled restart and stops the automation service before the base class
		// stops the IMS service.
		ServiceRestarter.cancelRestart(this);
		stopService(new Intent(this, CallAutomationService.class));
		super.stopImsService();
	}

	@Override
	protected void resetGlobals() {
		super.resetGlobals();
		ResourceIds.register(new CarrierNetworkInfo());
	}

	protected abstract NetworkMonitor createNetworkClient(Context context);

	public FirebaseEventLogger getPushHandler() {
		return pushHandler;
	}

	public String getDefaultName() {
		return null;
	}

	public NetworkMonitor getNetworkClient() {
		return networkClient;
	}

	/**
	 * Scans each nested map for the date and stops at the first non-empty entry. A nested map
	 * giving 3 for the date yields 3, an entry of x yields -1 with a warning, and a date found
	 * nowhere yields -1.
	 */
	public int getPrivacyPolicyVersion(String replacedDate) {
		int version = -1;

		if (!TextUtils.isEmpty(replacedDate) && privacyPolicyVersionMap != null) {
			for (String key : privacyPolicyVersionMap.keySet()) {
				Object object = privacyPolicyVersionMap.get(key);
				// Non-map values are skipped; an empty or missing entry resets version to -1, and
				// the scan continues with the next key.
				if (object instanceof HashMap<?, ?>) {
					String strVersion = (String) ((HashMap<?, ?>) object).get(replacedDate);
					if (strVersion == null || strVersion.isEmpty()) {
						version = -1;
					}else{
						try {
							version = Integer.parseInt(strVersion);
						} catch (NumberFormatException e) {
							Logger.warning(TAG, "Failed to parse privacy policy version: " + strVersion);
							version = -1;
						}
						break;
					}

				}
			}
		}

		Logger.debug(TAG, "getPrivacyPolicyAgreementVersionFromReplacedDate: " + replacedDate + " version: " + version);
		return version;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		loadPrivacyPolicyMap();

		FirebaseEventLogger.initialize(this);
		setPushHandler(null);

		ServiceLocator.register(17, new WakeLockTracer());
		TelephonyUtils.init(this);

		// The provider is installed before the cipher suites are read, so the recorded set comes
		// from the updated TLS provider when installation succeeds.
		installSecurityProvider();
		loadSupportedCipherSuites();

		// Daemon processes skip the broadcast and leave networkClient null, which turns off
		// network monitoring in the activity callbacks.
		if (!this.isDaemonProcess()) {
			Logger.debug(TAG, "sending broadcast. registering=[" + false + "]");
			Intent intent = new Intent(ServiceActions.updateRegistering);
			intent.putExtra("registering", false);
			// setPackage limits the broadcast to this application's own package.
			intent.setPackage(getPackageName());
			ServiceResolver resolver = (ServiceResolver)SpitzApplication.getGlobal(1);
			resolver.sendIntent(this, intent);
			networkClient = createNetworkClient(this);
		}
		AlarmUtils.setupAlarmType(readIntSetting());
		activityTracker = (CallServiceResolver)SpitzApplication.getGlobal(2);
		// The pause and resume callbacks post to mainHandler, so they depend on onCreate having
		// reached this line.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/** アクティビティ頭出しする準備を整える。 **/
	public void notifyPushCallEnd(String timing, String errorMessage) {
		// With an activity resumed, the heads-up class starts at once and the local copies are
		// nulled so the stored fields are cleared; otherwise the values are kept for
		// onActivityResumed to replay.
		if (activityResumed) {
			Logger.info(TAG, "notifyPushCallInterfaceEnd timing: " + timing + " errorMessage: " + errorMessage);
			startActivity(new Intent(this, ((CallServiceResolver)ServiceLocator.get(2)).getHeadsUpClass())
					.putExtra("push_call_timing", timing)
					.putExtra("push_call_if_end", true)
					.putExtra("push_call_error_message", errorMessage)
					.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
			timing = null;
			errorMessage = null;
		} else {
			Logger.verbose(TAG, "storePushCallInterfaceEndNotify timing: " + timing + " errorMessage: " + errorMessage);
		}
		pushCallTiming = timing;
		pushCallError = errorMessage;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		activityResumed = false;
		setActivityVisible(false);
		// Monitoring stops on every pause and restarts on the next resume, as long as a client
		// exists and global flag 3 is false.
		if (networkClient != null && !isFeatureEnabled()) {
			NetworkMonitor.getMonitoringType(activity).stop(networkClient);
		}
		super.onActivityPaused(activity);
		// Since arriving of the paused event does not mean the application is going to the background,
		// it waits for next onActivityResumed event 1 second.
		mainHandler.removeCallbacks(foregroundCheck);
		mainHandler.postDelayed(foregroundCheck, 1000);
	}

	public abstract boolean isFragmentRegistering(Fragment fragment);

	@Override
	public void onFragmentResumed(Fragment fragment) {
		super.onFragmentResumed(fragment);
		// A fragment the subclass marks as registering enqueues the TriggerRegister worker, unless
		// its running flag shows one is already active.
		boolean needRegister = isFragmentRegistering(fragment);
		Logger.verbose(TAG, fragment.getClass().getSimpleName()+ " is registering " + (needRegister ? "ON" : "OFF"));
		if (needRegister) {
			Logger.verbose(TAG, "TriggerRegister: run=[" + TriggerRegister.running + "]");
			if (!TriggerRegister.running) {
				TriggerRegister.enqueueWorker(this, TriggerRegister.class);
			}
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		activityResumed = true;
		setActivityVisible(true);

		super.onActivityResumed(activity);
		activityTracker.checkCallActivityBoot(activity);

		// Follows the same enqueue rule as onFragmentResumed, decided here by
		// TriggerRegister.isTriggerRegisteringEnabled for the activity.
		boolean needRegister = TriggerRegister.isTriggerRegisteringEnabled(activity);
		Logger.verbose(TAG, activity.getClass().getSimpleName() + " is registring " + (needRegister ? "ON" : "OFF"));
		if (needRegister) {
			Logger.verbose(TAG, "TriggerRegister: run=[" + TriggerRegister.running + "]");
			if (!TriggerRegister.running) {
				TriggerRegister.enqueueWorker(this, TriggerRegister.class);
			}
		}

		if (networkClient != null && !isFeatureEnabled()) {
			NetworkMonitor.StateListener l = null;
			// The activity receives network state changes only when it implements
			// NetworkMonitor.StateListener; otherwise null is passed.
			if (activity instanceof NetworkMonitor.StateListener) {
				l = (NetworkMonitor.StateListener) activity;
			}
			NetworkMonitor.getMonitoringType(activity).start(networkClient, l);
		}

		if (pushCallTiming != null) {
			final String activityName = activity.getClass().getSimpleName();
			// A stored notice is replayed on an activity named exactly MainActivity, or on one
			// that is neither a CallActivity nor named with the MainActivity prefix, so
			// MainActivityFromUri is skipped.
			if ("MainActivity".equals(activityName) || (!(activity instanceof CallActivity) && !activityName.startsWith("MainActivity"))) {
				notifyPushCallEnd(pushCallTiming, pushCallError);
			}
		}
		// Since arriving of the resumed event does not mean the application is going to the foreground,
		// it waits for next onActivityPaused event 1 second.
		mainHandler.removeCallbacks(foregroundCheck);
		mainHandler.postDelayed(foregroundCheck, 1000);
	}



	/**
	 * Supplying the configuration here lets WorkManager initialise on demand. Work runs in the
	 * process named after the package, also where the platform gives no process name.
	 */
	@NonNull
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
	}

	/**
	 * Bus listener with inert defaults: events and errors are ignored, flags and lookups answer
	 * false or null, and keys map to themselves. Only readStoredValue does work, reading through
	 * PlatformServices with the stored context.
	 */
	protected static class FallbackCallbacks implements BusListener {

		private Context context;

		public FallbackCallbacks(Context context) {
			this.context = context;
		}

		@Override
		public void onEvent(BusMessage value) {
			// empty
		}

		@Override
		public ScheduledFuture<?> schedule(Runnable command, long timerCode, TimeUnit unit) {
			return null;
		}

		@Override
		public boolean isValueSet(String keyName) {
			return false;
		}

		@Override
		public boolean hasCustomValue(String keyName) {
			return false;
		}

		@Override
		public String mapKey(String keyName) {
			return keyName;
		}

		@Override
		public Object readStoredValue(String keyName, int type) {
			return PlatformServices.readValue(context, keyName, type);
		}

		@Override
		public CryptoContext deriveKey(byte[] s, byte[] c) {
			return null;
		}

		@Override
		public void onSettingChanged(FirmwareUpdateNotice notice) {
			// empty
		}

		@Override
		public void onError(DialogStateNotice notice) {
			// empty
		}

		@Override
		public CallDetails createRequest(String keyName, String callId, String credentials, boolean isOutgoingCall) {
			return null;
		}

		@Override
		public boolean isFlagOn(String keyName) {
			return false;
		}

		@Override
		public boolean hasIntValue(String keyName, int bitMask) {
			return false;
		}
	}
}
