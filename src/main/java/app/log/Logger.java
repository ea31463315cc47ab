/*
 * Passes log messages to a MobileState delegate only while the enabled flag is set, and the Format
 * variants build the message first. A process-wide instance comes from getInstance, while the
 * public constructor lets tests supply their own delegate. Logging starts disabled, so nothing
 * reaches the delegate until setEnabled(true).
 */
package app.log;

import androidx.annotation.VisibleForTesting;

import java.util.Locale;

public class Logger {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance;
     * only the first caller to get past both checks creates it.
     */
    private static volatile Logger instance = null;

    private boolean enabled = false;
    private final MobileState delegate;

    @VisibleForTesting
    public Logger(MobileState delegate) {
        this.delegate = delegate == null ? MobileState.getDefault() : delegate;
    }

    private Logger() {
        this(null);
    }

    public static Logger getInstance() {
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    public void verbose(final String message) {
        if (enabled) {
            delegate.verbose(message);
        }
    }

    public void verboseFormat(final String format, final Object... args) {
        if (enabled) {
            // Formatting happens only when enabled, and Locale.ENGLISH keeps output stable: %.1f
            // of 1.5 gives 1.5, not 1,5 as under a German locale.
            String message = String.format(Locale.ENGLISH, format, args);
            delegate.verbose(message);
        }
    }

    public void debug(final String message) {
        if (enabled) {
            delegate.debug(message);
        }
    }

    /**
     * Same locale rule as verboseFormat; a format string that does not fit its arguments throws
     * only when logging is enabled, since formatting is skipped otherwise.
     */
    public void debugFormat(final String format, final Object... args) {
        if (enabled) {
            String message = String.format(Locale.ENGLISH, format, args);
            delegate.debug(message);
        }
    }

    public void info(final String message) {
        if (enabled) {
            delegate.info(message);
        }
    }

    public void infoFormat(final String format, final Object... args) {
        if (enabled) {
            String message = String.format(Locale.ENGLISH, format, args);
            delegate.info(message);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void warn(final String message) {
        if (enabled) {
            delegate.warn(message);
        }
    }

    public void warnFormat(final String format, final Object... args) {
        if (enabled) {
            String message = String.format(Locale.ENGLISH, format, args);
            delegate.warn(message);
        }
    }
}
