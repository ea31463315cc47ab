/*
 * Helpers for three Activity-related jobs: checking a set of runtime permissions, reading this
 * app's recorded process exit reasons, and launching intents so that a launch failure never
 * reaches the caller. Each family of launch methods chains by filling in defaults. The short form
 * passes a null message, the message form adds a long toast, and the toast form does the actual
 * work. When the launch fails, the toast text falls back to a message from the ActionConstants
 * object that ServiceLocator returns for key 10. Exit reasons use a SharedPreferences timestamp so
 * that repeated "new only" queries report each exit once.
 */
package app.log2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import constants.ActionConstants;
import locator.ServiceLocator;

public class ActivityUtils {
    /**
     * Returns true only when every permission is granted, and an empty array yields true. The loop
     * does not stop at the first denial, so every permission is checked.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        boolean hasAll = true;
        for (String perm : permissions) {
            hasAll &= (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED);
        }
        return hasAll;
    }

    /**
     * Returns null below API 30, where ApplicationExitInfo is unavailable. Otherwise it returns
     * the toString() of each exit record, oldest first. With isNew true it keeps only records
     * newer than the stored timestamp and then moves the stored timestamp forward.
     */
    public static ArrayList<String> getProcessExitReasons(@NonNull Context context, boolean isNew) {
        if (Build.VERSION.SDK_INT < 30) {
            return null;
        }

        final String prefName = null;
        SharedPreferences pref = context.getSharedPreferences(prefName, 0);
        long lastExitDate = pref.getLong("lastAppExitDate", 0);

        ArrayList<String> returningList = new ArrayList<String>();

        ActivityManager amgr = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        // A null package name means this app's own package. Passing pid 0 and maxNum 0 asks for
        // every recorded exit of every process.
        List<ApplicationExitInfo> exitInfoList = amgr.getHistoricalProcessExitReasons(null, 0, 0);

        if (exitInfoList != null && exitInfoList.size() > 0) {
            // Sorting ascending by timestamp means that lastExitDate, updated in the loop below,
            // ends up as the newest reported timestamp.
            Collections.sort(exitInfoList, new Comparator<ApplicationExitInfo>() {
                @Override
                public int compare(ApplicationExitInfo lhs, ApplicationExitInfo rhs) {
                    if (lhs == null || rhs == null) {
                        return 0;
                    }
                    return Long.compare(lhs.getTimestamp(), rhs.getTimestamp());
                }
            });
        }

        for (ApplicationExitInfo info : exitInfoList) {
            if (info == null) {
                continue;
            }
            long date = info.getTimestamp();
            // Example: the stored value is 1000 and the records are at 900, 1000 and 1200. Only
            // 1200 is kept, and 1200 becomes the stored value.
            if (isNew && date <= lastExitDate) {
                // 前回よりも古いイベントは無視する。
                continue;
            }
            returningList.add(info.toString());
            lastExitDate = date;
        }

        if (isNew && returningList.size() > 0) {
            // This runs only when something new was returned, so the stored timestamp never moves
            // backward. commit() writes synchronously before the method returns.
            pref.edit().putLong("lastAppExitDate", lastExitDate).commit();
        }

        return returningList;
    }

    public static boolean launchForResult(Activity activity, Intent i, ActivityResultLauncher<Intent> launcher) {
        return launchForResultWithMessage(activity, i, launcher, null);
    }

    public static boolean launchForResultWithMessage(Activity activity, Intent i, ActivityResultLauncher<Intent> launcher, String failedMessage) {
        return launchForResultWithToast(activity, i, launcher, failedMessage, Toast.LENGTH_LONG);
    }

    /**
     * Any Throwable from launch counts as a failure, not only a missing activity. A toastLength
     * below zero suppresses the toast, and false is still returned.
     */
    public static boolean launchForResultWithToast(Activity activity, Intent i, ActivityResultLauncher<Intent> launcher, String failedMessage, int toastLength) {
        try {
            launcher.launch(i);

            return true;
        } catch (Throwable e) {
            if (toastLength > -1) {
                ActionConstants actionConstants = (ActionConstants) ServiceLocator.get(10);
                if (TextUtils.isEmpty(failedMessage)) {
                    failedMessage = actionConstants.getLaunchFailedMessage(activity);
                }
                Toast.makeText(activity, failedMessage, toastLength).show();
            }
            return false;
        }
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        return startActivitySafelyWithMessage(context, intent, null);
    }

    public static boolean startActivitySafelyWithMessage(Context context, Intent intent, String failedMessage) {
        return startActivitySafelyWithToast(context, intent, failedMessage, Toast.LENGTH_LONG);
    }

    public static boolean startActivitySafelyWithToast(Context context, Intent intent, String failedMessage, int toastLength) {
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity. The
        // flag is added to the caller's own Intent object.
        if ( !(context instanceof Activity) ) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            // Failure handling matches launchForResultWithToast: the toast is shown unless
            // toastLength is negative, and an empty message is replaced by the ActionConstants
            // text.
            if (toastLength > -1) {
                ActionConstants actionConstants = (ActionConstants) ServiceLocator.get(10);
                if (TextUtils.isEmpty(failedMessage)) {
                    failedMessage = actionConstants.getLaunchFailedMessage(context);
                }
                Toast.makeText(context, failedMessage, toastLength).show();
            }
            return false;
        }
    }

}
