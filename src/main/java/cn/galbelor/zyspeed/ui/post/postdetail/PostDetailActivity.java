/*
 * Shows one post with its comments and a comment input. start and open build the intent that
 * carries the post and a source tag, and checkArguments reads it back and refuses to go on without
 * a post. getViews creates the PostCommentController with a header made from the post, puts the
 * CommentInputView under it and applies any reply target or media from the intent, and initData
 * has the controller load the list. A send goes from the input view through send, an optional
 * media upload and sendWithMedia to the controller, which answers through the PostCommentCallback
 * methods.
 */
package cn.galbelor.zyspeed.ui.post.postdetail;

import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.ui.media.LocalMedia;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.ui.post.PostActions;
import cn.galbelor.zyspeed.ui.post.widget.PostDetailValueView;
import cn.galbelor.zyspeed.ui.post.widget.PostMemberView;
import cn.galbelor.zyspeed.ui.post.widget.PostOperateView;
import cn.galbelor.zyspeed.ui.post.widget.PostVoteView;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.widget.updown.PostItemUpDownView;
import cn.galbelor.zyspeed.widget.ResizeMultiDraweeView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.ActionGuard;
import unnamed.BaseActivity;
import unnamed.CommentInputView;
import unnamed.DisplayUtil;
import unnamed.MediaPicker;
import unnamed.MediaUploader;
import unnamed.PostCommentController;
import unnamed.ToastUtil;
import unnamed.UploadResultCallback;
import unnamed.VoiceClip;

/**
 * A post's page: the post on top (author, text, images, poll, votes and share), its comments
 * below, hot or newest first, and the comment input (text, images and a voice clip).
 */
public class PostDetailActivity extends BaseActivity implements PostCommentController.PostCommentCallback {

    /**
     * The post read from the intent in checkArguments; createHeader and its listeners dereference
     * it without a null check, so it must be set before getViews runs.
     */
    private PostDataBean post;
    /**
     * Source tag from the intent, handed to the controller.
     */
    private String from;
    private PostCommentController controller;
    private PostOperateView operateView;
    /**
     * Request code that ties MediaPicker.pick to onActivityResult; both sides must use this same
     * constant or picked media is dropped.
     */
    private static final int REQUEST_PICK_MEDIA = 10102;

    private CommentInputView inputView;
    /**
     * Starts as true (hot first) and is changed only by onHotModeChanged; isHotMode reads it.
     */
    private boolean hotMode = true;

    /**
     * From the media browser with media the member made for the post (a dubbed video) and the
     * comment they answer (null for the post): the post's page opens with the media in its
     * comment input, as a reply to that comment when there is one.
     */
    public static void start(Context context, PostDataBean post, ArrayList<LocalMedia> medias, Comment comment, String from) {
        // The reply extras are added only for a non-null comment, so getViews can use
        // hasExtra("reply_id") alone to tell a reply from a comment on the post.
        Intent intent = intent(context, post, from);
        intent.putParcelableArrayListExtra("medias", medias);
        if (comment != null) {
            intent.putExtra("reply_id", comment._id);
            intent.putExtra("reply_name", comment._writerName);
        }
        context.startActivity(intent);
    }

    public static void open(Context context, PostDataBean post, String from) {
        context.startActivity(intent(context, post, from));
    }

    private static Intent intent(Context context, PostDataBean post, String from) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("post", post);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_detail;
    }

    @Override
    protected boolean checkArguments(Bundle savedInstanceState) {
        post = getIntent().getParcelableExtra("post");
        from = getIntent().getStringExtra("from");
        // Returning false stops the page when the intent has no post, as with a missing or wrongly
        // typed "post" extra.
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
        // The controller must exist before createHeader runs, because the header's scroll-to-top
        // listener calls it.
        controller = new PostCommentController(this, post, from, this);
        controller.addHeaderView(createHeader());
        inputView = new CommentInputView(this, new CommentInputView.SendCallback() {
            @Override
            public void onSend(long targetId, String content, String timestamp, VoiceClip voiceClip, ArrayList<LocalMedia> mediaList) {
                // The send goes ahead only when ActionGuard.check returns true; otherwise the
                // input is left as it is.
                if (ActionGuard.check(PostDetailActivity.this, "postdetail", 20)) {
                    send(targetId, content, voiceClip, mediaList);
                }
            }

            @Override
            public void onImagesChosen(ArrayList<LocalMedia> mediaList) {
                // Passes the current selection to the picker, so the picker opens with the already
                // chosen media.
                MediaPicker.pick(PostDetailActivity.this, REQUEST_PICK_MEDIA, MediaPicker.toMatisseItems(mediaList));
            }
        }, null);
        ((FrameLayout) findViewById(R.id.comment_input_container)).addView(inputView.getView());
        // Present only when the page came through start with a comment; the reply hint is the
        // fixed prefix followed by the comment's writer name.
        if (getIntent().hasExtra("reply_id")) {
            inputView.setReplyTarget(getIntent().getLongExtra("reply_id", 0), "回复 " + getIntent().getStringExtra("reply_name"));
        }
        // Null when the page was opened through open; an empty list is ignored so the input keeps
        // no selection.
        ArrayList<LocalMedia> medias = getIntent().getParcelableArrayListExtra("medias");
        if (medias != null && !medias.isEmpty()) {
            inputView.setSelectedMedia(medias);
        }
    }

    /**
     * The medias go up first; their ids travel with the comment (or the reply to targetId).
     */
    private void send(final long targetId, final String text, final VoiceClip voiceClip, ArrayList<LocalMedia> medias) {
        // With no media there is nothing to upload, and the comment goes out at once with null
        // media ids.
        if (medias.isEmpty()) {
            sendWithMedia(targetId, text, voiceClip, null);
            return;
        }
        // The comment is sent only from the success callback. On failure only a toast shows, and
        // the input is not reset because only onCommentAction calls resetInput.
        new MediaUploader().upload(medias, "review", null, new UploadResultCallback() {
            @Override
            public void onUploadSuccess(List<Long> imageIds, List<Long> videoIds, ArrayList<LocalMedia> done) {
                // Image ids come first and video ids after them: images [5, 6] and video [9] give
                // [5, 6, 9].
                ArrayList<Long> ids = new ArrayList<>(imageIds);
                ids.addAll(videoIds);
                sendWithMedia(targetId, text, voiceClip, ids);
            }

            @Override
            public void onUploadFailure(Throwable e) {
                ToastUtil.showError(e);
            }
        });
    }

    private void sendWithMedia(long targetId, String text, VoiceClip voiceClip, ArrayList<Long> mediaIds) {
        // A targetId of 0 means a comment on the post itself; any other value is the id of the
        // comment being answered.
        if (targetId != 0) {
            controller.sendReply(targetId, text, voiceClip, null, mediaIds, null);
        } else {
            controller.sendComment(text, voiceClip, null, mediaIds, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes leave the selection unchanged; an OK result
        // replaces it with a fresh list.
        if (requestCode == REQUEST_PICK_MEDIA && resultCode == Activity.RESULT_OK) {
            inputView.setSelectedMedia(new ArrayList<>(MediaPicker.parseResult(data)));
        }
    }

    @Override
    public void onBackPressed() {
        // The input view gets the back press first; the page closes only when handleBackPress
        // returns false. The back arrow goes through here as well.
        if (!inputView.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void initData() {
        controller.refreshList();
    }

    private View createHeader() {
        // Inflated without a parent because the controller's list takes it as its header.
        View header = LayoutInflater.from(this).inflate(R.layout.view_post_detail_header, null);
        PostMemberView memberView = (PostMemberView) header.findViewById(R.id.post_member_view);
        // Without a member the whole member row is hidden, and no avatar click can open a member
        // page.
        if (post._member != null) {
            String topic = post.topicInfo == null ? null : post.topicInfo.topicName;
            // The hot flag is true only when post.hot is exactly 1; the topic name is null when
            // the post has no topicInfo.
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
        // Hidden for a null or empty text, so no blank line shows.
        content.setVisibility(post.postContent == null || post.postContent.isEmpty() ? View.GONE : View.VISIBLE);
        ResizeMultiDraweeView images = (ResizeMultiDraweeView) header.findViewById(R.id.post_images);
        images.setVisibility(post.hasImage() ? View.VISIBLE : View.GONE);
        if (post.hasImage()) {
            images.setImageUris(post.imgList);
        }
        PostVoteView voteView = (PostVoteView) header.findViewById(R.id.post_vote);
        // The vote view is always given voteInfo, null included, and is only hidden when there is
        // none.
        voteView.setVisibility(post.voteInfo == null ? View.GONE : View.VISIBLE);
        voteView.setVoteInfo(post.voteInfo, post._id, "postdetail", 0);
        PostDetailValueView valueView = (PostDetailValueView) header.findViewById(R.id.post_value);
        // The function value goes only to the post's own author: the member id must equal the
        // signed-in account's id, and everyone else gets null.
        valueView.bindValue(post._member != null && post._member.id == AccountManager.getInstance().getMemberId()
                ? post.functionValue : null, 0);
        operateView = (PostOperateView) header.findViewById(R.id.post_operate);
        bindOperate();
        return header;
    }

    private void bindOperate() {
        // The listeners are, in order, the share sheet, scrolling the list to the top, and
        // forwarding an up or down vote with its new count to PostActions.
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
        // An empty comment list raises the keyboard so the member can write the first comment.
        inputView.showInputKeyboard();
    }

    @Override
    public void onCommentAction(Comment comment, int reviewCount, String at) {
        // The new comment is added to the list before the input is cleared, and then the operate
        // bar is bound again to the same post.
        controller.addNewComment(comment, reviewCount);
        inputView.resetInput();
        bindOperate();
        ToastUtil.show("评论成功");
    }

    @Override
    public void onError(Throwable thr) {
        ToastUtil.showError(thr);
    }

    /**
     * Whether the soft keyboard is up over the page (the comment input asks).
     */
    public boolean isKeyboardVisible() {
        return DisplayUtil.isSoftInputShown(this);
    }
}
