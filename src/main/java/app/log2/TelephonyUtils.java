/*
 * Wraps TelephonyManager and TelecomManager queries and listener registration behind
 * READ_PHONE_STATE checks, returning IDLE, NETWORK_TYPE_UNKNOWN, null or false when the permission
 * is missing. One TelephonyManager is cached in a static field by getTelephonyManager, which init
 * fills from the Application; getNetworkType reads that cache and appContext directly, so init
 * must run first. Callers subclass CallStateCallback or DisplayInfoCallback, and the register
 * methods store the platform listener inside that object, a TelephonyCallback from Android 12 (S)
 * and a PhoneStateListener below, which the unregister methods later detach. Call state and
 * override network type are also kept as plain static values set by callers.
 */
package app.log2;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

public class TelephonyUtils {
    /**
     * Caller-facing callback whose private fields are filled by registerCallStateListener, one of
     * them depending on API level; unregisterCallStateListener needs this same object to find the
     * listener. Registering the same object twice replaces the stored listener, and unregistering
     * then detaches only the newer one.
     */
    public abstract static class CallStateCallback {
        private CallStateTelephonyCallback telephonyCallback = null;
        private PhoneStateListener phoneStateListener = null;

        public abstract void onCallStateChanged2(int state, String phoneNumber);
    }

    /**
     * Joins TelephonyCallback with its call-state interface so a single anonymous subclass can be
     * passed to registerTelephonyCallback; instances are only created on S and above.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private static abstract class CallStateTelephonyCallback extends TelephonyCallback
            implements TelephonyCallback.CallStateListener {
    }

    /**
     * Requires R because TelephonyDisplayInfo exists only from Android 11; its two private fields
     * follow the same scheme as CallStateCallback.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static abstract class DisplayInfoCallback {
        private DisplayInfoTelephonyCallback telephonyCallback = null;
        private PhoneStateListener phoneStateListener = null;

        public abstract void onDisplayInfoChanged2(@NonNull TelephonyDisplayInfo info);
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    private static abstract class DisplayInfoTelephonyCallback extends TelephonyCallback
            implements TelephonyCallback.DisplayInfoListener {
    }

    /**
     * Cached TelephonyManager, filled lazily by getTelephonyManager or init and null until one of
     * them runs.
     */
    private static TelephonyManager overrideNetworkType;
    /**
     * Plain int stored by setOverrideNetworkType and returned by getOverrideNetworkType; nothing
     * in this class derives it from the platform.
     */
    private static int overrideNetworkType2;
    /**
     * Set only by init; getNetworkType checks the permission against it, so it is null until init
     * has been called.
     */
    private static Context appContext;

    public static int getOverrideNetworkType() {
        return overrideNetworkType2;
    }

    /**
     * The last call state a call-state callback reported, kept by its receiver through
     * setCallState.
     */
    private static int callState = TelephonyManager.CALL_STATE_IDLE;

    public static int getCallState() {
        return callState;
    }

    public static void setCallState(int state) {
        callState = state;
    }

    /**
     * Whether registerCallStateListener would register the callback: it is not null and
     * READ_PHONE_STATE is granted.
     */
    public static boolean canRegisterCallStateCallback(Context context, CallStateCallback callback) {
        return callback != null && ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Gives CALL_STATE_IDLE when READ_PHONE_STATE is denied, so a caller can tell a missing
     * permission from an idle line only through the log. On S and above it asks
     * getCallStateForSubscription, which replaces getCallState there; below S it uses
     * getCallState.
     */
    public static int getCallStateCompat(Context context) {
        boolean hasPermision = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
        int callState = TelephonyManager.CALL_STATE_IDLE;
        if (hasPermision) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                callState = getTelephonyManager(context).getCallStateForSubscription();
            } else {
                callState = getTelephonyManager(context).getCallState();
            }
        }
        Logger.d("TelephonyUtils", "getCallStateCompat callState: " + callState
                + " hasPermission: " + hasPermision);
        return callState;
    }

    /**
     * Uses appContext and the cached manager directly instead of getTelephonyManager, so init must
     * already have run. Without permission it returns NETWORK_TYPE_UNKNOWN; from R it reads
     * getDataNetworkType, otherwise getNetworkType.
     */
    public static int getNetworkType() {
        boolean hasPermision = ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;

        if (hasPermision) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                networkType = overrideNetworkType.getDataNetworkType();
            } else {
                networkType = overrideNetworkType.getNetworkType();
            }
        }

        return networkType;
    }

    // The subscriber ID is only read below Android 10; otherwise null is returned.
    public static String getSubscriberId2(Context context) {
        boolean hasPermision = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED;
        String strSubId = null;

        if (hasPermision) {
            strSubId = getTelephonyManager(context).getSubscriberId();
        }
        return strSubId;
    }

    /**
     * Caches the manager from whichever context asks first; later calls ignore their context and
     * return that same instance.
     */
    private static TelephonyManager getTelephonyManager(Context context) {
        if (overrideNetworkType == null) {
            overrideNetworkType = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return overrideNetworkType;
    }

    /**
     * Call this before getNetworkType; it stores the Application as context and primes the cached
     * TelephonyManager from it.
     */
    public static void init(Application application) {
        appContext = application;
        getTelephonyManager(appContext);
    }

    /**
     * Looks up TelecomManager through the application context; the result is false both when no
     * call is active and when READ_PHONE_STATE is missing.
     */
    public static boolean isInCall2(Context context) {
        boolean hasPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
        boolean isInCall = false;
        if (hasPermission) {
            TelecomManager tm = (TelecomManager) context.getApplicationContext().
                    getSystemService(Context.TELECOM_SERVICE);
            isInCall = tm.isInCall();
        }

        Logger.d("TelephonyUtils", "isInCall: " + isInCall
                + " hasPermission: " + hasPermission);
        return isInCall;
    }

    /**
     * Delivers the current state once, synchronously on the calling thread, with a null phone
     * number; the callback is not registered for later changes, and a null callback just drops the
     * result.
     */
    @SuppressLint("MissingPermission")
    public static void requestCallState(Context context, CallStateCallback callback) {
        int callState = getCallStateCompat(context);
        if (callback != null) callback.onCallStateChanged2(callState, null);
    }

    /**
     * Maps an override network type to its constant name for logging; any unlisted value falls to
     * the default branch, e.g. 99 prints as OVERRIDE_NETWORK_TYPE_NONE.
     */
    public static String overrideNetworkTypeToString(int overrideNetworkType) {
        String typeStr;

        switch (overrideNetworkType) {
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA:
                typeStr = "OVERRIDE_NETWORK_TYPE_LTE_CA";
                break;
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO:
                typeStr = "OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO";
                break;
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA:
                typeStr = "OVERRIDE_NETWORK_TYPE_NR_NSA";
                break;
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE:
                typeStr = "OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE";
                break;
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED:
                typeStr = "OVERRIDE_NETWORK_TYPE_NR_ADVANCED";
                break;
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE:
            default:
                typeStr = "OVERRIDE_NETWORK_TYPE_NONE";
                break;
        }
        return typeStr;
    }

    /**
     * Returns false without registering when the callback is null or READ_PHONE_STATE is denied,
     * and true after registering on either API path.
     */
    public static boolean registerCallStateListener(Context context, CallStateCallback stateCallback) {
        boolean isSucceeded = false;
        if (stateCallback != null && ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Forwards each change to onCallStateChanged2; TelephonyCallback reports no phone
                // number here, so null is passed.
                stateCallback.telephonyCallback = new CallStateTelephonyCallback() {
                    @Override
                    public void onCallStateChanged(int state) {
                        stateCallback.onCallStateChanged2(state, null);
                    }
                };
                // Callbacks are dispatched on the main thread through the given context's main
                // executor.
                Executor executor = context.getMainExecutor();
                getTelephonyManager(context).registerTelephonyCallback(executor, stateCallback.telephonyCallback);
            } else {
                // Below S the PhoneStateListener path passes the reported phone number through
                // unchanged.
                stateCallback.phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String phoneNumber) {
                        stateCallback.onCallStateChanged2(state, phoneNumber);
                    }
                };
                getTelephonyManager(context).listen(stateCallback.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            Logger.d("TelephonyUtils", "registerCallStateListener");
            isSucceeded = true;
        }
        return isSucceeded;
    }

    /**
     * Unlike call-state registration, this returns false below R even when the permission is
     * granted, since display-info listening exists only from R; the debug line is logged in that
     * case too.
     */
    public static boolean registerDisplayInfoListener(Context context, DisplayInfoCallback displayCallback) {
        boolean isSucceeded = false;

        if (displayCallback != null && ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                displayCallback.telephonyCallback = new DisplayInfoTelephonyCallback() {
                    @Override
                    public void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo info) {
                        displayCallback.onDisplayInfoChanged2(info);
                    }
                };
                Executor executor = context.getMainExecutor();
                getTelephonyManager(context).registerTelephonyCallback(executor, displayCallback.telephonyCallback);
                isSucceeded = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                displayCallback.phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo info) {
                        displayCallback.onDisplayInfoChanged2(info);
                    }
                };
                getTelephonyManager(context).listen(displayCallback.phoneStateListener,
                        PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
                isSucceeded = true;
            }
            Logger.d("TelephonyUtils", "registerDisplayInfoListener");
        }
        return isSucceeded;
    }

    public static void setOverrideNetworkType(int type) {
        overrideNetworkType2 = type;
    }

    /**
     * Succeeds only when an earlier registration on this API level stored the matching listener in
     * the callback; if the permission has since been revoked it returns false and nothing is
     * detached.
     */
    public static boolean unregisterCallStateListener(Context context, CallStateCallback callback) {
        boolean hasPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
        boolean isSucceeded = false;
        if (callback != null && hasPermission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (callback.telephonyCallback != null) {
                    getTelephonyManager(context).unregisterTelephonyCallback(callback.telephonyCallback);
                    isSucceeded = true;
                }
            } else if (callback.phoneStateListener != null) {
                // LISTEN_NONE detaches this PhoneStateListener from every event it was listening
                // to.
                getTelephonyManager(context).listen(callback.phoneStateListener, PhoneStateListener.LISTEN_NONE);
                isSucceeded = true;
            }
            Logger.d("TelephonyUtils", "unregisterCallStateListener");
        }
        return isSucceeded;
    }

    public static boolean unregisterDisplayInfoListener(Context context, DisplayInfoCallback displayCallback) {
        boolean hasPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
        boolean isSucceeded = false;
        if (displayCallback != null && hasPermission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (displayCallback.telephonyCallback != null) {
                    getTelephonyManager(context).unregisterTelephonyCallback(displayCallback.telephonyCallback);
                    isSucceeded = true;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (displayCallback.phoneStateListener != null) {
                    getTelephonyManager(context).listen(displayCallback.phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    isSucceeded = true;
                }
            }
            Logger.d("TelephonyUtils", "unregisterDisplayInfoListener");
        }
        return isSucceeded;
    }
}
