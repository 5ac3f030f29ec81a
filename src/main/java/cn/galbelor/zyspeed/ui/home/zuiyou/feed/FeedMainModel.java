/*
 * Keeps the feed screen's post list and followed-member list, filling them from per-user JSON
 * cache files or from FeedApi requests and telling the two bound adapters about each change. Each
 * load is an RxJava chain. Cache file reads and saves run on io scheduler threads, while the lists
 * are changed and LoadCallback is told the outcome on the Android main thread. The top, bottom and
 * member offsets in FeedOffsetStore are shared state: cache reads and network replies update them,
 * and the next fetch sends them back. bindAdapters must run before any load. A missing local feed,
 * or a server reply with no post array or a nonzero goSuggestPage, falls back to loading members.
 */
package cn.galbelor.zyspeed.ui.home.zuiyou.feed;

import android.text.TextUtils;

import cn.galbelor.zyspeed.json.CTypeFactory;
import cn.galbelor.zyspeed.json.account.MemberListJson;
import cn.galbelor.zyspeed.json.feed.FeedPostListJson;
import cn.galbelor.zyspeed.networking.data.MemberInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseResettable;
import unnamed.DensityUtil;
import rx.Observable;
import unnamed.FeedApi;
import unnamed.FeedItemBase;
import unnamed.FeedOffsetStore;
import unnamed.FileDeleter;
import unnamed.FileUtil;
import unnamed.GsonUtils;
import rx.Subscriber;
import unnamed.AccountManager;
import unnamed.ObjectDiskCache;
import unnamed.MemberFollowAdapter;
import unnamed.PostAdapter;
import unnamed.PostVisitable;
import rx.functions.Func1;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Feed mainModel
 */

public class FeedMainModel extends BaseResettable {

    /**
     * Handed to PostAdapter by bindAdapters. In this class it is changed only inside main-thread
     * subscribers, and each change is followed by postAdapter.notifyDataSetChanged().
     */
    private List<PostVisitable> posts = new LinkedList<>();
    /**
     * Handed to MemberFollowAdapter by bindAdapters. Each successful member load clears it and
     * refills it, so it never mixes two member pages.
     */
    private List<MemberInfo> members = new LinkedList<>();
    /**
     * Set only by bindAdapters. Every result handler below calls notifyDataSetChanged on these, so
     * they must be bound before any load delivers a result.
     */
    private PostAdapter postAdapter;
    private MemberFollowAdapter memberAdapter;
    /**
     * One instance serves every fetch made by this model. Its replies are FeedPostListJson or
     * MemberListJson objects.
     */
    private FeedApi feedApi = new FeedApi();

    /**
     * Passes the model's own list objects to the adapters, then keeps the adapters so the load
     * handlers can notify them after changing those lists in place.
     */
    void bindAdapters(MemberFollowAdapter memberAdapter, PostAdapter postAdapter) {
        postAdapter.setPosts(posts);
        memberAdapter.setMembers(members);
        this.memberAdapter = memberAdapter;
        this.postAdapter = postAdapter;
    }

    /**
     * Shows the cached feed for the current user. The file is read and parsed on an io thread, and
     * the posts are applied on the main thread. If there is no usable cache, the work goes to
     * loadLocalMembers instead.
     */
    void loadLocalFeed(final LoadCallback callback) {
        Observable.just(true)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return provideCacheFile((Boolean) o);
                    }

                    // The Boolean is ignored. The path is built by getPostCacheFile.
                    public File provideCacheFile(Boolean upgradeFeed) {
                        return getPostCacheFile();
                    }
                })
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return readPostCache((File) o);
                    }

                    public FeedPostListJson readPostCache(File file) {
                        // Each of the three fallbacks returns null: no file, JSON that cannot be
                        // read, or an empty post array. Each also starts loadLocalMembers from
                        // this io thread. The null then reaches onPostsLoaded, which resets the
                        // stored offsets.
                        if (null != file && file.exists()) {
                            JSONObject jsonObject = FileUtil.readJson(file, ObjectDiskCache.charset.name());
                            if (null == jsonObject) {
                                loadLocalMembers(callback);
                            } else {
                                String string = jsonObject.toString();
                                FeedPostListJson feedPostListJson = GsonUtils.fromJson(string, FeedPostListJson.class);
                                if (null == feedPostListJson ||
                                        null == feedPostListJson.jsonArray ||
                                        0 == feedPostListJson.jsonArray.length()) {
                                    loadLocalMembers(callback);
                                } else {
                                    return feedPostListJson;
                                }
                            }
                        } else {
                            loadLocalMembers(callback);
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FeedPostListJson>() {
                    @Override
                    public void onNext(FeedPostListJson feedPostListJson) {
                        onPostsLoaded(feedPostListJson);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception thrown by the map steps ends here. The cache file is
                        // deleted so the same broken file is not read on the next load. No
                        // callback method is called on this path.
                        try {
                            getPostCacheFile().delete();
                        } catch (Throwable e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    public void onPostsLoaded(FeedPostListJson feedPostListJson) {
                        // Null means the cache was unusable and members are already loading.
                        // Saving 0 for both offsets keeps the next fetchFeed call from sending
                        // positions taken from that cache.
                        if (null == feedPostListJson) {
                            FeedOffsetStore.getInstance().saveTopAndBottomOffsets(0, 0);
                            return;
                        }

                        // The cached page replaces whatever is shown. Its stored up and down
                        // offsets become the positions for the next network fetch. hasMore is
                        // always reported as true for cached posts.
                        posts.clear();
                        List<PostVisitable> postVisitables =
                                CTypeFactory.create(feedPostListJson.jsonArray,
                                        FeedApi.supportTypes, true);
                        posts.addAll(postVisitables);
                        postAdapter.notifyDataSetChanged();
                        FeedOffsetStore.getInstance().saveTopAndBottomOffsets(
                                feedPostListJson.upOffset, feedPostListJson.downOffset);

                        callback.onResult(LoadResultType.POST, true);
                    }
                });
    }

    /**
     * Builds the per-account path from the storage path, then the current user id, then
     * "_post_feed.dat". For example, user 123 gives "<storage>123_post_feed.dat". This is the file
     * that saveFeedPosts writes and deletePostCache removes.
     */
    private File getPostCacheFile() {
        String path = AccountManager.getInstance().getStoragePath() +
                AccountManager.getCurrentUser().getUserId() +
                "_" + "post_feed.dat";
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            return new File(path);
        }
    }

    /**
     * Same scheme as getPostCacheFile, with the suffix "_post_feed_member.dat". saveMembers writes
     * this file and loadLocalMembers reads it.
     */
    private File getMemberCacheFile() {
        String path = AccountManager.getInstance().getStoragePath() +
                AccountManager.getCurrentUser().getUserId()
                + "_" + "post_feed_member.dat";
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            return new File(path);
        }
    }

    /**
     * Reads the member cache on an io thread. Three cases each become an error: a missing file,
     * JSON that cannot be read, or a null or empty list. That error reaches callback.onLoadFailed.
     */
    private void loadLocalMembers(final LoadCallback callback) {
        Observable.create(new Observable.OnSubscribe<MemberListJson>() {
            @Override
            public void call(Subscriber<? super MemberListJson> subscriber) {
                File file = getMemberCacheFile();
                if (null == file || !file.exists()) {
                    subscriber.onError(new Throwable("加载本地数据失败"));
                } else {
                    JSONObject jsonObject = FileUtil.readJson(file, ObjectDiskCache.charset.name());
                    if (null == jsonObject) {
                        subscriber.onError(new Throwable("加载本地数据失败"));
                    } else {
                        String string = jsonObject.toString();
                        MemberListJson listJson = GsonUtils.fromJson(string, MemberListJson.class);
                        if (null == listJson || null == listJson.list || listJson.list.isEmpty()) {
                            subscriber.onError(new Throwable("加载本地数据失败"));
                        } else {
                            subscriber.onNext(listJson);
                            subscriber.onCompleted();
                        }
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onMembersLoaded((MemberListJson) o);
                    }

                    public void onMembersLoaded(MemberListJson memberListJson) {
                        // Restoring the saved offset lets the next loadMembers request continue
                        // after the cached members. The list is then replaced, and MEMBER is
                        // reported with hasMore false.
                        FeedOffsetStore.getInstance().saveMemberOffset(memberListJson.offset);
                        members.clear();
                        members.addAll(memberListJson.list);
                        memberAdapter.notifyDataSetChanged();

                        callback.onResult(LoadResultType.MEMBER, false);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onLoadError((Throwable) o);
                    }

                    public void onLoadError(Throwable throwable) {
                        callback.onLoadFailed();
                    }
                });
    }

    /**
     * Merges a fetched page into the on-disk post cache and rewrites the file. It subscribes its
     * own chain on an io thread and returns at once, so the write finishes after the caller has
     * moved on. Any exception ends in the empty onError and is dropped.
     */
    private void saveFeedPosts(final FeedPostListJson feedPostListJson, final boolean insertedToTop) {

        Observable.just(true)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return writePostCache((Boolean) o);
                    }

                    public Object writePostCache(Boolean ignored) {
                        File file = getPostCacheFile();

                        // A missing or unreadable file gives null. That null and each later null
                        // field are replaced with empty values, so the first save starts from an
                        // empty item list.
                        JSONObject cacheJsonObject = FileUtil.readJson(file,
                                ObjectDiskCache.charset.name());

                        if (null == cacheJsonObject) {
                            cacheJsonObject = new JSONObject();
                        }

                        FeedPostListJson cacheFeedPostListJson =
                                GsonUtils.fromJson(
                                        cacheJsonObject.toString(), FeedPostListJson.class);

                        if (null == cacheFeedPostListJson) {
                            cacheFeedPostListJson = new FeedPostListJson();
                        }

                        if (cacheFeedPostListJson.jsonArray == null) {
                            cacheFeedPostListJson.jsonArray = new JSONArray();
                        }

                        // Both the cached array and the new array become item lists, so they can
                        // be merged in order and then capped as objects.
                        List<PostVisitable> cacheFeedItems = CTypeFactory.create(
                                cacheFeedPostListJson.jsonArray, FeedApi.supportTypes, false);

                        List<PostVisitable> moreFeedItems = CTypeFactory.create(
                                feedPostListJson.jsonArray, FeedApi.supportTypes, false);

                        // A newer page goes in front and brings the new top offset. An older page
                        // goes at the end and leaves upOffset as it was.
                        if (insertedToTop) {
                            cacheFeedItems.addAll(0, moreFeedItems);
                            cacheFeedPostListJson.upOffset = feedPostListJson.upOffset;
                        } else {
                            cacheFeedItems.addAll(moreFeedItems);
                        }

                        // keep at most 200 items in the cache
                        cacheFeedPostListJson.jsonArray =
                                CTypeFactory.serialize(cacheFeedItems, 200);
                        // If the cap dropped entries, the list is rebuilt from what was actually
                        // serialized, so the bottom offset below matches the file. For example,
                        // 150 cached plus 80 new gives 230 items. Only 200 are written, the
                        // lengths differ, and downOffset comes from the last of the 200 kept
                        // items.
                        if (cacheFeedPostListJson.jsonArray.length() != cacheFeedItems.size()) {
                            cacheFeedItems = CTypeFactory.create(
                                    cacheFeedPostListJson.jsonArray, FeedApi.supportTypes, false);
                        }

                        // The bottom offset is the createTime of the last stored item, or 0 for an
                        // empty cache, so every cached item must be a FeedItemBase. more is always
                        // stored as 1.
                        cacheFeedPostListJson.downOffset = cacheFeedItems.isEmpty() ? 0 :
                                ((FeedItemBase) cacheFeedItems.get(cacheFeedItems.size() - 1)).getCreateTime();
                        cacheFeedPostListJson.more = 1;

                        String jsonString = GsonUtils.toJson(cacheFeedPostListJson);

                        // A JSONException here is only printed, and this save ends without
                        // reporting anything.
                        try {
                            FileUtil.writeJson(new JSONObject(jsonString), file, ObjectDiskCache.charset.name());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
    }

    /**
     * Overwrites the member cache with the given list and offset, on its own io chain. The old
     * file is read only to reuse its parsed object, because its list is cleared before the new
     * members are added. Exceptions are dropped by the empty onError.
     */
    private void saveMembers(final MemberListJson memberListJson) {
        Observable.just(true)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return writeMemberCache((Boolean) o);
                    }

                    public Object writeMemberCache(Boolean upgradeFeed) {
                        File file = getMemberCacheFile();
                        JSONObject cacheJsonObject = FileUtil.readJson(file,
                                ObjectDiskCache.charset.name());
                        if (null == cacheJsonObject) {
                            cacheJsonObject = new JSONObject();
                        }

                        MemberListJson cacheMemberListJson = GsonUtils.fromJson(
                                cacheJsonObject.toString(), MemberListJson.class);

                        if (null == cacheMemberListJson) {
                            cacheMemberListJson = new MemberListJson();
                        }

                        if (null == cacheMemberListJson.list) {
                            cacheMemberListJson.list = new ArrayList<>();
                        }

                        cacheMemberListJson.list.clear();
                        cacheMemberListJson.list.addAll(memberListJson.list);
                        cacheMemberListJson.offset = memberListJson.offset;


                        String jsonString = GsonUtils.toJson(cacheMemberListJson);

                        try {
                            FileUtil.writeJson(new JSONObject(jsonString), file, ObjectDiskCache.charset.name());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
    }

    /**
     * Deletes on the caller's thread before returning. So a saveFeedPosts call started right after
     * it finds no file and builds the cache from the new page alone. An IOException is only
     * printed.
     */
    private void deletePostCache() {
        File file = getPostCacheFile();
        if (null == file || !file.exists()) {
            return;
        }
        try {
            FileDeleter.delete(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a page in the given direction. It sends 1 or 0 for gotoDetailImmediately, plus the
     * stored bottom and top offsets. The reply is filtered, cached and then applied to posts on
     * the main thread. No subscribeOn is set here, so the map steps run on whichever thread
     * fetchFeed emits on.
     */
    void loadFeedPage(
            final String direction, boolean gotoDetailImmediately,
            final LoadCallback callback) {
        feedApi.fetchFeed(gotoDetailImmediately ? 1 : 0, direction,
                FeedOffsetStore.getInstance().getBottomOffset(),
                FeedOffsetStore.getInstance().getTopOffset())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return filterFeedPage((FeedPostListJson) o);
                    }

                    public FeedPostListJson filterFeedPage(FeedPostListJson feedPostListJson) {
                        // This case is a reply with no post array or with a nonzero goSuggestPage.
                        // The stored offsets and the post cache are cleared, and members are
                        // loaded with keepPosts false, so a failed member load also clears the
                        // shown posts. Returning null makes the later steps skip this reply.
                        if (null == feedPostListJson ||
                                null == feedPostListJson.jsonArray ||
                                feedPostListJson.goSuggestPage != 0) {
                            FeedOffsetStore.getInstance().saveTopAndBottomOffsets(0, 0);
                            deletePostCache();

                            loadMembers(false, callback);
                            return null;
                        } else {
                            // Set on the adapter's static field whenever a reply with a post array
                            // passes the filter, even an empty one.
                            MemberFollowAdapter.firstRefreshTip = true;
                            return feedPostListJson;
                        }
                    }
                })
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return applyFeedPage((FeedPostListJson) o);
                    }

                    public FeedPostListJson applyFeedPage(FeedPostListJson feedPostListJson) {
                        if (null == feedPostListJson) {
                            return null;
                        } else if (0 == feedPostListJson.jsonArray.length()) {
                            return feedPostListJson;
                        }

                        // When more is 0, the page joins the existing cache at the top, only the
                        // top offset changes, and -1 is passed for the bottom. Any other value
                        // deletes the cache first, so the file is rebuilt from this page alone,
                        // and both offsets are stored from the reply.
                        if (feedPostListJson.more == 0) {
                            saveFeedPosts(feedPostListJson, true);
                            FeedOffsetStore.getInstance().saveTopAndBottomOffsets(
                                    feedPostListJson.upOffset, -1);
                        } else {
                            deletePostCache();
                            saveFeedPosts(feedPostListJson, true);
                            FeedOffsetStore.getInstance().saveTopAndBottomOffsets(
                                    feedPostListJson.upOffset, feedPostListJson.downOffset);
                        }
                        return feedPostListJson;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onFeedLoaded((FeedPostListJson) o);
                    }

                    public void onFeedLoaded(FeedPostListJson feedPostListJson) {
                        if (null == feedPostListJson) {
                            return;
                        }

                        List<PostVisitable> postVisitables =
                                CTypeFactory.create(feedPostListJson.jsonArray,
                                        FeedApi.supportTypes, false);
                        // Mirrors applyFeedPage. When more is 0, the page is put above the shown
                        // posts. Any other value replaces them. hasMore is true only when more is
                        // exactly 1, so more = 2 replaces the list but reports no further pages.
                        if (feedPostListJson.more == 0) {
                            posts.addAll(0, postVisitables);
                        } else {
                            posts.clear();
                            posts.addAll(postVisitables);
                        }
                        postAdapter.notifyDataSetChanged();
                        // onPostCountReceived is called only on this load path, always before
                        // onResult, with the number of posts in this reply.
                        callback.onPostCountReceived(feedPostListJson.jsonArray.length());
                        callback.onResult(LoadResultType.POST, feedPostListJson.more == 1);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onLoadError((Throwable) o);
                    }

                    // Network or mapping failures go to DensityUtil.handleError first. The
                    // callback then gets onLoadFailed, and the shown lists and stored offsets are
                    // left as they were.
                    public void onLoadError(Throwable throwable) {
                        DensityUtil.handleError(throwable);
                        callback.onLoadFailed();
                    }
                });
    }

    /**
     * Fetches older posts. It always sends 0 for the immediate-detail flag and "up" as the
     * direction, with the same stored bottom and top offsets as loadFeedPage.
     */
    void loadMoreFeed(final LoadCallback callback) {
        feedApi.fetchFeed(0, "up",
                FeedOffsetStore.getInstance().getBottomOffset(),
                FeedOffsetStore.getInstance().getTopOffset())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return saveMorePosts((FeedPostListJson) o);
                    }

                    public FeedPostListJson saveMorePosts(FeedPostListJson feedPostListJson) {
                        if (null == feedPostListJson || null == feedPostListJson.jsonArray) {
                            return null;
                        }

                        // The page is appended to the cache even when it is empty, which still
                        // rewrites the file. The bottom offset moves only when posts arrived, and
                        // -1 is passed for the top.
                        saveFeedPosts(feedPostListJson, false);
                        if (feedPostListJson.jsonArray.length() > 0) {
                            FeedOffsetStore.getInstance().saveTopAndBottomOffsets(-1, feedPostListJson.downOffset);
                        }

                        return feedPostListJson;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onMorePostsLoaded((FeedPostListJson) o);
                    }

                    // A null here comes from a reply with no post array and counts as a failure.
                    // Otherwise the posts are appended below the shown ones, including an empty
                    // page, which adds nothing.
                    public void onMorePostsLoaded(FeedPostListJson feedPostListJson) {
                        if (null == feedPostListJson) {
                            callback.onLoadFailed();
                        } else {
                            List<PostVisitable> postVisitables =
                                    CTypeFactory.create(feedPostListJson.jsonArray,
                                            FeedApi.supportTypes, false);
                            posts.addAll(postVisitables);
                            postAdapter.notifyDataSetChanged();
                            callback.onResult(LoadResultType.POST, feedPostListJson.more == 1);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onLoadError((Throwable) o);
                    }

                    // Same handling as loadFeedPage: DensityUtil.handleError, then onLoadFailed,
                    // with posts left unchanged.
                    public void onLoadError(Throwable throwable) {
                        DensityUtil.handleError(throwable);
                        callback.onLoadFailed();
                    }
                });
    }

    /**
     * Fetches the next member page from the stored member offset. That offset is read once, before
     * the request, and the chain uses it to compute the new one.
     */
    void loadMembers(final boolean keepPosts, final LoadCallback callback) {
        final long offset = FeedOffsetStore.getInstance().getMemberOffset();
        feedApi.fetchMembers(offset)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return mapMembers((MemberListJson) o);
                    }

                    public MemberListJson mapMembers(MemberListJson memberListJson) {
                        if (null == memberListJson ||
                                null == memberListJson.list ||
                                memberListJson.list.isEmpty()) {
                            return null;
                        } else {
                            // The offset counts the members fetched so far. For example, starting
                            // at 20 with 10 returned gives 30, which is saved in FeedOffsetStore
                            // and in the cache that saveMembers writes.
                            long newOffset = offset + memberListJson.list.size();
                            FeedOffsetStore.getInstance().saveMemberOffset(newOffset);
                            memberListJson.offset = newOffset;
                            saveMembers(memberListJson);
                            return memberListJson;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onMembersLoaded((MemberListJson) o);
                    }

                    public void onMembersLoaded(MemberListJson memberListJson) {
                        // A null or empty member list counts as a failure. With keepPosts false,
                        // as in the loadFeedPage fallback, the posts are also cleared and the
                        // adapter is notified before onLoadFailed.
                        if (null == memberListJson) {
                            if (!keepPosts) {
                                posts.clear();
                                postAdapter.notifyDataSetChanged();
                            }
                            callback.onLoadFailed();
                        } else {
                            members.clear();
                            members.addAll(memberListJson.list);
                            memberAdapter.notifyDataSetChanged();
                            callback.onResult(LoadResultType.MEMBER, false);
                        }

                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onLoadError((Throwable) o);
                    }

                    // Request or mapping exceptions go to DensityUtil.handleError, then to
                    // onLoadFailed. Unlike an empty reply, this path leaves the posts unchanged
                    // whatever keepPosts is.
                    public void onLoadError(Throwable throwable) {
                        DensityUtil.handleError(throwable);
                        callback.onLoadFailed();
                    }
                });
    }

    /**
     * Receives every load outcome on the main thread. onResult names which list changed. Every
     * MEMBER result passes hasMore false, and POST results pass the server's more flag or true for
     * cached posts.
     */
    interface LoadCallback {
        void onResult(LoadResultType type, boolean hasMore);

        void onLoadFailed();

        void onPostCountReceived(int count);
    }

    /**
     * Tells LoadCallback.onResult whether the posts or the members were just replaced or extended.
     */
    enum LoadResultType {
        POST,
        MEMBER
    }

}
