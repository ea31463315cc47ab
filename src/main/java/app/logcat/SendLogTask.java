/*
 * Builds a share intent for the log files returned by a subclass and launches it on the main
 * thread. configure stores the recipients, subject and body, runs prepare so the subclass can set
 * up, then hands this task to BackgroundExecutor. Its run2 builds the intent and posts it back
 * through a main-looper Handler. handleResult runs onCleanup whenever prepare succeeded, even when
 * no files were found.
 */
package app.logcat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import constants.ActionConstants;
import app.log2.ActivityUtils;
import app.log2.BackgroundExecutor;
import app.log2.Logger;

/**
 * Background zip task
 */
public abstract class SendLogTask implements BackgroundExecutor.Task2 {
    
    protected Context context;
    
    private String recipients;
    private String subject;
    private String body;
    private Handler handler;
    private boolean ready;
    
    protected SendLogTask(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    private void dispatchResult(final Intent intent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleResult(intent);
            }
        });
    }

    /**
     * With no files, onFailed(1) is called and a null result is still posted so that cleanup runs.
     * Recipients are split on semicolons, so "a;b" gives two addresses; several files are sent
     * with ACTION_SEND_MULTIPLE and FileProvider content URIs.
     */
    @Override
    public void run2() {
        Logger.debug("SendLogTask", "making zip files");
        File[] files = getLogFiles();
        if (files == null || files.length <= 0) {
            onFailed(1);
            dispatchResult(null);
            return;
        }
        String[] emailRecipients = recipients.split(";");
        String emailSubject = subject;
        String emailBody = body;
        Intent intent;
        if (files.length > 1) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (File file : files) {
                Uri uri = FileProvider.getUriForFile(this.context, ActionConstants.FILE_PROVIDER_AUTHORITY, file);
                uris.add(uri);
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            final Uri attachment = Uri.fromFile(files[0]);
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
            final Uri attachment2 = FileProvider.getUriForFile(context, ActionConstants.FILE_PROVIDER_AUTHORITY, files[0]);
            // This second EXTRA_STREAM replaces the file URI, so the FileProvider content URI is
            // the one sent.
            intent.putExtra(Intent.EXTRA_STREAM, attachment2);
        }
        intent.putExtra(Intent.EXTRA_EMAIL, emailRecipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        intent.setType("application/zip");
        dispatchResult(intent);
    }

    /**
     * Expects at least three arguments, in the order recipients, subject and body. Starting the
     * background run last ensures these fields are set before run2 reads them.
     */
    protected void configure(String... args) {
        this.recipients = args[0];
        this.subject = args[1];
        this.body = args[2];
        prepare();
        BackgroundExecutor.runInBackground(this);
    }

    protected abstract boolean canSend();

    protected void handleResult(Intent intent) {
        if (ready) {
            onCleanup();
        }
        if (intent == null) {
            return;
        }
        ActivityUtils.startActivitySafely(this.context, intent);
    }

    protected void prepare() {
        ready = canSend();
        if (ready) {
            onPrepared();
        }
    }

    protected abstract void onPrepared();

    protected abstract void onCleanup();

    protected abstract void onFailed(int errorBuzzInfo);

    protected abstract File[] getLogFiles();

}
