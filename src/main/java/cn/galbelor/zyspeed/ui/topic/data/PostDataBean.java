/*
 * Holds one post as Gson reads it from the server, plus a few transient fields the client sets
 * later. It serves the feed base class through the overridden getters and setters, and crosses
 * screens as a Parcelable: the id, topic and part travel as parcel fields and everything else as
 * the post's own JSON. convertPostDataToComment turns a post into a comment so an answer can be
 * shown among comments.
 */
package cn.galbelor.zyspeed.ui.topic.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

import cn.galbelor.zyspeed.background.data.AvatarTiara;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.background.data.ServerImage;
import cn.galbelor.zyspeed.background.data.ServerVideo;
import cn.galbelor.zyspeed.json.recommend.VoteInfoBean;
import cn.galbelor.zyspeed.ui.anmstopic.AnmsUserInfo;
import cn.galbelor.zyspeed.networking.data.MemberInfo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.FeedItemBase;
import unnamed.GsonUtils;

/**
 * A post as the server describes it. Parcelable so screens can hand it to each other in intents.
 */
public class PostDataBean extends FeedItemBase implements Parcelable {

    @SerializedName("id")
    public long _id;

    @SerializedName("topic")
    public TopicInfoBean topicInfo;

    /**
     * The part of its topic the post is filed under; 0 for none.
     */
    @SerializedName("part_id")
    public int partId;

    /** The server's content type: 1 for a post. */
    @SerializedName("c_type")
    public int c_type = 1;

    @SerializedName("member")
    public MemberInfo _member;

    /** The author's identity in an anonymous topic. */
    @SerializedName("xmember")
    public AnmsUserInfo xMember;

    @SerializedName("content")
    public String postContent;

    /** The post's review state; -1 when review moved it out of its topic. */
    @SerializedName("status")
    public int status;

    /** Creation time in seconds; the feeds page by it. */
    @SerializedName("ct")
    public long createTime;

    @SerializedName("imgs")
    public List<ServerImage> imgList;

    /** The post's best comment, shown under it in lists. */
    @SerializedName("god_reviews")
    public List<Comment> godReviews;

    @SerializedName("likes")
    public int likeCount;

    @SerializedName("reviews")
    public int reviewCount;

    /** The server's kind of post: 1 for a post whose list waits for its media. */
    @SerializedName("type")
    public int postType;

    @SerializedName("share")
    public int shareCount;

    /** Shown with the hot mark. */
    @SerializedName("hot")
    public int hot;

    /** The current member's vote: 1 up, -1 down, 0 none. */
    @SerializedName("liked")
    public int isLiked;

    /** The post's poll, if it has one. */
    @SerializedName("vote")
    public VoteInfoBean voteInfo;

    /** The "not interested" reasons the server offers for this post. */
    @SerializedName("tedium_reasons")
    public ArrayList<PostTediumReason> postTediumReasonList;

    /** The videos of the images that are videos, by image id. */
    @SerializedName("videos")
    public HashMap<Long, ServerVideo> imgVideos;

    /** 1 when the post's media may be dubbed. */
    @SerializedName("dubbing")
    public int dubbing;

    /**
     * transient, so Gson skips these fields, and they are therefore lost when the post goes
     * through a parcel.
     */
    public transient AvatarTiara avatarTiara;
    public transient PostFunctionValueJson.FunctionValue functionValue;
    /** Set when the item changed in place, so its row shows the new state on the next bind. */
    public transient boolean hasUpdate;
    public transient int boostType;

    /**
     * The video of the post's image imageId: from the post's videos, or the image's own.
     */
    public ServerVideo getImgVideoBy(long imageId) {
        // get boxes imageId to a Long, matching the map's keys. The map wins: with imgVideos {5:
        // v}, getImgVideoBy(5) returns v even if image 5 has its own video.
        if (imgVideos != null && imgVideos.get(imageId) != null) {
            return imgVideos.get(imageId);
        }
        if (imgList != null) {
            for (ServerImage image : imgList) {
                // Falls back to the image with that id and returns its videoInfo, which may itself
                // be null; no match at all gives null.
                if (image != null && image.postImageId == imageId) {
                    return image.videoInfo;
                }
            }
        }
        return null;
    }

    public boolean hasImage() {
        return imgList != null && !imgList.isEmpty();
    }

    @Override
    public int localPostType() {
        return 1;
    }

    @Override
    public long getId() {
        return _id;
    }

    @Override
    public int getShareNum() {
        return shareCount;
    }

    @Override
    public long getMemberId() {
        // A post without a member reports 0.
        return _member == null ? 0 : _member.id;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public PostFunctionValueJson.FunctionValue getFunctionValue() {
        return functionValue;
    }

    @Override
    public TopicInfoBean getTopicInfo() {
        return topicInfo;
    }

    @Override
    public void setFollowStatus(int followStatus) {
        // Without a member there is nothing to update and the call does nothing.
        if (_member != null) {
            _member.followStatus = followStatus;
        }
    }

    @Override
    public void setAvatarTiara(AvatarTiara avatarTiara) {
        this.avatarTiara = avatarTiara;
    }

    @Override
    public void setPostFunctionValue(PostFunctionValueJson.FunctionValue functionValue) {
        this.functionValue = functionValue;
    }

    @Override
    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    @Override
    public void setPostBootType(int boostType) {
        this.boostType = boostType;
    }

    public PostDataBean() {
    }

    /**
     * A post known only by its id.
     */
    public PostDataBean(long id) {
        _id = id;
    }

    /**
     * Reads in the same order writeToParcel wrote: long, parcelable, int, then the JSON string.
     */
    protected PostDataBean(Parcel in) {
        _id = in.readLong();
        topicInfo = in.readParcelable(TopicInfoBean.class.getClassLoader());
        partId = in.readInt();
        String json = in.readString();
        // The JSON also carries id, topic and part_id, but those keep the values read from the
        // parcel above; when there is no JSON only those three are set.
        PostDataBean rest = json == null ? null : GsonUtils.fromJson(json, PostDataBean.class);
        if (rest != null) {
            // Every serialized field besides those three is copied here; a serialized field
            // missing from this list is dropped on the way through a parcel.
            c_type = rest.c_type;
            _member = rest._member;
            xMember = rest.xMember;
            postContent = rest.postContent;
            createTime = rest.createTime;
            imgList = rest.imgList;
            godReviews = rest.godReviews;
            likeCount = rest.likeCount;
            reviewCount = rest.reviewCount;
            shareCount = rest.shareCount;
            hot = rest.hot;
            isLiked = rest.isLiked;
            voteInfo = rest.voteInfo;
            postTediumReasonList = rest.postTediumReasonList;
            imgVideos = rest.imgVideos;
            status = rest.status;
            postType = rest.postType;
            dubbing = rest.dubbing;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeParcelable(topicInfo, flags);
        dest.writeInt(partId);
        // The rest travels as the server's JSON.
        dest.writeString(GsonUtils.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PostDataBean> CREATOR = new Creator<PostDataBean>() {
        @Override
        public PostDataBean createFromParcel(Parcel in) {
            return new PostDataBean(in);
        }

        @Override
        public PostDataBean[] newArray(int size) {
            return new PostDataBean[size];
        }
    };

    /**
     * The post as a comment of postId (an answer as a comment of its question); null for no post.
     */
    public static Comment convertPostDataToComment(PostDataBean post, long postId) {
        // null in gives null out.
        if (post == null) {
            return null;
        }
        Comment comment = new Comment();
        comment._id = post._id;
        // The comment's parent is the postId passed in, not anything taken from the post.
        comment._pid = postId;
        comment._commentContent = post.postContent;
        comment._createTime = post.createTime;
        comment._likeCount = post.likeCount;
        // A post without a member leaves the writer fields at Comment's defaults.
        if (post._member != null) {
            comment._writerID = post._member.id;
            comment._writerName = post._member.nickName;
            comment._writerAvatarID = post._member.avatarId;
            comment._gender = post._member.gender;
        }
        // Always marked as an answer, whatever post is passed.
        comment.isAnswer = true;
        return comment;
    }
}
