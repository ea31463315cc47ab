/*
 * Downloads one URL over HTTP into a file in a given folder on a background thread, then acts on
 * the result on the main thread. Call setCredentials before execute so that doInBackground adds a
 * basic Authorization header. doInBackground returns the file, or null after any I/O failure or
 * cancellation, having deleted what it wrote. onPostExecute does nothing on null. It broadcasts an
 * app package's path to VersionCheckReceiver, and opens any other file through a FileProvider URI
 * with an activity that can view it.
 */
package com.garrebex.voip.android.smartpbx.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.FileProvider;

import app.log2.ActivityUtils;
import app.log2.Logger;
import constants.ActionConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file that the web portal offers into the given folder. An app package is handed to
 * VersionCheckReceiver to be installed; any other file is opened with an app that shows it.
 */
public class DownloadTask extends AsyncTask<Void, Void, File> {
    private static final String TAG = "DownloadTask";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * Used for both the connect and every read, so a server that stalls for 30 s ends the download
     * with an IOException.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private final Context context;
    private final String url;
    private final String userAgent;
    private final String mimeType;
    private final File dir;
    private final String fileName;
    /**
     * Not final: setCredentials sets these, and the background thread reads them, so set them
     * before execute.
     */
    private String user;
    private String password;

    public DownloadTask(Activity activity, String url, String userAgent, String mimeType, File dir, String fileName) {
        // Only the application context is kept, so the running task holds no reference to the
        // activity.
        this.context = activity.getApplicationContext();
        this.url = url;
        this.userAgent = userAgent;
        this.mimeType = mimeType;
        this.dir = dir;
        this.fileName = fileName;
    }

    /** HTTP basic authentication for the download. */
    public void setCredentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    protected File doInBackground(Void... params) {
        // Built before the try so that the catch can delete the file whatever step failed.
        File file = new File(dir, fileName);
        HttpURLConnection connection = null;
        try {
            // Testing isDirectory first means an existing folder never reaches mkdirs, which
            // returns false for a folder that already exists; a path that exists as a plain file
            // fails here.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("failed to make " + dir);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (!TextUtils.isEmpty(user)) {
                // A null password becomes empty, so user "a" sends "a:". The Base64 has no line
                // breaks, so it fits in one header line.
                String credentials = user + ":" + (password == null ? "" : password);
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            int status = connection.getResponseCode();
            // Only 200 counts as success; the body of any other status is never written to the
            // file.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("status " + status);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) >= 0) {
                    // Checked once per 8 KB chunk, so a cancel takes effect within one read. The
                    // IOException goes to the catch below, which deletes the partial file.
                    if (isCancelled()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, read);
                }
            } finally {
                // Runs when a read or write throws as well, so the file is closed before the catch
                // deletes it.
                out.close();
                in.close();
            }
            Logger.info(TAG, "downloaded " + url + " to " + file.getPath());
            return file;
        } catch (IOException e) {
            Logger.warn(TAG, "failed to download " + url, e);
            // Removes the partial file so nothing half-written stays under fileName; returning
            // null makes onPostExecute do nothing.
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            return;
        }
        // The MIME type or the .apk name alone is enough to mark a package, so a package sent with
        // another type still goes to the installer path.
        if (APK_MIME_TYPE.equals(mimeType) || fileName.endsWith(".apk")) {
            // The explicit class delivers the broadcast only to VersionCheckReceiver; apk_path
            // carries the file's path.
            context.sendBroadcast(new Intent(VersionCheckReceiver.installStartAction)
                    .setClass(context, VersionCheckReceiver.class)
                    .putExtra("apk_path", file.getPath()));
            return;
        }
        // The file must lie under a folder that the provider of FILE_PROVIDER_AUTHORITY exposes,
        // or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, ActionConstants.FILE_PROVIDER_AUTHORITY, file);
        // The read grant lets the viewing app open the content URI, and NEW_TASK is required to
        // start an activity from an application context.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startActivitySafely(context, intent);
    }
}
