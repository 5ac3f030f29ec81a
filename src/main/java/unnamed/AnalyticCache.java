/*
 * A static, synchronized, insertion-ordered map from log id to event JSON text, filled by put and
 * emptied by drain.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stat events waiting for upload, by log id, in the order they came.
 */
public class AnalyticCache {
    private static final int MAX_CACHE_SIZE = 1000;
    private static final LinkedHashMap<String, String> events = new LinkedHashMap<>();

    public static synchronized int size() {
        return events.size();
    }

    public static int getMaxCacheSize() {
        return MAX_CACHE_SIZE;
    }

    public static synchronized void put(String logId, String event) {
        // A repeated log id replaces the earlier event but keeps its first position, as
        // LinkedHashMap does.
        events.put(logId, event);
    }

    /**
     * Takes every cached event out.
     */
    static synchronized Map<String, String> drain() {
        // Copying and clearing in one synchronized call means an event put meanwhile goes into the
        // next drain and is not lost.
        LinkedHashMap<String, String> all = new LinkedHashMap<>(events);
        events.clear();
        return all;
    }
}
