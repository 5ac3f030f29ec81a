/*
 * Maps string keys to BaseResettable objects and calls onReset on each one it drops, whether put
 * replaces it under the same key or clear removes it.
 */
package unnamed;

import java.util.HashMap;

public class ObjectRegistry {

    private final HashMap<String, BaseResettable> entries = new HashMap<>();

    final void put(String key, BaseResettable object) {
        BaseResettable oldEntry = entries.put(key, object);
        if (oldEntry != null) {
            oldEntry.onReset();
        }
    }

    final BaseResettable get(String key) {
        return entries.get(key);
    }

    public final void clear() {
        for (BaseResettable res : entries.values()) {
            res.onReset();
        }

        entries.clear();
    }

}
