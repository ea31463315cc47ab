/*
 * Contact detail screen that, when Spitz is enabled, fixes orientation to portrait outside
 * multi-window mode, sends volume keys to the voice call stream and attaches its window to the
 * call manager. It also holds WakeLockManager lock 1 under its own tag, taken in onCreate and
 * again in onResume when isProximityMethodCall is false. The lock is released in onPause, or on
 * focus loss for proximity-method devices. Dialog id 2 is served as a LoadingDialog.
 */
package com.garrebex.voip.android.smartpbx.client;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;

import app.log2.CommonDialogFragment;
import app.log2.DeviceProfile;
import app.log2.Logger;
import app.log2.WakeLockManager;
import app.call.events.LoadingDialog;

import com.garrebex.voip.android.smartpbx.server.WpbActivityLifecycleCallbacks;
import com.altaria.android.ims.call.ComApplication;

public class ContactItemActivity extends com.altaria.android.ims.call.client.ContactItemActivity implements WpbActivityLifecycleCallbacks.WpbActivity {
    private SensorManager sensorManager;
    private boolean onPauseForkeyGuard = false;
    /**
     * Stays null until startKeyGuard first runs, so onResume only takes the lock again after
     * onCreate has taken it once.
     */
    private WakeLockManager keyGuard = null;

    /**
     * Acquires only when the lock is not held, so onCreate followed by onResume holds it once.
     */
    private void startKeyGuard() {
        Logger.debug("ContactItemActivity", "startKeyGuard");

        if (!isKeyGuardActive()) {
            keyGuard = WakeLockManager.getInstance(this);

        }
        if (!this.keyGuard.isHeld("ContactItemActivity", 1)) {
            this.keyGuard.acquire("ContactItemActivity", 1);
        }
    }

    /**
     * Does nothing when the manager was never obtained or the lock is not held.
     */
    private void stopKeyGuard() {
        Logger.debug("ContactItemActivity", "stopKeyGuard");

        if (isKeyGuardActive()) {
            if (this.keyGuard.isHeld("ContactItemActivity", 1)) {
                this.keyGuard.release("ContactItemActivity", 1);
            }
        }
    }

    protected boolean isKeyGuardActive() {
        return this.keyGuard != null;
    }

    /**
     * Only id 2 is handled here; every other id goes to the parent.
     */
    @Override
    public Dialog createDialog(int id, Bundle arg, CommonDialogFragment fragment) {
        return (id != 2 ? super.createDialog(id, arg, fragment) : new LoadingDialog(this));
    }

    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);
        if (ComApplication.isSpitzEnabled()) {
            if (isInMultiWindowMode()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            getCallManager().attachWindow("ContactItemActivity", getWindow(), this, false);
            sensorManager = null;
            if (!DeviceProfile.isProximityMethodCall(this)) {
                startKeyGuard();
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode){
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (ComApplication.isSpitzEnabled()) {
            if (isInMultiWindowMode()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ComApplication.isSpitzEnabled()) {
            if (!DeviceProfile.isProximityMethodCall(this)) {
                stopKeyGuard();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ComApplication.isSpitzEnabled()) {
            if (isKeyGuardActive()) {
                startKeyGuard();
            }
        }
    }

    /**
     * Proximity-method devices release the lock on focus loss, since onPause does not release it
     * for them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.info("ContactItemActivity", "onWindowFocusChanged[" + getTaskId() + "], hasFocus: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        if (ComApplication.isSpitzEnabled()) {
            if (DeviceProfile.isProximityMethodCall(this) && (hasFocus == false)) {
                stopKeyGuard();
            }
        }
    }

}
