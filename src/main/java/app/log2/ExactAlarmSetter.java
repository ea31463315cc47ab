/*
 * Schedules alarms with setExact. On Android 12 and later, when exact alarms are not allowed, it
 * delegates to the superclass set2 instead.
 */
package app.log2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

public class ExactAlarmSetter extends AlarmSetter {

    public ExactAlarmSetter(AlarmManager aManager) {
        super(aManager);
    }

    @Override
    public void set2(int type, long triggerAt, PendingIntent operation) {

        // canScheduleExactAlarms exists only from API 31, so older releases always use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if(!alarmManager.canScheduleExactAlarms()) {
                super.set2(type, triggerAt, operation);
                Logger.debug("ExactAlarmSetter", "set: call set().");
                return;
            }
        }

        alarmManager.setExact(type, triggerAt, operation);
        Logger.debug("ExactAlarmSetter", "set: call setExact().");
    }
}
