package pushcheck;

import android.content.Context;

import app.ims.service.SettingsHandler;
import app.log2.LogLevels;

/**
 * Checks the log level the IMS service reads (beagle 1114113): it must name a log level
 * ("debug", "none", ...). ComApplication writes the build's default otherwise.
 */
public class PushSettingsCheck {

    private final Context context;

    public PushSettingsCheck(Context context) {
        this.context = context;
    }

    public boolean isValid() {
        String value = new SettingsHandler(context).readString("beagle", 1114113);
        if (value == null) {
            return false;
        }
        // Unknown text parses to the same level as "none", so "none" is checked by name.
        String name = value.trim();
        return "none".equalsIgnoreCase(name) || LogLevels.parseLogLevel(name) != LogLevels.parseLogLevel("none");
    }
}
