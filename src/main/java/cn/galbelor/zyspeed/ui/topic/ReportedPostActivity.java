/*
 * Lists a topic's reported posts page by page. initData builds the list and asks for the first
 * page. Each answer either replaces the list (page from 0) or appends to it, stores the server's
 * next offset and whether more exist, and updates the two counts the adapter shows. The adapter
 * calls back through onLoadMore and onFooterShown to fetch the next page, and the loading flag
 * keeps at most one request running.
 */
package cn.galbelor.zyspeed.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicReportPostListResult;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.BaseActivity;
import unnamed.PostListAdapter;
import unnamed.PostVisitable;
import unnamed.ToastUtil;
import unnamed.TopicApi;
import unnamed.TopicDetailAdapter;

/**
 * A topic's reported posts for its admins, under the counts of reports waiting and dealt with.
 */
public class ReportedPostActivity extends BaseActivity implements PostListAdapter.PostListListener {

    private long topicId;
    private final TopicApi api = new TopicApi();
    private TopicDetailAdapter adapter;
    private final List<PostVisitable> posts = new ArrayList<>();
    /**
     * The offset the server gave for the next page; it only means something once a page has
     * arrived.
     */
    private int offset;
    private boolean more;
    private boolean loading;

    public static void start(Context context, long topicId) {
        Intent intent = new Intent(context, ReportedPostActivity.class);
        intent.putExtra("topic_id", topicId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before the base onCreate so topicId is set whatever that call goes on to run; 0
        // when the extra is missing.
        topicId = getIntent().getLongExtra("topic_id", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reported_post;
    }

    @Override
    public void initData() {
        RecyclerView list = (RecyclerView) findViewById(R.id.reported_post_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TopicDetailAdapter(this, "topic_reported");
        adapter.setPostList(posts);
        adapter.setListener(this);
        list.setAdapter(adapter);
        load(0);
    }

    private void load(final int from) {
        // Set before the request so onLoadMore ignores calls while this page is on its way.
        loading = true;
        api.loadReportedPosts(topicId, from)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopicReportPostListResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure clears loading and leaves offset and more as they were, so a
                        // later footer callback asks for the same page again.
                        loading = false;
                        adapter.setFooterStatus(3);
                        adapter.notifyDataSetChanged();
                        ToastUtil.showError(e);
                    }

                    @Override
                    public void onNext(TopicReportPostListResult result) {
                        loading = false;
                        // A load from 0 is the first page or a reload, so the old rows go; any
                        // other offset appends.
                        if (from == 0) {
                            posts.clear();
                        }
                        posts.addAll(result.getList());
                        offset = result.offset;
                        // Only exactly 1 counts as more pages; the footer then gets 2, otherwise
                        // 4.
                        more = result.more == 1;
                        adapter.setReportCount(result.post_report_count);
                        adapter.setProcCount(result.proc_count);
                        adapter.setFooterStatus(more ? 2 : 4);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Nothing happens mid-request or after the last page, so repeated footer callbacks do not
        // fetch the same page twice.
        if (!loading && more) {
            load(offset);
        }
    }

    @Override
    public void onFooterShown() {
        onLoadMore();
    }
}
