package recovery;

import framework.ConfigProvider;

/**
 * When and whether the IMS service tries to register again after an error. A REGISTER refused
 * for the identity or its credentials (4xx other than 408, 423, 480, 486, 491) is not retried; a
 * Retry-After is honoured where RFC 3261 puts one (404, 413, 480, 486, 500, 503, 600, 603).
 */
public class RecoveryPolicy {

    private ConfigProvider config;

    /** Reads the default retry time (framework.core 65546, seconds) from the settings given. */
    public void attach(final ConfigProvider config) {
        this.config = config;
    }

    public boolean isRecoverable(final int statusCode) {
        if (statusCode >= 500 || statusCode < 400) {
            return true;
        }
        switch (statusCode) {
        case 408:
        case 423:
        case 480:
        case 486:
        case 491:
            return true;
        default:
            return false;
        }
    }

    public boolean acceptsRetryAfter(final int statusCode) {
        switch (statusCode) {
        case 404:
        case 413:
        case 480:
        case 486:
        case 500:
        case 503:
        case 600:
        case 603:
            return true;
        default:
            return false;
        }
    }

    /**
     * The time to recover at, in epoch milliseconds. A delay of 0 or less uses the default retry
     * time of the settings (30 s when none).
     *
     * @param reason -1 SIP error, -3 network, -100 other.
     * @param delaySeconds seconds to wait.
     */
    public long getRecoveryTime(final int reason, final long delaySeconds) {
        long delay = delaySeconds;
        if (delay <= 0) {
            final int configured = this.config == null ? -1 : this.config.getInt("framework.core", 65546);
            delay = configured > 0 ? configured : 30;
        }
        return System.currentTimeMillis() + delay * 1000L;
    }

    /** The time a Retry-After of the given seconds points at, in epoch milliseconds. */
    public long getRetryAfterTime(final long seconds) {
        return System.currentTimeMillis() + Math.max(0L, seconds) * 1000L;
    }
}
