/*
 * Chooses the screen's content from the call log sync setting: a notice fragment while sync is on,
 * the favourites list otherwise. The choice is made in onCreate, remade in onResume only if the
 * setting changed while paused, and remade on every refresh broadcast. The refresh receiver lives
 * only between onResume and onPause. The registration state it reports comes from the
 * CallingStateMonitor fetched in onCreate. The wake lock is taken in onCreate, released in
 * onPause, and taken again in onResume only once a lock object exists.
 */
package com.garrebex.voip.android.smartpbx.client;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;
import com.altaria.android.ims.call.BaseFragmentActivity;
import com.altaria.android.ims.call.ComApplication;

import app.call.events.LoadingDialog;
import app.calling.CallingStateMonitor;
import logging.AppLog;
import app.log2.CommonDialogFragment;
import app.log2.DeviceProfile;
import app.log2.WakeLockManager;
import app.contacts.groups.IntentActions;
import com.altaria.android.ims.call.client.FavoritesListFragment;

/**
 * Shows a notice while call log sync is enabled and FavoritesListFragment otherwise. On dedicated devices
 * without the proximity method it also holds a WakeLockManager lock while in the foreground.
 */
public class FavoritesListActivity extends BaseFragmentActivity implements CallingStateMonitor.RegistrationState {
    private static final String TAG = "FavoritesListActivity";
    private CallingStateMonitor callManager;
    /**
     * Runs for each broadcast delivered while registered. Only the refresh action acts, and it
     * always rebuilds the content, even when the sync setting is unchanged.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug(FavoritesListActivity.TAG, "onReceiver intent=" + intent.toString());
            if (IntentActions.ACTION_REFRESH.equals(intent.getAction())) {
                FavoritesListActivity.this.updateFragment();
            }
        }
    };
    private SensorManager sensorManager;
    private boolean keyGuardPending = false;
    /**
     * Stays null until startKeyGuard first runs. isKeyGuardActive reads that null, which decides
     * whether onResume takes the lock again.
     */
    private WakeLockManager keyGuard = null;
    /**
     * Setting value applied by the last updateFragment. onResume compares against it to skip
     * needless replacements, and onPrepareOptionsMenu uses it to hide menu items.
     */
    private boolean wpbEnabled;

    /**
     * Public and static so the fragment manager can recreate it after a restart. It is a single
     * TextView built in code, with no layout resource.
     */
    public static class WpbNoticeFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView tv = new TextView(getActivity());
            tv.setText(R.string.com0501_wpb_text);
            tv.setGravity(1);
            return tv;
        }
    }

    /**
     * Stores the setting before replacing, so later comparisons match what is actually shown. A
     * new fragment is built on each call, so the list is recreated even when the setting did not
     * change.
     */
    private void updateFragment() {
        this.wpbEnabled = WpbUtil.isCallLogSyncEnabled(this);
        if (this.wpbEnabled) {
            replaceFragment(new WpbNoticeFragment());
        } else {
            replaceFragment(new FavoritesListFragment());
        }
    }

    /**
     * commitAllowingStateLoss lets this run from the receiver or from onResume even after state is
     * saved. A change lost that way is redone by updateFragment in the next onCreate.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        // replace drops whatever fragment is in the container, so the notice and the list never
        // show together.
        tran.replace(16908290, fragment);
        tran.commitAllowingStateLoss();
    }

    /**
     * Fetches the manager only the first time. It then acquires under this TAG and type 1 only if
     * not already held, so repeated calls from onCreate and onResume do not stack acquisitions.
     */
    private void startKeyGuard() {
        AppLog.debug(TAG, "startKeyGuard");
        if (!isKeyGuardActive()) {
            this.keyGuard = WakeLockManager.getInstance(this);
        }
        if (!this.keyGuard.isHeld(TAG, 1)) {
            this.keyGuard.acquire(TAG, 1);
        }
    }

    /**
     * Releases only when a manager was fetched and it reports the lock held. Calling this before
     * startKeyGuard, or twice in a row, does nothing.
     */
    private void stopKeyGuard() {
        AppLog.debug(TAG, "stopKeyGuard");
        if (isKeyGuardActive() && this.keyGuard.isHeld(TAG, 1)) {
            this.keyGuard.release(TAG, 1);
        }
    }

    /**
     * Needs callManager, which is set in onCreate. isRegistered maps to isDevicePhoneActive and
     * isUnregistering to isCalling.
     */
    @Override
    public boolean isRegistered() {
        return this.callManager.isDevicePhoneActive();
    }

    @Override
    public boolean isUnregistering() {
        return this.callManager.isCalling();
    }

    protected boolean isKeyGuardActive() {
        return this.keyGuard != null;
    }

    /**
     * Only dialog id 1 is built here, as a LoadingDialog. Every other id goes to the base class.
     */
    @Override
    public Dialog createDialog(int id, Bundle args, CommonDialogFragment dlg) {
        if (id != 1) {
            return super.createDialog(id, args, dlg);
        }
        return new LoadingDialog(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The favourites list asks this screen whether a call can start, also after recreation.
        getSupportFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
            @Override
            public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
                if (fragment instanceof FavoritesListFragment) {
                    ((FavoritesListFragment) fragment).setCallStatus(FavoritesListActivity.this);
                }
            }
        });
        // The attach listener is added before this call because fragments restored from saved
        // state attach during super.onCreate, and they need the call status too.
        super.onCreate(bundle);
        this.callManager = CallingStateMonitor.getInstance();
        // Runs on every create, so after recreation a fresh fragment replaces any restored one.
        updateFragment();
        // On these devices, the lock is taken only when DeviceProfile reports that the proximity
        // method is not used.
        if (ComApplication.isSpitzEnabled()) {
            setVolumeControlStream(0);
            this.sensorManager = null;
            if (!DeviceProfile.isProximityMethodCall(this)) {
                startKeyGuard();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu group 14 is hidden whenever the notice stands in for the list.
        menu.setGroupVisible(14, !this.wpbEnabled);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        unregisterReceiver(this.refreshReceiver);
        // Same condition as in onCreate, so the lock is released on pause only on devices where
        // onCreate took it.
        if (ComApplication.isSpitzEnabled() && !DeviceProfile.isProximityMethodCall(this)) {
            stopKeyGuard();
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so a fragment swapped because the setting changed while
        // paused is in place as the screen resumes.
        if (this.wpbEnabled != WpbUtil.isCallLogSyncEnabled(this)) {
            updateFragment();
        }
        super.onResume();
        // Registered again on each resume and removed in onPause, so refreshes are handled only in
        // the foreground.
        ContextCompat.registerReceiver(this, this.refreshReceiver, new IntentFilter(IntentActions.ACTION_REFRESH), 4);
        // isKeyGuardActive becomes true only after startKeyGuard has run once. This takes back the
        // lock that onPause released.
        if (ComApplication.isSpitzEnabled() && isKeyGuardActive()) {
            startKeyGuard();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        AppLog.info(TAG, "onWindowFocusChanged[" + getTaskId() + "], hasFocus: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Losing focus on proximity-method devices releases the lock. stopKeyGuard does nothing
        // unless a lock was taken earlier.
        if (ComApplication.isSpitzEnabled() && DeviceProfile.isProximityMethodCall(this) && !hasFocus) {
            stopKeyGuard();
        }
    }
}
