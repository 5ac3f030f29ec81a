/*
 * Drives the comment list of a post detail screen: it builds the adapter and a ListResultBinding
 * whose getApi picks one of five CommentApi fetches from the adapter's locate and hot modes and
 * the sortByHot flag, and loadSucceedFinish advances the page counters. switchHotList moves
 * between the hot and normal lists, caching the hot list in mHotComments with its offset and
 * hasMore so it can be restored without reloading. A long-press stores the comment in
 * selectedComment, and the option sheet, copy, delete, report and share paths all read it
 * afterwards, so they depend on onCommentLongClick having run first. Send and delete results
 * arrive through CommentSender callbacks and go either to PostCommentCallback or into the adapter
 * and mHotComments. Two high-water marks record the furthest data position seen in each list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.json.ListResult;
import cn.galbelor.zyspeed.json.ListResultBinding;
import cn.galbelor.zyspeed.json.ShareFilterJson;
import cn.galbelor.zyspeed.json.VideoSt;
import cn.galbelor.zyspeed.json.review.PostNewReviewListResult;
import cn.galbelor.zyspeed.json.review.PostReviewListResult;
import cn.galbelor.zyspeed.ui.post.postdetail.InnerCommentDetailActivity;
import cn.galbelor.zyspeed.ui.post.postdetail.PostDetailActivity;
import cn.galbelor.zyspeed.ui.post.postdetail.PostDetailCommentAdapter;
import cn.galbelor.zyspeed.ui.share.InsideShareInfo;
import cn.galbelor.zyspeed.ui.share.model.CommentShareDataModel;
import cn.galbelor.zyspeed.ui.share.model.ShareDataModel;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import rx.Observable;

public class PostCommentController implements ShareBottomSheet.ItemClickListener
        , CommentSender.DeleteCallback, CommentSender.SendCallback, CommentActionListener {

    /**
     * Starting value that both page counters are reset to; it is static and not final, so changing
     * it affects every controller.
     */
    public static int defaultPage = 1;

    protected CommentApi commentApi = new CommentApi();
    protected PostDetailCommentAdapter commentAdapter;
    protected PowerRecyclerView powerRecyclerView;
    protected ListResultBinding listBinding;
    protected CommentSender commentSender;

    /**
     * Copied from the post in the constructor and passed with every sendComment and sendReply
     * call.
     */
    int c_type = 1;
    /**
     * hasMore of the hot list: written in loadSucceedFinish while in hot mode and when leaving the
     * hot list, and read back when switchHotList restores it.
     */
    protected boolean hasMoreComments;

    protected PostDataBean mPost;
    protected long postId;
    protected String sourceTag;

    protected Activity activity;
    protected Context mContext;
    protected boolean sortByHot = false;
    /**
     * Set only in onCommentLongClick; the menu, copy, delete, report and share handlers
     * dereference it without a null check.
     */
    protected Comment selectedComment;

    private PostCommentCallback callback;

    /**
     * Highest data-relative position seen (header rows subtracted), raised while the adapter is
     * not in hot mode or by recordVisiblePosition(true); -1 means none, so getHotNextPosition
     * returns 0.
     */
    protected int maxExposedPosition = -1;

    /**
     * Counterpart of maxExposedPosition, raised by recordPosition in hot mode, by
     * getNormalNextPosition and by recordVisiblePosition(false); read by getNormalNextPosition.
     */
    protected int maxExposedPositionAlt = -1;

    /**
     * Together with commentOffsetKey, set by setCommentListFromId and used only by the locate-mode
     * fetchCommentsAround request.
     */
    protected long mCommentId;

    protected int hotPageIndex = defaultPage;
    protected int normalPageIndex = defaultPage;

    /**
     * Snapshot of the adapter data taken when switching away from the hot list; null until the
     * first such switch, emptied once it has been restored.
     */
    protected ArrayList<Comment> mHotComments;

    protected String commentOffsetKey;

    /**
     * Hot-list offset saved alongside mHotComments and put back into the binding when the hot list
     * is restored.
     */
    protected String lastOffset;

    /**
     * One-shot request consumed by scrollToFirstComment, which clears it whether or not it
     * scrolled.
     */
    protected boolean needScrollToTop = false;

    /**
     * Reads _id and c_type from newPost, so the post must not be null; initList then needs the
     * activity's layout to already contain R.id.power_recyclerview.
     */
    public PostCommentController(Activity activity, PostDataBean newPost, String sourceTag, PostCommentCallback callback) {
        this.activity = activity;
        this.mContext = activity;
        mPost = newPost;
        postId = mPost._id;
        this.sourceTag = sourceTag;
        c_type = mPost.c_type;
        this.callback = callback;
        initList();
    }

    public void setHotFilter(boolean isHot) {
        sortByHot = isHot;
    }

    /**
     * The order matters: the adapter must exist before getViews attaches it to the recycler view,
     * and the binding wraps that same adapter.
     */
    protected void initList() {
        initAdapter();
        getViews();
        listBinding = new ListResultBinding<Comment>(this.commentAdapter) {
            @Override
            public Observable getApi() {
                // Locate mode takes precedence over hot mode and pages around mCommentId with
                // commentOffsetKey and the long offset set in setCommentListFromId.
                if (commentAdapter.isLocateMode()) {
                    return commentApi.fetchCommentsAround(postId, mCommentId, commentOffsetKey, getLongOffset());
                } else if (commentAdapter.isHotMode()) {
                    // sortByHot selects the filtered variants, which also take the current filter
                    // and a page index; the hot requests use the int offset and the normal ones
                    // use the long offset.
                    if (sortByHot) {
                        return commentApi.fetchHotCommentsFiltered(postId, getIntOffset(), ListUtils.currentFilter(), hotPageIndex);
                    }
                    return commentApi.fetchHotComments(postId, getIntOffset());
                } else {
                    if (sortByHot) {
                        return commentApi.fetchNewCommentsFiltered(postId, getLongOffset(), ListUtils.currentFilter(), normalPageIndex);
                    }
                    return commentApi.fetchNewComments(postId, getLongOffset());
                }
            }

            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public void loadSucceedFinish(ListResult<Comment> listResult) {
                super.loadSucceedFinish(listResult);

                // In hot mode, hasMore is computed against the adapter's current size and is saved
                // with the offset, so switchHotList can restore both later.
                if (commentAdapter.isHotMode()) {
                    hasMoreComments = listResult.hasMore(commentAdapter.getData().size());
                    lastOffset = getOffset();
                    hotPageIndex++;
                } else {
                    // In locate mode the normal page counter stays where it is; in every other
                    // mode the counter of the active list advances after a successful load.
                    if (!commentAdapter.isLocateMode()) {
                        normalPageIndex++;
                    }
                }

                // This scrolls only if switchHotList or requestScrollToTop set needScrollToTop.
                scrollToFirstComment();
            }

            @Override
            public void loadSucceed(ListResult<Comment> listResult) {
                // A null adapter counts as having no comments yet.
                List<Comment> oldData = commentAdapter == null
                        ? new ArrayList<Comment>() : commentAdapter.getData();
                ArrayList<Comment> commentList = listResult.getList();

                // drop comments that are already shown
                if (commentList != null) {
                    // Removes from the list returned by getList every comment whose _id matches
                    // one already in the adapter; for example, with ids 1,2 shown and 3,2
                    // arriving, only 3 remains.
                    for (Comment oldComment : oldData) {
                        Iterator<Comment> it = commentList.iterator();

                        while (it.hasNext()) {
                            Comment newComment = it.next();
                            if (oldComment._id == newComment._id) {
                                it.remove();
                            }
                        }
                    }
                }

                // Only the two review result types get ad parsing; other result types return below
                // without it.
                ArrayList<Comment> reviewList = null;
                if (listResult instanceof PostNewReviewListResult) {
                    reviewList = ((PostNewReviewListResult) listResult).getList();
                }
                if (listResult instanceof PostReviewListResult) {
                    reviewList = ((PostReviewListResult) listResult).getList();
                }

                // Reached with nothing to scan when the result is neither review type or its list
                // is null or empty.
                if (reviewList == null || reviewList.isEmpty()) {
                    return;
                }

                for (Comment comment : reviewList) {
                    // Each ad comment gets adInfo parsed from its adJson.
                    if (comment.isAd) {
                        comment.adInfo = AdPostHelper.parseAd(comment.adJson);
                    }
                }

            }

            @Override
            public boolean autoLoadInitData() {
                return false;
            }
        };
    }

    /**
     * Scrolls only when a scroll was requested and the adapter has at least one header view,
     * placing adapter position 1 below an offset equal to the two topic dimensions added together.
     * The flag is cleared anyway, so a request made before any header exists is dropped. It
     * assumes a LinearLayoutManager.
     */
    public void scrollToFirstComment() {

        if (needScrollToTop && commentAdapter.getHeaderLayout().getChildCount() > 0) {
            ((LinearLayoutManager) powerRecyclerView.getRecyclerView().getLayoutManager())
                    .scrollToPositionWithOffset(1, mContext.getResources().getDimensionPixelSize(R.dimen.topic_in_postdetail_height)
                            + mContext.getResources().getDimensionPixelSize(R.dimen.topic_in_postdetail_divide_height));
        }

        needScrollToTop = false;
    }

    public void addHeaderView(View view) {
        // Index 0 puts the new header above any existing headers.
        commentAdapter.addHeaderView(view, 0);
    }

    public void removeHeaderView(View view) {
        commentAdapter.removeHeaderView(view);
    }

    protected void initAdapter() {
        commentAdapter = new PostDetailCommentAdapter(mContext, mPost, sourceTag);
        commentAdapter.setCommentActionListener(this);
        commentSender = AccountManager.getCommentSender();
        commentAdapter.setHotSwitchListener(new PostDetailCommentAdapter.HotSwitchListener() {

            @Override
            public void onHotSwitch(boolean isHot) {
                switchHotList(isHot);
            }

        });
    }

    protected void getViews() {
        powerRecyclerView = (PowerRecyclerView) ((Activity) mContext).findViewById(R.id.power_recyclerview);
        powerRecyclerView.setAdapter(commentAdapter);
    }

    public void setHasMore(boolean hasMore) {
        listBinding.setHasMore(hasMore);
    }

    /**
     * Re-enables the sort switch, which setCommentListFromId turns off.
     */
    public void setUp() {
        commentAdapter.setSortSwitchEnabled(true);
    }

    /**
     * Sets the flag first, because scrollToFirstComment ignores calls without it.
     */
    public void requestScrollToTop() {
        needScrollToTop = true;
        scrollToFirstComment();
    }

    /**
     * Installs the first hot page: the counter is reset, and the binding gets the offset for the
     * next load. loadMoreEnd is called when there are no further pages.
     */
    public void setHotList(ArrayList<Comment> comments, String offset, boolean hasMore) {
        hotPageIndex = defaultPage;
        listBinding.setHasMore(hasMore);
        listBinding.setOffset(offset);
        commentAdapter.setNewData(comments);

        if (!hasMore) {
            commentAdapter.loadMoreEnd();
        }

        commentAdapter.notifyDataSetChanged();
    }


    /**
     * Starts the normal list again from the first page and leaves locate mode with no footer text.
     */
    public void resetNormalList() {
        normalPageIndex = defaultPage;
        commentAdapter.setLocateMode(false, null);
    }

    /**
     * Enters locate mode around comment id: the sort switch is disabled, and the binding offset
     * becomes commentUid as a string, which getApi later reads back as the long offset.
     */
    public void setCommentListFromId(ArrayList<Comment> comments, long id, String oldKey, boolean hasMore, long commentUid) {
        normalPageIndex = defaultPage;
        mCommentId = id;
        commentOffsetKey = oldKey;
        listBinding.setHasMore(hasMore);
        listBinding.setOffset(String.valueOf(commentUid));
        commentAdapter.setSortSwitchEnabled(false);
        commentAdapter.setNewData(comments);
        commentAdapter.setLocateMode(true, "查看全部评论 >");

    }

    /**
     * This controller is passed as the callback, so the outcome arrives in onSendSuccess or
     * onSendError.
     */
    public void sendComment(String text, VoiceClip voiceClip, String at, ArrayList<Long> mediaIds, ArrayList<VideoSt> videoSts) {
        commentSender.sendComment(postId, c_type, text, voiceClip, mediaIds, videoSts, at, sourceTag, this);
    }

    /**
     * Same as sendComment, with rid added for the comment being replied to.
     */
    public void sendReply(long rid, String text, VoiceClip voiceClip, String at, ArrayList<Long> mediaIds, ArrayList<VideoSt> videoSts) {
        commentSender.sendReply(postId, c_type, rid, text, voiceClip, mediaIds, at, videoSts, sourceTag, this);
    }

    @Override
    public void onSendSuccess(Comment c, int duration, String at) {

        // Only forwards the result; the list itself is changed here only through a separate call
        // to addNewComment.
        callback.onCommentAction(c, duration, at);


    }

    @Override
    public void onSendError(Throwable thr) {

        callback.onError(thr);

    }

    /**
     * Puts the new comment at the top of the visible list and of any cached hot list, so it is
     * still there after switching back. An empty list is marked as having no more pages.
     * reviewCount is replaced with the given value, not incremented.
     */
    public void addNewComment(Comment comment, int reviewCount) {
        if (commentAdapter.getData().isEmpty()) {
            listBinding.setHasMore(false);
        }

        commentAdapter.addData(0, comment);

        if (!listBinding.hasMore()) {
            commentAdapter.loadMoreEnd();
        }

        if (mHotComments != null) {
            mHotComments.add(0, comment);
        }

        mPost.reviewCount = reviewCount;
    }

    @Override
    public void onDeleteResult(boolean isSuccess, long cmtId, String tip) {
        // On success the comment leaves both lists; on failure only the tip is shown.
        if (isSuccess) {
            removeComment(cmtId);
        } else {
            ToastUtil.show(tip);
        }
    }

    /**
     * The count is clamped at zero, so 0 becomes -1 and then 0 again.
     */
    protected void removeComment(long commentId) {
        removeCommentFromLists(commentId);

        int newReviewCount = mPost.reviewCount - 1;
        mPost.reviewCount = newReviewCount < 0 ? 0 : newReviewCount;

        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Removes at most the first match by _id from the adapter data and then the first match from
     * mHotComments; an id found in neither list changes nothing.
     */
    protected void removeCommentFromLists(long commentId) {
        int removeIndex = -1;
        for (int i = 0; i < commentAdapter.getData().size(); i++) {
            Comment comment = (Comment) commentAdapter.getItemAt(i);
            if (comment._id == commentId) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex != -1) {
            commentAdapter.getData().remove(removeIndex);
            commentAdapter.notifyDataSetChanged();
        }


        removeIndex = -1;
        if (mHotComments != null) {
            for (int i = 0; i < mHotComments.size(); i++) {
                if (mHotComments.get(i)._id == commentId) {
                    removeIndex = i;
                    break;
                }
            }
        }

        if (removeIndex != -1) {
            mHotComments.remove(removeIndex);
        }
    }

    /**
     * Empties the adapter only; the binding's offset and page counters stay as they are.
     */
    public void clear() {
        commentAdapter.clear();
    }

    /**
     * Re-enables the sort switch that locate mode turns off, then resets the binding's parameters
     * and clears its list.
     */
    public void refreshList() {
        commentAdapter.setSortSwitchEnabled(true);
        listBinding.resetParams();
        listBinding.clear();
    }

    /**
     * Anonymous comments get a single option and no share targets: delete (id 9) if the current
     * account wrote the comment, otherwise report (id 12).
     */
    private void showAnonymousMenu() {
        ShareBottomSheet sheet = new ShareBottomSheet(activity, this);
        ArrayList<ShareBottomSheet.ShareOption> internalOpts = new ArrayList<>();
        long accountId = AccountManager.getAccount().getUserId();
        boolean shouldDelete = selectedComment._writerID == accountId;
        if (shouldDelete) {
            internalOpts.add(new ShareBottomSheet.ShareOption(R.drawable.icon_option_delete, "删除", 9));
        } else {
            internalOpts.add(new ShareBottomSheet.ShareOption(R.drawable.icon_option_report, "举报", 12));
        }

        sheet.setOptions(internalOpts, null);
        sheet.show();
    }

    /**
     * Builds the full sheet for selectedComment: a share filter carrying the post and comment ids,
     * a status listener that logs each target through ShareTags.targetNames, and the
     * onShareSheetCreated hook, which runs before the options are set. Copy is offered only when
     * the content has non-blank text, and delete or report depends on whether the current account
     * wrote the comment.
     */
    private void showShareSheet() {
        ShareBottomSheet sheet = new ShareBottomSheet(activity, this);
        ShareFilterJson json = new ShareFilterJson();
        json.pid = selectedComment._pid;
        json.rid = selectedComment._id;
        json.from = "postdetail";
        json.shareType = 5;
        sheet.setShareFilter(true, json);
        sheet.setOnSheetStatusListener(new ShareBottomSheet.SheetStatusListener() {
            @Override
            public void onSheetStatus(int code) {
                String target = ShareTags.targetNames.get(code);
                ShareLogger.logShare(selectedComment._pid
                        , selectedComment._id, "postdetail", target);
            }
        });

        onShareSheetCreated(sheet);

        SocialLogger.log("RecognizeAndShare", "showSDBottomSheet: " + this.getClass().getName());
        ArrayList<ShareBottomSheet.ShareOption> internalOpts = new ArrayList<>();
        boolean hasCopy = false;
        if (selectedComment._commentContent != null && selectedComment._commentContent.trim().length() > 0) {
            hasCopy = true;
        }

        long accountId = AccountManager.getAccount().getUserId();
        boolean shouldDelete = selectedComment._writerID == accountId;

        if (hasCopy) {
            internalOpts.add(new ShareBottomSheet.ShareOption(R.drawable.icon_option_copy, "复制文字", 6));
        }

        if (shouldDelete) {
            internalOpts.add(new ShareBottomSheet.ShareOption(R.drawable.icon_option_delete, "删除", 9));
        }

        if (!shouldDelete) {
            internalOpts.add(new ShareBottomSheet.ShareOption(R.drawable.icon_option_report, "举报", 12));
        }

        // isDefaultOptions selects only the internal options; otherwise the default share options
        // are passed first and the internal options second.
        if (selectedComment.isDefaultOptions()) {
            sheet.setOptions(internalOpts, null);
        } else {
            sheet.setOptions(ShareBottomSheet.getDefaultShareOptions(), internalOpts);
        }
        sheet.show();
    }

    /**
     * Empty hook that subclasses can use to adjust the sheet.
     */
    protected void onShareSheetCreated(ShareBottomSheet sheet) {

    }

    /**
     * Dispatches sheet option ids: 1–5 go to shareComment with the id as the share type, 101
     * shares inside the app, 6 copies text, 9 asks to delete, 12 reports and 18 copies the link.
     * Other ids do nothing.
     */
    @Override
    public void onItemClick(int viewId) {
        switch (viewId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                shareComment(viewId);
                break;
        }

        if (viewId == 101) {
            final InsideShareInfo shareInfo = new InsideShareInfo();
            shareInfo.setFrom("review_detail");
            ShareHelper.shareFromComment(mContext, mPost, selectedComment, shareInfo);
        }

        if (viewId == 6) {
            ClipboardHelper.copy(selectedComment._commentContent);
            ToastUtil.show("已复制");
        }

        if (viewId == 9) {
            confirmDeleteComment();
        }

        if (viewId == 12) {
            // Anonymous comments are reported under xid instead of the writer id, with the
            // anonymous flag set.
            long xid = selectedComment.anonymous == 1 ? selectedComment.xid : selectedComment._writerID;
            ReportHelper.report(activity, xid, "review", selectedComment._id, selectedComment._pid, selectedComment.anonymous == 1);
        }

        if (viewId == 18) {
            copyLink();
        }

    }

    protected void copyLink() {
        selectedComment.copyLink();
    }

    /**
     * Deletes only after the user confirms; the result comes back through onDeleteResult.
     */
    protected void confirmDeleteComment() {
        AlertDialogView.showDialog( "提示", "删除评论后,下面的回复也会被删除,确定删除？", (Activity) mContext, new AlertDialogView.AlertCallback() {
            @Override
            public void onResult(boolean isOk) {
                if (isOk) {
                    commentSender.deleteComment(postId, selectedComment._id, PostCommentController.this);
                }
            }
        });
    }

    /**
     * Uses the full post when one is available and falls back to the post id otherwise. The share
     * starts and is logged only after prepareData calls onPrepared.
     */
    protected void shareComment(final int shareType) {

        ShareDataModel dataModel;
        if (mPost != null) {
            dataModel = new CommentShareDataModel(selectedComment, mPost, shareType);
        } else {
            dataModel = new CommentShareDataModel(selectedComment, postId, shareType);
        }
        final ShareDataModel preparedModel = dataModel;
        dataModel.prepareData(new ShareDataModel.PrepareCallback() {
            @Override
            public void onPrepared() {
                SocialManager.getInstance().share(activity, 5, preparedModel);

                String target = ShareTags.targetNames.get(shareType);
                ShareLogger.logShare(selectedComment._pid, selectedComment._id, "postdetail", target);
            }
        });
    }

    @Override
    public void onCommentClick(Comment comment, int position) {
        InnerCommentDetailActivity.open(activity, mPost, comment._id,
                comment._status, sourceTag);
    }

    @Override
    public void onEmptyClick() {
        // The only place that checks callback for null.
        if (callback != null) {
            callback.onListEmpty();
        }
    }

    @Override
    public void onCommentLongClick(Comment comment) {
        selectedComment = comment;
        // anonymous == 1 selects the reduced menu; every other value gets the full share sheet.
        if (selectedComment.anonymous == 1) {
            showAnonymousMenu();
        } else {
            showShareSheet();
        }
    }

    public void onFooterClick(View v) {
        commentAdapter.showAllComments();
    }

    /**
     * Converts the last visible adapter position to a data index and keeps the larger of it and
     * the stored mark; for example, a last visible position of 7 with 2 headers gives 5, which
     * replaces a stored 3.
     */
    public void recordVisiblePosition(boolean isHot) {
        int maxVisiblePosition = ((LinearLayoutManager) powerRecyclerView.getRecyclerView().getLayoutManager()).findLastVisibleItemPosition();

        maxVisiblePosition -= getHeaderCount();

        if (isHot) {
            maxExposedPosition = maxExposedPosition > maxVisiblePosition ? maxExposedPosition : maxVisiblePosition;
        } else {
            maxExposedPositionAlt = maxExposedPositionAlt > maxVisiblePosition ? maxExposedPositionAlt : maxVisiblePosition;
        }
    }

    /**
     * When the adapter is not in hot mode, the mark is first refreshed from the current scroll
     * position; the result is the index after the furthest one seen, so -1 gives 0.
     */
    public int getHotNextPosition() {
        if (!commentAdapter.isHotMode()) {
            int maxVisiblePosition = ((LinearLayoutManager) powerRecyclerView.getRecyclerView().getLayoutManager()).findLastVisibleItemPosition();

            maxVisiblePosition -= getHeaderCount();
            maxExposedPosition = maxExposedPosition > maxVisiblePosition ? maxExposedPosition : maxVisiblePosition;

        }
        return maxExposedPosition + 1;
    }

    public int getNormalNextPosition() {


        // Mirror of getHotNextPosition: the alternate mark is refreshed only while the adapter is
        // in hot mode.
        if (commentAdapter.isHotMode()) {
            int maxVisiblePosition = ((LinearLayoutManager) powerRecyclerView.getRecyclerView().getLayoutManager()).findLastVisibleItemPosition();

            maxVisiblePosition -= getHeaderCount();
            maxExposedPositionAlt = maxExposedPositionAlt > maxVisiblePosition ? maxExposedPositionAlt : maxVisiblePosition;
        }

        return maxExposedPositionAlt + 1;
    }

    /**
     * index is an adapter position; it is converted to a data index and raises the alternate mark
     * in hot mode, or the main mark otherwise.
     */
    public void recordPosition(int index) {
        int cindex = index - getHeaderCount();
        if (commentAdapter.isHotMode()) {
            maxExposedPositionAlt = maxExposedPositionAlt > cindex ? maxExposedPositionAlt : cindex;
        } else {
            maxExposedPosition = maxExposedPosition > cindex ? maxExposedPosition : cindex;
        }
    }

    /**
     * Counts every adapter row that is not a data item and treats that count as headers.
     */
    public int getHeaderCount() {
        return commentAdapter.getItemCount() - commentAdapter.getData().size();
    }

    public boolean isHotMode() {

        // Reports hot mode before the adapter exists.
        if (commentAdapter == null) {
            return true;
        }

        return commentAdapter.isHotMode();
    }

    /**
     * Going to the hot list restores the cached copy with its offset and hasMore if there is one,
     * and otherwise reloads from the first hot page. Going to the normal list snapshots the
     * current data, offset and hasMore and then reloads. Afterwards mContext is cast to
     * PostDetailActivity and told the adapter's new mode, so this assumes that activity.
     */
    public void switchHotList(boolean isHot) {
        needScrollToTop = true;

        if (isHot) {
            recordVisiblePosition(true);
            if (mHotComments != null && !mHotComments.isEmpty()) {
                // A copy is needed because mHotComments is cleared on the next line, which would
                // otherwise empty the adapter's data.
                commentAdapter.setNewData(new ArrayList<Comment>(mHotComments));
                mHotComments.clear();

                // resetParams must come before the offset and hasMore are restored, or it would
                // wipe them.
                listBinding.resetParams();
                listBinding.setOffset(lastOffset);
                listBinding.setHasMore(hasMoreComments);

                scrollToFirstComment();
            } else {
                hotPageIndex = defaultPage;
                listBinding.refresh();
            }
        } else {
            recordVisiblePosition(false);
            // Copies the list so that later changes to the adapter do not alter the cached hot
            // list.
            mHotComments = new ArrayList<Comment>(commentAdapter.getData());
            lastOffset = listBinding.getOffset();
            hasMoreComments = listBinding.hasMore();
            normalPageIndex = defaultPage;
            listBinding.refresh();
        }

        ((PostDetailActivity) mContext).onHotModeChanged(commentAdapter.isHotMode());
    }

    public interface PostCommentCallback {
        void onListEmpty();

        void onCommentAction(Comment c, int duration, String at);

        void onError(Throwable thr);
    }

}
