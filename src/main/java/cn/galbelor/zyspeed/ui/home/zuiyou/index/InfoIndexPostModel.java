/*
 * Loads a tab's posts straight into the IndexPostAdapter it was given, then reports through
 * Callback. Each request's offset is the create time of the newest listed post for a refresh, or
 * of the oldest for loading more, computed by edgeTime from what the adapter holds. Refreshed
 * posts go on top in server order, and older ones go at the end.
 */
package cn.galbelor.zyspeed.ui.home.zuiyou.index;

import cn.galbelor.zyspeed.ad.FeedAds;
import cn.galbelor.zyspeed.api.feed.FeedService;
import cn.galbelor.zyspeed.background.data.tag.NavigatorTag;
import cn.galbelor.zyspeed.json.CTypeFactory;
import cn.galbelor.zyspeed.json.recommend.IndexPostJson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.AccountManager;
import unnamed.ApiClient;
import unnamed.CommentApi;
import unnamed.FeedItemBase;
import unnamed.IndexPostAdapter;
import unnamed.PostVisitable;

/**
 * The posts of one home tab: a refresh brings the server's posts newer than the newest shown
 * ones (the first load, the newest page), loading more brings older ones.
 */
public class InfoIndexPostModel {

    public interface Callback {
        /** count is how many posts came; hasMore whether older ones follow. */
        void onLoaded(boolean refresh, int count, boolean hasMore);

        void onFailed(boolean refresh, Throwable throwable);
    }

    /**
     * Sent as c_types and also passed to the parser, so the request and the parsing use the same
     * types.
     */
    private static final JSONArray SUPPORT_TYPES = new JSONArray().put(1);

    private final FeedService service = ApiClient.create(FeedService.class);
    private final NavigatorTag tag;
    private final IndexPostAdapter adapter;

    public InfoIndexPostModel(NavigatorTag tag, IndexPostAdapter adapter) {
        this.tag = tag;
        this.adapter = adapter;
    }

    /**
     * Whether the home screen asks a first-launch member for gender and age: while the member's
     * gender is unknown.
     */
    public static boolean needSelectInfo() {
        // Reads the current account's member info on every call; only gender 0 answers true.
        return AccountManager.getAccount().getMemberInfo().gender == 0;
    }

    public void refresh(Callback callback) {
        load(true, callback);
    }

    public void loadMore(Callback callback) {
        load(false, callback);
    }

    private long edgeTime(boolean newest) {
        // For example, items with create times 100, 300 and 200 give 300 for newest and 100 for
        // oldest. With no FeedItemBase item the result is 0.
        List<PostVisitable> posts = adapter.getPosts();
        long time = 0;
        for (PostVisitable post : posts) {
            if (post instanceof FeedItemBase) {
                long ct = ((FeedItemBase) post).getCreateTime();
                // A time of 0 means nothing has been picked yet, so the first FeedItemBase always
                // sets it; items of other kinds are skipped.
                if (time == 0 || (newest ? ct > time : ct < time)) {
                    time = ct;
                }
            }
        }
        return time;
    }

    private void load(final boolean refresh, final Callback callback) {
        // A null tag falls back to filter "index" and an empty tab string. A refresh sends
        // direction down with the newest time, and loading more sends up with the oldest.
        JSONObject body = CommentApi.body("filter", tag == null ? "index" : tag.ename,
                "tab", tag == null ? "" : tag.name,
                "direction", refresh ? "down" : "up",
                "offset", edgeTime(refresh),
                "c_types", SUPPORT_TYPES);
        service.getIndexPosts(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IndexPostJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailed(refresh, e);
                    }

                    @Override
                    public void onNext(IndexPostJson json) {
                        List<PostVisitable> posts = CTypeFactory.create(json.jsonArray, SUPPORT_TYPES, false);
                        // Ads go into the list before it is counted, so count in onLoaded includes
                        // whatever FeedAds.insert added.
                        FeedAds.insert(posts);
                        if (refresh) {
                            // With nothing listed, the page replaces the adapter's content
                            // outright.
                            if (adapter.getPosts().isEmpty()) {
                                adapter.replacePosts(posts);
                            } else {
                                // Inserting at 0 from last to first keeps server order on top: A,
                                // B, C go in as C, then B, then A, leaving A, B, C above the older
                                // posts.
                                for (int i = posts.size() - 1; i >= 0; i--) {
                                    adapter.insertPost(0, posts.get(i));
                                }
                            }
                        } else {
                            adapter.appendPosts(posts);
                        }
                        // hasMore is true only when more equals 1.
                        callback.onLoaded(refresh, posts.size(), json.more == 1);
                    }
                });
    }
}
