package perf.bootstrap;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

/**
 * The app's entry to performance traces: creates named traces and switches their collection on
 * or off as the analytics settings say.
 */
public class PerfTraceFactory {
    private static final PerfTraceFactory instance = new PerfTraceFactory();

    private PerfTraceFactory() {
    }

    public static PerfTraceFactory getInstance() {
        return instance;
    }

    /** Creates the trace and starts it; the caller stops it. */
    public static Trace startTrace(String traceName) {
        return FirebasePerformance.startTrace(traceName);
    }

    public Trace newTrace(String traceName) {
        return FirebasePerformance.getInstance().newTrace(traceName);
    }

    public void setEnabled(boolean enabled) {
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(enabled);
    }
}
