/*
 * Schedules alarms through AlarmManager.setAlarmClock in place of AlarmSetter's set2.
 * setAlarmClock takes a wall-clock time, so elapsed-realtime trigger times are first moved onto
 * the wall clock, while RTC types pass through unchanged.
 */
package app.log2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.SystemClock;

public class AlarmClockSetter extends AlarmSetter {
    private static String TAG = "WakefulAlarmSetter";

    public AlarmClockSetter(AlarmManager alarmManager) {
        super(alarmManager);
    }

    private long toWallClockMillis(int type, long triggerAtMillis) {
        long millis = triggerAtMillis;

        // elapsed-realtime based trigger times are converted to wall clock time
        if ((type == AlarmManager.ELAPSED_REALTIME) || (type == AlarmManager.ELAPSED_REALTIME_WAKEUP)) {
            // The offset is the wall time at boot; e.g. wall 1,000,000 and uptime 400,000 give
            // 600,000, so a trigger at uptime 450,000 becomes wall time 1,050,000.
            long baseTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            millis = baseTime + triggerAtMillis;
        }
        return millis;
    }

    @Override
    public void set2(int type, long triggerAtMillis, PendingIntent operation) {
        long millis = toWallClockMillis(type, triggerAtMillis);

        AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(millis, null);

        alarmManager.setAlarmClock(info, operation);
        Logger.i(TAG, "invoke setAlarmClock.");
    }
}
