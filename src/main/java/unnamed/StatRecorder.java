/*
 * Records its owner and the elapsed-realtime moment it was made, so it can tell how long the owner
 * has existed and build the owner's view event. The Builder makes a recorder owned by the context
 * when one is given, and otherwise by the path string.
 */
package unnamed;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * Stats state of one page or of the whole session, created with its owner.
 */
public class StatRecorder {
    private final Object owner;
    private final long createdAt;

    public StatRecorder(Object owner) {
        this.owner = owner;
        // elapsedRealtime is monotonic and counts deep sleep, so a change of the wall clock does
        // not skew durations.
        this.createdAt = SystemClock.elapsedRealtime();
    }

    /**
     * Milliseconds since the recorder, and so its owner, was created.
     */
    public long getDuration() {
        return SystemClock.elapsedRealtime() - createdAt;
    }

    /**
     * The page's view event: its owner's class as the object type.
     */
    public PageEvent getPageEvent() {
        // Each call builds a new event with a new, empty parameter map.
        return new PageEvent("view", owner.getClass().getSimpleName(), null, new HashMap<String, Object>());
    }

    /**
     * Builds the recorder of an event sent on behalf of a page (its context) at a path.
     */
    public static class Builder {
        private Object context;
        private String path;

        public Builder withContext(Object context) {
            this.context = context;
            return this;
        }

        public Builder withPath(String path) {
            this.path = path;
            return this;
        }

        public StatRecorder build() {
            // The context wins over the path when both are set.
            return new StatRecorder(context != null ? context : path);
        }
    }
}
