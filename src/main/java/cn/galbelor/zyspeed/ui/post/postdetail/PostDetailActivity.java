package cn.galbelor.zyspeed.ui.post.postdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.ui.post.PostActions;
import cn.galbelor.zyspeed.ui.post.widget.PostDetailValueView;
import cn.galbelor.zyspeed.ui.post.widget.PostMemberView;
import cn.galbelor.zyspeed.ui.post.widget.PostOperateView;
import cn.galbelor.zyspeed.ui.post.widget.PostVoteView;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.widget.updown.PostItemUpDownView;
import cn.galbelor.zyspeed.widget.ResizeMultiDraweeView;

import unnamed.AccountManager;
import unnamed.ActionGuard;
import unnamed.BaseActivity;
import unnamed.PostCommentController;
import unnamed.ToastUtil;
import unnamed.VoiceClip;

/**
 * A post's page: the post on top (author, text, images, poll, votes and share), its comments
 * below, hot or newest first, and the bar to write a comment.
 */
public class PostDetailActivity extends BaseActivity implements PostCommentController.PostCommentCallback {

    private PostDataBean post;
    private String from;
    private PostCommentController controller;
    private PostOperateView operateView;
    private CommentBar commentBar;
    private boolean hotMode = true;

    public static void open(Context context, PostDataBean post, String from) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("post", post);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_detail;
    }

    @Override
    protected boolean checkArguments(Bundle savedInstanceState) {
        post = getIntent().getParcelableExtra("post");
        from = getIntent().getStringExtra("from");
        return post != null;
    }

    @Override
    protected void getViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        controller = new PostCommentController(this, post, from, this);
        controller.addHeaderView(createHeader());
        commentBar = new CommentBar(this, findViewById(R.id.comment_bar), new CommentBar.SendListener() {
            @Override
            public void onSend(String text, VoiceClip voiceClip) {
                if (ActionGuard.check(PostDetailActivity.this, "postdetail", 20)) {
                    controller.sendComment(text, voiceClip, null, null, null);
                }
            }
        });
    }

    @Override
    protected void initData() {
        controller.refreshList();
    }

    private View createHeader() {
        View header = LayoutInflater.from(this).inflate(R.layout.view_post_detail_header, null);
        PostMemberView memberView = (PostMemberView) header.findViewById(R.id.post_member_view);
        if (post._member != null) {
            String topic = post.topicInfo == null ? null : post.topicInfo.topicName;
            memberView.setDataWithTopic(post._member, post.createTime, post.hot == 1, topic);
            memberView.setOnMemberViewClickListener(new PostMemberView.MemberViewListener() {
                @Override
                public void onAvatarClick() {
                    MemberDetailActivity.open(PostDetailActivity.this, post._member.id, "postdetail");
                }

                @Override
                public void onMemberLongClick() {
                }

                @Override
                public void onRootClick() {
                }

                @Override
                public void onViewTypeAction(PostMemberView.ViewType viewType) {
                }

                @Override
                public void onDescriptionClick() {
                }
            });
        } else {
            memberView.setVisibility(View.GONE);
        }
        TextView content = (TextView) header.findViewById(R.id.post_content);
        content.setText(post.postContent);
        content.setVisibility(post.postContent == null || post.postContent.isEmpty() ? View.GONE : View.VISIBLE);
        ResizeMultiDraweeView images = (ResizeMultiDraweeView) header.findViewById(R.id.post_images);
        images.setVisibility(post.hasImage() ? View.VISIBLE : View.GONE);
        if (post.hasImage()) {
            images.setImageUris(post.imgList);
        }
        PostVoteView voteView = (PostVoteView) header.findViewById(R.id.post_vote);
        voteView.setVisibility(post.voteInfo == null ? View.GONE : View.VISIBLE);
        voteView.setVoteInfo(post.voteInfo, post._id, "postdetail", 0);
        PostDetailValueView valueView = (PostDetailValueView) header.findViewById(R.id.post_value);
        valueView.bindValue(post._member != null && post._member.id == AccountManager.getInstance().getMemberId()
                ? post.functionValue : null, 0);
        operateView = (PostOperateView) header.findViewById(R.id.post_operate);
        bindOperate();
        return header;
    }

    private void bindOperate() {
        operateView.bindOperate(post, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostActions.showShareSheet(PostDetailActivity.this, post, "postdetail", v, null);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.requestScrollToTop();
            }
        }, new PostItemUpDownView.OnUpDownListener() {
            @Override
            public void onUpDown(int liked, int count) {
                PostActions.vote(post, liked, count, "postdetail");
            }
        });
    }

    /**
     * Told by the controller when the list changed between hot and newest.
     */
    public void onHotModeChanged(boolean isHot) {
        hotMode = isHot;
    }

    public boolean isHotMode() {
        return hotMode;
    }

    @Override
    public void onListEmpty() {
        commentBar.focus();
    }

    @Override
    public void onCommentAction(Comment comment, int reviewCount, String at) {
        controller.addNewComment(comment, reviewCount);
        commentBar.clear();
        bindOperate();
        ToastUtil.show("评论成功");
    }

    @Override
    public void onError(Throwable thr) {
        ToastUtil.showError(thr);
    }
}
