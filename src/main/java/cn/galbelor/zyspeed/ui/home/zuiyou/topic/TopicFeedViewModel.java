/*
 * Loads the topic feed for the signed-in account and hands it to a Listener as lists of FeedItem
 * rows. Each list holds a header row, then followed-topic or recommended-topic rows, then an
 * optional footer, and can also carry posts from followed topics. On the first loadFeed call, the
 * stored response is read from a per-user disk file and shown before the network request is made,
 * and every response the network emits is written back to that file. fetchFeed turns a response
 * into rows with buildFeedItems and, when stats are wanted and a grouped topic row is present,
 * chains into fetchPosts to append posts. The remaining public methods edit or reorder rows
 * already held by a FeedAdapter, using the footer row as a position marker.
 */
package cn.galbelor.zyspeed.ui.home.zuiyou.topic;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.api.topic.TopicService;
import cn.galbelor.zyspeed.background.data.tag.NavigatorTag;
import cn.galbelor.zyspeed.json.CTypeFactory;
import cn.galbelor.zyspeed.json.recommend.IndexPostJson;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.home.zuiyou.topic.entity.TopicFeedResult;

import com.izuiyou.gemini.entity.ABIndexFollowTopic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.BaseResettable;
import unnamed.DebugLog;
import unnamed.DiagnosisManager;
import rx.Observable;
import unnamed.FeedAdapter;
import unnamed.FeedItem;
import unnamed.FeedOffsetStore;
import unnamed.FollowTopicLoader;
import rx.Subscriber;
import unnamed.ObjectDiskCache;
import unnamed.PostVisitable;
import rx.functions.Func1;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import unnamed.AccountManager;
import unnamed.ToastUtil;

public class TopicFeedViewModel extends BaseResettable {

    /**
     * Receives every result; each callback checks it for null, so results are dropped while no
     * listener is set.
     */
    private Listener listener;
    /**
     * Content-type codes sent as "c_types" with the feed request and the follow-topic request, and
     * passed to CTypeFactory.create when posts are parsed.
     */
    private JSONArray supportTypes;
    /**
     * Assigned on every loadFeed call and read by fetchFeed when it writes the response, so
     * fetchFeed depends on loadFeed having run first.
     */
    private String cacheFileName;
    /**
     * fetchPosts reads its name, so it must be set before refreshPosts or any load that reaches
     * fetchPosts.
     */
    private NavigatorTag navigatorTag;
    /**
     * Created on the first fetchPosts call and reused by later calls.
     */
    private FollowTopicLoader followTopicLoader;
    /**
     * Cleared by the first loadFeed, so only that call reads the disk cache.
     */
    private boolean firstLoad = true;

    /**
     * onFeedLoaded receives a whole row list. onFeedRefreshed receives only the post rows produced
     * by refreshPosts, or null with success false.
     */
    public interface Listener {
        void onFeedLoaded(boolean fromCache, List<FeedItem> itemList, boolean hasResult, boolean isLoadMore);
        void onFeedRefreshed(List<FeedItem> itemList, boolean success);
    }

    /**
     * Fixes the four content-type codes that both requests send.
     */
    public TopicFeedViewModel() {
        supportTypes = new JSONArray();
        supportTypes.put(1);
        supportTypes.put(2);
        supportTypes.put(9);
        supportTypes.put(12);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setNavigatorTag(NavigatorTag navigatorTag) {
        this.navigatorTag = navigatorTag;
    }

    /**
     * Picks a fallback list, optionally shows cached rows, then requests fresh rows. The fallback
     * is the FeedItems taken from the adapter's first two rows; it stays empty when the adapter is
     * null or has fewer than two rows.
     */
    public void loadFeed(final String direction, final boolean hasData, final boolean needStats, final FeedAdapter adapter) {
        // Recomputed on each call from the current user id, so each account reads and writes its
        // own cache file.
        cacheFileName = AccountManager.getInstance().getUserId() + "_topic_feed_cache.dat";
        final List<FeedItem> feedList = new ArrayList<>();
        if (adapter != null) {
            List<FeedItem> items = adapter.getItems();
            if (items != null && items.size() >= 2) {
                feedList.add(items.get(0).getFeedItem());
                feedList.add(items.get(1).getFeedItem());
            }
        }
        if (firstLoad) {
            firstLoad = false;
            // A null cached result maps to an empty list, which sends onNext down the fallback
            // branch.
            ObjectDiskCache.getAsync(cacheFileName, TopicFeedResult.class).map(new Func1<TopicFeedResult, List<FeedItem>>() {
                @Override
                public List<FeedItem> call(TopicFeedResult result) {
                    if (result == null) {
                        return Collections.emptyList();
                    }
                    return buildFeedItems(result, needStats);
                }
            }).subscribe(new Subscriber<List<FeedItem>>() {
                @Override
                public void onNext(List<FeedItem> items) {
                    // Cached rows are shown at once with hasResult and isLoadMore false. They then
                    // replace the adapter rows as the list fetchFeed falls back to if the network
                    // fails.
                    if (items != null && !items.isEmpty()) {
                        if (listener != null) {
                            listener.onFeedLoaded(!items.isEmpty(), items, false, false);
                        }
                        fetchFeed(direction, hasData, needStats, items);
                    } else {
                        fetchFeed(direction, hasData, needStats, feedList);
                    }
                }

                // A failed cache read is reported but does not stop the network request.
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    ToastUtil.showError(e);
                    fetchFeed(direction, hasData, needStats, feedList);
                }

                @Override
                public void onCompleted() {

                }
            });
        } else {
            // Later calls skip the cache and fall back to the two adapter rows.
            fetchFeed(direction, hasData, needStats, feedList);
        }
    }

    /**
     * Sends the direction, content types and the three offsets held by FeedOffsetStore, then
     * builds rows from the reply. cacheList is what the listener gets if the request fails.
     */
    public void fetchFeed(final String direction, final boolean hasData, final boolean needStats, final List<FeedItem> cacheList) {
        JSONObject json = new JSONObject();
        try {
            json.put("direction", direction);
            json.put("c_types", supportTypes);
            json.put("up_offset", FeedOffsetStore.getInstance().getTopOffset());
            json.put("down_offset", FeedOffsetStore.getInstance().getBottomOffset());
            json.put("suggest_offset", FeedOffsetStore.getInstance().getMemberOffset());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.create(TopicService.class)
                .getTopicFeed(json)
                .map(new Func1<TopicFeedResult, TopicFeedResult>() {
                    @Override
                    public TopicFeedResult call(TopicFeedResult topicFeedResult) {
                        // The raw response is stored before rows are built, so the next first
                        // loadFeed can show it.
                        ObjectDiskCache.putValue(cacheFileName, topicFeedResult);
                        return topicFeedResult;
                    }
                })
                .map(new Func1<TopicFeedResult, List<FeedItem>>() {
                    @Override
                    public List<FeedItem> call(TopicFeedResult result) {
                        return buildFeedItems(result, needStats);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FeedItem>>() {
                    @Override
                    public void onNext(List<FeedItem> items) {
                        DebugLog.log(items);
                        // Posts are fetched only when needStats and hasData are both set and the
                        // rows contain a grouped topic row with topics. That branch adds no
                        // footer. Otherwise a footer is ensured and the rows are delivered with
                        // fromCache true.
                        if (needStats && hasData && items != null && !items.isEmpty() && hasAttentionTopics(items)) {
                            fetchPosts(true, direction, items);
                        } else if (listener != null) {
                            appendFooter(items);
                            listener.onFeedLoaded(true, items, false, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtil.showError(e);
                        // On failure the fallback list takes the same two routes. It may be cached
                        // rows, two adapter rows or an empty list, and the first argument is true
                        // whenever it is non-null.
                        if (needStats && hasData && cacheList != null && !cacheList.isEmpty() && hasAttentionTopics(cacheList)) {
                            fetchPosts(true, direction, cacheList);
                        } else if (listener != null) {
                            appendFooter(cacheList);
                            listener.onFeedLoaded(cacheList != null, cacheList, false, false);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                });
    }

    /**
     * Fetches posts without a base list; the result arrives through onFeedRefreshed rather than
     * onFeedLoaded.
     */
    public void refreshPosts(final String direction) {
        fetchPosts(false, direction, null);
    }

    /**
     * With appendPosts true, the posts are added to the end of items and the whole list is
     * delivered as a load-more. With it false, only the post rows go to onFeedRefreshed.
     */
    private void fetchPosts(final boolean appendPosts, final String direction, final List<FeedItem> items) {
        if (followTopicLoader == null) {
            followTopicLoader = new FollowTopicLoader();
        }
        // The request runs on the io scheduler, and the results are delivered on the main thread.
        followTopicLoader.load(supportTypes, "follow-topic", 0, navigatorTag.name, direction)
                .subscribeOn(Schedulers.io())
                .map(new Func1<IndexPostJson, List<PostVisitable>>() {
                    @Override
                    public List<PostVisitable> call(IndexPostJson post) {
                        // A null or empty response becomes an empty list, so it reaches onNext
                        // instead of onError.
                        if (post == null || post.jsonArray == null || post.jsonArray.length() == 0) {
                            return new ArrayList<>();
                        }
                        return CTypeFactory.create(post.jsonArray, supportTypes, false);
                    }
                })
                .map(new Func1<List<PostVisitable>, List<FeedItem>>() {
                    @Override
                    public List<FeedItem> call(List<PostVisitable> postVisitables) {
                        List<FeedItem> itemList = new ArrayList<>();
                        if (postVisitables != null && !postVisitables.isEmpty()) {
                            for (PostVisitable item : postVisitables) {
                                FeedItem feedItem = new FeedItem();
                                // Each parsed post is wrapped in its own row using the post
                                // layout.
                                feedItem.viewType = R.layout.item_topic_feed_post;
                                feedItem.post = item;
                                itemList.add(feedItem);
                            }
                        }
                        return itemList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FeedItem>>() {
                    @Override
                    public void onNext(List<FeedItem> list) {
                        if (listener != null) {
                            // The caller's list is changed in place. For example, 0 posts leave
                            // items unchanged and are delivered with hasResult false, while 3
                            // posts grow it by 3 with hasResult true.
                            if (appendPosts) {
                                boolean hasResult = (list != null) && !list.isEmpty();
                                if (hasResult) {
                                    items.addAll(list);
                                }
                                listener.onFeedLoaded(true, items, hasResult, true);
                            } else {
                                listener.onFeedRefreshed(list, true);
                            }
                        }
                    }

                    // In append mode the base rows are still delivered so the topics stay visible.
                    // A refresh reports failure with a null list.
                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            if (appendPosts) {
                                listener.onFeedLoaded(true, items, false, true);
                            } else {
                                listener.onFeedRefreshed(null, false);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Builds the row list for one response. With 3 followed topics and needStats false, the list
     * is header, 3 single topic rows, footer (5 rows). With needStats true it is header plus one
     * grouped row holding all 3 (2 rows, no footer). With no followed topics but 4 recommended
     * ones, it is header, 4 rec rows, footer.
     */
    private ArrayList<FeedItem> buildFeedItems(TopicFeedResult result, boolean needStats) {
        ArrayList<FeedItem> items = new ArrayList<>();

        FeedItem headItem = new FeedItem();
        headItem.viewType = R.layout.item_topic_feed_header;
        headItem.members = result.members;
        headItem.status = result.status;
        // Set from the followed list only; recommended topics do not count.
        headItem.hasTopics = (result.list != null && result.list.size() > 0);
        items.add(headItem);

        if (result.list != null && !result.list.isEmpty()) {
            if (needStats) {
                FeedItem item = new FeedItem();
                // True only when the server sends more as exactly 1.
                item.more = (result.more == 1);
                item.topics = result.list;
                item.viewType = R.layout.view_item_topic_item_attention_v2;
                items.add(item);
            } else {
                for (TopicInfoBean topic : result.list) {
                    FeedItem item = new FeedItem();
                    item.topic = topic;
                    item.viewType = R.layout.view_item_topic_item_attention;
                    items.add(item);
                }
            }
        } else if (result.rec_list != null && !result.rec_list.isEmpty()) {
            for (TopicInfoBean topic : result.rec_list) {
                FeedItem item = new FeedItem();
                item.topic = topic;
                item.viewType = R.layout.item_topic_feed_rec;
                items.add(item);
            }
        }

        // With needStats, fetchFeed decides whether a footer is added, because no footer is added
        // when posts are appended.
        if (!needStats) {
            appendFooter(items);
        }

        return items;
    }

    /**
     * Adds at most one footer, at the end, and leaves a list that already has one unchanged; a
     * null list is ignored.
     */
    private void appendFooter(List<FeedItem> items) {
        if (items == null) {
            return;
        }
        boolean hasFooter = false;
        for (FeedItem item : items) {
            hasFooter = item.viewType == R.layout.item_topic_attention_footer;
            if (hasFooter) {
                break;
            }
        }
        if (!hasFooter) {
            FeedItem item = new FeedItem();
            item.viewType = R.layout.item_topic_attention_footer;
            items.add(item);
        }
    }

    /**
     * Only the first grouped topic row is checked. The result is true when that row's topic list
     * is non-empty, and false when there is no such row.
     */
    private boolean hasAttentionTopics(List<FeedItem> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        if (items != null && !items.isEmpty()) {
            for (FeedItem item : items) {
                if (item.viewType == R.layout.view_item_topic_item_attention_v2) {
                    return (item.topics != null) && !item.topics.isEmpty();
                }
            }
        }
        return false;
    }

    /**
     * Inserts a single topic row just before the footer, so it joins the followed-topic rows.
     * Nothing changes when a single topic row with the same id already exists, or when the footer
     * is missing or at index 0. For example, [header, A, B, footer] gives footerPosition 3, so the
     * new row goes to 3 and the footer moves to 4.
     */
    public void addAttentionTopic(FeedAdapter adapter, TopicInfoBean topicInfoBean) {
        final long topicId = topicInfoBean.topicID;
        final ArrayList<FeedItem> items = adapter.getItems();
        int footerPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            FeedItem item = items.get(i);
            if (item.viewType == R.layout.item_topic_attention_footer) {
                footerPosition = i;
            } else if (item.viewType == R.layout.view_item_topic_item_attention) {
                if (item.topic.topicID == topicId) {
                    return;
                }
            }
        }
        if (footerPosition > 0) {
            FeedItem item = new FeedItem();
            item.topic = topicInfoBean;
            item.viewType = R.layout.view_item_topic_item_attention;
            adapter.insert(footerPosition, item);
        }
    }

    /**
     * Finds the footer and the single topic row for this id. It also sets atted to 0 on every
     * matching topic inside recommended rows, both the row's own topic and its recommend list, so
     * those rows show the topic as not followed.
     */
    public void removeAttentionTopic(FeedAdapter adapter, TopicInfoBean topicInfoBean) {
        final long topicId = topicInfoBean.topicID;
        final ArrayList<FeedItem> items = adapter.getItems();
        int footerPosition = -1;
        FeedItem footerItem = null;
        int attentionPosition = -1;
        FeedItem attentionItem = null;
        for (int i = 0; i < items.size(); i++) {
            FeedItem item = items.get(i);
            if (item.viewType == R.layout.item_topic_attention_footer) {
                footerPosition = i;
                footerItem = item;
            }
            if (item.viewType == R.layout.view_item_topic_item_attention) {
                if (item.topic.topicID == topicId) {
                    attentionPosition = i;
                    attentionItem = item;
                }
            }
            if (item.viewType == R.layout.item_topic_feed_rec) {
                if (item.topic != null && item.topic.topicID == topicId) {
                    item.topic.atted = 0;
                }
                if (item.recommend != null && item.recommend.list != null && !item.recommend.list.isEmpty()) {
                    for (TopicInfoBean topic : item.recommend.list) {
                        if (topic.topicID == topicId) {
                            topic.atted = 0;
                        }
                    }
                }
            }
        }
        // Index 0 is the header, so a positive index means a matching topic row was found.
        if (attentionPosition > 0) {
            // Footer at index 2 means the removed topic was the only followed one
            if (footerPosition == 2) {
                // Both rows are removed from the adapter's list directly, so notifyDataSetChanged
                // has to follow to redraw.
                items.remove(attentionItem);
                items.remove(footerItem);
                adapter.notifyDataSetChanged();
                // For example, [header, A, footer] becomes [header], size 1, so the feed is
                // reloaded downward with hasData true. Stats are requested only when the remote
                // flag is on and the user is not logged in.
                if (items.size() < 2) {
                    ABIndexFollowTopic ab = DiagnosisManager.getConfig("zy_android_follow_topic_flow_new_style", ABIndexFollowTopic.class);
                    boolean needsInformation = ab != null ? ab.follow_topic_enable : false;
                    loadFeed("down", true, needsInformation && !AccountManager.getInstance().isLoggedIn(), adapter);
                }
            } else {
                // Other followed rows remain, so only the matched row is removed and the footer
                // stays.
                adapter.delete(attentionPosition);
            }
        }
    }

    /**
     * Sorts the rows between the header at index 0 and the first footer by top_time, largest
     * first, on the computation scheduler, and returns a new list on the main thread. For example,
     * top_time 5, 9, 0 becomes 9, 5, 0, and equal values keep their order because Collections.sort
     * is stable. The list needs a footer at index 1 or later, and every row before the footer
     * except the header needs a non-null topic. Errors reach an empty onError, so the callback is
     * not called.
     */
    public void sortTopics(final ArrayList<FeedItem> items, final Action1<List<FeedItem>> callback) {
        Observable.just(items)
                .map(new Func1<List<FeedItem>, List<FeedItem>>() {
                    @Override
                    public List<FeedItem> call(List<FeedItem> feedItems) {
                        Comparator comparator = new Comparator<FeedItem>() {
                            @Override
                            public int compare(FeedItem lhs, FeedItem rhs) {
                                return compareTopTime(lhs, rhs);
                            }

                            public int compareTopTime(FeedItem lhs, FeedItem rhs) {
                                TopicInfoBean left = lhs.topic;
                                TopicInfoBean right = rhs.topic;
                                if (left.top_time > right.top_time) {
                                    return -1;
                                }
                                if (left.top_time < right.top_time) {
                                    return 1;
                                }
                                return 0;
                            }
                        };

                        // Only the first footer found marks the end of the sorted range.
                        int footerPosition = -1;
                        for (int i = 0; i < feedItems.size(); i++) {
                            FeedItem item = feedItems.get(i);
                            if (item.viewType == R.layout.item_topic_attention_footer) {
                                footerPosition = i;
                                break;
                            }
                        }
                        // These are subList views backed by feedItems, so sorting middleItems also
                        // reorders the caller's list before the copy is built.
                        List<FeedItem> headItems = feedItems.subList(0, 1);
                        List<FeedItem> middleItems = feedItems.subList(1, footerPosition);
                        List<FeedItem> footerItems = feedItems.subList(footerPosition, feedItems.size());
                        Collections.sort(middleItems, comparator);
                        ArrayList<FeedItem> list = new ArrayList<>();
                        list.addAll(headItems);
                        list.addAll(middleItems);
                        list.addAll(footerItems);
                        return list;
                    }
                }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FeedItem>>() {
                    @Override
                    public void onNext(List<FeedItem> feedItems) {
                        if (callback != null) {
                            callback.call(feedItems);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

}
