/*
 * Keeps an ongoing status notification and a StateListener in step with a network monitoring
 * session run by the native EsEngineJni engine. A MonitoringType constant's start (or sessionStart
 * for CALL) stores the listener and calls registerMonitoring. That method judges readiness in one
 * of two ways: in push-call mode from the app.ssl connectivity monitor, otherwise from a
 * REGISTERING_ACTION broadcast plus the application's registered flag. onConnected then lets the
 * type start native monitoring and schedule the stateCheck runnable on a main-thread Handler.
 * stateCheck polls the native result, maps it through ConnectionState, refreshes the notification
 * via showState and reposts itself until EXPIRED. The same type's stop (or sessionStop) tears
 * everything down through unregisterMonitoring.
 */
package com.garrebex.voip.android.net;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.velnofen.esound.EsEngineJni;
import com.altaria.android.ims.call.CallbackBridge.DrawableIds;
import com.altaria.android.ims.call.CallbackBridge.StringIds;
import com.altaria.android.ims.call.SpitzApplication;

import app.call.CallData;

import notification.NotificationBuilder;

import settings.NetworkMonitorSettings;

import app.log2.Logger;
import app.log2.SdkCompat;

import app.analytics2.VoipUtils;

/**
 * 網上監視.
 */
public abstract class NetworkMonitor {
    /**
     * Used for system services, settings lookups and the SpitzApplication check; the same object
     * is handed to the connectivity monitor.
     */
    private Context context;
    /**
     * Last state recorded by showState, or set to IDLE by onDisconnected outside push-call mode;
     * stateCheck compares against it so an unchanged poll result does not re-post the
     * notification.
     */
    private ConnectionState state = ConnectionState.IDLE;
    /**
     * Set by the MonitoringType start methods and cleared by their stop methods; showState,
     * onConnected and onDisconnected null-check it before notifying.
     */
    private StateListener listener = null;

    /**
     * Bound to the main looper, so stateCheck always runs on the main thread; removeCallbacks only
     * works because every post uses the same stateCheck instance.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Type of the latest registration. unregisterMonitoring ignores stops from any other type,
     * stateCheck uses it to pick the session result for CALL, and the resource getters consult it
     * through isCallOrIncoming.
     */
    private MonitoringType monitoringType = MonitoringType.NONE;
    /**
     * True from onConnected until a disconnect or unregister; onConnectivityChanged drops reports
     * equal to it, and it gates stopMonitoring because native monitoring only runs after
     * onConnected.
     */
    private boolean connected = false;
    /**
     * True between a completed registerMonitoring and unregisterMonitoring; the broadcast receiver
     * ignores broadcasts while it is false.
     */
    private boolean monitoring = false;
    /**
     * Normal, manual and delete timers are in seconds and stay -1 until loadTimers reads them from
     * settings; they are passed to the native engine as they are.
     */
    private int normalTimer = -1;
    private int manualTimer = -1;
    private int deleteTimer = -1;
    /**
     * Polling period of stateCheck in seconds, read fresh in each onStartMonitoring; for example
     * 30 becomes a 30000 ms postDelayed.
     */
    private int intervalTimer = -1;
    /**
     * Volatile because the receiver and stateCheck write it; unregisterMonitoring reads it in
     * server-notification mode to decide whether to show the IDLE notification.
     */
    private volatile boolean registering = false;

    /**
     * Only started and stopped in push-call mode; in server-notification mode the broadcast
     * receiver plays its role.
     */
    private app.ssl.NetworkMonitor connectivityMonitor;

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public NetworkMonitor(Context context) {
        this.context = context;
        // Bridges reachability changes into onConnectivityChanged; registerMonitoring asks
        // getConnectionState itself, so the initial-state callback below does nothing.
        app.ssl.NetworkMonitor.NetworkStateListener listener = new app.ssl.NetworkMonitor.NetworkStateListener() {
            @Override
            public void onStateChanged(app.ssl.NetworkMonitor.ConnectionState connectivity) {
                Logger.debug("NetworkMonitor",
                        "onConnectivityChanged: connectivity=[" + connectivity + "]");
                // Only CONNECTED counts as reachable. Every other connectivity state is
                // treated as disconnected.
                NetworkMonitor.this.onConnectivityChanged(
                        app.ssl.NetworkMonitor.ConnectionState.CONNECTED == connectivity);
            }

            @Override
            public void onInitialState(app.ssl.NetworkMonitor.ConnectionState connectivity) {
            }
        };
        // Created once per instance and reused; registerMonitoring starts it and
        // unregisterMonitoring stops it on every registration cycle.
        this.connectivityMonitor = new app.ssl.NetworkMonitor(context, listener);
    }

    /**
     * 端末内プッシュ着信が使用可能か.
     *
     * @return 端末内プッシュ着信が可能な場合は true
     */
    private boolean isPushCallEnabled() {
        return PushCallUtils.isPushCallEnabled(context);
    }

    /**
     * 発信または着信状態か.
     *
     * @return 発信または着信状態の場合は true
     */
    private boolean isCallOrIncoming() {
        // Outside push-call mode this is always false, so the resource getters never take their
        // first branch there.
        if (!isPushCallEnabled()) {
            return false;
        }
        return (monitoringType == MonitoringType.INCOMING || monitoringType == MonitoringType.CALL);
    }

    /**
     * 状態変化時の処理.
     *
     * @param newState 変更後の状態
     */
    private void showState(ConnectionState newState) {
        // Records the new state, then either posts or cancels the ongoing notification, and
        // finally notifies the listener in both cases.
        Logger.debug("NetworkMonitor", "onChange: state=[" + newState.name() + "]");
        state = newState;
        int id;
        // The notification id depends on the mode (2 in push-call mode, 1 otherwise); cancel uses
        // the same choice, so it only removes a notification posted under the current mode.
        if (isPushCallEnabled()) {
            id = 2;
        } else {
            id = 1;
        }
        // A resource id of zero or less (the -1 entries in ConnectionState) hides the
        // notification. Example: IDLE in push-call mode resolves to getConnectedIconResId, which
        // is -1, so the notification is cancelled instead of shown.
        if (getIconResId(newState) <= 0 || getTitleResId(newState) <= 0
                || getTextResId(newState) <= 0) {
            Logger.verbose("NetworkMonitor", "hide icon");
            NotificationManager nm =
                    (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE);
            // A failing cancel is logged and ignored so that the listener below is still notified.
            try {
                nm.cancel(id);
            } catch (Exception ignore) {
                Logger.debug("NetworkMonitor", "********* ignore exception");
            }
        } else {
            Context context = this.context;
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras on every state change.
            PendingIntent intent = PendingIntent.getActivity(context, 0,
                    createNotificationIntent(context),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification = NotificationBuilder.build(context,
                    getIconResId(newState), context.getString(getTitleResId(newState)),
                    context.getString(StringIds.notificationSubText()),
                    context.getString(getTextResId(newState)), intent);
            // Marks the notification as ongoing, so it stays until showState cancels it.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            NotificationManager nm =
                    (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE);
            Logger.verbose("NetworkMonitor", "notify icon");
            nm.notify(id, notification);
        }

        // The listener hears every state passed to showState, whether the notification was shown
        // or hidden.
        if (this.listener != null) {
            this.listener.onStateChanged(newState);
        }
    }

    /**
     * 接続完了処理.
     */
    private void onConnected() {
        // Sets connected first so that later duplicate reachability reports are dropped.
        Logger.debug("NetworkMonitor", "onConnected.");
        connected = true;
        // The listener gets UNKNOWN directly, without showState, so neither the state field nor
        // the notification changes here.
        if (listener != null) {
            listener.onStateChanged(ConnectionState.UNKNOWN);
        }
        // Delegates to the type: AUTO, MANUAL and INCOMING start native monitoring and schedule
        // polling, CALL only schedules polling, and NONE only logs.
        monitoringType.onStartMonitoring(this);
    }

    /**
     * 接続遮断処理.
     */
    private void onDisconnected() {
        Logger.debug("NetworkMonitor", "onDisconnected.");
        // Cancels any pending poll before native monitoring stops, so stateCheck does not query a
        // stopped engine.
        handler.removeCallbacks(stateCheck);
        // Native monitoring runs only after onConnected, and CALL never starts it, so
        // stopMonitoring is skipped when not connected or for CALL.
        if (connected && monitoringType != MonitoringType.CALL) {
            stopMonitoring();
        }
        connected = false;

        // Push-call mode shows the DISCONNECT notification; server-notification mode only resets
        // the state to IDLE and tells the listener, leaving any posted notification as it is.
        if (isPushCallEnabled()) {
            showState(ConnectionState.DISCONNECT);
        } else {
            state = ConnectionState.IDLE;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * モニタリング受付の登録.
     *
     * @param type モニタリング種別
     */
    private void registerMonitoring(MonitoringType type) {
        Logger.debug("NetworkMonitor", "registerMonitoring");
        boolean registered;
        // Assigned before anything else so that showState and the resource getters already see the
        // new type.
        monitoringType = type;
        if (isPushCallEnabled()) {
            // 端末内プッシュ着信
            if (!VoipUtils.isVoipReady(context)) {
                showState(ConnectionState.IDLE);
                return;
            }
            // ネットワーク到達可能監視の開始
            startConnectivityMonitoring();
            // 現時点の到達可能状態を取得
            app.ssl.NetworkMonitor.ConnectionState connectionState =
                    connectivityMonitor.getConnectionState();
            // Only CONNECTED counts as reachable for the first decision.
            registered = app.ssl.NetworkMonitor.ConnectionState.CONNECTED == connectionState;
        } else {
            // サーバ通知
            IntentFilter filter = new IntentFilter(NetworkMonitorSettings.REGISTERING_ACTION);
            // Registered on every call and unregistered in unregisterMonitoring;
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering REGISTERING_ACTION.
            ContextCompat.registerReceiver(context, registeringReceiver, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            // The starting value comes from the application's flag; later changes arrive through
            // the receiver or through stateCheck's re-check.
            registered = isNetworkMonitorRegistered();
            Logger.info("NetworkMonitor",
                    "registerMonitoring: getNetworkMonitorRegisteredState=["
                            + registered + "]");
        }
        // Set before onConnected or onDisconnected so that broadcasts arriving from now on are
        // accepted.
        monitoring = true;
        if (registered) {
            onConnected();
        } else {
            onDisconnected();
        }
    }

    /**
     * モニタリング種別の変換.
     *
     * @param activity アクティビティ
     * @return モニタリング種別
     */
    public static MonitoringType getMonitoringType(Activity activity) {
        // A null activity yields NONE without touching settings.
        if (activity == null) {
            return MonitoringType.NONE;
        }
        Logger.debug("NetworkMonitor", "toMonitoringType: activity=["
                + activity.getClass().getSimpleName() + "]");
        try {
            if (NetworkMonitorSettings.isNetworkMonitorAvailable(activity)) {
                // Reads the activity's manifest meta-data string and converts it with valueOf.
                // Missing meta-data or an unknown name throws, and the catch below turns that into
                // NONE.
                MonitoringType type = MonitoringType.valueOf(SdkCompat.getActivityInfo(
                        activity.getPackageManager(), activity.getComponentName(),
                        PackageManager.GET_META_DATA).metaData.getString(
                        "com.garrebex.voip.android.network_monitor"));
                // A non-MANUAL type is returned only when auto monitoring is allowed; otherwise
                // NONE is returned.
                if (NetworkMonitorSettings.isAutoMonitoringAllowed(activity)
                        || type == MonitoringType.MANUAL) {
                    return type;
                }
            }
        } catch (Exception ignore) {
        }
        return MonitoringType.NONE;
    }

    /**
     * モニタリング受付の解除.
     *
     * @param type モニタリング種別
     */
    private void unregisterMonitoring(MonitoringType type) {
        // Stops from a type other than the registered one, or when nothing is registered, are
        // ignored.
        if (!monitoring || monitoringType != type) {
            return;
        }

        monitoring = false;

        // Stays false in push-call mode, so there only the push-call flag decides whether IDLE is
        // shown below.
        boolean registering = false;
        if (isPushCallEnabled()) {
            // 端末内プッシュ着信
            stopConnectivityMonitoring();
        } else {
            // サーバ通知
            try {
                // Exceptions are ignored, for example when the receiver was never registered.
                context.unregisterReceiver(registeringReceiver);
            } catch (Exception ignore) {
            }
            registering = this.registering;
            Logger.info("NetworkMonitor",
                    "unregisterMonitoring: mRegistering=[" + registering + "]");
        }
        handler.removeCallbacks(stateCheck);
        // Same rule as onDisconnected: native monitoring is stopped only if it was started and the
        // type is not CALL.
        if (connected && monitoringType != MonitoringType.CALL) {
            stopMonitoring();
        }

        // Push-call mode shows IDLE, which hides the notification; server-notification mode shows
        // the idle notification only when it was connected and the last registering report was
        // true.
        if (isPushCallEnabled() || (connected && registering)) {
            if (VoipUtils.isVoipReady(context)) {
                showState(ConnectionState.IDLE);
            } else {
                Logger.info("NetworkMonitor", "Do nothing because account setting is empty.");
            }
        }
        // Cleared after the check above because that check reads it.
        connected = false;
    }

    /**
     * ネットワーク到達可能状態の変更通知.
     *
     * @param connect true:到達可能/false:到達不能
     */
    private void onConnectivityChanged(boolean connect) {
        Logger.debug("NetworkMonitor", "updateConnecting: connect=[" + connect + "]");
        // Equal reports are dropped; for example two consecutive registering=true broadcasts start
        // native monitoring only once.
        if (connected == connect) {
            return;
        }

        if (connect) {
            // In push-call mode IDLE resolves to -1 resources, so this removes the DISCONNECT
            // notification before monitoring starts.
            if (isPushCallEnabled()) {
                showState(ConnectionState.IDLE);
            }
            onConnected();
        } else {
            onDisconnected();
        }
    }

    /**
     * ネットワークモニタリングが登録されているか.
     *
     * @return 登録されている場合は true
     */
    private boolean isNetworkMonitorRegistered() {
        // Stays false unless the context is a SpitzApplication, which makes registerMonitoring and
        // stateCheck treat the monitor as not registered.
        boolean registered = false;
        Context c = this.context;
        SpitzApplication app = null;
        if (c instanceof SpitzApplication) {
            app = (SpitzApplication) c;
        }
        if (app != null) {
            registered = app.getNotificationRegisteredState();
            Logger.debug("NetworkMonitor",
                    "getNetworkMonitorRegisteredState: SpitzApplication.getNotificationRegisteredState()=["
                            + registered + "]");
        } else {
            Logger.debug("NetworkMonitor", "getNetworkMonitorRegisteredState: SpitzApplication is null");
        }
        return registered;
    }

    /**
     * モニタリング通知アイテムのタイトルリソースIDの取得.
     *
     * @param state 接続状態
     * @return タイトルリソースID
     */
    protected int getTitleResId(ConnectionState state) {
        // Picks among three sources. Example: push-call mode with INCOMING and UNKNOWN gives the
        // idle title, push-call mode with AUTO and UNKNOWN gives the bad title, and
        // server-notification mode always gives the plain title.
        if (isCallOrIncoming() && state == ConnectionState.UNKNOWN) {
            return state.getTitleResId();
        }
        if (isPushCallEnabled()) {
            return state.getConnectedTitleResId();
        }
        return state.getTitleResId();
    }

    /**
     * モニタリングタイマー情報を読み込みます。
     */
    public void loadTimers() {
        // Has to run before a start, otherwise the -1 defaults reach the native engine.
        normalTimer = NetworkMonitorSettings.getNormalTimer(context);
        manualTimer = NetworkMonitorSettings.getManualTimer(context);
        deleteTimer = NetworkMonitorSettings.getDeleteTimer(context);
    }

    /**
     * タイマー設定の変更を反映します (自動監視中は新しいタイマーで再実行).
     */
    public void release() {
        // Reloads the timers, then asks the type to restart; only AUTO acts, and only while
        // connected.
        loadTimers();
        monitoringType.restart(this);
    }

    /**
     * モニタリング再実行.
     *
     * @param timer       モニタリング間隔timer(sec)
     * @param deleteTimer 破棄timer(sec)
     */
    protected void restartMonitoring(int timer, int deleteTimer) {
        Logger.debug("NetworkMonitor", "restartMonitoring.");
        EsEngineJni.NwMonitoringInfo info = new EsEngineJni.NwMonitoringInfo();
        info.timer = timer;
        info.deleteTimer = deleteTimer;
        // A nonzero error code is only logged; callers get no failure signal.
        int ecode = EsEngineJni.restartNwMonitoring(info);
        if (ecode != 0) {
            // native error.
            Logger.warn("NetworkMonitor", "failed to call restartMonitoring: ecode=[" + ecode + "]");
        }
    }

    /**
     * ネットワーク到達可能監視の開始.
     */
    protected void startConnectivityMonitoring() {
        Logger.debug("NetworkMonitor", "startConnectivityMonitoring");
        connectivityMonitor.startMonitoring();
    }

    /**
     * モニタリング開始.
     *
     * @param timer       モニタリング間隔timer(sec)
     * @param deleteTimer 破棄timer(sec)
     */
    protected void startMonitoring(int timer, int deleteTimer) {
        Logger.debug("NetworkMonitor", "startMonitoring.");
        // Runs in a fixed order: IP precedence, then the optional socket binding, then the start.
        // Failures in the first two are only logged and the start still proceeds.
        EsEngineJni.NwMonitoringInfo info = new EsEngineJni.NwMonitoringInfo();
        info.timer = timer;
        info.deleteTimer = deleteTimer;

        int ipVersion = NetworkMonitorSettings.getIpVersion(context);
        int ecode = EsEngineJni.setNwMonitoringIpPrecedence(CallData.toIpPrecedence(ipVersion));
        Logger.debug("NetworkMonitor",
                "EsEngineJni.setNwMonitoringIpPrecedence: ecode=[" + ecode + "]");
        Logger.debug("NetworkMonitor",
                "     precedence = ["
                        + CallData.ipPrecedenceName(CallData.toIpPrecedence(ipVersion)) + "]");
        if (ecode != 0) {
            Logger.warn("NetworkMonitor", "failed to call setIpPrecedence: ecode=[" + ecode + "]");
        }
        EsEngineJni.SocketInfo disableProxySockRec = NetworkMonitorSettings.getRecSocketInfo(context);
        EsEngineJni.SocketInfo disableProxySockRep = NetworkMonitorSettings.getRepSocketInfo(context);

        // The socket binding is set only when both socket infos carry an address; otherwise the
        // engine keeps its own sockets.
        if (disableProxySockRec.ipAddr != null && disableProxySockRep.ipAddr != null) {
            ecode = EsEngineJni.setNwMonitoringSocket(1,
                    disableProxySockRec, disableProxySockRep);
            if (ecode != 0) {
                Logger.warn("NetworkMonitor",
                        "failed to call setNwMonitoringSocket: ecode=[" + ecode + "]");
            }
        }
        ecode = EsEngineJni.startNwMonitoring(info);
        if (ecode != 0) {
            // native error.
            Logger.warn("NetworkMonitor", "failed to call startMonitoring: ecode=[" + ecode + "]");
        }
    }

    /**
     * ネットワーク到達可能監視終了.
     */
    protected void stopConnectivityMonitoring() {
        // Called only in push-call mode from unregisterMonitoring.
        connectivityMonitor.stopMonitoring();
    }

    /**
     * モニタリング停止.
     */
    protected void stopMonitoring() {
        Logger.debug("NetworkMonitor", "stopMonitoring.");
        // Errors are only logged, so the caller clears its state whatever the engine returns.
        int ecode = EsEngineJni.stopNwMonitoring();
        if (ecode != 0) {
            // native error.
            Logger.warn("NetworkMonitor", "failed to call stopMonitoring: ecode=[" + ecode + "]");
        }
    }

    /**
     * モニタリング通知用の画面遷移のインテント作成.
     * モニタリング通知のタップが有効の場合に通知アイテムにインテントが設定される。
     *
     * @param context コンテキスト
     * @return 画面遷移のインテント
     */
    protected abstract Intent createNotificationIntent(Context context);

    /**
     * モニタリング通知アイテムのアイコンリソース取得.
     *
     * @param state 接続状態
     * @return アイコンリソース
     */
    protected int getIconResId(ConnectionState state) {
        if (isCallOrIncoming() && state == ConnectionState.UNKNOWN) {
            return state.getIconResId();
        }
        if (isPushCallEnabled()) {
            return state.getConnectedIconResId();
        }
        return state.getIconResId();
    }

    /**
     * モニタリング通知アイテムのテキストリソースIDの取得.
     *
     * @param state 接続状態
     * @return テキストリソースID
     */
    protected int getTextResId(ConnectionState state) {
        if (isCallOrIncoming() && state == ConnectionState.UNKNOWN) {
            return state.getTextResId();
        }
        if (isPushCallEnabled()) {
            return state.getConnectedTextResId();
        }
        return state.getTextResId();
    }

    /**
     * コンテキストの取得.
     *
     * @return コンテキスト
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * 接続状態の取得.
     *
     * @param isCall true:セッション/false:通常
     * @return 接続状態
     */
    protected ConnectionState getCurrentState(boolean isCall) {
        EsEngineJni.NwMonitoringResult result = new EsEngineJni.NwMonitoringResult();
        int ecode;
        // CALL reads the session result, while every other type reads the general monitoring
        // result.
        if (isCall) {
            ecode = EsEngineJni.sessionGetNwMonitoringResult(1, result);
        } else {
            ecode = EsEngineJni.getNwMonitoringResult(result);
        }
        if (ecode != 0) {
            // native error.
            Logger.warn("NetworkMonitor", "failed to call getCurrentState: ecode=[" + ecode + "]");
            // On a native error the result is forced to 0, which maps to UNKNOWN.
            result.result = 0;
        }
        Logger.debug("NetworkMonitor", "getCurrentState: result=[" + result.result + "]");
        // fromNativeResult throws for values other than -1, 0, 1 and 255; this method does not
        // catch it.
        return ConnectionState.fromNativeResult(result.result);
    }

    /**
     * タイマー処理スレッド.
     */
    private Runnable stateCheck = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the polling chain until the next onConnected
            // schedules it again.
            if (!VoipUtils.isVoipReady(context)) {
                Logger.info("NetworkMonitor", "Ignore and stop getting state, because account setting is empty.");
                return;
            }
            Logger.info("NetworkMonitor", "mStateCheck: isPushCallEnabled=["
                    + isPushCallEnabled() + "]");
            // In server-notification mode the registered flag is re-read on every poll; when it is
            // false, onConnectivityChanged(false) disconnects (if connected) and polling stops.
            if (!isPushCallEnabled()) {
                boolean registering = isNetworkMonitorRegistered();
                NetworkMonitor.this.registering = registering;
                Logger.info("NetworkMonitor",
                        "mStateCheck: getNetworkMonitorRegisteredState=["
                                + registering + "]");
                if (!registering) {
                    Logger.info("NetworkMonitor", "Ignore and stop getting state, because registering is false.");
                    onConnectivityChanged(false);
                    return;
                }
            }

            ConnectionState state =
                    getCurrentState(monitoringType == MonitoringType.CALL);
            Logger.debug("NetworkMonitor", "StateCheck: state=[" + state + "]");
            // Only a changed result touches the notification and the listener.
            if (NetworkMonitor.this.state != state) {
                showState(state);
            }
            // EXPIRED is shown once, then polling ends without a repost.
            if (state == ConnectionState.EXPIRED) {
                return;
            }
            // Reposts itself, so exactly one poll chain exists as long as every start first clears
            // pending callbacks or starts from none.
            handler.postDelayed(this, intervalTimer * 1000);
        }
    };

    /**
     * ネットワークの登録完了を受けるレシーバ.
     */
    private BroadcastReceiver registeringReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving outside a registration are dropped.
            if (!monitoring) {
                return;
            }
            if (NetworkMonitorSettings.REGISTERING_ACTION.equals(intent.getAction())) {
                // A missing extra counts as false, which disconnects.
                boolean registering = intent.getBooleanExtra("registering",
                        false);
                Logger.debug("NetworkMonitor",
                        "onReceive: registering=[" + registering + "]");
                NetworkMonitor.this.registering = registering;
                onConnectivityChanged(registering);
            }
        }
    };

    /**
     * モニタリング種別定義.
     */
    public enum MonitoringType {
        /**
         * 監視なし.
         */
        NONE,

        /**
         * 自動監視.
         */
        AUTO {
            @Override
            public void restart(NetworkMonitor monitor) {
                // When connected, restarts the engine with the reloaded timers, then replaces any
                // pending poll with an immediate one so that only one chain runs.
                super.restart(monitor);
                if (monitor.connected) {
                    monitor.restartMonitoring(monitor.normalTimer, monitor.deleteTimer);
                    // 今すぐ更新
                    monitor.handler.removeCallbacks(monitor.stateCheck);
                    monitor.handler.post(monitor.stateCheck);
                }
            }

            @Override
            public void start(NetworkMonitor monitor, StateListener listener) {
                super.start(monitor, listener);
                // The listener is set before registerMonitoring, because registration may call
                // onConnected or showState, which notify it.
                monitor.listener = listener;
                monitor.registerMonitoring(this);
            }

            @Override
            public void onStartMonitoring(NetworkMonitor monitor) {
                super.onStartMonitoring(monitor);
                monitor.intervalTimer = NetworkMonitorSettings.getIntervalTimer(monitor.context);
                // AUTO uses the normal timer, unlike MANUAL.
                monitor.startMonitoring(monitor.normalTimer, monitor.deleteTimer);
                monitor.handler.postDelayed(monitor.stateCheck, monitor.intervalTimer * 1000);
            }

            @Override
            public void stop(NetworkMonitor monitor) {
                super.stop(monitor);
                // The listener is cleared before unregistering, so the final IDLE from
                // unregisterMonitoring is not reported to it.
                monitor.listener = null;
                monitor.unregisterMonitoring(this);
            }
        },

        /**
         * 手動監視.
         */
        MANUAL {
            @Override
            public void start(NetworkMonitor monitor, StateListener listener) {
                super.start(monitor, listener);
                monitor.listener = listener;
                monitor.registerMonitoring(this);
            }

            @Override
            public void onStartMonitoring(NetworkMonitor monitor) {
                super.onStartMonitoring(monitor);
                monitor.intervalTimer = NetworkMonitorSettings.getIntervalTimer(monitor.context);
                // MANUAL differs from AUTO only in using the manual timer and in having no
                // restart.
                monitor.startMonitoring(monitor.manualTimer, monitor.deleteTimer);
                monitor.handler.postDelayed(monitor.stateCheck, monitor.intervalTimer * 1000);
            }

            @Override
            public void stop(NetworkMonitor monitor) {
                super.stop(monitor);
                monitor.listener = null;
                monitor.unregisterMonitoring(this);
            }
        },

        /**
         * 着信監視.
         */
        INCOMING {
            @Override
            public void start(NetworkMonitor monitor, StateListener listener) {
                super.start(monitor, listener);
                monitor.listener = listener;
                monitor.registerMonitoring(this);
            }

            @Override
            public void onStartMonitoring(NetworkMonitor monitor) {
                super.onStartMonitoring(monitor);
                // INCOMING polls at its own interval and passes the fixed value 604800 instead of
                // a loaded timer.
                monitor.intervalTimer = NetworkMonitorSettings.getIncomingIntervalTimer(monitor.context);
                monitor.startMonitoring(604800, monitor.deleteTimer);
                monitor.handler.postDelayed(monitor.stateCheck, monitor.intervalTimer * 1000);
            }

            @Override
            public void stop(NetworkMonitor monitor) {
                super.stop(monitor);
                monitor.listener = null;
                monitor.unregisterMonitoring(this);
            }
        },

        /**
         * 発信監視.
         */
        CALL {
            // CALL registers through sessionStart and sessionStop; its inherited start and stop
            // only log.
            @Override
            public void sessionStart(NetworkMonitor monitor, StateListener listener) {
                super.sessionStart(monitor, listener);
                monitor.listener = listener;
                monitor.registerMonitoring(this);
            }

            @Override
            public void onStartMonitoring(NetworkMonitor monitor) {
                super.onStartMonitoring(monitor);
                // Polls the session result without starting native monitoring, which is why
                // stopMonitoring is skipped for CALL.
                monitor.intervalTimer = NetworkMonitorSettings.getIntervalTimer(monitor.context);
                // モニタリングを開始せずに handler.post するだけ
                monitor.handler.postDelayed(monitor.stateCheck, monitor.intervalTimer * 1000);
            }

            @Override
            public void sessionStop(NetworkMonitor monitor) {
                super.sessionStop(monitor);
                monitor.listener = null;
                monitor.unregisterMonitoring(this);
            }
        };

        /**
         * 監視再開. (自動監視の場合のみ処理を行う。)
         *
         * @param monitor 網上監視
         */
        public void restart(NetworkMonitor monitor) {
            // The base methods only log, so NONE does nothing, and the session methods do nothing
            // for non-CALL types.
            Logger.debug("NetworkMonitor", "restart.");
        }

        /**
         * セッション開始.
         *
         * @param monitor  網上監視
         * @param listener 状態変更通知を受ける
         */
        public void sessionStart(NetworkMonitor monitor, StateListener listener) {
            Logger.debug("NetworkMonitor", "sessionStart.");
        }

        /**
         * セッション停止.
         *
         * @param monitor 網上監視
         */
        public void sessionStop(NetworkMonitor monitor) {
            Logger.debug("NetworkMonitor", "sessionStop.");
        }

        /**
         * 開始.
         *
         * @param monitor  網上監視
         * @param listener 状態変更通知を受ける
         */
        public void start(NetworkMonitor monitor, StateListener listener) {
            Logger.debug("NetworkMonitor", "start.");
        }

        /**
         * モニタリング開始.
         *
         * @param monitor 網上監視
         */
        public void onStartMonitoring(NetworkMonitor monitor) {
            Logger.debug("NetworkMonitor", "startMonitoring.");
        }

        /**
         * 停止.
         *
         * @param monitor 網上監視
         */
        public void stop(NetworkMonitor monitor) {
            Logger.debug("NetworkMonitor", "stop.");
        }
    }

    /**
     * ネットワーク状態通知インターフェイス.
     */
    public interface StateListener {
        /**
         * ネットワーク接続状態が変更された.
         *
         * @param state 接続状態
         */
        void onStateChanged(ConnectionState state);
    }

    /**
     * 接続状態定義.
     */
    public enum ConnectionState {
        /**
         * 初期化.
         */
        IDLE {
            // Its connected variants return -1, so IDLE hides the notification in push-call mode
            // and shows the idle one otherwise.
            @Override
            int getIconResId() {
                return DrawableIds.idleIcon();
            }

            @Override
            int getConnectedIconResId() {
                return -1;
            }

            @Override
            int getConnectedTextResId() {
                return -1;
            }

            @Override
            int getConnectedTitleResId() {
                return -1;
            }

            @Override
            int getTextResId() {
                return StringIds.idleText();
            }

            @Override
            int getTitleResId() {
                return StringIds.idleTitle();
            }
        },

        /**
         * 回線状態良好.
         */
        GOOD {
            @Override
            int getIconResId() {
                return DrawableIds.goodIcon();
            }

            @Override
            int getTextResId() {
                return StringIds.goodText();
            }

            @Override
            int getTitleResId() {
                return StringIds.goodTitle();
            }
        },

        /**
         * 回線状態不良.
         */
        BAD {
            @Override
            int getIconResId() {
                return DrawableIds.badIcon();
            }

            @Override
            int getTextResId() {
                return StringIds.badText();
            }

            @Override
            int getTitleResId() {
                return StringIds.badTitle();
            }
        },

        /**
         * 回線状態不明.
         */
        UNKNOWN {
            // In push-call mode UNKNOWN shows the bad resources, except during INCOMING or CALL,
            // where the getters fall back to these idle ones.
            @Override
            int getIconResId() {
                return DrawableIds.idleIcon();
            }

            @Override
            int getConnectedIconResId() {
                return DrawableIds.badIcon();
            }

            @Override
            int getConnectedTextResId() {
                return StringIds.badText();
            }

            @Override
            int getConnectedTitleResId() {
                return StringIds.badTitle();
            }

            @Override
            int getTextResId() {
                return StringIds.idleText();
            }

            @Override
            int getTitleResId() {
                return StringIds.idleTitle();
            }
        },

        /**
         * 有効期限切れ.
         */
        EXPIRED {
            // Like IDLE, it is hidden in push-call mode and shown with idle resources otherwise.
            @Override
            int getIconResId() {
                return DrawableIds.idleIcon();
            }

            @Override
            int getConnectedIconResId() {
                return -1;
            }

            @Override
            int getConnectedTextResId() {
                return -1;
            }

            @Override
            int getConnectedTitleResId() {
                return -1;
            }

            @Override
            int getTextResId() {
                return StringIds.idleText();
            }

            @Override
            int getTitleResId() {
                return StringIds.idleTitle();
            }
        },

        /**
         * 切断.
         */
        DISCONNECT {
            // Its plain resources are -1, so DISCONNECT is visible only in push-call mode.
            @Override
            int getIconResId() {
                return -1;
            }

            @Override
            int getConnectedIconResId() {
                return DrawableIds.disconnectIcon();
            }

            @Override
            int getConnectedTextResId() {
                return StringIds.disconnectText();
            }

            @Override
            int getConnectedTitleResId() {
                return StringIds.disconnectTitle();
            }

            @Override
            int getTextResId() {
                return -1;
            }

            @Override
            int getTitleResId() {
                return -1;
            }
        };

        /**
         * ネイティブの結果値を接続状態に変換します.
         *
         * @param value ネイティブ結果値
         * @return 変換された接続状態
         */
        public static ConnectionState fromNativeResult(int value) {
            // Maps the native result codes: -1 is BAD, 0 is UNKNOWN, 1 is GOOD and 255 is EXPIRED;
            // any other value throws IllegalStateException.
            switch (value) {
                case -1:
                    return BAD;

                case 0:
                    return UNKNOWN;

                case 1:
                    return GOOD;

                case 255:
                    return EXPIRED;

                default:
                    throw new IllegalStateException();
            }
        }

        /**
         * アイコンリソースの取得.
         *
         * @return アイコンリソース
         */
        abstract int getIconResId();

        /**
         * 接続時用のアイコンリソースの取得.
         *
         * @return 接続時アイコンリソース
         */
        int getConnectedIconResId() {
            // The defaults reuse the plain resources, so GOOD and BAD look the same in both modes.
            return getIconResId();
        }

        /**
         * 接続時用のテキストリソースID取得.
         *
         * @return 接続時テキストリソースID
         */
        int getConnectedTextResId() {
            return getTextResId();
        }

        /**
         * 接続時用のタイトルリソースID取得.
         *
         * @return 接続時タイトルリソースID
         */
        int getConnectedTitleResId() {
            return getTitleResId();
        }

        /**
         * テキストリソースID取得.
         *
         * @return テキストリソースID
         */
        abstract int getTextResId();

        /**
         * タイトルリソースID取得.
         *
         * @return タイトルリソースID
         */
        abstract int getTitleResId();
    }
}
