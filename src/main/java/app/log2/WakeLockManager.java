/*
 * Reference-counts Android wake locks per name and type so many callers can share one
 * PowerManager.WakeLock: the first acquire takes the platform lock and the release that brings the
 * count back to zero gives it up. A single lazily created instance from getInstance holds a map
 * from "name$type" keys to entries; entries are never removed, only their counts reset. All public
 * instance methods are synchronized, and after each acquire or release a dump logs the counts for
 * that type. Type 0 selects a partial wake lock and type 1 a proximity screen-off lock; other
 * types are rejected.
 */
package app.log2;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

import locator.ServiceLocator;

public class WakeLockManager {
    private static final String TAG = "WakeLockManager";
    private Context context;
    private static WakeLockManager instance;
    private Map<String, WakeLockEntry> wakeLocks;

    private static boolean debugEnabled = true;

    /**
     * Inner rather than static so it can reach the manager's application context; count is changed
     * only by the manager's methods, while the entry wraps the platform lock.
     */
    class WakeLockEntry {
        public WakeLockEntry(String name, int type) {
            this.name = name;
            this.type = type;
            this.count = 0;
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // The lock is created once here, tagged with the name, and reused for every acquire
            // and release of this entry.
            this.wakeLock = pm.newWakeLock(toPowerLevel(type), name);
        }

        public void acquire() {
            // Saves the value from ServiceLocator slot 17, or from a new ValueHolder if none is
            // registered, and restores it in finally, so it is put back even if acquiring throws.
            ValueHolder holder = (ValueHolder) ServiceLocator.get(17);
            if (holder == null) {
                holder = new ValueHolder();
            }
            Object originalValue = holder.getValue();

            try {
                if (this.wakeLock == null) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    this.wakeLock = pm.newWakeLock(toPowerLevel(type), name);
                }
                this.wakeLock.acquire();
            } finally {
                holder.setValue(originalValue);
            }
        }

        public void release() {
            // A lock that is not held is only logged; release is still attempted.
            if (!this.wakeLock.isHeld()) {
                Logger.e(TAG, "releasing lock is not held. type=["
                        + typeToString(type) + "]");
            }

            this.wakeLock.release();
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("name=[").append(name).append("], ");
            sb.append("type=[").append(typeToString(type)).append("], ");
            sb.append("count=[").append(count).append("]");
            return sb.toString();
        }

        String name;
        int type;
        int count;
        PowerManager.WakeLock wakeLock;
    }

    private WakeLockManager(Context context) {
        Logger.i(TAG, "create WakeLocker instance");
        // Keeps the application context so the singleton does not retain whatever context the
        // first caller passed.
        this.context = context.getApplicationContext();
        wakeLocks = new HashMap<String, WakeLockEntry>();
    }

    /**
     * Only the first call's context is used; later contexts are ignored once the instance exists.
     */
    public static synchronized WakeLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new WakeLockManager(context);
        }
        return instance;
    }

    /**
     * -1 marks an unknown type, and each public method taking a type checks for it before touching
     * the map.
     */
    private static final int toPowerLevel(int type) {
        switch (type) {
            case 0:
                return PowerManager.PARTIAL_WAKE_LOCK;
            case 1:
                // PROXIMITY_SCREEN_OFF_WAKE_LOCK
                return 0x00000020;
            default:
                // error
                return -1;
        }
    }

    private static final String typeToString(int type) {
        switch (type) {
            case 0:
                return "TYPE_PARTIAL";
            case 1:
                return "TYPE_PROXIMITY_SCREEN_OFF";
            default:
                // error
                return "TYPE_<UNKNOWN(" + type + ")>";
        }
    }

    public synchronized boolean acquire(String name, int type) {
        return acquireLimited(name, type, -1);
    }

    /**
     * A maxCount of zero or less disables the cap. The platform lock is taken only when the count
     * goes from 0 to 1, so repeated acquires just increment the count.
     */
    public synchronized boolean acquireLimited(String name, int type, int maxCount) {
        int level = toPowerLevel(type);
        if (level < 0) {
            Logger.e(TAG, "invalid type. type=[" + typeToString(type) + "]");
            return false;
        }
        String key = wakeLockKey(name, type);
        WakeLockEntry wle = wakeLocks.get(key);
        if (wle == null) {
            wle = new WakeLockEntry(name, type);
            wakeLocks.put(key, wle);
        }

        if (wle.count == 0) {
            // wake lock is not held
            Logger.w(TAG, "acuqire lock. " + wle);
            wle.acquire();
        }
        wle.count++;
        // Beyond the cap the count is clamped: with maxCount 2, a third acquire logs an error and
        // leaves count at 2, so two releases free the lock.
        if ((maxCount > 0) && (wle.count > maxCount)) {
            Logger.e(TAG, "too many acquire. " + wle + ", maxCount=[" + maxCount + "]");
            wle.count = maxCount;
        } else {
            Logger.d(TAG, "increment count. " + wle + ", maxCount=[" + maxCount + "]");
        }

        if (debugEnabled) {
            dumpWakeLocks(type);
        }
        return true;
    }

    /**
     * Answers from the count alone, without asking the platform lock.
     */
    public synchronized boolean isHeld(String name, int type) {
        int level = toPowerLevel(type);
        if (level < 0) {
            Logger.e(TAG, "invalid type. type=[" + typeToString(type) + "]");
            return false;
        }
        String key = wakeLockKey(name, type);
        WakeLockEntry wle = wakeLocks.get(key);
        return (wle != null && wle.count > 0);
    }

    /**
     * Returns false and changes nothing for an unknown type or a key whose count is already zero;
     * the platform lock is released on the step from 1 to 0.
     */
    public synchronized boolean release(String name, int type) {
        int level = toPowerLevel(type);
        if (level < 0) {
            Logger.e(TAG, "invalid type. type=[" + typeToString(type) + "]");
            return false;
        }
        String key = wakeLockKey(name, type);
        WakeLockEntry wle = wakeLocks.get(key);
        if (wle == null || wle.count <= 0) {
            // error
            Logger.w(TAG, "skipped release request. " + wle);
            return false;
        }

        wle.count--;
        if (wle.count == 0 && wle.wakeLock != null) {
            // wake lock must be held
            Logger.w(TAG, "release lock. " + wle);
            wle.release();
        }

        Logger.d(TAG, "decrement count. " + wle);

        if (debugEnabled) {
            dumpWakeLocks(type);
        }
        return true;
    }

    /**
     * Combines name and type, e.g. name "sync" with type 0 gives "sync$0", so one name can hold a
     * separate lock per type.
     */
    private String wakeLockKey(String name, int type) {
        return name + "$" + type;
    }

    /**
     * Sums counts for the given type only and logs at warning level when more than one acquisition
     * is outstanding, e.g. two names at 1 each give total 2. Since entries are kept after release,
     * the empty message appears only before the first acquire.
     */
    private void dumpWakeLocks(int type) {
        if (wakeLocks.isEmpty()) {
            Logger.i(TAG, "dump: no active wakelocks");
            return;
        }

        StringBuffer sb = new StringBuffer();
        int total = 0;

        for (WakeLockEntry entry : wakeLocks.values()) {
            if (entry.type == type) {
                sb.append("[" + entry.name + "]=[" + entry.count + "], ");
                total += entry.count;
            }
        }

        if (total > 1) {
            Logger.w(TAG, "dump: total=[" + total + "]; "
                    + sb.toString() + "type=[" + typeToString(type) + "]");
        } else {
            Logger.i(TAG, "dump: total=[" + total + "]; "
                    + sb.toString() + "type=[" + typeToString(type) + "]");
        }
    }

    /**
     * Releases the platform lock once for every entry with a nonzero count and zeroes it, however
     * many acquisitions were outstanding.
     */
    public synchronized void releaseAll() {
        Logger.w(TAG, "releaseAll");
        for (WakeLockEntry wle : wakeLocks.values()) {
            if (wle.count != 0) {
                Logger.w(TAG, "releaseAll: " + wle);
                wle.release();
                wle.count = 0;
            }
        }
    }

    /**
     * Logs and returns null if getInstance has not created the instance yet; it cannot create one
     * because it has no context.
     */
    public static WakeLockManager requireInstance() {
        if (instance == null) {
            Logger.e(TAG, "getInstance: createInstance is not called yet.");
        }
        return instance;
    }

}
