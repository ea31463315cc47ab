/*
 * Tracks whether the device has a connected network of a monitored type and tells the listener.
 * The first result is reported as an initial state and later ones as DISCONNECTED or CONNECTED
 * transitions. On Android 10 and later, a default-network callback builds NetworkInfo objects from
 * capabilities and link properties and feeds them through updateNetwork to onNetworkChanged; on
 * older versions, a connectivity broadcast receiver passes the current active network instead.
 * onNetworkChanged sends the first report after startMonitoring to notifyCurrentNetworkState and
 * every later one to notifyNetworkStateChanged, which compares it with connectedNetworkType.
 * startMonitoring and stopMonitoring are synchronized on the monitor; the receiver and the posted
 * initial check lock the same object and act only while started is true.
 */
package app.ssl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TransportInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.log2.AddressParser;
import app.log2.Logger;
import app.network.ConnectivityActions;
import app.network.NetworkInfo;
import app.network.NetworkUtil;
import app.network.NetworkUtil.CallbackRegistrar;

public class NetworkMonitor {

    // 未接続ネットワーク
    private static final int TYPE_NONE = -1;

    /**
     * NULL is never produced here; listeners receive only CONNECTED and DISCONNECTED.
     */
    public enum ConnectionState {
        NULL,
        CONNECTED,
        DISCONNECTED
    }

    /**
     * Used before Android 10: each connectivity broadcast re-reads the active network and handles
     * it under the monitor's lock, and broadcasts that arrive after stopMonitoring has cleared
     * started are ignored.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (NetworkMonitor.this) {
                if (started == true) {
                    Logger.verbose("PcallNetworkMonitor", "onReceive");
                    NetworkMonitor.this.onNetworkChanged(NetworkUtil.getNetworkInfo(context));
                }
            }
        }
    }

    private Context context;
    private Set<NetworkStateListener> listeners = new HashSet<>();
    /**
     * The last monitored network type announced as connected, or TYPE_NONE. Change detection
     * compares each new report against it so that the same notification is not repeated.
     */
    private int connectedNetworkType = TYPE_NONE;
    /**
     * True from startMonitoring until the first report is handled, which makes that report go out
     * as the initial state.
     */
    private boolean monitoring;
    private boolean started;

    private BroadcastReceiver stateReceiver;
    private ConnectivityManager connectivityManager;
    // for Android 10
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Used from Android 10 on: the NetworkInfo last reported as available, kept so that a
     * disconnect can be sent for it when a different network takes over.
     */
    private NetworkInfo activeNetwork;
    /**
     * NetworkInfo per network, keyed by Network.toString(), so onLost can find what to report as
     * disconnected; recreated on every registration.
     */
    private HashMap<String , NetworkInfo> networkMap;
    /**
     * Main-looper handler that delivers the default-network callbacks and runs the posted initial
     * check.
     */
    private Handler handler;

    /**
     * Only this constructor adds to listeners, so at most one listener is ever registered, and a
     * null listener is skipped.
     */
    public NetworkMonitor(Context context, NetworkStateListener listener) {
        this.context = context;

        if (listener != null) {
            listeners.add(listener);
        }

        handler = new Handler(Looper.getMainLooper());

        connectivityManager = (ConnectivityManager) this.context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        setConnectedNetwork(TYPE_NONE);
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private void registerDefaultCallback() {
        networkMap = new HashMap();
        networkCallback = CallbackRegistrar.create(new NetworkCallbackImpl());
        connectivityManager.registerDefaultNetworkCallback(networkCallback, handler);
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private void unregisterDefaultCallback() {
        // Clears the field after unregistering, so a repeated call does nothing.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    /**
     * Reads the active network directly rather than the tracked state, so it works whether or not
     * monitoring is running. A connected network of an unmonitored type counts as DISCONNECTED.
     */
    public ConnectionState getConnectionState() {
        NetworkInfo activeNetwork = NetworkUtil.getNetworkInfo(context);
        if (activeNetwork == null) {
            // アクティブ接続無し
            return ConnectionState.DISCONNECTED;
        }

        int networkType = activeNetwork.getType();
        if (isMonitoredType(networkType) && activeNetwork.isConnected()) {
            return ConnectionState.CONNECTED;
        }

        return ConnectionState.DISCONNECTED;
    }

    /**
     * Sends exactly one onInitialState on every path. The type is recorded only for a connected
     * monitored network; every other case records TYPE_NONE. No onStateChanged is sent here.
     */
    private void notifyCurrentNetworkState(NetworkInfo networkInfo) {
        Logger.debug("PcallNetworkMonitor", "currentNetworkStateNotified");

        if (networkInfo == null) {
            // アクティブ接続無し
            Logger.debug("PcallNetworkMonitor", "currentNetworkStateNotified: Active network does not exist.");
            // 未接続状態として通知
            dispatchInitialState(ConnectionState.DISCONNECTED);
            // 前回の接続ネットワークタイプを未接続ネットワークとする
            setConnectedNetwork(TYPE_NONE);
            return;
        }

        int networkType = networkInfo.getType();
        if (isMonitoredType(networkType)) {
            // 接続タイプが監視対象
            Logger.info("PcallNetworkMonitor", "currentNetworkStateNotified: Active network("
                    + networkTypeName(networkType) + ") is monitoring target.");
            if (networkInfo.isConnected()) {
                // 接続状態
                Logger.info("PcallNetworkMonitor", "currentNetworkStateNotified: Active network is connected.");
                dispatchInitialState(ConnectionState.CONNECTED);
                // 現在接続されているネットワークを設定
                setConnectedNetwork(networkType);
            } else {
                // 未接続状態として通知
                Logger.info("PcallNetworkMonitor", "currentNetworkStateNotified: Active network is disconnected.");
                dispatchInitialState(ConnectionState.DISCONNECTED);
                // 前回の接続ネットワークタイプを未接続ネットワークとする
                setConnectedNetwork(TYPE_NONE);
            }
        } else {
            // 接続タイプが監視対象外
            Logger.info("PcallNetworkMonitor", "currentNetworkStateNotified: Active network("
                    + networkTypeName(networkType) + ") is NOT monitoring target.");
            // 未接続状態として通知
            dispatchInitialState(ConnectionState.DISCONNECTED);
            // 前回の接続ネットワークタイプを未接続ネットワークとする
            setConnectedNetwork(TYPE_NONE);
        }
    }

    /**
     * Posts a first check to the main thread instead of waiting for the callback, and it runs only
     * if monitoring is still started by then. Whichever of this check and the first callback
     * report runs first becomes the initial state; the other is treated as a change.
     */
    private void notifyInitialState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (NetworkMonitor.this) {
                    if (started == true) {
                        NetworkInfo activeNetwork = NetworkUtil.getNetworkInfo(context);
                        onNetworkChanged(activeNetwork);
                    }
                }
            }
        });
    }

    /**
     * With C as connectedNetworkType: no network or an unmonitored type sends DISCONNECTED only if
     * C was set. The same type sends DISCONNECTED only if it is no longer connected. A different
     * monitored type that is connected sends DISCONNECTED then CONNECTED when C was set, or just
     * CONNECTED when it was not. A different type that is not connected sends nothing.
     */
    private void notifyNetworkStateChanged(NetworkInfo networkInfo) {
        // 現在の接続ネットワークタイプを取得
        int connectedNetworkType = getConnectedNetworkType();
        Logger.debug("PcallNetworkMonitor", "networkStateChanged."
                + " current connected network=[" + networkTypeName(connectedNetworkType) + "]");

        if (networkInfo == null) {
            Logger.debug("PcallNetworkMonitor", "networkStateChanged: Active network does not exist.");
            if (connectedNetworkType != TYPE_NONE) {
                // 接続状態から未接続状態へ変化
                Logger.info("PcallNetworkMonitor", "networkStateChanged: Transit to Disconnected.");
                // 前回の接続ネットワークタイプを未接続ネットワークとする
                setConnectedNetwork(TYPE_NONE);
                dispatchStateChanged(ConnectionState.DISCONNECTED);
            } else {
                // ネットワークは変化無し
                Logger.info("PcallNetworkMonitor", "networkStateChanged: Ignore. Stay "
                        + networkTypeName(connectedNetworkType) + ".");
            }
            return;
        }

        Logger.verbose("PcallNetworkMonitor", networkInfo.toString());

        int networkType = networkInfo.getType();
        if (isMonitoredType(networkType) == false) {
            // 接続タイプが監視対象外
            Logger.debug("PcallNetworkMonitor", "networkStateChanged: Active network("
                    + networkTypeName(networkType) + ") is NOT monitoring target.");
            if (connectedNetworkType != TYPE_NONE) {
                // 接続状態、未接続状態へ変化
                Logger.info("PcallNetworkMonitor", "networkStateChanged: Active network is changed."
                        + " [" + networkTypeName(connectedNetworkType) + "]-->["
                        + networkTypeName(networkType) + "]");
                // 前回の接続ネットワークタイプを未接続ネットワークとする
                setConnectedNetwork(TYPE_NONE);
                dispatchStateChanged(ConnectionState.DISCONNECTED);
            } else {
                // ネットワークは変化無し
                Logger.info("PcallNetworkMonitor", "networkStateChanged: Ignore. Stay "
                        + networkTypeName(networkType) + ".");
            }
            return;
        }

        Logger.debug("PcallNetworkMonitor", "networkStateChanged: Active network("
                + networkTypeName(networkType) + ") is monitoring target.");

        // Example: with C = TYPE_WIFI, a connected Wi-Fi report sends nothing, while a
        // disconnected Wi-Fi report sets C to TYPE_NONE and sends DISCONNECTED.
        if (connectedNetworkType == networkType) {
            // 現在の接続ネットワークと変化無し
            Logger.info("PcallNetworkMonitor", "networkStateChanged: Active network("
                    + networkTypeName(networkType) + ") is NOT changed.");
            if (networkInfo.isConnected()) {
                // 状態が接続中
                Logger.info("PcallNetworkMonitor", "networkStateChanged: Active network("
                        + networkTypeName(networkType) + ") state is connected.");
                // 状態が接続中、特に処理無し
            } else {
                // 状態が切断済み
                Logger.info("PcallNetworkMonitor", "networkStateChanged: Active network("
                        + networkTypeName(networkType) + ") state is disconnected."
                        + " Transit to Disconnected.");
                // 前回の接続ネットワークタイプを未接続ネットワークとする
                setConnectedNetwork(TYPE_NONE);
                dispatchStateChanged(ConnectionState.DISCONNECTED);
            }
            return;
        }

        Logger.info("PcallNetworkMonitor", "networkStateChanged: Active network is changed."
                + " [" + networkTypeName(connectedNetworkType) + "]-->["
                + networkTypeName(networkType) + "]");

        // Example: with C = TYPE_MOBILE, a connected Wi-Fi report sends DISCONNECTED followed by
        // CONNECTED and leaves C as TYPE_WIFI.
        if (connectedNetworkType != TYPE_NONE) {
            // 現在の接続ネットワークと異なる
            if (networkInfo.isConnected()) {
                // 状態が接続中
                Logger.info("PcallNetworkMonitor", "networkStateChanged: Active network state is connected."
                        + " [" + networkTypeName(connectedNetworkType) + "]-->["
                        + networkTypeName(networkType) + "]. Notify disconnected and connected.");
                // ネットワーク切り替わりとして、CONNECを誘発させる為、一度設定をクリア
                setConnectedNetwork(TYPE_NONE);
                dispatchStateChanged(ConnectionState.DISCONNECTED);
                // 通知完了後、ネットワーク設定を接続中とする
                setConnectedNetwork(networkType);
                dispatchStateChanged(ConnectionState.CONNECTED);
            } else {
                // 状態が切断済み
                Logger.info("PcallNetworkMonitor", "networkStateChanged: Active network state is disconnected."
                        + " Stay " + networkTypeName(connectedNetworkType) + ".");
                // ネットワークは変化なし
            }
        } else {
            // 未接続状態からの変化
            if (networkInfo.isConnected()) {
                // 状態が接続中
                Logger.info("PcallNetworkMonitor", "networkStateChanged: Active network state is connected."
                        + " [" + networkTypeName(connectedNetworkType) + "]-->["
                        + networkTypeName(networkType) + "]");
                // 現在接続されているネットワークを設定
                setConnectedNetwork(networkType);
                dispatchStateChanged(ConnectionState.CONNECTED);
            } else {
                // 状態が切断済み
                Logger.info("PcallNetworkMonitor", "networkStateChanged: Active network state is disconnected."
                        + " Stay " + networkTypeName(connectedNetworkType) + ".");
                // ネットワークは変化なし
            }
        }
    }

    /**
     * Used only for log text. It labels the five monitored types and TYPE_NONE; every other value,
     * each of which isMonitoredType rejects, is logged as UNKNOWN.
     */
    private String networkTypeName(int type) {
        String strType;
        switch (type) {
            case TYPE_NONE:
                strType = "NW_TYPE_NULL";
                break;
            case ConnectivityManager.TYPE_MOBILE:
                strType = "NW_TYPE_MOBILE";
                break;
            case ConnectivityManager.TYPE_WIFI:
                strType = "NW_TYPE_WIFI";
                break;
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                strType = "NW_TYPE_MOBILE_HIPRI";
                break;
            case ConnectivityManager.TYPE_WIMAX:
                strType = "NW_TYPE_WIMAX";
                break;
            case ConnectivityManager.TYPE_VPN:
                strType = "NW_TYPE_VPN";
                break;
            default:
                strType = "UNKNOWN";
                break;
        }
        return strType;
    }

    /**
     * Calls the listener on the caller's thread; null entries are skipped.
     */
    private void dispatchInitialState(ConnectionState state) {
        for (NetworkStateListener listener : listeners) {
            if (listener != null) {
                listener.onInitialState(state);
            }
        }
    }

    private void dispatchStateChanged(ConnectionState state) {
        for (NetworkStateListener listener : listeners) {
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * ネットワークタイプを監視対象とするかを判定
     *
     * @param type ネットワークタイプ
     * @return boolean true=監視対象, false=監視対象外
     */
    private boolean isMonitoredType(int type) {
        // 衛星系等、特殊なネットワークは監視対象外とする
        boolean isTarget;
        // TYPE_NONE (-1) falls to the default branch, so the absence of a network is never a
        // monitored type.
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_WIMAX:
            case ConnectivityManager.TYPE_VPN:
                isTarget = true;
                break;
            default:
                isTarget = false;
                break;
        }
        return isTarget;
    }

    /**
     * Changes and logs only when the value differs; a call with the current value, as in the
     * constructor, does nothing.
     */
    private void setConnectedNetwork(int currentNetwork) {
        if (connectedNetworkType != currentNetwork) {
            int oldNetwork = connectedNetworkType;
            connectedNetworkType = currentNetwork;
            Logger.debug("PcallNetworkMonitor", "setConnectedNetwork."
                    + " [" + networkTypeName(oldNetwork) + "]-->["
                    + networkTypeName(currentNetwork) + "]");
        }
    }

    private int getConnectedNetworkType() { return connectedNetworkType; }

    private void setMonitoring(boolean isMonitoring) {
        monitoring = isMonitoring;
    }

    private boolean isMonitoring() { return monitoring; }

    /**
     * Stops any earlier session first, so repeated starts never register twice, and sets
     * monitoring before registering so the first report counts as initial. The older path reports
     * only when a broadcast arrives. started is set last, but the receiver and the posted check
     * lock this same monitor, so they cannot see it before this method returns.
     */
    public synchronized void startMonitoring() {
        Logger.debug("PcallNetworkMonitor", "startMonitoring");
        stopMonitoring();
        setMonitoring(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            registerDefaultCallback();
            notifyInitialState();
        } else {
            stateReceiver = new ConnectivityReceiver();
            ContextCompat.registerReceiver(context, stateReceiver, new IntentFilter(ConnectivityActions.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_EXPORTED);
        }
        started = true;
    }

    public synchronized void stopMonitoring() {
        Logger.debug("PcallNetworkMonitor", "stopMonitoring");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Drops every queued Runnable and message on this handler, including a pending initial
            // check.
            handler.removeCallbacksAndMessages(null);
            unregisterDefaultCallback();
        } else {
            if (stateReceiver != null) {
                context.unregisterReceiver(stateReceiver);
                stateReceiver = null;
            }
        }
        started = false;
    }


    /**
     * The first report after startMonitoring becomes the initial state and clears monitoring;
     * every later report goes through change detection.
     */
    private void onNetworkChanged(NetworkInfo networkInfo) {
        if (isMonitoring()) {
            notifyCurrentNetworkState(networkInfo);
            setMonitoring(false);
        } else {
            notifyNetworkStateChanged(networkInfo);
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private void updateNetwork(@NonNull Network network, NetworkInfo networkInfo, boolean available) {
        String netId = network.toString();
        if (available) {
            if (networkInfo != null) {
                // Example: with Wi-Fi active and mobile becoming the default, the Wi-Fi info is
                // marked disconnected and sent first, which sends DISCONNECTED; mobile is then
                // sent and gives CONNECTED. The old object is changed in place, so its networkMap
                // entry also reads disconnected.
                if (activeNetwork != null && !NetworkUtil.isSameNetwork(networkInfo, activeNetwork)) {
                    activeNetwork.updateState(NetworkInfo.State.DISCONNECTED, null, null);
                    onNetworkChanged(activeNetwork);
                }
                networkMap.put(netId, networkInfo);
                activeNetwork = networkInfo;
                onNetworkChanged(networkInfo);
            }
        } else {
            NetworkInfo lostNetwork = networkMap.remove(netId);
            if (lostNetwork != null) {
                // activeNetwork is cleared only when the lost network is the active one; the lost
                // info is reported either way.
                if (activeNetwork != null && NetworkUtil.isSameNetwork(lostNetwork, activeNetwork)) {
                    activeNetwork = null;
                }
                lostNetwork.updateState(NetworkInfo.State.DISCONNECTED, null, null);
                onNetworkChanged(lostNetwork);
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
        private boolean available = false;
        private NetworkCapabilities capabilities = null;
        private LinkProperties linkProperties = null;
        private InetAddress inetAddress = null;

        @Override
        public void onAvailable(@NonNull Network network) {
            Logger.verbose("PcallNetworkMonitor", "DEFAULT onAvailable network: " + network);
            // Resets the gathered pieces so that data from an earlier default network cannot be
            // combined with this one.
            available = true;
            capabilities = null;
            linkProperties = null;
            inetAddress = null;
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            capabilities = networkCapabilities;
            boolean isWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            boolean isMobile = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            boolean isVpn = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            TransportInfo transportInfo = capabilities.getTransportInfo();
            Logger.verbose("PcallNetworkMonitor", "DEFAULT onCapabilitiesChanged network: " + network + " isWifi: " + isWifi + " isMobile: " + isMobile + " isVpn: " + isVpn + " transportInfo: " + transportInfo);
            // Reports only while available is still true, which means the first time all pieces
            // are present after onAvailable.
            if (available && capabilities != null && linkProperties != null && inetAddress != null) {
                notifyAvailable(network, capabilities, linkProperties);
            }
        }

        @Override
        public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties newProperties) {
            linkProperties = newProperties;
            InetAddress oldInetAddress = inetAddress;
            inetAddress = AddressParser.getInetAddress(linkProperties);
            boolean changed = false;
            String changedText = "";
            // changed is true only when a non-null address differs from the previous one,
            // including the first address after onAvailable, when the previous one is null.
            if (inetAddress != null && !inetAddress.equals(oldInetAddress)) {
                changed = true;
                changedText = " changed from: " + oldInetAddress;
            }
            Logger.verbose("PcallNetworkMonitor", "DEFAULT onLinkPropertiesChanged network: " + network + " inetAddress: " + inetAddress + changedText);
            // Unlike a capability update, a new address is reported even after the first report,
            // so an address change on the same network reaches updateNetwork again.
            if ((available || changed) && capabilities != null && linkProperties != null && inetAddress != null) {
                notifyAvailable(network, capabilities, linkProperties);
            }
        }

        @Override
        public void onLost(@NonNull Network network) {
            Logger.verbose("PcallNetworkMonitor", "DEFAULT onLost network: " + network);
            // Passes null info; updateNetwork uses the NetworkInfo stored for this network
            // instead.
            updateNetwork(network, null, false);
        }

        private void notifyAvailable(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities, @NonNull LinkProperties linkProperties) {
            Logger.verbose("PcallNetworkMonitor", "DEFAULT onNotifyAvailable network: " + network);
            NetworkInfo networkInfo = NetworkUtil.createNetworkInfo(context, network, networkCapabilities, linkProperties);
            updateNetwork(network, networkInfo, true);
            // Clearing available limits later reports for this network to address changes.
            available = false;
        }
    }

    /**
     * onInitialState receives the first result after each startMonitoring, and onStateChanged
     * receives the transitions that follow.
     */
    public interface NetworkStateListener {
        void onStateChanged(ConnectionState state);

        void onInitialState(ConnectionState state);
    }
}
