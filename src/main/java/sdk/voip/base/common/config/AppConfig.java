package sdk.voip.base.common.config;

/**
 * Build switches of the app.
 */
public class AppConfig {
    /** Whether the web portal may open the address given at launch instead of its own. */
    public static boolean customUrlEnabled = false;
}
