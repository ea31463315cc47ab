/*
 * Arms a one-shot alarm through AlarmManager.set; AlarmUtils may hand out subclasses, and callers
 * pass an absolute trigger time for the given type.
 */
package app.log2;

import android.app.AlarmManager;
import android.app.PendingIntent;

public class AlarmSetter {

    protected AlarmManager alarmManager = null;

    public AlarmSetter(AlarmManager alarmManager) {
        this.alarmManager = alarmManager;
    }

    public void set2(int alarmType, long triggerTime, PendingIntent pIntent) {
        alarmManager.set(alarmType, triggerTime, pIntent);
    }
}
