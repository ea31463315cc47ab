package locator;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide table of shared objects by number (SpitzApplication.getGlobal/setGlobal). A slot
 * that was never set, or set to null, reads as null.
 */
public class ServiceLocator {

    private static final Map<Integer, Object> slots = new HashMap<>();

    public static synchronized void set(int key, Object value) {
        slots.put(key, value);
    }

    public static void register(int key, Object value) {
        set(key, value);
    }

    public static synchronized Object get(int key) {
        return slots.get(key);
    }

    public static Object getService(int key) {
        return get(key);
    }

    public static synchronized void clear() {
        slots.clear();
    }
}
