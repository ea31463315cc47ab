/*
 * Runs the IMS stack as an Android service. onCreate builds an ImsFramework over a master bus.
 * Lifecycle calls, broadcasts, binder requests, network changes and settings changes are turned
 * into ServiceMessage values that ImsServiceThread hands back to handleMessage, so framework work
 * runs on that thread. From there startIms, stopIms, haltIms, quickStopIms and refreshIms drive
 * the framework by its numeric state, while onFrameworkNotice and the core listener turn framework
 * results into the ongoing notification, registering broadcasts and recovery alarms. Shared flags
 * such as startEnabled, firstBoot, fatalError, lazyRestart and shutdownOnStop carry decisions
 * between calls, and an idle timer and a push-process reason decide when to halt in push mode.
 */
package com.altaria.android.ims.core.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import bus.BusException;
import bus.DeadSlaveException;

import com.altaria.android.ims.framework.master.MasterBusMgr;
import com.altaria.android.ims.settings.ImsSettingsItem;

import core.CoreConfig;
import core.CoreEnabler;
import core.CoreEvent;
import core.CoreListener;
import app.enabler.EnablerActions;
import engine.ImsFramework;
import sipheader.RetryAfterHeader;
import host.BridgeEnabler;
import host.DialogListener;
import host.FrameworkHost;
import bus.BusListener;
import bus.BusMessage;
import framework.ConfigException;
import framework.ConfigProvider;
import app.contacts.ContactsAccessChecker;
import framework.DialogStateNotice;
import framework.Enabler;
import imsapi.EnablerBase;
import framework.EnablerError;
import framework.EnablerStore;
import framework.FirmwareUpdateNotice;
import framework.FrameworkStateFormatter;
import config.ListValueMapper;
import framework.Notice;
import framework.StatusNotice;
import message.ServiceMessage;
import app.network.NetworkInfo2;
import app.network.NetworkMonitor;
import constants.ActionConstants;
import locator.ServiceLocator;
import notification.NotificationBuilder;
import resources.ResourceIds;
import security.CallDetails;
import security.CryptoContext;
import security.SecurityHelper;
import app.ims.service.ConnectionNotice;
import app.ims.service.ServiceActions;
import app.ims.service.ServiceResolver;
import app.ims.service.SettingsHandler;
import platform.PlatformServices;
import sip.SipResponse;
import sip.SipRequest;
import sip.Transaction;
import sip.TransactionListener;
import app.log2.AddressParser;
import app.log2.AlarmScheduler;
import app.log2.AlarmSetter;
import app.log2.AlarmUtils;
import app.log2.LogLevels;
import app.log2.Logger;
import app.log2.PlatformInfo;
import app.log2.PreferenceReader;
import app.log2.WakeLockManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * <dl>
 * <dt>概要:
 * <dd>IMSのライフサイクルを制御するサービス。
 * <dt>詳細:
 * <dd>IMSを起動/停止させることによって、電話の発着信やインスタントメッセージング、
 * およびプレゼンスの配受信機能の提供を開始/停止させる。
 * <br>
 * </dl>
 *
 */
public class ImsService extends Service implements ServiceActions, EnablerActions, BusListener, FrameworkHost, DialogListener, ImsServiceThread.MessageHandler {

    /** ユーザー操作の要求によるIMS起動フラグ */
    private static ThreadLocal<Boolean> userActionFlag = new ThreadLocal<Boolean>() {
        // Each thread starts with false, so isUserActionStart reports a user start only on the
        // thread where handleStartAction set it, and only until its finally block resets it.
        @Override
        protected synchronized Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    /** 待ち受けアプリケーション起動要求インテント */
    private static Intent pendingPushOnOffIntent = null;

    /** ハンドラスレッドに渡すメッセージ */
    private static final ServiceMessage[] initialMessages;

    /** マルチバス接続マネージャ. */
    private MasterBusMgr masterBus;

    /** サービスのインテント生成処理. */
    private ServiceResolver intentFactory;

    /** EnablerStore. */
    private EnablerStore imsBridge;

    /** 設定値管理. */
    private SettingsHandler settingsStore;

    /**
     * Created in onCreateProcess from the framework, the security helper and this service.
     * loadSettings hands it the network monitor, and updateRestartTime asks it whether a restart
     * is required.
     */
    private ImsSettingsAdapter frameworkController;

    /** 設定値監視. */
    private ImsSettingsObserver settingsObserver;

    /** IMSフレームワーク. */
    private ImsFramework framework;

    /** セキュリティ用ヘルパ. */
    private SecurityHelper securityHelper;

    /** 復旧タイマー. */
    private PendingIntent recoveryAlarmIntent;

    /** アラーム処理. */
    private AlarmScheduler scheduler;

    /** アラームマネージャ. */
    private AlarmManager alarmManager;

    /** アラームセッター. */
    private AlarmSetter alarmHelper;

    /** WakeLock ユーティリティ. */
    private WakeLockManager sessionHelper;

    /** WiFiロック. */
    private WifiManager.WifiLock wifiLock;

    /** 直前の通知. */
    private ConnectionNotice lastNotification;

    /** ダイアログの通知. */
    private ConnectionNotice dialogNotification;

    /** ネットワーク監視. */
    private NetworkMonitor networkMonitor;

    /** ネットワークステータス情報. */
    private NetworkInfo2 networkStatus;

    /** 通知マネージャ. */
    protected NotificationManager notificationManager;

    /** フレームワーク操作のハンドラスレッド. */
    protected ImsServiceThread handlerThread;

    /** サービスが停止中のフラグ. */
    private boolean finishing;

    /**
     * When true, restartService stops the service and stores a start intent in the static
     * pendingPushOnOffIntent, so that onDestroy relaunches the service through doPushOnOffRestart
     * instead of sending a restart intent to the running instance.
     */
    private boolean pushOnOffRestart;

    /** DozeModeステータス管理用のオブジェクト. */
    private PowerManager powerManager;

    /** AppStandbyBucket 管理用 */
    private UsageStatsManager usageStatsManager;

    /** アプリケーションの起動を許可するフラグ */
    private boolean startEnabled = true;

    /** 最初の起動指示 */
    private boolean firstBoot = true;

    /** 再起動までの制限時間. */
    private long restartTimeLimit = 0L;

    /** 停止完了時にサービスを停止するフラグ. */
    private boolean shutdownOnStop = false;

    /** 停止完了後の再起動待ち. */
    private boolean lazyRestart = false;

    /** 登録中状態. */
    private boolean registering = false;

    /**
     * Set to true by onCancel and set back to false by onSessionClosed.
     */
    private boolean canceled = false;

    /** 保留中の再起動. */
    private boolean restartBlocked = false;

    /** アクティブダイアログ. */
    private final Set<String> activeDialogs = new HashSet<>();

    /** メインスレッドのHandler. */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 復旧しないエラーが発生したフラグ. */
    private boolean fatalError = false;

    /** ユーザー操作による復旧の許可フラグ. */
    private boolean userRecoveryEnabled = true;

    /** ユーザー操作による復旧を再度許可するタイマー. */
    private ScheduledFuture<?> userRecoveryTimer = null;

    /** アイドル状態. */
    private boolean idleState = false;

    /** アイドルタイムアウトタイマー. */
    private ScheduledFuture<?> idleTimeoutTask = null;

    /** アイドルタイマーID. */
    private int idleTimerId = -1;

    /** Toast 表示. */
    private boolean toastEnabled = true;

    /** 待ち受けによる起動で、ネットワーク接続時に復旧を行うフラグ. */
    private boolean networkRecoveryPending = false;

    /**
     * Set by updatePushStart when push is on and the current start comes from a user action.
     * setIdleState uses it once to pick idle timer 2 instead of timer 1, then clears it.
     */
    private boolean pushUserStart = false;

    /** 待ち受けによる再登録開始時刻. */
    private long lastIdleExit = 0L;

    /** 待ち受け処理の理由 */
    private String pushProcessReason = null;

    /**
     * Written only through setTryRegisterPending and read through the two getters.
     */
    private boolean tryRegisterPending = false;

    /** 登録試行中. */
    private boolean tryRegisterInProgress = false;

    /**
     * One receiver serves every filter registered in onCreateProcess: alarm, pending request,
     * registering update, any extra actions from registerExtraReceivers and, in push mode, screen
     * and doze changes. Framework work is only queued here, so it runs on the handler thread and
     * not on the main thread that delivers broadcasts.
     */
    private BroadcastReceiver imsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The exact-alarm, doze and standby logs bracket the queued ALARM message, which
            // handleMessage later passes to the AlarmScheduler with the same intent.
            if (ServiceActions.alarm.equals(action)) {
                Logger.debug("ImsService", "BroadcastReceiver: ACTION_IMS_ALARM");
                ImsService.this.logExactAlarmPermission();
                ImsService.this.sendMessage(ServiceMessage.ALARM, 0, 0, intent);
                ImsService.this.logDeviceIdle();
                ImsService.this.logAppStandbyBucket();
            } else if (ServiceActions.pendingRequest.equals(action)) {
                Logger.debug("ImsService", "BroadcastReceiver: ACTION_IMS_PENDING_REQUEST");
                ImsService.this.sendMessage(ServiceMessage.PENDING_REQUEST, 0, 0, intent);
            } else if (ServiceActions.requestUpdateRegistering.equals(action)) {
                Logger.debug("ImsService", "BroadcastReceiver: ACTION_IMS_REQUEST_UPDATE_REGISTERING");
                ImsService.this.sendRegisteringBroadcast();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Logger.info("ImsService", "BroadcastReceiver: ACTION_SCREEN_ON");
                // Screen-on retries registration only when isRecoveryEnabled allows it. For a push
                // spec mode with push on, that needs the VoIP enabler connected and at least one
                // active dialog. The early return also skips onReceiveBroadcast.
                if (!ImsService.this.isRecoveryEnabled()) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("ImsService", "handleStart: skip try_registering, recovery disabled");
                    }
                    return;
                }
                ImsService.this.sendMessage(ServiceMessage.TRY_REGISTERING, 0, 0, null);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Logger.info("ImsService", "BroadcastReceiver: ACTION_SCREEN_OFF");
            } else if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(action)) {
                Logger.info("ImsService", "BroadcastReceiver: ACTION_DEVICE_IDLE_MODE_CHANGED");
                ImsService.this.logDeviceIdle();
                ImsService.this.logAppStandbyBucket();
            }
            // Every action that does not return early reaches the subclass hook, including
            // screen-off and any action added through registerExtraReceivers.
            ImsService.this.onReceiveBroadcast(context, intent);
        }
    };

    /**
     * Returned by onBind for the iBeagle action. Its lifecycle calls only queue messages, so they
     * take effect later on the handler thread, while query reads enabler state directly on the
     * calling binder thread.
     */
    private final IBinder beagleBinder = new IBeagle.ImsServiceStub() {

        @Override
        public void refresh() {
            Logger.info("ImsService", "IBeagle.quickStopIms");
            ImsService.this.sendMessage(ServiceMessage.IMS_QUICK_STOP, 0, 0, null);
        }

        @Override
        public int query(String id) {
            Logger.info("ImsService", "IBeagle.getEnablerState; enablerId=[" + id + "]");
            return ImsService.this.getEnablerState(id);
        }

        @Override
        public void reset() {
            Logger.info("ImsService", "IBeagle.haltIms");
            ImsService.this.sendMessage(ServiceMessage.IMS_HALT, 0, 0, null);
        }

        @Override
        public void stop() {
            Logger.info("ImsService", "IBeagle.stopIms");
            ImsService.this.sendMessage(ServiceMessage.IMS_STOP, 0, 0, null);
        }

        @Override
        public void start() {
            Logger.info("ImsService", "IBeagle.startIms");
            ImsService.this.sendMessage(ServiceMessage.IMS_START, 0, 0, null);
        }

        @Override
        public void restart() {
            Logger.info("ImsService", "IBeagle.restartIms");
            ImsService.this.sendMessage(ServiceMessage.IMS_RESTART, 0, 0, null);
        }

        @Override
        public boolean isRunning() {
            return ImsService.this.canceled;
        }
    };

    /***
     * UIへの接続通知.
     */
    private final IBinder voipBinder = new UserInterface.Stub() {

        @Override
        public boolean isEnabled() {
            return ImsService.this.isReadyToTryRegister();
        }

        @Override
        public boolean isSupported() {
            return ImsService.this.isTryRegisterPending();
        }

        @Override
        public boolean isActive() {
            return ImsService.this.sendRegisteringBroadcast();
        }
    };

    /** ネットワークステータス変化が通知されるNetworkMonitorリスナー. */
    private final NetworkMonitor.NetworkMonitorListener netListener = new NetworkStatusListener();

    /** 起動時の通知. */
    ConnectionNotice foregroundNotice = null;

    /** 待ち受け処理のタイムアウト. */
    private Runnable pushTimeoutRunnable = new Runnable() {
        // Posted from onStartCommand for push or user starts. After the subclass hook it clears
        // the push reason, unless idle timer 1 is running, in which case onIdleTimeout clears the
        // reason when that timer fires.
        @Override
        public void run() {
            ImsService.this.onPushTimeout();
            if (!ImsService.this.isIdleTimerStarted()) {
                ImsService.this.setPushProcess(null);
            }
        }
    };

    /** INVITEトランザクションの数を監視する. */
    private final TransactionListener transactionListener = new TransactionListener() {
        // Live INVITE transactions (type 2) are counted per side. onInviteStarted fires when a
        // side's count rises to one, and onInviteFinished fires when a removal leaves both counts
        // at zero. Example: client 1 and server 0, then the client one is removed, giving 0 and 0,
        // so finished fires.
        private int serverInviteCount = 0;
        private int clientInviteCount = 0;

        @Override
        public void afterRemoveClientTransaction(Transaction transaction) {
            // Short-circuit evaluation means the pre-decrement runs only for non-null INVITE
            // transactions, and the server count is read after it.
            if (transaction != null && 2 == transaction.getType() && --clientInviteCount == 0 && serverInviteCount == 0) {
                ImsService.this.onInviteFinished();
            }
            Logger.debug("ImsService", "afterRemoveClientTransaction: " + transaction + " inviteCount: " + clientInviteCount);
        }

        @Override
        public void beforeRemoveClientTransaction(Transaction transaction) {}

        @Override
        public void afterCreateClientTransaction(Transaction transaction) {
            // With clientInviteCount at 0, a new INVITE makes it 1 and calls onInviteStarted. A
            // second concurrent one makes it 2 and does not call it again.
            if (transaction != null && 2 == transaction.getType() && 1 == ++clientInviteCount) {
                ImsService.this.onInviteStarted();
            }
            Logger.debug("ImsService", "afterCreateClientTransaction: " + transaction + " inviteCount: " + clientInviteCount);
        }

        @Override
        public void beforeCreateClientTransaction(Transaction transaction) {}

        @Override
        public void afterRemoveServerTransaction(Transaction transaction) {
            if (transaction != null && 2 == transaction.getType()) {
                int remaining = --serverInviteCount;
                if (clientInviteCount == 0 && remaining == 0) {
                    ImsService.this.onInviteFinished();
                }
            }
            Logger.debug("ImsService", "afterRemoveServerTransaction: " + transaction + " inviteCount: " + serverInviteCount);
        }

        @Override
        public void beforeRemoveServerTransaction(Transaction transaction) {}

        @Override
        public void beforeCreateServerTransaction(Transaction transaction) {}

        @Override
        public void afterCreateServerTransaction(Transaction transaction) {
            if (transaction != null && 2 == transaction.getType() && 1 == ++serverInviteCount) {
                ImsService.this.onInviteStarted();
            }
            Logger.debug("ImsService", "afterCreateServerTransaction: " + transaction + " inviteCount: " + serverInviteCount);
        }
    };

    static {
        // The IPv4 preference is forced only when the platform API level is exactly 8.
        if (PlatformInfo.getApiLevel() == 8) {
            System.setProperty("java.net.preferIPv6Addresses", "false");
        }

        // The logger is set up only if none exists yet, at level 10. onCreate later sets level 10
        // again unconditionally.
        if (Logger.getLogger() == null) {
            Logger.init("ImsService");
            Logger.setLevel(10);
        }
        // These messages go to every ImsServiceThread created in onCreate.
        initialMessages = new ServiceMessage[]{ServiceMessage.SETTINGS_CHANGED, ServiceMessage.TRY_REGISTERING};
    }


    /**
     * 暗号状態のリセットが必要な場合にリセットする.
     */
    private void resetSecurityContext() {
        // Called before each framework start and each quick refresh. The security helper is reset
        // only when the spec-mode property maps to the CRYPTO_RESET crypto mode.
        final int imsStatus = this.framework.getIntProperty(ImsFramework.PROP_SPEC_MODE);
        if (ContactsAccessChecker.CRYPTO_RESET == ContactsAccessChecker.getCryptoMode(imsStatus)) {
            this.securityHelper.reset();
        }
    }


    /**
     * Turn on Wifi lock to prevent from Wifi auto-scanning.
     */
    private void acquireWifiLock() {

        // Setting 131078 of framework.core gates the lock. When it is off, a lock already held is
        // left alone here; refreshWifiLock is the path that releases it.
        boolean wakelockEnable = this.settingsStore.isEnabledFor("framework.core", 131078);
        Logger.debug("ImsService", "acquireWifiLock: " + wakelockEnable + " enabled: " + (wakelockEnable && this.wifiLock != null));

        if (!wakelockEnable) {
            return;
        }

        // The isHeld check keeps repeated starts from acquiring the lock more than once, so one
        // release in haltIms or stopIms is enough.
        if (this.wifiLock != null && !this.wifiLock.isHeld()) {
            Logger.info("ImsService", "WifiLock acquire");
            this.wifiLock.acquire();
        }
    }


    /**
     * release WifiLock.
     */
    private void releaseWifiLock() {
        if (this.wifiLock != null && this.wifiLock.isHeld()) {
            Logger.info("ImsService", "WifiLock release");
            this.wifiLock.release();
        }
    }


    /**
     * 登録中状態のブロードキャスト.
     *
     * @return 送信した登録中状態.
     */
    private boolean sendRegisteringBroadcast() {
        // Reads the flag without changing it, sends it only to this package, and returns the same
        // value it sent.
        Logger.info("ImsService", "sendBroadcastRegisteringState. registering=[" + this.registering + "]");
        final Intent intent = new Intent(ServiceActions.updateRegistering);
        intent.putExtra("registering", this.registering);
        intent.setPackage(this.getPackageName());
        getIntentFactory().sendIntent(this, intent);
        return this.registering;
    }


    /**
     * Reads framework boolean 131096, and gives false while no framework exists. When true, locks
     * are handed out per enabler name through isEnabled, acquireEnabler and releaseEnabler. When
     * false, the service takes one lock named ImsService in startIms and gives it back in stopIms,
     * haltIms and quickStopIms.
     */
    private boolean isEnablerAvailable() {
        final ConfigProvider provider = this.framework;
        return provider != null ? provider.getBoolean("framework", 131096) : false;
    }


    /**
     * idle状態の重複回避.
     *
     * @param idle
     *            状態.
     */
    private synchronized void setIdleState(final boolean idle) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("ImsService", "idle state=[" + idle + "]");
        }
        // Only a false-to-true change starts an idle timer, so repeated idle reports do not
        // restart it. Any false report cancels the timer. A pending push user start picks timer 2
        // once and clears pushUserStart.
        if (idle) {
            if (this.idleState != idle) {
                if (this.pushUserStart) {
                    this.pushUserStart = false;
                    this.startIdleTimer(2);
                } else {
                    this.startIdleTimer(1);
                }
            }
        } else  {
            this.stopIdleTimer();
        }
        this.idleState = idle;
    }


    /**
     * 復旧の可否.
     *
     * @return 可否.
     */
    private boolean canRecoverNow() {
        // Gate for user recovery outside push spec modes. It refuses while user recovery is
        // revoked, while the connection state is 2 (the value onNetworkDisconnected stores), or
        // after a fatal error.
        if (!this.isUserRecoveryEnabled()) {
            Logger.debug("ImsService", "user recovery has been revoked");
            return false;
        }

        if (2 == this.framework.getIntProperty(ImsFramework.PROP_CONNECTION_STATE)) {
            Logger.info("ImsService", "skip recovery, network is not available");
            this.notifyNetworkUnavailable();
            return false;
        }

        if (this.fatalError) {
            Logger.info("ImsService", "skip recovery, fatal error has been ocurred");
            return false;
        }
        return true;
    }


    /**
     * アイドルタイマーの停止.
     */
    private synchronized void cancelIdleTimer() {
        // Cancels with interruption and resets the id to -1, so isIdleTimerStarted and
        // getIdleTimerId see no timer. Does nothing when no task is scheduled.
        if (this.idleTimeoutTask != null) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ImsService", "cancelling " + this.getIdleTimerName(this.idleTimerId) + " task");
            }
            this.idleTimeoutTask.cancel(true);
            this.idleTimeoutTask = null;
            this.idleTimerId = -1;
        }
    }


    /**
     * 待ち受け時の復旧の可否.
     *
     * @return 可否.
     */
    private boolean canRecoverOnPush() {
        if (!this.isUserRecoveryEnabled()) {
            Logger.debug("ImsService", "user recovery has been revoked");
            return false;
        }

        if (2 == this.framework.getIntProperty(ImsFramework.PROP_CONNECTION_STATE)) {
            Logger.info("ImsService", "skip recovery, network is not available");
            this.notifyNetworkUnavailable();
            return false;
        }

        // When push is switched off, recovery is allowed only if something is already pending: the
        // framework's registration timer, a recovery alarm, or a core registration in progress.
        // With none of these, recovery is skipped.
        if (!this.isPushEnabled()) {
            final CoreEnabler e = (CoreEnabler) this.framework.getEnabler("framework.core");
            final boolean timerWStarted = this.framework.isRegistrationTimerStarted();
            final boolean hasRecoveryAlarm = this.hasRecoveryAlarm();
            boolean tryRegistering = false;
            if ((e != null) && e.isRegistering()) {
                tryRegistering = true;
            }

            if (!timerWStarted && !hasRecoveryAlarm && !tryRegistering) {
                Logger.info("ImsService", "skip recovery, Timer-X and Timer-W not started");
                return false;
            }
        }

        // Checked last, after the pending-work test, so a fatal error blocks recovery even when
        // timers are pending.
        if (this.fatalError) {
            Logger.info("ImsService", "skip recovery, fatal error has been ocurred");
            return false;
        }
        return true;
    }


    /**
     * ユーザー操作フラグのセット.
     *
     * @param value フラグ値.
     */
    private void setUserActionStart(final boolean value) {
        // Stored per thread, so a user flag set while handling one intent does not leak into work
        // done on other threads.
        Logger.debug("ImsService", "setUserActionImsStart: user=[" + value + "]");
        userActionFlag.set(value);
    }


    /**
     * 復旧タイマーのキャンセル.
     *
     * @return 存在したタイマーのフラグ.
     */
    private synchronized boolean cancelRecoveryAlarmFlag() {
        // Always cancels. The return value only tells whether an alarm existed, and quickStartIms
        // and isUserStartAllowed use it in their log lines.
        if (this.recoveryAlarmIntent != null) {
            this.cancelRecoveryAlarm();
            return true;
        } else {
            this.cancelRecoveryAlarm();
            return false;
        }
    }


    private void logExactAlarmPermission() {
        // canScheduleExactAlarms exists only from Android 12 (API S), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Logger.info("ImsService", "canScheduleExactAlarms: " + this.alarmManager.canScheduleExactAlarms());
        }
    }


    /**
     * AppStandbyBucket 状態の ログ出力。
     */
    private void logAppStandbyBucket() {
        Logger.info("ImsService", "appStandByBucket: " + this.usageStatsManager.getAppStandbyBucket());
    }


    /**
     * 再登録試行可能な状態か.
     *
     * @return 通知状態
     */
    private boolean isReadyToTryRegister() {
        // True only when the last stored notice uses the unregistered icon (type 1). With no
        // notice yet it is false, which blocks tryRegister.
        if (this.lastNotification == null) {
            Logger.debug("ImsService", "isReadyTryRegister:lastNotify=null");
            return false;
        }

        Logger.debug("ImsService", "isReadyTryRegister:lastNotify=" + this.lastNotification.getTicker());
        return (this.lastNotification.getIcon() == this.getNoticeIconId(1));
    }


    /**
     * DozeState 状態の ログ出力。
     */
    private void logDeviceIdle() {
        Logger.info("ImsService", "isDeviceIdle: " + this.powerManager.isDeviceIdleMode());
    }


    /**
     * 機能復旧許不許可検出.
     *
     * @return 可否.
     */
    private boolean isRecoveryEnabled() {
        boolean recoveryEnabled = true;
        // Only push spec modes can disable recovery. There it is off while push is on, unless the
        // VoIP enabler is connected and at least one dialog is active. Example: push on, enabler
        // connected, no dialogs gives false.
        if (ContactsAccessChecker.isPushType(this.framework.getIntProperty(ImsFramework.PROP_SPEC_MODE))) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ImsService", "isRecoveryEnabled,push=[" + this.isPushEnabled() + "]");
            }
            if (this.isPushEnabled() && (!this.isVoipEnablerConnected() || !this.hasActiveDialogs())) {
                recoveryEnabled = false;
            }
        }
        return recoveryEnabled;
    }


    /**
     * 待ち受け中のユーザー操作による起動.
     *
     * @return 待ち受け中のユーザー操作による起動か.
     */
    private boolean updatePushStart() {
        // Recomputed on every call, so a non-user start clears a flag left by an earlier user
        // start.
        boolean pushStart = false;
        if (this.isPushEnabled() && this.isUserActionStart()) {
            pushStart = true;
        }
        this.pushUserStart = pushStart;
        return pushStart;
    }


    /**
     * 復旧タイマーの有無.
     *
     * @return タイマーの有無.
     */
    private synchronized boolean hasRecoveryAlarm() {
        return (this.recoveryAlarmIntent != null);
    }

    /**
     * アイドルタイマーの起動.
     *
     * @param timeout
     *            タイムアウト(秒). 負の値の場合は起動しない.
     * @param id
     *            IdleTimerのID.
     */
    private synchronized void startIdleTimerWithDelay(final int timeout, final int id) {
        // A scheduled task is never replaced, so a caller wanting a fresh timer must cancel first,
        // as handlePushStart does.
        final String name = this.getIdleTimerName(id);
        if (this.idleTimeoutTask != null) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ImsService", "skip starting " + name + " task: already started");
            }
            return;
        }
        // A negative timeout from getIdleTimeoutFor means no timer, and the id keeps its earlier
        // value.
        if (timeout >= 0) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ImsService", "starting " + name + ",timeout=[" + timeout + "]");
            }
            // Scheduling goes through the AlarmScheduler via schedule(), so onIdleTimeout runs
            // after timeout seconds on that scheduler's thread.
            this.idleTimeoutTask = this.schedule(this.idleTimeoutRunnable(), timeout, TimeUnit.SECONDS);
            this.idleTimerId = id;
        } else {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ImsService", "skip starting " + name + ",timeout=[" + timeout + "]");
            }
        }
    }


    /**
     * アイドルタイムアウト処理.
     *
     * @return Runnable.
     */
    private Runnable idleTimeoutRunnable() {
        return new Runnable() {

            @Override
            public void run() {
                ImsService.this.onIdleTimeout();
            }
        };
    }


    /**
     * ユーザー操作による起動か.
     *
     * @return ユーザー操作フラグ
     */
    private boolean isUserActionStart() {
        // get() does not return null here, because initialValue supplies false for every thread.
        final Boolean value = userActionFlag.get();
        return value.booleanValue();
    }


    /**
     * 復旧アラームの起動.
     *
     * @param type
     *            復旧タイマー種別.
     * @param expires
     *            復旧時刻.
     */
    private synchronized void scheduleRecovery(final int type, final long expires) {
        // The framework is halted before any alarm is set, so the stack stays down until the alarm
        // restarts it. haltIms also cancels the idle timer.
        this.haltIms();

        if (this.recoveryAlarmIntent != null) {
            Logger.warn("ImsService", "stop old recovery alarm");
            this.cancelRecoveryAlarm();
        }

        // Type 1 (Retry-After) recovery is scheduled even when isRecoveryEnabled refuses; every
        // other type is dropped in that case.
        if (!this.isRecoveryEnabled() && type != 1) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ImsService", "skip recovery,recovery disabled");
            }
            return;
        }
        // The alarm restarts the service with cause recover, which onStartCommand accepts on
        // redelivery. The PendingIntent is kept so cancelRecoveryAlarm and onDestroy can cancel
        // it.
        final Intent alarmIntent = this.intentFactory.createStartIntent(this);
        alarmIntent.putExtra("cause", "recover");
        final PendingIntent pendingIntent = this.recoveryAlarmIntent = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        // expires is an absolute wall-clock time in ms, as the log's subtraction from
        // currentTimeMillis shows. 100 ms are added before it is passed with type argument 0.
        // Example: expires = now + 60000 logs duration 60000.
        this.alarmHelper.set2(0, 100L + expires, pendingIntent);
        Logger.info("ImsService", "started recovery alarm. duration=[" + (expires - System.currentTimeMillis()) + "]");
    }


    /**
     * 待ち受け切り替えによるサービスの再起動.
     */
    private void doPushOnOffRestart() {
        // Runs as the last step of onDestroy. The static intent outlives this instance; the next
        // instance's onCreateProcess reads it, then clears it.
        if (pendingPushOnOffIntent != null) {
            Logger.info("ImsService", "doPushOnOffRestart");
            ((ServiceResolver) ServiceLocator.get(1)).startForegroundServiceCompat(this, pendingPushOnOffIntent);
        }
    }


    /**
     * ユーザー操作による起動の可否.
     *
     * @return 処理可能か否かのフラグ.
     */
    private boolean isUserStartAllowed() {
        // Non-user starts pass straight through. A user start passes only if the recovery gate for
        // the spec mode allows it and scheduleUserRecoveryRevoke succeeds. After that, pending
        // framework tasks, the recovery alarm and any core registration are cancelled so the
        // caller can start again.
        boolean canNext;
        if (this.isUserActionStart()) {
            final ImsFramework fw = this.framework;
            if (fw == null) {
                return false;
            }

            if (ContactsAccessChecker.isPushType(fw.getIntProperty(ImsFramework.PROP_SPEC_MODE))) {
                canNext = this.canRecoverOnPush();
            } else {
                canNext = this.canRecoverNow();
            }

            if (canNext && this.scheduleUserRecoveryRevoke()) {
                final CoreEnabler core = (CoreEnabler) this.framework.getEnabler("framework.core");
                // The three cancellations run inside the log message expression, so removing or
                // rewriting this log line would also remove them.
                Logger.info("ImsService", "isUserActionImsStartAllowed" + ",mCanceled[" + this.framework.cancelPendingTasks() + "],iCanceled=[" + this.cancelRecoveryAlarmFlag() + "],rCanceled=["
                        + ((core != null) && core.cancelRegistration()) + "]");
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * ユーザー操作による復旧の一定時間の無効化.
     *
     * @return 復旧を続行できるか.
     */
    private synchronized boolean scheduleUserRecoveryRevoke() {
        // Push spec mode with push on bypasses the rate limit completely.
        final int imsStatus = this.framework.getIntProperty(ImsFramework.PROP_SPEC_MODE);
        if (ContactsAccessChecker.isPushType(imsStatus) && this.isPushEnabled()) {
            return true;
        }

        // The first call revokes user recovery and schedules UserRecoveryEnabler to restore it
        // after beagle 1114132 seconds. Calls in that window return false. Example: a setting of
        // 30 allows the next user recovery 30 s later. A negative setting leaves recovery revoked
        // with no timer.
        if (this.userRecoveryEnabled) {
            if (this.userRecoveryTimer != null) {
                this.userRecoveryTimer.cancel(true);
            }

            this.userRecoveryEnabled = false;
            final int recoveryLimit = this.settingsStore.readInt("beagle", 1114132);
            if (recoveryLimit >= 0) {
                Logger.debug("ImsService", "starting timer to revoke user recovery,time=[" + recoveryLimit + "]");
                this.userRecoveryTimer = this.schedule(new UserRecoveryEnabler(), recoveryLimit, TimeUnit.SECONDS);
                return true;
            } else {
                return false;
            }
        } else {
            Logger.debug("ImsService", "user recovery has been revoked");
            return false;
        }
    }


    /**
     * サービスの再起動.
     */
    private void restartService() {
        // The restart toast is shown first. For a push on/off restart the service stops itself
        // with the stop toast suppressed, and onDestroy relaunches it with the saved intent.
        // Otherwise a restart intent is sent to the running service and reaches handleStartAction.
        Logger.info("ImsService", "restart is required");
        this.stopForegroundInitial();

        boolean doPushRestart = this.isPushOnOffRestart();
        if (doPushRestart) {
            this.setPushRestart(false);
            Logger.info("ImsService",
                    "push On/Off restarting: first stopSelf, then start service. : " + this.isVoipEnablerConnected());

            pendingPushOnOffIntent = this.intentFactory.createStartIntent(this);
            this.setToastEnabled(false);
            this.finishService();
        } else  {
            this.intentFactory.startForegroundServiceCompat(this, this.intentFactory.createRestartIntent(this));
        }
    }


    /**
     * ユーザー操作による復旧の許可状態.
     *
     * @return 許可状態
     */
    private synchronized boolean isUserRecoveryEnabled() {
        return this.userRecoveryEnabled;
    }


    /**
     * 復旧タイマーの停止.
     */
    private synchronized void cancelRecoveryAlarm() {
        // Cancels through AlarmManager with the same PendingIntent that scheduleRecovery stored,
        // then forgets it so hasRecoveryAlarm reports false.
        if (this.recoveryAlarmIntent != null) {
            Logger.info("ImsService", "stop recovery alarm");
            this.alarmManager.cancel(this.recoveryAlarmIntent);
            this.recoveryAlarmIntent = null;
        } else {
            Logger.debug("ImsService", "skip to stop recovery alarm");
        }
    }


    /**
     * エラーのログ出力.
     *
     * @param err
     *            エラー値.
     */
    private void logEnablerError(final EnablerError err) {
        // The resolver supplies the log text for an error. A null text means the error is not
        // logged.
        final String tag = this.intentFactory.getErrorText(err);
        if (tag != null) {
            Logger.info("ImsService", tag);
        }
    }


    /**
     * 設定値の読み込み.
     *
     * @throws ConfigException
     *             設定値の読み込み例外.
     */
    private void loadSettings() throws ConfigException {
        // The NetworkMonitor is created only on the first load, because it needs the framework and
        // the listener; later loads reuse it. The restart time read here is the baseline that
        // updateRestartTime compares against.
        Logger.verbose("ImsService", "loadSettings");

        this.restartTimeLimit = this.settingsStore.readLong("beagle", 1507329);
        if (this.networkMonitor == null) {
            this.networkMonitor = new NetworkMonitor(this, this.framework, this.netListener);
        }
        this.frameworkController.reloadSettings(this.networkMonitor);
    }


    /**
     * 登録の再試行.
     *
     * @return 再試行を開始したか.
     */
    private boolean tryRegister() {
        // Requires an unregistered notice, a non-negative user-recovery limit, and no attempt in
        // the last 5 s. It sends a quick-start intent instead of acting directly, so quickStartIms
        // applies its own gates later.
        if (!this.isReadyToTryRegister()) {
            return false;
        }
        if (this.settingsStore.readInt("beagle", 1114132) < 0) {
            return false;
        }
        if (this.tryRegisterInProgress) {
            return false;
        }
        Logger.debug("ImsService", "Try Register");
        this.tryRegisterInProgress = true;
        this.intentFactory.startForegroundServiceCompat(this, this.intentFactory.createQuickStartIntent(this));
        // The flag is cleared on the main thread 5000 ms later whatever the outcome, which turns
        // repeated requests within that window into no-ops.
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImsService.this.tryRegisterInProgress = false;
            }
        }, 5000L);
        return true;
    }


    /**
     * ネットワーク状態の更新と通知.
     *
     * @param status
     *            ネットワーク状態.
     */
    private synchronized void sendNetworkConnected(final int status) throws ConfigException {
        // Callers pass 1 for connected and 2 for disconnected. Only managed spec modes of version
        // 5 or later get the broadcast, with network_connected true only for 1.
        this.framework.setIntProperty(ImsFramework.PROP_CONNECTION_STATE, status);
        final int imsStatus = this.framework.getIntProperty(ImsFramework.PROP_SPEC_MODE);
        if (ContactsAccessChecker.isManaged(imsStatus) && ContactsAccessChecker.getVersion(imsStatus) >= 5) {
            final Intent intent = new Intent(ServiceActions.connectionStateUpdated);
            intent.putExtra("network_connected", status == 1);
            intent.setPackage(this.getPackageName());
            getIntentFactory().sendIntent(this, intent);
        }
    }


    /**
     * The dialog notice replaces the foreground notification and is remembered, so notifyBeagle
     * keeps showing it instead of later status notices while shouldRetry holds.
     */
    private void showDialogNotice(final ConnectionNotice notice) {
        Logger.debug("ImsService", "notifyDialogState: ticker=[" + notice.getTicker() + "]");
        this.dialogNotification = notice;
        this.postNotification(this.getForegroundId(), this.buildNotification(notice));
    }


    /**
     * Error codes map to the retry policy's reason: -1 (no error code) stays -1, codes -2, -8 and
     * -3 map to -3, and any other code maps to -100. Type 1 ignores the reason and uses the
     * Retry-After path. Example: code -8 with delay 1800 calls getRecoveryTime(-3, 1800).
     */
    private long computeRecoveryTime(final int type, final int errorCode, final long delay) {
        int reason = -1;
        if (-1 != errorCode) {
            reason = -2 != errorCode && -8 != errorCode && -3 != errorCode ? -100 : -3;
        }
        final CoreEnabler core = (CoreEnabler) this.framework.getEnabler("framework.core");
        if (type != 1) {
            return core.getRetryPolicy().getRecoveryTime(reason, delay);
        }
        return core.getRetryPolicy().getRetryAfterTime(delay);
    }


    /**
     * Read fresh on each call, so a changed setting applies to the next timer. onStartCommand uses
     * the same key as the base of the push timeout.
     */
    private int getIdleTimeout() {
        return this.settingsStore.readInt("framework.core", 65554);
    }


    /**
     * The spec mode picks the gate: canRecoverOnPush for push modes, canRecoverNow otherwise.
     */
    private void quickStartIms() {
        final ImsFramework fw = this.framework;
        if (fw == null) {
            return;
        }
        if (ContactsAccessChecker.isPushType(fw.getIntProperty(ImsFramework.PROP_SPEC_MODE))) {
            if (!this.canRecoverOnPush()) {
                return;
            }
        } else if (!this.canRecoverNow()) {
            return;
        }
        final int state = this.framework.getState();
        // Only states 0, 3 and 6 are eligible. State 0 boots the stack, and states 3 and 6 refresh
        // it.
        if (state != 0 && 3 != state && 6 != state) {
            Logger.debug("ImsService", "skip recovery, unexpected state=[" + FrameworkStateFormatter.format(state) + "]");
            return;
        }
        // Revocation comes after the state check, so a refused state does not use up the user's
        // recovery window.
        if (!this.scheduleUserRecoveryRevoke()) {
            return;
        }
        final CoreEnabler core = (CoreEnabler) this.framework.getEnabler("framework.core");
        // As in isUserStartAllowed, the cancellations happen inside the log message expression.
        Logger.info("ImsService",
                "onImsQuickStart,mCanceled[" + this.framework.cancelPendingTasks() + "],iCanceled=[" + this.cancelRecoveryAlarmFlag() + "],rCanceled=["
                + (core != null && core.cancelRegistration()) + "]");
        // Set before booting or refreshing, because bootIms and refreshIms start the framework
        // only while startEnabled is true.
        this.startEnabled = true;
        if (state == 0) {
            this.bootIms();
        } else if (3 == state || 6 == state) {
            this.refreshIms();
        }
    }


    /**
     * Gives -1 when no framework exists. Callers treat -1 like the other non-running states.
     */
    private int getFrameworkState() {
        final ConfigProvider provider = this.framework;
        if (provider == null) {
            return -1;
        }
        return provider.getState();
    }


    private boolean isTryRegisterPending() {
        return this.tryRegisterPending;
    }


    /**
     * アイドルタイマーの満了.
     */
    private void onIdleTimeout() {
        // Runs on the scheduler's thread, so the timer fields are handled inside the service lock.
        // With the VoIP enabler connected, an active dialog cancels the halt. Otherwise a halt
        // with reason 1000 is queued one way or another, and handleHalt skips it during a push
        // call.
        final String name = this.getIdleTimerName(this.idleTimerId);
        if (Logger.isDebugEnabled()) {
            Logger.debug("ImsService", name + " is expired");
        }
        // The id is copied before the block resets it, so the checks after the block still know
        // which timer fired.
        final int timerId = this.idleTimerId;
        synchronized (this) {
            this.idleTimeoutTask = null;
            this.idleTimerId = -1;
            if (this.isVoipEnablerConnected()) {
                if (this.hasActiveDialogs()) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("ImsService", "skip " + name + " timeout");
                    }
                    return;
                }
                // 待ち受けによる再登録の直後は、タイマーを延長する.
                if (this.lastIdleExit + 5000L > System.currentTimeMillis()) {
                    // Reset to 0 so the extension with timer 4 (8 s in push mode) happens once per
                    // push re-registration. Example: expiry 3 s after the refresh restarts the
                    // timer; the next expiry halts.
                    this.lastIdleExit = 0L;
                    this.startIdleTimer(4);
                    return;
                }
            }
        }
        this.onIdleTimerExpired(timerId);
        // Timer 1 is the push timer, so its expiry also ends the push process that
        // pushTimeoutRunnable left in place.
        if (1 == timerId) {
            this.setPushProcess(null);
        }
        this.sendMessage(ServiceMessage.IMS_HALT, 1000, 0, null);
    }


    protected void onIdleTimerExpired(final int timerId) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("ImsService", "idle timeout timer is expired,timer=[" + timerId + "]");
        }
    }


    protected void refreshIms() {
        Logger.info("ImsService", "refreshIms");
        if (this.framework != null) {
            // Setting framework 131087 selects a quick refresh in mode 2 that keeps the framework
            // running. Otherwise it does a full halt and, if starting is still allowed, startIms.
            if (this.settingsStore.isEnabledFor("framework", 131087)) {
                Logger.info("ImsService", "refreshIms: start quick recovery");
                this.setIdleState(false);
                // The security reset and the status update come before refresh, so the refreshed
                // framework sees the reset security state and the current configuration.
                this.resetSecurityContext();
                this.notifyFrameworkStatus();
                this.framework.refresh(2);
            } else {
                Logger.info("ImsService", "refreshIms: re-start IMS framework");
                this.haltIms();
                if (this.startEnabled) {
                    this.startIms();
                }
            }
        }
    }


    /**
     * 設定値を変更された場合の対処.
     *
     * @param processed
     *            変更通知の値.
     */
    protected void onSettingsChanged(boolean processed) {
        // Applies settings that take effect without restarting the framework: log level, Wi-Fi
        // lock, and the restart-time check, which may restart the service.
        updateLogLevel();
        refreshWifiLock();
        updateRestartTime();
    }


    /**
     * ログレベルの更新.
     */
    protected void updateLogLevel() {
        if (this.settingsStore == null) {
            return;
        }

        // The change message is logged at the higher of the old and new level so it is still
        // written across the change, and level 10 is logged at 7. Example: current 3 and new 5
        // logs through warn, then sets 5.
        final int logLevel = LogLevels.parseLogLevel(this.settingsStore.readString("beagle", 1114113));
        final int curLevel = Logger.getLevel();
        if (curLevel != logLevel) {
            int logger = logLevel;
            if (logLevel < curLevel) {
                logger = curLevel;
            }

            if (logger == 10) {
                logger = 7;
            }

            final String text = "Log level is updated." + " [" + LogLevels.logLevelName(curLevel) + "]->[" + LogLevels.logLevelName(logLevel) + "]";
            switch (logger) {
            case 0:
            case 2:
                Logger.verbose("ImsService", text);
                break;
            case 3:
                Logger.debug("ImsService", text);
                break;
            case 4:
                Logger.info("ImsService", text);
                break;
            case 5:
                Logger.warn("ImsService", text);
                break;
            case 6:
                Logger.error("ImsService", text);
                break;
            case 7:
                Logger.error("ImsService", text);
                break;
            default:
            }
            Logger.setLevel(logLevel);
        }
    }


    /**
     * フレームワークの状態の更新.
     */
    protected void notifyFrameworkStatus() {
        // Skipped until both the resolver and the framework exist.
        if ((this.intentFactory != null) && (this.framework != null)) {
            this.intentFactory.onConfigure(this.networkStatus, this.framework);
        }
    }


    /**
     * Subclass hook, called in onCreateProcess before the bridge enabler is installed.
     */
    protected void onFrameworkReady(final ImsFramework fw) {}


    protected void refreshWifiLock() {
        if (this.settingsStore == null) {
            return;
        }
        // Unlike acquireWifiLock, this path also releases a held lock when the setting has been
        // turned off.
        final boolean enabled = this.settingsStore.isEnabledFor("framework.core", 131078);
        Logger.debug("ImsService", "refreshWifiLock WiFi Lock: " + enabled);
        if (enabled) {
            this.acquireWifiLock();
        } else {
            this.releaseWifiLock();
        }
    }


    protected void onHaltRequest(final int reason) {
        // startEnabled is cleared first, so later network callbacks do not restart the framework.
        // It is cleared even when handleHalt then skips the halt for a push call.
        this.startEnabled = false;
        this.handleHalt(reason);
    }


    protected void onQuickStopRequest() {
        // Clearing startEnabled keeps onNetworkConnected and onNetworkReconnected from starting
        // the framework again after the quick stop.
        this.startEnabled = false;
        this.quickStopIms();
    }


    /**
     * アクティブダイアログの削除.
     *
     * @param transactionId
     *            ダイアログID
     */
    protected void removeActiveDialog(final String transactionId) {
        Logger.debug("ImsService", "removeActiveDialog: " + transactionId);
        synchronized (this.activeDialogs) {
            this.activeDialogs.remove(transactionId);
        }
    }


    /**
     * IMSの再起動.
     */
    protected void restartIms() {
        // Ends with startEnabled true, so later network events may start the framework again.
        this.startEnabled = false;
        this.haltIms();
        this.startEnabled = true;
        this.startIms();
    }


    /**
     * 復旧しないエラーのフラグのクリア.
     */
    public void clearFatalError() {
        this.fatalError = false;
    }


    protected void startImsRequest() {
        this.startEnabled = true;
        this.startIms();
    }


    /**
     * 再起動時刻の再取得.
     */
    protected synchronized void updateRestartTime() {
        // Acts only when the stored restart time differs from the cached one. If the settings
        // adapter then asks for a restart, fatalError is cleared. The service restarts at once
        // unless a dialog is active or the VoIP enabler is connected; in that case
        // onVoipEnablerDisconnected carries out the blocked restart later.
        if (this.settingsStore == null) {
            return;
        }

        final long restartTime = this.settingsStore.readLong("beagle", 1507329);
        if (restartTime != this.restartTimeLimit) {
            Logger.verbose("ImsService", "L_RESTART_TIME: updated. var=[" + restartTimeLimit + "], db=[" + restartTime + "]");
            this.restartTimeLimit = restartTime;
            if (this.frameworkController.isRestartRequired()) {
                this.fatalError = false;
                if (!this.hasActiveDialogs() && !this.isVoipEnablerConnected()) {
                    this.restartService();
                } else {
                    Logger.info("ImsService", "restart is blocked");
                    this.restartBlocked = true;
                }
            }
        }
    }


    protected void stopImsRequest() {
        this.startEnabled = false;
        this.stopIms();
    }


    /**
     * アクティブダイアログの追加.
     *
     * @param transactionId
     *            ダイアログID
     */
    protected void addActiveDialog(final String transactionId) {
        // Dialog ids are kept in a set guarded by its own monitor, separate from the service lock.
        // A duplicate id is stored once, so one removal clears it.
        synchronized (this.activeDialogs) {
            this.activeDialogs.add(transactionId);
        }
    }


    /**
     * Everything routed here runs on the handler thread. Before onCreate creates the thread, and
     * after onDestroy clears it, messages are dropped with only a debug log.
     */
    protected void sendMessage(final ServiceMessage what, final int arg1, final int arg2, final Object obj) {
        final ImsServiceThread thread = this.handlerThread;
        if (thread != null) {
            thread.sendMessage(what, arg1, arg2, obj);
        } else {
            Logger.debug("ImsService", "sendMessage: handlerThread is null");
        }
    }


    protected void bootIms() {
        Logger.verbose("ImsService", "bootIms");
        // When the resolver reports the service disabled, its key-name notice is shown and nothing
        // starts.
        if (!this.intentFactory.isEnabledByDefault()) {
            Logger.info("ImsService", "bootIms: service is disabled");
            this.notifyBeagle(this.intentFactory.getKeyNamesList());
            return;
        }
        Logger.verbose("ImsService", "bootIms: service is enabled");
        // The first boot only starts the master bus, the enabler store and the network monitor.
        // The framework start then follows network and bind callbacks. Later boots start IMS
        // directly when allowed and the network is not marked disconnected.
        if (this.firstBoot) {
            this.masterBus.start();
            this.imsBridge.start();
            this.networkMonitor.start();
            this.firstBoot = false;
        } else if (this.startEnabled) {
            if (2 == this.framework.getIntProperty(ImsFramework.PROP_CONNECTION_STATE)) {
                Logger.info("ImsService", "skip starting ims, network is not available");
                return;
            }
            final InetAddress address = this.framework.getAddress("framework", 262145);
            Logger.debug("ImsService", "bootIms: config local addr=[" + address + "]");
            // With no configured local address, one is taken from the network monitor and the
            // connected state is published. Failures are only logged, and startIms still runs.
            if (address == null) {
                try {
                    final InetAddress monitored = AddressParser.parse(this.networkMonitor.getLocalAddress());
                    Logger.debug("ImsService", "bootIms: override local addr from netMon. addr=[" + monitored + "]");
                    if (monitored != null) {
                        this.framework.setAddress("framework", 262145, monitored);
                        this.sendNetworkConnected(1);
                    }
                } catch (final Exception e) {
                    Logger.warn("ImsService", "failed to setup local address", e);
                }
            }
            this.startIms();
        }
    }


    /**
     * Subclass hook; when false, onCreateProcess skips installing the bridge enabler.
     */
    protected boolean platformSupported() {
        return true;
    }


    /**
     * 復旧タイマーの算出.
     *
     * @param err
     *            エラー.
     * @param useRetryAfter
     *            Retry-After を使用するか.
     * @return 復旧タイマー.
     */
    protected RecoveryTimer getRecoveryTimer(final EnablerError err, final boolean useRetryAfter) {
        // The base delay is framework.core 65545, with 1800 substituted for negative values.
        long delay = this.framework.getLong("framework.core", 65545);
        if (delay < 0L) {
            delay = 1800L;
        }
        final int code;
        if (err == null) {
            code = -99;
        } else {
            code = err.getCode();
        }
        // Codes -99 (also used for a null error), -8, -7, -5, -4, -3 and -2 take the ordinary
        // type-2 timer. Any code outside that list other than -1 is treated as fatal and returns
        // -1, meaning no recovery.
        if (code != -99 && code != -8 && code != -7 && code != -5 && code != -4 && code != -3 && code != -2) {
            if (code != -1) {
                Logger.debug("ImsService", "use recovery timer=[-1] for fatal error");
                return new RecoveryTimer(0, -1L);
            }
            // Code -1 carries a SIP response. A positive Retry-After accepted by the policy for
            // that status gives a type-1 timer. A status the policy cannot recover gives -1. Any
            // other status gives a type-2 timer.
            final CoreEnabler core = (CoreEnabler) this.framework.getEnabler("framework.core");
            final SipResponse response = err.getResponse();
            final int statusCode = response.getStatusCode();
            if (useRetryAfter) {
                final RetryAfterHeader retryAfter = (RetryAfterHeader) response.getHeader(65605);
                if (retryAfter != null && core.getRetryPolicy().acceptsRetryAfter(statusCode)) {
                    final long seconds = retryAfter.getDelta();
                    if (seconds > 0L) {
                        Logger.debug("ImsService", "use recovery timer=[" + seconds + "](sec) of retry-after");
                        return new RecoveryTimer(1, this.computeRecoveryTime(1, code, seconds));
                    }
                }
            }
            if (!core.getRetryPolicy().isRecoverable(statusCode)) {
                Logger.debug("ImsService", "use recovery timer=[-1] for fatal error. code=[" + statusCode + "]");
                return new RecoveryTimer(0, -1L);
            }
            return new RecoveryTimer(2, this.computeRecoveryTime(2, code, delay));
        }
        return new RecoveryTimer(2, this.computeRecoveryTime(2, code, delay));
    }


    protected void setTryRegisterPending(final boolean pending) {
        this.tryRegisterPending = pending;
    }


    protected void cancelAllNotifications() {
        final NotificationManager manager = this.notificationManager;
        if (manager != null) {
            manager.cancelAll();
        }
    }


    protected boolean isServiceFinishing() {
        return this.finishing;
    }


    /**
     * A non-null reason is kept only when none is set, so the first push cause wins until a null
     * clears it. Example: push and then user leaves push as the reason.
     */
    public void setPushProcess(final String reason) {
        if (reason != null && this.pushProcessReason != null) {
            Logger.debug("ImsService", "onPushProcessReason: " + this.pushProcessReason);
            return;
        }
        Logger.verbose("ImsService", "setOnPushProcess: " + reason);
        this.pushProcessReason = reason;
    }


    /**
     * Idle timers run only while push is on; subclasses may override this gate.
     */
    protected boolean canStartIdleTimer() {
        if (this.isPushEnabled()) {
            return true;
        }
        return false;
    }


    protected void setPushRestart(final boolean restart) {
        this.pushOnOffRestart = restart;
    }


    /**
     * アイドルタイマーの停止.
     */
    public synchronized void stopIdleTimer() {
        this.cancelIdleTimer();
    }


    protected void setToastEnabled(final boolean enabled) {
        this.toastEnabled = enabled;
    }


    protected void cancelForegroundNotification() {
        this.cancelNotification(this.getForegroundId());
    }


    protected boolean getTryRegisterPending() {
        return this.tryRegisterPending;
    }


    protected void cancelNotification(final int id) {
        final NotificationManager manager = this.notificationManager;
        if (manager != null) {
            manager.cancel(id);
        }
    }


    /**
     * A push call is either a recorded dialog or an unfinished push process, and both count only
     * while push is on.
     */
    protected boolean isOnPushCall() {
        if (!this.isPushEnabled()) {
            return false;
        }
        if (this.hasActiveDialogs()) {
            return true;
        }
        return this.isOnPushProcess();
    }


    /**
     * Any exception from the notification manager is swallowed, including a null manager after
     * onDestroy, so a failed update does not break message handling.
     */
    protected void postNotification(final int id, final Notification notification) {
        try {
            this.notificationManager.notify(id, notification);
        } catch (final Exception e) {
            Logger.debug("ImsService", "********* ignore exception");
        }
    }


    /**
     * An empty reason counts as no push process.
     */
    public boolean isOnPushProcess() {
        return !TextUtils.isEmpty(this.pushProcessReason);
    }


    /**
     * 再起動時のToast表示.
     */
    protected void stopForegroundInitial() {
        // Only shows the restart toast, and only when its resource id is positive. restartService
        // calls it first.
        if (ResourceIds.TlsDefaults.restartToast() > 0) {
            Toast.makeText(this, ResourceIds.TlsDefaults.restartToast(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Gives false once onDestroy has cleared the settings store.
     */
    protected boolean isPushEnabled() {
        final SettingsHandler store = this.settingsStore;
        if (store == null) {
            return false;
        }
        return store.isEnabledFor("framework", 131098);
    }


    protected void showStopToast() {
        if (this.toastEnabled) {
            Toast.makeText(this, ResourceIds.TlsDefaults.serviceDownText(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * スレーブバスとの接続確認.
     *
     * @param name
     *            スレーブ名.
     * @return 接続している場合 true.
     */
    protected boolean checkBusConnection(final String name) {
        // A ping that throws either bus exception counts as not connected. Unlike
        // checkAndRemoveDeadBusConnection, nothing is removed.
        final MasterBusMgr mgr = this.masterBus;
        if (mgr != null && mgr.getMasterBus() != null) {
            try {
                this.masterBus.getMasterBus().ping(name);
                return true;
            } catch (final BusException | DeadSlaveException e) {
                // 接続できない場合は false を返す.
            }
        }
        return false;
    }


    /**
     * Only timer 1, the push timer, counts as started. pushTimeoutRunnable uses this to leave the
     * push reason for onIdleTimeout.
     */
    protected synchronized boolean isIdleTimerStarted() {
        if (this.idleTimeoutTask != null) {
            if (1 == this.idleTimerId) {
                return true;
            }
        }
        return false;
    }


    protected void startForegroundInitial() {
        // Called from onCreate before the handler thread exists, so the service is in the
        // foreground at once. The resolver's default notice is preferred, with an unregistered
        // notice as fallback, and onCreateProcess later reuses foregroundNotice.
        if ((this.foregroundNotice = this.intentFactory.getDefaultKeyNames()) == null) {
            this.foregroundNotice = new ConnectionNotice(this.getNoticeIconId(1), this.getText(ResourceIds.TlsDefaults.unregisteredTicker()),
                    this.getText(ResourceIds.TlsDefaults.unregisteredText()), this.intentFactory.createDefaultIntent());
        }
        Logger.debug("ImsService",
                "startForeground(onCreate),icon=[" + this.foregroundNotice.getIcon() + "],ticker=[" + this.foregroundNotice.getTicker() + "],text=[" + this.foregroundNotice.getText() + "]");
        this.startForegroundWithType(this.getForegroundId(), this.buildNotification(this.foregroundNotice));
    }


    /**
     * A dead slave is removed from the master bus, while other bus errors are ignored.
     */
    protected void checkAndRemoveDeadBusConnection(final String name) {
        final MasterBusMgr mgr = this.masterBus;
        if (mgr != null && mgr.getMasterBus() != null) {
            try {
                this.masterBus.getMasterBus().ping(name);
            } catch (final BusException e) {
                // 接続確認のみ.
            } catch (final DeadSlaveException e) {
                Logger.debug("ImsService", "checkAndRemoveDeadBusConnection removeSlaveBus");
                this.masterBus.removeSlave(name);
            }
        }
    }


    protected boolean isPushOnOffRestart() {
        return this.pushOnOffRestart;
    }


    protected void onPushDialogStarted() {}


    protected void startForegroundWithType(final int id, @NonNull final Notification notification) {
        final boolean granted = getIntentFactory().isForegroundPermissionGranted(this);
        final int apiLevel = Build.VERSION.SDK_INT;
        Logger.debug("ImsService",
                "startForegroundWithType id: " + id + " isForegroundPermissionGranted " + granted + " APILevel=[" + apiLevel + "]");
        // From API 34 a foreground service type is passed, and only when the permission is
        // granted. Without it the notification is just posted and startForeground is not called.
        // Below API 34 the plain startForeground is used.
        if (apiLevel >= 34) {
            if (granted) {
                ServiceCompat.startForeground(this, id, notification, getIntentFactory().getForegroundServiceType());
            } else {
                final NotificationManager manager = this.notificationManager;
                if (manager != null) {
                    manager.notify(id, notification);
                }
            }
        } else {
            this.startForeground(id, notification);
        }
    }


    protected void startFrameworkInstance() {
        // After the first boot, a missing network status makes this re-queue START_FRAMEWORK. It
        // keeps re-queuing until a network callback sets networkStatus.
        if (!this.firstBoot && this.networkStatus == null) {
            this.sendMessage(ServiceMessage.START_FRAMEWORK, 0, 0, null);
            Logger.warn("ImsService", "no network info. Re-SendMessage START_FRAMEWORK");
            return;
        }
        if (this.framework == null) {
            Logger.info("ImsService", "no framework instance, using temporary master bus");
            return;
        }
        // The security reset comes before start, as in startIms. Failures to start are only
        // logged.
        try {
            Logger.verbose("ImsService", "start framework");
            this.resetSecurityContext();
            this.framework.start();
        } catch (final Exception e) {
            Logger.warn("ImsService", "failed to start framework", e);
        }
    }


    protected void clearActiveDialog() {
        Logger.debug("ImsService", "clearActiveDialog");
        synchronized (this.activeDialogs) {
            this.activeDialogs.clear();
        }
    }


    public boolean isToastEnabled() {
        return this.toastEnabled;
    }


    /**
     * Combines three rules: the push gate, the timeout for this id, and the rule in
     * startIdleTimerWithDelay that a running timer is never replaced.
     */
    public void startIdleTimer(final int id) {
        if (!this.canStartIdleTimer()) {
            return;
        }
        this.startIdleTimerWithDelay(this.getIdleTimeoutFor(id), id);
    }


    /**
     * 通知エントリの作成.
     *
     * @param notice
     *            通知タイプ
     * @return Notification
     */
    protected Notification buildNotification(final ConnectionNotice notice) {
        Intent intent = notice.getIntent();
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("ims:///beagle"));
        }

        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
        final Notification nw = NotificationBuilder.create(this, notice.getIcon(), notice.getTicker(), this.getText(ResourceIds.TlsDefaults.notificationTitle()), notice.getText(), pendingIntent);
        // FLAG_ONGOING_EVENT keeps the status notification from being swiped away.
        nw.flags |= Notification.FLAG_ONGOING_EVENT;
        return nw;
    }


    /**
     * Subclass hook; when true, onNetworkConnected asks shouldStartIms before calling startIms.
     */
    protected boolean needsStartImsHook(final ImsFramework fw) {
        return false;
    }


    protected void startIms() {
        final int state = this.framework.getState();
        Logger.debug("ImsService", "startIms: state=[" + FrameworkStateFormatter.format(state) + "]");
        // States -1, 0 and 6 do a full start. States 1 to 3 only adjust the idle timer for a push
        // user start. States 4 and 5 put off the start through lazyRestart until onFrameworkNotice
        // reports type 1 or 2.
        switch (state) {
        case -1:
        case 0:
        case 6:
            try {
                // With fatalError set, the user gate and its recovery revoke are skipped, but the
                // fatalError check below halts anyway after the settings load.
                if (!this.fatalError && !this.isUserStartAllowed()) {
                    return;
                }
                this.restartBlocked = false;
                this.clearActiveDialog();
                this.acquireWifiLock();
                this.loadSettings();
                // Without per-enabler locks, the service holds its own lock for the whole run;
                // stopIms and haltIms give it back.
                if (!this.isEnablerAvailable()) {
                    this.sessionHelper.acquire("ImsService", 0);
                }
                this.notifyFrameworkStatus();
                if (this.fatalError) {
                    Logger.debug("ImsService", "stop restarting IMS service due to fatal error");
                    this.haltIms();
                    return;
                }
                // The resolver returns a notice describing invalid settings, or null when
                // validation passes.
                final ConnectionNotice invalid = this.intentFactory.getKeyNames();
                if (invalid == null) {
                    Logger.debug("ImsService", "validate settings done. start service.");
                    this.cancelRecoveryAlarm();
                    this.setIdleState(false);
                    // The framework is halted right before start, even from state 0, so each start
                    // begins from a halted framework.
                    this.framework.halt();
                    this.resetSecurityContext();
                    this.framework.start();
                    break;
                }
                Logger.warn("ImsService", "validate settings failed.");
                this.haltIms();
                this.notifyBeagle(invalid);
                break;
            } catch (final ConfigException e) {
                Logger.warn("ImsService", "failed to load setting items. No auto recovery", e);
                this.notifyBeagle(new ConnectionNotice(this.getNoticeIconId(1), this.getText(ResourceIds.TlsDefaults.configErrorTicker()),
                        this.getText(ResourceIds.TlsDefaults.configErrorText()), this.intentFactory.createDefaultIntent()));
                this.haltIms();
                break;
            } catch (final Exception e) {
                Logger.warn("ImsService", "failed to start ImsService. No auto recovery", e);
                this.haltIms();
                break;
            }
        case 1:
        case 2:
        case 3:
            Logger.debug("ImsService", "framework is already active. skip startIms");
            // For a push user start while timer 3 runs, toggling idle off and on cancels timer 3
            // (0 s in push mode) and starts timer 2 with the configured timeout.
            if (this.updatePushStart() && this.getIdleTimerId() == 3) {
                this.setIdleState(false);
                this.setIdleState(true);
            }
            break;
        case 4:
        case 5:
            // A start request overrides a pending quick-down shutdown, so the stop in progress
            // ends in a restart instead of finishing the service.
            if (this.shutdownOnStop) {
                this.shutdownOnStop = false;
            }
            Logger.debug("ImsService", "framework is stopping. restart service on stopped/aborted");
            this.lazyRestart = true;
            break;
        default:
            Logger.warn("ImsService", "unexpected state. ignore request");
            break;
        }
    }


    protected void stopIms() {
        Logger.info("ImsService", "stopIms");
        // The lock and alarm cleanup runs before the state check, so it happens whichever branch
        // follows.
        if (!this.isEnablerAvailable()) {
            this.sessionHelper.release("ImsService", 0);
        }
        this.releaseWifiLock();
        this.cancelRecoveryAlarm();
        this.setIdleState(false);
        // States -1 and 0 have nothing to stop, so the framework is halted and the service
        // finishes at once. States 1 to 5 get a graceful stop, and the service finishes later in
        // onFrameworkNotice only if shutdownOnStop is set. Any other state halts and finishes.
        switch (this.framework.getState()) {
        case -1:
        case 0:
            Logger.info("ImsService", "halt IMS framework");
            this.framework.halt();
            this.finishService();
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            Logger.info("ImsService", "stop IMS framework");
            this.framework.stop();
            break;
        default:
            this.framework.halt();
            this.finishService();
            break;
        }
    }


    @Override
    public void onSessionClosed(final SipRequest request) {
        // Clears the cancel mark set by onCancel and reports status 200 on the master bus.
        this.canceled = false;
        final MasterBusMgr mgr = this.masterBus;
        if (mgr != null) {
            mgr.getMasterBus().sendStatus(200);
        }
    }


    protected boolean shouldStartIms(final ImsFramework fw) {
        return true;
    }


    protected boolean isVoipEnablerConnected() {
        // Asks the framework whether the slave named by getVoipEnablerName is connected, so it
        // needs a framework instance.
        return this.framework.isSlaveConnected(this.getVoipEnablerName());
    }


    @Override
    public boolean isEnabled(final String name) {
        // With per-enabler locks on, this acquires the lock under the enabler's name; otherwise it
        // reports true without acquiring anything.
        if (this.isEnablerAvailable()) {
            return this.sessionHelper.acquire(name, 0);
        }
        return true;
    }


    @Override
    public String resolveEnablerId(final String arg) {
        return arg;
    }


    /**
     * １つ以上のアクティブダイアログの存在.
     *
     * @return ダイアログの有無.
     */
    protected boolean hasActiveDialogs() {
        // Read under the set's own monitor so it sees additions and removals from other threads.
        synchronized (this.activeDialogs) {
            return !this.activeDialogs.isEmpty();
        }
    }


    /**
     * IMSの状態通知.
     *
     * @param n
     *            通知.
     */
    public synchronized void notifyBeagle(ConnectionNotice n) {
        final ImsFramework fw = this.framework;
        // In push mode, an unregistered notice is dropped while the network is marked disconnected
        // and the network-unavailable notice is shown, so the no-network icon stays.
        if (fw != null && ContactsAccessChecker.isPushType(fw.getIntProperty(ImsFramework.PROP_SPEC_MODE)) && this.getNoticeIconId(1) == n.getIcon()
                && 2 == this.framework.getIntProperty(ImsFramework.PROP_CONNECTION_STATE) && this.lastNotification != null
                && this.getNoticeIconId(3) == this.lastNotification.getIcon()) {
            Logger.debug("ImsService", "notifyBeagle: network has been disconnected, ignore offline notification");
            return;
        }

        Logger.debug("ImsService", "notifyBeagle: ticker=[" + n.getTicker() + "]");
        // The status notice is stored even when a dialog notice is shown instead, so onDialogState
        // can bring it back when the dialog ends.
        this.lastNotification = n;

        if (this.intentFactory.shouldRetry()) {
            final ConnectionNotice dialog = this.dialogNotification;
            if (dialog != null) {
                Logger.debug("ImsService", "notifyBeagle: Change the dialg notify. ticker=[" + dialog.getTicker() + "]");
                n = dialog;
            }
        }

        this.postNotification(this.getForegroundId(), this.buildNotification(n));
    }


    @Override
    public void onFrameworkNotice(final FirmwareUpdateNotice notice) {
        Logger.info("ImsService", "onFrameworkNotice: " + notice);
        // Maps notice types to a notification and a new registering value. Type 0 shows registered
        // and sets registering to true. Type 1 shows unregistered. Types 2 and 3 show the
        // resolver's error notice or service-down. Types 11 and 12 show connecting and
        // reconnecting. Type 13 shows registering, or registered in push mode version 3 and later.
        // Type 15 in push mode version 3 and later shows an error notice.
        final int type = notice.getType();
        final int imsStatus = this.framework.getIntProperty(ImsFramework.PROP_SPEC_MODE);
        boolean newRegistering;
        if (type != 0) {
            if (type != 1) {
                if (type != 2 && type != 3) {
                    if (type == 15) {
                        if (ContactsAccessChecker.isPushType(imsStatus) && ContactsAccessChecker.getVersion(imsStatus) > 2) {
                            // For type 15, registering keeps its value only while the VoIP enabler
                            // is connected; otherwise it drops to false.
                            if (this.isVoipEnablerConnected()) {
                                newRegistering = this.registering;
                            } else {
                                newRegistering = false;
                            }
                            final ConnectionNotice errorNotice = this.intentFactory.buildErrorNotice(notice.getCause());
                            if (errorNotice != null) {
                                this.notifyBeagle(errorNotice);
                            } else {
                                this.notifyBeagle(new ConnectionNotice(this.getNoticeIconId(1), this.getText(ResourceIds.TlsDefaults.serviceDownTicker()),
                                        this.getText(ResourceIds.TlsDefaults.serviceDownText()), this.intentFactory.createDefaultIntent()));
                            }
                        } else {
                            newRegistering = this.registering;
                        }
                    } else {
                        switch (type) {
                        case 11:
                            this.notifyBeagle(new ConnectionNotice(this.getNoticeIconId(2), this.getText(ResourceIds.TlsDefaults.connectingTicker()),
                                    this.getText(ResourceIds.TlsDefaults.connectingText()), this.intentFactory.createDefaultIntent()));
                            newRegistering = false;
                            break;
                        case 12:
                            this.notifyBeagle(new ConnectionNotice(this.getNoticeIconId(2), this.getText(ResourceIds.TlsDefaults.reconnectingTicker()),
                                    this.getText(ResourceIds.TlsDefaults.reconnectingText()), this.intentFactory.createDefaultIntent()));
                            newRegistering = false;
                            break;
                        case 13:
                            if (ContactsAccessChecker.isPushType(imsStatus) && ContactsAccessChecker.getVersion(imsStatus) > 2) {
                                newRegistering = this.registering;
                                this.notifyBeagle(new ConnectionNotice(this.getNoticeIconId(0), this.getText(ResourceIds.TlsDefaults.registeredTicker()),
                                        this.getText(ResourceIds.TlsDefaults.registeredText()), this.intentFactory.createDefaultIntent()));
                                break;
                            }
                            this.notifyBeagle(new ConnectionNotice(this.getNoticeIconId(2), this.getText(ResourceIds.TlsDefaults.registeringTicker()),
                                    this.getText(ResourceIds.TlsDefaults.registeringText()), this.intentFactory.createDefaultIntent()));
                            newRegistering = false;
                            break;
                        default:
                            newRegistering = this.registering;
                            break;
                        }
                    }
                } else {
                    final ConnectionNotice errorNotice = this.intentFactory.buildErrorNotice(notice.getCause());
                    if (errorNotice != null) {
                        this.notifyBeagle(errorNotice);
                    } else {
                        this.notifyBeagle(new ConnectionNotice(this.getNoticeIconId(1), this.getText(ResourceIds.TlsDefaults.serviceDownTicker()),
                                this.getText(ResourceIds.TlsDefaults.serviceDownText()), this.intentFactory.createDefaultIntent()));
                    }
                    newRegistering = false;
                }
            } else {
                this.notifyBeagle(new ConnectionNotice(this.getNoticeIconId(1), this.getText(ResourceIds.TlsDefaults.unregisteredTicker()),
                        this.getText(ResourceIds.TlsDefaults.unregisteredText()), this.intentFactory.createDefaultIntent()));
                newRegistering = false;
            }
        } else {
            this.notifyBeagle(new ConnectionNotice(this.getNoticeIconId(0), this.getText(ResourceIds.TlsDefaults.registeredTicker()),
                    this.getText(ResourceIds.TlsDefaults.registeredText()), this.intentFactory.createDefaultIntent()));
            newRegistering = true;
        }
        // Types 14 and 15 are not sent as framework state updates.
        if (type != 14 && type != 15) {
            final Intent intent = new Intent(ServiceActions.stateUpdated);
            intent.putExtra("enabler", "framework");
            intent.putExtra("type", type);
            intent.setPackage(this.getPackageName());
            this.sendBroadcast(intent);
        }
        // The registering broadcast goes out only on a real change, so repeated notices of one
        // type do not flood receivers.
        if (newRegistering != this.registering) {
            this.registering = newRegistering;
            Logger.info("ImsService", "sending broadcast. registering=[" + this.registering + "]");
            final Intent intent = new Intent(ServiceActions.updateRegistering);
            intent.putExtra("registering", this.registering);
            intent.setPackage(this.getPackageName());
            getIntentFactory().sendIntent(this, intent);
        }
        // Types 1 and 2 are treated as the end of a stop. A pending quick-down shutdown or lazy
        // restart is handled here and returns, so no recovery timer is scheduled for that notice.
        if (type == 1 || type == 2) {
            if (this.shutdownOnStop) {
                Logger.info("ImsService", "shutdown on stopped");
                this.shutdownOnStop = false;
                this.haltIms();
                Logger.info("ImsService", "calling stopSelf");
                this.finishService();
                return;
            }
            if (this.lazyRestart) {
                Logger.info("ImsService", "wait lazy restart for stop complete");
                this.lazyRestart = false;
                // The lazy restart sleeps 3000 ms on a new thread and then queues the start to the
                // handler thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000L);
                            Logger.info("ImsService", "start lazy restart");
                            // The restart goes through IMS_START, which sets startEnabled to true
                            // before startIms.
                            ImsService.this.sendMessage(ServiceMessage.IMS_START, 0, 0, null);
                        } catch (final Exception e) {
                            Logger.warn("ImsService", "lazy restart failed", e);
                        }
                    }
                }).start();
                return;
            }
        }
        final EnablerError err = notice.getCause();
        // For type 3, a positive time schedules a recovery alarm. A time of -1 sets fatalError,
        // which makes later startIms calls halt until clearFatalError or a restart-time change.
        if (type == 3) {
            final RecoveryTimer timer = this.getRecoveryTimer(err, true);
            final long time = timer.delayMs;
            if (time > 0L) {
                Logger.warn("ImsService", "IMS fails to startup. starts recovery timer. " + notice);
                this.scheduleRecovery(timer.type, time);
            } else {
                Logger.error("ImsService", "IMS fails to startup. No recovery. " + notice);
                this.fatalError = true;
            }
        } else if (type == 2) {
            // Type 2 without a usable time only logs and does not set fatalError.
            final RecoveryTimer timer = this.getRecoveryTimer(err, true);
            final long time = timer.delayMs;
            if (time > 0L) {
                Logger.warn("ImsService", "IMS downs by an accident. starts recovery timer");
                this.scheduleRecovery(timer.type, time);
            } else {
                Logger.error("ImsService", "IMS downs by an accident. No Recovery. notice=[" + notice + "]");
            }
        } else if (type != 14 && type != 15) {
            // Type 11 recomputes the push user start, and type 0 marks the stack idle, which may
            // start an idle timer.
            if (type == 11) {
                this.updatePushStart();
            } else if (type == 0) {
                this.setIdleState(true);
            }
        } else if (ContactsAccessChecker.isPushType(imsStatus) && ContactsAccessChecker.getVersion(imsStatus) > 2) {
            if (this.isRecoveryEnabled()) {
                if (err != null) {
                    final long time = this.getRecoveryTimer(err, true).delayMs;
                    if (time > 0L) {
                        final long delay = time - System.currentTimeMillis();
                        Logger.warn("ImsService", "IMS downs. starts recovery timerx [" + delay + "].");
                        this.cancelRecoveryAlarm();
                        this.framework.startRecoveryTimer(delay);
                    }
                }
            } else {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("ImsService", "skip recovery,recovery disabled");
                }
                // With recovery disabled, both the service alarm and the framework's timer are
                // stopped, so nothing restarts the stack on its own.
                this.cancelRecoveryAlarm();
                this.framework.stopRecoveryTimer();
            }
        } else if (ContactsAccessChecker.isLegacyType(imsStatus) && err != null) {
            final long time = this.getRecoveryTimer(err, true).delayMs;
            if (time > 0L) {
                final long delay = time - System.currentTimeMillis();
                Logger.warn("ImsService", "IMS downs. starts recovery timer [" + delay + "].");
                this.cancelRecoveryAlarm();
                this.framework.startRecoveryTimer(delay);
            }
        }
    }


    protected void finishService() {
        Logger.info("ImsService", "finish");
        // finishing is set first, so handleMessage discards queued messages and onDestroy shows
        // the stop toast.
        this.finishing = true;
        this.cancelAllNotifications();
        this.stopSelf();
    }


    protected int getNetworkState() {
        final ImsFramework fw = this.framework;
        if (fw == null) {
            return -1;
        }
        return fw.getIntProperty(ImsFramework.PROP_CONNECTION_STATE);
    }


    protected void notifyNetworkUnavailable() {
        if (ContactsAccessChecker.isPushType(this.framework.getIntProperty(ImsFramework.PROP_SPEC_MODE))) {
            this.notifyBeagle(new ConnectionNotice(this.getNoticeIconId(3), this.getText(ResourceIds.TlsDefaults.networkUnavailableTicker()),
                    this.getText(ResourceIds.TlsDefaults.networkUnavailableText()), this.intentFactory.createDefaultIntent()));
        }
    }


    /**
     * The address goes to the framework, then the network is marked connected, then the address is
     * stored under beagle 1245193.
     */
    protected void updateLocalAddress(final InetAddress address) throws ConfigException {
        this.framework.setAddress("framework", 262145, address);
        this.sendNetworkConnected(1);
        try {
            this.settingsStore.setString("beagle", 1245193, address.getHostAddress());
        } catch (final Exception e) {
            Logger.debug("ImsService", "updateLocalAddress. rescue route");
            try {
                // 設定項目が無い場合は登録してから保存する.
                new SettingsHandler(this)
                        .saveSetting(new ImsSettingsItem.Builder("beagle", 1, 1245193, "S_LOCAL_IPV4_ADDR", 11)
                        .setRestart(false).setDefaultString(null).build());
                this.settingsStore.setString("beagle", 1245193, address.getHostAddress());
            } catch (final Exception e2) {
                Logger.warn("ImsService", "updateLocalAddress. rescue route failed", e2);
            }
        }
    }


    @Override
    public void handleMessage(final Message msg) {
        // After finishService, queued messages are discarded and stopSelf is called again.
        if (this.isServiceFinishing()) {
            Logger.info("ImsService", "handleMessage: IMS service is finishing. Call stopSelf");
            this.stopSelf();
            return;
        }
        // msg.what holds the ServiceMessage ordinal, so reordering the enum changes which handler
        // runs.
        final ServiceMessage msgIndex = ServiceMessage.values()[msg.what];
        final int arg1 = msg.arg1;
        try {
            switch (msgIndex) {
            case ON_CREATE:
                this.onCreateProcess();
                break;
            case ON_START_COMMAND:
                this.onStartProcess((Intent) msg.obj, msg.arg1, msg.arg2);
                break;
            case START_FRAMEWORK:
                this.startFrameworkInstance();
                break;
            case PENDING_REQUEST:
                this.handlePendingRequest((Intent) msg.obj);
                break;
            case TRY_REGISTERING:
                this.tryRegister();
                break;
            case ALARM:
                this.scheduler.onIntentReceived((Intent) msg.obj);
                break;
            case SETTINGS_CHANGED:
                this.onSettingsChanged((Boolean) msg.obj);
                break;
            case NET_CONNECTED:
                this.onNetworkConnected((NetworkInfo2) msg.obj);
                break;
            case NET_DISCONNECTED:
                this.onNetworkDisconnected((NetworkInfo2) msg.obj);
                break;
            case NET_RECONNECTED:
                final NetworkStatusPair netStat = (NetworkStatusPair) msg.obj;
                this.onNetworkReconnected(netStat.oldStatus, netStat.newStatus);
                break;
            case IMS_START:
                this.startImsRequest();
                break;
            case IMS_STOP:
                this.stopImsRequest();
                break;
            case IMS_QUICK_STOP:
                this.onQuickStopRequest();
                break;
            case IMS_HALT:
                this.onHaltRequest(arg1);
                break;
            case IMS_RESTART:
                this.restartIms();
                break;
            default:
                break;
            }
        } catch (final Exception e) {
            if (!this.isServiceFinishing()) {
                throw e;
            }
            Logger.warn("ImsService", "Failed to handleMessage on finish.", e);
        }
    }


    @Override
    public boolean sendBusStatus(final int status) {
        // Returns false once onDestroy has cleared the bus manager.
        final MasterBusMgr mgr = this.masterBus;
        if (mgr != null) {
            return mgr.getMasterBus().sendStatus(status);
        }
        return false;
    }


    protected void notifyNetworkAvailable() {
        if (ContactsAccessChecker.isPushType(this.framework.getIntProperty(ImsFramework.PROP_SPEC_MODE))) {
            this.notifyBeagle(new ConnectionNotice(this.getNoticeIconId(0), this.getText(ResourceIds.TlsDefaults.registeredTicker()),
                    this.getText(ResourceIds.TlsDefaults.registeredText()), this.intentFactory.createDefaultIntent()));
        }
    }


    @Override
    public Object getConfigValue(final String enablerId, final int key) {
        final int dbKey;
        // Framework key 196616 is read from stored key 327681, while the original key still
        // decides the conversion below. Example: a read of 196616 returns the stored 327681 value
        // as a String.
        if ("framework".equals(enablerId) && 196616 == key) {
            dbKey = 327681;
        } else {
            dbKey = key;
        }
        final Object value = PlatformServices.getSetting(this, enablerId, dbKey);
        // A missing value returns null with a warning and skips any parsing.
        if (value == null) {
            Logger.warn("ImsService", "No value found in db,enablerId=[" + enablerId + "],key=[" + dbKey + "]");
            return null;
        }
        // Some keys are parsed from their stored strings before they are returned. Every other
        // value is returned as stored.
        if ("framework".equals(enablerId)) {
            if (key == 65537) {
                return ContactsAccessChecker.parse((String) value);
            }
            if (key == 196612) {
                return ImsSettingsAdapter.replaceVersionName(this, (String) value);
            }
            if (key == 196616) {
                return value.toString();
            }
        } else if ("framework.core".equals(enablerId)) {
            switch (key) {
            case 65538:
                return CoreConfig.parse((String) value);
            case 65541:
            case 65542:
                return ListValueMapper.parse((String) value);
            default:
                break;
            }
        }
        return value;
    }


    public int getEnablerState(final String enablerId) {
        // -100 stands for either no framework yet or no such enabler.
        if (this.framework == null) {
            Logger.info("ImsService", "getEnablerState: framework is not initialized yet.");
            return -100;
        }
        if ("framework".equals(enablerId)) {
            return this.framework.getState();
        }
        final EnablerBase enabler = this.framework.getEnabler(enablerId);
        if (enabler != null) {
            return enabler.getState();
        }
        Logger.info("ImsService", "getEnablerState: enabler doesn't exist.");
        return -100;
    }


    @Override
    public void onFrameworkError(final BusMessage msg) {
        // Only bus error type 1 is logged, reported as core error -7.
        if (msg.getType() == 1) {
            this.logEnablerError(new EnablerError("framework.core", -7));
        }
    }


    public ImsFramework getFramework() {
        return this.framework;
    }


    protected void onReceiveBroadcast(final Context context, final Intent intent) {}


    @Override
    public boolean isEnablerAllowed(final String name) {
        return true;
    }


    /***
     * ネットワーク接続.
     *
     * @param nstat
     *            取得したネットワーク接続情報
     */
    protected void onNetworkConnected(final NetworkInfo2 nstat) {
        // Records the status, pushes the new local address into the framework and settings, and
        // stops the framework's own recovery timer. After that comes the decision whether to
        // start.
        Logger.debug("ImsService", "onConnected; nstat=[" + nstat + "]");
        this.networkStatus = nstat;
        try {
            final InetAddress address = AddressParser.parse(nstat.getLocalAddress());
            Logger.info("ImsService", "local addr=[" + address + "]");
            if (this.framework == null) {
                Logger.warn("ImsService",
                        "ignore onConnected event because of the unexpected internal state. framework=[null]");
                return;
            }
            this.updateLocalAddress(address);
            this.framework.stopRecoveryTimer();
            // networkRecoveryPending, set by handlePushStart, lets a push boot go ahead even when
            // recovery is otherwise disabled; it is used up here.
            if (!this.isRecoveryEnabled() && !this.networkRecoveryPending) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("ImsService", "onConnected; skip recovery,recovery disabled");
                }
                this.notifyNetworkAvailable();
                this.haltIms();
                return;
            }
            this.networkRecoveryPending = false;
            if (this.startEnabled) {
                final int state = this.getFrameworkState();
                // States 1, 2, 3, 6 and 7 refresh a running stack, and all other states start it,
                // the start optionally guarded by the subclass hook.
                if (state != 1 && state != 2 && state != 3 && state != 6 && state != 7) {
                    if (this.needsStartImsHook(this.framework)) {
                        Logger.info("ImsService", "onConnected; startIms hook is required");
                        if (this.shouldStartIms(this.framework)) {
                            Logger.verbose("ImsService", "onConnected; startIms cont.");
                            this.startIms();
                        } else {
                            Logger.info("ImsService", "onConnected; skip startIms");
                        }
                    } else {
                        this.startIms();
                    }
                } else {
                    this.refreshIms();
                }
            } else {
                Logger.info("ImsService", "onConnected; skip to start IMS");
            }
        } catch (final UnknownHostException e) {
            Logger.warn("ImsService", "onConnected; failed to update local address", e);
        } catch (final ConfigException e) {
            Logger.warn("ImsService", "onConnected; failed to update local address", e);
        }
    }


    @Override
    public CryptoContext createCipher(final byte[] callId, final byte[] info) {
        return this.securityHelper.createCipher(callId, info);
    }


    /**
     * アイドルタイマーのタイムアウト値.
     *
     * @param id
     *            タイマーID.
     * @return タイムアウト(秒). 負の値の場合はタイマーを起動しない.
     */
    protected int getIdleTimeoutFor(final int id) {
        // In push mode, ids 1 and 2 use the configured timeout unless a call is up (VoIP connected
        // with a dialog), which gives -1 and no timer. Id 3 fires at once (0 s), id 4 after 8 s,
        // and other ids use the configured timeout. Outside push mode every id uses the configured
        // timeout.
        if (ContactsAccessChecker.isPushType(this.framework.getIntProperty(ImsFramework.PROP_SPEC_MODE))) {
            if (id != 1 && id != 2) {
                if (id != 3) {
                    if (id != 4) {
                        return this.getIdleTimeout();
                    }
                    return 8;
                }
                return 0;
            }
            if (this.isVoipEnablerConnected() && this.hasActiveDialogs()) {
                return -1;
            }
            return this.getIdleTimeout();
        }
        return this.getIdleTimeout();
    }


    /**
     * Runs on the handler thread and finishes the setup onCreate put off: security helper,
     * settings adapter, settings load and observer, core listener, first notice, enabler records,
     * alarm and lock helpers, and receivers. It ends by broadcasting registering false and
     * clearing the static push on/off intent.
     */
    public void onCreateProcess() {
        Logger.debug("ImsService", "onCreateProcess: start");
        this.firstBoot = true;
        final CoreEnabler core = CoreEnabler.getInstance(this.framework);

        onFrameworkReady(this.framework);

        if (this.platformSupported()) {
            BridgeEnabler.install(this.framework);
        }

        this.masterBus.setBusConfig(this.framework.getBusConfig());
        this.securityHelper = new SecurityHelper();
        (this.frameworkController = new ImsSettingsAdapter(this.framework, this.securityHelper, this)).initSettings();
        this.framework.setCredentials(this.securityHelper);
        // Tells the hook whether this instance was launched by a push on/off restart, before the
        // static intent is cleared at the end.
        this.onImsSettingsInitialized(pendingPushOnOffIntent != null);

        try {
            // A bad configuration here is only logged, so creation goes on.
            this.loadSettings();
        } catch (final ConfigException e) {
            Logger.warn("ImsService", "illegal config", e);
        }

        // Observer callbacks are delivered on the looper of the thread running this method.
        final ImsSettingsObserver observer = this.settingsObserver = new ImsSettingsObserver(new Handler(Looper.myLooper()));
        this.settingsStore.registerObserver(observer);
        core.setListener(new CoreEnablerListener());
        // Without an address under 262147, and outside managed spec modes, the first notice
        // becomes the resolver's error notice for code -7 if it provides one.
        if (this.framework.getAddress("framework", 262147) == null && !ContactsAccessChecker.isManaged(this.framework.getIntProperty(ImsFramework.PROP_SPEC_MODE))) {
            final ConnectionNotice pending = this.intentFactory.buildErrorNotice(new EnablerError("framework.core", -7));
            if (pending != null) {
                this.foregroundNotice = pending;
            }
        }
        this.notifyBeagle(this.foregroundNotice);

        final Enabler[] enablers = this.intentFactory.getFeatures();
        if ((enablers != null) && (enablers.length > 0)) {
            final EnablerStore store = this.framework.getEnablerStore();
            try {
                for (int i = 0; i < enablers.length; i++) {
                    store.saveEnabler(enablers[i]);
                }
            } catch (final IOException err) {
                Logger.error("ImsService", "Failed to store enabler info", err);
            }
        }

        final String alarmAction = ServiceActions.alarm;
        // schedule() and ALARM handling depend on this scheduler, so idle and recovery-revoke
        // timers cannot be scheduled before this message runs.
        this.scheduler = AlarmScheduler.getInstance(1, alarmAction, this);
        this.alarmHelper = AlarmUtils.createAlarmSetter(this.alarmManager);
        this.sessionHelper = WakeLockManager.getInstance(this);
        this.wifiLock = ActionConstants.createWifiLock(this, "ImsServiceWifiLock");

        final IntentFilter alarmFilter = new IntentFilter();
        alarmFilter.addAction(alarmAction);
        // The same receiver is registered up to three times with different filters. The single
        // unregisterReceiver in onDestroy removes all of them.
        ContextCompat.registerReceiver(this, this.imsReceiver, alarmFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        final IntentFilter filter = new IntentFilter();
        filter.addAction(ServiceActions.pendingRequest);
        filter.addAction(ServiceActions.requestUpdateRegistering);
        this.registerExtraReceivers(filter);
        ContextCompat.registerReceiver(this, this.imsReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        if (ContactsAccessChecker.isPushType(this.framework.getIntProperty(ImsFramework.PROP_SPEC_MODE))) {
            final IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            ContextCompat.registerReceiver(this, this.imsReceiver, screenFilter, ContextCompat.RECEIVER_EXPORTED);
        }

        Logger.info("ImsService", "sending broadcast. registering=[false]");
        final Intent intent = new Intent(ServiceActions.updateRegistering);
        intent.putExtra("registering", false);
        intent.setPackage(this.getPackageName());
        getIntentFactory().sendIntent(this, intent);

        pendingPushOnOffIntent = null;
        Logger.debug("ImsService", "onCreateProcess: end");
    }


    @Override
    public boolean releaseEnabler(final String name) {
        // Gives back the per-name lock taken by isEnabled or acquireEnabler; reports true when
        // per-enabler locks are off.
        if (this.isEnablerAvailable()) {
            return this.sessionHelper.release(name, 0);
        }
        return true;
    }


    protected int getIdleTimerId() {
        return this.idleTimerId;
    }


    /***
     * ネットワーク切断.
     *
     * @param nstat
     *            取得したネットワーク接続情報
     */
    protected void onNetworkDisconnected(final NetworkInfo2 nstat) {
        Logger.info("ImsService", "onDisconnected; nstat=[" + nstat + "]");
        // Marks the network disconnected (state 2) and updates the notice and status.
        this.networkStatus = nstat;

        final int imsStatus = this.framework.getIntProperty(ImsFramework.PROP_SPEC_MODE);
        try {
            if (this.framework != null) {
                this.sendNetworkConnected(2);
                this.notifyNetworkUnavailable();
                this.notifyFrameworkStatus();
            }
        } catch (final ConfigException e) {
            Logger.warn("ImsService", "onDisconnected; failed to update info", e);
        }

        // In push mode version 3 and later, or legacy mode, the framework keeps running while the
        // device still reports the network setting enabled. Otherwise, airplane mode included, IMS
        // is halted.
        if ((ContactsAccessChecker.isPushType(imsStatus) && ContactsAccessChecker.getVersion(imsStatus) > 2) || ContactsAccessChecker.isLegacyType(imsStatus)) {
            if (AddressParser.isNetworkEnabled(this)) {
                return;
            }
            Logger.info("ImsService", "onDisconnected; network setting is disabled (airplane mode)");
        }

        this.haltIms();
    }


    @Override
    public boolean acquireEnabler(final String name, final int flag) {
        if (this.isEnablerAvailable()) {
            // Uses the limited variant with the caller's flag; when per-enabler locks are off
            // nothing is acquired.
            return this.sessionHelper.acquireLimited(name, 0, flag);
        }
        return true;
    }


    protected String getIdleTimerName(final int id) {
        return "idle timeout timer";
    }


    protected void onInviteStarted() {}


    @Override
    public IBinder onBind(final Intent intent) {
        final String action = intent.getAction();
        Logger.info("ImsService", "onBind. action=[" + action + "]");

        // Three bind actions are served. A master-bus bind also queues START_FRAMEWORK, so the
        // framework starts when a slave enabler connects.
        if (ServiceActions.iBeagle.equals(action)) {
            return this.beagleBinder;
        } else if (ServiceActions.iUserInterface.equals(action)) {
            return this.voipBinder;
        } else if (EnablerActions.iMasterBusAction.equals(action)) {
            Logger.info("ImsService", "onBind. action=[" + action + "], enabler=[" + intent.getStringExtra("enablerId") + "]");
            // After onDestroy has cleared the bus manager, binds return null.
            if (this.masterBus == null) {
                Logger.info("ImsService", "no bus manager, service will be being being destroyed");
                return null;
            }

            this.sendMessage(ServiceMessage.START_FRAMEWORK, 0, 0, null);
            return this.masterBus.getBinder();
        } else {
            Logger.warn("ImsService", "onBind. unknown action=[" + action + "]");
            return null;
        }
    }


    @Override
    public void onCancel() {
        // With push on and no VoIP enabler connected, this queues a halt with reason 1000, which
        // handleHalt skips during a push call.
        this.canceled = true;
        Logger.info("ImsService", "isVoipEnablerConnected()=[" + this.isVoipEnablerConnected() + "], isPushEnabled()=[" + this.isPushEnabled() + "]");
        if (!this.isVoipEnablerConnected() && this.isPushEnabled()) {
            this.sendMessage(ServiceMessage.IMS_HALT, 1000, 0, null);
        }
    }


    @Override
    public void onCreate() {
        Logger.setLevel(10);
        Logger.info("ImsService", "onCreate");
        // Everything a binder or the framework needs is built here synchronously. The service goes
        // foreground at once, and the rest of setup is handed to the handler thread through
        // ON_CREATE.
        super.onCreate();

        this.settingsStore = new SettingsHandler(this);
        this.intentFactory = (ServiceResolver) ServiceLocator.get(1);
        (this.masterBus = new MasterBusMgr(this)).getMasterBus().setBusListener(this);
        this.masterBus.getMasterBus().setFrameworkHost(this);
        this.masterBus.setConnectionListener(new SlaveEnablerListener());

        this.imsBridge = this.intentFactory.createHandler();
        // The store is initialised only after the framework that uses it exists, and the
        // transaction listener starts counting INVITEs from here on.
        final ImsFramework fw = this.framework = new ImsFramework(this, this.masterBus.getMasterBus(), this.imsBridge);
        this.imsBridge.initialize(fw);
        this.framework.addTransactionListener(this.transactionListener);

        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.powerManager = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        this.usageStatsManager = (UsageStatsManager) this.getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
        this.alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        this.startForegroundInitial();

        this.handlerThread = new ImsServiceThread(this, this, ImsService.initialMessages);
        this.sendMessage(ServiceMessage.ON_CREATE, 0, 0, null);
    }


    @Override
    public void onDestroy() {
        Logger.info("ImsService", "onDestroy");
        // Each reference below is copied to a local and null-checked, because handler work that
        // has already started may still be using the fields.
        super.onDestroy();
        this.framework.removeTransactionListener(this.transactionListener);
        // finishing tells a requested finish (stop toast shown) apart from a destroy started
        // elsewhere; either way it is set before the thread quits, so late messages are dropped.
        if (this.isServiceFinishing()) {
            this.showStopToast();
        } else {
            this.finishing = true;
        }
        final ImsServiceThread thread = this.handlerThread;
        if (thread != null) {
            thread.quit();
            this.handlerThread = null;
        }
        final SettingsHandler store = this.settingsStore;
        if (store != null) {
            final ImsSettingsObserver observer = this.settingsObserver;
            if (observer != null) {
                store.unregisterObserver(observer);
            }
        }
        final MasterBusMgr mgr = this.masterBus;
        if (mgr != null) {
            mgr.stop();
        }
        final EnablerStore bridge = this.imsBridge;
        if (bridge != null) {
            bridge.stop();
        }
        final NetworkMonitor monitor = this.networkMonitor;
        if (monitor != null) {
            monitor.stop();
        }
        final ImsFramework fw = this.framework;
        if (fw != null) {
            fw.halt();
            this.framework.dispose();
        }
        Logger.verbose("ImsService", "stopForeground(onDestroy)");
        this.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        final BroadcastReceiver receiver = this.imsReceiver;
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
        final PendingIntent alarmIntent = this.recoveryAlarmIntent;
        if (alarmIntent != null) {
            alarmIntent.cancel();
        }
        // While a push on/off relaunch is pending, notifications are left in place for the next
        // instance.
        if (pendingPushOnOffIntent == null) {
            this.cancelAllNotifications();
        }
        // With per-enabler locks, every lock and alarm is cleared; otherwise only the service's
        // own lock is given back.
        if (this.isEnablerAvailable()) {
            final WakeLockManager locks = this.sessionHelper;
            if (locks != null) {
                locks.releaseAll();
            }
            final AlarmScheduler alarms = this.scheduler;
            if (alarms != null) {
                alarms.clear();
            }
        } else {
            final WakeLockManager locks = this.sessionHelper;
            if (locks != null) {
                locks.release("ImsService", 0);
            }
        }
        this.releaseWifiLock();
        final ImsSettingsAdapter controller = this.frameworkController;
        if (controller != null) {
            controller.clear();
        }
        final ImsFramework current = this.framework;
        if (current != null) {
            final CoreEnabler core = (CoreEnabler) current.getEnabler("framework.core");
            if (core != null) {
                core.setListener(null);
            }
            this.framework.setFrameworkListener(null);
        }
        // References are cleared so late callbacks that null-check find nothing. The relaunch for
        // a push on/off restart runs last, after the teardown.
        this.networkMonitor = null;
        this.notificationManager = null;
        this.masterBus = null;
        this.imsBridge = null;
        this.settingsStore = null;
        this.settingsObserver = null;
        this.securityHelper = null;
        this.recoveryAlarmIntent = null;
        this.alarmManager = null;
        this.wifiLock = null;
        this.lastNotification = null;
        this.imsReceiver = null;
        this.framework = null;
        this.mainHandler = null;
        Logger.info("ImsService", "onDestroy end");
        this.doPushOnOffRestart();
    }


    @Override
    public void onRebind(final Intent intent) {
        Logger.info("ImsService", "onRebind. action=[" + intent.getAction() + "]");
    }


    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread and only filters and queues. The real work happens in
        // onStartProcess on the handler thread.
        int result = Service.START_NOT_STICKY;
        boolean doPushForeground = true;
        // On redelivery, only start intents with no cause or a cause of auto, user or recover are
        // accepted. Others drop the stored recovery alarm reference and are not redelivered again.
        if ((flags & Service.START_FLAG_REDELIVERY) == Service.START_FLAG_REDELIVERY) {
            Logger.warn("ImsService", "Restart service: " + intent);
            if (!ServiceActions.startService.equals(intent.getAction())) {
                Logger.warn("ImsService", "Ignore the restart intent. returns: 2");
                return Service.START_NOT_STICKY;
            }
            if (intent.hasExtra("cause")) {
                final String cause = intent.getStringExtra("cause");
                Logger.warn("ImsService", "has cause: " + cause);
                if (!"auto".equals(cause) && !"user".equals(cause) && !"recover".equals(cause)) {
                    Logger.warn("ImsService", "Ignore the restart intent. returns: 2");
                    synchronized (this) {
                        this.recoveryAlarmIntent = null;
                        return Service.START_NOT_STICKY;
                    }
                }
            }
        } else if (ServiceActions.startService.equals(intent.getAction())) {
            final String cause = intent.getStringExtra("cause");
            // In push mode a push or user cause marks a push process and arms pushTimeoutRunnable;
            // other causes leave both alone.
            if (this.isPushEnabled()) {
                if (!"push".equals(cause) && !"user".equals(cause)) {
                    doPushForeground = false;
                }
                Logger.verbose("ImsService", "onStartCommand cause: " + cause + " doPushForeground: " + doPushForeground);
                if (doPushForeground) {
                    this.setPushProcess(cause);
                    final String extension = PreferenceReader.resolve(this.getString(ResourceIds.TlsDefaults.pushTimeoutExtension()));
                    // The timeout is framework.core 65554 seconds plus the extension resource.
                    // Example: 60 + 30 posts after 90000 ms. A non-numeric extension makes
                    // Integer.valueOf throw.
                    final int timeout = this.settingsStore.readInt("framework.core", 65554) + Integer.valueOf(extension).intValue();
                    // Removing first keeps at most one timeout pending, so a new push start
                    // extends the window.
                    this.mainHandler.removeCallbacks(this.pushTimeoutRunnable);
                    this.mainHandler.postDelayed(this.pushTimeoutRunnable, timeout * 1000L);
                }
            }
        }
        this.sendMessage(ServiceMessage.ON_START_COMMAND, flags, startId, intent);
        // Redelivery is requested only while push is off; in push mode a killed service is not
        // restarted with the intent.
        if (!this.isPushEnabled()) {
            result = Service.START_REDELIVER_INTENT;
        }
        Logger.debug("ImsService", "onStartCommand flags: " + flags + " startId: " + startId + " returns: " + result);
        return result;
    }


    @Override
    public boolean onUnbind(final Intent intent) {
        Logger.info("ImsService", "onUnbind. action=[" + intent.getAction() + "]");
        final String action = intent.getAction();
        // Only a master-bus unbind removes the departing slave enabler from the bus.
        if (EnablerActions.iMasterBusAction.equals(action)) {
            final String enablerId = intent.getStringExtra("enablerId");
            Logger.info("ImsService", "onUnbind. action=[" + action + "], enabler=[" + enablerId + "]");
            final MasterBusMgr mgr = this.masterBus;
            if (mgr != null) {
                mgr.removeSlave(enablerId);
            }
        }
        // Returning false means onRebind is not called for later binds.
        return false;
    }


    @Override
    public void onDialogState(final DialogStateNotice notice) {
        Logger.verbose("ImsService", "onDialogState: notice=[" + notice + "]");
        // While shouldRetry holds, an active dialog state shows the resolver's setup notice, and
        // state 0 brings back the last status notice.
        if (this.intentFactory.shouldRetry()) {
            if (notice.getState() != 0) {
                final ConnectionNotice dialNotice = this.intentFactory.getSetupNotice(this, notice);
                if (dialNotice != null) {
                    this.showDialogNotice(dialNotice);
                }
            } else {
                this.dialogNotification = null;
                this.notifyBeagle(this.lastNotification);
            }
        }

        final int state = notice.getState();
        // States 1, 2 and 3 record the dialog and stop the idle timer. States 1 and 2 in push mode
        // also drop the foreground notice and the push reason. State 0 forgets the dialog, starts
        // timer 3 when none remain, and in push mode leaves the foreground.
        if (state != 0) {
            if (state != 1 && state != 2) {
                if (state != 3) {
                    return;
                }
            } else if (this.isPushEnabled()) {
                this.cancelForegroundNotification();
                this.setPushProcess(null);
                this.onPushDialogStarted();
            }
            addActiveDialog(notice.getDialogId());
            this.stopIdleTimer();
        } else {
            removeActiveDialog(notice.getDialogId());
            if (!this.hasActiveDialogs()) {
                // Timer 3 fires after 0 s in push mode, so the last dialog ending leads straight
                // to an idle halt check.
                this.startIdleTimer(3);
            }
            if (this.isPushEnabled()) {
                Logger.verbose("ImsService", "stopForeground(onDialogState)");
                this.cancelForegroundNotification();
                this.setPushProcess(null);
                this.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            }
        }
    }


    protected ServiceResolver getIntentFactory() {
        return this.intentFactory;
    }


    public void onImsSettingsInitialized(final boolean pushOnOffRestarting) {
        Logger.debug("ImsService", "onImsSettingsInitialized isPushOnOffRestarting: " + pushOnOffRestarting);
    }


    @Override
    public CallDetails createCallDetails(final String uri, final String fromUri, final String type, final boolean decrypt) {
        return this.securityHelper.createCallDetails(uri, fromUri, type, decrypt);
    }


    protected ConnectionNotice getLastNotification() {
        return this.lastNotification;
    }


    protected void onInviteFinished() {}


    /**
     * 通知アイコンのリソースの取得.
     *
     * @param type
     *            通知アイコンの種別. 0:登録済み, 1:未登録, 2:接続中, 3:ネットワーク無し
     *
     * @return リソースID.
     */
    protected int getNoticeIconId(final int type) {
        // A negative id from the resolver means none was given, so a built-in fallback icon is
        // used. Unknown types give -1.
        int id;
        switch (type) {
        case 0:
            id = this.intentFactory.getServiceId();
            if (id < 0) {
                id = ResourceIds.Fallbacks.registeredIcon();
            }
            break;

        case 1:
            id = this.intentFactory.getUnsetValue();
            if (id < 0) {
                id = ResourceIds.Fallbacks.unregisteredIcon();
            }
            break;

        case 2:
            id = this.intentFactory.getServiceType();
            if (id < 0) {
                id = ResourceIds.Fallbacks.connectingIcon();
            }
            break;

        case 3:
            id = this.intentFactory.getFallbackId();
            if (id < 0) {
                id = ResourceIds.Fallbacks.networkUnavailableIcon();
            }
            break;
        default:
            id = -1;
        }
        return id;
    }


    protected void registerExtraReceivers(final IntentFilter filter) {}


    /**
     * All notifications share id 1, so each status or dialog notice replaces the previous one.
     */
    protected int getForegroundId() {
        return 1;
    }


    /**
     * 待ち受けによる起動.
     */
    protected void handlePushStart() {
        // On first boot, or in any state other than 1, 2, 3, 6 and 7, the push start sets
        // networkRecoveryPending and boots. In state 3 it restarts timer 1 and refreshes the core
        // registration. States 1, 2, 6 and 7 are left alone.
        final int state = this.getFrameworkState();
        if (Logger.isDebugEnabled()) {
            Logger.debug("ImsService", "onPush,frameworkState=[" + FrameworkStateFormatter.format(state) + "],first=[" + this.firstBoot + "]");
        }
        if (this.firstBoot) {
            this.networkRecoveryPending = true;
            this.startEnabled = true;
            this.bootIms();
        } else if (state != 1 && state != 2) {
            if (state != 3) {
                if (state != 6 && state != 7) {
                    this.networkRecoveryPending = true;
                    this.startEnabled = true;
                    this.bootIms();
                }
            } else {
                // The cancel is needed because startIdleTimerWithDelay never replaces a running
                // task.
                this.cancelIdleTimer();
                this.startIdleTimer(1);
                final CoreEnabler core = (CoreEnabler) this.framework.getEnabler("framework.core");
                if (core != null) {
                    // The timestamp lets onIdleTimeout extend a timer that expires within 5 s of
                    // this refresh.
                    this.lastIdleExit = System.currentTimeMillis();
                    core.refreshRegistration();
                }
            }
        }
    }


    @Override
    public ScheduledFuture<?> schedule(final Runnable r, final long delay, final TimeUnit unit) {
        // Depends on the scheduler created in onCreateProcess.
        return this.scheduler.schedule(r, delay, unit);
    }


    protected void onPushTimeout() {}


    protected String getPushProcessReason() {
        return this.pushProcessReason;
    }


    protected void onReceiveError(final EnablerError err) {
        Logger.debug("ImsService", "onReceiveError");
    }


    /**
     * The default name for the VoIP slave; SlaveEnablerListener and isVoipEnablerConnected both
     * compare against it.
     */
    protected String getVoipEnablerName() {
        return "spitz.call";
    }


    /***
     * ネットワーク変更.
     *
     * @param pstat
     *            旧状態
     * @param nstat
     *            新状態
     */
    protected void onNetworkReconnected(final NetworkInfo2 pstat, final NetworkInfo2 nstat) {
        Logger.info("ImsService", "onReconnected; pstat=[" + pstat + "] => nstat=[" + nstat + "]");
        this.networkStatus = nstat;
        final boolean addressChanged;
        final InetAddress currentAddress = this.framework.getAddress("framework", 262145);
        // The address is updated only if it differs from the framework's, compared as host-address
        // text. addressChanged is set even if the update then fails.
        if (currentAddress == null || !nstat.getLocalAddress().equals(currentAddress.getHostAddress())) {
            Logger.info("ImsService", "onReconnected; IP address has been updated");
            try {
                final InetAddress address = AddressParser.parse(nstat.getLocalAddress());
                Logger.info("ImsService", "local addr=[" + address + "]");
                this.updateLocalAddress(address);
            } catch (final UnknownHostException e) {
                Logger.warn("ImsService", "onReconnected; failed to update local address", e);
            } catch (final ConfigException e) {
                Logger.warn("ImsService", "onReconnected; failed to update local address", e);
            }
            addressChanged = true;
        } else {
            addressChanged = false;
        }
        // With recovery disabled, the registered notice is shown and the stack halts, whatever the
        // state.
        if (!this.isRecoveryEnabled()) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ImsService", "onReconnected; skip recovery, recovery disabled");
            }
            this.notifyNetworkAvailable();
            this.haltIms();
            return;
        }
        if (this.startEnabled) {
            final int state = this.getFrameworkState();
            // States 1 and 2 always refresh, as do 6 and 7. State 3 refreshes and other states
            // start, but only after an address change.
            if (state != 1 && state != 2) {
                if (state == 3) {
                    if (addressChanged) {
                        this.refreshIms();
                    }
                    return;
                }
                if (state != 6 && state != 7) {
                    if (addressChanged) {
                        this.startIms();
                    }
                    return;
                }
            }
            this.refreshIms();
        } else {
            Logger.info("ImsService", "onReconnected; skip to start IMS");
        }
    }


    protected void haltIms() {
        Logger.info("ImsService", "haltIms");
        // The locks, recovery alarm and idle timer are cleaned up before halting. With no
        // framework, only that cleanup runs.
        if (!this.isEnablerAvailable()) {
            this.sessionHelper.release("ImsService", 0);
        }
        this.releaseWifiLock();
        this.cancelRecoveryAlarm();
        this.setIdleState(false);
        final ImsFramework fw = this.framework;
        if (fw != null) {
            fw.halt();
        }
    }


    /**
     * Filters start intents. With push on, or after first boot, a redelivered start is ignored.
     * After first boot, a start with a cause other than user or push is ignored while the
     * connecting notice shows. handleMessage ignores the return value.
     */
    public int onStartProcess(final Intent intent, final int flags, final int startId) {
        try {
            Logger.debug("ImsService", "onStartProcess: start");
            final String action = intent.getAction();
            Logger.info("ImsService", "onStartProcess: action=[" + action + "], flags=[" + flags + "], startId=[" + startId + "]");
            if (ServiceActions.startService.equals(action)) {
                final String cause = intent.getStringExtra("cause");
                final boolean redelivered = (flags & Service.START_FLAG_REDELIVERY) == Service.START_FLAG_REDELIVERY;
                if (redelivered && this.isPushEnabled()) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("ImsService", "ignore redelivered ACTION_IMS_START intent,cause=[" + cause + "]");
                    }
                    return Service.START_REDELIVER_INTENT;
                }
                if (!this.firstBoot) {
                    if (redelivered) {
                        Logger.debug("ImsService", "ignore the restart ACTION_IMS_START intent");
                        return Service.START_REDELIVER_INTENT;
                    }
                    if (!"user".equals(cause) && !"push".equals(cause)) {
                        final ConnectionNotice last = this.lastNotification;
                        if (last != null && last.getIcon() == this.getNoticeIconId(2)) {
                            Logger.debug("ImsService", "ignore the ACTION_IMS_START intent on connecting");
                            return Service.START_REDELIVER_INTENT;
                        }
                    }
                }
            }
            this.handleStartAction(intent);
        } finally {
            Logger.debug("ImsService", "onStartProcess: end");
        }
        return Service.START_REDELIVER_INTENT;
    }


    protected void handleHalt(final int reason) {
        // Reason 1000, used by idle timeouts and onCancel, is skipped during a push call or push
        // process. Any other reason always halts.
        if (1000 == reason && this.isOnPushCall()) {
            Logger.info("ImsService", "skip haltIms: isOnPushCall");
            return;
        }
        this.haltIms();
    }


    protected void onVoipEnablerDisconnected() {
        Logger.info("ImsService", "onVoipEnablerDisconnected");
        try {
            // In push mode with dialogs still recorded, timer 3 is started. Any failure here is
            // logged so the pending restart below still runs.
            if (ContactsAccessChecker.isPushType(this.framework.getIntProperty(ImsFramework.PROP_SPEC_MODE)) && this.hasActiveDialogs()) {
                this.startIdleTimer(3);
            }
        } catch (final Throwable e) {
            Logger.warn("ImsService", "failed to process onVoipEnablerDisconnected", e);
        }
        // A restart blocked by updateRestartTime runs once no dialogs remain.
        if (!this.hasActiveDialogs() && this.restartBlocked) {
            this.restartBlocked = false;
            Logger.info("ImsService", "do pending restart.");
            this.restartService();
        }
    }


    /**
     * 起動インテントの処理.
     *
     * @param startIntent
     *            起動インテント.
     */
    protected void handleStartAction(Intent startIntent) {
        final String action = startIntent.getAction();
        Logger.debug("ImsService", "handleStart: action=[" + action + "]");
        // Init only logs. Start, stop, quick stop, quick down, shutdown, restart and quick start
        // each set startEnabled their own way.
        if (ServiceActions.initService.equals(action)) {
            Logger.info("ImsService", "handleStart: init service");
        } else if (ServiceActions.startService.equals(action)) {
            final String reason = startIntent.getStringExtra("cause");
            Logger.info("ImsService", "handleStart: start service. cause=[" + reason + "]");
            boolean doStart = true;
            // After boot, an auto start is ignored in push mode and a boot_only start is always
            // ignored. A push start goes to handlePushStart.
            if ("auto".equals(reason)) {
                if (this.isPushEnabled() && !this.firstBoot) {
                    Logger.debug("ImsService", "handleStart: ims service has already been booted");
                    doStart = false;
                }
            } else if ("boot_only".equals(reason)) {
                if (!this.firstBoot) {
                    Logger.debug("ImsService", "handleStart: ims service has already been booted");
                    doStart = false;
                }
            } else if ("push".equals(reason)) {
                this.handlePushStart();
                return;
            }

            if (doStart) {
                this.startEnabled = true;
                Logger.info("ImsService", "sending broadcast. registering=[" + this.registering + "]");
                final Intent intent = new Intent(ServiceActions.updateRegistering);
                intent.putExtra("registering", this.registering);
                intent.setPackage(this.getPackageName());
                getIntentFactory().sendIntent(this, intent);

                try {
                    // The user flag is set for this thread only while bootIms and the startIms it
                    // calls are running, and the finally block resets it.
                    this.setUserActionStart("user".equals(reason));
                    this.bootIms();
                } finally {
                    this.setUserActionStart(false);
                }
            }
        } else if (ServiceActions.stopService.equals(action)) {
            Logger.info("ImsService", "handleStart: stop service");
            this.startEnabled = false;
            this.stopIms();
        } else if (ServiceActions.quickStopService.equals(action)) {
            Logger.info("ImsService", "handleStart: stop service in quick mode");
            this.startEnabled = false;
            this.quickStopIms();
        } else if (ServiceActions.quickDownService.equals(action)) {
            Logger.info("ImsService", "handleStart: quick stop then shutdown the service");
            this.startEnabled = false;

            try {
                // Sleeps on the handler thread for the requested delay, which holds up other
                // messages. It then sets framework ints 65556 to 0 and 65557 to 3000 and stops
                // gracefully; shutdownOnStop makes onFrameworkNotice finish the service when the
                // stop completes.
                long delay = startIntent.getLongExtra("delay", -1L);
                if (delay > 0L) {
                    Logger.info("ImsService", "handleStart: quick stop delay=[" + delay + "]");
                    Thread.sleep(delay);
                }
                this.framework.setInt("framework", 65556, 0);
                this.framework.setInt("framework", 65557, 3000);
                this.shutdownOnStop = true;
                this.stopIms();
            } catch (final Exception err) {
                Logger.warn("ImsService", "handleStart: failed to stop ImsService. halt and down", err);
                this.haltIms();
                this.finishService();
            }
        } else if (ServiceActions.shutdownService.equals(action)) {
            Logger.info("ImsService", "handleStart: shutdown service");
            this.startEnabled = false;
            this.haltIms();
            this.finishService();
        } else if (ServiceActions.restartService.equals(action)) {
            Logger.info("ImsService", "handleStart: restart service");
            this.startEnabled = false;
            this.haltIms();
            // A restart halts first and boots again only if recovery is enabled; otherwise the
            // stack stays down with startEnabled false.
            if (!this.isRecoveryEnabled()) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("ImsService", "handleStart: skip restarting service, recovery disabled");
                }
                return;
            }

            this.startEnabled = true;
            this.bootIms();
        } else if (ServiceActions.quickStartService.equals(action)) {
            Logger.info("ImsService", "handleStart: quick start service");
            this.quickStartIms();
        } else {
            Logger.warn("ImsService", "handleStart: unknown action. action=[" + action + "]");
        }
    }


    /**
     * 保留中の要求の処理.
     *
     * @param extraIntent
     *            要求インテント.
     */
    protected void handlePendingRequest(final Intent extraIntent) {
        final ImsFramework fw = this.framework;
        if (fw != null) {
            // The branch extra is passed to the bridge enabler. Nothing happens while no framework
            // or no bridge exists.
            final BridgeEnabler bridger = (BridgeEnabler) fw.getEnabler("framework.bridge");
            if (bridger != null) {
                bridger.processPendingRequest(extraIntent.getStringExtra("branch"));
            }
        }
    }


    /**
     * IMSの簡易停止.
     */
    protected void quickStopIms() {
        Logger.info("ImsService", "quickStopIms");
        // The cleanup matches haltIms, but the framework is quick-stopped instead of halted.
        if (!this.isEnablerAvailable()) {
            this.sessionHelper.release("ImsService", 0);
        }
        this.releaseWifiLock();
        this.cancelRecoveryAlarm();

        this.setIdleState(false);
        final ImsFramework fw = this.framework;
        if (fw != null) {
            fw.quickStop();
        }
    }


    /**
     * ネットワーク状態の変化をハンドラスレッドへ通知する.
     */
    private class NetworkStatusListener implements NetworkMonitor.NetworkMonitorListener {

        /**
         * Each callback only queues a message, so network handling runs on the handler thread in
         * order with the other messages.
         */
        @Override
        public void onDisconnected(final NetworkInfo2 nstat) {
            Logger.info("ImsService", "onDisconnected; nstat=[" + nstat + "]");
            ImsService.this.sendMessage(ServiceMessage.NET_DISCONNECTED, 0, 0, nstat);
        }


        @Override
        public void onNetworkChanged(final NetworkInfo2 pstat, final NetworkInfo2 nstat) {
            Logger.info("ImsService", "onReconnected; pstat=[" + pstat + "] => nstat=[" + nstat + "]");
            final ImsService service = ImsService.this;
            // Both statuses are wrapped in one object because a Message carries a single obj.
            service.sendMessage(ServiceMessage.NET_RECONNECTED, 0, 0, service.new NetworkStatusPair(pstat, nstat));
        }


        @Override
        public void onConnected(final NetworkInfo2 nstat) {
            Logger.debug("ImsService", "onConnected; nstat=[" + nstat + "]");
            ImsService.this.sendMessage(ServiceMessage.NET_CONNECTED, 0, 0, nstat);
        }

    }


    /**
     * スレーブアプリケーションの監視.
     */
    private class SlaveEnablerListener implements MasterBusMgr.ConnectionListener {

        @Override
        public void onDisconnect(final String name) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ImsService", "onSlaveEnablerDisconnected,enabler=[" + name + "]");
            }

            // Only the VoIP slave's departure matters, because it can unblock a pending restart
            // and start idle timer 3.
            if (ImsService.this.getVoipEnablerName().equals(name)) {
                ImsService.this.onVoipEnablerDisconnected();
            }
        }


        @Override
        public void onConnect(final String name) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ImsService", "onSlaveEnablerConnected,enabler=[" + name + "]");
            }
        }

    }


    /**
     * 設定値監視.
     */
    private class ImsSettingsObserver extends ContentObserver {

        public ImsSettingsObserver(final Handler handler) {
            super(handler);
        }


        @Override
        public void onChange(final boolean selfChange) {
            // Changes made by this process are skipped, so any SETTINGS_CHANGED sent from here
            // carries false.
            if (selfChange) {
                Logger.verbose("ImsService", "ImsSettingsObserver.onChange: skip self changing notification.");
                return;
            }

            ImsService.this.sendMessage(ServiceMessage.SETTINGS_CHANGED, 0, 0, selfChange);
        }

    }


    /**
     * CoreEnabler監視.
     */
    private class CoreEnablerListener implements CoreListener {

        /**
         * 回復処理通知.
         *
         * @param ce
         *            イベント.
         */
        private void handleRecoveryEvent(final CoreEvent ce) {
            // Legacy mode, level-1 events only. TXN_TIMEOUT turns a connecting notice into
            // unregistered and otherwise changes nothing. OK shows registered, and any other type
            // shows unregistered.
            if (ce.getLevel() == 1) {
                if ("TXN_TIMEOUT".equals(ce.getType())) {
                    if (ImsService.this.lastNotification != null && ImsService.this.getNoticeIconId(2) == ImsService.this.lastNotification.getIcon()) {
                        final ImsService service = ImsService.this;
                        service.notifyBeagle(new ConnectionNotice(service.getNoticeIconId(1), ImsService.this.getText(ResourceIds.TlsDefaults.unregisteredTicker()),
                                ImsService.this.getText(ResourceIds.TlsDefaults.unregisteredText()), ImsService.this.intentFactory.createDefaultIntent()));
                    }
                    return;
                }
                if ("OK".equals(ce.getType())) {
                    final ImsService service = ImsService.this;
                    service.notifyBeagle(new ConnectionNotice(service.getNoticeIconId(0), ImsService.this.getText(ResourceIds.TlsDefaults.registeredTicker()),
                            ImsService.this.getText(ResourceIds.TlsDefaults.registeredText()), ImsService.this.intentFactory.createDefaultIntent()));
                } else {
                    final ImsService service = ImsService.this;
                    service.notifyBeagle(new ConnectionNotice(service.getNoticeIconId(1), ImsService.this.getText(ResourceIds.TlsDefaults.unregisteredTicker()),
                            ImsService.this.getText(ResourceIds.TlsDefaults.unregisteredText()), ImsService.this.intentFactory.createDefaultIntent()));
                }
            }
        }


        /**
         * 登録処理.
         *
         * @param ce
         *            イベント.
         */
        private void handleRegistrationEvent(final CoreEvent ce) {
            // Push mode version 3 and later, level-1 events only. OK shows registered. Any other
            // type except TXN_TIMEOUT shows unregistered and sets registering to false unless the
            // VoIP enabler is connected, then broadcasts the value.
            if (ce.getLevel() == 1) {
                if ("TXN_TIMEOUT".equals(ce.getType())) {
                    return;
                }
                final boolean ok = "OK".equals(ce.getType());
                boolean registering = false;
                if (ok) {
                    final ImsService service = ImsService.this;
                    service.notifyBeagle(new ConnectionNotice(service.getNoticeIconId(0), ImsService.this.getText(ResourceIds.TlsDefaults.registeredTicker()),
                            ImsService.this.getText(ResourceIds.TlsDefaults.registeredText()), ImsService.this.intentFactory.createDefaultIntent()));
                } else {
                    final ImsService service = ImsService.this;
                    service.notifyBeagle(new ConnectionNotice(service.getNoticeIconId(1), ImsService.this.getText(ResourceIds.TlsDefaults.unregisteredTicker()),
                            ImsService.this.getText(ResourceIds.TlsDefaults.unregisteredText()), ImsService.this.intentFactory.createDefaultIntent()));
                    if (ImsService.this.isVoipEnablerConnected()) {
                        registering = ImsService.this.registering;
                    }
                    ImsService.this.registering = registering;
                    Logger.info("ImsService", "sending broadcast. registering=[" + registering + "]");
                    final Intent intent = new Intent(ServiceActions.updateRegistering);
                    intent.putExtra("registering", registering);
                    intent.setPackage(ImsService.this.getPackageName());
                    ImsService.this.getIntentFactory().sendIntent(ImsService.this, intent);
                }
            }
        }


        @Override
        public void onReceiveError(final EnablerError err) {
            Logger.debug("ImsService", "CoreEnablerListener.onReceiveError: err=[" + err + "]");
            ImsService.this.logEnablerError(err);
            ImsService.this.onReceiveError(err);
        }


        @Override
        public void onReceiveEvent(final CoreEvent ce) {
            Logger.debug("ImsService", "CoreEnablerListener.onReceiveEvent: ev=[" + ce + "]");
            // Level-1 event types are first logged as core errors -4, -2 and -99, then routed by
            // spec mode. Other modes show the core-error notice for any level-1 event.
            if (ce.getLevel() == 1) {
                if ("TXN_TIMEOUT".equals(ce.getType())) {
                    ImsService.this.logEnablerError(new EnablerError("framework.core", -4));
                } else if ("NETWORK_IO".equals(ce.getType())) {
                    ImsService.this.logEnablerError(new EnablerError("framework.core", -2));
                } else if ("GENERIC".equals(ce.getType())) {
                    ImsService.this.logEnablerError(new EnablerError("framework.core", -99));
                }
            }

            final int imsStatus = ImsService.this.framework.getIntProperty(ImsFramework.PROP_SPEC_MODE);
            if (ContactsAccessChecker.isPushType(imsStatus) && ContactsAccessChecker.getVersion(imsStatus) > 2) {
                this.handleRegistrationEvent(ce);
                return;
            }
            if (ContactsAccessChecker.isLegacyType(imsStatus)) {
                this.handleRecoveryEvent(ce);
                return;
            }
            if (ce.getLevel() == 1) {
                final ImsService service = ImsService.this;
                service.notifyBeagle(new ConnectionNotice(service.getNoticeIconId(1), ImsService.this.getText(ResourceIds.TlsDefaults.coreErrorTicker()),
                        ImsService.this.getText(ResourceIds.TlsDefaults.coreErrorText()), ImsService.this.intentFactory.createDefaultIntent()));
            }
        }


        @Override
        public void onNotice(final Notice notice) {
            Logger.debug("ImsService", "CoreEnablerListener.onNotice: notice=[" + notice + "]");
            // Only status notices from framework.core are handled. State 206 with framework.core
            // 131077 on copies 196625 into settings and 196619 and 196620 into the security
            // helper, then turns off auto-config.
            if (notice.getNoticeType() == 2) {
                final StatusNotice sn = (StatusNotice) notice;
                if ("framework.core".equals(sn.getSourceId())) {
                    if (sn.getCurrentState() == 0) {
                        if (sn.getCause() != null) {
                            Logger.warn("ImsService", "CoreEnabler has stopped. notice=[" + notice + "]");
                        }
                    } else if (sn.getCurrentState() == 206 && ImsService.this.framework != null
                            && ImsService.this.framework.getBoolean("framework.core", 131077)) {
                        final String coreValue = ImsService.this.framework.getString("framework.core", 196625);
                        final String primaryValue = ImsService.this.framework.getString("framework.core", 196619);
                        final String secondaryValue = ImsService.this.framework.getString("framework.core", 196620);
                        ImsService.this.settingsStore.setString("framework.core", 196625, coreValue);
                        ImsService.this.securityHelper.setPrimaryValue(primaryValue);
                        ImsService.this.securityHelper.setSecondaryValue(secondaryValue);
                        ImsService.this.framework.getAutoConfig().setEnabled(false);
                    }
                }
            }
        }

    }


    /**
     * 復旧タイマー.
     */
    protected class RecoveryTimer {

        /**
         * Type 0 goes with -1 for no recovery, type 1 marks a Retry-After time, and type 2 a
         * retry-policy time. delayMs holds an absolute wall-clock time in ms. scheduleRecovery
         * exempts type 1 from the recovery-disabled check.
         */
        private int type;

        /** 復旧時刻. */
        private long delayMs;


        /**
         * コンストラクタ.
         *
         * @param type
         *            タイマー種別.
         * @param delayMs
         *            復旧時刻.
         */
        public RecoveryTimer(final int type, final long delayMs) {
            this.type = type;
            this.delayMs = delayMs;
        }

    }


    /**
     * ユーザー操作による復旧の再許可.
     */
    private class UserRecoveryEnabler implements Runnable {

        @Override
        public void run() {
            // Locks the service, as the synchronized methods do, so isUserRecoveryEnabled and
            // scheduleUserRecoveryRevoke see both fields change together.
            synchronized (ImsService.this) {
                ImsService.this.userRecoveryEnabled = true;
                ImsService.this.userRecoveryTimer = null;
                Logger.debug("ImsService", "user recovery is enabled");
            }
        }

    }


    /**
     * Carries the old and new network status through one Message to onNetworkReconnected.
     */
    protected class NetworkStatusPair {

        NetworkInfo2 oldStatus;

        NetworkInfo2 newStatus;


        /**
         * コンストラクタ.
         *
         * @param oldStatus
         *            旧状態
         * @param newStatus
         *            新状態
         */
        public NetworkStatusPair(final NetworkInfo2 oldStatus, final NetworkInfo2 newStatus) {
            this.oldStatus = oldStatus;
            this.newStatus = newStatus;
        }

    }

}
