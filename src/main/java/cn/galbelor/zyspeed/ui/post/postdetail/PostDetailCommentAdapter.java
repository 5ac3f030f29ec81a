/*
 * Inflates the sort bar once, adds it as a header and keeps it in step with four flags: hotMode,
 * locateMode, sortSwitchEnabled and loaded. refreshBar redraws the bar from those flags and the
 * data after every mode change, and again whenever the registered observer reports a data change.
 * Tab clicks and the locate label only flip the flags and tell HotSwitchListener; loading the
 * comments in the new order is left to the caller. Each row's CommentItemView gets an expand state
 * that is looked up by comment id, so a comment keeps its expanded or collapsed text across
 * rebinding.
 */
package cn.galbelor.zyspeed.ui.post.postdetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.widget.customtv.ExpandableTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AdapterChangeObserver;
import unnamed.CommentActionListener;
import unnamed.CommentItemListener;
import unnamed.CommentItemView;
import unnamed.DataChangeCallback;

/**
 * The post page's comment list. Its header row holds the views the page adds on top (the post)
 * and, last, the sort bar: the hot and new tabs (or, while the list is located at one comment,
 * the way back to all comments) and the tip shown while the list is empty. Each comment is a
 * CommentItemView.
 */
public class PostDetailCommentAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {

    /**
     * Told the new order, with true meaning hot, after an accepted tab click or after
     * showAllComments; the adapter itself loads nothing.
     */
    public interface HotSwitchListener {
        void onHotSwitch(boolean isHot);
    }

    private final Context context;
    private final PostDataBean post;
    private final String from;
    /**
     * One state per comment id, shared by every holder that binds that comment, so a recycled row
     * does not reset whether the text is expanded.
     */
    private final HashMap<Long, ExpandableTextView.ExpandState> expandStates = new HashMap<>();
    private final TextView hotTab;
    private final TextView newTab;
    private final TextView locateLabel;
    private final TextView emptyTip;

    private CommentActionListener actionListener;
    private HotSwitchListener hotSwitchListener;
    /**
     * Starts true, so the hot tab is selected before any switch.
     */
    private boolean hotMode = true;
    private boolean locateMode;
    private boolean sortSwitchEnabled;
    /**
     * Stays false until setNewData first runs, so the empty tip stays hidden while the list is
     * empty only because nothing has arrived yet.
     */
    private boolean loaded;

    public PostDetailCommentAdapter(Context context, PostDataBean post, String from) {
        // The row layout id goes unused because onCreateDefViewHolder is overridden to build rows
        // from CommentItemView.
        super(0);
        this.context = context;
        this.post = post;
        this.from = from;
        View sortBar = LayoutInflater.from(context).inflate(R.layout.view_comment_sort_bar, null);
        hotTab = (TextView) sortBar.findViewById(R.id.tvHot);
        newTab = (TextView) sortBar.findViewById(R.id.tvNew);
        locateLabel = (TextView) sortBar.findViewById(R.id.tvLocate);
        emptyTip = (TextView) sortBar.findViewById(R.id.tvEmpty);
        hotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTo(true);
            }
        });
        newTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTo(false);
            }
        });
        locateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllComments();
            }
        });
        emptyTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onEmptyClick();
                }
            }
        });
        addHeaderView(sortBar);
        // Without this, the empty tip would keep the state from the last mode change after
        // comments are added or removed.
        registerAdapterDataObserver(new AdapterChangeObserver(new DataChangeCallback() {
            @Override
            public void onDataChanged() {
                refreshBar();
            }
        }));
        // Sets the starting look: tabs visible, hot selected, label and tip hidden.
        refreshBar();
    }

    public void setCommentActionListener(CommentActionListener listener) {
        this.actionListener = listener;
    }

    public void setHotSwitchListener(HotSwitchListener listener) {
        this.hotSwitchListener = listener;
    }

    public boolean isHotMode() {
        return hotMode;
    }

    public boolean isLocateMode() {
        return locateMode;
    }

    /**
     * While located, the list holds the comments from one comment on and the sort bar offers the
     * label, which leads back to all comments.
     */
    public void setLocateMode(boolean locateMode, String label) {
        // Neither hotMode nor the listener is touched here, so the caller must load the located
        // comments itself.
        this.locateMode = locateMode;
        locateLabel.setText(label);
        refreshBar();
    }

    /**
     * While disabled, the hot and new tabs do nothing.
     */
    public void setSortSwitchEnabled(boolean enabled) {
        this.sortSwitchEnabled = enabled;
    }

    public Comment getItemAt(int index) {
        return getData().get(index);
    }

    public void clear() {
        // Goes through setNewData, so loaded becomes true; an empty list then shows the empty tip
        // rather than nothing.
        setNewData(new ArrayList<Comment>());
    }

    /**
     * Leaves a located list for all comments, newest first.
     */
    public void showAllComments() {
        // No sortSwitchEnabled check here: the way back from a located list always works and
        // always lands on the new order.
        locateMode = false;
        hotMode = false;
        refreshBar();
        if (hotSwitchListener != null) {
            hotSwitchListener.onHotSwitch(false);
        }
    }

    @Override
    public void setNewData(java.util.List<Comment> data) {
        // Set before the super call, because the change that call reports runs refreshBar, which
        // must already see loaded as true to show the tip for an empty list.
        loaded = true;
        super.setNewData(data);
    }

    private void switchTo(boolean hot) {
        // Ignoring a click on the tab already selected keeps the listener from reloading the same
        // order.
        if (!sortSwitchEnabled || hot == hotMode) {
            return;
        }
        hotMode = hot;
        refreshBar();
        if (hotSwitchListener != null) {
            hotSwitchListener.onHotSwitch(hot);
        }
    }

    /**
     * For example, with locateMode true the tabs are gone and only the label shows, yet the tabs'
     * selection is still updated so it is right when they return.
     */
    private void refreshBar() {
        hotTab.setVisibility(locateMode ? View.GONE : View.VISIBLE);
        newTab.setVisibility(locateMode ? View.GONE : View.VISIBLE);
        locateLabel.setVisibility(locateMode ? View.VISIBLE : View.GONE);
        hotTab.setSelected(hotMode);
        newTab.setSelected(!hotMode);
        emptyTip.setVisibility(loaded && getData().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(new CommentItemView(context, from));
    }

    /**
     * The position is the comment's index among the comments alone, with header rows not counted,
     * found by indexOf; a comment present twice gets its first index.
     */
    @Override
    protected void convert(BaseViewHolder holder, Comment comment) {
        ((CommentHolder) holder).bind(comment, getData().indexOf(comment));
    }

    private class CommentHolder extends BaseViewHolder {
        private final CommentItemView commentView;

        CommentHolder(CommentItemView commentView) {
            super(commentView.getView());
            this.commentView = commentView;
            commentView.getView().setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void bind(Comment comment, int position) {
            // The view may still hold another comment from an earlier bind.
            commentView.clear();
            ExpandableTextView.ExpandState state = expandStates.get(comment._id);
            if (state == null) {
                state = new ExpandableTextView.ExpandState();
                expandStates.put(comment._id, state);
            }
            commentView.bindData(comment, post, position, state, hotMode);
            // Position 0 is the first comment, so no divider is drawn directly under the sort bar.
            commentView.setDividerVisible(position != 0);
            // actionListener is read at click time, so a listener set after binding still gets the
            // clicks.
            commentView.setListener(new CommentItemListener() {
                @Override
                public void onItemClick(Comment comment, int position) {
                    if (actionListener != null) {
                        actionListener.onCommentClick(comment, position);
                    }
                }

                @Override
                public void onItemLongClick(Comment comment) {
                    if (actionListener != null) {
                        actionListener.onCommentLongClick(comment);
                    }
                }

                @Override
                public void onViewAllClick() {
                }
            });
        }
    }
}
