/*
 * Builds the link card for sharing one comment: the URL points at the comment under its post, the
 * title is the comment's text, and the description is the post's text when the caller passed the
 * whole post. The share type only passes through to the base class.
 */
package cn.galbelor.zyspeed.ui.share.model;

import android.text.TextUtils;

import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import unnamed.ShareContent;
import unnamed.ShareLinkContent;
import unnamed.ShareLogoHelper;
import unnamed.UrlUtils;

/**
 * A comment shared to a platform as a link to its page, titled with its text.
 */
public class CommentShareDataModel extends ShareDataModel {

    private final Comment comment;
    private final long postId;
    private final String postContent;

    public CommentShareDataModel(Comment comment, PostDataBean post, int shareType) {
        super(shareType);
        this.comment = comment;
        this.postId = post._id;
        this.postContent = post.postContent;
    }

    /**
     * Built from an id alone, the post's text is unknown, so the card goes without a description.
     */
    public CommentShareDataModel(Comment comment, long postId, int shareType) {
        super(shareType);
        this.comment = comment;
        this.postId = postId;
        this.postContent = null;
    }

    @Override
    public ShareContent getShareContent() {
        ShareLinkContent content = new ShareLinkContent();
        content.setWebUrl("https://" + UrlUtils.getShareDomain() + "/review/" + postId + "/" + comment._id);
        // isEmpty covers null as well as "", so a comment without text still gets the fixed title.
        content.setTitle(TextUtils.isEmpty(comment._commentContent) ? "分享评论" : comment._commentContent);
        content.setDescription(postContent);
        content.setThumbPath(ShareLogoHelper.getShareLogoPath());
        return content;
    }
}
