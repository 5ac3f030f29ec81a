/*
 * Shows one comment and its replies in a paged list and lets the member reply, delete or report.
 * The intent carries the post and the comment id, and checkArguments rejects a missing post or a
 * zero id. A ListResultBinding loads the replies page by page, and on the first page the comment
 * itself is put at the top and becomes the default reply target. Replies go out through the
 * account's CommentSender after any media are uploaded, and its callbacks append the reply or drop
 * a deleted row, while deleting the head comment closes the page.
 */
package cn.galbelor.zyspeed.ui.post.postdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.json.ListResult;
import cn.galbelor.zyspeed.json.ListResultBinding;
import cn.galbelor.zyspeed.json.review.InnerCommentListResult;
import cn.galbelor.zyspeed.ui.comment.InnerCommentAdapter;
import cn.galbelor.zyspeed.ui.media.LocalMedia;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.widget.recyclerview.PowerAdapter;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import unnamed.AccountManager;
import unnamed.ActionGuard;
import unnamed.AlertDialogView;
import unnamed.BaseActivity;
import unnamed.DisplayUtil;
import unnamed.MediaPicker;
import unnamed.MediaUploader;
import unnamed.CommentApi;
import unnamed.CommentInputView;
import unnamed.CommentItemListener;
import unnamed.CommentSender;
import unnamed.ReportHelper;
import unnamed.ShareBottomSheet;
import unnamed.ToastUtil;
import unnamed.UploadResultCallback;
import unnamed.VoiceClip;

/**
 * A comment with its replies: the comment first, the way to its post, then the replies, oldest
 * first. Tapping the comment or a reply answers it in the bar; a long press offers delete (own)
 * or report.
 */
public class InnerCommentDetailActivity extends BaseActivity implements CommentItemListener,
        CommentSender.SendCallback, CommentSender.DeleteCallback {

    private PostDataBean post;
    private long commentId;
    private int status;
    private String from;
    private PowerAdapter adapter;
    /**
     * Request code for the media picker, matched in onActivityResult.
     */
    private static final int REQUEST_PICK_MEDIA = 10103;

    private CommentInputView inputView;
    /**
     * Who the next reply answers: the head comment after loading or after a send, or the row
     * tapped last. It is null until the first page arrives, and sends are ignored while it is
     * null.
     */
    private Comment replyTarget;
    /**
     * The comment the page is about, taken from the first page.
     */
    private Comment head;
    /**
     * The row long-pressed last, which the sheet's actions read when an option is chosen.
     */
    private Comment selected;
    private final CommentApi commentApi = new CommentApi();

    public static void open(Context context, PostDataBean post, long commentId, int status, String from) {
        context.startActivity(intent(context, InnerCommentDetailActivity.class, post, commentId, status, from));
    }

    /**
     * Protected so a subclass can build an intent for its own class with the same extras.
     */
    protected static Intent intent(Context context, Class<?> page, PostDataBean post, long commentId, int status, String from) {
        Intent intent = new Intent(context, page);
        intent.putExtra("post", post);
        intent.putExtra("rid", commentId);
        intent.putExtra("status", status);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inner_comment_detail;
    }

    @Override
    protected boolean checkArguments(Bundle savedInstanceState) {
        post = getIntent().getParcelableExtra("post");
        commentId = getIntent().getLongExtra("rid", 0);
        status = getIntent().getIntExtra("status", 0);
        from = getIntent().getStringExtra("from");
        // Zero is the getLongExtra default, so a zero id means the extra was missing.
        return post != null && commentId != 0;
    }

    @Override
    protected void getViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The adapter must exist before the binding below, which fills it.
        adapter = createAdapter(post, from);
        ((PowerRecyclerView) findViewById(R.id.power_recyclerview)).setAdapter(adapter);
        inputView = new CommentInputView(this, new CommentInputView.SendCallback() {
            @Override
            public void onSend(long targetId, String text, String timestamp, VoiceClip voiceClip, ArrayList<LocalMedia> mediaList) {
                // Before the first page there is no target, so the send is ignored;
                // ActionGuard.check can also refuse it.
                if (replyTarget != null && ActionGuard.check(InnerCommentDetailActivity.this, "review", 21)) {
                    sendReply(text, voiceClip, mediaList);
                }
            }

            @Override
            public void onImagesChosen(ArrayList<LocalMedia> mediaList) {
                MediaPicker.pick(InnerCommentDetailActivity.this, REQUEST_PICK_MEDIA, MediaPicker.toMatisseItems(mediaList));
            }
        }, null);
        ((FrameLayout) findViewById(R.id.comment_input_container)).addView(inputView.getView());
        new ListResultBinding<Comment>(adapter) {
            @Override
            public Observable getApi() {
                // The offset comes from the binding, so each request asks for the page after the
                // last one loaded.
                return commentApi.fetchInnerComments(post._id, commentId, getLongOffset());
            }

            @Override
            public Context getContext() {
                return InnerCommentDetailActivity.this;
            }

            @Override
            public void loadSucceed(ListResult<Comment> result) {
                // The first page brings the comment itself, which heads the list.
                InnerCommentListResult page = (InnerCommentListResult) result;
                // Only the page at offset 0 carries the head; putting it at index 0 of that page's
                // list places it above the first reply and keeps later pages from inserting it
                // again.
                if (page.review != null && getLongOffset() == 0) {
                    head = page.review;
                    page.getList().add(0, page.review);
                    setReplyTarget(page.review);
                    onHeadLoaded(page.review, page.getList());
                }
            }
        };
    }

    /**
     * The list of the comment and its replies, reporting its rows' taps to this page.
     */
    protected PowerAdapter createAdapter(PostDataBean post, String from) {
        InnerCommentAdapter adapter = new InnerCommentAdapter(this, post, from);
        adapter.setCallback(this);
        return adapter;
    }

    /**
     * The first page has come, the comment heading its list.
     */
    protected void onHeadLoaded(Comment head, List<Comment> list) {
    }

    /**
     * A subclass that returns a different adapter from createAdapter must also override this,
     * because the cast would fail.
     */
    protected void removeComment(long commentId) {
        ((InnerCommentAdapter) adapter).removeComment(commentId);
    }

    /**
     * The medias go up first; their ids travel with the reply.
     */
    private void sendReply(final String text, final VoiceClip voiceClip, ArrayList<LocalMedia> medias) {
        // The target's id is read before any upload, so the reply answers the comment chosen at
        // send time, not one tapped while the upload runs.
        final long rid = replyTarget._id;
        if (medias.isEmpty()) {
            AccountManager.getCommentSender().sendReply(post._id, post.c_type, rid, text, voiceClip,
                    null, null, null, from, this);
            return;
        }
        new MediaUploader().upload(medias, "review", null, new UploadResultCallback() {
            @Override
            public void onUploadSuccess(List<Long> imageIds, List<Long> videoIds, ArrayList<LocalMedia> done) {
                ArrayList<Long> ids = new ArrayList<>(imageIds);
                // Image ids come first, then video ids, in one list.
                ids.addAll(videoIds);
                AccountManager.getCommentSender().sendReply(post._id, post.c_type, rid, text, voiceClip,
                        ids, null, null, from, InnerCommentDetailActivity.this);
            }

            @Override
            public void onUploadFailure(Throwable e) {
                // On upload failure nothing is sent and the input is not reset.
                ToastUtil.showError(e);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_MEDIA && resultCode == Activity.RESULT_OK) {
            // The picker's result replaces the input's selected media.
            inputView.setSelectedMedia(new ArrayList<>(MediaPicker.parseResult(data)));
        }
    }

    @Override
    public void onBackPressed() {
        // The input gets the back press first, and the page closes only if the input did not use
        // it.
        if (!inputView.handleBackPress()) {
            super.onBackPressed();
        }
    }

    private void setReplyTarget(Comment comment) {
        replyTarget = comment;
        // The hint names the writer being answered.
        inputView.setPlaceholder("回复 " + comment._writerName);
    }

    @Override
    public void onItemClick(Comment comment, int position) {
        setReplyTarget(comment);
        inputView.showInputKeyboard();
    }

    @Override
    public void onItemLongClick(Comment comment) {
        selected = comment;
        ShareBottomSheet sheet = new ShareBottomSheet(this, new ShareBottomSheet.ItemClickListener() {
            @Override
            public void onItemClick(int itemId) {
                // 9 and 12 are the ids given to the delete and report options added below.
                if (itemId == 9) {
                    AlertDialogView.showDialog("提示", "确定删除该评论？", InnerCommentDetailActivity.this, new AlertDialogView.AlertCallback() {
                        @Override
                        public void onResult(boolean isOk) {
                            if (isOk) {
                                AccountManager.getCommentSender().deleteComment(post._id, selected._id, InnerCommentDetailActivity.this);
                            }
                        }
                    });
                } else if (itemId == 12) {
                    // For an anonymous comment the report names its xid instead of the writer's
                    // id.
                    long xid = selected.anonymous == 1 ? selected.xid : selected._writerID;
                    ReportHelper.report(InnerCommentDetailActivity.this, xid, "review", selected._id, selected._pid, selected.anonymous == 1);
                }
            }
        });
        ArrayList<ShareBottomSheet.ShareOption> options = new ArrayList<>();
        // Own comments offer only delete, and everyone else's offer only report.
        if (comment._writerID == AccountManager.getAccount().getUserId()) {
            options.add(new ShareBottomSheet.ShareOption(R.drawable.icon_option_delete, "删除", 9));
        } else {
            options.add(new ShareBottomSheet.ShareOption(R.drawable.icon_option_report, "举报", 12));
        }
        sheet.setOptions(options, null);
        sheet.show();
    }

    @Override
    public void onViewAllClick() {
    }

    @Override
    public void onSendSuccess(Comment comment, int reviewCount, String at) {
        // The new reply is appended at the end, which keeps the oldest-first order, and the whole
        // list redraws.
        adapter.getData().add(comment);
        adapter.notifyDataSetChanged();
        inputView.resetInput();
        if (head != null) {
            // The target goes back to the head comment, so a reply to one reply does not carry
            // over to the next send.
            setReplyTarget(head);
        }
        ToastUtil.show("回复成功");
    }

    @Override
    public void onSendError(Throwable thr) {
        ToastUtil.showError(thr);
    }

    @Override
    public void onDeleteResult(boolean isSuccess, long cmtId, String tip) {
        if (!isSuccess) {
            ToastUtil.show(tip);
            return;
        }
        // Deleting the head comment leaves nothing to show, so the page closes instead of removing
        // a row.
        if (cmtId == commentId) {
            finish();
            return;
        }
        removeComment(cmtId);
    }

    /**
     * Whether the soft keyboard is up over the page (the comment input asks).
     */
    public boolean isKeyboardVisible() {
        return DisplayUtil.isSoftInputShown(this);
    }
}
