/*
 * Runs the IMS framework as a state machine whose work is queued on a single-thread scheduled
 * executor. start, stop, quickStop, refresh and the recovery timer post their work there. The SIP
 * stack's transaction callbacks are routed to the installed enablers. Settings come from the
 * ConfigProvider base and fall back to the host through loadValue. The core enabler drives the
 * transitions by calling onRegistered, onRegistrationFailed and onUnregistered, which move the
 * state and notify the host.
 */
package engine;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import app.log2.Logger;
import app.uri.CallTarget;
import bus.BusMessage;
import bus.InfoKeys;
import bus.MasterBusHandler;
import features.FeatureSet;
import framework.ConfigProvider;
import framework.EnablerError;
import framework.EnablerStore;
import framework.FirmwareUpdateNotice;
import framework.FrameworkStateFormatter;
import host.FrameworkHost;
import imsapi.EnablerBase;
import p5.SipUri;
import security.SecurityHelper;
import sip.SipRequest;
import sip.SipMessage;
import sip.SipResponse;
import sip.TransactionListener;

/**
 * The IMS framework of the IMS service: its settings ({@link ConfigProvider}), the SIP stack to
 * the P-CSCF, the core enabler that registers ("framework.core") and the bridge to the enablers
 * on the bus ("framework.bridge"). States: -1 unknown, 0 stopped, 1 starting, 2 connecting
 * (registering), 3 started, 4 stopping, 5 halting, 6 suspended (down after an error),
 * 7 recovering.
 */
public class ImsFramework extends ConfigProvider implements SipStack.TransactionUser {

    private static final String TAG = "ImsFramework";

    /** Property keys (see bus.InfoKeys). */
    public static final int PROP_SPEC_MODE = 65537;
    /**
     * 1 while registered, 0 otherwise; doStop reads it to decide whether an unregister is sent
     * before closing.
     */
    public static final int PROP_REGISTRATION_STATE = 65539;
    public static final int PROP_CONNECTION_STATE = 65540;
    /**
     * Filled by setAddress whenever the framework's 262145 address is set to a non-null value.
     */
    public static final int PROP_LOCAL_ADDRESS = 196612;
    public static final int PROP_REGISTERED_URI = 327683;

    /** Turns the managed configuration's automatic copy of values on and off (framework.core 131077). */
    public final class AutoConfig {

        /**
         * Reads and writes framework.core 131077 directly through the outer provider, so every
         * reader of that setting sees the change.
         */
        public boolean isEnabled() {
            return ImsFramework.this.getBoolean("framework.core", 131077);
        }

        public void setEnabled(final boolean enabled) {
            ImsFramework.this.setBoolean("framework.core", 131077, enabled);
        }
    }

    private final Context context;

    private final MasterBusHandler bus;

    private final EnablerStore store;

    /**
     * Volatile because setFrameworkListener may replace it from any thread; readers copy it into a
     * local before the null check.
     */
    private volatile FrameworkHost host;

    private SecurityHelper credentials;

    /**
     * One worker thread runs all posted work, so state, transport, keepAliveTask and recoveryTask
     * are changed without locks as long as only posted work touches them.
     */
    private final ScheduledExecutorService executor;

    private final SipStack stack;

    /**
     * LinkedHashMap keeps install order, which fixes the order in which enablers start, halt and
     * are offered incoming requests; each access locks the map.
     */
    private final Map<String, EnablerBase> enablers = new LinkedHashMap<String, EnablerBase>();

    private final Map<String, Object> registeredConfigs = new LinkedHashMap<String, Object>();

    private final AutoConfig autoConfig = new AutoConfig();

    /**
     * Framework state code as listed in the class comment; volatile so getState and halt can read
     * it off the framework thread.
     */
    private volatile int state = 0;

    private volatile Thread frameworkThread;

    private ScheduledFuture<?> recoveryTask;

    private ScheduledFuture<?> keepAliveTask;

    /**
     * Chosen again by selectTransport each time the stack opens; getProxyAddress uses it to pick
     * the default port.
     */
    private String transport = "udp";

    public ImsFramework(final Context context, final MasterBusHandler bus, final EnablerStore store) {
        this.context = context;
        this.bus = bus;
        this.store = store;
        this.host = bus.getFrameworkHost();
        // The factory records the single thread it makes, so call and halt can tell whether they
        // already run on the framework thread.
        this.executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                final Thread t = new Thread(r, "ims-framework");
                t.setDaemon(true);
                ImsFramework.this.frameworkThread = t;
                return t;
            }
        });
        this.stack = new SipStack(this.executor, this);
        // Registration and connection start at 0, so reads of these properties have a value before
        // the first start.
        this.setProperty(PROP_REGISTRATION_STATE, 0);
        this.setProperty(PROP_CONNECTION_STATE, 0);
        bus.attach(this);
    }

    public Context getContext() {
        return this.context;
    }

    public MasterBusHandler getBus() {
        return this.bus;
    }

    public EnablerStore getEnablerStore() {
        return this.store;
    }

    public void setFrameworkListener(final FrameworkHost host) {
        this.host = host;
    }

    FrameworkHost getHost() {
        return this.host;
    }

    public void setCredentials(final SecurityHelper credentials) {
        this.credentials = credentials;
    }

    public SecurityHelper getCredentials() {
        return this.credentials;
    }

    public AutoConfig getAutoConfig() {
        return this.autoConfig;
    }

    /** The framework's settings as the bus gives them to the enablers. */
    public ConfigProvider getBusConfig() {
        // Returns this instance, so values set through it are the framework's own settings.
        return this;
    }

    /** Keeps the settings object of an enabler section; its values are read from it. */
    public void registerConfig(final String section, final Object config) {
        // Each access locks the map, so registerConfig and getRegisteredConfig may be called from
        // any thread.
        synchronized (this.registeredConfigs) {
            this.registeredConfigs.put(section, config);
        }
    }

    public Object getRegisteredConfig(final String section) {
        synchronized (this.registeredConfigs) {
            return this.registeredConfigs.get(section);
        }
    }

    /** The enablers connected to the bus, as features of the framework. */
    public FeatureSet getFeatures() {
        // A new FeatureSet on each call, built from whichever enablers the bus reports connected
        // at that moment.
        return new FeatureSet(this.bus.getConnectedEnablers());
    }

    /** A flag of the framework's own values (the "framework" setting when not set). */
    public boolean isSet(final int key) {
        return toBoolean(this.getProperty(key));
    }

    @Override
    protected Object loadValue(final String enablerId, final int key) {
        // Fallback for a value the provider does not hold: the current host is asked, and with no
        // host the value reads as null.
        final FrameworkHost h = this.host;
        return h == null ? null : h.getConfigValue(enablerId, key);
    }

    @Override
    public void setAddress(final String enablerId, final int key, final InetAddress value) {
        super.setAddress(enablerId, key, value);
        if ("framework".equals(enablerId) && key == 262145 && value != null) {
            this.setProperty(PROP_LOCAL_ADDRESS, value.getHostAddress());
        }
    }

    /** Hands an error of the framework to its host. */
    public void postError(final BusMessage message) {
        final FrameworkHost h = this.host;
        if (h != null) {
            h.onFrameworkError(message);
        }
    }

    // ------------------------------------------------------------ enablers

    /** Adds a part of the framework; it starts and stops with the framework. */
    public void install(final EnablerBase enabler) {
        synchronized (this.enablers) {
            // A second enabler with the same id replaces the first but keeps the first one's place
            // in the order.
            this.enablers.put(enabler.getEnablerId(), enabler);
        }
    }

    public EnablerBase getEnabler(final String enablerId) {
        synchronized (this.enablers) {
            return this.enablers.get(enablerId);
        }
    }

    private List<EnablerBase> enablerList() {
        synchronized (this.enablers) {
            // The copy lets callers start, halt or call into enablers without holding the monitor
            // while install may run meanwhile.
            return new ArrayList<EnablerBase>(this.enablers.values());
        }
    }

    public boolean isSlaveConnected(final String enablerId) {
        return this.bus.isConnected(enablerId);
    }

    // ------------------------------------------------------------ state

    @Override
    public int getState() {
        return this.state;
    }

    private void setFrameworkState(final int state) {
        // Only a real change is logged and stored; setting the current state again does nothing.
        if (this.state != state) {
            Logger.info(TAG, "state " + FrameworkStateFormatter.format(this.state) + " -> " + FrameworkStateFormatter.format(state));
            this.state = state;
        }
    }

    /** Tells the host of a framework event. */
    void notifyHost(final int type, final EnablerError error) {
        final FrameworkHost h = this.host;
        if (h != null) {
            // A host exception is caught and logged so that it does not abort the framework work
            // that raised the notice.
            try {
                h.onFrameworkNotice(new FirmwareUpdateNotice(type, error));
            } catch (final RuntimeException e) {
                Logger.warn(TAG, "host failed on a notice", e);
            }
        }
    }

    /** Runs work on the framework thread, at once when already there. */
    void post(final Runnable r) {
        try {
            // After dispose the executor rejects new work; the runnable is then dropped with only
            // a debug log.
            this.executor.execute(r);
        } catch (final java.util.concurrent.RejectedExecutionException e) {
            Logger.debug(TAG, "framework disposed, dropped work");
        }
    }

    ScheduledFuture<?> postDelayed(final Runnable r, final long delayMs) {
        try {
            // Returns null instead of throwing once the executor is shut down, so callers that
            // keep the future must accept null.
            return this.executor.schedule(r, delayMs, TimeUnit.MILLISECONDS);
        } catch (final java.util.concurrent.RejectedExecutionException e) {
            return null;
        }
    }

    /**
     * Runs c inline on the framework thread, since waiting there on its own queue would never
     * finish. From any other thread c is submitted and waited on for up to 10 seconds. Any
     * failure, the timeout included, is logged and yields null, so a null result cannot be told
     * apart from a callable that returned null.
     */
    private <T> T call(final Callable<T> c) {
        if (Thread.currentThread() == this.frameworkThread) {
            try {
                return c.call();
            } catch (final Exception e) {
                Logger.warn(TAG, "framework call failed", e);
                return null;
            }
        }
        try {
            return this.executor.submit(c).get(10, TimeUnit.SECONDS);
        } catch (final Exception e) {
            Logger.warn(TAG, "framework call failed", e);
            return null;
        }
    }

    /**
     * Opens the SIP transport and starts the enablers; the core enabler registers. The host is
     * told STARTED when registered, START_FAILED when not.
     */
    public void start() {
        this.post(new Runnable() {
            @Override
            public void run() {
                ImsFramework.this.doStart();
            }
        });
    }

    private void doStart() {
        // A start is accepted only when stopped, unknown or suspended; while starting,
        // registering, up, stopping or halting it is ignored.
        if (this.state != 0 && this.state != -1 && this.state != 6) {
            Logger.debug(TAG, "start skipped in state " + FrameworkStateFormatter.format(this.state));
            return;
        }
        this.setFrameworkState(1);
        this.notifyHost(FirmwareUpdateNotice.EventType.CONNECTING, null);
        try {
            // If the transport cannot open, the stack is closed again, the state falls back to
            // stopped and the host gets START_FAILED with error -2 for "framework".
            this.openStack();
        } catch (final IOException e) {
            Logger.warn(TAG, "failed to open the SIP transport", e);
            this.closeStack();
            this.setFrameworkState(0);
            this.notifyHost(FirmwareUpdateNotice.EventType.START_FAILED, new EnablerError("framework", -2));
            return;
        }
        // Enters connecting before any enabler starts; the core enabler's later onRegistered moves
        // it to started. An enabler that throws is logged and skipped so the rest still start.
        this.setFrameworkState(2);
        for (final EnablerBase e : this.enablerList()) {
            try {
                e.start();
            } catch (final RuntimeException ex) {
                Logger.warn(TAG, "enabler failed to start: " + e.getEnablerId(), ex);
            }
        }
    }

    private void openStack() throws IOException {
        final long t1 = this.getInt("framework", 65539);
        final long t2 = this.getInt("framework", 65540);
        final long t4 = this.getInt("framework", 65541);
        // Each timer is used only when strictly between 0 and 60000 ms, else 500, 4000 and 5000
        // ms; e.g. t1 of 0 or 90000 becomes 500.
        this.stack.setTimers(t1 > 0 && t1 < 60000 ? t1 : 500L, t2 > 0 && t2 < 60000 ? t2 : 4000L, t4 > 0 && t4 < 60000 ? t4 : 5000L);
        this.stack.setUserAgent(this.getString("framework", 196612));
        // Verification is on unless 131093 is set to false: an unset key gives true.
        this.stack.setVerifyServer(!this.getValueIsSet("framework", 131093) || this.getBoolean("framework", 131093));
        // Chosen before the proxy is resolved, since getProxyAddress picks port 5061 or 5060 from
        // it.
        this.transport = this.selectTransport();
        this.stack.setCipherSuites(this.cipherSuites());
        final InetSocketAddress proxy = this.getProxyAddress();
        InetAddress local = this.getAddress("framework", 262145);
        String host = null;
        if (proxy != null) {
            final InetAddress src = this.stack.getSourceAddress(proxy);
            // The stack's source address toward the proxy replaces the configured local address
            // when none is set, when the proxy is loopback, or when the configured address is on
            // no local interface.
            if (src != null && (local == null || proxy.getAddress().isLoopbackAddress() || !isLocalInterface(local))) {
                local = src;
            }
        }
        if (local != null) {
            host = local.getHostAddress();
        }
        if (host == null) {
            // Last resort is the machine's own address; an UnknownHostException here is an
            // IOException, which doStart treats as a failed open.
            host = InetAddress.getLocalHost().getHostAddress();
        }
        // IPv6 literals get brackets, e.g. fe80::1 becomes [fe80::1]; one already bracketed is
        // left alone.
        if (host.indexOf(':') >= 0 && !host.startsWith("[")) {
            host = "[" + host + "]";
        }
        // 65552 goes in as the last argument and the port the stack reports is written back into
        // it, so a later reopen passes that port.
        final int port = this.stack.open(null, host, this.getInt("framework", 65553), this.getInt("framework", 65554),
                this.getInt("framework", 65552));
        this.setValue("framework", 65552, port);
        Logger.info(TAG, "SIP stack open at " + host + ":" + port + " (" + this.transport + "), P-CSCF " + proxy);
        this.startKeepAlive();
    }

    /** Whether a setting has a value. */
    public boolean hasValue(final String enablerId, final int key) {
        return this.getValue(enablerId, key) != null;
    }

    private boolean getValueIsSet(final String enablerId, final int key) {
        return this.getValue(enablerId, key) != null;
    }

    private static boolean isLocalInterface(final InetAddress a) {
        try {
            return java.net.NetworkInterface.getByInetAddress(a) != null;
        } catch (final IOException e) {
            return false;
        }
    }

    /** The TLS cipher suites of framework 196620 (comma separated) the host supports; null for all. */
    private String[] cipherSuites() {
        // Returns null when the setting is missing or blank, or when the host is not a CallUi that
        // can map names. Each comma-separated name is trimmed, mapped and kept only if the host
        // supports it, and an empty result is null as well.
        final String configured = this.getString("framework", 196620);
        final FrameworkHost h = this.host;
        if (configured == null || configured.trim().length() == 0 || !(h instanceof notification.CallUi)) {
            return null;
        }
        final List<String> suites = new ArrayList<String>();
        for (final String name : configured.split(",")) {
            final String mapped = ((notification.CallUi) h).mapCipherSuiteName(name.trim());
            if (mapped != null && ((notification.CallUi) h).isCipherSuiteSupported(mapped)) {
                suites.add(mapped);
            }
        }
        return suites.isEmpty() ? null : suites.toArray(new String[0]);
    }

    /** udp, tcp or tls, after the network in use and the transport settings. */
    private String selectTransport() {
        // NETWORK_TYPE 1 is the wifi case: TLS there follows 131090, otherwise 131089. TCP is
        // chosen only off wifi when 131088 is set and false. E.g. not wifi, 131089 false, 131088
        // false gives tcp; with 131088 unset it gives udp.
        final boolean wifi = this.getIntProperty(InfoKeys.NETWORK_TYPE) == 1;
        if (wifi ? this.getBoolean("framework", 131090) : this.getBoolean("framework", 131089)) {
            return "tls";
        }
        if (!wifi && this.getValueIsSet("framework", 131088) && !this.getBoolean("framework", 131088)) {
            return "tcp";
        }
        return "udp";
    }

    public String getTransport() {
        return this.transport;
    }

    /** The P-CSCF: framework 262147 and port 65555, else the home domain. */
    public InetSocketAddress getProxyAddress() {
        // A configured 262147 address wins. Only without it is the 327681 domain resolved, and
        // that domain's port, when positive, overrides both the 65555 port and the 5060/5061
        // default. A failed lookup is logged and yields null, which callers treat as no P-CSCF.
        InetAddress address = this.getAddress("framework", 262147);
        int port = this.getInt("framework", 65555);
        if (port <= 0) {
            port = "tls".equals(this.transport) ? 5061 : 5060;
        }
        if (address == null) {
            final CallTarget domain = this.getTarget("framework", 327681);
            if (domain instanceof SipUri) {
                try {
                    address = InetAddress.getByName(((SipUri) domain).getHost());
                    if (((SipUri) domain).getPort() > 0) {
                        port = ((SipUri) domain).getPort();
                    }
                } catch (final IOException e) {
                    Logger.warn(TAG, "failed to resolve the home domain " + domain);
                }
            }
        }
        return address == null ? null : new InetSocketAddress(address, port);
    }

    public String getLocalHost() {
        return this.stack.getLocalHost();
    }

    public int getLocalPort() {
        return this.stack.getLocalPort();
    }

    private void startKeepAlive() {
        // Any earlier task is cancelled first, so a reopen never leaves two keep-alive tasks
        // running.
        this.stopKeepAlive();
        final boolean udp = "udp".equals(this.transport);
        // Over UDP, keep-alives need 131097 to be true and use the 65562 interval; other
        // transports use 65558 without a flag. An interval of zero or less disables them.
        if (udp && !this.getBoolean("framework", 131097)) {
            return;
        }
        final long interval = udp ? this.getInt("framework", 65562) : this.getInt("framework", 65558);
        if (interval <= 0) {
            return;
        }
        // With a fixed delay, each run is timed from the end of the last one. Each tick resolves
        // the proxy again and sends two CRLF pairs only while the stack is open; a failed send is
        // logged and the task keeps running.
        this.keepAliveTask = this.executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                final InetSocketAddress proxy = ImsFramework.this.getProxyAddress();
                if (proxy != null && ImsFramework.this.stack.isOpen()) {
                    try {
                        ImsFramework.this.stack.sendRaw("\r\n\r\n".getBytes(), proxy, ImsFramework.this.transport);
                    } catch (final IOException e) {
                        Logger.info(TAG, "keep-alive failed: " + e.getMessage());
                    }
                }
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    private void stopKeepAlive() {
        if (this.keepAliveTask != null) {
            // cancel(false) lets a send already in progress finish.
            this.keepAliveTask.cancel(false);
            this.keepAliveTask = null;
        }
    }

    private void closeStack() {
        this.stopKeepAlive();
        this.stack.close();
    }

    /** The core enabler sends a REGISTER; the host shows registering only while not yet up. */
    public void notifyHostRegistering() {
        // Only connecting and recovering report REGISTERING, so re-registrations while started are
        // not shown to the host.
        if (this.state == 2 || this.state == 7) {
            this.notifyHost(FirmwareUpdateNotice.EventType.REGISTERING, null);
        }
    }

    public void onCoreRegistered(final boolean again) {
        this.onRegistered(again);
    }

    public void onCoreFailed(final EnablerError error) {
        this.onRegistrationFailed(error);
    }

    public void onCoreUnregistered() {
        this.onUnregistered();
    }

    /** Runs work of an enabler on the framework thread after a delay. */
    public ScheduledFuture<?> scheduleCore(final Runnable r, final long delayMs) {
        // Returns null once the framework is disposed.
        return this.postDelayed(r, delayMs);
    }

    /** Called by the core enabler when it registered (first time or again after an error). */
    void onRegistered(final boolean again) {
        this.setProperty(PROP_REGISTRATION_STATE, 1);
        // Starting, connecting, suspended or recovering count as coming up: the state moves to
        // started and the host gets STARTED. When already started, only a registration flagged
        // again yields REFRESHED. In stopping, halting or stopped the host hears nothing, though
        // the property still becomes 1.
        if (this.state == 2 || this.state == 6 || this.state == 7 || this.state == 1) {
            this.setFrameworkState(3);
            this.notifyHost(FirmwareUpdateNotice.EventType.STARTED, null);
        } else if (again) {
            this.notifyHost(FirmwareUpdateNotice.EventType.REFRESHED, null);
        }
    }

    /** Called by the core enabler when registering failed. */
    void onRegistrationFailed(final EnablerError error) {
        this.setProperty(PROP_REGISTRATION_STATE, 0);
        // Failures during stop or halt, or after stopping, only clear the property.
        if (this.state == 4 || this.state == 5 || this.state == 0) {
            return;
        }
        // From started or recovering, established service was lost, so the state becomes suspended
        // (6) with ABORTED, which doStart and doRefresh accept later. From starting or connecting
        // it becomes stopped with START_FAILED.
        final boolean wasUp = this.state == 3 || this.state == 7;
        for (final EnablerBase e : this.enablerList()) {
            // The core enabler is left running; every other enabler halts.
            if (!"framework.core".equals(e.getEnablerId())) {
                e.halt();
            }
        }
        this.closeStack();
        this.setFrameworkState(wasUp ? 6 : 0);
        this.notifyHost(wasUp ? FirmwareUpdateNotice.EventType.ABORTED : FirmwareUpdateNotice.EventType.START_FAILED, error);
    }

    /** Called by the core enabler when it finished unregistering. */
    void onUnregistered() {
        this.setProperty(PROP_REGISTRATION_STATE, 0);
        // Acts only while stopping, so in any other state only the property is cleared. While
        // stopping it completes the stop: every enabler, core included, halts, the stack closes,
        // the state becomes 0 and the host gets STOPPED.
        if (this.state != 4) {
            return;
        }
        for (final EnablerBase e : this.enablerList()) {
            e.halt();
        }
        this.closeStack();
        this.setFrameworkState(0);
        this.notifyHost(FirmwareUpdateNotice.EventType.STOPPED, null);
    }

    /** Unregisters, then closes; the host is told STOPPED. */
    public void stop() {
        this.post(new Runnable() {
            @Override
            public void run() {
                ImsFramework.this.doStop(-1L);
            }
        });
    }

    private void doStop(final long maxWait) {
        if (this.state == 0 || this.state == -1) {
            return;
        }
        this.cancelRecovery();
        // Read before the state changes: the core unregisters only when registered and the
        // transport is still open.
        final boolean registered = this.getIntProperty(PROP_REGISTRATION_STATE) == 1 && this.stack.isOpen();
        this.setFrameworkState(4);
        for (final EnablerBase e : this.enablerList()) {
            if (!"framework.core".equals(e.getEnablerId())) {
                e.halt();
            }
        }
        final EnablerBase core = this.getEnabler("framework.core");
        if (registered && core != null) {
            core.stop();
            // The wait is maxWait when positive, else 64 × 500 ms = 32000 ms. If still stopping by
            // then, the stop completes without an answer; once it completed earlier the state is 0
            // and the timeout does nothing.
            final long wait = maxWait > 0 ? maxWait : 64 * 500L;
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ImsFramework.this.state == 4) {
                        Logger.info(TAG, "unregister took too long");
                        ImsFramework.this.onUnregistered();
                    }
                }
            }, wait);
        } else {
            // With nothing to unregister, the core halts and the stop completes at once.
            if (core != null) {
                core.halt();
            }
            this.onUnregistered();
        }
    }

    /** Stops quickly: unregisters with a short wait (framework 65557 ms, 3 s when not set). */
    public void quickStop() {
        this.post(new Runnable() {
            @Override
            public void run() {
                // Any value of zero or less gives 3000 ms.
                final int wait = ImsFramework.this.getInt("framework", 65557);
                ImsFramework.this.doStop(wait > 0 ? wait : 3000L);
            }
        });
    }

    /** Drops everything at once, no messages sent. */
    public void halt() {
        if (Thread.currentThread() == this.frameworkThread) {
            this.doHalt();
            return;
        }
        final Boolean done = this.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImsFramework.this.doHalt();
                return Boolean.TRUE;
            }
        });
        // A null result means the queued halt failed, timed out after 10 s, or was rejected after
        // dispose. doHalt then runs on the caller's thread as well.
        if (done == null) {
            this.doHalt();
        }
    }

    private void doHalt() {
        // Returns at once when already stopped with a closed stack. Otherwise the state passes
        // through halting (5) to 0, with every enabler halted and nothing sent.
        if (this.state == 0 && !this.stack.isOpen()) {
            return;
        }
        this.setFrameworkState(5);
        this.cancelRecovery();
        for (final EnablerBase e : this.enablerList()) {
            e.halt();
        }
        this.closeStack();
        this.setProperty(PROP_REGISTRATION_STATE, 0);
        this.setFrameworkState(0);
    }

    /**
     * Refreshes in place: reopens the transport when the local address changed and registers
     * again.
     */
    public void refresh(final int cause) {
        this.post(new Runnable() {
            @Override
            public void run() {
                ImsFramework.this.doRefresh(cause);
            }
        });
    }

    private void doRefresh(final int cause) {
        Logger.info(TAG, "refresh, cause=[" + cause + "], state=[" + FrameworkStateFormatter.format(this.state) + "]");
        // Stopped or unknown means a full start instead of a refresh; stopping or halting ignores
        // the refresh.
        if (this.state == 0 || this.state == -1) {
            this.doStart();
            return;
        }
        if (this.state == 4 || this.state == 5) {
            return;
        }
        this.notifyHost(FirmwareUpdateNotice.EventType.RECONNECTING, null);
        final InetAddress local = this.getAddress("framework", 262145);
        final String host = this.stack.getLocalHost();
        if (!this.stack.isOpen() || (local != null && host != null && !host.equals(local.getHostAddress())
                && !host.equals("[" + local.getHostAddress() + "]") && isLocalInterface(local))) {
            this.closeStack();
            try {
                this.openStack();
            } catch (final IOException e) {
                // onRegistrationFailed then decides between suspended and stopped from the current
                // state.
                this.onRegistrationFailed(new EnablerError("framework", -2));
                return;
            }
        }
        // Suspended becomes recovering before the core registers again, so notifyHostRegistering
        // reports REGISTERING and onRegistered later reports STARTED.
        if (this.state == 6) {
            this.setFrameworkState(7);
        }
        final EnablerBase registrar = this.getEnabler("framework.core");
        // Only a CoreEnabler is asked to register again; any other enabler under that id is left
        // alone.
        if (registrar instanceof core.CoreEnabler) {
            ((core.CoreEnabler) registrar).refreshRegistration();
        }
    }

    /** Starts the framework again after a delay (Timer-W), unless it recovers before. */
    public void startRecoveryTimer(final long delayMs) {
        this.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling first means only the newest timer can fire. A negative delay is
                // clamped to 0.
                ImsFramework.this.cancelRecovery();
                Logger.info(TAG, "recovery timer started. delay=[" + delayMs + "]");
                ImsFramework.this.recoveryTask = ImsFramework.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The field is cleared before the refresh so isRegistrationTimerStarted
                        // reads false. Cause 1 starts from scratch when the framework is stopped.
                        ImsFramework.this.recoveryTask = null;
                        ImsFramework.this.doRefresh(1);
                    }
                }, Math.max(0L, delayMs));
            }
        });
    }

    public void stopRecoveryTimer() {
        this.post(new Runnable() {
            @Override
            public void run() {
                ImsFramework.this.cancelRecovery();
            }
        });
    }

    private boolean cancelRecovery() {
        final ScheduledFuture<?> task = this.recoveryTask;
        // The field is cleared even when cancel fails. The result is true only when a pending task
        // was cancelled, false when it had already run or none existed.
        this.recoveryTask = null;
        return task != null && task.cancel(false);
    }

    public boolean isRegistrationTimerStarted() {
        return this.recoveryTask != null && !this.recoveryTask.isDone();
    }

    /** Cancels the recovery timer; true when one was pending. */
    public boolean cancelPendingTasks() {
        return this.cancelRecovery();
    }

    /** Ends the framework's threads; it cannot start again. */
    public void dispose() {
        // halt runs while the executor still takes work. After shutdownNow, post and postDelayed
        // drop everything, so the framework cannot start again.
        this.halt();
        this.disposeTimers();
        this.executor.shutdownNow();
    }

    public void addTransactionListener(final TransactionListener l) {
        this.stack.addTransactionListener(l);
    }

    public void removeTransactionListener(final TransactionListener l) {
        this.stack.removeTransactionListener(l);
    }

    // ------------------------------------------------------------ sending

    /**
     * Sends a request for an enabler to the P-CSCF in a new client transaction; responses go to
     * the owner's onResponse.
     */
    public void sendRequest(final SipRequest request, final EnablerBase owner) {
        this.sendRequest(request, owner, null);
    }

    /**
     * Sends a request that replaces one sent before (with credentials added); its responses carry
     * the transaction of the first, origin.
     */
    public void sendRequest(final SipRequest request, final EnablerBase owner, final sip.Transaction origin) {
        this.post(new Runnable() {
            @Override
            public void run() {
                final InetSocketAddress proxy = ImsFramework.this.getProxyAddress();
                // Without a P-CSCF or an open stack, the owner's onRequestFailed gets timeout
                // false on the framework thread and nothing is sent.
                if (proxy == null || !ImsFramework.this.stack.isOpen()) {
                    Logger.warn(TAG, "cannot send " + request.getMethodName() + ": " + (proxy == null ? "no P-CSCF" : "not started"));
                    owner.onRequestFailed(request, false);
                    return;
                }
                final SipStack.ClientTransaction tx = ImsFramework.this.stack.sendRequest(request, owner, proxy, ImsFramework.this.transport);
                // Origin is set on the new transaction right after the stack returns it.
                tx.origin = origin;
            }
        });
    }

    /** Sends a response in its server transaction. */
    public void sendResponse(final SipResponse response) {
        this.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ImsFramework.this.stack.sendResponse(response);
                } catch (final IOException e) {
                    Logger.warn(TAG, "failed to send response " + response.getStatusCode(), e);
                }
            }
        });
    }

    /** The server transaction a response answers (whose request the framework received). */
    SipStack.ServerTransaction findServerTransaction(final SipResponse response) {
        return this.stack.findServer(response);
    }

    // ------------------------------------------------------------ SipStack.TransactionUser

    @Override
    public void onRequest(final SipRequest request, final SipStack.ServerTransaction tx) {
        // Any response sent through this request's sender goes out via sendResponse; other message
        // types are ignored.
        request.setSender(new SipMessage.Sender() {
            @Override
            public void send(final SipMessage message) {
                if (message instanceof SipResponse) {
                    ImsFramework.this.sendResponse((SipResponse) message);
                }
            }
        });
        // Offered in install order; the first enabler returning true owns the server transaction,
        // and later ones never see the request.
        for (final EnablerBase e : this.enablerList()) {
            if (e.onRequest(request)) {
                if (tx != null) {
                    tx.owner = e;
                }
                return;
            }
        }
        // A request without a server transaction that no enabler claimed is dropped without reply.
        if (tx == null) {
            Logger.debug(TAG, "ACK for no dialog dropped");
            return;
        }
        // An unclaimed initial request gets 405, with an Allow header from the store's SIP methods
        // when known; an unclaimed in-dialog request gets 481.
        final SipResponse res = request.createResponse(request.isInitial() ? 405 : 481);
        if (res.getStatusCode() == 405 && this.store != null && this.store.getSipMethods() != null) {
            res.setHeader("Allow", this.store.getSipMethods().toString());
        }
        this.sendResponse(res);
    }

    @Override
    public void onCancel(final SipRequest cancel, final SipStack.ServerTransaction invite) {
        // A CANCEL is handed on only when a bridge enabler owns the INVITE; any other INVITE gets
        // 487 here.
        if (invite.owner instanceof host.BridgeEnabler) {
            ((host.BridgeEnabler) invite.owner).onCancel(cancel, invite.request);
        } else {
            this.sendResponse(invite.request.createResponse(487));
        }
    }

    @Override
    public void onResponse(final SipResponse response, final SipStack.ClientTransaction tx) {
        // A response matched to a transaction goes to its owning enabler. An unmatched response
        // goes to the bridge enabler when installed, else it is dropped.
        if (tx != null) {
            ((EnablerBase) tx.owner).onResponse(response);
            return;
        }
        final EnablerBase bridge = this.getEnabler("framework.bridge");
        if (bridge != null) {
            bridge.onResponse(response);
        }
    }

    @Override
    public void onFailure(final SipStack.ClientTransaction tx, final boolean timeout) {
        ((EnablerBase) tx.owner).onRequestFailed(tx.request, timeout);
    }

    @Override
    public void onServerTransactionEnded(final SipStack.ServerTransaction tx) {
        // Only bridge-owned transactions report their end, with the request and the last response
        // sent.
        if (tx.owner instanceof host.BridgeEnabler) {
            ((host.BridgeEnabler) tx.owner).onServerTransactionEnded(tx.request, tx.lastResponse);
        }
    }

    @Override
    public String toString() {
        return "ImsFramework[" + FrameworkStateFormatter.format(this.state) + "]";
    }
}
