/*
 * Chooses how alarms are armed: a static alarm type, set at class load and changeable through
 * setupAlarmType, selects which AlarmSetter subclass createAlarmSetter returns. Support checks
 * limit which types are allowed, and every check here returns true, so the first branch of each
 * if-chain is the one taken. The type is read only when createAlarmSetter runs, so changing it
 * later leaves setters already created as they are.
 */
package app.log2;

import android.app.AlarmManager;
import android.util.Log;

public class AlarmUtils {

    private static AlarmType alarmType = AlarmType.SET;

    static {
        // With every support check returning true, the type at load time is
        // SET_EXACT_AND_ALLOW_WHILE_IDLE.
        if (isIdleAlarmSupported()) {
            alarmType = AlarmType.SET_EXACT_AND_ALLOW_WHILE_IDLE;
        } else if (isExactAlarmSupported()) {
            alarmType = AlarmType.SET_EXACT;
        } else {
            alarmType = AlarmType.SET;
        }
    }

    private static boolean isIdleAlarmSupported() {
        return true;
    }

    private static boolean isAlarmClockSupported() {
        return true;
    }

    private static boolean isExactAlarmSupported() {
        return true;
    }

    public enum AlarmType {
        SET(0),
        SET_EXACT(1),
        SET_ALARM_CLOCK(2),
        SET_EXACT_AND_ALLOW_WHILE_IDLE(3);

        /**
         * Codes 0 to 3 map to the constants in declaration order, and any other code falls back to
         * the most capable type the support checks allow; for example 7 gives
         * SET_EXACT_AND_ALLOW_WHILE_IDLE here.
         */
        public static AlarmType fromCode(int typeCode) {

            if (isIdleAlarmSupported()) {
                switch (typeCode) {
                    case 0:
                        return SET;
                    case 1:
                        return SET_EXACT;
                    case 2:
                        return SET_ALARM_CLOCK;
                    case 3:
                        return SET_EXACT_AND_ALLOW_WHILE_IDLE;

                    default:
                        return SET_EXACT_AND_ALLOW_WHILE_IDLE;
                }
            }
            else if (isAlarmClockSupported()) {
                switch (typeCode) {
                    case 0:
                        return SET;
                    default:
                    case 1:
                        return SET_EXACT;
                    case 2:
                        return SET_ALARM_CLOCK;
                }
            }
            else if(isExactAlarmSupported()) {
                switch (typeCode) {
                    case 0:
                        return SET;
                    default:
                    case 1:
                        return SET_EXACT;
                }
            } else {
                return SET;
            }
        }

        AlarmType(int alarmType) {
            this.alarmType = alarmType;
        }

        /**
         * Numeric code of the constant; fromCode maps codes back through its own switch rather
         * than reading this field.
         */
        private int alarmType;
    }

    public static AlarmSetter createAlarmSetter(AlarmManager alarmManager) {

        if (isIdleAlarmSupported()) {
            // The default label sits with SET_EXACT_AND_ALLOW_WHILE_IDLE, so any unmatched value
            // also yields a DozeAlarmSetter.
            switch (alarmType) {
                default:
                case SET_EXACT_AND_ALLOW_WHILE_IDLE:
                    return new DozeAlarmSetter(alarmManager);
                case SET_ALARM_CLOCK:
                    return new AlarmClockSetter(alarmManager);
                case SET_EXACT:
                    return new ExactAlarmSetter(alarmManager);
                case SET:
                    return new AlarmSetter(alarmManager);
            }
        }
        else if (isAlarmClockSupported()) {
            switch (alarmType) {
                case SET_ALARM_CLOCK:
                    return new AlarmClockSetter(alarmManager);
                default:
                case SET_EXACT:
                    return new ExactAlarmSetter(alarmManager);
                case SET:
                    return new AlarmSetter(alarmManager);
            }
        }
        else if (isExactAlarmSupported()) {
            switch (alarmType) {
                case SET:
                    return new AlarmSetter(alarmManager);
                default:
                case SET_EXACT:
                    return new ExactAlarmSetter(alarmManager);
            }
        }
        else {
            return new AlarmSetter(alarmManager);
        }
    }

    /**
     * AlarmScheduler builds its setter once, in its constructor, so this must run before the first
     * AlarmScheduler.getInstance to take effect there; the chosen type is logged.
     */
    public static void setupAlarmType(int defvalAlarmType) {
        alarmType = AlarmType.fromCode(defvalAlarmType);
        Log.i("AlarmUtils", "setupAlarmType: " + alarmType + " from defval_alarm_type: " + defvalAlarmType);
    }
}
