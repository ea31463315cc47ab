/*
 * Wraps Android APIs whose signatures changed across SDK levels, choosing the current form by
 * Build.VERSION.SDK_INT and otherwise calling the deprecated form from a private helper that
 * carries the deprecation suppression. On API 33 (TIRAMISU) and later, package-manager queries
 * take typed flag objects built with of(flags), and bundle and intent reads take the expected
 * class. On API 34 (UPSIDE_DOWN_CAKE) and later, activity transitions use
 * overrideActivityTransition. Each public method returns what the chosen platform call returns.
 */
package app.log2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

public class SdkCompat {

    /**
     * Both paths throw NameNotFoundException when no such component is installed; the int flags
     * are passed unchanged or wrapped in ComponentInfoFlags.
     */
    @Nullable
    public static ActivityInfo getActivityInfo(@NonNull PackageManager pm, @NonNull ComponentName component, int flags) throws PackageManager.NameNotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.getActivityInfo(component, PackageManager.ComponentInfoFlags.of(flags));
        } else {
            return getActivityInfoLegacy(pm, component, flags);
        }
    }

    @SuppressWarnings("deprecation")
    @Nullable
    private static ActivityInfo getActivityInfoLegacy(@NonNull PackageManager pm, @NonNull ComponentName component, int flags) throws PackageManager.NameNotFoundException {
        return pm.getActivityInfo(component, flags);
    }

    /**
     * On API 33+ the platform matches the stored value against clazz; the legacy path ignores
     * clazz and casts without a runtime check, so a type mismatch shows up only where the caller
     * uses the result.
     */
    @Nullable
    public static <T extends Serializable> T getSerializable(@NonNull Bundle bundle, @Nullable String key, @NonNull Class<T> clazz) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return bundle.getSerializable(key, clazz);
        } else {
            return getSerializableLegacy(bundle, key, clazz);
        }
    }

    @SuppressWarnings("deprecation")
    @Nullable
    private static <T extends Serializable> T getSerializableLegacy(@NonNull Bundle bundle, @Nullable String key, @NonNull Class<T> clazz) {
        return (T) bundle.getSerializable(key);
    }

    /**
     * The legacy path ignores clazz and returns whatever Parcelable is stored under the name.
     */
    @Nullable
    public static <T> T getParcelableExtra(@NonNull Intent intent, @Nullable String name, @NonNull Class<T> clazz) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return intent.getParcelableExtra(name, clazz);
        } else {
            return getParcelableExtraLegacy(intent, name, clazz);
        }
    }

    @SuppressWarnings("deprecation")
    @Nullable
    private static <T> T getParcelableExtraLegacy(@NonNull Intent intent, @Nullable String name, @NonNull Class<T> clazz) {
        return intent.getParcelableExtra(name);
    }

    /**
     * As with getSerializable, only the API 33+ path uses clazz; the legacy cast is unchecked.
     */
    public static <T extends Serializable> T getSerializableExtra(@NonNull Intent intent, @Nullable String name, @NonNull Class<T> clazz) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return intent.getSerializableExtra(name, clazz);
        } else {
            return getSerializableExtraLegacy(intent, name, clazz);
        }
    }

    @SuppressWarnings("deprecation")
    private static <T extends Serializable> T getSerializableExtraLegacy(@NonNull Intent intent, @Nullable String name, @NonNull Class<T> clazz) {
        return (T) intent.getSerializableExtra(name);
    }

    /**
     * Both paths throw NameNotFoundException for a package that is not installed; API 33+ wraps
     * the same int flags in PackageInfoFlags.
     */
    @Nullable
    public static PackageInfo getPackageInfo(@NonNull PackageManager pm, @NonNull String packageName, int flags) throws PackageManager.NameNotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags));
        } else {
            return getPackageInfoLegacy(pm, packageName, flags);
        }
    }

    @SuppressWarnings("deprecation")
    @Nullable
    private static PackageInfo getPackageInfoLegacy(@NonNull PackageManager pm, @NonNull String packageName, int flags) throws PackageManager.NameNotFoundException {
        return pm.getPackageInfo(packageName, flags);
    }

    /**
     * Reads the vibrate_when_ringing system setting, returning 0 when it is absent.
     */
    public static int getVibrateWhenRinging(@NonNull Context context) {
        return Settings.System.getInt(context.getContentResolver(), "vibrate_when_ringing", 0);
    }

    /**
     * Before API 34 the open and close variants both reduce to the same overridePendingTransition
     * call.
     */
    public static void overrideCloseTransition(@NonNull Activity activity, int enterAnim, int exitAnim) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, enterAnim, exitAnim);
        } else {
            overridePendingTransition(activity, enterAnim, exitAnim);
        }
    }

    public static void overrideOpenTransition(@NonNull Activity activity, int enterAnim, int exitAnim) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, enterAnim, exitAnim);
        } else {
            overridePendingTransition(activity, enterAnim, exitAnim);
        }
    }

    @SuppressWarnings("deprecation")
    private static void overridePendingTransition(@NonNull Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Both paths return the list from PackageManager.queryIntentActivities, empty when no activity
     * matches the intent.
     */
    @NonNull
    public static List<ResolveInfo> queryActivities(@NonNull PackageManager pm, @NonNull Intent intent, int flags) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(flags));
        } else {
            return queryActivitiesLegacy(pm, intent, flags);
        }
    }

    @SuppressWarnings("deprecation")
    @NonNull
    private static List<ResolveInfo> queryActivitiesLegacy(@NonNull PackageManager pm, @NonNull Intent intent, int flags) {
        return pm.queryIntentActivities(intent, flags);
    }

    /**
     * Delegates to PackageManager.resolveActivity with the flag form for this SDK level.
     */
    @NonNull
    public static ResolveInfo resolveActivity(@NonNull PackageManager pm, @NonNull Intent intent, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.resolveActivity(intent, PackageManager.ResolveInfoFlags.of(flags));
        } else {
            return resolveActivityLegacy(pm, intent, flags);
        }
    }

    @SuppressWarnings("deprecation")
    @NonNull
    private static ResolveInfo resolveActivityLegacy(@NonNull PackageManager pm, @NonNull Intent intent, int flags) {
        return pm.resolveActivity(intent, flags);
    }
}
