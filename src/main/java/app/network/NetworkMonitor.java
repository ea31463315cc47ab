/*
 * Turns raw connectivity updates into onConnected, onDisconnected and onNetworkChanged calls on a
 * listener, and tracks which network type is selected. On API 29 and above a default-network
 * callback builds NetworkInfo objects; below that, receivers for the connectivity and VPN
 * broadcasts deliver them. Non-VPN infos go through onNetworkInfoUpdated, which wraps each in a
 * typed state with a looked-up local address. It then dispatches to the mobile, Wi-Fi or WiMAX
 * handler, and each handler filters by accessMode and compares against the previous state in
 * networkStates. Disconnects wait 10 s on a skew timer that a reconnect cancels, and on some
 * devices a Wi-Fi connect waits on a lazy guard timer until mobile drops. Nothing is delivered
 * until start registers the sources, and stop removes them.
 */
package app.network;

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
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.TimerTask;

import app.log2.AddressParser;
import app.log2.DeviceProfile;
import app.log2.Logger;
import app.log2.PermissionUtils;
import app.log2.SdkCompat;
import app.log2.TelephonyUtils;

import framework.ConfigProvider;
import config.SelectionNames;

/**
 * Monitors connectivity changes and notifies the listener.
 */
public class NetworkMonitor {

    private static final String TAG = "NetworkMonitor";

    /** interval of the skew timer [mSec] */
    private static final long SkewTimerInterval = 10000L;

    /** interval of the lazy guard timer [mSec] */
    private static final long LazyGuardInterval = 10000L;

    /**
     * Extra keys under which WifiNetworkInfo states carry the network name and access point;
     * hasWifiChanged compares both between the stored and the new Wi-Fi state.
     */
    private static final String SSID_KEY = "wifi-ssid";
    private static final String BSSID_KEY = "wifi-bssid";

    /**
     * onNetworkChanged gets the stored previous state first and the new one second. onDisconnected
     * is passed null by the startup checker in start when no network is active. Calls come from
     * the receivers, the network callback, scheduled timer tasks and the startup checker thread.
     */
    public interface NetworkMonitorListener {

        void onConnected(NetworkInfo2 nstat);

        void onDisconnected(NetworkInfo2 nstat);

        void onNetworkChanged(NetworkInfo2 pstat, NetworkInfo2 nstat);
    }

    /**
     * Skew timer task
     */
    private class SkewTimerTask extends TimerTask {

        private final NetworkInfo2 nstat;

        SkewTimerTask(NetworkInfo2 nstat) {
            this.nstat = nstat;
        }

        /**
         * Runs once SkewTimerInterval has passed after a disconnect. It reports onDisconnected and
         * clears the selection only if skewTimer is still non-null under the monitor lock.
         * cancelSkewTimer nulls that field, so a reconnect within the 10 s window suppresses the
         * disconnect entirely.
         */
        @Override
        public void run() {
            synchronized (NetworkMonitor.this) {
                Logger.info(TAG, "expired skew task begin");
                if (skewTimer != null) {
                    listener.onDisconnected(this.nstat);
                    setSelected(-1);
                    skewTimer = null;
                    Logger.info(TAG, "expired skew task end");
                } else {
                    Logger.info(TAG, "Skew timer is already cancelled");
                }
            }
        }
    }

    /**
     * LazyGuardTask
     */
    private class LazyGuardTask extends TimerTask {

        private final NetworkInfo2 nstat;

        LazyGuardTask(NetworkInfo2 nstat) {
            this.nstat = nstat;
        }

        /**
         * The identity check against lazyGuardTimer lets a task that was replaced or cancelled
         * after it had already started exit without effect.
         */
        @Override
        public void run() {
            synchronized (NetworkMonitor.this) {
                if (lazyGuardTimer != this) {
                    Logger.debug(TAG, "lazy guard task is already cancelled");
                    return;
                }

                // Slot 1 is the stored Wi-Fi state; if Wi-Fi dropped during the wait, the
                // held-back connect is dropped instead of reported.
                if (isConnected(networkStates[1])) {
                    Logger.info(TAG, "expired lazy guard task");
                    listener.onConnected(this.nstat);
                } else {
                    Logger.debug(TAG, "expired lazy guard task. skip onConnected event");
                }

                lazyGuardTimer = null;
            }
        }
    }

    /** timer task for acquirering skew of DISCONNECTED event */
    private SkewTimerTask skewTimer = null;

    /** timer task for acquirering skew of CONNECTED event */
    private LazyGuardTask lazyGuardTimer = null;

    /** selected network type (-1: no selection) */
    private int selectedType = -1;

    /** network state, indexed by network type (0: MOBILE, 1: WIFI, 6: WiMAX) */
    private final NetworkInfo2[] networkStates = new NetworkInfo2[10];

    /** whether or not ConnectivityManager has been registered */
    private boolean connectivityRegistered = false;

    /** whether or not ConnectivityManager related to VPN has been registered */
    private boolean vpnRegistered = false;

    /** Connectivity Manager instance */
    private ConnectivityManager connectivityManager;

    /** current NetworkInfo instance */
    private NetworkInfo currentNetworkInfo = null;

    /** whether or not the display info listener has been registered */ 
    private boolean displayListenerRegistered = false;

    /** 
     * Connectivity event listener 
     * for MOBILE and WIFI
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        // Registered only below API 29. The NetworkInfo extra is passed through
        // NetworkUtil.resolve; a null result drops the broadcast without touching any state.
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(TAG, "conReceiver begin");
            NetworkInfo info = SdkCompat.getParcelableExtra(intent, ConnectivityActions.EXTRA_NETWORK_INFO, NetworkInfo.class);
            
            info = NetworkUtil.resolve(context, info);
           
            if (null != info) {
                Logger.debug(TAG, "network state updated. info=[" + info + "]");
                onNetworkInfoChanged(info);
            }

            Logger.info(TAG, "conReceiver end");
        }
    };

    /** 
     * Connectivity event listener 
     * for VPN
     */
    private final BroadcastReceiver vpnReceiver = new BroadcastReceiver() {

        // Registered only below API 29. It turns a VPN broadcast into a CallAction and drives the
        // selection directly, bypassing onNetworkInfoUpdated and the skew timer.
        @Override
        public void onReceive(Context context, Intent intent) {
            String profName = intent.getStringExtra("profile_name");
            
            Serializable curStat = SdkCompat.getSerializableExtra(intent, "connection_state", Enum.class);

            int state = -1;
            try {
                // The state extra is a serialized enum, and its ordinal is used as the numeric
                // state. If the cast or ordinal() throws, for example on a missing extra, state
                // stays -1 and the filter below drops the event.
                state = ((Enum<?>) curStat).ordinal();
            } catch (Exception ex) {
                Logger.error(TAG, "failed to get vpn state", ex);
            }

            // VPN event
            Logger.info(TAG, "VPN event: profile=[" + profName + "], stat=[" + CallAction.stateName(state) + "]");

            // filter CONNECTED (3) / DISCONNECTED (4) events
            if (3 != state && 4 != state) {
                // Every other state, including -1 from a failed read, is only logged.
                Logger.info(TAG, "ignore VPN event. stat=[" + CallAction.stateName(state) + "]");
                return;
            }

            // state updated event
            Logger.debug(TAG, "VPN state updated. stat=[" + CallAction.stateName(state) + "]");

            // notify
            String framework = settings.getString("framework", 196617);
            // The lookup uses the type of lastInfo, the last physical network state seen, or -1
            // when none has been seen yet.
            String addr = NetworkUtil.lookupLocalAddress((3 == state), ((null != lastInfo) ? lastInfo.getType() : -1), framework);
            CallAction nstat = new CallAction(state, profName, addr, lastInfo);

            // Only VPN access mode (3) forwards the event; in other modes it is logged and the
            // lookup done, but nothing changes. A connect selects the CallAction's type, and a
            // disconnect clears the selection at once, with no skew delay.
            if (3 == accessMode) {
                if (3 == state) {
                    setSelected(nstat.getType());
                    listener.onConnected(nstat);
                } else {
                    setSelected(-1);
                    listener.onDisconnected(nstat);
                }
            }
        }
    };

    /**
     * Set once in the constructor; only the startup checker's onDisconnected call checks it for
     * null.
     */
    private NetworkMonitorListener listener;
    /**
     * When true, getLocalAddress returns overrideAddress instead of the address of the selected
     * network's stored state.
     */
    private boolean overrideMode;
    private String overrideAddress;
    /** access mode (0: WiFi, 1: Mobile, 2: any, 3: VPN, 4: WiMAX) */
    private int accessMode;
    private Context context;
    /**
     * Most recent state passed to onConnectivityChanged. VPN events and the startup VPN check wrap
     * it in a CallAction, and its type feeds the VPN address lookup.
     */
    private NetworkInfo2 lastInfo;
    /**
     * The info last reported as default by the network callback; when a different network becomes
     * default, this one is first reported as DISCONNECTED.
     */
    private NetworkInfo defaultNetworkInfo;
    /**
     * Non-null only between registerDefaultNetworkCallback and unregisterDefaultNetworkCallback,
     * which uses it as its registered flag.
     */
    private ConnectivityManager.NetworkCallback defaultNetworkCallback;
    /**
     * Infos from the network callback, keyed by Network.toString(); onLost reports only networks
     * found here.
     */
    private HashMap<String, NetworkInfo> activeNetworks;
    /**
     * Supplies configuration values, persists the selection in setSelected, and schedules and
     * cancels the skew and lazy guard tasks.
     */
    private ConfigProvider settings;
    /**
     * Non-null while registered; registerRestartReceiver creates it at most once and
     * unregisterRestartReceiver clears it.
     */
    private BroadcastReceiver restartReceiver;

    /**
     * Wait to detect skew between CONNECTED and DISCONNECTED
     * 
     * @param nstat
     *            network state reported when the timer expires
     */
    private void startSkewTimer(final NetworkInfo2 nstat) {
        // Cancelling first replaces any pending skew task, so the state reported at expiry is the
        // newest one passed here.
        Logger.verbose(TAG, "startSkewTimer. interval=[" + SkewTimerInterval + "]");

        // cancel MASTER DISCONNECTED timer if there are
        this.cancelSkewTimer();

        // start new timer
        skewTimer = new SkewTimerTask(nstat);
        // The daemon flag for the scheduled task comes from the framework settings; the lazy guard
        // timer reads the same flag.
        boolean daemon = settings.getBoolean("framework", 131096);
        settings.schedule(skewTimer, SkewTimerInterval, daemon);
    }

    /**
     * Wait next onConnected events
     * 
     * @param nstat
     *            network state reported when the timer expires
     */
    private void startLazyGuardTimer(NetworkInfo2 nstat) {
        Logger.verbose(TAG, "startLazyGuardTimer. interval=[" + LazyGuardInterval + "]");

        // Any pending guard is replaced, so each held-back Wi-Fi connect restarts the full 10 s
        // wait.
        cancelLazyGuardTimer();

        // start new timer
        lazyGuardTimer = new LazyGuardTask(nstat);
        boolean daemon = settings.getBoolean("framework", 131096);
        settings.schedule(lazyGuardTimer, LazyGuardInterval, daemon);
    }
    
    /**
     * determine if one of the state is CONNECTED 
     */
    private static boolean isConnected(NetworkInfo2 stat) {
        // A null state counts as not connected, as does every state other than CONNECTED,
        // including SUSPENDED; isNotConnected below is the exact negation.
        return ((null != stat) && (NetworkInfo.State.CONNECTED == stat.getState()));
    }

    /**
     * determine if neither state is CONNECTED
     */
    private static boolean isNotConnected(NetworkInfo2 stat) {
        return ((null == stat) || (NetworkInfo.State.CONNECTED != stat.getState()));
    }

    private static boolean hasValidAddress(NetworkInfo2 stat) {
        if (null != stat && !TextUtils.isEmpty(stat.getLocalAddress())) {
            if (! "::".equals(stat.getLocalAddress())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTemporarySuspended(NetworkInfo2 stat) {
        return ((null != stat) && (NetworkInfo.State.SUSPENDED == stat.getState()));
    }

    /**
     * A SUSPENDED state that still has a usable address is treated as a temporary drop rather than
     * a loss, but only on devices whose profile asks for that check.
     */
    private static boolean isSuspendedWithNetwork(Context context, NetworkInfo2 stat) {
        return( DeviceProfile.shouldCheckNwSuspendEvent(context) && isTemporarySuspended(stat) && hasValidAddress(stat) );
    }

    private boolean isValidState(NetworkInfo2 nstat) {
        if (nstat.isIpv6()) {
            String addr = nstat.getLocalAddress();
            if (null == addr ||
                "0.0.0.0".equals(addr) ||
                "::".equals(addr)) {
                Logger.debug(TAG, "isValidEvent; skip invalid event. nstat=[" + nstat + "]");
                return false;
            }
        }
        return true;
    }

    private boolean hasWifiChanged(WifiNetworkInfo nstat) {
        NetworkInfo2 pstat = networkStates[1];

        if (!(pstat instanceof WifiNetworkInfo)) {
            return true;
        }

        String oldSsid = pstat.getExtra(SSID_KEY);
        String newSsid = nstat.getExtra(SSID_KEY);
        if (null != newSsid && newSsid.equals(oldSsid)) {
            String oldBssid = pstat.getExtra(BSSID_KEY);
            String newBssid = nstat.getExtra(BSSID_KEY);            
            if (null != newBssid && newBssid.equals(oldBssid)) {
                String oldAddr = pstat.getLocalAddress();
                String newAddr = nstat.getLocalAddress();
                if (null != newAddr && newAddr.equals(oldAddr)) {
                    // no changes
                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * Runs on a helper thread from retryConnectedAsync after onNetworkInfoUpdated rejected an
     * info. Sleeps are 500, 1000, 2000, 4000 ms and so on, with no attempt limit. The loop ends
     * only when a newer info has replaced currentNetworkInfo or a retry is accepted.
     */
    private void retryConnectedEvent(NetworkInfo networkInfo) {
        long interval = 500;

        // expo backoff
        while (true) {
            Logger.info(TAG, "retryConnectedEvent sleep: " + interval);
            try {
                // The sleep happens outside the monitor lock, so other events are processed
                // meanwhile; an interrupt only cuts the current wait short.
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                Logger.verbose(TAG, "retryConnectedEvent sleep interrupted.");
                // ignore error
            }

            synchronized (this) {
                // check state has changed
                if (networkInfo != currentNetworkInfo) {
                    return;
                }

                // retry
                if (onNetworkInfoUpdated(networkInfo)) {
                    return;
                }
            }

            // exponential backoff
            interval *= 2L;            
        }
    }

    /**
     * convert networkType to a string. 
     */
    protected final static String networkTypeName(int type) {
        String name;

        // Used only to label log messages. Known constants map to their names and -1 maps to
        // NET_TYPE_UNKNOWN; any other value falls through to the default, so 42 becomes
        // TYPE_<UNKNOWN(42)>.
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            {
                 name = "TYPE_MOBILE";
                 break;
            }

            case ConnectivityManager.TYPE_WIFI:
            {
                 name = "TYPE_WIFI";
                 break;
            }

            case ConnectivityManager.TYPE_MOBILE_MMS:
            {
                 name = "TYPE_MOBILE_MMS";
                 break;
            }

            case ConnectivityManager.TYPE_MOBILE_SUPL:
            {
                 name = "TYPE_MOBILE_SUPL";
                 break;
            }

            case ConnectivityManager.TYPE_MOBILE_DUN:
            {
                 name = "TYPE_MOBILE_DUN";
                 break;
            }

            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            {
                 name = "TYPE_MOBILE_HIPRI";
                 break;
            }

            case ConnectivityManager.TYPE_WIMAX:
            {
                 name = "TYPE_WIMAX";
                 break;
            }

            case ConnectivityManager.TYPE_BLUETOOTH:
            {
                 name = "TYPE_BLUETOOTH";
                 break;
            }

            case ConnectivityManager.TYPE_ETHERNET:
            {
                 name = "TYPE_ETHERNET";
                 break;
            }

            // a virtual network in the phone that lets apps to get IP packets.
            case ConnectivityManager.TYPE_VPN:
            {
                 name = "TYPE_VPN";
                 break;
            }

            case -1:
            {
                 name = "NET_TYPE_UNKNOWN";
                 break;
            }

            default:
                 name = "TYPE_<UNKNOWN(" + type + ")>";
                 break;
        }

        return name;
    }

    /**
     * handle ConnectivityManager events
     */
    private void onConnectivityChanged(NetworkInfo2 nstat) {
        // Called with the monitor lock held from onNetworkInfoUpdated. lastInfo is replaced before
        // dispatch, even when the access mode makes the handler ignore the event.
        Logger.debug(TAG, "onConnectivityChanged; nstat=[" + nstat + "]");
        Logger.verbose(TAG, "onConnectivityChanged; selected=[" + SelectionNames.toSelectionName(selectedType) + "], accessMode=[" + AccessModeParser.toName(accessMode) + "]");

        lastInfo = nstat;

        // Each branch cancels any pending lazy guard, runs the handler while the slot still holds
        // the previous state, and only then stores the new one. Storing first would make every
        // handler compare a state with itself and see no transition. MOBILE_HIPRI shares slot 0
        // with MOBILE.
        switch (nstat.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                cancelLazyGuardTimer();
                onMobileConnectivityChanged(nstat);
                networkStates[0] = nstat;
                break;

            case ConnectivityManager.TYPE_WIFI:
                cancelLazyGuardTimer();
                onWifiConnectivityChanged(nstat);
                networkStates[1] = nstat;
                break;

            case ConnectivityManager.TYPE_WIMAX:
                cancelLazyGuardTimer();
                onWimaxConnectivityChanged(nstat);
                networkStates[6] = nstat;
                break;

            default:
            {
                // Other types leave every slot untouched, though lastInfo has already been
                // replaced.
                Logger.debug(TAG, "ignore onConnectivityChanged event. nstat=[" + nstat + "]");
                return;
            }
        }
    }

    /**
     * handling Connect/DisConnect with apn differences.
     */
    private void onMobileConnectivityChanged(NetworkInfo2 nstat) {
        // Counts only in Mobile (1) or any (2) mode; returning skips the save at the end, but
        // onConnectivityChanged still stores the state in slot 0.
        if ((1 != accessMode) && (2 != accessMode)) {
            // ignore event
            return;
        }

        if (Logger.isVerboseEnabled()) {
            Logger.verbose(TAG, "Mobile: selected=[" + SelectionNames.toSelectionName(selectedType) + "]");
            Logger.verbose(TAG, "      : pstat=[" + networkStates[0] + "]");
            Logger.verbose(TAG, "      : nstat=[" + nstat + "]");
        }

        // --------------------------------
        // MOBILE X WIFI
        // --------------------------------
        if (-1 == selectedType || 0 == selectedType) {
            // no selection or mobile network

            if (isConnected(nstat) && isNotConnected(networkStates[0])) {
                // Connected <- Disconnected
                this.cancelSkewTimer();

                // update selected
                this.setSelected(0);

                // A return from a SUSPENDED state that kept an address is treated as a resume: it
                // is reported as onNetworkChanged only if the local address moved, and swallowed
                // otherwise. The cast holds because mobile-type states are built as
                // CellularNetworkState in onNetworkInfoUpdated.
                if (isSuspendedWithNetwork(this.context, networkStates[0])) {
                    // Connected <- SUSPENDED
                    Logger.debug(TAG, "Mobile: Suspended (Temporary disconnected) -> Connected");
                    if (isApnChanged((CellularNetworkState) nstat)) {
                        // apn changed
                        listener.onNetworkChanged(networkStates[0], nstat);
                    } else {
                        // ignore; no changes
                        Logger.debug(TAG, "onMobileConnectivityChanged; ignore event; no changes");
                    }
                } else {
                    Logger.info(TAG, "Mobile: Disconnected -> Connected");
                    listener.onConnected(nstat);
                }
            } else if (isNotConnected(nstat) && isConnected(networkStates[0])) {
                // Dsconnected <- Connected
                if (isSuspendedWithNetwork(this.context, nstat)) {
                    // SUSPENDED <- Connected
                    Logger.debug(TAG, "Mobile: Connected -> Suspended (Temporary disconnected)");
                } else {
                    Logger.info(TAG, "Mobile: Connected -> Disconnected");
                    setSelected(-1);
                }
                // A real loss clears the selection now, while a SUSPENDED drop with an address
                // keeps it. Both start the skew timer, so onDisconnected arrives only if no
                // reconnect comes within 10 s, and the expiry then clears the selection too.
                this.startSkewTimer(nstat);
            } else if (isConnected(nstat) && isConnected(networkStates[0])) {
                // Connected <<- Connected
                if (isApnChanged((CellularNetworkState) nstat)) {
                    // Connected <<- Connected
                    Logger.info(TAG, "Mobile:Connected -> Connected");
                    // isApnChanged compares only local addresses, so an address change on a
                    // still-connected mobile link is reported as onNetworkChanged, and any pending
                    // skew disconnect is cancelled.
                    this.cancelSkewTimer();
                    this.setSelected(0);
                    listener.onNetworkChanged(networkStates[0], nstat);
                } else {
                    // ignore(Connected->Connected)
                    Logger.verbose(TAG, "onMobileConnectivityChanged; ignore event; no changes");
                }
            }

        } else if (1 == selectedType) {
            // selected wifi

            if (DeviceProfile.isEarlyWifi(context) && isNotConnected(nstat)) {
                // On early-Wi-Fi devices, a mobile drop while Wi-Fi is selected releases the Wi-Fi
                // onConnected held back by the lazy guard. onConnectivityChanged has already
                // cancelled the guard, so the event is sent here instead of at expiry.
                if (isConnected(networkStates[1])) {
                    Logger.debug(TAG, "raise lazy onConnected(WIFI) event");

                    // send delayed event
                    listener.onConnected(networkStates[1]);
                } else {
                    // Wi-Fi is selected but its stored state is not connected; the states are only
                    // logged.
                    Logger.warn(TAG, "unexpected onMobileConnectivityChanged; nstat=[" + nstat + "]");
                    Logger.warn(TAG, " pstat[WIFI]=[" + networkStates[1] + "]");
                    Logger.warn(TAG, " pstat[MOBILE]=[" + networkStates[0] + "]");
                }                
            }
        } 

        // save state
        networkStates[0] = nstat;
    }

    /**
     * Stores the info as currentNetworkInfo first, which stops pending retries for older infos,
     * then builds a typed state with a freshly looked-up local address. Returns true only when a
     * state was built, passed isValidState and was dispatched. onNetworkInfoChanged retries on
     * false; updateDefaultNetwork and the startup checker ignore the result.
     */
    private synchronized boolean onNetworkInfoUpdated(@NonNull NetworkInfo networkInfo) {
        Logger.info(TAG, "onNetworkInfoUpdated begin");
        this.currentNetworkInfo = networkInfo;
        int type = networkInfo.getType();

        // get local address for MOBILE / WiFi
        String framework = settings.getString("framework", 196617);
        String addr = null;
        String localAddr = networkInfo.getLocalAddress();
        // On API 29 and above, an address already carried by the info, non-empty and not "::", is
        // passed to the lookup; otherwise the address is looked up by IP family and type alone.
        if (Build.VERSION.SDK_INT >= 29 && networkInfo.hasLocalAddress() && !TextUtils.isEmpty(localAddr) && !"::".equals(localAddr)) {
            addr = NetworkUtil.lookupLocalAddressFor(networkInfo.isIpv6(), type, framework, localAddr);
        } else {
            addr = NetworkUtil.lookupLocalAddress(networkInfo.isIpv6(), type, framework);
        }
        Logger.info(TAG, "onNetworkInfoUpdated. type=[" + networkTypeName(type) + "], info=[" + networkInfo + "], local=[" + addr + "]");

        NetworkInfo2 nstat = null;
        switch(type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                {
                    TelephonyManager telephony = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
                    CellularNetworkState cnstat = new CellularNetworkState(networkInfo, addr, telephony);
                    // CDMA links get the fixed APN label cdma2000; other mobile links get the APN
                    // name read by setApnInfo.
                    if (cnstat.isCdma()) {
                        cnstat.setApn("cdma2000");
                    } else {
                        NetworkMonitor.setApnInfo(this.context, cnstat);
                    }
                    nstat = cnstat;
                }
                break;

            case ConnectivityManager.TYPE_WIFI:
                // wifi
                nstat = new WifiNetworkInfo(networkInfo, addr);
                break;

            case ConnectivityManager.TYPE_WIMAX:
                // An IPv6 WiMAX link whose lookup yielded only "::" is rejected, so a caller that
                // retries tries again later.
                if (networkInfo.isIpv6() && "::".equals(addr)) {
                    // failed to retrieve local address
                    Logger.warn(TAG, "onNetworkInfoUpdated. failed to retrieve local addr for WiMAX. local=[" + addr + "]");
                    return false;
                }
                nstat = new MobileNetworkState(networkInfo, addr);
                break;
                
            // Every other type, including VPN, builds no state, and the method returns false.
            default:
                // other network. ignore
                nstat = null;
                Logger.debug(TAG, "ignored event. type=[" + networkTypeName(networkInfo.getType()) + "], info=[" + networkInfo + "]");
                break;
        }
        if (null != nstat && this.isValidState(nstat)) {
            onConnectivityChanged(nstat);
            return true;
        }
        Logger.info(TAG, "onNetworkInfoUpdated end");
        return false;
    }

    /**
     * A VPN info is first run through onNetworkInfoUpdated, where it only becomes
     * currentNetworkInfo because VPN builds no state. It is then replaced by the default network's
     * info, so a VPN change refreshes the physical network state; a null default ends processing.
     */
    private synchronized void onNetworkInfoChanged(NetworkInfo networkInfo) {
        if (networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
            onNetworkInfoUpdated(networkInfo);
            networkInfo = NetworkUtil.getDefaultNetworkInfo(context);
            if (networkInfo == null) {
                return;
            }
            Logger.info(TAG, "notify active network. networkInfo=[" + networkInfo + "]");
        } else {
            // An IPv6 info without a local address borrows the hasLocalAddress flag from the
            // default network when both have the same type.
            if (networkInfo.isIpv6()) {
                if (networkInfo.hasLocalAddress() == false) {
                    NetworkInfo defaultNetworkInfo = NetworkUtil.getDefaultNetworkInfo(context);
                    if (defaultNetworkInfo != null && defaultNetworkInfo.getType() == networkInfo.getType()) {
                        networkInfo.setHasLocalAddress(defaultNetworkInfo.hasLocalAddress());
                    }
                }
            }
        }
        
        // A rejected info, for example IPv6 without a usable address yet, is retried on a new
        // thread with exponential backoff; that thread's first attempt comes after 500 ms and must
        // take this same lock.
        if (!onNetworkInfoUpdated(networkInfo)) {
            retryConnectedAsync(networkInfo);
        }
    }

    /**
     * handling Connect/DisConnect with SSID differences.
     * 
     */
    private void onWifiConnectivityChanged(NetworkInfo2 nstat) {
        // Counts only in Wi-Fi (0) or any (2) mode. Unlike the mobile handler, it acts whatever is
        // selected, and it never stores the state itself; onConnectivityChanged does that
        // afterwards.
        if ((0 != accessMode) && (2 != accessMode)) {
            // ignore event
            return;
        }

        if (Logger.isVerboseEnabled()) {
            Logger.verbose(TAG, "WiFi: selected=[" + SelectionNames.toSelectionName(selectedType) + "]");
            Logger.verbose(TAG, "    : pstat=[" + networkStates[1] + "]");
            Logger.verbose(TAG, "    : nstat=[" + nstat + "]");
        }

        // --------------------------------
        // WIFI X MOBILE
        // --------------------------------
        if (isConnected(nstat) && isNotConnected(networkStates[1])) {
            // Cancelling the skew timer first means a Wi-Fi reconnect within 10 s hides the
            // earlier loss. A connected state with a null address is neither selected nor
            // reported, but the caller still stores it. The next connected Wi-Fi event then takes
            // the Connected -> Connected branch and yields onNetworkChanged, not onConnected.
            Logger.info(TAG, "WiFi: Disconnected -> Connected");

            this.cancelSkewTimer();
            if (null != nstat.getLocalAddress()) {
                this.setSelected(1);

                // invalidate lazy MOBILE state for LTE->WiFi handover
                if (DeviceProfile.isLazyMobile(this.context)) {
                    // Clearing slot 0 makes the early-Wi-Fi check below see mobile as down, and
                    // makes a later Wi-Fi loss skip the fallback to mobile.
                    if (isConnected(networkStates[0])) {
                        Logger.warn(TAG, "clear mobile state for lazyMobileDisconnected model");
                        networkStates[0] = null;
                    }
                }

                // With mobile still up, onConnected is held back for up to 10 s by the lazy guard.
                // Any mobile event in that window cancels the guard, and a mobile drop sends the
                // event from onMobileConnectivityChanged.
                if (DeviceProfile.isEarlyWifi(this.context)) {
                    if (isConnected(networkStates[0])) {
                        Logger.debug(TAG, "wait onConnected(WIFI) event until MOBILE is disconnected");
                        startLazyGuardTimer(nstat);
                    } else {
                        listener.onConnected(nstat);
                    }
                } else {
                    listener.onConnected(nstat);
                }
            }
        } else if (isNotConnected(nstat)) {
            // Wi-Fi down with mobile up switches the selection to mobile at once, with no skew
            // delay.
            if (isConnected(networkStates[0])) {
                Logger.info(TAG, "WiFi: Connected -> Disconnected, Mobile: Connected");

                // update selected
                this.setSelected(0);

                // A stored mobile address of "::" is replaced by a new lookup before the state can
                // be reported.
                if ("::".equals(networkStates[0].getLocalAddress())) {
                    String framework = settings.getString("framework", 196617);
                    String updatedLocalAddr = NetworkUtil.lookupLocalAddress(networkStates[0].isIpv6(), networkStates[0].getType(), framework);
                    Logger.debug(TAG, "Illegal mobile local address found. Update. [::]-->[" + updatedLocalAddr + "]");
                    networkStates[0].setLocalAddress(updatedLocalAddr);
                }

                // Slot 1 still holds the previous Wi-Fi state, so onConnected for mobile is sent
                // only on an actual Wi-Fi loss; a repeated not-connected Wi-Fi event only
                // re-selects mobile.
                if (isConnected(networkStates[1])) {
                    listener.onConnected(networkStates[0]);
                }
            } else if (isConnected(networkStates[1])) {
                // With no mobile to fall back to, the selection is cleared now and onDisconnected
                // follows from the skew timer unless Wi-Fi returns within 10 s. A not-connected
                // event after a not-connected state does nothing.
                Logger.info(TAG, "WiFi: Connected -> Disconnected");

                // update selected
                setSelected(-1);

                this.startSkewTimer(nstat);
            }
        } else if (isConnected(nstat) && isConnected(networkStates[1])) {
            // A repeated connected event re-selects Wi-Fi and cancels any pending disconnect.
            // onNetworkChanged fires only if hasWifiChanged finds a different SSID, BSSID or
            // address; states that are not WifiNetworkInfo are reported unconditionally.
            Logger.info(TAG, "WiFi: Connected -> Connected");
            this.cancelSkewTimer();
            this.setSelected(1);

            if (nstat instanceof WifiNetworkInfo && networkStates[1] instanceof WifiNetworkInfo) {
                if (hasWifiChanged((WifiNetworkInfo) nstat)) {
                    listener.onNetworkChanged(networkStates[1], nstat);
                } else {
                    // ignore; no changes
                    Logger.verbose(TAG, "onWifiConnectivityChanged; ignore event; no changes");
                }
            } else {
                listener.onNetworkChanged(networkStates[1], nstat);
            }
        }
    }

    /**
     * handling Connect/DisConnect of WiMAX.
     */
    private void onWimaxConnectivityChanged(NetworkInfo2 nstat) {
        // check mode
        if ((4 != accessMode) && (2 != accessMode)) {
            // ignore event
            return;
        }

        if (Logger.isVerboseEnabled()) {
            Logger.verbose(TAG, "WiMAX: selected=[" + SelectionNames.toSelectionName(selectedType) + "]");
            Logger.verbose(TAG, "     : pstat=[" + networkStates[6] + "]");
            Logger.verbose(TAG, "     : nstat=[" + nstat + "]");
        }
        
        // --------------------------------
        // MOBILE X WiFi
        // --------------------------------
        if (-1 == selectedType ||
            0 == selectedType ||
            6 == selectedType) {
            // Counts only in WiMAX (4) or any (2) mode, and only while nothing, mobile or WiMAX is
            // selected, so a selected Wi-Fi link keeps WiMAX changes from being reported. A
            // connect selects slot 6 and is reported at once.
            if (isConnected(nstat) && isNotConnected(networkStates[6])) {
                Logger.verbose(TAG, "WiMAX: Disconnected -> Connected");

                // update selected
                this.cancelSkewTimer();
                this.setSelected(6);

                // raise onConnected
                listener.onConnected(nstat);
            } else if (isNotConnected(nstat) && isConnected(networkStates[6])) {
                // A loss clears the selection now and defers onDisconnected to the skew timer.
                Logger.verbose(TAG, "WiMAX: Connected -> Disconnected");

                // update selected
                setSelected(-1);

                // race timer
                this.startSkewTimer(nstat);
            } else if (isConnected(nstat) && (isConnected(networkStates[0]) || isConnected(networkStates[6]))) {

                // Unlike the Wi-Fi and mobile handlers, a repeated connected event is reported as
                // onNetworkChanged without comparing addresses.
                Logger.verbose(TAG, "WiMAX: Connected -> Connected");

                this.cancelSkewTimer();
                setSelected(6);

                // Connect-<->Connect
                listener.onNetworkChanged(networkStates[6], nstat);
            }
        }
    }

    /**
     * set network type to selected
     * 
     *  TODO check sync
     * 
     * @param type
     *            network type
     */
    private void setSelected(int type) {
        // Updates the in-memory selection first, then persists the new and previous values through
        // settings. A persistence failure is only logged, and selectedType keeps the new value.
        Logger.info(TAG, "setSelected; prev=[" + SelectionNames.toSelectionName(selectedType) + "]"
            + " -> selected=[" + SelectionNames.toSelectionName(type) + "]");

        // update selected
        int prev = selectedType;
        selectedType = type;

        // write settings
        try {
            settings.setInt(65542, selectedType);
            settings.setInt(65544, prev);
        } catch (Exception ex) {
            Logger.error(TAG, "failed to update access network type", ex);
        }
    }

    /**
     * determine whether the local address of the mobile network has changed.
     */
    private boolean isApnChanged(CellularNetworkState nstat) {
        if (!(networkStates[0] instanceof CellularNetworkState)) {
            return true;
        }

        CellularNetworkState pstat = (CellularNetworkState) networkStates[0];
        String newAddr = nstat.getLocalAddress();
        if (null != newAddr && newAddr.equals(pstat.getLocalAddress())) {
            return false;
        }
        return true;
    }

    /**
     * Constructor 
     *
     * @param context
     *            application context
     * @param settings
     *            settings
     * @param listener
     *            connectivity event listener
     */
    public NetworkMonitor(Context context, ConfigProvider settings, NetworkMonitorListener listener) {
        // Only stores its arguments and fetches the ConnectivityManager through the application
        // context; nothing is registered until start.
        super();
        Logger.verbose(TAG, "create");

        this.context = context;
        this.settings = settings;
        this.listener = listener;

        // create Connectivity Manager instance
        this.connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     *  Lookup APN for Cellular network
     */
    public static void setApnInfo(Context context, CellularNetworkState nstat) {
        // The APN name read from the state is stored back on it; a null name is stored as well and
        // only logged at warning level.
        String apn = nstat.getApnName();
        nstat.setApn(apn);

        if (null == apn) {
            Logger.warn(TAG, "setApnInfo: apn=[" + apn + "]");
        } else {
            Logger.info(TAG, "setApnInfo: apn=[" + apn + "]");
        }
    }
    
    private void registerDefaultNetworkCallback() {
        // Path for API 29 (Q) and above. The callback collects capabilities, link properties and
        // an address for the default network and reports it once all three are known.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            activeNetworks = new HashMap<>();
            defaultNetworkCallback = NetworkUtil.CallbackRegistrar.create(new ConnectivityManager.NetworkCallback() {

                // available is set by onAvailable and cleared after the first report. Later
                // capability changes are then recorded silently, while a link-properties change
                // with a new address reports again.
                private boolean available = false;
                private NetworkCapabilities cap = null;
                private InetAddress lastInetAddr = null;
                private LinkProperties linkProps = null;

                private void notifyAvailable(Network network, NetworkCapabilities cap, LinkProperties linkProps) {
                    Logger.info(TAG, "DEFAULT onNotifyAvailable network: " + network);
                    // Builds an info from the collected pieces and hands it to
                    // updateDefaultNetwork as a connect.
                    NetworkInfo networkInfo = NetworkUtil.createNetworkInfo(context, network, cap, linkProps);
                    updateDefaultNetwork(network, networkInfo, true);
                    available = false;
                }

                @Override
                public void onAvailable(Network network) {
                    Logger.info(TAG, "DEFAULT onAvailable network: " + network);
                    available = true;
                    // A newly available network starts with nothing collected, so values left from
                    // the previous default network cannot complete its report.
                    cap = null;
                    lastInetAddr = null;
                    linkProps = null;
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    boolean addressChanged = false;
                    InetAddress address = null;

                    this.linkProps = linkProperties;
                    address = this.lastInetAddr;
                    String prev = "";
                    // On the first call after onAvailable there is no previous address, so any
                    // parsed address counts as changed. A later call with the same address, after
                    // available was cleared, returns at the next check.
                    this.lastInetAddr = AddressParser.getInetAddress(linkProperties);
                    if (null != this.lastInetAddr && !this.lastInetAddr.equals(address)) {
                        addressChanged = true;
                        prev = " changed from: " + address;
                    }
                    Logger.info(TAG, "DEFAULT onLinkPropertiesChanged network: " + network
                        + " inetAddress: " + this.lastInetAddr + prev);
                    if (!this.available && !addressChanged) {
                        return;
                    }
                    // If capabilities have not arrived yet, the report waits for
                    // onCapabilitiesChanged, which checks the same three values.
                    if (null == cap || null == this.linkProps || null == this.lastInetAddr) {
                        return;
                    }
                    notifyAvailable(network, cap, linkProps);
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                    this.cap = capabilities;

                    boolean isWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    boolean isMobile = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    boolean isVpn =  capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                    TransportInfo transportInfo = capabilities.getTransportInfo();

                    Logger.info(TAG,
                        "DEFAULT onCapabilitiesChanged network: " + network
                        + " isWifi: " + isWifi
                        + " isMobile: " + isMobile
                        + " isVpn: " + isVpn
                        + " transportInfo: " + transportInfo);
                    // After the first report, capabilities are still kept for later link-property
                    // reports, but a capability change alone reports nothing.
                    if (!this.available) {
                        return;
                    }

                    if (null == this.cap || null == this.linkProps || null == this.lastInetAddr) {
                        return;
                    }

                    notifyAvailable(network, this.cap, this.linkProps);
                }

                @Override
                public void onLost(Network network) {
                    // Losses go straight to updateDefaultNetwork, which ignores networks it never
                    // recorded as available.
                    Logger.info(TAG, "DEFAULT onLost network: " + network);
                    updateDefaultNetwork(network, null, false);
                }
            });

            // Both registered flags are set so the startup checker and stop treat this callback as
            // the running monitor.
            connectivityManager.registerDefaultNetworkCallback(defaultNetworkCallback);
            connectivityRegistered = true;
            vpnRegistered = true;
        }
    }

    /**
     * For a connect, a different previous default is first marked DISCONNECTED and dispatched, so
     * the listener sees the old network leave before the new one arrives. The new info is then
     * recorded by Network key and dispatched. For a loss, the recorded info is removed, cleared as
     * default if it was the default, marked DISCONNECTED and dispatched. Results are ignored, so
     * this path starts no retries.
     */
    private void updateDefaultNetwork(Network network, NetworkInfo networkInfo, boolean connected) {
        String netkey = network.toString();
        NetworkInfo disconnectedNetworkInfo;
        if (connected) {
            if (null == networkInfo) {
                return;
            }
            if (null != defaultNetworkInfo && !NetworkUtil.isSameNetwork(networkInfo, defaultNetworkInfo)) {
                // disconnected network
                defaultNetworkInfo.updateState(NetworkInfo.State.DISCONNECTED, null, null);
                onNetworkInfoUpdated(defaultNetworkInfo);
            }
            activeNetworks.put(netkey, networkInfo);
            defaultNetworkInfo = networkInfo;
            onNetworkInfoUpdated(defaultNetworkInfo);
        } else {
            disconnectedNetworkInfo = activeNetworks.remove(netkey);
            if (null == disconnectedNetworkInfo) {
                return;
            }
            if (null != defaultNetworkInfo && NetworkUtil.isSameNetwork(disconnectedNetworkInfo, defaultNetworkInfo)) {
                defaultNetworkInfo = null;
            }
            disconnectedNetworkInfo.updateState(NetworkInfo.State.DISCONNECTED, null, null);
            onNetworkInfoUpdated(disconnectedNetworkInfo);
        }
    }

    /**
     * Registered on API 30 and above; it only logs the network type and override type of each
     * display info change.
     */
    @RequiresApi(api = 30)
    private final TelephonyUtils.DisplayInfoCallback displayInfoListener = new TelephonyUtils.DisplayInfoCallback() {

        @Override
        public void onDisplayInfoChanged2(@NonNull TelephonyDisplayInfo telephonyDisplayInfo) {
            int networkType = telephonyDisplayInfo.getNetworkType();
            int overrideNetworkType = telephonyDisplayInfo.getOverrideNetworkType();
            Logger.verbose(TAG, "DisplayInfoListener.onDisplayInfoChanged networkType: "
                + CellularNetworkState.getNetworkTypeName(networkType)
                + " overrideNetworkType: " + TelephonyUtils.overrideNetworkTypeToString(overrideNetworkType));
       }
    };

    /**
     * start network monitor.
     */
    public void start() {
        Logger.verbose(TAG, "start");

        // Below API 29, two exported receivers are registered, each under its own lock and flag,
        // so a second start skips re-registering.
        if (Build.VERSION.SDK_INT >= 29) {
            registerDefaultNetworkCallback(); 
        } else {
            synchronized (connectivityReceiver) {
                if (!this.connectivityRegistered) {
                    Logger.verbose(TAG, "registering conReceiver");

                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(ConnectivityActions.CONNECTIVITY_ACTION);

                    ContextCompat.registerReceiver(context, connectivityReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
                    this.connectivityRegistered = true;
                } else {
                    Logger.info(TAG, "skip registering conReceiver");
                }
            }

            synchronized (vpnReceiver) {
                if (!this.vpnRegistered) {
                    Logger.verbose(TAG, "registering vpnReceiver");

                    IntentFilter vpnFilter = new IntentFilter();
                    // vpnReceiver reads the profile_name and connection_state extras of broadcasts
                    // with this action.
                    vpnFilter.addAction("vpn.connectivity");
                    ContextCompat.registerReceiver(context, vpnReceiver, vpnFilter, ContextCompat.RECEIVER_EXPORTED);

                    this.vpnRegistered = true;
                } else {
                    Logger.info(TAG, "skip registering vpnReceiver");
                }
            }
        }

        // check connected event
        new Thread() {
            @Override
            public void run() {
                // After 500 ms the checker gives the listener an initial state. In VPN mode, with
                // the monitor registered and a network present, it reports a connected CallAction.
                // Otherwise, if nothing is selected yet, it sends onDisconnected(null) when no
                // network exists, or feeds the current info through onNetworkInfoUpdated.
                try {
                    Thread.sleep(500);
                    Logger.info(TAG, "Connected checker: wakeup");

                    if (NetworkMonitor.this.accessMode == 3) {
                        if (NetworkMonitor.this.vpnRegistered) {
                            Logger.verbose(TAG, "Connected checker: netmon running");

                            // check network event here
                            NetworkInfo info = NetworkUtil.getNetworkInfo(NetworkMonitor.this.context);
                            if (null != info) {
                                Logger.verbose(TAG, "Connected checker: try to start service");
                                String addr = AddressParser.normalize(settings.getString("framework", 196617));

                                // The CallAction gets state -1, no profile name and the normalized
                                // configured address; its type becomes the selection.
                                CallAction nstat = new CallAction(-1, null, addr, lastInfo);
                                setSelected(nstat.getType());
                                listener.onConnected(nstat);
                            }
                        } else {
                            Logger.verbose(TAG, "Connected checker: skip. netmon stopped");
                        }
                    } else {
                        if (NetworkMonitor.this.connectivityRegistered) {
                            Logger.verbose(TAG, "Connected checker: netmon running");

                            if (-1 == NetworkMonitor.this.selectedType) {

                                Logger.info(TAG, "Connected checker: network is not selected yet");

                                NetworkInfo info = NetworkUtil.getNetworkInfo(NetworkMonitor.this.context);
                                if (null == info) {
                                    Logger.info(TAG, "Connected checker: has no active network. send dummy onDiconnected event");
                                    if (null != listener) {
                                        listener.onDisconnected(null);
                                    }
                                } else {
                                    Logger.info(TAG, "Connected checker: has active network. ninfo=[" + info + "]");
                                    // The return value is ignored, so an info rejected here is not
                                    // retried.
                                    onNetworkInfoUpdated(info);
                                }
                            } else {
                                Logger.verbose(TAG, "Connected checker: skip. network is selected");
                            }
                        } else {
                            Logger.verbose(TAG, "Connected checker: skip. netmon stopped");
                        }
                    }
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
        }.start();

        // The display listener registers on API 30 and above; the restart receiver repeats that
        // attempt whenever its broadcast arrives.
        registerDisplayInfoListener();
        registerRestartReceiver();
    }


    /**
     * stop network monitor
     */
    public void stop() {
        Logger.verbose(TAG, "stop");

        // cancel timer task
        this.cancelSkewTimer();
        // Pending skew and lazy guard tasks are cancelled first, so no delayed disconnect or Wi-Fi
        // connect is still scheduled after stop.
        this.cancelLazyGuardTimer();

        // Below API 29, each receiver is unregistered only if its flag is set, so stop without
        // start, or a second stop, unregisters nothing.
        if (Build.VERSION.SDK_INT >= 29) {
            unregisterDefaultNetworkCallback(); 
        } else {
            synchronized (this.connectivityReceiver) {
                if (this.connectivityRegistered) {
                    Logger.verbose(TAG, "unregistering conReceiver");
                    this.context.unregisterReceiver(this.connectivityReceiver);
                    this.connectivityRegistered = false;
                } else {
                    Logger.info(TAG, "skip unregistering conReceiver");
                }
            }

            synchronized (this.vpnReceiver) {
                if (this.vpnRegistered) {
                    Logger.verbose(TAG, "unregistering vpnReceiver");
                    this.context.unregisterReceiver(this.vpnReceiver);
                    this.vpnRegistered = false;
                } else {
                    Logger.info(TAG, "skip unregistering vpnReceiver");
                }
            }
        }

        unregisterRestartReceiver();
        unregisterDisplayInfoListener();
    }

    /**
     * cancelSkewTimer
     */
    private void cancelSkewTimer() {
        // Nulling the field matters beyond cancel: a SkewTimerTask that has already started checks
        // it under the monitor lock and then skips its disconnect.
        if (null != skewTimer) {
            Logger.verbose(TAG, "cancelSkewTimer");

            this.settings.cancel(skewTimer);
            skewTimer = null;
        }
    }

    /**
     * cancelLazyGuardTimer
     */
    private void cancelLazyGuardTimer() {
        // Nulling the field makes a LazyGuardTask that has already started fail its identity check
        // and skip onConnected.
        if (null != lazyGuardTimer) {
            Logger.verbose(TAG, "cancelLazyGuardTimer");

            this.settings.cancel(lazyGuardTimer);
            lazyGuardTimer = null;
        }
    }

    private void unregisterDefaultNetworkCallback() {
        // Clearing both flags also makes a still-sleeping startup checker skip its work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && null != defaultNetworkCallback) {
            connectivityManager.unregisterNetworkCallback(defaultNetworkCallback);
            defaultNetworkCallback = null;
            connectivityRegistered = false;
            vpnRegistered = false;
        }
    }

    private void unregisterRestartReceiver() {
        if (restartReceiver != null) {
            this.context.unregisterReceiver(this.restartReceiver);
            restartReceiver = null;
        }
    }

    private void registerDisplayInfoListener() {
        if (Build.VERSION.SDK_INT >= 30) {
            // Registers at most once; the flag is set only when the helper reports success, so a
            // failed attempt can be repeated by the restart receiver.
            if (!displayListenerRegistered && TelephonyUtils.registerDisplayInfoListener(context, displayInfoListener)) {
                displayListenerRegistered = true; 
                Logger.info(TAG, "registerDisplayInfoListener");
           }
        }
    }

    private void unregisterDisplayInfoListener() { 
        if (Build.VERSION.SDK_INT >= 30) {
            // Unregisters only if registered; if the helper reports failure, the flag stays set.
            if (displayListenerRegistered && TelephonyUtils.unregisterDisplayInfoListener(context, displayInfoListener)) {
                displayListenerRegistered = false; 
                Logger.info(TAG, "unregisterDisplayInfoListener");
           }
        }
    }

    private void registerRestartReceiver() {
        // Created and registered at most once until unregisterRestartReceiver clears it; it is not
        // exported and listens for PermissionUtils.ACTION_RESTART.
        if (null == restartReceiver) {
            restartReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    registerDisplayInfoListener();
                }
            };
            ContextCompat.registerReceiver(context, restartReceiver, new IntentFilter(PermissionUtils.ACTION_RESTART), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void retryConnectedAsync(NetworkInfo networkInfo) {
        // Each rejected info gets its own thread, which ends once a newer info replaces it or a
        // retry succeeds.
        new Thread(() -> retryConnectedEvent(networkInfo)).start();
    }

    /**
     * get override mode
     * 
     * @return true if overridden
     */
    public boolean getOverrideMode() {
        return overrideMode;
    }

    /**
     * set access network type
     * 
     * @param accessMode
     *            network type
     */
    public void setAccessMode(int accessMode) {
        Logger.verbose(TAG, "setAccessMode: mode=[" + AccessModeParser.toName(accessMode) + "]");

        // Read by the handlers on each event; changing it does not re-evaluate states already
        // stored.
        this.accessMode = accessMode;
    }

    /**
     * set override mode
     * 
     * @param enable
     *            enable flag
     */
    public void setOverrideMode(boolean enable) {
        this.overrideMode = enable;
    }

    /**
     * get active local address
     * 
     * @return local address used for communication
     */
    public String getLocalAddress() {
        String addr;

        // Override mode wins. Otherwise no selection yields null, and any other selection returns
        // the address of the stored state in that slot; for example, selection 1 reads the Wi-Fi
        // slot.
        if (this.overrideMode) {
            addr = overrideAddress;
        } else {
            if (-1 == selectedType) {
                addr = null;
            } else {
                addr = networkStates[selectedType].getLocalAddress();
            }
        }
        return addr;
    }

}
