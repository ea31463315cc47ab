package app.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import app.ims.service.SettingsHandler;
import app.log2.DeviceProfile;
import config.ConfigAccessor;
import config.ConfigKeys;

/**
 * Whether the call screens use the slide-to-end button: with touch exploration on (a screen
 * reader), on devices whose profile asks for it, or when the user turned it on in the settings.
 */
public class AccessibilityChecker {

    public static boolean isEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled()) {
            return true;
        }
        if (DeviceProfile.isEnableSlideEndCallButton(context)) {
            return true;
        }
        return SettingsHandler.isEnabled(context, ConfigAccessor.callSettings, ConfigKeys.enableSlideEndCallButton);
    }
}
