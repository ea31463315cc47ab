package app.log2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import constants.ActionConstants;

/**
 * Runtime permission checks and requests.
 */
public class PermissionUtils {

    /**
     * Broadcast in this package when permissions change, so that listeners which need them
     * register again.
     */
    public static final String ACTION_RESTART = ActionConstants.ACTION_PREFIX + "PERMISSION_RESTART";

    /** Request code of the permission request made by request(). */
    private static final int REQUEST_CODE = 1000;

    /**
     * True when every given permission is granted; a null or empty list needs nothing.
     */
    public static boolean isGranted(Context context, String... permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The microphone permission that a call needs.
     */
    public static boolean isGranted(Context context) {
        return isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean isDenied(Context context, String permission) {
        return !isGranted(context, permission);
    }

    public static boolean isLocationGranted(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean isPhonePermissionGranted(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The result of a RequestMultiplePermissions launch: true when it granted each permission.
     */
    public static boolean isAllGranted(Map<String, Boolean> result) {
        if (result == null || result.isEmpty()) {
            return false;
        }
        for (Boolean granted : result.values()) {
            if (!Boolean.TRUE.equals(granted)) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for those of the permissions that are not granted yet; the answer comes to the
     * activity's onRequestPermissionsResult with REQUEST_CODE.
     */
    public static void request(Activity activity, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
