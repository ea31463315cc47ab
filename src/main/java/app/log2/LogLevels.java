/*
 * Converts between log-level names and android.util.Log priority numbers, adding 0 for "all" and
 * 10 for "none". Parsing ignores case and maps unknown or null input to 10, the same as "none".
 */
package app.log2;

import android.util.Log;

public class LogLevels {

    /**
     * Log.VERBOSE is 2 and Log.ASSERT is 7, so 0 sits below every real priority and 10 above all
     * of them. equalsIgnoreCase on the constant side keeps a null level from throwing.
     */
    public static final int parseLogLevel(String level) {
        if ("all".equalsIgnoreCase(level)) {
            return 0;
        }
        if ("verbose".equalsIgnoreCase(level)) {
            return Log.VERBOSE;
        }
        if ("debug".equalsIgnoreCase(level)) {
            return Log.DEBUG;
        }
        if ("info".equalsIgnoreCase(level)) {
            return Log.INFO;
        }
        if ("warn".equalsIgnoreCase(level) || "warning".equalsIgnoreCase(level)) {
            return Log.WARN;
        }
        if ("error".equalsIgnoreCase(level)) {
            return Log.ERROR;
        }
        if ("assert".equalsIgnoreCase(level)) {
            return Log.ASSERT;
        }
        if ("none".equalsIgnoreCase(level)) {
            return 10;
        }
        return 10;
    }

    /**
     * Works as the inverse of parseLogLevel, except that "warn" and "warning" both come back as
     * "Warning". Any number outside the listed ones yields "Unknown".
     */
    public static final String logLevelName(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "Verbose";
            case Log.DEBUG:
                return "Debug";
            case Log.INFO:
                return "Info";
            case Log.WARN:
                return "Warning";
            case Log.ERROR:
                return "Error";
            case Log.ASSERT:
                return "Assert";
            case 10:
                return "None";
            case 0:
                return "All";
        }
        return "Unknown";
    }
}
