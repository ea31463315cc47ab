/*
 * Binds to the IMS service and answers status questions for the app through its UserInterface
 * binder. When no binder is held, each status method starts the service, binds and reports false.
 * sendBroadcastRegisteringState also leaves a pending flag that the connection callback clears by
 * calling it again once the binder arrives. Shared values live in ServiceLocator under int keys:
 * onCreate resets several, reads the ServiceResolver under key 1, and stopImsService sets key 7 to
 * true.
 */
package com.altaria.android.ims.call;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.altaria.android.ims.core.service.UserInterface;

import app.calling.ActivityHelper;

import app.ims.service.ServiceActions;
import app.ims.service.ServiceResolver;

import app.log2.Logger;

import locator.ServiceLocator;

/**
 * The Japanese Javadoc on the status methods describes the unbound fallback each of them uses.
 */
public class SpitzApplication extends BaseApplication implements ServiceActions {

    /**
     * Taken from ServiceLocator key 1 in onCreate. It builds every intent this class sends and
     * starts services in the foreground.
     */
    private ServiceResolver imsIntents;
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected. Methods copy it into a local
     * before use, so a disconnect between check and call cannot null it mid-method.
     */
    private UserInterface imsService;
    /**
     * Set only when sendBroadcastRegisteringState finds no binder; the next onServiceConnected
     * clears it and repeats that call.
     */
    private boolean registerPending = false;

    /**
     * static synchronized locks on the class object, not on the application instance, so setGlobal
     * and getGlobal exclude each other but not the instance methods.
     */
    public static synchronized void setGlobal(int key, Object value) {
        ServiceLocator.set(key, value);
    }

    /**
     * Returns whatever ServiceLocator holds for the key; callers cast the result, so a wrong type
     * shows up as ClassCastException at the caller.
     */
    public static synchronized Object getGlobal(int key) {
        return ServiceLocator.get(key);
    }

    // Callback for binding the IMS service
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            Logger.debug(SpitzApplication.this.getClass().getSimpleName(), "onServiceConnected");
            // Converts the raw binder into the UserInterface proxy; this is the moment
            // isImsServiceBound starts returning true.
            imsService = UserInterface.Stub.asInterface(arg1);
            // The flag is cleared before the repeat call. With a binder now present, that call
            // takes the bound branch and does not set the flag again, so it cannot loop; its
            // result is discarded.
            if (SpitzApplication.this.registerPending){
                SpitzApplication.this.registerPending = false;
                sendBroadcastRegisteringState();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Logger.debug(SpitzApplication.this.getClass().getSimpleName(), "onServiceDisconnected");
            // Dropping the binder sends the status methods back to their start-and-bind fallback
            // on their next call.
            imsService = null;
        }
    };

    /**
     * IMSサービスのbindを行う。
     */
    public synchronized void bindIms() {
        Logger.debug(this.getClass().getSimpleName(), "bindIms");
        // Only the presence of a binder is checked. Calls made after bindService but before the
        // connection arrives call bindService again.
        if (imsService == null) {
            Intent intent = imsIntents.createUserInterfaceIntent(this);
            // Flags 0 omits BIND_AUTO_CREATE, so this binding does not create the service. Callers
            // start it first through startImsService or a start intent.
            bindService(intent, serviceConnection, 0);
        } else {
            Logger.debug(this.getClass().getSimpleName(), "already binded");
        }
    }

    /**
     *  IMSサービスを停止する。
     */
    public void stopImsService() {
        // for execute application finish process
        setGlobal(7, true);

        // Key 7 is set to true just above, before the stop intent goes out, so
        // TriggerRegister.tryRegister refuses from then on until resetGlobals sets it back to
        // false.
        Intent intent = imsIntents.createQuickDownIntent(this);
        Logger.info("SpitzApplication", "send intent to stop service. intent=[" + intent + "]");
        // Sent through the resolver's foreground-start helper, the same path startImsService uses.
        imsIntents.startForegroundServiceCompat(this, intent);

    }

    /**
     * 通知登録状態を返却する。
     * ただし、IMSサービスがbindされていない場合、サービスの起動とbindを行いfalseを返却する。
     *
     * @return 通知登録状態。
     */
    public synchronized boolean getNotificationRegisteredState() {
        // Local copy so the binder cannot change between the null check and the remote call.
        UserInterface boundService = imsService;
        if (boundService == null) {
        	Logger.debug(this.getClass().getSimpleName(), "getNotificationRegisteredState");
       	   // Start comes before bind because bindIms does not create the service itself.
       	   startImsService();
		   bindIms();
        	
        	return false;
        } else {
            try {
                // The remote isSupported result is returned as is. On RemoteException the trace is
                // printed and control falls through to the false at the end.
                return boundService.isSupported();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * サービスがBindされているかチェック
     *
     * @return true:Bindしている false:Bindしていない
     */
    public boolean isImsServiceBound() {
        // True only once onServiceConnected has stored a binder, not merely after bindService has
        // been called. It reads without the lock.
        return !(this.imsService == null);
    }

    /**
     * IMの登録可否を返却する。
     *
     * @return IM登録可否状態
     */
    public synchronized boolean isReadyTryRegister() {
        UserInterface boundService = imsService;
        if (boundService == null) {
			Logger.debug(this.getClass().getSimpleName(), "isReadyTryRegister");
       	   startImsService();
		   bindIms();
        	
        	return false;
        } else {
            try {
                // Same fallback as getNotificationRegisteredState: false when unbound or when the
                // remote isEnabled call fails.
                return boundService.isEnabled();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Looks up this process by pid among the running app processes. It is true only when that
     * process name ends with ":daemon", and false when no entry has this pid.
     */
    protected boolean isDaemonProcess() {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo parentProcess : am.getRunningAppProcesses()) {
            if (parentProcess.pid == pid) {
                Logger.debug("SpitzApplication", "processName=[" + parentProcess.processName + "], " + "importance=[" + parentProcess.importance + "], " + "reason=[" + parentProcess.importanceReasonCode + "]");
                return (parentProcess.processName.endsWith(":daemon"));
            }
        }
        return false;
    }

    /**
     * Keys 3, 7, 14 and 15 go back to FALSE and keys 4, 5 and 16 to null. Key 1 is left alone, so
     * onCreate can read it right after.
     */
    protected void resetGlobals() {
        ServiceLocator.set(3, Boolean.FALSE);
        ServiceLocator.set(4, null);
        ServiceLocator.set(5, null);
        // Key 7 must be non-null Boolean, because TriggerRegister unboxes it with a cast.
        ServiceLocator.set(7, Boolean.FALSE);
        ServiceLocator.set(14, Boolean.FALSE);
        ServiceLocator.set(15, Boolean.FALSE);
        ServiceLocator.set(16, null);
    }

    /**
     * IMS認証開始通知ブロードキャストを転送する。
     * サービスがBindされていない場合は、サービスの起動とbindを行い、接続後に転送する。
     *
     * @return サービスの返却値。Bindされていない場合はfalse
     */
    public synchronized boolean sendBroadcastRegisteringState() {
        UserInterface boundService = imsService;
        if (boundService == null) {
        	Logger.debug(this.getClass().getSimpleName(), "sendBroadcastRegisteringState");
           startImsService();
           bindIms();
           // Set after starting and binding, so the connection callback repeats this call once a
           // binder arrives.
           registerPending = true;
            return false;
        } else {
            try {
                // The remote isActive result is returned. A RemoteException is printed and ends in
                // false.
                return boundService.isActive();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 係るアプリケーションにてサービスを起動する
     */
	public void startImsService() {
		// The auto-start intent differs from the start intent TriggerRegister uses and from the
		// quick-down intent stopImsService sends.
		Intent intent = imsIntents.createAutoStartIntent(this);
        imsIntents.startForegroundServiceCompat(this, intent);

		}

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before key 1 is read and before ActivityHelper.init, so anything started there sees
        // the reset values.
        resetGlobals();
        // Key 1 must already hold a ServiceResolver; a missing entry leaves imsIntents null, and
        // the first bind or start would then throw.
        imsIntents = (ServiceResolver) getGlobal(1);

        ActivityHelper.init(this);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so this clear cannot be
        // counted on for a device process.
        ServiceLocator.clear();
        super.onTerminate();
    }
}
