/*
 * Builds a row of topic names from a topic list, one inflated text view per topic, skipping null
 * entries and the topic the row is shown for. setData is the only fill path, since bind and
 * setTopicId both go through it, and it removes the old names first so a refill never duplicates
 * them. The list is kept so the left-out topic can change after data arrives and so follow changes
 * can be written into it. The close button only forwards to a listener set from outside.
 */
package cn.galbelor.zyspeed.ui.post.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.FeedTopicList;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;

import unnamed.PostViewHolder2;
import unnamed.PostVisitable;
import unnamed.TextFormat;

/**
 * A row of recommended topics (a feed's local type 11): each topic's name opens it; the close
 * button tells the listener.
 */
public class TopicListViewHolder extends PostViewHolder2 {

    public interface OnCloseListener {
        void onClose();
    }

    private final Activity activity;
    private final LinearLayout topicsLayout;
    /**
     * May stay null, and then a close tap does nothing.
     */
    private OnCloseListener closeListener;
    private FeedTopicList topics;
    /**
     * Starts at 0, so before setTopicId only a topic whose id is 0 is skipped.
     */
    private long topicId;

    public TopicListViewHolder(Activity activity, ViewGroup parent, String source) {
        super(LayoutInflater.from(activity).inflate(R.layout.view_topic_list_holder, parent, false));
        this.activity = activity;
        this.source = source;
        topicsLayout = (LinearLayout) itemView.findViewById(R.id.topic_list);
        itemView.findViewById(R.id.topic_list_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public View getView() {
        return itemView;
    }

    /**
     * The topic the row is shown for; it is left out of the row.
     */
    public void setTopicId(long topicId) {
        this.topicId = topicId;
        // Rebuilds the row so the newly left-out topic disappears; before any data has come, only
        // the id is stored.
        if (topics != null) {
            setData(topics);
        }
    }

    /**
     * Records a topic's new follow state (1 followed) in the row's data.
     */
    public void updateFollow(long topicId, int follow) {
        if (topics == null || topics.list == null) {
            return;
        }
        for (TopicInfoBean topic : topics.list) {
            if (topic != null && topic.topicID == topicId) {
                // Only the data changes, because the names on screen do not show follow state.
                topic.atted = follow;
            }
        }
    }

    @Override
    public void bind(PostVisitable item) {
        setData((FeedTopicList) item);
    }

    public void setData(FeedTopicList topics) {
        this.topics = topics;
        // Old names are removed first, so null data leaves the row empty.
        topicsLayout.removeAllViews();
        if (topics == null || topics.list == null) {
            return;
        }
        for (final TopicInfoBean topic : topics.list) {
            if (topic == null || topic.topicID == topicId) {
                continue;
            }
            TextView name = (TextView) LayoutInflater.from(activity)
                    .inflate(R.layout.view_topic_list_holder_item, topicsLayout, false);
            name.setText(TextFormat.sanitize(topic.topicName));
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own topic, so a name opens the topic it shows.
                    TopicDetailActivity.open(activity, topic.topicID, source);
                }
            });
            topicsLayout.addView(name);
        }
    }
}
