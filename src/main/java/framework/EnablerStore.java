package framework;

import java.util.Set;

import app.sip.header.MediaDescriptor;

/**
 * The enablers the framework knows and serves requests for.
 */
public interface EnablerStore {

    /** Told when an enabler's description changed. */
    interface EnablerListener {
        void onUpdateEnabler(Enabler enabler);
    }

    /** Hands the framework's settings to the store before start. */
    void initialize(ConfigProvider settings);

    void start();

    void stop();

    Enabler getEnabler(String id);

    Set<String> getEnablerIds();

    /** The enablers, only the active ones (state 1) when activeOnly is set. */
    Set<Enabler> getEnablers(boolean activeOnly);

    /** The SIP methods of all enablers. */
    MediaDescriptor getSipMethods();

    /** The enabler that takes requests no other enabler claims, or null. */
    default String getDefaultEnablerId() {
        return null;
    }

    /** The display name of the default enabler, or null. */
    default String getDefaultName() {
        final String id = this.getDefaultEnablerId();
        final Enabler e = id == null ? null : this.getEnabler(id);
        return e == null ? null : e.getDisplay();
    }

    /** Stores an enabler's description; false when the store keeps a fixed set. */
    default boolean saveEnabler(final Enabler enabler) throws java.io.IOException {
        return false;
    }

    /** Drops an enabler; false when the store keeps a fixed set. */
    default boolean removeEnabler(final String enablerId) {
        return false;
    }

    default void addListener(final EnablerListener listener) {
    }

    /** The feature tags of the active enablers, separated by ";". */
    default String getDisplayNames() {
        final StringBuilder sb = new StringBuilder();
        for (final Enabler e : this.getEnablers(true)) {
            if (e.getFeatureTags() != null) {
                if (sb.length() > 0) {
                    sb.append(';');
                }
                sb.append(e.getFeatureTags());
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /** The terminal information of the active enablers, separated by ",". */
    default String getTermInfos() {
        final StringBuilder sb = new StringBuilder();
        for (final Enabler e : this.getEnablers(true)) {
            if (e.getTermInfo() != null) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(e.getTermInfo());
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    default boolean isEnablerActive(final String id) {
        final Enabler e = this.getEnabler(id);
        return e != null && e.getState() == 1;
    }
}
