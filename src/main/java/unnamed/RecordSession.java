/*
 * Adds up how long one page is in front: resume marks a monotonic start, pause adds the elapsed
 * span to a running total, and getShownTime also counts the open span while resumed. The
 * wall-clock start time is separate and fixed at construction.
 */
package unnamed;

import android.os.SystemClock;

/**
 * The time a page of a kind (type) was in front: from creation, counting only while resumed.
 */
public class RecordSession {
    private final long startTime = System.currentTimeMillis();
    private int type;
    /**
     * -1 means paused; otherwise it holds the elapsedRealtime of the last resume.
     */
    private long resumedAt = -1;
    private long shownTime;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * When the session began (ms since epoch).
     */
    public long getStartTime() {
        return startTime;
    }

    public void resume() {
        // A second resume without a pause keeps the first mark; for example, resume at 1000,
        // resume at 3000 and pause at 5000 add 4000.
        if (resumedAt < 0) {
            resumedAt = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (resumedAt >= 0) {
            shownTime += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = -1;
        }
    }

    /**
     * Milliseconds in front so far.
     */
    public long getShownTime() {
        return shownTime + (resumedAt < 0 ? 0 : SystemClock.elapsedRealtime() - resumedAt);
    }
}
