/*
 * Inflates a layout with a topic name and a tip into this row, and swaps the tip for the name once
 * a topic is set.
 */
package cn.galbelor.zyspeed.widget.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

/**
 * The row of a publish screen that shows the chosen topic, or a tip asking for one; a click on
 * it goes to the listener (which opens the topic picker).
 */
public class SelectTopicWithTips extends LinearLayout {
    private final TextView topicText;
    private final TextView tipText;

    public SelectTopicWithTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_select_topic_with_tips, this);
        topicText = (TextView) findViewById(R.id.select_topic_name);
        tipText = (TextView) findViewById(R.id.select_topic_tip);
    }

    public void setListener(View.OnClickListener listener) {
        // The listener is set on the whole row, so a tap anywhere on it counts.
        setOnClickListener(listener);
    }

    /** Shows the topic's name in place of the tip. */
    public void setData(TopicInfoBean topic) {
        // topic must not be null. After this the tip stays hidden, since nothing here shows it
        // again.
        topicText.setText(topic.topicName);
        tipText.setVisibility(GONE);
    }
}
