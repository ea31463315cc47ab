package restart;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import app.calling.CommonUtil;
import app.ims.service.ServiceResolver;
import app.log2.Logger;
import com.altaria.android.ims.call.SpitzApplication;
import com.garrebex.voip.android.service.ImsServiceStarter;
import config.ConfigKeys;

/**
 * Keeps the IMS service running: while it is started, an alarm every service recovery interval
 * (ConfigKeys.SERVICE_RECOVERY_INTERVAL, in seconds) reaches ImsServiceStarter, which hands it to
 * recover; recover starts the service again and sets the next alarm. An interval of 0 or less
 * turns the recovery off.
 */
public class ServiceRestarter {

    private static final String TAG = "ServiceRestarter";

    public static void start(Context context) {
        int interval = CommonUtil.getDefaultSettingIntOrDefault(context, ConfigKeys.SERVICE_RECOVERY_INTERVAL, -1);
        if (interval <= 0) {
            Logger.debug(TAG, "start: recovery off, interval=[" + interval + "]");
            stop(context);
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval * 1000L,
                    createPendingIntent(context));
            Logger.debug(TAG, "start: next recovery in [" + interval + "] s");
        }
    }

    public static void stop(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(createPendingIntent(context));
        }
    }

    public static void scheduleRestart(Context context) {
        start(context);
    }

    public static void cancelRestart(Context context) {
        stop(context);
    }

    /** Sets the alarm again, with the interval as it is stored now. */
    public static void restart(Context context) {
        stop(context);
        start(context);
    }

    /** The recovery alarm came: start the IMS service (no-op when it runs) and wait again. */
    public static void recover(Context context) {
        Logger.debug(TAG, "recover");
        Object resolver = SpitzApplication.getGlobal(1);
        if (resolver instanceof ServiceResolver) {
            ServiceResolver serviceResolver = (ServiceResolver) resolver;
            try {
                serviceResolver.startForegroundServiceCompat(context, serviceResolver.createStartIntent(context));
            } catch (IllegalStateException e) {
                Logger.warn(TAG, "recover: failed to start the service", e);
            }
        }
        start(context);
    }

    private static PendingIntent createPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, ImsServiceStarter.createRecoveryIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
