/*
 * Process-wide key-value cache held in one static ConcurrentHashMap, so every caller shares the
 * same entries.
 */
package app.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCache {

    private static final Map<String, Object> cache = new ConcurrentHashMap<>();

    public static void clear() {
        cache.clear();
    }

    public static Object get(final String key) {
        return cache.get(key);
    }

    /**
     * Returns def only when the key is absent; the cast is unchecked, so a stored value of another
     * type fails where the caller uses it.
     */
    public static <T> T getOrDefault(final String key, final T def) {
        final Object value = cache.get(key);
        return value != null ? (T) value : def;
    }

    public static void put(final String key, final Object object) {
        cache.put(key, object);
    }
}
