/*
 * Runs the IP-phone form of the IMS service. It ties settings sync, recovery after registration
 * errors, notifications and foreground state to the push-call flow. Settings changes reach the
 * framework through SettingsObserver. getRecoveryTimer picks a retry mode from the error code and
 * the shared static RetryTimer. Dialog and broadcast callbacks move the service between the
 * incoming-call notification (4102), the in-call foreground notification (4097) and the regular
 * foreground notification, while scheduleStopForeground drops foreground one second after each
 * start if isForegroundNeeded allows. onCreateProcess must run first, because it fills the
 * settings, timer and observer fields that the later callbacks and onDestroy use.
 */
package com.altaria.android.ims.core.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import app.call.resolve.CallServiceResolver;
import app.calling.CallNotifier;
import app.call.view.CallIntents;
import app.config.SettingsAdapterBase;
import config.ConfigAccessor;
import config.ConfigKeys;
import framework.ConfigException;
import framework.ConfigProvider;
import framework.DialogStateNotice;
import framework.EnablerError;
import framework.FirmwareUpdateNotice;
import features.FeatureSet;
import engine.ImsFramework;
import app.ims.service.ConnectionNotice;
import app.ims.service.SettingsHandler;
import locator.ServiceLocator;
import logging.AppLog;
import app.log2.BackgroundExecutor;
import app.log2.SdkCompat;
import app.network.NetworkInfo2;
import notification.CallUi;
import notification.NotificationBuilder;
import resources.ResourceIds;
import notification.RetryTimer;
import app.analytics2.FirebaseEventLogger;
import pushintent.PushActions;
import push.PushCallTiming;
import recovery.RecoveryPolicy;
import sip.SipResponse;
import sipheader.RetryAfterHeader;
import message.ServiceMessage;

import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.settings.SettingsContract;
import com.altaria.android.ims.settings.SettingsStore;

import java.util.ArrayList;
import java.util.Random;

/**
 * IP-phoneサービスを実装する基本クラス。
 * 
 */
public class BasicIpphoneService extends ImsService implements ConfigAccessor, CallUi {
    static {
        AppLog.setPrefix("VoIPService");
        AppLog.setLevel(10);
    }
    /**
     * Seeded with the current time and used only by getInviteTimeout to spread the invite timeout
     * between the base and maximum values.
     */
    private Random random = new Random(System.currentTimeMillis());
    /**
     * Stays null until onCreateProcess looks it up from the service locator, so the invite-timeout
     * getters must not run earlier.
     */
    protected ConfigKeys settings;
    protected SettingsAdapterBase mediaController;
    /**
     * Looked up lazily by shouldRetry on first use and then reused.
     */
    private RecoveryPolicy recoveryPolicy;
    /**
     * Static, so it is shared by every instance of the class; onCreateProcess replaces it,
     * onDestroy releases it, and getRetryTimer returns null before the first creation.
     */
    private static RetryTimer retryTimer;
    /**
     * Watches the settings content URI registered in onCreateProcess and pushes changes into the
     * running framework.
     */
    private class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Changes caused by this observer itself are ignored, so only outside edits trigger a
            // sync.
            if (selfChange) {
                return;
            }
            if (isServiceFinishing()) {
                AppLog.debug("BasicIpphoneService", "ContentObserver: IMS service is finishing");
                return;
            }
            onSettingsChanged();
        }
    }

    private SettingsObserver settingsObserver2;
    /**
     * Copies one boolean from the settings store into the framework section, logging rather than
     * propagating a ConfigException or NullPointerException.
     */
    private void setBoolConfig(String configSection, int flagKey) {
        try {
            boolean value = settingsStore2.isEnabledFor(configSection, flagKey);
            // Writing only on a difference leaves the framework untouched when the stored and live
            // values already match.
            if (value != getFramework().getBoolean(configSection, flagKey)) {
                getFramework().setBoolean(configSection, flagKey, value);
            }
        } catch (ConfigException e) {
            AppLog.error("BasicIpphoneService", "Failed to set bool config", e);
        } catch (NullPointerException e) {
            AppLog.error("BasicIpphoneService", "Failed to set bool config", e);
        }
    }
    // 設定項目変更時の処理を行う
    private void onSettingsChanged() {
        // VoIPランタイムの設定変更
        if (getFramework() == null) {
            return;
        }

        // Only this one framework key is synced on each settings change.
        setBoolConfig("framework", 
                131095);
    }

    /**
     * Created at field initialisation with this service as its context, and read by setBoolConfig
     * and isPushCallEnabled.
     */
    SettingsHandler settingsStore2 = new SettingsHandler(this);
    /**
     * Set when a dialog reaches state 2 and cleared on the next state 0, so the push-call-ended
     * steps run once per such dialog.
     */
    private boolean inviteActive=false;
    /**
     * Keeps the smart-PBX notifier refresh in onStartProcess to the first start of this instance.
     */
    private boolean firstStart = true;

    /**
     * The first call fetches the policy from the locator and attaches it to the current framework;
     * later calls reuse the same policy even if the framework changes.
     */
    private boolean shouldRetry(int statusCode) {
        if (recoveryPolicy == null) {
            recoveryPolicy = (RecoveryPolicy) ServiceLocator.get(13);
            recoveryPolicy.attach(getFramework());
        }
        return recoveryPolicy.isRecoverable(statusCode);
    }

    /**
     * With push enabled the incoming notice becomes the foreground notification; otherwise it is
     * only posted, using the parent's method so this class's push filtering in postNotification is
     * bypassed.
     */
    private void startIncomingForeground(Notification notice) {
        if (isPushEnabled()) {
            startForegroundWithType(4102, notice);
            AppLog.trace("BasicIpphoneService", "startForeground(Incoming)");
        } else {
            super.postNotification(4102, notice);
        }
    }

    /**
     * When push is on and a dialog is still active after the incoming notice goes away, the
     * in-call foreground notification is restored through onPushDialogStarted.
     */
    private void stopIncomingForeground() {
        cancelNotification(4102);
        if (isPushEnabled() && hasActiveDialogs()) {
            onPushDialogStarted();
        }
    }

    /**
     * State 2 marks an invite in progress. A later state 0 ends it, sending the call-ended timing
     * if push is enabled and then calling the onPushCallDialogEnded hook. State 0 with no prior
     * state 2 does nothing, and other states are ignored.
     */
    private void handlePushState(final DialogStateNotice notice) {
        int state = notice.getState();
        if (2 == state) {
            inviteActive=true;
        } else if (0 == state) {
            if (inviteActive) {
                inviteActive=false;
                if (isPushEnabled()) {
                    AppLog.info("BasicIpphoneService", "Push call dialog ended");
                    notifyPushCallEnded();
                }
                onPushCallDialogEnded();
            }
        }
    }
    /**
     * Posted by scheduleStopForeground; it checks again at run time, so a command arriving within
     * the delay keeps the service in the foreground.
     */
    private Runnable stopForegroundTask = new Runnable() {
        public void run() {
            if(!isForegroundNeeded()) {
                cancelForegroundNotification();
                stopForeground(STOP_FOREGROUND_REMOVE);
                AppLog.trace("BasicIpphoneService", "stopForegroundCompat().");
            }
        }
    };
    public static RetryTimer getRetryTimer() {
        return retryTimer;
    }
    private int getInviteTimeoutMin() {
        return settings.readInt(ConfigKeys.INVITE_TIMEOUT_MIN);
    }

    private int getInviteTimeoutMax() {
        return settings.readInt(ConfigKeys.INVITE_TIMEOUT_MAX);
    }
    /**
     * Returns true for codes whose only outcome is no retry: a refused request (-1) whose status
     * code the recovery policy rejects, or a fatal error (-6). A null error gives false.
     */
    private boolean needsRecoveryTimer( final EnablerError error) {
        if (error == null) {
            return false;
        }
        switch (error.getCode()) {
            case -1: // Request was refused.
                SipResponse resp = error.getResponse();
                if (!shouldRetry(resp.getStatusCode())) {
                    AppLog.info("BasicIpphoneService", "use recovery timer=[-1] for "
                            + resp.getStatusCode() + " error");
                    return true;
                }
                break;
            case -6: // fatal error
                AppLog.info("BasicIpphoneService", "use recovery timer=[-1] for fatal error");
                return true;
        }
        return false;
    }
    /**
     * Picks how and when to retry. Unrecoverable errors give mode 0 with expiry -1. An unexpired
     * timer with a non-zero mode is reused as is. Otherwise the error is recorded and the code
     * chosen: -1 uses Retry-After (mode 1) or the policy (mode 2), the listed transport codes use
     * mode 2, and anything else gives mode 0.
     */
    @Override
    public synchronized RecoveryTimer getRecoveryTimer(final EnablerError error,
            boolean useRetryAfter) {
        if (needsRecoveryTimer(error)) {
            return new ImsService.RecoveryTimer(0, -1);
        }
        int mode = retryTimer.getMode();
        long msec = retryTimer.getExpiry();
        long now = System.currentTimeMillis();
        // For example, an expiry 5000 ms ahead with mode 2 returns mode 2 and that same expiry,
        // without recording the new error or rescheduling.
        if (msec > now && mode != 0) {
            AppLog.debug("BasicIpphoneService", "start remaining retry timer. mode=[" + mode + "], duration=["
                    + (msec - now) + "](msec)");
            return new ImsService.RecoveryTimer(mode, msec);
        }

        // エラー記録
        if( error == null ){
            // A null error is recorded as code -99 so the timer always gets an error object, and
            // the switch below treats it like the other mode-2 codes.
            retryTimer.recordError( new EnablerError( null, -99 ) );
        }
        else{
            retryTimer.recordError( error );
        }

        // For example, code -3 calls schedule(2, -1) and returns mode 2 with whatever expiry the
        // timer then reports.
        switch (error != null ? error.getCode() : -99) {
            case -99:
            case -8:
            case -7:
            case -5:
            case -4:
            case -3:
            case -2:
            {
                retryTimer.schedule(2, -1);
                return new ImsService.RecoveryTimer(2, retryTimer.getExpiry());
            }
            case -1: { // Request was refused.
                SipResponse resp = error.getResponse();
                // A Retry-After value is only taken when the caller asks for it and the header
                // gives a positive number of seconds; for example 30 schedules mode 1 for 30
                // seconds.
                if (useRetryAfter) {
                    RetryAfterHeader header = (RetryAfterHeader) resp
                            .getHeader(65605);
                    if (header != null) {
                        long secs = header.getSeconds();
                        if (secs > 0) {
                            AppLog.info("BasicIpphoneService", "use recovery timer=[" + secs
                                    + "](sec) of retry-after");
                            retryTimer.schedule(1, secs);
                            return new ImsService.RecoveryTimer(1,
                                    retryTimer.getExpiry());
                        }
                    }
                }
                // Without a usable Retry-After header, a refusal the policy deems recoverable
                // falls back to mode 2, like the transport errors.
                if (shouldRetry(resp.getStatusCode())) {
                    // REGISTER復旧(recovery)
                    retryTimer.schedule(2, -1);
                    return new ImsService.RecoveryTimer(2,
                            retryTimer.getExpiry());
                }
                break;
            }
            // Covers -6 and any code not listed; -6 already returned through needsRecoveryTimer,
            // so this mainly catches unknown codes.
            default:
                AppLog.info("BasicIpphoneService", "use recovery timer=[-1] for fatal error");
                return new ImsService.RecoveryTimer(0, -1);
        }
        return new ImsService.RecoveryTimer(0, -1);
    }
    /**
     * In smart-PBX mode, notifications are cleared directly: all of them when toast is enabled,
     * otherwise each active one except the missed-call entries. Nothing is cleared if the manager
     * is null. Other modes use the parent's behaviour.
     */
    @Override
    protected void cancelAllNotifications() {
        if (isSmartPbxMode()) {
            if (notificationManager != null) {
                if(!isToastEnabled()){
                    StatusBarNotification[] notices = notificationManager
                            .getActiveNotifications();
                    if (notices != null) {
                        for (StatusBarNotification sbn : notices) {
                            if (sbn != null) {
                                String tag = sbn.getTag();
                                // Missed incoming call notifications survive the clear so the user
                                // still sees them.
                                if ("missed_incoming".equals(tag)) {
                                    continue;
                                }
                                notificationManager.cancel(tag, sbn.getId());
                            }
                        }
                    }
                }else{
                    notificationManager.cancelAll();
                }
            }
        } else {
            super.cancelAllNotifications();
        }
    }

    /**
     * In push mode a notification is shown only during a push call with no active dialog;
     * otherwise it is dropped. Without push it is always shown, and each switch between the
     * registering and other icons is stored and broadcast to this package.
     */
    @Override
    protected void postNotification(int noticeId, Notification notification) {
        if (AppLog.isDebugEnabled()) {
            AppLog.info("BasicIpphoneService", "ticker=[" + notification.tickerText + "]");
        }

        if (isPushEnabled()) {
            isPushCallEnabled();
            if (isOnPushCall() && !hasActiveDialogs()) {
                super.postNotification(noticeId, notification);
            }
        } else {
            boolean preRegistering = getTryRegisterPending();
            boolean registering = isRegisteringNotification(notification);
            AppLog.info("BasicIpphoneService","showNotification::" + " preRegistering=[" + preRegistering
                        + "], registering=[" + registering + "]");
            // The broadcast goes out only when the registering state flips, so repeated notices of
            // the same kind send one broadcast.
            if (preRegistering != registering) {
                setTryRegisterPending(registering);

                Intent broadcast = new Intent(PushActions.ACTION_NOTIFICATION_SHOWN);
                broadcast.putExtra("notification", notification);
                broadcast.putExtra("registering", registering);
                broadcast.setPackage(getPackageName());
                sendBroadcast(broadcast);
            }
            super.postNotification(noticeId, notification);
        }
    }

    /**
     * Builds the in-call notification from the call resolver with no extra arguments and makes it
     * the foreground notification under id 4097.
     */
    @Override
    protected void onPushDialogStarted() {
        CallServiceResolver resolver = (CallServiceResolver) ServiceLocator.get(2);
        Notification notification = resolver.createNotification(this, null, null);
        startForegroundWithType(4097, notification);
        AppLog.trace("BasicIpphoneService", "startForeground(OnOnline)");
    }
    /**
     * A null notice, as startForegroundOnStart may pass, yields the default notification instead
     * of failing in the parent.
     */
    @Override
    protected Notification buildNotification(final ConnectionNotice notice) {
        if (notice != null) {
            return super.buildNotification(notice);
        }
        return NotificationBuilder.buildDefault(this);
    }

    /**
     * With the call feature present the fixed minimum is used. Otherwise the result is base plus a
     * random offset below max minus base. For example base 10 and max 20 give 10 to 19, and max
     * not above base returns base.
     */
    @Override
    public long getInviteTimeout() {
        FeatureSet features = getFramework().getFeatures();
        if (features.hasFeature("spitz.call")) {
            return getInviteTimeoutMin();
        }
        int min = getInviteTimeoutBase();
        int max = getInviteTimeoutMax();
        int extend = max - min;
        if (extend <= 0) {
            return min;
        }
        return min + random.nextInt(extend);
    }
    @Override
    public String mapCipherSuiteName(String value) {
        return BaseComApplication.mapCipherSuiteName(value);
    }
    /**
     * For notice types 2 and 3, a refused request whose SIP status is 403 calls the
     * onRegisterFailed hook; every other notice only gets the parent's handling.
     */
    @Override
    public void onFrameworkNotice(FirmwareUpdateNotice notice) {
        super.onFrameworkNotice(notice);
        switch (notice.getType()) {
            case 2:
            case 3:
                EnablerError downloadError = notice.getCause();
                if (downloadError != null) {
                    if (-1 == downloadError.getCode()) {
                        SipResponse response = downloadError.getResponse();
                        if (403 == response.getStatusCode()) {
                            if (AppLog.isDebugEnabled()) {
                                AppLog.info("BasicIpphoneService", "403/REGISTER received,error=["
                                        + downloadError + "]");
                            }
                            onRegisterFailed();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Handles the three actions added in registerExtraReceivers, after the parent has handled the
     * intent.
     */
    @Override
    protected void onReceiveBroadcast(final Context context, final Intent intent) {
        super.onReceiveBroadcast(context, intent);
        String action = intent != null ? intent.getAction() : null;
        if (PushActions.ACTION_SHOW_FOREGROUND.equals(action)) {
            Notification notification = SdkCompat.getParcelableExtra(intent,
                    "notification", Notification.class);
            // The current foreground notification is removed before the one carried in the intent
            // takes its place under the foreground id.
            stopForeground(STOP_FOREGROUND_REMOVE);
            startForegroundWithType(getForegroundId(), notification);
        } else if (CallIntents.actionIncomingNotification.equals(action)) {
            Notification notification = SdkCompat.getParcelableExtra(intent,
                    "extra.incoming_notification", Notification.class);
            startIncomingForeground(notification);
        } else if (CallIntents.actionCancelIncomingNotification.equals(action)) {
            stopIncomingForeground();
        }
    }

    @Override
    public boolean isCipherSuiteSupported(String suite) {
        return BaseComApplication.isCipherSuiteSupported(suite);
    }
    /**
     * A network change while a dialog is active on a connected enabler is logged as a handover
     * with the network type name.
     */
    @Override
    protected void onNetworkConnected(final NetworkInfo2 nw) {
        super.onNetworkConnected(nw);

        if (isVoipEnablerConnected()) {
            if (hasActiveDialogs()) {
                if (nw != null) {
                    FirebaseEventLogger handler = ((BaseComApplication) getApplicationContext()).
                            getPushHandler();
                    handler.logNetworkError("handover", nw.getExtra("type-name"));
                }
            }
        }
    }
    /**
     * Timer 1 is the invite wait timer. When it expires under push, smart-PBX mode refreshes the
     * notifier on a background task while other modes dismiss it, and a push-started process then
     * counts as a failed push registration.
     */
    @Override
    protected void onIdleTimerExpired(int timer) {
        if (timer == 1) {
            if (AppLog.isDebugEnabled()) {
                AppLog.info("BasicIpphoneService", "invite_wait_timer expired");
            }

            if (isPushEnabled()) {
                if (isSmartPbxMode()) {
                    BackgroundExecutor.runInBackground((BackgroundExecutor.Task) () -> startPushRegistration());
                } else {
                    CallNotifier.dismiss(this);
                }
                if (isOnPushProcess()) {
                    onFailedToRegisterOnPush("push");
                }
            }
        }
    }
    /**
     * Timer 10000 reads its timeout from the settings store each time, defaulting to 3; all other
     * timers use the parent's value.
     */
    @Override
    protected int getIdleTimeoutFor(int timer) {
        if (timer == 10000) {
            return new SettingsHandler(this).getInt(ResourceIds.SettingKeys.idleTimer(), 3);
        } else {
            return super.getIdleTimeoutFor(timer);
        }
    }
    private void startPushRegistration() {
        CallNotifier.refresh(this, null);
    }

    /**
     * Logs a failed incoming or outgoing count for the reasons push or user, with nothing logged
     * for other reasons, then always leaves the foreground and removes its notification.
     */
    private void onFailedToRegisterOnPush(final String reason) {
        AppLog.debug("BasicIpphoneService", "onFailedToRegisterOnPush");

        ConfigProvider framework = getFramework();
        CallServiceResolver resolver = (CallServiceResolver) ServiceLocator.get(2);
        BaseComApplication application1 = (BaseComApplication) getApplicationContext();
        FirebaseEventLogger pushHandler = application1.getPushHandler();
        if ("push".equals(reason)) {
            pushHandler.logIncomingCount(false, resolver.getRawNumber(framework));
        } else if ("user".equals(reason)) {
            pushHandler.logOutgoingCount(false, resolver.getRawNumber(framework));
        }
        cancelForegroundNotification();
        stopForeground(STOP_FOREGROUND_REMOVE);
        AppLog.trace("BasicIpphoneService", "stopForeground(onFailedToReceiveInviteAfterPush)");
    }
    /**
     * Gives timer 1 the name logged for it, matching the timer checked in onIdleTimerExpired.
     */
    @Override
    protected String getIdleTimerName(int timer) {
        if (timer == 1) {
            return "invite_wait_timer";
        }
        return super.getIdleTimerName(timer);
    }

    /**
     * Returns false only when push is enabled, no push call is running, and no start command is
     * queued or being handled on the handler thread; every other case keeps the foreground.
     */
    protected boolean isForegroundNeeded() {
        if (isPushEnabled()) {
            if (!isOnPushCall()) {
                if (!handlerThread.hasMessages(ServiceMessage.ON_START_COMMAND)
                        && !handlerThread.isHandling(ServiceMessage.ON_START_COMMAND)) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Uses the initial foreground notice instead of the last one when there is no last notice, or
     * when the last notice shows one of the two start icons while network state is 1 and push is
     * enabled.
     */
    protected void startForegroundOnStart() {
        ConnectionNotice notice = getLastNotification();
        boolean regProc = true;
        if (notice != null) {
            int noticeId = notice.getIcon();
            regProc = noticeId == ResourceIds.NoticeCodes.first()
                    || noticeId == ResourceIds.NoticeCodes.second();
            boolean startNotification = regProc;
            regProc = startNotification && (getNetworkState() == 1);
            regProc = regProc && isPushEnabled();
        }
        // When regProc holds, the initial foreground notice replaces the last one for the
        // notification built below.
        if (regProc) {
            notice = this.foregroundNotice;
        }
        AppLog.trace("BasicIpphoneService", "startForeground(onStartCommand) " + "ticker: "
                + notice.getTicker() + " useInitialNotification: "
                + regProc);
        startForegroundWithType(getForegroundId(), buildNotification(notice));
    }

    /**
     * Removing the pending task first means only the latest schedule runs, one second after the
     * last start.
     */
    protected void scheduleStopForeground() {
        mainHandler.removeCallbacks(stopForegroundTask);
        mainHandler.postDelayed(stopForegroundTask, 1000);
    }

    /**
     * When the call bus connection is gone after an invite, any active dialog is cleared and an
     * idle phone state is broadcast.
     */
    @Override
    protected void onInviteFinished() {
        boolean connected = isVoipEnablerConnected();
        boolean voipSlaveActive = checkBusConnection("spitz.call");
        boolean active = hasActiveDialogs();
        AppLog.info("BasicIpphoneService", "onInviteTransactionEnd"
                + " isVoipEnablerConnected: " + connected
                + " isAliveVoipEnabler: " + voipSlaveActive
                + " existsActiveDialog: " + active);
        if (!voipSlaveActive && active) {
            clearActiveDialog();
        }
        if (!voipSlaveActive) {
            ((CallServiceResolver) ServiceLocator.get(2))
                    .sendPhoneStateBroadcast(this, false);
        }
    }

    /**
     * Drops a dead call bus connection before a new invite so the later liveness check in
     * onInviteFinished sees current state.
     */
    @Override
    protected void onInviteStarted() {
        checkAndRemoveDeadBusConnection("spitz.call");
    }
    @Override
    protected void onFrameworkReady(ImsFramework evt) {
    }
    /**
     * Error codes -9, -8 and -2 during an active dialog on a connected enabler are logged as a TLS
     * close together with the raw number.
     */
    @Override
    protected void onReceiveError(final EnablerError error) {
        super.onReceiveError(error);

        if (isVoipEnablerConnected()) {
            if (hasActiveDialogs() && error != null) {
                int code = error.getCode();
                if (code == -9 || code == -8 || code == -2) {
                    ConfigProvider config = getFramework();
                    CallServiceResolver resolver = (CallServiceResolver) ServiceLocator.get(2);
                    FirebaseEventLogger handler = ((BaseComApplication) getApplicationContext()).
                            getPushHandler();
                    String number = resolver.getRawNumber(config);
                    handler.logNetworkError("tls_close", number);
                }
            }
        }
    }

    /**
     * Mirrors onNetworkConnected, but logs the event as a disconnect.
     */
    @Override
    protected void onNetworkDisconnected(NetworkInfo2 nw) {
        super.onNetworkDisconnected(nw);

        if (isVoipEnablerConnected()) {
            if (hasActiveDialogs()) {
                if (nw != null) {
                    FirebaseEventLogger handler = ((BaseComApplication) getApplicationContext()).
                            getPushHandler();
                    handler.logNetworkError("disconnected", nw.getExtra("type-name"));
                }
            }
        }
    }

    /**
     * Any exception while reading the flag, such as no framework yet, is treated as not smart-PBX
     * mode.
     */
    public boolean isSmartPbxMode() {
        try {
            return getFramework().isSet(131078);

        } catch (Exception e) {
            AppLog.info("BasicIpphoneService","failed to get smart-pbx mode");
        }
        return false;
    }

    /**
     * Settings and media objects are looked up before the parent's setup. Once it has run, the
     * push-call section is registered with the framework and the settings applied. Then the
     * observer is registered, the shared retry timer created and the notifier refreshed outside
     * smart-PBX mode. Finally the delayed foreground stop is scheduled.
     */
    @Override
    public void onCreateProcess() {
        AppLog.info("BasicIpphoneService","onCreateProcess: start");
        settings = (ConfigKeys) ServiceLocator.get(11);
        mediaController = (SettingsAdapterBase) ServiceLocator.get(12);
        super.onCreateProcess();
        getFramework().registerConfig(ConfigAccessor.PUSH_CALL_SECTION, settings);

        mediaController.applySettings();

        // 設定変わったらそこも変える
        settingsObserver2 = new SettingsObserver(new Handler(Looper.myLooper()));
        // The observer's handler uses the looper of the creating thread, so its callbacks run on
        // that thread.
        SettingsStore.registerObserver(this, SettingsContract.contentUri, settingsObserver2);

        // Created after the parent's setup because it takes the framework that the setup provides.
        retryTimer = new RetryTimer(getFramework(), this);
        // Smart-PBX mode leaves the refresh to onStartProcess, which can pass calls received since
        // a push.
        if (!isSmartPbxMode()) {
            CallNotifier.refresh(this, null);
        }
        if (isPushEnabled()) {
            if (isPushCallEnabled()) {
                AppLog.info("BasicIpphoneService", "Invisible notification");
            }
        }
        scheduleStopForeground();
        AppLog.info("BasicIpphoneService","onCreateProcess: end");
    }

    @Override
    public void onCreate() {
        AppLog.debug("BasicIpphoneService","onCreate");
        super.onCreate();
    }
    /**
     * Releases the shared retry timer and stops watching settings after the parent's teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        retryTimer.release();
        SettingsStore.unregisterObserver(this, settingsObserver2);
    }

    /**
     * Foreground starts before the parent handles the command. The delayed stop is scheduled
     * after, so isForegroundNeeded can still see the command queued or in progress.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundOnStart();
        int res = super.onStartCommand(intent, flags, startId);
        scheduleStopForeground();
        return res;
    }

    /**
     * On the first smart-PBX start, the notifier is refreshed once, with calls found since the
     * push time when started by a push with a positive time, or with null otherwise.
     */
    @Override
    public int onStartProcess(Intent intent, int flags, int startId) {
        AppLog.trace("BasicIpphoneService", "onStartProcess isOnPushCall: " + isOnPushCall());
        if (isSmartPbxMode() && firstStart) {
            ArrayList<CallInfo> entries = null;
            if (intent != null) {
                String cause = intent.getStringExtra("cause");
                long pushTime = intent.getLongExtra("push_time", 0L);
                if ("push".equals(cause) && pushTime > 0L) {
                    entries = CallNotifier.findSince(this, pushTime);
                }
            }
            CallNotifier.refresh(this, entries);
            // Cleared even when no entries were found, so later starts skip the refresh.
            firstStart = false;
        }
        int res = super.onStartProcess(intent, flags, startId);
        scheduleStopForeground();
        return res;
    }

    /**
     * The push state is updated before a state 0 broadcast tells listeners the phone is idle.
     */
    @Override
    public void onDialogState(DialogStateNotice notice) {
        super.onDialogState(notice);
        handlePushState(notice);
        if (notice.getState() == 0) {
            CallServiceResolver resolver = (CallServiceResolver) ServiceLocator.get(2);
            resolver.sendPhoneStateBroadcast(this, false);
        }
    }

    public int getInviteTimeoutBase() {
        return settings.readInt(ConfigKeys.INVITE_TIMEOUT_BASE);
    }

    /**
     * Adds the foreground and incoming-notification actions handled in onReceiveBroadcast to the
     * parent's filter.
     */
    @Override
    protected void registerExtraReceivers(IntentFilter filter){
        super.registerExtraReceivers(filter);
        filter.addAction(PushActions.ACTION_SHOW_FOREGROUND);
        filter.addAction(CallIntents.actionIncomingNotification);
        filter.addAction(CallIntents.actionCancelIncomingNotification);
    }

    /**
     * After the push timer, a push-started process with no dialog and no idle timer running counts
     * as a failed push registration, using the reason the process was started for.
     */
    @Override
    protected void onPushTimeout() {
        super.onPushTimeout();
        if (isPushEnabled() && !hasActiveDialogs() &&
                isOnPushProcess() && !isIdleTimerStarted()) {
            AppLog.debug("BasicIpphoneService", "onPushCallTimerExpired: no register");
            onFailedToRegisterOnPush(getPushProcessReason());
        }
    }
    public static enum RejectCause {
        DEVICE_BUSY;
    }
    /**
     * Only DEVICE_BUSY is handled; with push on it sends the same call-ended timing as the end of
     * a push dialog.
     */
    public void onCallRejected(RejectCause cause) {
        if (AppLog.isDebugEnabled()) {
            AppLog.info("BasicIpphoneService","onCallRejected,"
                    + "cause=[" + cause + "]");
        }
        switch(cause) {
            case DEVICE_BUSY:
                if (isPushEnabled()) {
                    AppLog.info("BasicIpphoneService",
                            "Push call dialog ended: onCallRejected,"
                                    + "cause=[" + RejectCause.DEVICE_BUSY + "]");
                    notifyPushCallEnded();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Sends the CALL_ENDED timing name through the push call utilities.
     */
    protected void notifyPushCallEnded() {
        PushCallUtils.sendTimingSettings(this, PushCallTiming.CALL_ENDED.name());
    }
    /**
     * Empty hook called from onFrameworkNotice after a 403 refusal; subclasses can override it.
     */
    protected void onRegisterFailed() {
    }

    /**
     * Empty hook called by handlePushState when an invite dialog ends.
     */
    public void onPushCallDialogEnded() {
    }

    /**
     * A notification counts as registering when its small icon resource matches notice icon 0.
     */
    private boolean isRegisteringNotification(Notification notification){
        int code = getNoticeIconId(0);
        return code == notification.getSmallIcon().getResId();
    }

    /**
     * Reads the push-call flag from the settings store, not from the framework.
     */
    private boolean isPushCallEnabled(){
        return settingsStore2.isEnabledFor(ConfigAccessor.PUSH_CALL_SECTION, ConfigKeys.PUSH_CALL_FLAG);
    }

}
