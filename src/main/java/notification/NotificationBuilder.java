package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import resources.ResourceIds;

/**
 * Builds the app's notifications. State and call notices go to the service-state channel;
 * notices that sound or that the user dismisses (voice mail, upload errors) go to the information
 * channel. ComApplication creates both channels.
 */
public class NotificationBuilder {

    public static Notification build(Context context, int icon, CharSequence ticker, CharSequence title,
            CharSequence text, PendingIntent intent) {
        return builder(context, ResourceIds.TlsDefaults.getChannel1IdRes(), icon, ticker, title, text, intent).build();
    }

    /** A notice that plays the given sound. */
    public static Notification build(Context context, int icon, CharSequence ticker, CharSequence title,
            CharSequence text, PendingIntent intent, Uri sound) {
        return builder(context, ResourceIds.TlsDefaults.getChannel3IdRes(), icon, ticker, title, text, intent)
                .setSound(sound)
                .build();
    }

    public static Notification create(Context context, int icon, CharSequence ticker, CharSequence title,
            CharSequence text, PendingIntent intent) {
        return build(context, icon, ticker, title, text, intent);
    }

    public static Notification buildNotification(Context context, int icon, CharSequence ticker, CharSequence title,
            CharSequence text, PendingIntent intent) {
        return build(context, icon, ticker, title, text, intent);
    }

    /** A notice the user can dismiss; note the order: text, then title, then ticker. */
    public static Notification createNotification(Context context, int icon, CharSequence text, CharSequence title,
            CharSequence ticker, PendingIntent intent, boolean autoCancel) {
        return builder(context, ResourceIds.TlsDefaults.getChannel3IdRes(), icon, ticker, title, text, intent)
                .setAutoCancel(autoCancel)
                .build();
    }

    /** The service's notice before any state is known: the app icon and name. */
    public static Notification buildDefault(Context context) {
        CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return builder(context, ResourceIds.TlsDefaults.getChannel1IdRes(), context.getApplicationInfo().icon,
                null, name, null, null).build();
    }

    private static NotificationCompat.Builder builder(Context context, int channelRes, int icon, CharSequence ticker,
            CharSequence title, CharSequence text, PendingIntent intent) {
        return new NotificationCompat.Builder(context, context.getString(channelRes))
                .setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setWhen(System.currentTimeMillis());
    }
}
