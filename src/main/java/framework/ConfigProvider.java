/*
 * Keeps enabler settings in a cache keyed by enabler id and key, and keeps the framework's own
 * values in a separate map. Cache misses are filled from loadValue, and raw objects are converted
 * to typed results on read. Reads flow from a typed getter through getValue or getProperty into a
 * toX converter, and each converter returns a fallback of -1, false or null instead of throwing.
 * Both maps are concurrent, while the two timers are made on demand under the object's lock. A
 * failed lookup is cached too, so loadValue runs once per key until resetAll.
 */
package framework;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import app.callback.AppIoException;
import app.uri.CallTarget;

/**
 * Settings of the framework and its enablers by enabler id and key, and the framework's own state
 * values ("properties", read by key alone). A key's second byte gives its type: 1 int,
 * 2 boolean, 3 string, 4 address, 5 URI, 7 long. A value not set is asked of {@link #loadValue};
 * a property not set is read from the "framework" settings.
 */
public abstract class ConfigProvider {

    /**
     * Stands for "looked up, no value", because ConcurrentHashMap cannot hold null; it is turned
     * back into null before any value leaves the class.
     */
    private static final Object NONE = new Object();

    /**
     * Settings cache keyed by keyOf, holding NONE for keys known to have no value.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    /**
     * Values set through setProperty; resetAll leaves them in place.
     */
    private final Map<Integer, Object> properties = new ConcurrentHashMap<Integer, Object>();

    private Timer timer;

    private Timer daemonTimer;

    /** The state of the provider's owner. */
    public abstract int getState();

    /** A value not set yet, from the backing store; null when there is none. */
    protected Object loadValue(final String enablerId, final int key) {
        return null;
    }

    /**
     * Key for the settings cache: enabler "framework" with key 258 gives "framework/258".
     */
    private static String keyOf(final String enablerId, final int key) {
        return enablerId + "/" + key;
    }

    public Object getValue(final String enablerId, final int key) {
        final String k = keyOf(enablerId, key);
        Object v = this.values.get(k);
        // On a miss the backing store is asked once and its answer, or NONE, is cached, so later
        // reads skip loadValue.
        if (v == null) {
            v = this.loadValue(enablerId, key);
            this.values.put(k, v == null ? NONE : v);
        }
        // For "framework" a missing setting falls back to the property of the same key, so here a
        // setting wins over a property, the reverse of getProperty's order.
        if (v == NONE && "framework".equals(enablerId)) {
            return this.properties.get(key);
        }
        return v == NONE ? null : v;
    }

    public void setValue(final String enablerId, final int key, final Object value) {
        // A null value is cached as NONE, which hides any stored value: later reads give null (or
        // the property, for "framework") without asking loadValue.
        this.values.put(keyOf(enablerId, key), value == null ? NONE : value);
    }

    /** Forgets every value set, so that values are read again from the backing store. */
    public void resetAll() {
        this.values.clear();
    }

    public Object getProperty(final int key) {
        // Looks in three places in turn: properties, then cached "framework" settings, then
        // loadValue, whose answer is cached as in getValue.
        final Object p = this.properties.get(key);
        if (p != null) {
            return p;
        }
        final Object v = this.values.get(keyOf("framework", key));
        if (v != null) {
            return v == NONE ? null : v;
        }
        final Object loaded = this.loadValue("framework", key);
        this.values.put(keyOf("framework", key), loaded == null ? NONE : loaded);
        return loaded;
    }

    public void setProperty(final int key, final Object value) {
        // Null removes the entry because the concurrent map takes no null; a later read then falls
        // through to the "framework" setting.
        if (value == null) {
            this.properties.remove(key);
        } else {
            this.properties.put(key, value);
        }
    }

    // ---- conversions

    protected static int toInt(final Object v) {
        // Numbers are truncated by intValue, booleans and the texts "true"/"false" in any case map
        // to 1 and 0, and other text goes to Integer.decode, so "0x1F" gives 31, "010" gives 8 and
        // "abc" gives -1; null also gives -1.
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        if (v != null) {
            final String s = v.toString().trim();
            if ("true".equalsIgnoreCase(s)) {
                return 1;
            }
            if ("false".equalsIgnoreCase(s)) {
                return 0;
            }
            try {
                return Integer.decode(s);
            } catch (final NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    protected static long toLong(final Object v) {
        // Unlike toInt, booleans are not recognised: Boolean.TRUE reaches Long.decode as "true"
        // and gives -1.
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v != null) {
            try {
                return Long.decode(v.toString().trim());
            } catch (final NumberFormatException e) {
                return -1L;
            }
        }
        return -1L;
    }

    protected static boolean toBoolean(final Object v) {
        // As text only "true", "on" (any case) and "1" count as true, so the text "2" or "yes" is
        // false, while the Number 2 is true.
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        if (v != null) {
            final String s = v.toString().trim();
            return "true".equalsIgnoreCase(s) || "1".equals(s) || "on".equalsIgnoreCase(s);
        }
        return false;
    }

    protected static InetAddress toAddress(final Object v) {
        if (v instanceof InetAddress) {
            return (InetAddress) v;
        }
        // A blank string is turned away first because InetAddress.getByName would resolve it to
        // the loopback address; a host name may cost a DNS lookup, and one that cannot be resolved
        // gives null.
        if (v != null && v.toString().trim().length() > 0) {
            try {
                return InetAddress.getByName(v.toString().trim());
            } catch (final UnknownHostException e) {
                return null;
            }
        }
        return null;
    }

    protected static CallTarget toTarget(final Object v) {
        if (v instanceof CallTarget) {
            return (CallTarget) v;
        }
        // Blankness is tested on the trimmed text, but CallTarget.parse gets the untrimmed text;
        // any runtime exception from parsing gives null.
        if (v != null && v.toString().trim().length() > 0) {
            try {
                return CallTarget.parse(v.toString());
            } catch (final RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    // ---- settings by enabler id

    public boolean getBoolean(final String enablerId, final int key) {
        // Each typed getter reads through getValue, so a missing or unconvertible setting yields
        // the converter's fallback, not an exception.
        return toBoolean(this.getValue(enablerId, key));
    }

    public int getInt(final String enablerId, final int key) {
        return toInt(this.getValue(enablerId, key));
    }

    public long getLong(final String enablerId, final int key) {
        return toLong(this.getValue(enablerId, key));
    }

    public String getString(final String enablerId, final int key) {
        final Object v = this.getValue(enablerId, key);
        return v == null ? null : v.toString();
    }

    public String getStringValue(final String enablerId, final int key) {
        return this.getString(enablerId, key);
    }

    public InetAddress getAddress(final String enablerId, final int key) {
        return toAddress(this.getValue(enablerId, key));
    }

    public CallTarget getTarget(final String enablerId, final int key) {
        return toTarget(this.getValue(enablerId, key));
    }

    public void setBoolean(final String enablerId, final int key, final boolean value) throws ConfigException {
        // Every typed setter stores through setValue, so the value's type is not checked against
        // the key.
        this.setValue(enablerId, key, value);
    }

    public void setInt(final String enablerId, final int key, final int value) throws ConfigException {
        this.setValue(enablerId, key, value);
    }

    public void setLong(final String enablerId, final int key, final long value) throws ConfigException {
        this.setValue(enablerId, key, value);
    }

    public void setString(final String enablerId, final int key, final String value) throws ConfigException {
        this.setValue(enablerId, key, value);
    }

    public void setAddress(final String enablerId, final int key, final InetAddress value) throws ConfigException {
        this.setValue(enablerId, key, value);
    }

    public void setTarget(final String enablerId, final int key, final CallTarget value) throws ConfigException {
        this.setValue(enablerId, key, value);
    }

    // ---- the provider's own values

    public int getIntProperty(final int key) {
        // Property getters read through getProperty, so they see properties before "framework"
        // settings.
        return toInt(this.getProperty(key));
    }

    public void setIntProperty(final int key, final int value) {
        this.setProperty(key, value);
    }

    public String getStringProperty(final int key) {
        final Object v = this.getProperty(key);
        return v == null ? null : v.toString();
    }

    public boolean getBoolean(final int key) throws AppIoException {
        return toBoolean(this.getProperty(key));
    }

    public int getInt(final int key) throws AppIoException {
        return this.getIntProperty(key);
    }

    public String getString(final int key) throws AppIoException {
        return this.getStringProperty(key);
    }

    public CallTarget getTarget(final int key) throws AppIoException {
        return toTarget(this.getProperty(key));
    }

    public void setInt(final int key, final int value) throws AppIoException {
        this.setProperty(key, value);
    }

    public void setString(final int key, final String value) throws AppIoException {
        this.setProperty(key, value);
    }

    // ---- timers

    /** Runs a task after a delay in milliseconds, on a daemon timer when asked. */
    public synchronized void schedule(final TimerTask task, final long delay, final boolean daemon) {
        // Each timer is made on first use and again after disposeTimers; the daemon one does not
        // keep the JVM alive. The delay is clamped at zero because Timer rejects a negative delay,
        // and a task already scheduled or cancelled cannot be scheduled again.
        if (daemon) {
            if (this.daemonTimer == null) {
                this.daemonTimer = new Timer("config-daemon-timer", true);
            }
            this.daemonTimer.schedule(task, Math.max(0L, delay));
        } else {
            if (this.timer == null) {
                this.timer = new Timer("config-timer", false);
            }
            this.timer.schedule(task, Math.max(0L, delay));
        }
    }

    public void cancel(final TimerTask task) {
        // Cancels only this task and leaves its timer running for others; null is ignored.
        if (task != null) {
            task.cancel();
        }
    }

    /** Stops the timers. */
    protected synchronized void disposeTimers() {
        // Timer.cancel drops pending tasks and ends the timer thread; the field is cleared because
        // a cancelled Timer refuses new tasks, so schedule will build a new one.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.daemonTimer != null) {
            this.daemonTimer.cancel();
            this.daemonTimer = null;
        }
    }
}
