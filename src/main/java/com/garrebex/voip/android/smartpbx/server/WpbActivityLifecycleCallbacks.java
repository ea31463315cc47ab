/*
 * Tracks which activities are alive so that a state-change broadcast can close the WpbActivity
 * screens and refresh the main screen. onActivityCreated sorts each activity into one of four
 * places: the main-activity reference, the WpbActivity list, an ignored group
 * (FavoritesListActivity, ContactListActivity) or the list of others. onActivityDestroyed undoes
 * the same sorting, and resuming MainActivity empties both lists. The receiver acts only on
 * ACTION_WPB_STATE_CHANGED, and register and unregister must be called in pairs.
 */
package com.garrebex.voip.android.smartpbx.server;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.garrebex.voip.android.smartpbx.client.ContactListActivity;
import com.garrebex.voip.android.smartpbx.client.FavoritesListActivity;
import com.garrebex.voip.android.smartpbx.client.MainActivity;
import com.altaria.android.ims.biz.BizMainActivity;
import com.altaria.android.ims.call.LifecycleCallbacksSupportApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.contacts.groups.IntentActions;
import app.log2.Logger;

public class WpbActivityLifecycleCallbacks implements LifecycleCallbacksSupportApplication.ActivityCallbacks {
    /**
     * Activities marked with WpbActivity; every one of them is finished when the broadcast reports
     * wpb_state true.
     */
    private List<Activity> wpbActivities = new ArrayList<Activity>();

    /**
     * Activities outside the main, marked and ignored groups; while any are listed, the main
     * screen is not refreshed.
     */
    private List<Activity> otherActivities = new ArrayList<Activity>();

    /**
     * Held weakly so this object does not keep a destroyed MainActivity reachable.
     */
    private WeakReference<MainActivity> mainActivityRef;

    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("WpbActivityLifecycleCallbacks", "onReceiver intent=" + intent.toString());
            if (IntentActions.ACTION_WPB_STATE_CHANGED.equals(intent.getAction())) {
                // A missing wpb_state extra counts as false, so nothing is finished. finish() only
                // requests closing; removal from the list happens later, through
                // onActivityDestroyed.
                if (intent.getBooleanExtra("wpb_state", false)) {
                    for (Activity activity : wpbActivities) {
                        activity.finish();
                    }
                }

                // The refresh runs whether or not activities were finished. It happens only when
                // the others list is empty and the MainActivity reference still resolves.
                if (otherActivities.isEmpty()) {
                    if (mainActivityRef != null) {
                        BizMainActivity activity = mainActivityRef.get();
                        if (activity != null) {
                            activity.refreshAgcState();
                        }
                    }
                }
            }
        }
    };

    public void register(LifecycleCallbacksSupportApplication application) {
        Logger.debug("WpbActivityLifecycleCallbacks", "register");
        application.registerActivityCallbacks(this);
        // The receiver is registered as not exported, so it only gets broadcasts sent from within
        // this app. unregister must remove both this and the callback registration.
        ContextCompat.registerReceiver(application, intentReceiver, new IntentFilter(IntentActions.ACTION_WPB_STATE_CHANGED),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregister(LifecycleCallbacksSupportApplication application) {
        Logger.debug("WpbActivityLifecycleCallbacks", "unregister");
        application.unregisterActivityCallbacks(this);
        application.unregisterReceiver(intentReceiver);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // MainActivity is tested first, so a MainActivity that also implements WpbActivity is kept
        // only as the reference.
        if (activity instanceof MainActivity) {
            mainActivityRef = new WeakReference<MainActivity>((MainActivity) activity);
        } else if (activity instanceof WpbActivity) {
            wpbActivities.add(activity);
        } else if (activity instanceof FavoritesListActivity || activity instanceof ContactListActivity) {
        } else {
            otherActivities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof MainActivity) {
            // Bringing MainActivity to the foreground resets the tracking, so activities created
            // before it no longer count.
            wpbActivities.clear();
            otherActivities.clear();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying any MainActivity drops the reference, whichever instance it pointed to.
        if (activity instanceof MainActivity) {
            if (mainActivityRef != null) {
                mainActivityRef.clear();
                mainActivityRef = null;
            }
        } else if (activity instanceof WpbActivity) {
            wpbActivities.remove(activity);
        } else if (activity instanceof FavoritesListActivity || activity instanceof ContactListActivity) {
        } else {
            otherActivities.remove(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Marker interface: implementing it puts an activity in the group that the broadcast finishes.
     */
    public static interface WpbActivity {
    }

    @Override
    public void onActivityRestarted(Activity activity) {
    }

}
