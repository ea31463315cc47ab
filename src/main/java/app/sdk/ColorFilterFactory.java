package app.sdk;

/**
 * Fetch settings of the remote configuration (FirebaseEventLogger hands them to the remote config
 * client): how long a fetch may take and how long fetched values stay fresh.
 */
public class ColorFilterFactory {
    private final long fetchTimeoutInSeconds;
    private final long minimumFetchIntervalInSeconds;

    private ColorFilterFactory(ConfigSettingsBuilder builder) {
        this.fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
        this.minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public long getFetchTimeoutInSeconds() {
        return fetchTimeoutInSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    public static class ConfigSettingsBuilder {
        private long fetchTimeoutInSeconds = 60;
        private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

        public ConfigSettingsBuilder setFetchTimeout(long seconds) {
            if (seconds < 0) {
                throw new IllegalArgumentException("Fetch timeout must be >= 0: " + seconds);
            }
            this.fetchTimeoutInSeconds = seconds;
            return this;
        }

        public ConfigSettingsBuilder setMinimumFetchInterval(long seconds) {
            if (seconds < 0) {
                throw new IllegalArgumentException("Minimum fetch interval must be >= 0: " + seconds);
            }
            this.minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public ColorFilterFactory build() {
            return new ColorFilterFactory(this);
        }
    }
}
