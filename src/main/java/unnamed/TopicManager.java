/*
 * Keeps a process-wide stale flag that starts true. sync sets it and isStale reads it; the flag is
 * volatile so other threads see the change.
 */
package unnamed;

/**
 * The member's followed topics: marked stale when the account syncs, so the topic screens load
 * them again.
 */
public class TopicManager {
    private static volatile boolean stale = true;

    public static void sync() {
        stale = true;
    }

    public static boolean isStale() {
        return stale;
    }
}
