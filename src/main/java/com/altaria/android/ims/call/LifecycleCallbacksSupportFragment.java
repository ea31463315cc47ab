/*
 * Reports each lifecycle step of a fragment to the application's FragmentCallbacks listeners.
 * Every override runs the fragment's own super step first and then calls the matching dispatch
 * method, so listeners see the fragment after that step has finished.
 */
package com.altaria.android.ims.call;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class LifecycleCallbacksSupportFragment extends Fragment {

    /**
     * getActivity is null while the fragment is detached, which would make this throw. The cast
     * fails if the application is not a LifecycleCallbacksSupportApplication.
     */
    public final LifecycleCallbacksSupportApplication getLifecycleApplication() {
        return (LifecycleCallbacksSupportApplication) getActivity().getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dispatch follows super, so listeners see the fragment already created.
        getLifecycleApplication().dispatchFragmentCreated(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners hear of destruction only after super.onDestroy has run.
        getLifecycleApplication().dispatchFragmentDestroyed(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getLifecycleApplication().dispatchFragmentPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getLifecycleApplication().dispatchFragmentResumed(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Listeners receive outState after super has filled it with the fragment's own state.
        getLifecycleApplication().dispatchFragmentSaveInstanceState(this, outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getLifecycleApplication().dispatchFragmentStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        getLifecycleApplication().dispatchFragmentStopped(this);
    }
}
