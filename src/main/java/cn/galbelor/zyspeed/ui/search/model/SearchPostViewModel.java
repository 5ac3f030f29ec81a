/*
 * Each request unsubscribes the one before it, so only the latest answer reaches the callback, on
 * the main thread. The offset from every answer is stored for b to continue from. SUPPORT_TYPES is
 * both sent as c_types and given to CTypeFactory when the raw answer is turned into rows, so the
 * request and the parsing use the same list.
 */
package cn.galbelor.zyspeed.ui.search.model;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.zyspeed.api.search.SearchService;
import cn.galbelor.zyspeed.json.CTypeFactory;
import cn.galbelor.zyspeed.json.recommend.IndexPostJson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.ApiClient;
import unnamed.CommentApi;
import unnamed.PostVisitable;
import unnamed.SearchResultCallback;

/**
 * The post tab's data: posts found by a keyword, page by page. A new request drops the answer of
 * the one before.
 */
public class SearchPostViewModel extends ViewModel {
    /** The content types the tab shows, as in the feeds. */
    private static final JSONArray SUPPORT_TYPES = new JSONArray().put(1);

    private final SearchService service = ApiClient.create(SearchService.class);
    private Subscription subscription;
    /**
     * Starts at 0; every answer overwrites it, including a first page.
     */
    private long offset;

    /**
     * The first page for the keyword.
     */
    public void a(SearchResultCallback<PostVisitable> callback, String keyword) {
        request(callback, keyword, 0, false);
    }

    /**
     * The page after the last one given.
     */
    public void b(SearchResultCallback<PostVisitable> callback, String keyword) {
        request(callback, keyword, offset, true);
    }

    private void request(final SearchResultCallback<PostVisitable> callback, String keyword,
                         long from, final boolean more) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // The same array goes to CTypeFactory, so what is asked for and what is built agree.
        JSONObject body = CommentApi.body("q", keyword, "offset", from, "c_types", SUPPORT_TYPES);
        subscription = service.searchPosts(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IndexPostJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // more tells the callback which kind of load failed.
                        callback.onLoadError(e, more);
                    }

                    @Override
                    public void onNext(IndexPostJson json) {
                        offset = json.offset;
                        // Rows are built from the answer's raw array, not from a typed list.
                        List<PostVisitable> posts = CTypeFactory.create(json.jsonArray, SUPPORT_TYPES, false);
                        if (more) {
                            callback.onLoadMoreResult(posts);
                        } else {
                            callback.onRefreshResult(posts);
                        }
                    }
                });
    }

    @Override
    protected void onCleared() {
        if (subscription != null) {
            // Stops delivery after the ViewModel is cleared.
            subscription.unsubscribe();
        }
    }
}
