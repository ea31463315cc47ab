// Stand-in for Firebase Performance Monitoring's custom trace (not served by a registry the build
// reaches): measures the time from start to stop and writes it to the device log while
// performance collection is enabled.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;

public class Trace {
    private static final String TAG = "FirebasePerformance";

    private final FirebasePerformance performance;
    private final String name;
    private long startTime = -1;
    private boolean stopped = false;

    public Trace(FirebasePerformance performance, String name) {
        this.performance = performance;
        this.name = name;
    }

    public void start() {
        if (startTime >= 0) {
            Log.w(TAG, "Trace '" + name + "' has already started, should not start again!");
            return;
        }
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startTime < 0) {
            Log.w(TAG, "Trace '" + name + "' has not been started so unable to stop!");
            return;
        }
        if (stopped) {
            Log.w(TAG, "Trace '" + name + "' has already stopped, should not stop again!");
            return;
        }
        stopped = true;
        long duration = SystemClock.elapsedRealtime() - startTime;
        if (performance.isPerformanceCollectionEnabled()) {
            Log.i(TAG, "Trace '" + name + "': " + duration + " ms");
        }
    }
}
