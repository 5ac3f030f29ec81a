/*
 * Compound view that renders either a post or a quoted source comment inside a comment row,
 * reusing one text view for both. setPostData shows the post's first image when it has images, a
 * single-line excerpt, its topic name and an arrow. setTextData hides those extras and shows
 * author and content over up to two lines, or hides the whole view for a null comment. Each mode
 * resets the padding, line limits and visibilities the other mode changes, so a reused view can
 * switch modes. Tapping the topic name opens the topic detail screen unless topic links were
 * disabled in setPostData.
 */
package cn.galbelor.zyspeed.ui.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import unnamed.DensityUtil;
import unnamed.WebImage;
import unnamed.ImageUrls;
import unnamed.StringUtil;

/**
 * 评论中的帖子、PGC视图
 */
public class PostOrPgcViewInComment extends RelativeLayout implements View.OnClickListener {

    private TextView postContentView, topicNameView;
    private WebImageView pvAvatar;
    private View arrowView;

    private PostDataBean mPost;
    private boolean topicLinkDisabled;
    private Context context;

    /**
     * Only the XML constructor exists, so the view is created by layout inflation.
     */
    public PostOrPgcViewInComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Order matters: the layout must be inflated into this view before findViewById can find its
     * children, and the listeners need those children.
     */
    private void init() {
        inflateLayout();
        getViews();
        bindListeners();
    }

    private void inflateLayout() {
        // Inflates with this view as root and attaches, so the layout's views become direct
        // content of this RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.post_view_in_comment, this);
    }

    private void getViews() {
        pvAvatar = (WebImageView) findViewById(R.id.pvAvatar);
        postContentView = (TextView) findViewById(R.id.tvPostContent);
        topicNameView = (TextView) findViewById(R.id.tvTopicName);
        arrowView = findViewById(R.id.iv_arrow);
    }

    private void bindListeners() {
        // Only the topic name gets this listener, and onClick handles no other view.
        topicNameView.setOnClickListener(this);
    }

    public void setPostData(PostDataBean post, boolean topicLinkDisabled) {
        mPost = post;
        this.topicLinkDisabled = topicLinkDisabled;
        // Made visible again because setTextData hides the whole view for a null comment.
        this.setVisibility(View.VISIBLE);

        if (post.hasImage()) {
            // Only the first image's id is used for the thumbnail.
            WebImage request = ImageUrls.forPostImage(post.imgList.get(0).postImageId, false);
            pvAvatar.setWebImage(request);
            pvAvatar.setVisibility(View.VISIBLE);
        } else {
            pvAvatar.setVisibility(View.GONE);
        }

        // Right padding of 20dp and a single line; setTextData undoes both.
        postContentView.setPadding(0, 0, DensityUtil.dpToPx(20.0F), 0);
        postContentView.setSingleLine(true);
        postContentView.setMaxLines(1);

        topicNameView.setVisibility(View.VISIBLE);
        postContentView.setText(post.postContent);
        topicNameView.setText(post.topicInfo.topicName);

        arrowView.setVisibility(View.VISIBLE);
    }

    public void setTextData(Comment comment) {
        if (comment == null) {
            this.setVisibility(View.GONE);
            return;
        }
        this.setVisibility(View.VISIBLE);
        arrowView.setVisibility(View.GONE);
        pvAvatar.setVisibility(View.GONE);
        topicNameView.setVisibility(View.GONE);

        postContentView.setSingleLine(false);
        postContentView.setMaxLines(2);
        postContentView.setPadding(0, 0, 0, 0);

        // The author name goes through StringUtil.truncate with a limit of 40 before the separator
        // is added.
        String authorName = StringUtil.truncate( comment._sourceWriterName, 40);
        postContentView.setText(authorName + ": " + comment._sourceContent);
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();

        // topicLinkDisabled is checked at click time; mPost is set only by setPostData, which is
        // also the only mode that shows the topic name.
        if (resId == R.id.tvTopicName && !topicLinkDisabled) {
            TopicDetailActivity.open(context, mPost.topicInfo, "other", mPost._id, -1);
        }

    }
}
