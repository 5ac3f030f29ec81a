/*
 * Lists the members who voted on one comment. open packs the ids and flags into the intent, and
 * checkArguments reads back the post id, the comment id, the direction and the source. getViews
 * sets the title, the back button and an adapter whose rows open a member's profile. initData then
 * makes one request and replaces the adapter's data with its list. There is no paging or reload.
 */
package cn.galbelor.zyspeed.ui.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.api.review.ReviewService;
import cn.galbelor.zyspeed.json.account.MemberListJson;
import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.ApiClient;
import unnamed.CommentApi;
import unnamed.ImageUrls;
import unnamed.ToastUtil;

/**
 * The members who liked (or disliked) a comment; tapping one opens their profile.
 */
public class LikedUsersActivity extends unnamed.BaseActivity {

    private long postId;
    private long commentId;
    private boolean up;
    /**
     * The source tag, passed on unchanged to the profile screen when a member is tapped.
     */
    private String from;
    private BaseQuickAdapter<MemberInfo, BaseViewHolder> adapter;

    /**
     * pid: the post; id: the comment; upOrDown: likes (true) or dislikes; type: the kind of
     * comment (2 of a post, 7 of an answer); status: the comment's state.
     */
    public static void open(Context context, long pid, long id, boolean upOrDown, int type, String from, int status) {
        // The keys here must match the ones checkArguments reads.
        Intent intent = new Intent(context, LikedUsersActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("id", id);
        intent.putExtra("up", upOrDown);
        intent.putExtra("type", type);
        intent.putExtra("from", from);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_liked_users;
    }

    @Override
    protected boolean checkArguments(Bundle savedInstanceState) {
        postId = getIntent().getLongExtra("pid", 0);
        commentId = getIntent().getLongExtra("id", 0);
        // A missing "up" extra defaults to true, so the screen shows likes.
        up = getIntent().getBooleanExtra("up", true);
        from = getIntent().getStringExtra("from");
        // Only a nonzero comment id passes the check; a post id of 0 is accepted.
        return commentId != 0;
    }

    @Override
    protected void getViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(up ? "赞过的人" : "踩过的人");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each row shows the nickname and an avatar whose address is built from the member id and
        // the avatar id.
        adapter = new BaseQuickAdapter<MemberInfo, BaseViewHolder>(R.layout.item_inside_share_member) {
            @Override
            protected void convert(BaseViewHolder helper, MemberInfo member) {
                helper.setText(R.id.tv_name, member.nickName);
                ((WebImageView) helper.getView(R.id.iv_avatar)).setWebImage(ImageUrls.avatar(member.id, member.avatarId));
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // The member is looked up by position in the adapter's current data, so the row
                // tapped is the one opened.
                MemberDetailActivity.open(LikedUsersActivity.this, adapter.getData().get(position).id, from);
            }
        });
        ((PowerRecyclerView) findViewById(R.id.power_recyclerview)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // rid carries the comment id, and up goes as 1 or 0. The whole list comes in one response.
        ApiClient.create(ReviewService.class).likedUsers(CommentApi.body("pid", postId, "rid", commentId, "up", up ? 1 : 0))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberListJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure only shows a toast; the list stays as it was, empty on first
                        // load.
                        ToastUtil.showError(e);
                    }

                    @Override
                    public void onNext(MemberListJson json) {
                        // setNewData replaces the data rather than appending.
                        adapter.setNewData(json.list);
                    }
                });
    }
}
