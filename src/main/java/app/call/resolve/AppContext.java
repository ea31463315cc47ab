package app.call.resolve;

import android.content.Context;

import com.altaria.android.ims.settings.SettingsStore;

import app.contacts.ContactsAccessChecker;
import app.log2.Logger;

/**
 * The spec mode of the IMS framework (framework setting 65537) as the call screens and states
 * read it for the feature checks of ContactsAccessChecker. Each name below is a form some caller
 * uses; all give the same value.
 */
public final class AppContext {

    private AppContext() {
    }

    /**
     * The stored spec mode; DEFAULT_SPEC_MODE while the framework settings are not registered.
     */
    public static int of(Context context) {
        try {
            // A string item (BaseComApplication.createFrameworkSetting), "106" or "pbx6".
            return ContactsAccessChecker.toSpecMode(SettingsStore.getItem(context, "framework", 65537).getStringValue());
        } catch (RuntimeException e) {
            Logger.warn("AppContext", "spec mode is not readable: " + e);
            return ContactsAccessChecker.DEFAULT_SPEC_MODE;
        }
    }

    public static int from(Context context) {
        return of(context);
    }

    public static int getAppContext(Context context) {
        return of(context);
    }

    public static int getContext(Context context) {
        return of(context);
    }

    public static int getSubscriptionId(Context context) {
        return of(context);
    }

    public static int getSlotId(Context context) {
        return of(context);
    }

    public static int getChannelCount(Context context) {
        return of(context);
    }

    public static int getAppId(Context context) {
        return of(context);
    }
}
