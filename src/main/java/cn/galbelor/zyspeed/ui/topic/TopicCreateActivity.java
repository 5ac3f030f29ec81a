/*
 * Edits a topic's name and brief. initData fills the two text fields from the topic and brief in
 * the intent; onPageShow reads whatever the fields hold at that moment and sends it with the
 * topic's id, closing the screen only once the server accepts it.
 */
package cn.galbelor.zyspeed.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.EmptyJson;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.BaseActivity;
import unnamed.ToastUtil;
import unnamed.TopicApi;

/**
 * A topic's name and brief as its master edits them ("kEditTopic"); the bar's option saves them.
 */
public class TopicCreateActivity extends BaseActivity {

    /**
     * Set in initData; onPageShow needs its topicID, so start must be given a topic.
     */
    private TopicInfoBean topic;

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
        // getParcelableExtra gives null when no topic was put, and the next line would then fail
        // on topic.topicName.
        topic = getIntent().getParcelableExtra("topic_info");
        ((TextView) findViewById(R.id.topic_name)).setText(topic.topicName);
        ((TextView) findViewById(R.id.topic_brief)).setText(getIntent().getStringExtra("topic_brief"));
    }

    /**
     * The bar's option: saves the name and brief, and closes once the server has them.
     */
    @Override
    public void onPageShow() {
        // Read at the moment of saving, so the values include the member's edits, empty text
        // included.
        String name = ((TextView) findViewById(R.id.topic_name)).getText().toString();
        String brief = ((TextView) findViewById(R.id.topic_brief)).getText().toString();
        new TopicApi().updateTopic(topic.topicID, name, brief)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the screen stays open with the edits, so saving can be tried
                        // again.
                        ToastUtil.showError(e);
                    }

                    @Override
                    public void onNext(EmptyJson result) {
                        finish();
                    }
                });
    }
}
