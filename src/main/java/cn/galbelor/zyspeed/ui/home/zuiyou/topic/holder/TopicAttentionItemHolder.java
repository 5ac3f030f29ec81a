/*
 * Row holder for one followed topic in the topic feed. The constructor inflates the row layout and
 * binds its views with ButterKnife, then bind() fills those views from a TopicInfoBean each time
 * the row is shown or reused.
 */
package cn.galbelor.zyspeed.ui.home.zuiyou.topic.holder;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import unnamed.ImageUrls;
import unnamed.NumberFormatUtil;
import unnamed.TextFormat;

/**
 * A followed topic: cover, name, post count and its newest post; pinned topics show the pin.
 */
public class TopicAttentionItemHolder extends RecyclerView.ViewHolder {
    WebImageView cover;
    ImageView subscript;
    AppCompatTextView count;
    AppCompatTextView title;
    AppCompatTextView newestPost;
    View ivAnmsFlag;
    View ivUpFlag;

    public TopicAttentionItemHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_topic_item_attention, parent, false));
        ButterKnife.bind(this, itemView);
    }

    public void bind(TopicInfoBean topic) {
        cover.setWebImage(ImageUrls.topicCover(topic._topicCoverID));
        title.setText(TextFormat.sanitize(topic.topicName));
        // The formatted post count is followed by "帖子" (posts).
        count.setText(NumberFormatUtil.formatCount(topic.postCount) + "帖子");
        newestPost.setText(TextFormat.sanitize(topic.newestPost));
        // The pin shows only when top_time is positive. Visibility is set on every bind because
        // holders are recycled, so without this a pinned topic's flag would carry over to the next
        // unpinned topic.
        ivUpFlag.setVisibility(topic.top_time > 0 ? View.VISIBLE : View.GONE);
        // These two badges are always hidden here, which also clears them on a recycled view.
        ivAnmsFlag.setVisibility(View.GONE);
        subscript.setVisibility(View.GONE);
    }
}
