/*
 * Keeps the paging state for a followers list outside the screen that shows it. load resets the
 * offset to 0 and loadMore keeps it; both go through request, which has only one call in flight at
 * a time. Each answer updates the stored offset and then reports the page with the offset it was
 * asked from, so the caller can tell a first page from a later one. onCleared cancels whatever
 * call is still running.
 */
package cn.galbelor.zyspeed.ui.member.list.model;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.zyspeed.api.topic.MemberService;
import cn.galbelor.zyspeed.json.account.MemberListJson;
import cn.galbelor.zyspeed.networking.data.MemberInfo;

import org.json.JSONObject;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.ApiClient;
import unnamed.CommentApi;

/**
 * Pages a member's followers from the server. load asks for the first page, loadMore for the one
 * after the last loaded; each answer comes to the callback on the main thread.
 */
public class UserFansViewModel extends ViewModel {

    public interface Callback {
        /**
         * A page: offset is where it starts (0 for the first page).
         */
        void onResult(long offset, List<MemberInfo> items, boolean hasMore);

        void onError(Throwable error);
    }

    private final MemberService service = ApiClient.create(MemberService.class);
    /**
     * Shared by load and loadMore. It changes only when a page arrives, so a failed call leaves it
     * where it was.
     */
    private long offset;
    /**
     * The latest call. Starting a new one unsubscribes the old, so only the most recent answer
     * ever reaches a callback.
     */
    private Subscription request;

    public void load(long memberId, Callback callback) {
        // With offset back at 0, the page is reported with offset 0, which the caller can take as
        // "replace the list".
        offset = 0;
        request(memberId, callback);
    }

    public void loadMore(long memberId, Callback callback) {
        // Uses the offset from the last page that arrived. Before any page has come it is 0, and
        // loadMore acts like load.
        request(memberId, callback);
    }

    /**
     * Where the next page starts: 0 until the first page has come.
     */
    public long getOffset() {
        return offset;
    }

    private void request(long memberId, final Callback callback) {
        if (request != null) {
            request.unsubscribe();
        }
        // Captured before sending, because offset is replaced when the answer arrives.
        final long from = offset;
        JSONObject body = CommentApi.body("mid", memberId, "offset", from);
        request = service.getFans(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberListJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onNext(MemberListJson page) {
                        // Updated before the callback runs, so getOffset called from inside
                        // onResult already gives the next page's start.
                        offset = page.offset;
                        callback.onResult(from, page.getList(), page.more == 1);
                    }
                });
    }

    @Override
    protected void onCleared() {
        // Cancels the running call when the ViewModel is cleared, so no callback fires afterwards.
        if (request != null) {
            request.unsubscribe();
        }
    }
}
