package notification;

import android.content.Context;

import java.util.Random;

import engine.ImsFramework;
import framework.EnablerError;

/**
 * When the IMS service registers again after errors. Mode 1 waits a Retry-After; mode 2 backs
 * off as RFC 5626 section 4.5 does: min(max, base * 2^(failures-1)) seconds, then a random 50% to
 * 100% of that, with base and max from framework 65560 and 65561 (30 s and 1800 s when not set).
 * Failures are counted from the last error seen while registered.
 */
public class RetryTimer {

    private final ImsFramework framework;

    private final Random random = new Random();

    private int failures;

    private int mode;

    private long expiry;

    public RetryTimer(final ImsFramework framework, final Context context) {
        this.framework = framework;
    }

    /** Counts an error; one seen while registered starts the count again. */
    public synchronized void recordError(final EnablerError error) {
        if (this.framework != null && this.framework.getState() == 3) {
            this.failures = 0;
        }
        this.failures++;
    }

    /**
     * Arms the timer.
     *
     * @param mode 1: wait the given seconds; 2: back off (seconds ignored).
     */
    public synchronized void schedule(final int mode, final long seconds) {
        long delay;
        if (mode == 1) {
            delay = Math.max(0L, seconds);
        } else {
            int base = this.framework == null ? -1 : this.framework.getInt("framework", 65560);
            int max = this.framework == null ? -1 : this.framework.getInt("framework", 65561);
            if (base <= 0) {
                base = 30;
            }
            if (max <= 0) {
                max = 1800;
            }
            final int n = Math.max(1, Math.min(this.failures, 16));
            final long wait = Math.min((long) max, (long) base << (n - 1));
            delay = wait / 2 + (long) (this.random.nextDouble() * (wait - wait / 2));
        }
        this.mode = mode;
        this.expiry = System.currentTimeMillis() + delay * 1000L;
    }

    public synchronized int getMode() {
        return this.mode;
    }

    /** The time the timer expires at, in epoch milliseconds. */
    public synchronized long getExpiry() {
        return this.expiry;
    }

    public synchronized void release() {
        this.mode = 0;
        this.expiry = 0L;
        this.failures = 0;
    }
}
