/*
 * Process-wide singleton around an LruCache; get returns null for keys never put or already
 * evicted.
 */
package unnamed;

import android.support.v4.util.LruCache;

/**
 * In-memory cache of objects by key, emptied each time an activity pauses.
 */
public class MemoryCache {
    private static final MemoryCache instance = new MemoryCache();

    /**
     * Without a sizeOf override, the limit counts entries: the 65th distinct key evicts the least
     * recently used one.
     */
    private final LruCache<String, Object> cache = new LruCache<>(64);

    public static MemoryCache getInstance() {
        return instance;
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }

    public Object get(String key) {
        return cache.get(key);
    }

    public void clear() {
        cache.evictAll();
    }
}
