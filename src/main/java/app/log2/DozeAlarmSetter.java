/*
 * Schedules alarms that may fire while the device is idle in Doze. On Android 12 and later, when
 * exact alarms are not allowed, it falls back to the inexact setAndAllowWhileIdle. Otherwise it
 * uses setExactAndAllowWhileIdle.
 */
package app.log2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

public class DozeAlarmSetter extends AlarmSetter {

    private static String tag = "DozeAlarmSetter";

    public DozeAlarmSetter(AlarmManager aManager) {
        super(aManager);
    }

    @Override
    public void set2(int type, long triggerAt, PendingIntent operation) {

        // canScheduleExactAlarms exists only from API 31 (S), so the check is skipped on older
        // releases, which take the exact path directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if(!alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAndAllowWhileIdle(type, triggerAt, operation);
                Logger.verbose(tag, "invoke setAndAllowWhileIdle.");
                return;
            }
        }

        alarmManager.setExactAndAllowWhileIdle(type, triggerAt, operation);
        Logger.verbose(tag, "invoke setExactAndAllowWhileIdle.");
    }
}
