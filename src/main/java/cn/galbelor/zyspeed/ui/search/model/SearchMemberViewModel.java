/*
 * Every entry point first cancels the running subscription, so at most one request can feed a
 * callback, and answers are delivered on the main thread. Each answer stores the server's offset,
 * and b asks from that offset, so b continues from whichever page a or b delivered last. The
 * history path answers at once, with no request.
 */
package cn.galbelor.zyspeed.ui.search.model;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.zyspeed.api.search.SearchService;
import cn.galbelor.zyspeed.json.account.MemberListJson;
import cn.galbelor.zyspeed.networking.data.MemberInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.ApiClient;
import unnamed.CommentApi;
import unnamed.SearchHistoryManager;
import unnamed.SearchResultCallback;

/**
 * The user tab's data: members found by a keyword, page by page, or the history for an empty
 * keyword. A new request drops the answer of the one before.
 */
public class SearchMemberViewModel extends ViewModel {
    private final SearchService service = ApiClient.create(SearchService.class);
    private Subscription subscription;
    /**
     * 0 until the first answer, so calling b before any search asks from the start but still
     * reports the result as more.
     */
    private long offset;

    /**
     * The history, with the clear-history row (id Long.MIN_VALUE, see SearchMemberAdapter) under
     * it when there is any.
     */
    public void a(SearchResultCallback<MemberInfo> callback) {
        // Stops a search still in flight from replacing the history it would otherwise overwrite.
        cancel();
        // A copy, so adding the clear row leaves the manager's own list unchanged.
        List<MemberInfo> rows = new ArrayList<>(SearchHistoryManager.getInstance().getMemberHistory());
        if (!rows.isEmpty()) {
            MemberInfo clear = new MemberInfo();
            // An empty history gives an empty list, with no clear row.
            clear.id = Long.MIN_VALUE;
            rows.add(clear);
        }
        callback.onRefreshResult(rows);
    }

    /**
     * The first page for the keyword.
     */
    public void a(SearchResultCallback<MemberInfo> callback, String keyword) {
        request(callback, keyword, 0, false);
    }

    /**
     * The page after the last one given.
     */
    public void b(SearchResultCallback<MemberInfo> callback, String keyword) {
        request(callback, keyword, offset, true);
    }

    private void request(final SearchResultCallback<MemberInfo> callback, String keyword,
                         long from, final boolean more) {
        cancel();
        JSONObject body = CommentApi.body("q", keyword, "offset", from);
        subscription = service.searchMembers(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberListJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // more tells the callback whether a first page or a later page failed.
                        callback.onLoadError(e, more);
                    }

                    @Override
                    public void onNext(MemberListJson json) {
                        // Saved on a first page too, so the next b continues from this answer.
                        offset = json.offset;
                        // The callbacks never get null; a missing list becomes an empty one.
                        List<MemberInfo> members = json.list == null ? new ArrayList<MemberInfo>() : json.list;
                        if (more) {
                            callback.onLoadMoreResult(members);
                        } else {
                            callback.onRefreshResult(members);
                        }
                    }
                });
    }

    private void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
            // Set to null so a second cancel does nothing.
            subscription = null;
        }
    }

    @Override
    protected void onCleared() {
        // No answer reaches the callback after the ViewModel is cleared.
        cancel();
    }
}
