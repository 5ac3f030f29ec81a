/*
 * Holds one comment as Gson reads it, with its media, voice clip and first replies, plus transient
 * fields that app code sets and Gson never touches. The int flags god, highlight and default_opt
 * count as set only when they equal 1. getImgVideoBy joins an image to its video through the map
 * keyed by image id. copyLink builds the share address from the post id and comment id, copies it,
 * and shows a toast.
 */
package cn.galbelor.zyspeed.background.data;

import cn.galbelor.zyspeed.background.data.post.InnerComment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ClipboardHelper;
import unnamed.ToastUtil;
import unnamed.UrlUtils;

/**
 * A comment as the server describes it; a post carries its best ("god") review as one.
 */
public class Comment {

    @SerializedName("id")
    public long _id;

    @SerializedName("pid")
    public long _pid;

    @SerializedName("mid")
    public long _writerID;

    @SerializedName("mname")
    public String _writerName;

    @SerializedName("review")
    public String _commentContent;

    @SerializedName("likes")
    public int _likeCount;

    /**
     * The avatar comes as an id, not as an address.
     */
    @SerializedName("avatar")
    public long _writerAvatarID;

    @SerializedName("gender")
    public int _gender;

    @SerializedName("vip")
    public int _writerVip;

    /** Creation time in seconds. */
    @SerializedName("ct")
    public long _createTime;

    /** The comment's state on the server; sent back with likes. */
    @SerializedName("status")
    public int _status;

    /** For a reply: the comment at the top of its thread; 0 for a comment on the post. */
    @SerializedName("prid")
    public long _prid;

    /** For a reply: the comment it answers, its writer and text. */
    @SerializedName("sid")
    public long _sourceID;

    @SerializedName("smid")
    public long sourceMid;

    @SerializedName("sname")
    public String _sourceWriterName;

    @SerializedName("sreview")
    public String _sourceContent;

    /** 1 liked, -1 disliked, 0 neither, by the current member. */
    @SerializedName("liked")
    public int liked;

    /** 1 when the comment was written under an anonymous identity, which xid names. */
    @SerializedName("anonymous")
    public int anonymous;

    @SerializedName("xid")
    public long xid;

    /** A comment the server has flagged; it is shared as its post. */
    @SerializedName("flagged")
    public boolean flagged;

    @SerializedName("god")
    public int god;

    @SerializedName("highlight")
    public int highlight;

    /** 1 when the comment offers only the internal actions, not the share targets. */
    @SerializedName("default_opt")
    public int defaultOptions;

    /**
     * Starts empty, so a comment built in code, or parsed without imgs, has a list rather than
     * null.
     */
    @SerializedName("imgs")
    public ArrayList<ServerImage> mImages = new ArrayList<>();

    /** The videos of the images that are videos, by image id. */
    @SerializedName("videos")
    public HashMap<Long, ServerVideo> mServerVideos;

    /** 1 when the comment's media may be dubbed. */
    @SerializedName("dubbing")
    public int dubbing;

    @SerializedName("audio")
    public CommentSound commentSound;

    @SerializedName("sub_reviews_count")
    public int mInnerCommentCount;

    /** The first replies, shown under the comment. */
    @SerializedName("sub_reviews")
    public ArrayList<InnerComment> mInnerComments = new ArrayList<>();

    /** Set on comments of answers, which like through the answer endpoints. */
    public transient boolean isAnswer;

    /** Whether the list lets the comment's likers be opened; answer detail pages always do. */
    public transient boolean canOpenLikedUsers;

    @SerializedName("is_ad")
    public boolean isAd;

    /** An ad item's ad, as the server's JSON text. */
    @SerializedName("ad")
    public String adJson;

    /**
     * Transient, so Gson neither reads nor writes it; it stays null until app code sets it.
     */
    public transient Object adInfo;

    /**
     * The video of the comment's image imageId; null when it has none.
     */
    public ServerVideo getImgVideoBy(long imageId) {
        // Returns null both when the videos map is absent and when imageId has no entry. The long
        // is boxed to match the Long keys, so image 42 finds the entry stored under 42L.
        return mServerVideos == null ? null : mServerVideos.get(imageId);
    }

    public boolean isGodFlag() {
        return god == 1;
    }

    public boolean isHighlighted() {
        return highlight == 1;
    }

    public boolean isDefaultOptions() {
        return defaultOptions == 1;
    }

    /**
     * Puts the comment's share link on the clipboard.
     */
    public void copyLink() {
        ClipboardHelper.copy("https://" + UrlUtils.getShareDomain() + "/review/" + _pid + "/" + _id);
        ToastUtil.show("链接已复制");
    }
}
