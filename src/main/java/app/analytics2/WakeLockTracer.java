/*
 * Adapts the ValueHolder get/set pair to a Firebase Performance trace: getValue starts a new
 * "WakeLock_acquire" trace and returns it, and passing that object back to setValue stops it.
 */
package app.analytics2;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.log2.ValueHolder;

public class WakeLockTracer extends ValueHolder {
    @Override
    public Object getValue() {
        return this.startTrace("WakeLock_acquire");
    }

    @Override
    public void setValue(Object v) {
        if (v instanceof Trace) {
            ((Trace) v).stop();
        }
    }

    public Object startTrace(String traceName) {
        Trace t = FirebasePerformance.getInstance().newTrace(traceName);
        t.start();
        return t;
    }
}
