/*
 * Shows a member's comments under an inflated header, each row built as a MemberCommentItemView
 * that reports back through this adapter's Listener. When a row reports a removal,
 * onCommentRemoved drops the first item with that comment id and refreshes the list. Expand state
 * is cached per comment id so recycled rows keep it. When loading ends with no data and the footer
 * view is not attached, an empty view is shown using getEmptyTop and getEmptyText.
 */
package cn.galbelor.zyspeed.ui.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.member.MemberCommentInfo;
import cn.galbelor.zyspeed.ui.widget.customtv.ExpandableTextView;
import cn.galbelor.zyspeed.widget.recyclerview.PowerAdapter;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;

import unnamed.MemberCommentItemView;

public class MemberCommentAdapter extends PowerAdapter implements MemberCommentItemView.Listener  {

    private static final String tag = "MemberCommentAdapter";
    private String from;

    /**
     * Read on every bind and passed to each row, so a change shows up as rows are rebound.
     */
    public boolean topicLinkDisabled;
    private HashMap<Long, ExpandableTextView.ExpandState> expandStates = new HashMap<>();

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        bindItem(holder, (MemberCommentInfo) item);
    }

    public MemberCommentAdapter(Context context, String from) {
        super(context);
        this.from = from;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public void loadMoreEnd(boolean gone) {
        super.loadMoreEnd(gone);
        // Both conditions must hold: no items loaded, and the footer view detached from any
        // parent.
        if (getData().isEmpty() && footer.getView().getParent() == null) {
            showEmptyView(getEmptyTop(), getEmptyText());
        }
    }

    @Override
    public View createHeaderView(Context context) {
        // Inflated with a null root, so the layout's root layout params are not applied here.
        return LayoutInflater.from(context).inflate(R.layout.header_my_comment, null);
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row; passing this adapter as the listener is how removals
        // reach onCommentRemoved.
        MemberCommentItemView itemView = new MemberCommentItemView(mContext, from, this);
        return new MemberCommentHolder(itemView);
    }

    protected void bindItem(BaseViewHolder holder, MemberCommentInfo item) {
        if (holder instanceof MemberCommentHolder) {
            ((MemberCommentHolder) holder).bind(item);
        }
    }

    @Override
    public void onCommentRemoved(long commentId) {
        // Stops at the first matching id, so only one item is removed; an unknown id changes
        // nothing.
        if (getData() != null) {
            for (int i = 0; i < getData().size(); i++) {
                MemberCommentInfo commentInfo = (MemberCommentInfo) getData().get(i);
                if (commentInfo.comment._id == commentId) {
                    getData().remove(i);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Default empty message and top offset, public and non-final, so a subclass can replace them.
     */
    public String getEmptyText() {
        return "与人互动，心自徜徉";
    }

    public int getEmptyTop() {
        return 0;
    }

    class MemberCommentHolder extends BaseViewHolder {
        public MemberCommentItemView commentView;

        public MemberCommentHolder(MemberCommentItemView itemView) {
            super(itemView.getView());
            this.commentView = itemView;
        }

        public void bind(MemberCommentInfo commentInfo) {
            commentView.clear();
            // State is keyed by the wrapped comment's id, so the comment inside commentInfo must
            // be non-null here.
            long id = commentInfo.comment._id;
            ExpandableTextView.ExpandState expandedState = expandStates.get(id);
            if (expandedState == null) {
                expandedState = new ExpandableTextView.ExpandState();
                expandStates.put(id, expandedState);
            }
            commentView.setData(commentInfo, expandedState, topicLinkDisabled);

            // The row at the last adapter position hides its footer; every other row shows it.
            if (getAdapterPosition() == getItemCount() - 1) {
                commentView.setFooterVisibility(View.GONE);
            } else {
                commentView.setFooterVisibility(View.VISIBLE);
            }
        }
    }
}
