/*
 * Logs every activity and fragment lifecycle event at debug level, tagged with the component's
 * simple class name. The application registers itself as both callback listener in onCreate and
 * removes itself in onTerminate. A subclass that overrides a callback keeps the log line only if
 * it calls super.
 */
package com.altaria.android.ims.call;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.log2.Logger;

public abstract class BaseApplication extends LifecycleCallbacksSupportApplication
		implements LifecycleCallbacksSupportApplication.ActivityCallbacks,
		LifecycleCallbacksSupportApplication.FragmentCallbacks {

	@Override
	public void onFragmentCreated(Fragment fragment, Bundle savedInstanceState) {
		// The tag is the runtime class name, so different subclasses of one fragment log under
		// separate tags.
		Logger.debug(fragment.getClass().getSimpleName(), "onFragmentCreated.");
	}

	@Override
	public void onFragmentPaused(Fragment fragment) {
		Logger.debug(fragment.getClass().getSimpleName(), "onFragmentPaused.");
	}

	@Override
	public void onFragmentStarted(Fragment fragment) {
		Logger.debug(fragment.getClass().getSimpleName(), "onFragmentStarted.");
	}

	@Override
	public void onActivityRestarted(Activity activity) {
		Logger.debug(activity.getClass().getSimpleName(), "onActivityRestarted.");
	}

	@Override
	public void onFragmentStopped(Fragment fragment) {
		Logger.debug(fragment.getClass().getSimpleName(),"onFragmentStopped.");
	}

	@Override
	public void onFragmentDestroyed(Fragment fragment) {
		Logger.debug(fragment.getClass().getSimpleName(),"onFragmentDestroyed.");
	}

	@Override
	public void onFragmentSaveInstanceState(Fragment fragment, Bundle outState) {
		Logger.debug(fragment.getClass().getSimpleName(),"onFragmentSaveInstanceState.");
	}

	@Override
	public void onFragmentResumed(Fragment fragment) {
		Logger.debug(fragment.getClass().getSimpleName(),"onFragmentResumed.");
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		Logger.debug(activity.getClass().getSimpleName(),"onActivityCreated.");
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		Logger.debug(activity.getClass().getSimpleName(),"onActivityDestroyed.");
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Logger.debug(activity.getClass().getSimpleName(),"onActivityPaused.");
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Logger.debug(activity.getClass().getSimpleName(),"onActivityResumed.");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		Logger.debug(activity.getClass().getSimpleName(),"onActivitySaveInstanceState.");
	}

	@Override
	public void onActivityStarted(Activity activity) {
		Logger.debug(activity.getClass().getSimpleName(),"onActivityStarted.");
	}

	@Override
	public void onActivityStopped(Activity activity) {
		Logger.debug(activity.getClass().getSimpleName(),"onActivityStopped.");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registering this instance sends each activity and fragment lifecycle event to the
		// overrides above.
		registerActivityCallbacks(this);
		registerFragmentCallbacks(this);
	}

	@Override
	public void onTerminate() {
		// Listeners are removed before super.onTerminate, the reverse of the order in onCreate.
		unregisterActivityCallbacks(this);
		unregisterFragmentCallbacks(this);
		super.onTerminate();
	}
}
