/*
 * Receives the results of a paged search, with one method per page kind and one shared error
 * callback.
 */
package unnamed;

import java.util.List;

/**
 * Answers of a search that pages: the first page, a further page, or the failure of either
 * (isLoadMore tells which).
 */
public interface SearchResultCallback<T> {
    void onRefreshResult(List<T> data);

    void onLoadMoreResult(List<T> data);

    void onLoadError(Throwable throwable, boolean isLoadMore);
}
