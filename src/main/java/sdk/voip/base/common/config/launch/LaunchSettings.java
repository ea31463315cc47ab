package sdk.voip.base.common.config.launch;

/**
 * Values the app was launched with.
 */
public class LaunchSettings {
    private static final LaunchSettings instance = new LaunchSettings();

    private String webUrl;

    public static LaunchSettings getInstance() {
        return instance;
    }

    /** The web portal address given at launch, or null. */
    public String getWebUrl() {
        return webUrl;
    }
}
