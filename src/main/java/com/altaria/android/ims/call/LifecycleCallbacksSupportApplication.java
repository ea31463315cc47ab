/*
 * Fans activity and fragment lifecycle events out to listeners registered with the application.
 * Listeners are kept in two lists that serve as their own locks. Each dispatch method copies the
 * matching list under its lock and then calls every listener outside it, in registration order.
 * The support activity and fragment classes in this package call those package-private dispatch
 * methods right after their own lifecycle step.
 */
package com.altaria.android.ims.call;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The activity, fragment and preference support classes cast their application to this type, so it
 * has to be the manifest's application class or a superclass of it.
 */
public class LifecycleCallbacksSupportApplication extends Application {

    /**
     * The interface has no default methods, so a listener implements all eight even when it needs
     * one.
     */
    public interface ActivityCallbacks {
        /**
         * Sent from onRestart of the support activities; FragmentCallbacks has no counterpart.
         */
        public void onActivityRestarted(Activity activity);

        public void onActivityCreated(Activity activity, Bundle savedInstanceState);

        public void onActivityDestroyed(Activity activity);

        public void onActivityPaused(Activity activity);

        public void onActivityResumed(Activity activity);

        public void onActivitySaveInstanceState(Activity activity, Bundle outState);

        public void onActivityStarted(Activity activity);

        public void onActivityStopped(Activity activity);
    }

    /**
     * Seven callbacks, matching the seven fragment overrides in LifecycleCallbacksSupportFragment.
     */
    public interface FragmentCallbacks {
        public void onFragmentCreated(Fragment fragment, Bundle savedInstanceState);

        public void onFragmentDestroyed(Fragment fragment);

        public void onFragmentPaused(Fragment fragment);

        public void onFragmentResumed(Fragment fragment);

        public void onFragmentSaveInstanceState(Fragment fragment, Bundle outState);

        public void onFragmentStarted(Fragment fragment);

        public void onFragmentStopped(Fragment fragment);
    }

    /**
     * Each list is both the listener store and the monitor guarding it. Duplicates are allowed,
     * and list order is the order listeners are called.
     */
    private ArrayList<ActivityCallbacks> activityCallbacks = new ArrayList<ActivityCallbacks>();
    private ArrayList<FragmentCallbacks> fragmentCallbacks = new ArrayList<FragmentCallbacks>();

    /**
     * Copies the list under the lock so listeners run outside it. A listener may then register or
     * unregister during a dispatch without a ConcurrentModificationException, and one removed
     * mid-dispatch still gets the current event. Returns null for an empty list so dispatchers can
     * skip the loop.
     */
    private Object[] snapshotActivityCallbacks() {
        Object[] callbacks = null;
        synchronized (activityCallbacks) {
            if (activityCallbacks.size() > 0) {
                callbacks = activityCallbacks.toArray();
            }
        }
        return callbacks;
    }

    /**
     * Same snapshot rule as for activities, on the fragment list and its lock.
     */
    private Object[] snapshotFragmentCallbacks() {
        Object[] callbacks = null;
        synchronized (fragmentCallbacks) {
            if (fragmentCallbacks.size() > 0) {
                callbacks = fragmentCallbacks.toArray();
            }
        }
        return callbacks;
    }

    /**
     * Adding the same object twice makes it receive each event twice.
     */
    public void registerFragmentCallbacks(FragmentCallbacks cb) {
        synchronized (fragmentCallbacks) {
            fragmentCallbacks.add(cb);
        }
    }

    /**
     * ArrayList.remove drops the first element equal to cb, so a listener added twice needs two
     * calls. An object never added is ignored.
     */
    public void unregisterActivityCallbacks(ActivityCallbacks cb) {
        synchronized (activityCallbacks) {
            activityCallbacks.remove(cb);
        }
    }

    /**
     * Same removal rule as for activity listeners.
     */
    public void unregisterFragmentCallbacks(FragmentCallbacks cb) {
        synchronized (fragmentCallbacks) {
            fragmentCallbacks.remove(cb);
        }
    }

    /**
     * Called after super.onCreate in the support activities. An exception from one listener
     * propagates out of the loop, and the listeners after it miss the event.
     */
    void dispatchActivityCreated(Activity activity, Bundle savedInstanceState) {
        Object[] callbacks = snapshotActivityCallbacks();
        if (callbacks != null) {
            // Only ActivityCallbacks are ever added, so the cast of each snapshot element always
            // holds.
            for (int i = 0; i < callbacks.length; i++) {
                ((ActivityCallbacks) callbacks[i]).onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    void dispatchActivityDestroyed(Activity activity) {
        Object[] callbacks = snapshotActivityCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((ActivityCallbacks) callbacks[i]).onActivityDestroyed(activity);
            }
        }
    }

    void dispatchActivityPaused(Activity activity) {
        Object[] callbacks = snapshotActivityCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((ActivityCallbacks) callbacks[i]).onActivityPaused(activity);
            }
        }
    }

    void dispatchActivityRestarted(Activity activity) {
        Object[] callbacks = snapshotActivityCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((ActivityCallbacks) callbacks[i]).onActivityRestarted(activity);
            }
        }
    }

    void dispatchActivityResumed(Activity activity) {
        Object[] callbacks = snapshotActivityCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((ActivityCallbacks) callbacks[i]).onActivityResumed(activity);
            }
        }
    }

    /**
     * Listeners get the same Bundle the activity received, after super has written its own entries
     * into it.
     */
    void dispatchActivitySaveInstanceState(Activity activity, Bundle outState) {
        Object[] callbacks = snapshotActivityCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((ActivityCallbacks) callbacks[i]).onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    void dispatchActivityStarted(Activity activity) {
        Object[] callbacks = snapshotActivityCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((ActivityCallbacks) callbacks[i]).onActivityStarted(activity);
            }
        }
    }

    void dispatchActivityStopped(Activity activity) {
        Object[] callbacks = snapshotActivityCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((ActivityCallbacks) callbacks[i]).onActivityStopped(activity);
            }
        }
    }

    /**
     * savedInstanceState is passed through unchanged and is null on a first creation, as the
     * platform delivers it.
     */
    void dispatchFragmentCreated(Fragment fragment, Bundle savedInstanceState) {
        Object[] callbacks = snapshotFragmentCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((FragmentCallbacks) callbacks[i]).onFragmentCreated(fragment, savedInstanceState);
            }
        }
    }

    void dispatchFragmentDestroyed(Fragment fragment) {
        Object[] callbacks = snapshotFragmentCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((FragmentCallbacks) callbacks[i]).onFragmentDestroyed(fragment);
            }
        }
    }

    void dispatchFragmentPaused(Fragment fragment) {
        Object[] callbacks = snapshotFragmentCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((FragmentCallbacks) callbacks[i]).onFragmentPaused(fragment);
            }
        }
    }

    void dispatchFragmentResumed(Fragment fragment) {
        Object[] callbacks = snapshotFragmentCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((FragmentCallbacks) callbacks[i]).onFragmentResumed(fragment);
            }
        }
    }

    void dispatchFragmentSaveInstanceState(Fragment fragment, Bundle outState) {
        Object[] callbacks = snapshotFragmentCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((FragmentCallbacks) callbacks[i]).onFragmentSaveInstanceState(fragment, outState);
            }
        }
    }

    void dispatchFragmentStarted(Fragment fragment) {
        Object[] callbacks = snapshotFragmentCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((FragmentCallbacks) callbacks[i]).onFragmentStarted(fragment);
            }
        }
    }

    void dispatchFragmentStopped(Fragment fragment) {
        Object[] callbacks = snapshotFragmentCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((FragmentCallbacks) callbacks[i]).onFragmentStopped(fragment);
            }
        }
    }

    /**
     * Same locking and duplicate rules as registerFragmentCallbacks.
     */
    public void registerActivityCallbacks(ActivityCallbacks cb) {
        synchronized (activityCallbacks) {
            activityCallbacks.add(cb);
        }
    }

}
