/*
 * Shows one topic and its posts. onCreate reads the topic id, entrance, optional source post and
 * part from the intent and creates the TopicDetail that does the querying; initData builds the
 * header and list and asks for the first page. Each query answers through
 * onQueryTopicDetailFinished or onQueryTopicDetailFailed, which fill the header on the first page,
 * append posts and keep the cursor for the next one. The follow button and the bar's management
 * option both act on the loaded TopicDetail, so they depend on a successful first query.
 */
package cn.galbelor.zyspeed.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.topic.TopicDetail;
import cn.galbelor.zyspeed.background.topic.TopicPart;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ActionGuard;
import unnamed.BaseActivity;
import unnamed.CommentApi;
import unnamed.PostListAdapter;
import unnamed.PostVisitable;
import unnamed.ToastUtil;
import unnamed.TopicActionHelper;
import unnamed.TopicDetailHeaderView;

/**
 * A topic: its header (cover, name, member count, brief, follow button, related topics) over its
 * posts, page after page. A master or admin of the topic gets its management from the bar.
 */
public class TopicDetailActivity extends BaseActivity implements TopicDetail.OnQueryTopicDetailFinishedListener,
        PostListAdapter.PostListListener {

    /**
     * The count of reported posts the topic's admins last saw, shown on the management screens.
     */
    public static int post_report_count = 0;

    private long topicId;
    /**
     * The entrance the page was opened from, sent with every query and with follow requests.
     */
    private String from;
    /**
     * Null when the page was not opened from a post; a boxed Long so that absence differs from id
     * 0.
     */
    private Long postId;
    private int partId;

    private TopicDetail detail;
    private TopicDetailHeaderView header;
    private PostListAdapter adapter;
    private final List<PostVisitable> posts = new ArrayList<>();
    /**
     * The cursor the last query returned; 0 until the first page arrives, which is how
     * onQueryTopicDetailFinished spots the first page.
     */
    private long cursor;
    private boolean loading;

    public static void open(Context context, long topicId, String from) {
        // No source post, and part -1 so all parts are listed.
        context.startActivity(intent(context, topicId, from, null, -1));
    }

    /**
     * partId picks the part of the topic whose posts to list (-1: all).
     */
    public static void open(Context context, TopicInfoBean topic, String from, int partId) {
        context.startActivity(intent(context, topic.topicID, from, null, partId));
    }

    /**
     * Opened from the post postId.
     */
    public static void open(Context context, TopicInfoBean topic, String from, long postId, int partId) {
        context.startActivity(intent(context, topic.topicID, from, postId, partId));
    }

    private static Intent intent(Context context, long topicId, String from, Long postId, int partId) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("from", from);
        // pid is left out for a null postId, so onCreate's hasExtra check can bring the null back.
        if (postId != null) {
            intent.putExtra("pid", postId.longValue());
        }
        intent.putExtra("part_id", partId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        topicId = intent.getLongExtra("topic_id", 0);
        from = intent.getStringExtra("from");
        postId = intent.hasExtra("pid") ? intent.getLongExtra("pid", 0) : null;
        partId = intent.getIntExtra("part_id", -1);
        // Created before the base onCreate so it exists whatever that call goes on to run.
        detail = new TopicDetail(topicId);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic_detail;
    }

    @Override
    public void initData() {
        header = new TopicDetailHeaderView(this);
        ((ViewGroup) findViewById(R.id.id_stickynavlayout_topview)).addView(header);
        header.getFollowView().setVisibility(View.GONE);
        header.getFollowView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles against the follow state the last successful query or follow request
                // left in detail.
                changeFollow(!detail._isAttention);
            }
        });

        RecyclerView list = (RecyclerView) findViewById(R.id.id_stickynavlayout_innerscrollview);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PostListAdapter(this, "topicdetail");
        adapter.setPostList(posts);
        adapter.setListener(this);
        list.setAdapter(adapter);

        load(0);
    }

    /**
     * The parameter is the paging cursor and hides the field from; this.from is still the entrance
     * string passed to query.
     */
    private void load(long from) {
        loading = true;
        detail.query(this, this.from, from, postId, partId);
    }

    @Override
    public void onQueryTopicDetailFinished(int code, List<TopicPart> partList, List<PostVisitable> topicPosts,
            ArrayList<PostVisitable> hotPosts, boolean wasFromCache, long queryCursor) {
        loading = false;
        // Only the first page clears the list and fills the header and title; later pages just
        // append.
        if (cursor == 0) {
            posts.clear();
            header.setDataBy(detail);
            navBar.setTitle(detail._topicName);
            // The manage option appears only for roles 4 and 2, the two roles onPageShow acts on.
            if (detail._topic.role == 4 || detail._topic.role == 2) {
                navBar.setOptionText("管理");
            }
        }
        posts.addAll(topicPosts);
        cursor = queryCursor;
        // hasMore comes from detail, which the query updated; it also gates onLoadMore.
        adapter.setFooterStatus(detail.hasMore ? 2 : 4);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onQueryTopicDetailFailed(String status) {
        // The cursor is untouched, so the next footer callback retries the same page.
        loading = false;
        adapter.setFooterStatus(3);
        adapter.notifyDataSetChanged();
        ToastUtil.show(status);
    }

    @Override
    public void onLoadMore() {
        if (!loading && detail.hasMore) {
            load(cursor);
        }
    }

    @Override
    public void onFooterShown() {
        onLoadMore();
    }

    private void changeFollow(final boolean follow) {
        // When the guard returns false nothing is sent and the follow state stays as it was.
        if (!ActionGuard.ensureLogin(this, "topicdetail", 89)) {
            return;
        }
        JSONObject body = CommentApi.body("tid", detail._topicID, "from", from);
        TopicActionHelper.followTopic(follow, body, new TopicActionHelper.TopicCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // Local state changes only after the server agrees, and the flag, the topic's
                // atted (1 or 0) and the header are kept in step.
                detail._isAttention = follow;
                detail._topic.atted = follow ? 1 : 0;
                header.setFollowed(follow);
            }

            @Override
            public void onError(Throwable error) {
                ToastUtil.showError(error);
            }
        });
    }

    /**
     * The bar's option: the topic's management, by the member's role.
     */
    @Override
    public void onPageShow() {
        // The topic is unknown until the first query succeeds, and the option does nothing before
        // then.
        if (detail._topic == null) {
            return;
        }
        Intent intent;
        if (detail._topic.role == 4) {
            // The pinned posts among those loaded, in the order of the loaded posts; a pinned post
            // not yet loaded is left out. For loaded ids 1, 2, 3 and pins 3 and 9, the list holds
            // only post 3.
            ArrayList<PostDataBean> topPosts = new ArrayList<>();
            for (PostDataBean post : detail.topicPosts) {
                for (TopicDetail.TopPostInfo top : detail.topPostInfos) {
                    if (post._id == top.pid) {
                        topPosts.add(post);
                    }
                }
            }
            intent = new Intent(this, TopicManageActivity.class);
            intent.putExtra("topic_brief", detail._brief);
            intent.putParcelableArrayListExtra("top_posts", detail.topPostInfos);
            intent.putParcelableArrayListExtra("top_relate_posts", topPosts);
        } else if (detail._topic.role == 2) {
            intent = new Intent(this, TopicSubAdminManageActivity.class);
        } else {
            return;
        }
        // Both management screens get the topic itself.
        intent.putExtra("topic_info", detail._topic);
        startActivity(intent);
    }

    /**
     * The kind of list the page shows: 0 = the topic's newest posts (its only list).
     */
    public int getTabType() {
        return 0;
    }
}
