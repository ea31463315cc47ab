package app.prefs;

/**
 * A preference screen that wires its preferences (click listeners, summaries) once they exist.
 * BasePreferenceActivity calls setupPreferences when its preferences are ready.
 */
public interface ConfigAccessor {

    void setupPreferences();
}
