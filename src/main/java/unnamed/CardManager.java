/*
 * A shared stale flag: sync and refresh set it, isStale reads it, and nothing here clears it.
 */
package unnamed;

/**
 * The member's cards shown on the "me" page: marked stale when the app comes back or syncs, so
 * the page loads them again when it shows.
 */
public class CardManager {
    private static final CardManager instance = new CardManager();
    /**
     * Starts stale so the first show loads; volatile so a set made on any thread is seen.
     */
    private volatile boolean stale = true;

    public static CardManager getInstance() {
        return instance;
    }

    public void sync() {
        stale = true;
    }

    public void refresh() {
        stale = true;
    }

    public boolean isStale() {
        return stale;
    }
}
