/*
 * Lists the posts that one topic member deleted in that topic. open packs the member and the topic
 * id into the intent. initData reads them back, titles the bar with the member's nickname and sets
 * up a vertical list. It then asks TopicApi once for the deleted posts and hands the result to the
 * adapter on the main thread. A failed request only shows a toast and leaves the list empty.
 */
package cn.galbelor.zyspeed.ui.topic.deleteList;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicReportPostListResult;
import cn.galbelor.zyspeed.networking.data.MemberInfo;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.BaseActivity;
import unnamed.PostListAdapter2;
import unnamed.PostVisitable;
import unnamed.ToastUtil;
import unnamed.TopicApi;

/**
 * The posts an admin or escort of a topic took down, opened from their row in the management.
 */
public class TopicDeletePostActivity extends BaseActivity {

    public static void open(Context context, MemberInfo member, long topicId) {
        Intent intent = new Intent(context, TopicDeletePostActivity.class);
        // The member travels as a Parcelable, and initData reads its fields with no null check, so
        // the screen must be started through open.
        intent.putExtra("member", member);
        intent.putExtra("topic_id", topicId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic_delete_post;
    }

    @Override
    public void initData() {
        MemberInfo member = getIntent().getParcelableExtra("member");
        navBar.setTitle(member.nickName + "的删帖");
        RecyclerView list = (RecyclerView) findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        final PostListAdapter2 adapter = new PostListAdapter2(this, "topic_delete_post");
        list.setAdapter(adapter);
        // Loaded once per creation; the topic id falls back to 0 when the intent lacks it.
        new TopicApi().loadDeletedPosts(getIntent().getLongExtra("topic_id", 0), member.getId(), 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopicReportPostListResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showError(e);
                    }

                    @Override
                    public void onNext(TopicReportPostListResult result) {
                        // Copied into a new list of PostVisitable so the result's items fit the
                        // adapter's element type; each result replaces the posts shown.
                        adapter.setPosts(new ArrayList<PostVisitable>(result.getList()));
                    }
                });
    }
}
