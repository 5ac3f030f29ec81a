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
        return new PageEvent("view", owner.getClass().getSimpleName(), null, new HashMap<String, Object>());
    }
}
