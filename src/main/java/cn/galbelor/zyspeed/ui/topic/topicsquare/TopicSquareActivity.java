/*
 * Lists the topics of one category. open stores the category id and the name of the opening screen
 * in the intent. initData gives that name to the adapter and attaches the adapter to a vertical
 * list. onResume asks TopicApi for the category's topics each time the screen comes back and
 * passes them through shown before the adapter takes them. Errors only show a toast and keep the
 * last list on screen.
 */
package cn.galbelor.zyspeed.ui.topic.topicsquare;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.json.topic.TopicListResult;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.BaseActivity;
import unnamed.ToastUtil;
import unnamed.TopicApi;
import unnamed.TopicListAdapter2;

/**
 * The topic square: a category's topics, each opening its topic. Loaded again on each return, so
 * topics followed or left meanwhile show.
 */
public class TopicSquareActivity extends BaseActivity {

    /**
     * Created with the activity, so the setup in initData and the results in onResume share one
     * adapter.
     */
    private final TopicListAdapter2 adapter = new TopicListAdapter2();

    /**
     * categoryId picks the category shown (1001: the followed topics, 0: all topics); from names
     * the screen it was opened from.
     */
    public static void open(Context context, long categoryId, String from) {
        Intent intent = new Intent(context, TopicSquareActivity.class);
        intent.putExtra("category", categoryId);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_square;
    }

    @Override
    protected void initData() {
        RecyclerView list = (RecyclerView) findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter.setFrom(getIntent().getStringExtra("from"));
        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, the first one included, so initData needs no load of its own; a
        // missing category extra reads as 0.
        new TopicApi().getTopicList(getIntent().getLongExtra("category", 0), 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopicListResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showError(e);
                    }

                    @Override
                    public void onNext(TopicListResult result) {
                        // Each load replaces the whole list; the result arrives on the main thread
                        // because of the observeOn above.
                        adapter.setTopics(shown(result.getList()));
                    }
                });
    }

    /**
     * The topics of the category that this screen lists: all of them.
     */
    protected List<TopicInfoBean> shown(List<TopicInfoBean> topics) {
        // Protected so a subclass can filter or reorder the list before the adapter sees it; here
        // the given list is returned unchanged.
        return topics;
    }
}
