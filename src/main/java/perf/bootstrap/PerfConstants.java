/*
 * Holds fixed constants; ENABLED is assigned Boolean.FALSE in a static initializer.
 */
package perf.bootstrap;

public final class PerfConstants {
    public static final Boolean ENABLED;
    public static final String LOG_TAG = "FIREPERF";
    public static final String VERSION = "21.0.3";

    static {
        ENABLED = Boolean.FALSE;
    }

}
