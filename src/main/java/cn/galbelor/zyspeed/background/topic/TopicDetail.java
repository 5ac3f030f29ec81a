/*
 * Made for one topic id and filled by query. query builds a body from the topic id, cursor, part
 * and origin, asks the topic service, and on the main thread folds the answer into the public
 * fields through apply before telling the listener. Every field but the posts is replaced by each
 * answer. topicPosts is cleared on a cursor of 0 and otherwise grows page by page, while the
 * listener receives only the page just loaded.
 */
package cn.galbelor.zyspeed.background.topic;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galbelor.zyspeed.api.topic.TopicService;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.json.topic.TopicMemberInfoBean;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.ApiClient;
import unnamed.PostVisitable;

/**
 * One topic's detail as the server gives it: the topic with the member's role in it, its brief and
 * member count, its pinned posts, its admins and escorts, and its posts, a page per query.
 */
public class TopicDetail {

    public interface OnQueryTopicDetailFinishedListener {
        /**
         * Receives the error's message, which may be null.
         */
        void onQueryTopicDetailFailed(String status);

        /**
         * A query's answer, on the main thread. topicPosts is the page just loaded; queryCursor
         * the cursor of the next page. code is 0.
         */
        void onQueryTopicDetailFinished(int code, List<TopicPart> partList, List<PostVisitable> topicPosts,
                ArrayList<PostVisitable> hotPosts, boolean wasFromCache, long queryCursor);
    }

    /**
     * A pinned post: its id, the title it is pinned with and its cover image.
     */
    public static class TopPostInfo implements Parcelable {
        @SerializedName("pid")
        public long pid;

        @SerializedName("text")
        public String text;

        @SerializedName("img_id")
        public long img_id;

        public TopPostInfo() {
        }

        /**
         * Reads in writeToParcel's order: pid, text, img_id.
         */
        protected TopPostInfo(Parcel in) {
            pid = in.readLong();
            text = in.readString();
            img_id = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(pid);
            dest.writeString(text);
            dest.writeLong(img_id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TopPostInfo> CREATOR = new Creator<TopPostInfo>() {
            @Override
            public TopPostInfo createFromParcel(Parcel in) {
                return new TopPostInfo(in);
            }

            @Override
            public TopPostInfo[] newArray(int size) {
                return new TopPostInfo[size];
            }
        };
    }

    /** The server's answer. */
    public static class Result {
        /**
         * The fields are package-private and read only by query and apply; a key the server leaves
         * out leaves 0 or null.
         */
        @SerializedName("topic")
        TopicInfoBean topic;
        @SerializedName("brief")
        String brief;
        @SerializedName("partners")
        int partners;
        @SerializedName("atts_title")
        String attsTitle;
        @SerializedName("top_posts")
        ArrayList<TopPostInfo> topPosts;
        @SerializedName("admins")
        List<TopicMemberInfoBean> admins;
        @SerializedName("escorts")
        List<TopicMemberInfoBean> escorts;
        @SerializedName("parts")
        List<TopicPart> parts;
        @SerializedName("list")
        List<PostDataBean> posts;
        /**
         * The cursor for the next page, passed to the listener as queryCursor.
         */
        @SerializedName("offset")
        long offset;
        /**
         * apply turns a value of 1 into hasMore true.
         */
        @SerializedName("more")
        int more;
    }

    /**
     * Starts as the constructor's id and is overwritten by the id of the topic the server returns.
     */
    public long _topicID;
    public TopicInfoBean _topic;
    public String _topicName;
    public long _topicCoverID;
    public String _brief;
    /** How many members the topic has, counted in _attsTitle (the topic's word for them). */
    public int _partners;
    public String _attsTitle;
    public int _anonymous;
    /**
     * True only when the topic's atted value is 1.
     */
    public boolean _isAttention;

    /**
     * These three lists are replaced, not cleared, on each answer, so references taken earlier go
     * stale.
     */
    public ArrayList<TopPostInfo> topPostInfos = new ArrayList<>();
    public List<TopicMemberInfoBean> admins = new ArrayList<>();
    public List<TopicMemberInfoBean> escorts = new ArrayList<>();
    /** Every post loaded so far, in order. */
    public List<PostDataBean> topicPosts = new ArrayList<>();
    /** Whether the server holds posts after the last loaded page. */
    public boolean hasMore;

    public TopicDetail(long topicId) {
        _topicID = topicId;
    }

    /**
     * Asks for the topic and the page of its posts after cursor (0: the first page). from names
     * where the topic was opened; pid, when not null, the post it was opened from; partId the part
     * whose posts to list (-1: all).
     */
    public void query(final OnQueryTopicDetailFinishedListener listener, String from, final long cursor,
            Long pid, int partId) {
        JSONObject body = new JSONObject();
        try {
            body.put("tid", _topicID);
            body.put("from", from);
            // The cursor goes out as offset; a cursor of 0 also makes apply start topicPosts over.
            body.put("offset", cursor);
            body.put("part_id", partId);
            // A null pid leaves the key out rather than sending 0.
            if (pid != null) {
                body.put("pid", pid.longValue());
            }
        } catch (JSONException e) {
            // A failed put is only logged, and the request still goes out with the keys added so
            // far.
            e.printStackTrace();
        }
        ApiClient.create(TopicService.class)
                .getTopicDetail(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onQueryTopicDetailFailed(e.getMessage());
                    }

                    @Override
                    public void onNext(Result result) {
                        // apply runs before the listener, so the fields are current when the
                        // listener reads them.
                        apply(result, cursor == 0);
                        // The page is copied into a new list, so the listener gets only this
                        // answer's posts, or an empty list when there are none.
                        List<PostVisitable> page = new ArrayList<>();
                        if (result.posts != null) {
                            page.addAll(result.posts);
                        }
                        // code is always 0, the hot posts are always an empty list, wasFromCache
                        // is always false, and missing parts become an empty list.
                        listener.onQueryTopicDetailFinished(0,
                                result.parts == null ? new ArrayList<TopicPart>() : result.parts,
                                page, new ArrayList<PostVisitable>(), false, result.offset);
                    }
                });
    }

    private void apply(Result result, boolean firstPage) {
        // The topic fields change only when the answer has a topic, so an answer without one keeps
        // them.
        if (result.topic != null) {
            _topic = result.topic;
            _topicID = result.topic.topicID;
            _topicName = result.topic.topicName;
            _topicCoverID = result.topic._topicCoverID;
            _anonymous = result.topic.anonymous;
            _isAttention = result.topic.atted == 1;
        }
        // Brief, member count and member word are taken as given, so an answer without them sets
        // null and 0.
        _brief = result.brief;
        _partners = result.partners;
        _attsTitle = result.attsTitle;
        topPostInfos = result.topPosts == null ? new ArrayList<TopPostInfo>() : result.topPosts;
        admins = result.admins == null ? new ArrayList<TopicMemberInfoBean>() : result.admins;
        escorts = result.escorts == null ? new ArrayList<TopicMemberInfoBean>() : result.escorts;
        // Example: a first page of 20 posts leaves 20; a non-zero cursor bringing 20 more leaves
        // 40; a new cursor of 0 with 20 posts leaves 20 again.
        if (firstPage) {
            topicPosts.clear();
        }
        if (result.posts != null) {
            topicPosts.addAll(result.posts);
        }
        hasMore = result.more == 1;
    }
}
