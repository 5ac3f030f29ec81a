/*
 * Adapter for a question's answers: an optional header at position 0, then the answers from
 * hotList or newList, chosen by hotSelected. Each order keeps its own list, has-more flag and
 * cursor. When switching to an empty order, select fills it by copying and sorting the other list.
 * The adapter also tracks the deepest row seen in each order, and submitAnswer publishes through
 * AnswerCommentPublisher and reports the outcome through Callback.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.background.review.CommentPublisher;
import cn.galbelor.zyspeed.json.VideoSt;
import cn.galbelor.zyspeed.ui.home.answer.InnerAnswerCommentDetailActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.widget.customtv.ExpandableTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The answers of a question under its header, each with its comment count, in one of two orders:
 * hot (most liked first) or new (newest first); a tap on an answer opens its page. Sends the
 * page's new answers.
 */
public class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Callback {
        /** The answers must be loaded again from the start. */
        void reloadAnswers();

        void onCommentSent(Comment comment, int mediaType);

        void onSendError(Throwable err);
    }

    /**
     * The header type is used only for position 0, and only while a header view is set.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ANSWER = 1;

    private final Activity activity;
    private final Callback callback;
    private PostDataBean post;
    private String source;
    private View header;

    /**
     * The two lists can hold the same Comment objects, since addComment inserts into both and
     * select copies between them.
     */
    private final ArrayList<Comment> hotList = new ArrayList<>();
    private final ArrayList<Comment> newList = new ArrayList<>();
    /**
     * Hot order is shown first; addNewList and select change it.
     */
    private boolean hotSelected = true;
    private boolean hotHasMore;
    private boolean newHasMore;
    private long nextHotCursor;
    private long nextNewCursor;
    /**
     * The most answers seen in each order, from updateLastVisible, read back through the getters.
     */
    private int maxHotCount;
    private int maxNewCount;

    public AnswerAdapter(Activity activity, PostDataBean post, String source, Callback callback) {
        this.activity = activity;
        this.post = post;
        this.source = source;
        this.callback = callback;
    }

    public void setPost(PostDataBean post) {
        this.post = post;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void addHeaderView(View header) {
        this.header = header;
        // Adding or removing a header shifts every position by one, so the whole list is
        // refreshed.
        notifyDataSetChanged();
    }

    public void setNextHotCursor(long cursor) {
        nextHotCursor = cursor;
    }

    public void setNextNewCursor(long cursor) {
        nextNewCursor = cursor;
    }

    public void addHotList(List<Comment> list, boolean hasMore) {
        if (list != null) {
            // A null page still updates hasMore and refreshes the list.
            hotList.addAll(list);
        }
        hotHasMore = hasMore;
        notifyDataSetChanged();
    }

    public void addNewList(List<Comment> list, boolean hasMore) {
        if (list != null) {
            newList.addAll(list);
        }
        newHasMore = hasMore;
        // Adding a new-order page also switches the display to new order, while addHotList leaves
        // the selection alone.
        hotSelected = false;
        notifyDataSetChanged();
    }

    public boolean isHotSelected() {
        return hotSelected;
    }

    /** Shows the answers most liked first; the other order's answers are reordered for it. */
    public void sortByHot() {
        select(true);
    }

    /** Shows the newest answers first. */
    public void sortByNew() {
        select(false);
    }

    private void select(final boolean hot) {
        ArrayList<Comment> target = hot ? hotList : newList;
        ArrayList<Comment> other = hot ? newList : hotList;
        // The target is filled only when it is empty. A target that already holds a page is shown
        // as it is, not merged or resorted.
        if (target.isEmpty() && !other.isEmpty()) {
            target.addAll(other);
            Collections.sort(target, new Comparator<Comment>() {
                @Override
                public int compare(Comment a, Comment b) {
                    // The sort key is the like count for hot and the creation time for new; for
                    // example, new [A likes 5, B likes 9] becomes hot [B, A].
                    long ka = hot ? a._likeCount : a._createTime;
                    long kb = hot ? b._likeCount : b._createTime;
                    // kb before ka gives descending order, and Long.compare avoids the overflow a
                    // subtraction could cause.
                    return Long.compare(kb, ka);
                }
            });
        }
        hotSelected = hot;
        notifyDataSetChanged();
        // Only a QuestionDetailActivity host is told, so its sort indicator follows the order;
        // other hosts get no notice.
        if (activity instanceof cn.galbelor.zyspeed.ui.home.answer.QuestionDetailActivity) {
            ((cn.galbelor.zyspeed.ui.home.answer.QuestionDetailActivity) activity).updateSortState(hot);
        }
    }

    /** A menu of the two orders, shown at the anchor (the header when there is none). */
    public void showSortMenu(View anchor) {
        // Falls back to the header view; with neither, no menu is shown.
        View at = anchor != null ? anchor : header;
        // Showing a popup on a finishing activity is skipped.
        if (at == null || activity.isFinishing()) {
            return;
        }
        PopupMenu menu = new PopupMenu(activity, at);
        menu.getMenu().add(0, 1, 0, "按热度");
        menu.getMenu().add(0, 2, 1, "按时间");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item id 1 selects hot order, and any other id selects new.
                select(item.getItemId() == 1);
                return true;
            }
        });
        menu.show();
    }

    public void updateLastVisible(int position) {
        // Turns an adapter position into a count of answers seen; with a header, position 5 means
        // answers 1 to 5, so the count is 5.
        int count = position - (header != null ? 1 : 0) + 1;
        if (hotSelected) {
            maxHotCount = Math.max(maxHotCount, count);
        } else {
            maxNewCount = Math.max(maxNewCount, count);
        }
    }

    public int getMaxHotCount() {
        return maxHotCount;
    }

    public int getMaxNewCount() {
        return maxNewCount;
    }

    /**
     * Sends an answer to the question pid; the outcome goes to the callback.
     */
    public void submitAnswer(String content, VoiceClip voiceClip, String sentAt, ArrayList<Long> mediaIds,
                             ArrayList<VideoSt> videos, long pid) {
        AnswerCommentPublisher publisher = new AnswerCommentPublisher(CommentPublisher.PublishType.Post,
                post._id, 0, source);
        // mediaType is 2 when media ids are attached and 1 otherwise; it is handed back through
        // onCommentSent.
        final int mediaType = mediaIds != null && !mediaIds.isEmpty() ? 2 : 1;
        // The lists are copied before publishing; a null mediaIds becomes an empty list, but
        // videos must not be null since it is copied directly.
        publisher.publish(content, voiceClip,
                mediaIds != null ? new ArrayList<Long>(mediaIds) : new ArrayList<Long>(), null, new ArrayList<>(videos),
                new CommentApi.Callback() {
                    @Override
                    public void onSuccess(Comment comment, int reviewCount, String tag) {
                        callback.onCommentSent(comment, mediaType);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        callback.onSendError(t);
                    }
                });
    }

    /** A sent answer goes first in both orders. */
    public void addComment(Comment comment, int mediaType) {
        // Inserted at index 0 in both lists, so the new answer shows first whichever order is on
        // screen.
        hotList.add(0, comment);
        newList.add(0, comment);
        notifyDataSetChanged();
    }

    public void clearData() {
        hotList.clear();
        newList.clear();
        notifyDataSetChanged();
    }

    public void clear() {
        clearData();
        // Also drops the header, so positions start at the answers again.
        header = null;
    }

    private List<Comment> shown() {
        return hotSelected ? hotList : newList;
    }

    @Override
    public int getItemCount() {
        // One extra row while a header is set.
        return shown().size() + (header != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return header != null && position == 0 ? TYPE_HEADER : TYPE_ANSWER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header view is wrapped in a bare holder and has nothing to bind.
            return new RecyclerView.ViewHolder(header) { };
        }
        AnswerHolder holder = new AnswerHolder(new AnswerCommentItemView(activity, source));
        // Every answer row shares the one openAnswer listener.
        holder.view.setListener(openAnswer);
        return holder;
    }

    private final CommentItemListener openAnswer = new CommentItemListener() {
        @Override
        public void onItemClick(Comment answer, int position) {
            // Opens with the adapter's current post and source, not the values at the time the row
            // was bound.
            InnerAnswerCommentDetailActivity.open(activity, post, answer, source);
        }

        @Override
        public void onItemLongClick(Comment comment) {
        }

        @Override
        public void onViewAllClick() {
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AnswerHolder) {
            // Removes the header offset to index into the shown list.
            int index = position - (header != null ? 1 : 0);
            AnswerHolder answerHolder = (AnswerHolder) holder;
            // Cleared before binding, so a recycled row keeps nothing from its previous answer.
            answerHolder.view.clear();
            Comment answer = shown().get(index);
            // A fresh ExpandState on each bind means an expanded answer shows collapsed again
            // after rebinding.
            answerHolder.view.bindData(answer, post, index, new ExpandableTextView.ExpandState(), hotSelected);
            answerHolder.view.setCommentCount(answer.mInnerCommentCount);
        }
    }

    static class AnswerHolder extends RecyclerView.ViewHolder {
        final AnswerCommentItemView view;

        AnswerHolder(AnswerCommentItemView view) {
            super(view.getView());
            this.view = view;
        }
    }
}
