/*
 * Static holders for values of the current run: a header count that only release resets, and a
 * draft count read live from DraftPublisher.
 */
package unnamed;

/**
 * Settings kept for this run of the app.
 */
public class ConfigManager2 {
    private static int sourceHeaderCount;

    /**
     * How many header rows the index feed starts with; 0 shows none.
     */
    public static int getSourceHeaderCount() {
        return sourceHeaderCount;
    }

    /**
     * Forgets this run's settings.
     */
    public static void release() {
        sourceHeaderCount = 0;
    }

    /**
     * How many posts wait as drafts (not yet on the server).
     */
    public static int getDraftCount() {
        // Counted again from DraftPublisher's list on every call; nothing is cached.
        return DraftPublisher.getDrafts().size();
    }
}
