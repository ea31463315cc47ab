/*
 * Puts a caller check in front of query, insert, update and delete on the parent settings
 * provider. Calls from this process or from this app's uid pass at once; otherwise the caller
 * passes when any package sharing its uid is on the allowed list. Any other caller is logged with
 * its process name and gets a SecurityException before the parent method runs.
 */
package com.garrebex.voip.android.smartpbx.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

import java.util.Arrays;
import java.util.List;

import app.log2.Logger;

public class ImsSettingsProvider extends com.altaria.android.ims.settings.ImsSettingsProvider {

    /**
     * Exact package names, compared against every package that shares the caller's uid.
     */
    private static final String ALLOWED_PACKAGES[] = new String[] {
        "com.garrebex.voip.android.smartpbx",
        "com.garrebex.voip.android.smartpbx:daemon",
        "com.fujitsu.bsc.fence.smartman.client",
        "com.garrebex.mdm",
        "com.garrebex.voip.android.smartpbx",
    };

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Calling pid and uid describe the remote caller only during the binder transaction, so
        // they are read here before anything else.
        int pid = Binder.getCallingPid();
        checkCallerAllowed(pid);

        return super.delete(uri, where, whereArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int pid = Binder.getCallingPid();
        checkCallerAllowed(pid);

        return super.insert(uri, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        int pid = Binder.getCallingPid();
        checkCallerAllowed(pid);

        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int pid = Binder.getCallingPid();
        checkCallerAllowed(pid);

        return super.update(uri, values, selection, selectionArgs);
    }

    private void checkCallerAllowed(int pid) {
        int uid = Binder.getCallingUid();
        //inserts from themselves are allowed
        if (android.os.Process.myPid() == pid || android.os.Process.myUid() == uid) {
            return;
        }
        // A uid shared by several packages passes if any one of them is listed; a null array skips
        // the loop and leads to rejection.
        String[] packages = getContext().getPackageManager().getPackagesForUid(uid);
        if (packages != null) {
            for (String callerPackage : packages) {
                for (String allowedName : ALLOWED_PACKAGES) {
                    if (allowedName.equals(callerPackage)) {
                        return;
                    }
                }
            }
        }
        // The process name is used only in the log line.
        String packageName = getProcessNameForPid(pid);
        Logger.warn("ImsSettingsProvider", "illegal access found. package=[" + packageName + "]"
                + ", packages=[" + Arrays.toString(packages) + "]"
                + ", uid=[" + uid + "]"
                + ", pid=[" + pid + "]"
                + ", myPid=[" + android.os.Process.myPid() + "]"
                );
        throw new SecurityException();
    }

    /**
     * Scans running processes for the pid, keeping the last match, and falls back to
     * getCallingPackage when none matches.
     */
    private String getProcessNameForPid(int pid) {
        ActivityManager activityManager =
            (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = null;
        List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                packageName = process.processName;
            }
        }
        if (packageName == null) {
            return getCallingPackage();
        }
        return packageName;
    }
}
