/*
 * Contact list screen whose content fragment depends on WpbUtil.isCallLogSyncEnabled:
 * WpbContactFragment when it is true, and ContactListFragment otherwise. The choice is cached in
 * wpbActive, checked again in onResume, and refreshed on WPB_STATE_CHANGED broadcasts through a
 * receiver registered in onResume and unregistered in onPause. While it is active, menu group 14
 * is hidden. With Spitz enabled, volume keys go to the voice call stream, and lock 1 is held from
 * onCreate until onPause when isProximityMethodCall is false.
 */
package com.garrebex.voip.android.smartpbx.client;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.calling.CallLogProvider;
import app.log2.CommonDialogFragment;
import app.log2.DeviceProfile;
import app.log2.Logger;
import app.log2.WakeLockManager;
import app.contacts.groups.IntentActions;
import app.call.view.ContactListFragment;
import app.contacts.groups.WpbContactFragment;
import app.call.events.LoadingDialog;

import com.garrebex.voip.android.smartpbx.server.WpbUtil;
import com.altaria.android.ims.call.ComApplication;

public class ContactListActivity extends com.altaria.android.ims.call.client.ContactListActivity {

    private SensorManager sensorManager;
    private boolean wpbActive;
    private boolean onPauseForkeyGuard = false;
    private WakeLockManager keyGuard = null;
    /**
     * When the activity is embedded in a parent (getParent non-null), the receiver swaps the
     * fragment. When it stands alone, it finishes the screen if the extra wpb_state is true, which
     * defaults to false when absent.
     */
    private BroadcastReceiver wpbStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("ContactListActivity", "onReceiver intent=" + intent.toString());
            if (IntentActions.WPB_STATE_CHANGED.equals(intent.getAction())) {
                if (getParent() != null) {
                    updateContentFragment();
                } else if (intent.getBooleanExtra("wpb_state", false)) {
                    finish();
                }
            }
        }
    };

    /**
     * Stores the current sync state in wpbActive before swapping, so onResume and
     * onPrepareOptionsMenu compare against what is shown.
     */
    private void updateContentFragment() {
        this.wpbActive = WpbUtil.isCallLogSyncEnabled(this);
        if (this.wpbActive) {
            replaceFragment(new WpbContactFragment());
        } else {
            replaceFragment(new ContactListFragment());
        }
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, fragment);
        // commitAllowingStateLoss keeps the swap from throwing if the activity state has already
        // been saved.
        transaction.commitAllowingStateLoss();
    }

    private void startKeyGuard() {
        Logger.debug("ContactListActivity", "startKeyGuard");

        if (!isKeyGuardActive()) {
            this.keyGuard = WakeLockManager.getInstance(this);
        }
        if (!this.keyGuard.isHeld("ContactListActivity", 1)) {
            this.keyGuard.acquire("ContactListActivity", 1);
        }
    }

    private void stopKeyGuard() {
        Logger.debug("ContactListActivity", "stopKeyGuard");

        if (isKeyGuardActive() && this.keyGuard.isHeld("ContactListActivity", 1)) {
            this.keyGuard.release("ContactListActivity", 1);
        }
    }

    /**
     * Returns null; the content fragment is placed by updateContentFragment instead.
     */
    @Override
    protected Fragment createFragment() {
        return null;
    }

    protected boolean isKeyGuardActive() {
        return this.keyGuard != null;
    }

    /**
     * Only id 1 becomes a LoadingDialog here; other ids go to the parent.
     */
    @Override
    public Dialog createDialog(int id, Bundle arg, CommonDialogFragment fragment) {
        return (id != 1 ? super.createDialog(id, arg, fragment) : new LoadingDialog(this));
    }

    @Override
    protected void onCreate(Bundle arg) {
        super.onCreate(arg);
        String action = getIntent().getAction();
        if (WpbUtil.isCallLogSyncEnabled(this) && (Intent.ACTION_SEARCH.equals(action) || CallLogProvider.ACTION_CONTACT_SEARCH.equals(action))) {
            // Search intents are not served while call log sync is enabled. finish() does not
            // leave onCreate, so return here to skip the Spitz setup below.
            finish();
            return;
        } else {
            updateContentFragment();
        }
        if (ComApplication.isSpitzEnabled()) {
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            this.sensorManager = null;
            if (!DeviceProfile.isProximityMethodCall(this)) {
                startKeyGuard();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(this.wpbStateReceiver);
        if (ComApplication.isSpitzEnabled() && !DeviceProfile.isProximityMethodCall(this)) {
            stopKeyGuard();
        }
    }

    /**
     * Group 14 is visible only while the sync-enabled fragment is not shown, as recorded by the
     * last swap in wpbActive.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(14, !this.wpbActive);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Rebuilds the fragment only if the sync state differs from the last swap, so an unchanged
        // state keeps the current fragment.
        if (this.wpbActive != WpbUtil.isCallLogSyncEnabled(this)) {
            updateContentFragment();
        }
        super.onResume();
        // Registered as not exported, so only this app's broadcasts reach it. It must stay paired
        // with unregisterReceiver in onPause, which throws for a receiver that is not registered.
        ContextCompat.registerReceiver(this, this.wpbStateReceiver, new IntentFilter(IntentActions.WPB_STATE_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);
        if (ComApplication.isSpitzEnabled() && isKeyGuardActive()) {
            startKeyGuard();
        }
    }

    /**
     * Proximity-method devices release the lock on focus loss rather than in onPause.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.info("ContactListActivity", "onWindowFocusChanged[" + getTaskId() + "], hasFocus: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        if (ComApplication.isSpitzEnabled() && DeviceProfile.isProximityMethodCall(this) && !hasFocus) {
            stopKeyGuard();
        }
    }
}
