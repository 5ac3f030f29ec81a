/*
 * Binds one comment of a post to a list row and handles the row's taps. bindViews finds the child
 * views and wires listeners, and bindData fills them from a Comment and its PostDataBean. The
 * click, like and image callbacks then read that same mComment and mPost. A comment with a
 * non-zero xid gets an anonymous mode: a plain like counter and a chat button replace the up/down
 * view. An EventBus subscription resets the like display for matching cancel events until clear
 * unregisters it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.background.data.CommentSound;
import cn.galbelor.zyspeed.background.data.ServerImage;
import cn.galbelor.zyspeed.background.data.post.InnerComment;
import cn.galbelor.zyspeed.json.post.PostDisLike;
import cn.galbelor.zyspeed.ui.anmstopic.AnmsUserInfo;
import cn.galbelor.zyspeed.ui.comment.CommentBaseElementLinearLayout;
import cn.galbelor.zyspeed.ui.comment.CommentTopMemberView;
import cn.galbelor.zyspeed.ui.home.answer.InnerAnswerCommentDetailActivity;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.ui.post.LikedUsersActivity;
import cn.galbelor.zyspeed.ui.post.postdetail.InnerCommentDetailActivity;
import cn.galbelor.zyspeed.ui.post.postdetail.PostDetailActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.widget.customtv.ExpandableTextView;
import cn.galbelor.zyspeed.ui.widget.updown.CommentItemUpDownView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentItemView extends BaseCommentView implements
        View.OnClickListener,
        View.OnLongClickListener,
        CommentBaseElementLinearLayout.CommonClickAction,
        CommentBaseElementLinearLayout.CommonLongClickAction,
        CommentItemUpDownView.UpDownAction
{

    /**
     * Source tag passed on to the member page and the inner comment detail screens opened from
     * this row.
     */
    private String refer;
    protected Context context;

    private TextView upCountView;

    /**
     * Row index stored by bindData and handed back with the comment in itemListener.onItemClick.
     */
    private int position;

    private CommentItemListener itemListener;

    private CommentTopMemberView topMemberView;
    protected ImageView godFlagView;
    protected CommentItemUpDownView upDownView;
    protected CommentBaseElementLinearLayout elementLayout;
    protected LinearLayout secondCommentArea;
    protected TextView secondCommentOne;
    protected TextView secondCommentTwo;
    protected TextView tipsText;
    protected View dividerView;
    protected Comment mComment;
    //对应的帖子
    protected PostDataBean mPost;

    //分享
    protected View shareWrapView;

    private TextView tvChat;

    /**
     * 是否是hot了
     */
    private boolean isHotSort = false;

    public CommentItemView(Context context, String refer) {
        super(context);
        this.context = context;
        this.refer = refer;
    }

    /**
     * Inflated with no parent, so the root's layout attributes are not resolved against a
     * container at this point.
     */
    @Override protected View createView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.view_item_post_detail_comment, null);
    }

    @Override protected void bindViews(View view) {
        upDownView = (CommentItemUpDownView) view.findViewById(R.id.commentItemUpDownView);
        topMemberView = (CommentTopMemberView) view.findViewById(R.id.topMemberView);
        godFlagView = (ImageView) view.findViewById(R.id.ivGodFlag);
        elementLayout = (CommentBaseElementLinearLayout) view.findViewById(R.id.baseCommentElementView);
        secondCommentArea = (LinearLayout) view.findViewById(R.id.llAreaSecondComment);
        secondCommentOne = (TextView) view.findViewById(R.id.tvSecondCommentOne);
        secondCommentTwo = (TextView) view.findViewById(R.id.tvSecondCommentTwo);
        tipsText = (TextView) view.findViewById(R.id.tvTips);
        dividerView = view.findViewById(R.id.view_divider);
        // The up/down view gets the fixed tag "post_detail", not the refer passed to the
        // constructor.
        upDownView.setRefer("post_detail");
        shareWrapView = view.findViewById(R.id.iv_comment_share_wrap);

        upCountView = (TextView) view.findViewById(R.id.tvUp);
        tvChat = (TextView)view.findViewById(R.id.tvChat);

        bindClickListeners(view);
    }

    public void setDividerVisible(boolean visible) {
        dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void updateDividerColor(){
        dividerView.setBackgroundColor(ResourceHelper.getInstance().getColor(R.color.CB_1));
    }

    protected void bindClickListeners(View view) {
        // Registers with EventBus here; bindData registers again only if not already registered,
        // and clear unregisters.
        EventBus.getDefault().register(this);
        view.setOnClickListener(this);
        elementLayout.setCommonClickAction(this);
        view.setOnLongClickListener(this);
        elementLayout.setCommonLongClickAction(this);
        // The area and both preview lines open the same inner comment detail for the comment bound
        // at tap time.
        secondCommentArea.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                InnerCommentDetailActivity.open(context, mPost, mComment._id, mComment._status, refer);
            }
        });
        secondCommentOne.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                InnerCommentDetailActivity.open(context, mPost, mComment._id, mComment._status, refer);
            }
        });
        secondCommentTwo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                InnerCommentDetailActivity.open(context, mPost, mComment._id, mComment._status, refer);
            }
        });

        //分享按钮与长按同样处理
        if (null != shareWrapView) {
            // A tap on share takes the same path as a long press and reports the comment to
            // itemListener.onItemLongClick.
            shareWrapView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onContentLongClick(v);
                }
            });
        }

        //信箱功能
        if(tvChat != null) {
            tvChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat opens only when ActionGuard.check accepts this key with code 6.
                    // getContext() must be an AppCompatActivity for the cast.
                    if(ActionGuard.check((AppCompatActivity)getContext(),"anonymous_comment_item", 6)) {
                        openChat(true);
                    }
                }
            });
        }

    }


    /**
     * Loads the anonymous identity for the post first; the callback then opens a chat (chat true)
     * or toggles the like (chat false).
     */
    private void openChat(final boolean chat){
        //发起会话
        AnonymousInfoLoader loader = new AnonymousInfoLoader(context,mPost._id);
        loader.load(new AnonymousInfoLoader.AnonymousInfoCallback(){
            @Override
            public void onLoaded(AnmsUserInfo info) {
                if(chat) {
                    String chatDesc = mPost.postContent;
                    // The chat description keeps at most 10 characters: "abcdefghijkl" (12
                    // characters) becomes "abcdefghij". Text of 10 or fewer is kept whole.
                    if(!TextUtils.isEmpty(chatDesc) && chatDesc.length() > 10){
                        chatDesc = chatDesc.substring(0,10);
                    }
                    // No chat is opened when the post has no xMember. The remote user is built
                    // from the comment writer's anonymous id, name, gender and avatar.
                    if( mPost.xMember != null ) {
                        //创建聊天附带信息
                        AnmsUserInfo remoteUser = new AnmsUserInfo();
                        remoteUser.id = mComment.xid;
                        remoteUser.name = mComment._writerName;
                        remoteUser.gender = mComment._gender;
                        remoteUser.avatarID = mComment._writerAvatarID;
                        ChatLauncher.open((Activity)context,
                                mPost._id, chatDesc, info, remoteUser);
                    }
                }else {
                    toggleLike();
                }
            }
        });
    }

    /**
     * Flips the local like state. A liked value of 1 becomes 0 with the count minus one; any other
     * value (0 or -1) becomes 1 with the count plus one.
     */
    private void toggleLike(){
        if( 1 == mComment.liked ) {
            mComment.liked = 0;
            mComment._likeCount --;
        } else {
            mComment.liked = 1;
            mComment._likeCount ++;
        }
        //刷新界面
        refreshLikeCount();
        //上传到服务器
        if( 1 == mComment.liked ){
            // A new like goes through updateLikeState with sendRequest true. A cancellation calls
            // cancelLike directly, and its empty callbacks leave the local flip in place whatever
            // the result.
            updateLikeState( mComment.liked , mComment._likeCount , true);
        } else {
            //取消赞
            CommentLikeApi.cancelLike(mPost._id, mComment._id, getFrom() ,mComment._status, new CommentLikeApi.Callback() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        }
    }


    /**
     * Must run before any click, since every handler reads mComment and mPost. It also stores
     * isHot, which later picks the from tag in getFrom.
     */
    public void bindData(Comment comment, PostDataBean post, int position, ExpandableTextView.ExpandState mEtvcClickListener, boolean isHot) {
        mComment = comment;
        mPost = post;
        this.position = position;
        CommentMemberData member = new CommentMemberData();
        member.setAvatarId(mComment._writerAvatarID);
        member.gender = mComment._gender;
        member.memberId = mComment._writerID;
        member.commentId = mComment._id;
        member.postId = mComment._pid;
        // Line breaks are removed from the writer name so it stays on one line in the member
        // header.
        member.name = mComment._writerName.replace("\n", "");
        member.xid = mComment.xid;
        member.vip = comment._writerVip;
        // The writer is marked as the post author when the writer id equals the id of the post's
        // member.
        boolean isPostWriter = comment._writerID == post._member.getId();
        bindMemberView(member, isPostWriter);
        CommentSound commentSound = mComment.commentSound;
        String sourceWriterName = null;
        // The reply target name is shown only when the source differs from the parent comment
        // (_prid) and the name is non-empty. For example, a reply to its own parent shows no
        // target.
        if (mComment._sourceID != mComment._prid && !TextUtils.isEmpty(mComment._sourceWriterName)) {
            sourceWriterName = mComment._sourceWriterName;
        }
        // In the answer comment detail, any non-empty source name is shown once the comment has a
        // parent (_prid above 0).
        if (context instanceof InnerAnswerCommentDetailActivity && !TextUtils.isEmpty(mComment._sourceWriterName) && mComment._prid > 0) {
            sourceWriterName = mComment._sourceWriterName;
        }
        elementLayout.setMaxLines(8);

        // Each image gets the video stored in mServerVideos under its postImageId, and this runs
        // again on every bind.
        if (mComment.mServerVideos != null && !mComment.mServerVideos.isEmpty()) {
            for (ServerImage serverImage : mComment.mImages) {
                serverImage.serverVideo = mComment.mServerVideos.get(serverImage.postImageId);
            }
        }

        elementLayout.setContent(mComment._commentContent, sourceWriterName, member, mComment.mImages, commentSound, mEtvcClickListener);

        isHotSort = isHot;

        if (mComment.isGodFlag()) {
            godFlagView.setVisibility(View.VISIBLE);
        } else {
            godFlagView.setVisibility(View.GONE);
        }
        // A highlighted comment in the inner comment detail, but not in the answer comment detail,
        // uses CT_2 text on CB_1. Every other case uses CT_1 on CB.
        boolean useSpecifiedTheme = context instanceof InnerCommentDetailActivity
                && mComment.isHighlighted()
                && !(context instanceof InnerAnswerCommentDetailActivity);
        int textColor = ResourceHelper.getInstance().getColor(useSpecifiedTheme ? R.color.CT_2 : R.color.CT_1);
        int backgroundResId = ResourceHelper.getInstance().getThemedResId(useSpecifiedTheme ? R.color.CB_1 : R.color.CB);
        elementLayout.setTextColor(textColor);
        getView().setBackgroundResource(backgroundResId);

        refreshInnerComments();

        // Registers again after a clear so that a reused row receives cancel-like events.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // A non-zero xid selects the anonymous mode: the up/down view and share are hidden, and
        // the plain like counter is shown.
        if( 0L != mComment.xid ){
            //隐藏赞按钮
            upDownView.setVisibility(View.GONE);
            shareWrapView.setVisibility(View.GONE);
            upCountView.setVisibility(View.VISIBLE);
            refreshLikeCount();
            long ownerId = AccountManager.getInstance().getUserId();
            // The chat button is hidden on the current user's own comments; it is compared by
            // writer id.
            tvChat.setVisibility(ownerId != mComment._writerID ? View.VISIBLE : View.GONE);
            upCountView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A tap on the counter toggles the like through openChat(false), but only when
                    // ActionGuard.check accepts code 98.
                    if(ActionGuard.check((AppCompatActivity)getContext(),"anonymous_comment_item", 98)) {
                        openChat(false);
                    }
                }
            });
        }else{
            if (null!=upCountView) {
                upCountView.setVisibility(View.GONE);
            }
            if( null != tvChat ) {
                tvChat.setVisibility(View.GONE);
            }
            // The normal mode hands like state and count to the up/down view, which reports
            // changes back through updateLikeState.
            upDownView.setVisibility(View.VISIBLE);
            upDownView.bindState(mComment.liked, mComment._likeCount, this);

            if (null!=shareWrapView) {
                // Share is offered only inside PostDetailActivity.
                if (context instanceof PostDetailActivity) {
                    shareWrapView.setVisibility(View.VISIBLE);
                } else {
                    shareWrapView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A count of 0 shows the fixed like label instead of a number. The counter is selected only
     * when liked is 1, so -1 shows as not liked.
     */
    private void refreshLikeCount(){
        if (mComment._likeCount == 0) {
            upCountView.setText("赞");
        } else {
            upCountView.setText(TextFormatter.formatCount(mComment._likeCount));
        }
        upCountView.setSelected(1 == mComment.liked );
    }

    protected void bindMemberView(CommentMemberData member, boolean isPostWriter) {
        topMemberView.bindMember(member, mComment._createTime, isPostWriter);
    }

    protected void refreshInnerComments() {
        int innerCommentCount = mComment.mInnerCommentCount;
        final ArrayList<InnerComment> innerCommentList = mComment.mInnerComments;
        // The inner comment detail screen hides the preview area entirely, whatever the count.
        if (context instanceof InnerCommentDetailActivity) {
            secondCommentArea.setVisibility(View.GONE);
        } else {
            boolean hasCount = innerCommentCount > 0;
            boolean hasComment = innerCommentList.size() > 0;
            if (!hasCount && !hasComment) {
                secondCommentArea.setVisibility(View.GONE);
            } else {
                secondCommentArea.setVisibility(View.VISIBLE);
                if (hasCount) {
                    // The count comes from mInnerCommentCount, not the list size; a count of 5
                    // shows "查看5条评论" even with two previews.
                    tipsText.setText("查看" + innerCommentCount + "条评论");
                    tipsText.setVisibility(View.VISIBLE);
                } else {
                    tipsText.setVisibility(View.GONE);
                }
                if (hasComment) {
                    secondCommentOne.setVisibility(View.VISIBLE);
                    InnerComment innerComment = innerCommentList.get(0);
                    bindInnerComment(secondCommentOne, innerComment);

                    // At most two inner comments are previewed; items after index 1 are not shown.
                    if (innerCommentList.size() > 1) {
                        secondCommentTwo.setVisibility(View.VISIBLE);
                        InnerComment innerComment2 = innerCommentList.get(1);
                        bindInnerComment(secondCommentTwo, innerComment2);
                    } else {
                        secondCommentTwo.setVisibility(View.GONE);
                    }

                } else {
                    secondCommentOne.setVisibility(View.GONE);
                    secondCommentTwo.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Writes one inner comment as plain text into a preview line and makes the leading name
     * tappable.
     */
    private void bindInnerComment(TextView commentView, InnerComment comment) {
        String name = TextFormatter.truncate(comment.getName(), 40);
        String sourceWriterName = TextFormatter.truncate(comment.getSourceName(), 40);
        String content = comment.getContent();
        String mText;
        // Reply form when the inner comment's sid is not this comment and it has a source name;
        // otherwise "name : content". For example, "Ann" and "hi" give "Ann : hi".
        if (comment.getSid() != mComment._id && !TextUtils.isEmpty(sourceWriterName)) {
            mText = name + " 回复 " + sourceWriterName + " ：" + content;
        } else {
            mText = name + " : " + content;
        }

        // Forces left-to-right on API 17 and up. API 23 and up uses FIRST_STRONG_LTR, which exists
        // only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                commentView.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);
            } else {
                commentView.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
            commentView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            commentView.setGravity(Gravity.LEFT);
            commentView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        Spannable spannable = SpannableStringBuilder.valueOf(mText);
        // The span covers characters 0 to name.length(), so in "Ann : hi" only "Ann" (0–3) opens
        // the member page.
        spannable.setSpan(new MentionSpan(comment.getMid()), 0, name.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentView.setText(spannable);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps in a TextView.
        commentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openMemberProfile(long memberId) {
        // Profiles open only outside anonymous mode (xid 0); otherwise a toast is shown and
        // nothing opens.
        if( 0L == mComment.xid ) {
            MemberDetailActivity.open(getContext(),memberId,refer);
        } else {
            //虚拟身份，不能查看人的主页
            ToastUtil.show("匿名世界不能查看别人的主页哦");
        }
    }

    public void setListener(CommentItemListener mCLListener) {
        itemListener = mCLListener;
    }

    /**
     * Opens the profile of sourceMid; a value of 0 does nothing.
     */
    @Override public void onPlayStarted() {
        long sourceWriterId = mComment.sourceMid;
        if (0L != sourceWriterId) {
            openMemberProfile(sourceWriterId);
        }
    }

    /**
     * Forwarded as a normal item click with the stored position.
     */
    @Override public void onPlayStopped() {
        if (null != itemListener) {
            itemListener.onItemClick(mComment, position);
        }
    }

    @Override public void onDubbingClick() {
        if (null == mComment || null == mComment.mImages) {
            return;
        }
        // 0:主楼评论
        long rootId = 0;
        // rootId is _prid for an inner reply and 0 for a top-level comment. The viewer opens at
        // image index 0.
        if (mComment._prid > 0) {
            rootId = mComment._prid;
        }
        ImageViewerLauncher.open(context, mPost, mComment, rootId, 0, getFrom());
    }

    @Override public void onImageClick(View view, int pos, List<Rect> rectList) {
        // Reacts only to image taps from this row's element layout.
        if (view == elementLayout) {
            if (null == mComment || null == mComment.mImages) {
                return;
            }

            // 0:主楼评论
            long rootId = 0;
            if (mComment._prid > 0) {
                rootId = mComment._prid;
            }

            // Copies screen rects onto the images by index, up to the shorter list. With 3 images
            // and 2 rects, image 2 keeps its previous viewRect.
            for (int i = 0; i < mComment.mImages.size(); i ++) {
                if (i < rectList.size()) {
                    mComment.mImages.get(i).viewRect = rectList.get(i);
                }
            }

            ImageViewerLauncher.open(context, mPost, mComment, rootId, pos, getFrom());
        }
    }

    @Override public void onContentClick() {
    }

    @Override public void onContentLongClick(View view) {
        //长按
        if (null != itemListener) {
            itemListener.onItemLongClick(mComment);
        }
    }

    @Override public void onClick(View v) {
        if (null != itemListener) {
            itemListener.onItemClick(mComment, position);
        }
    }

    @Override public boolean onLongClick(View v) {
        if (null != itemListener) {
            itemListener.onItemLongClick(mComment);
        }
        // Returns true so the long press is consumed and no click follows it.
        return true;
    }

    /**
     * Clickable name span in inner comment previews. It is drawn in CH_1 with no underline and
     * opens the member page through openMemberProfile.
     */
    class MentionSpan extends ClickableSpan {

        private long memberId;

        public MentionSpan(long memberId) {
            this.memberId = memberId;
        }

        @Override public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(ResourceHelper.getInstance().getColor(R.color.CH_1));
            ds.setUnderlineText(false);
        }

        @Override public void onClick(View widget) {
            openMemberProfile(memberId);
        }
    }

    @Override public void openLikedUsers(boolean upOrDown) {
        // Answer comments are listed with the post id and type 7; other comments use the comment's
        // _pid and type 2.
        if (mComment.isAnswer) {
            PostDataBean member = mPost;

            LikedUsersActivity.open(context, member._id, mComment._id, upOrDown, 7, getFrom(), mComment._status);
        } else {
            LikedUsersActivity.open(context, mComment._pid, mComment._id, upOrDown, 2, getFrom(), mComment._status);
        }
    }

    /**
     * Stores the new state first, so the row reflects it before or without any request. A
     * sendRequest of false only updates the model.
     */
    @Override public void updateLikeState(int liked, int likeCount, boolean sendRequest) {
        mComment.liked = liked;
        mComment._likeCount = likeCount;
        mComment.isGodFlag();
        // The answer comment detail delegates to sendLikeState, which routes answer comments to
        // CommentDislikeApi.
        if (context instanceof InnerAnswerCommentDetailActivity) {
            sendLikeState(liked, sendRequest);
        } else {
            if (sendRequest) {
                String from = getFrom();
                // liked 1 sends like and -1 sends dislike; 0 sends nothing here, and cancellation
                // goes through cancelLike in toggleLike. Only like failures show an error toast.
                if (1 == liked) {
                    //喜欢
                    CommentLikeApi.like(mPost._id, mComment._id, from, mComment._status, new CommentLikeApi.Callback() {
                        @Override
                        public void onError(Throwable e) {
                            ErrorToaster.show(context, e);
                        }

                        @Override
                        public void onCompleted() {

                        }
                    });
                } else if (-1 == liked) {
                    CommentLikeApi.dislike(mPost._id, mComment._id, from, mComment._status, new CommentLikeApi.Callback() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
                }
            }
        }
    }

    protected void sendLikeState(final int liked, boolean sendRequest) {
        if (mComment.isAnswer) {
            if (sendRequest) {
                if (1 == liked) {
                    // For answer comments, like passes the comment's _pid as the second id, while
                    // dislike passes mPost._id.
                    CommentDislikeApi.like(mComment._id, mComment._pid, "other", new CommentDislikeApi.Callback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ErrorToaster.show(context, e);
                        }

                    });
                } else if (-1 == liked) {
                    CommentDislikeApi.dislike(mComment._id, mPost._id, "other", new CommentDislikeApi.Callback<PostDisLike>() {
                        @Override
                        public void onSuccess(PostDisLike postBlock) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ErrorToaster.show(context, e);
                        }
                    });
                }
            }
        } else {
            // Non-answer comments use CommentLikeApi with the comment's own _pid, and both like
            // and dislike failures show an error toast.
            if (sendRequest) {
                String from = getFrom();
                if (1 == liked) {
                    //喜欢
                    CommentLikeApi.like(mComment._pid, mComment._id, from, mComment._status, new CommentLikeApi.Callback() {
                        @Override
                        public void onError(Throwable e) {
                            ErrorToaster.show(context, e);
                        }

                        @Override
                        public void onCompleted() {

                        }
                    });
                } else if (-1 == liked) {
                    CommentLikeApi.dislike(mComment._pid, mComment._id, from, mComment._status, new CommentLikeApi.Callback() {
                        @Override
                        public void onError(Throwable e) {
                            ErrorToaster.show(context, e);
                        }

                        @Override
                        public void onCompleted() {

                        }
                    });
                }
            }
        }
    }

    /**
     * "review" inside the inner comment detail; otherwise "postdetailhot" or "postdetailnew", from
     * the isHot flag of the last bindData.
     */
    protected String getFrom() {
        String from;

        if (getContext() instanceof InnerCommentDetailActivity) {
            from = "review";
        } else if (isHotSort) {
            from = "postdetailhot";
        } else {
            from = "postdetailnew";
        }

        return from;
    }

    /**
     * Delivered on the main thread. Only the row bound to the event's comment id resets its
     * up/down view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelLikeState(CommentCancelLikeEvent event) {
        if (event.getCommentId() == mComment._id) {
            upDownView.cancelLike();
        }
    }

    /**
     * The isRegistered check lets clear run more than once and lets bindData register the same row
     * again later.
     */
    public void clear() {
        elementLayout.clear();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
