/*
 * Turns a list of Comment objects into recycler rows and adds extra rows around them. A title row
 * sits at position 0, and a flag row sits at position 2 once there are more than two comments. A
 * trailing view-all row appears when the title is visible, the data is non-empty and loading has
 * ended. getItemCount, getItemViewType and getCommentAt share one offset rule, so adapter
 * positions after the flag row map back one index into the data list. onCreateDefViewHolder picks
 * a holder per view type, and convert sends items through bindItem. Each comment's expand state
 * lives in a map keyed by its id, so it survives view recycling.
 */
package cn.galbelor.zyspeed.ui.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.ui.home.answer.QuestionDetailActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.widget.customtv.ExpandableTextView;
import cn.galbelor.zyspeed.widget.recyclerview.PowerAdapter;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;

import unnamed.CommentEmptyView;
import unnamed.CommentItemListener;
import unnamed.CommentItemView;
import unnamed.ResourceHelper;
import unnamed.SocialLogger;
import unnamed.TextFormatter;

import skin.support.SkinCompatManager;

public class AnswerInnerCommentAdapter extends PowerAdapter {

    /**
     * View-type ids for the extra rows. getItemViewType returns them before it falls back to the
     * base type, and onCreateDefViewHolder checks them first.
     */
    private static final int TYPE_TOP_TITLE = 10;
    private static final int TYPE_TOP_FLAG = 12;
    private static final int TYPE_VIEW_ALL = 11;

    private boolean topTitleVisible;
    private String topTitle;
    public PostDataBean post;
    private String sourceId;

    /**
     * Passed to every CommentItemView on bind. setTopTitle(true, …) turns it off, and nothing in
     * this adapter sets it back to true.
     */
    private boolean expandByDefault = true;

    /**
     * Expand state per comment _id, kept in the adapter rather than the holder so a recycled view
     * restores the state of the comment it now shows. bindComment creates entries on first use,
     * and this class never removes them.
     */
    private HashMap<Long, ExpandableTextView.ExpandState> expandStates = new HashMap<>();

    public AnswerInnerCommentAdapter(Context context, PostDataBean post, String sourceId) {
        super(context);
        this.post = post;
        this.sourceId = sourceId;
    }

    @Override
    public void initEmptyView() {
        emptyView = new CommentEmptyView();
        ((CommentEmptyView) emptyView).init(mContext);
        openLoadAnimation();
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object o) {
        // Casts without a check, so every item handed to this adapter must be a Comment.
        bindItem(baseViewHolder, (Comment) o);
    }

    @Override
    public Object getItem(int position) {
        return getCommentAt(position);
    }

    // positions after the flag row are shifted by one
    public Comment getCommentAt(int position) {
        // Positions past the flag row read one data index earlier: position 3 reads index 2 and
        // position 5 reads index 4. Positions 0 to 2 are used unchanged.
        if (position > 2) {
            position = position - 1;
        }
        return (Comment) super.getItem(position);
    }

    protected void bindItem(BaseViewHolder bh, Comment data) {
        // Only comment and title holders receive data; the flag and view-all rows keep their
        // inflated content. The index passed on comes from indexOf, which finds the first equal
        // entry in the data list.
        if (bh instanceof CommentViewHolder) {
            ((CommentViewHolder) bh).bindComment(data, getData().indexOf(data));
        } else if (bh instanceof TitleHolder) {
            ((TitleHolder) bh).bindTitle(data);
        }
    }

    /**
     * Showing the title also turns off default expansion. notifyDataSetChanged rebuilds the rows
     * so the title and view-all state take effect.
     */
    public void setTopTitle(boolean visible, String buttonTitle) {
        this.topTitleVisible = visible;
        if (topTitleVisible) {
            expandByDefault = false;
        }
        this.topTitle = buttonTitle;
        notifyDataSetChanged();
    }

    private CommentItemListener moreClickListener;

    public void setMoreClickListener(CommentItemListener listener) {
        this.moreClickListener = listener;
    }

    private boolean shouldShowViewAll() {
        // True only when the title is shown, there is at least one comment, and loadMoreEnd ran
        // after the last loadMoreComplete.
        return topTitleVisible && getData().size() > 0 && !mHasMore;
    }

    /**
     * Starts true, so the view-all row stays hidden until loading reports its end.
     */
    private boolean mHasMore = true;

    @Override
    public void loadMoreComplete() {
        super.loadMoreComplete();
        mHasMore = true;

    }

    @Override
    public void loadMoreEnd(boolean gone) {
        // Always passes true to the base class whatever gone is. It then clears mHasMore so
        // shouldShowViewAll can become true.
        super.loadMoreEnd(true);
        mHasMore = false;
    }

    public void removeCommentById(long id) {
        // The scan keeps the last matching index, so with duplicate ids only the last one is
        // removed. With no match, the data and the display are left as they are.
        int index = -1;
        for (int i = 0; i < getData().size(); i++) {
            if (id == ((Comment) getData().get(i))._id) {
                index = i;
            }
        }
        if (index != -1) {
            getData().remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // With two or fewer comments no extra rows are counted. With more, one row is added for
        // the flag, plus one for view-all when shown: five comments with view-all give the base
        // count plus 2.
        if (getData().size() <= 2) return count;
        if (shouldShowViewAll()) {
            count++;
        }
        if (getData().size() > 2) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: title, then flag, then view-all at the last position. Anything else
        // takes the base type at the shifted position.
        if (position == 0) {
            return TYPE_TOP_TITLE;
        }
        if (position == 2 && getData().size() > 2) {
            return TYPE_TOP_FLAG;
        }
        // Relies on getItemCount, so both methods must change together.
        if (shouldShowViewAll() && getData().size() > 2 && position == (getItemCount() - 1)) {
            return TYPE_VIEW_ALL;
        }
        if (position > 2) {
            position = position - 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_TOP_TITLE) {
            View view = layoutInflater.inflate(R.layout.comment_answer_top_title, viewGroup, false);
            return new TitleHolder(view);
        }
        if (viewType == TYPE_TOP_FLAG) {
            View view = layoutInflater.inflate(R.layout.comment_answer_flag, viewGroup, false);
            return new FlagHolder(view);
        }
        if (viewType == TYPE_VIEW_ALL) {
            return new ViewAllHolder(layoutInflater.inflate(R.layout.view_item_view_all, viewGroup, false));
        }
        // Every other view type becomes a comment row built with this adapter's sourceId.
        return new CommentViewHolder(new CommentItemView(mContext, sourceId));
    }

    class CommentViewHolder extends BaseViewHolder {

        CommentItemView commentView;

        public CommentViewHolder(CommentItemView itemView) {
            super(itemView.getView());
            commentView = itemView;
        }

        public void bindComment(Comment comment, int position) {
            // Clears the reused view first, so nothing from the previous comment remains. A null
            // comment is logged and the view stays cleared.
            commentView.clear();
            if (comment == null) {
                SocialLogger.log("PostDetailCommentAdapter", "comment is null");
                return;
            }
            ExpandableTextView.ExpandState state = expandStates.get(comment._id);
            if (state == null) {
                state = new ExpandableTextView.ExpandState();
                expandStates.put(comment._id, state);
            }

            commentView.bindData(comment, post, position, state, expandByDefault);
            // Dividers appear only for comments whose data index is above 2.
            commentView.setDividerVisible(position > 2);
            commentView.updateDividerColor();
            commentView.setListener(moreClickListener);
        }
    }

    class ViewAllHolder extends BaseViewHolder {
        public ViewAllHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (moreClickListener != null) {
                        moreClickListener.onViewAllClick();
                    }
                }
            });
            TextView label = itemView.findViewById(R.id.label_title);
            // The label is set once when the holder is created, from topTitle as it is at that
            // moment.
            label.setText(topTitle);
        }
    }

    class FlagHolder extends BaseViewHolder {

        public FlagHolder(View itemView) {
            super(itemView);

        }


    }

    class TitleHolder extends BaseViewHolder {

        View titleView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = itemView;

            LinearLayout llAskInfo = titleView.findViewById(R.id.answer_comment_question);
            // Night mode is checked only when the holder is created.
            if (SkinCompatManager.getInstance().isNightMode()) {
                llAskInfo.setBackgroundResource(ResourceHelper.getInstance().getTargetResId(R.drawable.ask_comment_title_corner_night));
            }
            llAskInfo.setVisibility(View.VISIBLE);
        }

        public void bindTitle(final Comment info) {
            TextView titleView = this.titleView.findViewById(R.id.answer_comment_title);
            TextView buttonView_all = this.titleView.findViewById(R.id.comment_show_all);
            titleView.setText(info._sourceContent);
            // The button text embeds mInnerCommentCount after passing it through
            // TextFormatter.formatCount.
            buttonView_all.setText("查看全部" + TextFormatter.formatCount(info.mInnerCommentCount) + "个回答" + " >");
            this.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping anywhere on the title row opens the question detail with this
                    // comment's _id and 0L.
                    QuestionDetailActivity.launchById(view.getContext(), info._id, 0L);
                }
            });
        }
    }

}
