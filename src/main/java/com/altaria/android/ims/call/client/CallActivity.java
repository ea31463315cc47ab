/*
 * Hosts the call screen while the call logic lives in a bound service: onCreate binds to that
 * service and also starts it with a copy of the launching intent. Once the connection arrives, the
 * service's handler (callDelegate) receives this screen's lifecycle, menu, dialog, key, focus and
 * permission callbacks, each guarded by a null or finishing check. The static launchId and the
 * per-instance instanceId let only the most recently created instance run shared resume and
 * teardown work. finish and onDestroy both unbind and stop the handler, and they null the fields
 * so the second of them skips that work.
 */
package com.altaria.android.ims.call.client;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import app.call.events.CallHandler;
import app.call.resolve.CallServiceResolver;
import app.call.view.CallIntents;
import app.log2.CommonDialogFragment;
import app.log2.Logger;

import com.altaria.android.ims.call.BaseActivity;
import com.altaria.android.ims.call.SpitzApplication;

public class CallActivity extends BaseActivity implements CallIntents {

    private static final String TAG = "CallActivity#";

    /**
     * Creation timestamp of this instance, compared with launchId to tell whether a newer instance
     * has replaced this one.
     */
    private long instanceId;

    // id of the most recently created instance; older instances ignore lifecycle callbacks
    private static long launchId;

    private CallServiceResolver callController;

    /**
     * Built in bindCallService and set back to null after unbinding, so finish and onDestroy never
     * unbind the same connection twice.
     */
    private ServiceConnection serviceConnection = null;

    /**
     * Handler obtained from the service binder; null until onServiceConnected, after a rejected
     * intent and after teardown, which is why every forwarding method checks it first.
     */
    private CallHandler callDelegate;

    /**
     * Kept from onCreate because the service connection arrives asynchronously, after onCreate has
     * returned, and onServiceConnected still needs it for the intent check.
     */
    private Bundle savedState;

    /**
     * Tracks onResume and onPause so the handler learns on attach whether the screen is already in
     * the foreground, since the connection may arrive either before or after onResume.
     */
    private boolean resumed;

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode,
            @NonNull Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        Logger.debug(TAG, "onMultiWindowModeChanged[" + instanceId +
                "] isInMultiWindowMode: " + isInMultiWindowMode + " newConfig: " + newConfig);
        if (callDelegate != null) {
            callDelegate.onConfigurationChanged(isInMultiWindowMode, newConfig);
        }
    }
    /**
     * Same orientation rule as onCreate: any orientation in multi-window mode, portrait otherwise.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Only creates the connection object; onCreate must call this before bindService or it would
     * pass a null connection.
     */
    private void bindCallService() {
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.debug(TAG, "onServiceConnected:" + name);
                CallService.LocalBinder binder = (CallService.LocalBinder) service;
                callDelegate = binder.getService();
                Intent intent = callDelegate.getIntent();
                // The handler is cleared before finish() so that finish does not call
                // finishActivity or onStop on a handler that belongs to another call intent.
                if (!callController.isValidIntent(intent, savedState)) {
                    if (callController.isCallAction(getIntent())) {
                        Logger.warn(TAG, "onServiceConnected finish: previous outgoing intent");
                    } else {
                        Logger.warn(TAG, "onServiceConnected finish: previous incoming intent");
                    }
                    callDelegate = null;
                    finish();
                    return;
                }
                // Passes the current resumed flag so the handler can act as if onResume had
                // already reached it.
                callDelegate.onActivityAttached(CallActivity.this, resumed);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // callDelegate is still set here, so finish also tells the handler to finish and
                // stop.
                Logger.warn(TAG, "onServiceDisconnected:" + name);
                finish();
            }
        };
    }

    /**
     * Records the flag in an application-wide global and tells the controller the screen was
     * turned on or off.
     */
    protected void setActive(boolean active) {
        Logger.debug(TAG, "setActive: " + active);
        SpitzApplication.setGlobal(3, active);
        callController.onScreenToggled(this, active);
    }

    @Override
    public void finish() {
        // The handler is told to finish before unbinding, and stopped afterwards; nulling both
        // fields means a later onDestroy only repeats the controller call and setActive(false).
        Logger.debug(TAG, "finish[" + instanceId + "]");
        if (callDelegate != null) {
            callDelegate.finishActivity();
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        callController.onBootCompleted(this);
        if (callDelegate != null) {
            callDelegate.onStop();
            callDelegate = null;
        }
        setActive(false);
        super.finish();
    }

    @Override
    public Dialog onCreateDialog(final int id, Bundle args, final CommonDialogFragment fragement) {
        Logger.debug(TAG, "onCreateDialog id=" + id);
        final Dialog dialog;
        // Falls back to the base dialog while no handler is attached or the screen is closing.
        if (isFinishing() || callDelegate == null) {
            dialog = super.onCreateDialog(id, args, fragement);
        } else {
            dialog = callDelegate.createDialog(id, args, fragement);
        }
        if (dialog != null) {
            // show on lock screen
            callController.showOnLockScreen(TAG, dialog.getWindow(), this, false);
        }
        return dialog;
    }

    @Override
    public void onPrepareDialog(final int id, final Dialog dialog, Bundle args,
            CommonDialogFragment fragment) {
        Logger.debug(TAG, "onPrepareDialog id=" + id);
        if (isFinishing() || callDelegate == null) {
            return;
        }
        callDelegate.onPrepareDialog(id, dialog, fragment);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The newest instance claims launchId; an older instance still alive then sees a mismatch
        // in onPause, onResume, onRestart, onNewIntent and onDestroy and skips the shared work.
        instanceId = launchId = System.nanoTime();
        Logger.debug(TAG, "onCreate[" + launchId + "] savedInstanceState: " + savedInstanceState);
        // Fetched first because every later method, including the connection callbacks, uses it
        // without a null check.
        callController = (CallServiceResolver) SpitzApplication.getGlobal(2);
        super.onCreate(savedInstanceState);
        if (isInMultiWindowMode()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        savedState = savedInstanceState;
        // show on lock screen
        callController.showOnLockScreen(TAG, getWindow(), this, true);
        // The connection object must exist before bindService is called on the next lines.
        bindCallService();
        Intent intent = callController.createDialIntent(this);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // The call of this screen (its action, number and extras) goes on to the service, which
        // starts the outgoing call from the action.
        Intent start = callController.createEmptyIntent(this);
        // Copies action, data and extras so the service sees the same request that launched this
        // screen.
        start.setAction(getIntent().getAction());
        start.setData(getIntent().getData());
        start.putExtras(getIntent());
        startService(start);
        // Marked active only after the bind and start requests have been sent.
        setActive(true);
        Logger.debug(TAG, "onCreate: end");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.debug(TAG, "onCreateOptionsMenu");
        if (isFinishing() || callDelegate == null) {
            return super.onCreateOptionsMenu(menu);
        }
        callDelegate.createOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy[" + instanceId + "]");
        super.onDestroy();
        // Each instance owns its connection, so unbinding happens before the id check; only the
        // newest instance runs the shared teardown below.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        if (launchId != instanceId) {
            Logger.warn(TAG, "Activity ID mismatch.");
            return;
        }
        callController.onBootCompleted(this);
        if (callDelegate != null) {
            callDelegate.onStop();
            callDelegate = null;
        }
        setActive(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug(TAG, "onKeyDown: code=" + event.getKeyCode());
        // Key events are consumed, not passed on, while no handler is attached.
        if (isFinishing() || callDelegate == null) {
            // ignore device key events
            Logger.debug(TAG, "onKeyDown: state is not ready");
            return true;
        }
        // A true result from the handler means it consumed the key.
        if (callDelegate.handleKeyEvent(event)) {
            Logger.debug(TAG, "onKeyDown: ignore");
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(TAG, "onNewIntent[" + launchId + "]");
        super.onNewIntent(intent);
        if (launchId != instanceId) {
            Logger.warn(TAG, "Activity ID mismatch.");
            return;
        }
        if (callDelegate != null) {
            callDelegate.handleNewIntent(intent);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.debug(TAG, "onOptionsItemSelected");
        if (isFinishing() || callDelegate == null) {
            return super.onOptionsItemSelected(item);
        }
        return callDelegate.selectMenuItem(item);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        Logger.debug(TAG, "onPause[" + instanceId + "]");
        super.onPause();
        // Cleared before the id check so the flag stays accurate for this instance even when it is
        // stale.
        resumed = false;
        if (launchId != instanceId) {
            Logger.warn(TAG, "Activity ID mismatch.");
            return;
        }
        if (callDelegate != null) {
            callDelegate.onPause();
        }
        // When the screen is closing, it is marked inactive already at pause rather than waiting
        // for onDestroy.
        if (isFinishing()) {
            setActive(false);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.debug(TAG, "onPrepareOptionsMenu");
        if (isFinishing() || callDelegate == null) {
            return super.onPrepareOptionsMenu(menu);
        }
        callDelegate.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (callDelegate != null) {
            callDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        Logger.debug(TAG, "onRestart[" + instanceId + "]");
        super.onRestart();
        if (launchId != instanceId) {
            Logger.warn(TAG, "Activity ID mismatch.");
            return;
        }
        if (callDelegate != null) {
            callDelegate.onUserLeave();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume[" + instanceId + "]");
        super.onResume();
        resumed = true;
        if (launchId != instanceId) {
            Logger.warn(TAG, "Activity ID mismatch.");
            return;
        }
        // The controller is given the incoming number each time the newest instance resumes,
        // before the handler resumes.
        callController.onMessageReceived(this, callController.getIncomingNumber(this));
        if (callDelegate != null) {
            callDelegate.onResume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.debug(TAG, "onWindowFocusChanged[" + instanceId + "] hasFocus: " + hasFocus);
        if (callDelegate != null) {
            // Window focus switches the handler's audio on or off.
            callDelegate.setAudioEnabled(hasFocus);
        }
    }
}
