package pugstate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether log recording was started, so that the IMS service starts it again when it is
 * created anew.
 */
public class PugStateHelper {

    private final SharedPreferences prefs;

    public PugStateHelper(final Context context) {
        this.prefs = context.getSharedPreferences("pug_state", Context.MODE_PRIVATE);
    }

    /** Whether recording was started and is to start with the service. */
    public boolean isAutoRecordEnabled() {
        return this.prefs.getBoolean("record_started", false);
    }

    public void setRecordStarted(final boolean started) {
        this.prefs.edit().putBoolean("record_started", started).apply();
    }
}
