package cn.galbelor.zyspeed.ui.topic;

import android.content.Context;
import android.content.Intent;

import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

import unnamed.BaseActivity;

/**
 * A topic's page. Only its way in is here yet: the page itself comes with the topic screens.
 */
public class TopicDetailActivity extends BaseActivity {

    public static void open(Context context, long topicId, String from) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("tid", topicId);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * From a post of the topic: pid is the post, position where it was in its list (-1 for none).
     */
    public static void open(Context context, TopicInfoBean topic, String from, long pid, int position) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("tid", topic.topicID);
        intent.putExtra("from", from);
        intent.putExtra("pid", pid);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
