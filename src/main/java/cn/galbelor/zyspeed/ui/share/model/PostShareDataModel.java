/*
 * Builds the link card for sharing a post: a URL made from the post's id, the post's text as
 * title, its topic's name as description, and the common share logo as thumbnail.
 */
package cn.galbelor.zyspeed.ui.share.model;

import android.text.TextUtils;

import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import unnamed.ShareContent;
import unnamed.ShareLinkContent;
import unnamed.ShareLogoHelper;
import unnamed.UrlUtils;

/**
 * A post shared to a platform as a link to its page, titled with its text.
 */
public class PostShareDataModel extends ShareDataModel {

    private final PostDataBean post;

    public PostShareDataModel(PostDataBean post, int shareType) {
        super(shareType);
        this.post = post;
    }

    @Override
    public ShareContent getShareContent() {
        ShareLinkContent content = new ShareLinkContent();
        content.setWebUrl("https://" + UrlUtils.getShareDomain() + "/post/" + post._id);
        // A null or empty post text falls back to the fixed title.
        content.setTitle(TextUtils.isEmpty(post.postContent) ? "分享帖子" : post.postContent);
        // A post without a topic leaves the description null rather than failing.
        content.setDescription(post.topicInfo == null ? null : post.topicInfo.topicName);
        content.setThumbPath(ShareLogoHelper.getShareLogoPath());
        return content;
    }
}
