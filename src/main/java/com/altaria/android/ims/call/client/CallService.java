/*
 * Runs an Android service whose lifecycle work is handed to a CallHandler, which onCreate obtains
 * from a resolver in the application's global registry. Clients binding with the bind action get a
 * LocalBinder that exposes that handler. Start commands, task removal and destruction are passed
 * on to the handler. Android runs onCreate before the other callbacks, so the handler exists
 * whenever they dereference it.
 */
package com.altaria.android.ims.call.client;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.altaria.android.ims.call.SpitzApplication;

import app.call.events.CallHandler;
import app.call.resolve.CallServiceResolver;
import app.call.view.CallIntents;
import app.log2.Logger;

public class CallService extends Service implements CallIntents {

	public static final String TAG = "CallActivity#" + CallService.class.getSimpleName();

    public class LocalBinder extends Binder {
        public CallHandler getService() {
            // Gives bound clients access to this service's call handler
            return callHandler;
        }
    }

	private CallServiceResolver appComponent;


    private CallHandler callHandler;


    private LocalBinder binder;



    @Override
	public IBinder onBind(Intent intent) {
		Logger.log(TAG, "onBind");
        callHandler.bindActivityIntent(intent);
        // Every bind intent reaches the handler first, but only the bind action returns a binder;
        // any other action gets null, so Android hands those clients no connection.
        if (CallIntents.actionBind.equals(intent.getAction())) {
            return binder;
        } else {
            return null;
        }
	}

    @Override
    public void onCreate() {
        Logger.log(TAG, "onCreate");
        appComponent = (CallServiceResolver) SpitzApplication.getGlobal(2);
        callHandler = appComponent.createNotificationHelper(this);
        binder = new LocalBinder();
    }

	@Override
	public void onDestroy() {
		Logger.log(TAG, "onDestroy");
        callHandler.release();
        callHandler = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.log(TAG, "onStartCommand:Intent=" + intent);
        callHandler.onStartCommand(intent, flags, startId);
		// START_NOT_STICKY: if the process is killed, Android does not recreate the service until
		// another start request arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Logger.log(TAG, "onTaskRemoved");
        // Removing the app's task from recents ends the call through the handler.
        callHandler.terminateCall();
	}

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log(TAG, "onUnbind");
        // Returning false means onRebind will not be invoked when clients bind again later.
        return false;
    }
}
