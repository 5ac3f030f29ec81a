/*
 * Feeds a RecyclerView with a post's comments plus up to three rows that are not in the data list:
 * an original-post entry at position 1, an empty tip as the last row when exactly one comment is
 * loaded, and a view-all row as the last row once a header title is set and loading has ended.
 * getItemCount adds these rows and refreshes showEmptyTip. getItemViewType picks them out by
 * position and shifts later positions down by one so the base adapter sees data indices, and
 * onCreateDefViewHolder builds the matching holder. Comment rows keep their expand state in a map
 * keyed by comment id, so it survives view recycling.
 */
package cn.galbelor.zyspeed.ui.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.ui.post.postdetail.PostDetailActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.widget.customtv.ExpandableTextView;
import cn.galbelor.zyspeed.widget.recyclerview.PowerAdapter;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;

import unnamed.AdapterFooter;
import unnamed.CommentItemListener;
import unnamed.CommentItemView;
import unnamed.DensityUtil;
import unnamed.ResourceHelper;
import unnamed.SocialLogger;
import unnamed.TextViewUtil;

public class InnerCommentAdapter extends PowerAdapter {

    /**
     * Text shown on the view-all row; it is read only when that holder is created.
     */
    private String headerTitle;
    public PostDataBean post;
    private String from;
    /**
     * Starts true, so the view-all row stays hidden until loadMoreEnd clears it; loadMoreComplete
     * sets it back to true.
     */
    private boolean mHasMore = true;
    /**
     * Passed to every comment row's bindData; setTitle turns it off when a title is enabled, and
     * nothing turns it back on.
     */
    private boolean expandFullText = true;
    private CommentItemListener callback;
    private boolean hasHeaderTitle;
    /**
     * Derived state, recomputed on each getItemCount call; getItemViewType reads whatever the last
     * count left here.
     */
    private boolean showEmptyTip = false;
    private boolean postHeaderHidden = false;
    /**
     * Expand or collapse state per comment id, so a recycled row restores the right state for
     * whichever comment it shows next.
     */
    private HashMap<Long, ExpandableTextView.ExpandState> expandStates = new HashMap<>();

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        bindItem(holder, (Comment) item);
    }

    @Override
    public Object getItem(int position) {
        // Routes lookups through getCommentAt, so positions past the original-post row get the
        // same shift that getItemViewType applies.
        return getCommentAt(position);
    }

    public InnerCommentAdapter(Context context, PostDataBean post, String from) {
        super(context);
        this.post = post;
        this.from = from;
    }

    @Override
    public void initFooter() {
        // The footer is built with no arguments, so the context is attached right after.
        footer = new AdapterFooter();
       ((AdapterFooter)footer).attachContext(mContext);
    }

    /**
     * Maps a list position to a data item; positions 0 and 1 pass through unchanged.
     */
    public Comment getCommentAt(int position) {
        // position 1 holds the original-post entry unless it is hidden
        if (!postHeaderHidden && position > 1) {
            position--;
        }
        return (Comment)super.getItem(position);
    }

    /**
     * The CommentHolder receives the comment's first index in the data list, which controls its
     * divider; the original-post row ignores the item and only wires its click.
     */
    protected void bindItem(BaseViewHolder holder, Comment comment) {
        if (holder instanceof CommentHolder) {
            ((CommentHolder) holder).bind(comment, getData().indexOf(comment));
        } else if (holder instanceof OriginalPostHolder) {
            ((OriginalPostHolder) holder).setData();
        }
    }

    public void setTitle(boolean hasTitle, String title) {
        this.hasHeaderTitle = hasTitle;
        if (hasHeaderTitle) {
            expandFullText = false;
        }
        this.headerTitle = title;
        // Full refresh, because the title decides whether getItemCount adds the view-all row.
        notifyDataSetChanged();
    }

    /**
     * No notify call here, so a list that is already shown keeps its old rows until something
     * triggers a refresh.
     */
    public void setPostHeaderHidden(boolean b) {
        postHeaderHidden = b;
    }

    public void setCallback(CommentItemListener callback) {
        this.callback = callback;
    }

    /**
     * The view-all row needs all three conditions: a title, at least one comment, and no further
     * pages.
     */
    private boolean shouldShowFooter() {
        return hasHeaderTitle && getData().size() > 0 && !mHasMore;
    }

    @Override
    public void loadMoreComplete() {
        super.loadMoreComplete();
        this.mHasMore = true;
    }

    @Override
    public void loadMoreEnd(boolean gone) {
        // Passes true to the base adapter whatever gone is; clearing mHasMore is what lets
        // shouldShowFooter add the view-all row.
        super.loadMoreEnd(true);
        this.mHasMore = false;
    }

    /**
     * Scans the whole list, keeps the last index whose _id matches, and removes that one entry; an
     * unknown id leaves the list and the display untouched.
     */
    public void removeComment(long commentId) {
        int position = -1;
        for (int i = 0; i < getData().size(); i++) {
            if (commentId == ((Comment) getData().get(i))._id) {
                position = i;
            }
        }
        if (position != -1) {
            getData().remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        if (shouldShowFooter()) {
            count ++;
        } else {
            // Reset on each call, so the flag cannot outlive a list that has grown past one item.
            showEmptyTip = false;
            // Example: with one comment, no title and the post row shown, the base count gains two
            // rows, the empty tip and the original-post entry.
            if (getData().size() == 1) {
                showEmptyTip = true;
                count ++;
            }
        }

        // The original-post entry appears only when there is at least one comment.
        if (!postHeaderHidden && !getData().isEmpty()) {
            count ++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // 12: "view all" footer, 10: empty tip, 11: original post entry
        if (shouldShowFooter() && position == getItemCount() - 1) {
            return 12;
        }
        if (showEmptyTip && position == getItemCount() - 1) {
            return 10;
        }
        if (!postHeaderHidden && position == 1) {
            return 11;
        }
        // Example: with the post row shown, position 3 asks the base adapter for position 2, so
        // rows after the entry line up with their data.
        if (!postHeaderHidden && position > 1) {
            position --;
        }
        return super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == 10) {

            View view = inflater.inflate(R.layout.textview_empty_tip_view_split_line, parent, false);
            return new EmptyTipHolder(view);

        } else if (viewType == 11) {

            View view = inflater.inflate(R.layout.view_item_view_post, parent, false);
            return new OriginalPostHolder(view);

        } else if (viewType == 12) {

            View view = inflater.inflate(R.layout.view_item_view_all, parent, false);
            return new ViewAllHolder(view);

        } else {

            // Any other type is a comment row built in code rather than inflated, and each one
            // carries the from value.
            CommentItemView view = new CommentItemView(mContext, from);
            return new CommentHolder(view);
        }
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    class CommentHolder extends BaseViewHolder {

        CommentItemView commentView;

        public CommentHolder(CommentItemView itemView) {
            super(itemView.getView());
            this.commentView = itemView;
        }

        /**
         * Clearing first means a recycled row never shows the previous comment's content, even
         * when this comment is null and binding stops early.
         */
        public void bind(Comment comment, int position) {
            commentView.clear();
            if (comment == null) {
                SocialLogger.log("PostDetailCommentAdapter", "comment is null");
                return;
            }
            // One ExpandState per comment id is created on first bind and reused afterwards.
            ExpandableTextView.ExpandState expandedState = expandStates.get(comment._id);
            if (expandedState == null) {
                expandedState = new ExpandableTextView.ExpandState();
                expandStates.put(comment._id, expandedState);
            }
            // A failure inside bindData is logged and swallowed, so the row still gets its divider
            // and listener and the list keeps rendering.
            try {
                commentView.bindData(comment, post, position, expandedState, expandFullText);
            } catch (Exception e) {
                e.printStackTrace();
                SocialLogger.logError("InnerCommentAdapter", e);
            }
            // The first comment in the data list gets no divider; every later one shows it.
            commentView.setDividerVisible(position != 0);
            commentView.setListener(callback);

        }
    }

    class ViewAllHolder extends BaseViewHolder {

        public ViewAllHolder(View itemView) {
            super(itemView);
            // callback is read at click time, so a listener set after the row was created is still
            // used.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onViewAllClick();
                    }
                }
            });
            TextView titleView = (TextView) itemView.findViewById(R.id.label_title);
            // The title is copied once, when the holder is created.
            titleView.setText(headerTitle);
        }
    }

    class OriginalPostHolder extends BaseViewHolder {

        View postView;

        public OriginalPostHolder(View itemView) {
            super(itemView);
            this.postView = itemView;
            ((TextView)itemView.findViewById(R.id.tvMoreGodReview)).setText("查看原帖 >");
        }

        public void setData() {
            // The listener is reinstalled on every bind and opens the detail screen for the
            // adapter's post with the same from value.
            this.postView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailActivity.open(mContext, post, from);
                }
            });
        }
    }

    class EmptyTipHolder extends BaseViewHolder {

        public EmptyTipHolder(View itemView) {
            super(itemView);
            TextView tvEmpty = (TextView) itemView.findViewById(R.id.tvEmpty);

            tvEmpty.setText("别让卤煮寂寞太久噢~");
            TextViewUtil.setCompoundDrawables(tvEmpty, 0, ResourceHelper.getInstance().getDrawable(R.drawable.ic_post_empty), 0, 0);
            tvEmpty.setText("别让卤煮寂寞太久噢~");
            // Converts 40dp of top padding and a 20dp gap between the icon and the text into
            // pixels.
            int padTop = DensityUtil.dpToPx(40.0F);
            int paddingDp = DensityUtil.dpToPx(20.0F);
            tvEmpty.setCompoundDrawablePadding(paddingDp);
            tvEmpty.setPadding(0, padTop, 0, 0);
            tvEmpty.setVisibility(View.VISIBLE);

            itemView.setVisibility(View.VISIBLE);
        }
    }

}
