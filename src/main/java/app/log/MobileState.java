package app.log;

/**
 * Output of the performance-monitoring logger (app.log.Logger): lines go through the app's
 * logger app.log2.Logger under one tag, so they follow the process prefix and level.
 */
public class MobileState {

    private static final MobileState defaultInstance = new MobileState("FirebasePerformance");

    private final String tag;

    public MobileState(String tag) {
        this.tag = tag;
    }

    public static MobileState getDefault() {
        return defaultInstance;
    }

    public void verbose(String message) {
        app.log2.Logger.verbose(tag, message);
    }

    public void debug(String message) {
        app.log2.Logger.debug(tag, message);
    }

    public void info(String message) {
        app.log2.Logger.info(tag, message);
    }

    public void warn(String message) {
        app.log2.Logger.warn(tag, message);
    }
}
