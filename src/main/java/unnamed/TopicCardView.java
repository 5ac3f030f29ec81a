/*
 * Builds a topic card view once and fills it again for each topic. setTopic sets the cover from
 * the topic's cover id, the name, the post count with its suffix, and the follow label. That label
 * is visible only when the caller asks for it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

/**
 * A topic's card in lists: cover, name, post count and, when asked, whether the current member
 * follows it.
 */
public class TopicCardView {
    private final View view;
    private final WebImageView cover;
    private final TextView name;
    private final TextView posts;
    private final TextView follow;

    public TopicCardView(Context context) {
        // Inflated without a parent, so the layout root's own layout params are not applied here.
        view = LayoutInflater.from(context).inflate(R.layout.view_topic_card, null);
        cover = (WebImageView) view.findViewById(R.id.topic_card_cover);
        name = (TextView) view.findViewById(R.id.topic_card_name);
        posts = (TextView) view.findViewById(R.id.topic_card_posts);
        follow = (TextView) view.findViewById(R.id.topic_card_follow);
    }

    public View getView() {
        return view;
    }

    public void setTopic(TopicInfoBean topic, boolean showFollow) {
        cover.setWebImage(ImageUrls.topicCover(topic._topicCoverID));
        // The name is passed through StringUtil.safe before it is displayed.
        name.setText(StringUtil.safe(topic.topicName));
        posts.setText(topic.postCount + " 帖子");
        follow.setVisibility(showFollow ? View.VISIBLE : View.GONE);
        // atted equal to 1 counts as followed, and any other value shows the follow prompt. The
        // label text is set even while it is hidden.
        follow.setText(topic.atted == 1 ? "已关注" : "+关注");
    }
}
