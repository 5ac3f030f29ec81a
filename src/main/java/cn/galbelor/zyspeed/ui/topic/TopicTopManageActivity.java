/*
 * Manages a topic's pinned posts. The caller hands the pinned entries, the topic id and the
 * matching posts in the intent; the adapter shows the entries and receives the posts for its edit
 * screen. onTopPostChanged, an event-bus handler on the main thread, folds an edited entry back
 * into the same list the adapter holds, so the next redraw shows it.
 */
package cn.galbelor.zyspeed.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.topic.TopicDetail;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseActivity;
import unnamed.TopPostAdapter;

/**
 * A topic's pinned posts: each can be edited (title and cover) or unpinned.
 */
public class TopicTopManageActivity extends BaseActivity implements TopPostAdapter.OnTopPostRemovedListener {

    private long topicId;
    private ArrayList<TopicDetail.TopPostInfo> topPosts;
    private ArrayList<PostDataBean> posts;
    private TopPostAdapter adapter;

    /**
     * posts are the pinned posts the caller holds, handed to the edit screen.
     */
    public static void start(Context context, ArrayList<TopicDetail.TopPostInfo> topPosts, long topicId,
            ArrayList<PostDataBean> posts) {
        Intent intent = new Intent(context, TopicTopManageActivity.class);
        intent.putParcelableArrayListExtra("top_posts", topPosts);
        intent.putExtra("topic_id", topicId);
        intent.putParcelableArrayListExtra("posts", posts);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        topicId = getIntent().getLongExtra("topic_id", 0);
        topPosts = getIntent().getParcelableArrayListExtra("top_posts");
        posts = getIntent().getParcelableArrayListExtra("posts");
        // A missing extra becomes an empty list, so the adapter and onTopPostChanged always have a
        // list to work on; posts gets no such default and may be null.
        if (topPosts == null) {
            topPosts = new ArrayList<>();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic_top_manage;
    }

    @Override
    public void initData() {
        RecyclerView list = (RecyclerView) findViewById(R.id.top_post_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TopPostAdapter(this, topicId, posts, this);
        adapter.setData(topPosts);
        list.setAdapter(adapter);
    }

    @Override
    public void onPostRemoved(long pid) {
    }

    /**
     * A pinned post was saved from the edit screen: its row shows the new title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopPostChanged(TopicDetail.TopPostInfo changed) {
        // Matched by pid; only the first match is updated before the method returns. For pid 7
        // already in the list, its text and img_id change in place.
        for (TopicDetail.TopPostInfo top : topPosts) {
            if (top.pid == changed.pid) {
                top.text = changed.text;
                top.img_id = changed.img_id;
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // An entry whose pid is not in the list, such as pid 9, is added at the end.
        topPosts.add(changed);
        adapter.notifyDataSetChanged();
    }
}
