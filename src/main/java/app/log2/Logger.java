/*
 * Holds one shared prefix holder and one shared level in static volatile fields, and sends every
 * public logging call through println, which filters by priority, builds the tag and message, then
 * writes to the platform log. The many public names are aliases: each calls println with a fixed
 * priority, with or without a throwable. Until init or setPrefix runs, each line uses the caller's
 * tag as its own.
 */
package app.log2;

import android.util.Log;

/**
 * Process-wide logger over android.util.Log. Each line goes out under the process prefix as its
 * tag ("050Client", "050Service" ...) with the caller's tag in front of the message, and only when
 * its priority is at or above the level. Levels are Log priorities; 0 lets everything through and
 * 10 (the value set at start until the "beagle" log-level setting is read) drops everything.
 */
public class Logger {

    private static volatile Logger logger = null;
    /**
     * Starts at 10, above Log.ASSERT (7), so println drops every line until setLevel lowers it.
     */
    private static volatile int level = 10;

    private final String prefix;

    /**
     * Protected, so instances come from init (or a subclass); callers use only the static methods.
     */
    protected Logger(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Sets up the process logger under the given name. A later call replaces the name.
     */
    public static void init(String prefix) {
        logger = new Logger(prefix);
    }

    public static void setPrefix(String prefix) {
        init(prefix);
    }

    /**
     * The process logger, or null before init or setPrefix.
     */
    public static Logger getLogger() {
        return logger;
    }

    /**
     * The prefix every line is logged under, or null before init or setPrefix.
     */
    public static String getTag() {
        // Copies the volatile field once, so a concurrent init cannot swap the logger between the
        // null check and the prefix read.
        Logger current = logger;
        return current == null ? null : current.prefix;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static int getLevel() {
        return level;
    }

    /**
     * False only while the level is above Log.ASSERT (7), as with the start value 10, when println
     * drops everything.
     */
    public static boolean isEnabled() {
        return level <= Log.ASSERT;
    }

    public static boolean isTraceEnabled() {
        return level <= Log.VERBOSE;
    }

    public static boolean isVerboseEnabled() {
        return level <= Log.VERBOSE;
    }

    public static boolean isDebugEnabled() {
        return level <= Log.DEBUG;
    }

    private static void println(int priority, String tag, String msg, Throwable tr) {
        // Example: at level Log.INFO (4), a debug line (3) returns here while a warn line (5) goes
        // out; level 0 passes every priority.
        if (priority < level) {
            return;
        }
        String prefix = getTag();
        String text = (msg == null) ? "" : msg;
        // Before init, the caller's tag becomes the log tag (empty for null) and the message stays
        // without a tag in front.
        if (prefix == null) {
            prefix = (tag == null) ? "" : tag;
        } else if (tag != null && tag.length() > 0) {
            // With prefix "050Client", tag "CursorUtils" and msg "x" log "CursorUtils: x" under
            // tag "050Client"; a null or empty tag leaves the message as it is.
            text = tag + ": " + text;
        }
        if (tr != null) {
            // The stack trace joins the same entry after a newline, so it shares its message's tag
            // and level check.
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, prefix, text);
    }

    // verbose
    public static void verbose(String tag, String msg) {
        println(Log.VERBOSE, tag, msg, null);
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg, null);
    }

    public static void trace(String tag, String msg) {
        println(Log.VERBOSE, tag, msg, null);
    }

    /**
     * Logs its throwable at verbose priority, so it is dropped whenever verbose lines are, unlike
     * failure, which uses error priority.
     */
    public static void traceFailure(String tag, String msg, Throwable tr) {
        println(Log.VERBOSE, tag, msg, tr);
    }

    // debug
    public static void debug(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        println(Log.DEBUG, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        println(Log.DEBUG, tag, msg, tr);
    }

    public static void log(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void logValue(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void LOGD(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    // info
    public static void info(String tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable tr) {
        println(Log.INFO, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        println(Log.INFO, tag, msg, tr);
    }

    public static void notice(String tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public static void notice(String tag, String msg, Throwable tr) {
        println(Log.INFO, tag, msg, tr);
    }

    public static void LOGI(String tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    // warn
    public static void warn(String tag, String msg) {
        println(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        println(Log.WARN, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        println(Log.WARN, tag, msg, tr);
    }

    public static void warning(String tag, String msg) {
        println(Log.WARN, tag, msg, null);
    }

    public static void warning(String tag, String msg, Throwable tr) {
        println(Log.WARN, tag, msg, tr);
    }

    /**
     * warnException and warnWithCause give the same output as warn(tag, msg, tr).
     */
    public static void warnException(String tag, String msg, Throwable tr) {
        println(Log.WARN, tag, msg, tr);
    }

    public static void warnWithCause(String tag, String msg, Throwable tr) {
        println(Log.WARN, tag, msg, tr);
    }

    public static void LOGW(String tag, String msg) {
        println(Log.WARN, tag, msg, null);
    }

    // error
    public static void error(String tag, String msg) {
        println(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg, tr);
    }

    /**
     * Same output as error(tag, msg, tr).
     */
    public static void failure(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg, tr);
    }
}
