/*
 * Singleton holding the loaded albums together with the offset and hasMore flag for the next page.
 */
package unnamed;

import cn.galbelor.zyspeed.background.favorite.Favorite;

import java.util.ArrayList;

/**
 * Process-wide copy of the favorite albums loaded so far, with the paging state to go on from, so
 * a later album dialog opens with them at once.
 */
public class FavoriteCache {

    private static final FavoriteCache instance = new FavoriteCache();

    private final ArrayList<Favorite> favorites = new ArrayList<>();
    /**
     * Starts true with offset 0, so the first load asks for the first page.
     */
    private boolean hasMore = true;
    private long offset = 0;

    public static FavoriteCache getInstance() {
        return instance;
    }

    /**
     * The live list; callers add loaded pages to it.
     */
    public ArrayList<Favorite> getFavorites() {
        // Returns the list itself, not a copy, so every holder sees additions and clears.
        return favorites;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}
