/*
 * Lists the applications of one kind for a topic. onCreate reads the topic id; initData builds the
 * list and asks the server once for the applications of the kind applyType names, and the answer
 * replaces the adapter's data. The adapter gets the topic id to act on each application.
 * Subclasses change only applyType and what they add after initData.
 */
package cn.galbelor.zyspeed.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicApplyListJson;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.ApplyEscortAdapter;
import unnamed.BaseActivity;
import unnamed.ToastUtil;
import unnamed.TopicApi;

/**
 * The applications to a topic's escort team, each agreed to or refused by the master.
 */
public class TopicEscortApplyActivity extends BaseActivity {

    /**
     * Protected so subclasses can read the id onCreate took from "topic_id"; 0 when missing.
     */
    protected long topicId;
    private ApplyEscortAdapter adapter;

    public static void start(Context context, long topicId) {
        Intent intent = new Intent(context, TopicEscortApplyActivity.class);
        intent.putExtra("topic_id", topicId);
        context.startActivity(intent);
    }

    /**
     * The kind of applications listed: "escort".
     */
    protected String applyType() {
        return "escort";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        topicId = getIntent().getLongExtra("topic_id", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic_apply;
    }

    @Override
    public void initData() {
        RecyclerView list = (RecyclerView) findViewById(R.id.apply_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ApplyEscortAdapter(this, topicId);
        list.setAdapter(adapter);

        // Loaded once per initData with no paging; on failure only a toast shows and the list
        // stays empty.
        new TopicApi().loadApplies(topicId, applyType())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopicApplyListJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showError(e);
                    }

                    @Override
                    public void onNext(TopicApplyListJson json) {
                        adapter.setData(json.list);
                    }
                });
    }
}
