/*
 * Generic over the item type T, so the same callback shape serves any paged list.
 */
package unnamed;

import java.util.List;

/**
 * Answers of a list request that pages: the first page, a further page, or the failure of
 * either (loadMore tells which).
 */
public interface TopicListCallback<T> {
    void onDataLoaded(List<T> data);

    void onMoreDataLoaded(List<T> data);

    void onLoadError(Throwable e, boolean loadMore);
}
