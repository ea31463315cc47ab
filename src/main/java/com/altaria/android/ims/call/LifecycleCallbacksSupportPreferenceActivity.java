/*
 * Reports the lifecycle steps of an AppCompatActivity, including onRestart, to the application's
 * ActivityCallbacks listeners. Each override runs super and then the matching dispatch method, as
 * the other support activities do.
 */
package com.altaria.android.ims.call;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LifecycleCallbacksSupportPreferenceActivity extends AppCompatActivity {

    /**
     * The cast requires the application to be a LifecycleCallbacksSupportApplication.
     */
    public final LifecycleCallbacksSupportApplication getLifecycleApplication() {
        return (LifecycleCallbacksSupportApplication) getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycleApplication().dispatchActivityCreated(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getLifecycleApplication().dispatchActivityDestroyed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getLifecycleApplication().dispatchActivityPaused(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restart is dispatched only to activity listeners.
        getLifecycleApplication().dispatchActivityRestarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getLifecycleApplication().dispatchActivityResumed(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dispatched after super, so listeners see the Bundle with the activity's own state in it.
        getLifecycleApplication().dispatchActivitySaveInstanceState(this, outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getLifecycleApplication().dispatchActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getLifecycleApplication().dispatchActivityStopped(this);
    }

}
