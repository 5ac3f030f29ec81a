/*
 * Unlike the member and post tabs, no offset is kept here: the caller passes it on every search
 * and loadMore. The empty-keyword path first fetches the hot searches, stores them in
 * SearchController and only then hands over the local history rows. One subscription serves both
 * paths, so starting a search cancels a pending hot-search load, and the other way round.
 */
package cn.galbelor.zyspeed.ui.search.model;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.zyspeed.api.search.SearchService;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.json.topic.TopicListSearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.ApiClient;
import unnamed.CommentApi;
import unnamed.SearchController;
import unnamed.SearchHistoryManager;
import unnamed.TagCount;
import unnamed.TopicListCallback;

/**
 * The topic tab's data: topics found by a keyword, page by page, or, for an empty keyword, the
 * hot searches and the history. A new request drops the answer of the one before.
 */
public class SearchTopicViewModel extends ViewModel {
    private final SearchService service = ApiClient.create(SearchService.class);
    /**
     * The one live request, shared by loadHistory and request.
     */
    private Subscription subscription;

    /**
     * The rows of TopicSearchAdapter for an empty keyword: the header row (topicID
     * Long.MAX_VALUE) with the hot searches, which are asked for first and kept in
     * SearchController, then the history, then the clear-history row (topicID Long.MIN_VALUE)
     * when there is history. The history shows also when the hot searches fail; the failure is
     * told after it.
     */
    public void loadHistory(final TopicListCallback<TopicInfoBean> callback) {
        cancel();
        // The hot searches are asked for with an empty body.
        subscription = service.getHotSearches(new JSONObject())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // SearchController is not updated on failure, so it keeps whatever hot
                        // searches it already had.
                        callback.onDataLoaded(historyRows());
                        callback.onLoadError(e, false);
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        // Stored before the rows are handed over, so the header row reads the new
                        // list when it is bound.
                        SearchController.getInstance().setHotSearches(
                                hotSearches(json.optJSONArray("list")));
                        callback.onDataLoaded(historyRows());
                    }
                });
    }

    public void search(TopicListCallback<TopicInfoBean> callback, String keyword, int offset) {
        // Treated as a first page whatever offset the caller gives.
        request(callback, keyword, offset, false);
    }

    public void loadMore(TopicListCallback<TopicInfoBean> callback, String keyword, int offset) {
        request(callback, keyword, offset, true);
    }

    private void request(final TopicListCallback<TopicInfoBean> callback, String keyword,
                         int offset, final boolean more) {
        cancel();
        JSONObject body = CommentApi.body("q", keyword, "offset", offset);
        subscription = service.searchTopics(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopicListSearchResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onLoadError(e, more);
                    }

                    @Override
                    public void onNext(TopicListSearchResult result) {
                        // A missing list becomes an empty one, so the callbacks never get null.
                        List<TopicInfoBean> topics = result.getList() == null
                                ? new ArrayList<TopicInfoBean>() : result.getList();
                        if (more) {
                            callback.onMoreDataLoaded(topics);
                        } else {
                            callback.onDataLoaded(topics);
                        }
                    }
                });
    }

    /**
     * Always holds the header row. For example, two history topics give header, topic, topic,
     * clear: 4 rows; an empty history gives the header alone.
     */
    private static List<TopicInfoBean> historyRows() {
        List<TopicInfoBean> rows = new ArrayList<>();
        TopicInfoBean header = new TopicInfoBean();
        header.topicID = Long.MAX_VALUE;
        rows.add(header);
        List<TopicInfoBean> history = SearchHistoryManager.getInstance().getTopicHistory();
        for (TopicInfoBean topic : history) {
            // Marks each topic as coming from local history; the mark is set on the very objects
            // getTopicHistory returns.
            topic.localHistory = 1;
            rows.add(topic);
        }
        if (!history.isEmpty()) {
            TopicInfoBean clear = new TopicInfoBean();
            clear.topicID = Long.MIN_VALUE;
            rows.add(clear);
        }
        return rows;
    }

    /**
     * A null array gives an empty list, and entries that are not objects are skipped; a missing
     * word or count falls back to the defaults of optString and optInt.
     */
    private static List<TagCount> hotSearches(JSONArray list) {
        List<TagCount> words = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject word = list.optJSONObject(i);
            if (word != null) {
                words.add(new TagCount(word.optString("word"), word.optInt("count")));
            }
        }
        return words;
    }

    private void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    protected void onCleared() {
        cancel();
    }
}
