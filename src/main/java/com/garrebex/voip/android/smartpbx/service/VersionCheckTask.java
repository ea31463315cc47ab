/*
 * Runs one version check off the main thread and applies its result on the main thread.
 * doInBackground reads only the first line of the reply and returns its first whitespace-separated
 * word as an Integer. It returns null when the URL is missing, the status is not 200, I/O fails or
 * the word is not a number. When fromReceiver is set, the task registers with ServiceController in
 * onPreExecute and unregisters in onPostExecute or onCancelled; only a finished run broadcasts
 * endAction. A given Callback runs after every finished run, whatever the result.
 */
package com.garrebex.voip.android.smartpbx.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.garrebex.voip.android.service.ServiceController;
import com.garrebex.voip.android.service.SettingStore;
import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.util.WebPortalSettings;

import app.calling.CommonUtil;
import app.log2.DeviceProfile;
import app.log2.Logger;
import config.ConfigKeys;
import notification.NotificationBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the version check URL for the newest version code of the app (the first word of the reply
 * body). A code newer than the installed app and than the one already made known is stored in
 * SettingStore and announced by notification 102, which opens the web portal. A check started by
 * VersionCheckReceiver tells it when it is done, so that it schedules the next one.
 */
public class VersionCheckTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "VersionCheckTask";
    /**
     * Applies to the connect and to each read.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    public interface Callback {
        void onComplete();
    }

    private final Context context;
    private final boolean fromReceiver;
    /**
     * May be null; the two-argument constructor passes null.
     */
    private final Callback callback;

    public VersionCheckTask(Context context, boolean fromReceiver) {
        this(context, fromReceiver, null);
    }

    public VersionCheckTask(Context context, boolean fromReceiver, Callback callback) {
        // Only the application context is kept, so the task holds no reference to an activity
        // while it runs.
        this.context = context.getApplicationContext();
        this.fromReceiver = fromReceiver;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (fromReceiver) {
            // Paired with clearRunningTask in both onPostExecute and onCancelled, so the
            // registration ends whether the task finishes or is cancelled.
            ServiceController.setRunningTask(this);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String url = CommonUtil.getDefaultSettingString(context, ConfigKeys.VERSION_CHECK_URL);
        if (TextUtils.isEmpty(url)) {
            Logger.warn(TAG, "no version check url");
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // A cached reply would report an old version code, so caching is turned off.
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", context.getString(R.string.version_check_ua_info));
            String user = WebPortalSettings.getAuthUser(context);
            if (!TextUtils.isEmpty(user)) {
                // The password is appended as getAuthPassword returns it; the pair is sent as
                // UTF-8 Base64 without line breaks in one header.
                String credentials = user + ":" + WebPortalSettings.getAuthPassword(context);
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Logger.warn(TAG, "version check failed: status=[" + status + "]");
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line = reader.readLine();
                // Example: "  1205 build" trims to "1205 build" and splits into ["1205", "build"],
                // giving 1205. A body with no line gives an empty array, so words[0] throws
                // ArrayIndexOutOfBoundsException. An empty line gives [""] and
                // NumberFormatException. The catch below turns both into null.
                String[] words = (line == null) ? new String[0] : line.trim().split("\\s+");
                return Integer.valueOf(words[0]);
            } finally {
                reader.close();
            }
        } catch (IOException | RuntimeException e) {
            Logger.warn(TAG, "version check failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer versionCode) {
        if (versionCode != null) {
            Logger.info(TAG, "newest version code: " + versionCode);
            // Every parsed reply is stored, including one that is not newer than the installed
            // app.
            SettingStore.put(SettingStore.Key.VERSION_INFO_CODE, versionCode);
            // Both tests are strict. Example: installed 120, already notified 125: a reply of 125
            // shows nothing and a reply of 126 shows the notification.
            if (versionCode > DeviceProfile.getVersionCode(context)
                    && versionCode > WebPortalSettings.getNotifiedVersionCode(context)) {
                SettingStore.put(SettingStore.Key.VERSION_INFO, true);
                showNotification();
            }
        }
        // Runs whether or not the check succeeded, so the receiver hears of every finished run and
        // can schedule the next one.
        if (fromReceiver) {
            ServiceController.clearRunningTask(this);
            context.sendBroadcast(new Intent(VersionCheckReceiver.endAction).setClass(context, VersionCheckReceiver.class));
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    protected void onCancelled(Integer versionCode) {
        if (fromReceiver) {
            ServiceController.clearRunningTask(this);
        }
    }

    private void showNotification() {
        Intent intent = new Intent(context, WebActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 102 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and FLAG_IMMUTABLE
        // stops the holder from changing its intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 102, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = context.getString(R.string.biz_com_wv_label);
        String text = context.getString(R.string.version_check_new_version);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 102 replaces an earlier notification of this kind instead of adding a
        // second one.
        manager.notify(102, NotificationBuilder.createNotification(context, R.drawable.ic_notify_app, text, title,
                text, pendingIntent, true));
    }
}
