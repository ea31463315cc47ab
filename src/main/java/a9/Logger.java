package a9;

/**
 * Per-class logger of the SIP session code. Lines go through app.log2.Logger under the class's
 * simple name, so they follow the process prefix and level.
 */
public class Logger {

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public boolean isDebugEnabled() {
        return app.log2.Logger.isDebugEnabled();
    }

    public void trace(String msg) {
        app.log2.Logger.trace(tag, msg);
    }

    public void debug(String msg) {
        app.log2.Logger.debug(tag, msg);
    }

    public void info(String msg) {
        app.log2.Logger.info(tag, msg);
    }

    public void warn(String msg) {
        app.log2.Logger.warn(tag, msg);
    }

    public void warn(String msg, Throwable tr) {
        app.log2.Logger.warn(tag, msg, tr);
    }

    public void error(String msg) {
        app.log2.Logger.error(tag, msg);
    }

    public void error(String msg, Throwable tr) {
        app.log2.Logger.error(tag, msg, tr);
    }

    public void fatal(String msg, Throwable tr) {
        app.log2.Logger.error(tag, msg, tr);
    }
}
