package framework;

/**
 * A setting that is missing or cannot be used.
 */
public class ConfigException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConfigException(final String message) {
        super(message);
    }

    public ConfigException(final String enablerId, final int key) {
        super("bad setting. enablerId=[" + enablerId + "], key=[" + key + "]");
    }
}
