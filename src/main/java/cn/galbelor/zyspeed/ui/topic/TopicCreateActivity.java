package cn.galbelor.zyspeed.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

import unnamed.BaseActivity;

/**
 * A topic's name and brief as its master edits them ("kEditTopic").
 */
public class TopicCreateActivity extends BaseActivity {

    public static void start(Context context, TopicInfoBean topic, String type, String brief) {
        Intent intent = new Intent(context, TopicCreateActivity.class);
        intent.putExtra("topic_info", topic);
        intent.putExtra("type", type);
        intent.putExtra("topic_brief", brief);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic_create;
    }

    @Override
    public void initData() {
        TopicInfoBean topic = getIntent().getParcelableExtra("topic_info");
        if (topic != null) {
            ((TextView) findViewById(R.id.topic_name)).setText(topic.topicName);
        }
        ((TextView) findViewById(R.id.topic_brief)).setText(getIntent().getStringExtra("topic_brief"));
    }
}
