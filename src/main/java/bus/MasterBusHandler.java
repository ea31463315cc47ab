/*
 * Serves the framework's end of the enabler bus. Enablers ask for values, which come from config.
 * Their SIP messages go to the network through the bridge enabler held by the attached
 * ImsFramework. Messages for enablers go out through deliver, which queues them on one daemon
 * thread so they arrive in call order. Until attach runs, bridge lookups, enabler states and the
 * enabler store give drops or defaults. Cancel and dialog-state events reach the host only when it
 * is a DialogListener.
 */
package bus;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.callback.AppIoException;
import app.callback.AppStateException;
import app.log2.Logger;
import app.uri.CallTarget;
import engine.ImsFramework;
import framework.ConfigProvider;
import framework.DialogStateNotice;
import framework.Enabler;
import framework.Notice;
import framework.StatusNotice;
import host.BridgeEnabler;
import host.DialogListener;
import host.FrameworkHost;
import imsapi.EnablerBase;
import listener.CancelListener;
import listener.PreIncomingListener;
import sip.SipRequest;
import sip.SipMessage;

/**
 * The framework's side of the bus: answers the enablers' questions from the framework's values,
 * takes their SIP messages to the network and hands them theirs, in order, on one thread.
 */
public class MasterBusHandler {

    private static final String TAG = "MasterBusHandler";

    private final MasterBusImpl busImpl;

    /**
     * Registered enabler descriptions, keyed by id in registration order; every access locks the
     * map itself.
     */
    private final Map<String, Enabler> enablers = new LinkedHashMap<String, Enabler>();

    /**
     * One thread runs every deliver and runOnDelivery task in submission order. It is a daemon
     * thread, so it does not keep the process alive.
     */
    private final ExecutorService delivery = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable r) {
            final Thread t = new Thread(r, "bus-delivery");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Set by attach and read from other threads. Each method copies it into a local once, so a
     * null check and the use that follows see the same value.
     */
    private volatile ImsFramework framework;

    /**
     * attach fills this only while it is still null. A provider given to setConfig before attach
     * is therefore kept, and a call to setConfig after attach replaces the framework.
     */
    private volatile ConfigProvider config;

    private volatile BusListener busListener;

    private volatile FrameworkHost host;

    public MasterBusHandler(final MasterBusImpl busImpl) {
        this.busImpl = busImpl;
        // A cancel reported by the bus reaches the host only if the host implements
        // DialogListener; otherwise it is ignored.
        busImpl.setOnCancelListener(new CancelListener() {
            @Override
            public void onCancel() {
                final FrameworkHost h = MasterBusHandler.this.host;
                if (h instanceof DialogListener) {
                    ((DialogListener) h).onCancel();
                }
            }
        });
        busImpl.setEndPreIncomingListener(new PreIncomingListener() {
            @Override
            public void onStartPreIncoming(final SipRequest request) {
            }

            @Override
            public boolean onEndPreIncoming(final int result) {
                // With no bridge enabler, the pre-incoming phase ends with false.
                final BridgeEnabler bridge = MasterBusHandler.this.bridge();
                return bridge != null && bridge.onPreIncomingEnd(result);
            }
        });
    }

    /** Called by the framework built on this bus. */
    public void attach(final ImsFramework framework) {
        this.framework = framework;
        if (this.config == null) {
            this.config = framework;
        }
    }

    public MasterBusImpl getBusImpl() {
        return this.busImpl;
    }

    public void setConfig(final ConfigProvider config) {
        this.config = config;
    }

    public void setBusListener(final BusListener listener) {
        this.busListener = listener;
    }

    public BusListener getBusListener() {
        return this.busListener;
    }

    public void setFrameworkHost(final FrameworkHost host) {
        this.host = host;
    }

    public FrameworkHost getFrameworkHost() {
        return this.host;
    }

    /**
     * Looks the bridge up by id on every call, so a bridge added after attach is still found.
     * Returns null when no framework is attached or when the enabler is not a BridgeEnabler.
     */
    private BridgeEnabler bridge() {
        final ImsFramework fw = this.framework;
        final EnablerBase e = fw == null ? null : fw.getEnabler("framework.bridge");
        return e instanceof BridgeEnabler ? (BridgeEnabler) e : null;
    }

    // ------------------------------------------------------------ enablers

    public void registerEnabler(final Enabler info) {
        synchronized (this.enablers) {
            this.enablers.put(info.getEnablerId(), info);
        }
        final ImsFramework fw = this.framework;
        if (fw != null && fw.getEnablerStore() != null) {
            // Storing is best effort: an IOException is logged, and the enabler stays registered
            // in memory.
            try {
                fw.getEnablerStore().saveEnabler(info);
            } catch (final java.io.IOException e) {
                Logger.warn(TAG, "failed to store enabler " + info.getEnablerId(), e);
            }
        }
    }

    public void unregisterEnabler(final String enablerId) {
        synchronized (this.enablers) {
            this.enablers.remove(enablerId);
        }
    }

    public boolean isConnected(final String enablerId) {
        return this.busImpl.isConnected(enablerId);
    }

    /** The enablers registered and connected now. */
    public Set<String> getConnectedEnablers() {
        // Returns a fresh set that callers can iterate without holding the lock; isConnected is
        // asked for each id while the lock is held.
        final Set<String> out = new HashSet<String>();
        synchronized (this.enablers) {
            for (final String id : this.enablers.keySet()) {
                if (this.busImpl.isConnected(id)) {
                    out.add(id);
                }
            }
        }
        return out;
    }

    /** Starts an enabler's process and waits until it connects (up to 10 s). */
    public boolean startEnabler(final String enablerId) {
        return this.busImpl.isConnected(enablerId) || this.busImpl.startEnabler(enablerId);
    }

    public int getEnablerState(final String enablerId) {
        final ImsFramework fw = this.framework;
        if (fw == null) {
            // -100 means no framework is attached. Otherwise, "framework" gives the framework's
            // own state, an id the framework holds gives that enabler's state, and any other id
            // gives 1 if it is connected to the bus and 0 if not.
            return -100;
        }
        if ("framework".equals(enablerId)) {
            return fw.getState();
        }
        final EnablerBase e = fw.getEnabler(enablerId);
        if (e != null) {
            return e.getState();
        }
        return this.busImpl.isConnected(enablerId) ? 1 : 0;
    }

    /** Checks that an enabler's process still answers. */
    public void ping(final String enablerId) throws BusException, DeadSlaveException {
        // The state query serves only as a liveness probe, and its value is discarded.
        // AppStateException becomes BusException and AppIoException becomes DeadSlaveException;
        // only the message is kept.
        try {
            this.busImpl.getEnablerState(enablerId);
        } catch (final AppStateException e) {
            throw new BusException(e.getMessage());
        } catch (final AppIoException e) {
            throw new DeadSlaveException(e.getMessage());
        }
    }

    /** Tells the connected enablers a status of the framework. */
    public boolean sendStatus(final int status) {
        try {
            // The notice is sent as coming from "framework". A RuntimeException from the bus is
            // logged and turned into false instead of reaching the caller.
            this.busImpl.sendNotice(new StatusNotice("framework", null, -1, status, null));
            return true;
        } catch (final RuntimeException e) {
            Logger.warn(TAG, "failed to send status " + status, e);
            return false;
        }
    }

    // ------------------------------------------------------------ values

    /**
     * A value of the framework: its own state values first, then "framework" and "framework.core"
     * settings; the public user identity (PUBLIC_UID, the enablers' own URI) is "framework.core"'s,
     * as "framework" keeps the home domain under the same key.
     */
    private Object info(final int key) {
        final ConfigProvider c = this.config;
        if (c == null) {
            return null;
        }
        // For any key except PUBLIC_UID, getProperty is tried first and a null falls back to the
        // "framework.core" value. For PUBLIC_UID both lookups read "framework.core", so it never
        // takes the "framework" value.
        Object v = key == InfoKeys.PUBLIC_UID ? c.getValue("framework.core", key) : c.getProperty(key);
        if (v == null) {
            v = c.getValue("framework.core", key);
        }
        return v;
    }

    public String getStringInfo(final int key) {
        final Object v = this.info(key);
        return v == null ? null : v.toString();
    }

    public boolean getBoolInfo(final int key) {
        final Object v = this.info(key);
        // A Boolean is used as it is. Otherwise only "true" in any case, or "1", counts as true:
        // "TRUE" gives true, while "yes" or a missing value gives false.
        return v instanceof Boolean ? (Boolean) v : v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    public int getIntInfo(final int key) {
        final Object v = this.info(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            // A Number is narrowed with intValue, so a Long outside the int range wraps. Text is
            // trimmed before parsing, so " 5060 " gives 5060. A missing or unparsable value gives
            // -1, the same result as a stored -1.
            return v == null ? -1 : Integer.parseInt(v.toString().trim());
        } catch (final NumberFormatException e) {
            return -1;
        }
    }

    public CallTarget getUriInfo(final int key) {
        final Object v = this.info(key);
        if (v instanceof CallTarget) {
            return (CallTarget) v;
        }
        try {
            return v == null ? null : CallTarget.parse(v.toString());
        } catch (final RuntimeException e) {
            return null;
        }
    }

    public InetAddress getAddressInfo(final int key) {
        final Object v = this.info(key);
        if (v instanceof InetAddress) {
            return (InetAddress) v;
        }
        try {
            // InetAddress.getByName may resolve a host name over DNS and block the caller
            // meanwhile; an unknown host gives null.
            return v == null ? null : InetAddress.getByName(v.toString());
        } catch (final java.io.IOException e) {
            return null;
        }
    }

    // ------------------------------------------------------------ notices and messages

    /** A notice broadcast by an enabler. */
    public void onNotice(final Notice notice) {
        // Only dialog-state notices are forwarded, and only to a host that implements
        // DialogListener; all other notices are just logged.
        if (notice instanceof DialogStateNotice) {
            final FrameworkHost h = this.host;
            if (h instanceof DialogListener) {
                ((DialogListener) h).onDialogState((DialogStateNotice) notice);
            }
        } else {
            Logger.debug(TAG, "notice from an enabler: " + notice);
        }
    }

    /** A request or response an enabler sends to the network. */
    public void sendSipMessage(final String enablerId, final SipMessage message) {
        final BridgeEnabler bridge = this.bridge();
        // Without a bridge, the message is logged and dropped, not queued for later.
        if (bridge == null) {
            Logger.warn(TAG, "no bridge; dropped a message of " + enablerId);
            return;
        }
        bridge.sendFromEnabler(enablerId, message);
    }

    /** Hands a message to an enabler, after the ones before it. */
    public void deliver(final String enablerId, final SipMessage message, final Runnable onFailure) {
        // The send runs on the delivery thread, after every task queued before it. On failure the
        // error is logged and onFailure runs on that same thread; later deliveries still run.
        this.delivery.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MasterBusHandler.this.busImpl.sendSipMessage(enablerId, message);
                } catch (final AppIoException | RuntimeException e) {
                    Logger.warn(TAG, "failed to hand a message to " + enablerId + ": " + e.getMessage());
                    if (onFailure != null) {
                        onFailure.run();
                    }
                }
            }
        });
    }

    /** Runs work on the delivery thread, after the messages before it. */
    public void runOnDelivery(final Runnable r) {
        // Shares its queue with deliver, so r runs only after every message queued before it has
        // been handed over or has failed.
        this.delivery.execute(r);
    }

    /** Starts the pre-incoming phase of an incoming request. */
    public void startPreIncoming(final SipRequest request) {
        this.busImpl.onStartPreIncoming(request);
    }

    /** Tells the bus that a pending incoming request was canceled. */
    public void onCancel() {
        this.busImpl.onCancel();
    }
}
