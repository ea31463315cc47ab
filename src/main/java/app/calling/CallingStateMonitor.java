/*
 * Keeps one process-wide view of whether a VoIP call can be placed. It combines the registration
 * and network broadcasts handled by its receiver with the device call state delivered to
 * phoneStateListener. Both entry points take lock and feed the update methods, which change the
 * flags and, through updateCallingState, recompute callingActive as registered && phoneIdle &&
 * connected. Changes reach each CallStateListener synchronously on the thread that caused them,
 * while a newly registered listener gets the current values posted to the main looper. init must
 * run once with the Application before getInstance is used.
 */
package app.calling;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.Set;

import app.ims.service.ServiceActions;
import app.log2.Logger;
import app.log2.TelephonyUtils;

public class CallingStateMonitor implements ServiceActions {
    private static CallingStateMonitor instance;
    private BroadcastReceiver receiver;
    private Application application;
    private Handler handler;
    private volatile boolean registered;
    private volatile boolean unregistering;
    private volatile boolean phoneIdle;
    private volatile boolean devicePhoneActive;
    private volatile boolean connected;
    /**
     * When true, updates from the device call state are overridden: the phone is treated as idle
     * and its own call as inactive. It is set only through setTelecomEnabled.
     */
    private boolean telecomEnabled;
    private volatile boolean callingActive;
    /**
     * registrationKnown and idleKnown start false and are set by the first updateRegistration and
     * updatePhoneIdle calls; updateCallingState reports nothing until both are true.
     */
    private volatile boolean registrationKnown;
    private volatile boolean idleKnown;
    private boolean telephonyListening;
    /**
     * Lets the first computed calling state reach listeners even when it equals the default false
     * of callingActive; afterwards only changes are reported.
     */
    private volatile boolean callingKnown;
    private Set<CallStateListener> listeners;
    /**
     * Held by the receiver and the telephony callback. It is assigned in the constructor after the
     * receiver object exists but before the receiver or the callback is registered, so neither
     * sees it null.
     */
    private Object lock;

    private CallingStateMonitor(Application application) {
        Logger.debug("CallingStateMonitor", "<new>");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (lock) {
                    Logger.debug("CallingStateMonitor", "onReceive. intent=[" + intent + "]");
                    if (updateRegistering.equals(intent.getAction())) {
                        // A missing extra reads as false and counts as VoIP inactive; registered
                        // and unregistering always move in opposite directions here.
                        if (intent.getBooleanExtra("registering", false)) {
                            Logger.info("CallingStateMonitor", "VoIP is active");
                            updateRegistration(true);
                            updateUnregistering(false);
                        } else {
                            Logger.info("CallingStateMonitor", "VoIP is inactive");
                            updateRegistration(false);
                            updateUnregistering(true);
                        }
                    } else if (connectionStateUpdated.equals(intent.getAction())) {
                        // A missing extra reads as false and counts as a disconnect, which makes
                        // the recomputed calling state false.
                        boolean connected = intent.getBooleanExtra("network_connected", false);
                        if (connected) {
                            Logger.info("CallingStateMonitor", "network connected");
                            updateConnection(true);
                        } else {
                            Logger.info("CallingStateMonitor", "network disconnected");
                            updateConnection(false);

                        }
                    }
                }
            }
        };
        this.application = application;
        // Used only by notifyListener, so the initial state reaches a new listener on the main
        // thread whatever thread registered it.
        handler = new Handler(this.application.getMainLooper());
        registered = false;
        // Starting values are not registered, unregistering, idle and connected; connected needs
        // no known flag because it already defaults to true.
        unregistering = true;
        phoneIdle = true;
        devicePhoneActive = false;
        connected = true;
        telecomEnabled = false;
        registrationKnown = false;
        idleKnown = false;
        callingKnown = false;
        listeners = new HashSet<>();
        lock = new Object();
        // Receivers are registered only up to API 33, and stop checks the same bound before
        // unregistering; on later levels this constructor registers none.
        if(Build.VERSION.SDK_INT <= 33) {
            ContextCompat.registerReceiver(application, receiver, new IntentFilter(updateRegistering), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(application, receiver, new IntentFilter(connectionStateUpdated), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // phoneStateListener is a field initializer, and Java runs those before the constructor
        // body, so it is already assigned when passed here.
        TelephonyUtils.requestCallState(application, phoneStateListener);
        registerTelephonyListener();
        // Marks registration as known with false, so only the telephony state is still needed
        // before a calling state is reported; updateUnregistering(true) changes nothing here
        // because unregistering already starts true.
        updateRegistration(false);
        updateUnregistering(true);
        // Sends requestUpdateRegistering, limited by setPackage to this app's own package.
        this.application.sendBroadcast(new Intent(requestUpdateRegistering).setPackage(this.application.getPackageName()));
    }

    /**
     * The parameter is the new idle value. Setting it also marks the idle state known, which
     * together with registrationKnown lets updateCallingState report.
     */
    private void updatePhoneIdle(boolean active) {
        Logger.debug("CallingStateMonitor", "updated phone idle state. [" + phoneIdle + "]->[" + active + "]");
        phoneIdle = active;
        idleKnown = true;
        updateCallingState();
    }

    /**
     * With telecom disabled it reads the call state cached in TelephonyUtils: IDLE gives idle and
     * inactive, OFFHOOK gives busy and active, and any other state, such as RINGING, leaves both
     * flags unchanged.
     */
    public void setTelecomEnabled(boolean enabled) {
        telecomEnabled = enabled;
        if (telecomEnabled) {
            updatePhoneIdle(true);
            updateDevicePhoneActive(false);
        } else {
            int callState = TelephonyUtils.getCallState();
            if (callState == TelephonyManager.CALL_STATE_IDLE) {
                updatePhoneIdle(true);
                updateDevicePhoneActive(false);
            } else if (callState == TelephonyManager.CALL_STATE_OFFHOOK)  {
                updatePhoneIdle(false);
                updateDevicePhoneActive(true);
            }
        }
    }

    private void updateRegistration(boolean enabled) {
        Logger.debug("CallingStateMonitor", "updated registration state. [" + registered + "]->[" + enabled + "]");
        registered = enabled;
        registrationKnown = true;
        updateCallingState();
    }

    private void updateUnregistering(boolean active) {
        Logger.debug("CallingStateMonitor", "updated unregistering state. [" + unregistering + "]->[" + active + "]");
        // Repeated values are dropped, so listeners hear only real transitions. An exception from
        // one listener ends the loop and the remaining listeners miss that change, while the field
        // keeps its new value.
        if (unregistering == active)
            return;
        unregistering = active;
        try {
            for (CallStateListener listener : listeners) {
                listener.onUnregisteringChanged(unregistering);
            }
        } catch (Exception e) {}
    }

    private void notifyListener(CallStateListener listener) {
        if (listener != null) {
            // The posted task reads the fields when it runs, not when it was posted, and does
            // nothing if the listener was unregistered meanwhile. It sends all three values even
            // before any calling state has been computed, when callingActive is still false.
            handler.post(()->{
                if(!listeners.contains(listener)){
                    return;
                }
                listener.onCallingChanged(callingActive);
                listener.onDevicePhoneActiveChanged(devicePhoneActive);
                listener.onUnregisteringChanged(unregistering);
            });
        }
    }

    // Calling is possible only while registered, the phone is idle and the network is connected
    private void updateCallingState() {
        // Example: registered and idle, but the network broadcast said disconnected, gives false;
        // listeners get onCallingChanged(false) if the last reported value was true.
        boolean calling = registered && phoneIdle && connected;

        if(! (registrationKnown && idleKnown)){
            return;
        }

        if(callingKnown && callingActive == calling){
            return;
        }

        callingKnown=true;
        Logger.info("CallingStateMonitor", "updated calling state. [" + callingActive + "]->[" + calling + "]");
        callingActive = calling;
        try {
            for (CallStateListener listener : listeners) {
                listener.onCallingChanged(callingActive);
            }
        } catch (Exception e) {}
    }

    /**
     * Unlike updateUnregistering, there is no check for an unchanged value, so every call-state
     * update notifies listeners even when the flag stays the same.
     */
    private void updateDevicePhoneActive(boolean active) {
        Logger.debug("CallingStateMonitor", "updated device phone active state. [" + devicePhoneActive + "]->[" + active + "]");
        devicePhoneActive = active;
        try {
            for (CallStateListener listener : listeners) {
                listener.onDevicePhoneActiveChanged(devicePhoneActive);
            }
        } catch (Exception e) {}
    }

    private void updateConnection(boolean enabled) {
        Logger.debug("CallingStateMonitor", "updated connection state. [" + connected + "]->[" + enabled + "]");

        connected = enabled;
        updateCallingState();
    }

    public static CallingStateMonitor getInstance() {
        if (instance == null) {
            throw new RuntimeException("Not constructed in Application class");
        }
        return instance;
    }

    /**
     * Runs under lock and first passes the raw state to TelephonyUtils.setCallState, whatever the
     * telecom mode.
     */
    private final TelephonyUtils.CallStateCallback phoneStateListener = new TelephonyUtils.CallStateCallback() {
        @Override
        public void onCallStateChanged2(int state, String phoneNumber) {
            synchronized (lock) {
                Logger.verbose("CallingStateMonitor", "PhoneStateListener.onCallStateChanged: " + state + ", '" + phoneNumber + "'");
                TelephonyUtils.setCallState(state);
                if (telecomEnabled) {
                    Logger.verbose("CallingStateMonitor", "Telecom Framework enabled");
                    updatePhoneIdle(true);
                    updateDevicePhoneActive(false);
                } else {
                    // Only CALL_STATE_IDLE counts as idle, and only OFFHOOK as the device's own
                    // active call, so RINGING blocks calling without marking the device phone
                    // active.
                    if (state == TelephonyManager.CALL_STATE_IDLE) {
                        Logger.verbose("CallingStateMonitor", "call state is idle");
                        updatePhoneIdle(true);
                    } else {
                        Logger.verbose("CallingStateMonitor", "call state is busy");
                        updatePhoneIdle(false);
                    }
                    if (state == TelephonyManager.CALL_STATE_OFFHOOK)  {
                        Logger.verbose("CallingStateMonitor", "device call state is active");
                        updateDevicePhoneActive(true);
                    } else {
                        Logger.verbose("CallingStateMonitor", "device call state is inactive");
                        updateDevicePhoneActive(false);
                    }
                }
            }
        }
    };

    public static void init(Application application) {
        // A second init throws rather than replacing the monitor; stop does not clear instance, so
        // init still throws after it.
        if (instance != null) {
            throw new RuntimeException("Already constructed");
        }
        instance = new CallingStateMonitor(application);
    }

    public void stop() {
        Logger.debug("CallingStateMonitor", "stop");
        // telephonyListening is true only after registerTelephonyListener registered the callback,
        // so it is unregistered at most once per registration.
        if(telephonyListening){
            TelephonyUtils.unregisterCallStateListener(application, phoneStateListener);
            telephonyListening = false;
        }
        if(Build.VERSION.SDK_INT <= 33) {
            if (application != null) {
                try {
                    application.unregisterReceiver(receiver);
                } catch (IllegalArgumentException ex) {
                    // If the receiver was not registered, the method returns here and receiver and
                    // application stay set; any other IllegalArgumentException is caught and
                    // cleanup continues.
                    if (ex.getMessage().contains("Receiver not registered")) {
                        Logger.warn("CallingStateMonitor", "Receiver not registered exception.");
                        return;
                    }
                }
            } else {
                Logger.warn("CallingStateMonitor", "context is null !!!!!!!!");
            }
            receiver = null;
        }
        application = null;
    }

    public void unregisterListener(CallStateListener callStateListener) {
        if(callStateListener != null) {
            listeners.remove(callStateListener);
        }
        Logger.verbose("CallingStateMonitor", "unregisterListener: " + callStateListener);
    }

    public BroadcastReceiver getReceiver() {
        return receiver;
    }

    public boolean isNotCalling() {
        return !isCalling();
    }

    public boolean isDevicePhoneActive() {
        return devicePhoneActive;
    }

    public boolean isPhoneIdle() {
        return phoneIdle;
    }

    public boolean isCalling() {
        return callingActive;
    }

    public boolean isUnregistering() {
        return unregistering;
    }

    public void registerTelephonyListener() {
        // If canRegisterCallStateCallback refuses, telephonyListening stays false and a later call
        // tries again; once registered, further calls only log.
        if(!telephonyListening) {
            if (TelephonyUtils.canRegisterCallStateCallback(application, phoneStateListener)) {
                telephonyListening = true;
                TelephonyUtils.registerCallStateListener(application, phoneStateListener);
            }
            Logger.debug("CallingStateMonitor", "registerTelephonyListener registered: " + telephonyListening);
        }
    }

    public void registerListener(CallStateListener callStateListener) {
        registerListenerWithCallback(callStateListener, true);
    }

    public void registerListenerWithCallback(CallStateListener callStateListener, boolean doCallback) {
        if(callStateListener != null) {
            // A null listener is not added, and notifyListener ignores null, so passing null only
            // logs; a duplicate is stored once by the set but still gets the posted initial state
            // again.
            listeners.add(callStateListener);
        }
        Logger.verbose("CallingStateMonitor", "registerListener: " + callStateListener+" listeners: "+listeners.size()+" doCallbackOnRegister: "+doCallback);
        if(doCallback){
            notifyListener(callStateListener);
        }
    }

    /**
     * Callbacks arrive on whichever thread caused the change, except the initial values from
     * notifyListener, which arrive on the main thread.
     */
    public interface CallStateListener {
        void onUnregisteringChanged(boolean b);
        void onCallingChanged(boolean calling);
        void onDevicePhoneActiveChanged(boolean offHook);
    }

    public interface RegistrationState {
        boolean isRegistered();
        boolean isUnregistering();
    }

}
