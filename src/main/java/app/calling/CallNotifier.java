package app.calling;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.provider.CallInfoProvider;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.altaria.android.ims.call.provider.CallLogQuery;
import com.altaria.android.ims.call.util.MissedNotificationDeleteIntentReceiver;
import com.garrebex.voip.android.smartpbx.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import app.call.resolve.CallServiceResolver;
import app.call.view.CallIntents;
import app.log2.Logger;
import locator.ServiceLocator;
import resources.ResourceIds;

/**
 * The missed-call notification (id 4098). It lists the unread missed calls of the call log (type 3,
 * new); tapping it opens the call log, and removing it marks those calls as read. The incoming
 * call notice (id 4102) is cancelled here too.
 */
public class CallNotifier {
    private static final String TAG = "CallNotifier";
    private static final int MISSED_CALL_ID = 4098;
    private static final int INCOMING_CALL_ID = 4102;

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ArrayList<CallInfo> findUnread(Context context, long since) {
        ArrayList<CallInfo> result = new ArrayList<CallInfo>();
        List<CallInfo> logs = ((CallLogQuery) ServiceLocator.get(9)).getAllCallLogs(context);
        if (logs != null) {
            for (CallInfo info : logs) {
                if (3 == info.getType() && info.isNew() && info.getDate() >= since) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    private static String getCaller(CallInfo info) {
        if (!TextUtils.isEmpty(info.getDisplayName())) {
            return info.getDisplayName();
        }
        return ActivityHelper.formatNumber(info.getNumber(), null);
    }

    /**
     * Posts the notification for entries, newest first; with none it is removed.
     */
    private static void post(Context context, List<CallInfo> entries, boolean alert, String responder) {
        NotificationManager manager = getManager(context);
        if (entries.isEmpty()) {
            manager.cancel(MISSED_CALL_ID);
            return;
        }
        CallInfo latest = entries.get(0);
        String text = MessageFormat.format(context.getString(R.string.sp50_notify_missed), getCaller(latest));
        if (entries.size() > 1) {
            text = MessageFormat.format(context.getString(R.string.sp50_notify_missed_group), getCaller(latest),
                    entries.size() - 1);
        }

        CallServiceResolver resolver = (CallServiceResolver) ServiceLocator.get(2);
        Intent open = new Intent(CallIntents.actionLog);
        open.setClass(context, resolver.getMissedCallClass());
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent delete = new Intent(context, MissedNotificationDeleteIntentReceiver.class);
        delete.putExtra("call_log_id", latest.getRowId());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                context.getString(ResourceIds.TlsDefaults.getChannel3IdRes()))
                .setSmallIcon(R.drawable.d_4_history_icon_missed_w)
                .setContentTitle(context.getString(R.string.sp50_notify_missed_title))
                .setContentText(text)
                .setTicker(text)
                .setNumber(entries.size())
                .setWhen(latest.getDate())
                .setShowWhen(true)
                .setAutoCancel(true)
                .setOnlyAlertOnce(!alert)
                .setCategory(NotificationCompat.CATEGORY_MISSED_CALL)
                .setContentIntent(PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(PendingIntent.getBroadcast(context, 0, delete,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (!TextUtils.isEmpty(responder)) {
            builder.setSubText(responder);
        }
        manager.notify(MISSED_CALL_ID, builder.build());
    }

    /**
     * Shows the given missed calls, or all unread missed calls of the call log when entries is null.
     */
    public static void refresh(Context context, List<CallInfo> entries) {
        Logger.debug(TAG, "refresh entries=" + (entries == null ? "all" : entries.size()));
        post(context, entries != null ? entries : findUnread(context, 0L), true, null);
    }

    /**
     * The unread missed calls recorded at or after time (ms).
     */
    public static ArrayList<CallInfo> findSince(Context context, long time) {
        return findUnread(context, time);
    }

    /**
     * Shows the unread missed calls again after one call's caller name or responder has been looked
     * up, without sound or vibration unless asked.
     */
    public static void notifyCallInfo(Context context, CallInfo info, boolean sound, boolean vibrate,
            String responder) {
        if (info == null || 3 != info.getType() || !info.isNew()) {
            return;
        }
        ArrayList<CallInfo> entries = findUnread(context, 0L);
        int index = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getRowId() == info.getRowId()) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            entries.set(index, info);
        } else {
            entries.add(0, info);
        }
        post(context, entries, sound || vibrate, responder);
    }

    /**
     * Tells the call log screens that a call record was added.
     */
    public static void notifyChanged(Context context) {
        context.getContentResolver().notifyChange(CallLogContract.Calls.CONTENT_URI, null);
    }

    /**
     * Removes the notification and marks every unread missed call as read.
     */
    public static void cancelMissedCalls(Context context) {
        getManager(context).cancel(MISSED_CALL_ID);
        CallInfoProvider provider = (CallInfoProvider) ServiceLocator.get(8);
        for (CallInfo info : findUnread(context, 0L)) {
            info.setNew(false);
            provider.update(context, info);
        }
    }

    /**
     * Marks one missed call as read and shows the others that remain unread.
     */
    public static void cancelMissedCallNotification(Context context, long callLogId) {
        CallInfoProvider provider = (CallInfoProvider) ServiceLocator.get(8);
        List<CallInfo> unread = findUnread(context, 0L);
        for (CallInfo info : unread) {
            if (info.getRowId() == callLogId) {
                info.setNew(false);
                provider.update(context, info);
                unread.remove(info);
                break;
            }
        }
        post(context, unread, false, null);
    }

    /**
     * Removes the notification; the calls stay unread.
     */
    public static void dismiss(Context context) {
        getManager(context).cancel(MISSED_CALL_ID);
    }

    /**
     * Removes the incoming call notice of the call.
     */
    public static void cancel(Context context, String callId) {
        Logger.debug(TAG, "cancel callId=" + callId);
        getManager(context).cancel(INCOMING_CALL_ID);
    }
}
