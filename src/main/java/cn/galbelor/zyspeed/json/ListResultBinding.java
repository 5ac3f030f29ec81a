/*
 * Drives paged loading for a BaseQuickAdapter. The adapter's load-more callback and refresh both
 * go through load, which subscribes to the subclass's getApi on an io thread and handles the
 * answer on the main thread. offset and hasMore are the paging state they all share: each answer
 * sets them from its page, getApi reads them to build the next request, and refresh or resetParams
 * put them back to the start. Only one request is live at a time, and starting a new one drops the
 * one before.
 */
package cn.galbelor.zyspeed.json;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import unnamed.ErrorToaster;

/**
 * Pages a list into an adapter: the first page when the binding is made (unless
 * autoLoadInitData() says no) and the next page each time the adapter reaches its last row, until
 * a page says no more follow. Subclasses give the request for the page at the current offset.
 */
public abstract class ListResultBinding<T> {

    private final BaseQuickAdapter adapter;
    /**
     * Kept as the string the server sent; getLongOffset parses it for requests that need a number.
     */
    private String offset = "0";
    private boolean hasMore = true;
    /**
     * The live subscription, or null; it is kept so that a newer load or cancelRequet can
     * unsubscribe it.
     */
    private Subscription request;

    public ListResultBinding(BaseQuickAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        });
        // Posted, so the offset and hasMore the owner sets right after construction apply before
        // anything is asked for.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (autoLoadInitData()) {
                    load(true);
                }
            }
        });
    }

    /**
     * The request for the page at getLongOffset().
     */
    public abstract Observable<? extends ListResult<T>> getApi();

    /**
     * The context errors are shown in.
     */
    public Context getContext() {
        // Subclasses override this to give ErrorToaster a context; the default passes it null.
        return null;
    }

    public boolean autoLoadInitData() {
        return true;
    }

    /**
     * Called with each page before its items go into the adapter; may change the page's list.
     */
    public void loadSucceed(ListResult<T> result) {
    }

    /**
     * Called after a page's items are in the adapter and the offset and hasMore are updated.
     */
    public void loadSucceedFinish(ListResult<T> result) {
    }

    /**
     * Loads the first page again; its items replace the adapter's.
     */
    public void refresh() {
        offset = "0";
        hasMore = true;
        load(true);
    }

    private void loadMore() {
        // With no more pages, no request is made and the adapter is only told the list has ended.
        if (!hasMore) {
            adapter.loadMoreEnd();
            return;
        }
        load(false);
    }

    @SuppressWarnings("unchecked")
    private void load(final boolean first) {
        // Dropping the earlier subscription means a late answer for an older offset can't land
        // after this one.
        if (request != null) {
            request.unsubscribe();
        }
        // getApi is called here, so it builds the request from the offset as it stands at this
        // moment.
        request = getApi()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ListResult<T>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // loadMoreComplete resets the adapter's loading state, so reaching the
                        // last row can ask again; offset and hasMore keep their old values.
                        adapter.loadMoreComplete();
                        ErrorToaster.showError(getContext(), e);
                    }

                    @Override
                    public void onNext(ListResult<T> result) {
                        if (first) {
                            // A first page replaces the items, so none of them count as shown
                            // while the page is looked at.
                            adapter.setNewData(new ArrayList());
                        }
                        loadSucceed(result);
                        if (first) {
                            adapter.setNewData(result.getList());
                        } else {
                            adapter.addData(result.getList());
                        }
                        // Counted after the page is added: 20 rows plus a page of 10 gives 30.
                        // Results that page by count use this number for hasMore and the offset.
                        int loadedCount = adapter.getData().size();
                        hasMore = result.hasMore(loadedCount);
                        offset = result.getOffset(loadedCount);
                        if (hasMore) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                        loadSucceedFinish(result);
                    }
                });
    }

    public long getLongOffset() {
        // "40" gives 40, while null, "" or "abc" give 0.
        if (TextUtils.isEmpty(offset)) {
            return 0;
        }
        try {
            return Long.parseLong(offset);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getIntOffset() {
        // A narrowing cast: the offset is meant to fit in an int.
        return (int) getLongOffset();
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        // Takes effect at the next load, because getApi reads it then; an answer already on its
        // way overwrites it.
        this.offset = offset;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Back to the first page: offset 0, more to come, and any request on its way dropped.
     */
    public void resetParams() {
        if (request != null) {
            request.unsubscribe();
            request = null;
        }
        offset = "0";
        hasMore = true;
    }

    /**
     * Empties the list and loads its first page anew.
     */
    public void clear() {
        // Emptied first, so the list shows no rows while its first page loads.
        adapter.setNewData(new ArrayList());
        refresh();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Drops the page being loaded, if any: its answer is not shown.
     */
    public void cancelRequet() {
        if (request != null) {
            request.unsubscribe();
            request = null;
        }
    }
}
