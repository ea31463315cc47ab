/*
 * Sends the recorded logcat and crash logs by mail through a SendLogTask subclass. Each sendLogs
 * call makes a new MailTask. The task zips each log folder that holds files. It pauses recording
 * in onPrepared and resumes it in onCleanup, and it shows a toast when it fails.
 */
package recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.garrebex.voip.android.smartpbx.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.crash.CrashHandler;
import app.log2.FileUtils;
import app.log2.Logger;
import app.logcat.SendLogTask;
import app.support.ZipUtils;
import logcat.LogcatRecorder;

/**
 * Log recorder that sends the recorded logs by mail: the log files and the crash files are zipped
 * (with the password when one is given) and attached to a mail the user sends from a mail app.
 * Recording pauses while the files are zipped.
 */
public class MailLogRecorder extends LogcatRecorder {
    private static final String TAG = "MailLogRecorder";

    public MailLogRecorder(Context context) {
        super(context);
    }

    /**
     * A null address is passed on as an empty recipient string.
     */
    public void sendLogs(String subject, String body, String address, String password) {
        new MailTask(password).send(address == null ? "" : address, subject, body);
    }

    private class MailTask extends SendLogTask {
        private final String password;

        MailTask(String password) {
            super(MailLogRecorder.this.context);
            this.password = password;
        }

        void send(String recipients, String subject, String body) {
            configure(recipients, subject, body);
        }

        @Override
        protected boolean canSend() {
            return hasLogs();
        }

        @Override
        protected void onPrepared() {
            pauseRecording();
        }

        @Override
        protected void onCleanup() {
            resumeRecording();
        }

        @Override
        protected void onFailed(int errorBuzzInfo) {
            Logger.warn(TAG, "no log files to send: " + errorBuzzInfo);
            // Toasts must be shown on the main thread, so the toast is posted to the main looper
            // whatever thread reports the failure.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, R.string.toast_no_log_files, Toast.LENGTH_SHORT).show());
        }

        @Override
        protected File[] getLogFiles() {
            // The size limit comes from a string resource; Long.parseLong throws
            // NumberFormatException if it is not a whole number.
            long maxSize = Long.parseLong(context.getString(R.string.defval_logcat_zip_max_size));
            List<File> zips = new ArrayList<File>();
            // Calls the outer recorder's getLogFiles; an unqualified call here would be this
            // method itself.
            if (MailLogRecorder.this.getLogFiles().length > 0) {
                zip(zips, getLogDirectory(), getLogPrefix(), R.string.defval_logcat_zip_pathname, maxSize);
            }
            if (getCrashFiles().length > 0) {
                zip(zips, getCrashDirectory(), CrashHandler.getCrashPrefix(), R.string.defval_crash_zip_pathname,
                        maxSize);
            }
            // Empty when neither folder had files or every zip failed.
            return zips.toArray(new File[0]);
        }

        private void zip(List<File> zips, File folder, String prefix, int zipNameId, long maxSize) {
            File zip = FileUtils.getStorageFile(context, context.getString(zipNameId));
            String namePrefix = (prefix == null) ? "" : prefix;
            try {
                // An empty or null password gives a plain zip from app.log2.ZipUtils; otherwise
                // app.support.ZipUtils writes it with the password.
                if (TextUtils.isEmpty(password)) {
                    app.log2.ZipUtils.zipLogFolder(folder, zip, namePrefix, maxSize);
                } else {
                    ZipUtils.zipLogFolder(folder, zip, password, namePrefix, maxSize);
                }
                zips.add(zip);
            } catch (IOException e) {
                Logger.error(TAG, "failed to zip " + folder, e);
            }
        }
    }
}
