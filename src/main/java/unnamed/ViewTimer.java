/*
 * Sums foreground time over running spans: accumulated holds the closed spans and resumedAt opens
 * the current one, so getDuration adds the open span while running.
 */
package unnamed;

/**
 * How long a page was in the foreground: it counts from begin, stops on pause, goes on on resume.
 */
public class ViewTimer {
    /**
     * Timing starts at construction, already running, so no resume call is needed first.
     */
    private final long startTime = System.currentTimeMillis();
    private long resumedAt = startTime;
    private long accumulated;
    private boolean running = true;

    public void resume() {
        // Repeated resume or pause calls are ignored, so a span is never counted twice.
        if (!running) {
            resumedAt = System.currentTimeMillis();
            running = true;
        }
    }

    public void pause() {
        if (running) {
            accumulated += System.currentTimeMillis() - resumedAt;
            running = false;
        }
    }

    /** Milliseconds in the foreground so far. */
    public long getDuration() {
        return accumulated + (running ? System.currentTimeMillis() - resumedAt : 0);
    }

    public long getStartTime() {
        return startTime;
    }
}
