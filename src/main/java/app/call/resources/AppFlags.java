package app.call.resources;

/**
 * Build switches of this app. ENABLED turns on the service-code feature: ServiceCodeManager is
 * prepared at start, the account screen takes a service code, and the screens show the texts
 * (title, subtitle, footer, info site) that the chosen code selects.
 */
public final class AppFlags {

    public static final boolean ENABLED = true;

    private AppFlags() {
    }
}
