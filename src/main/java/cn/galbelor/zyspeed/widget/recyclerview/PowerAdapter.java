/*
 * Lays out its own positions on top of BaseQuickAdapter: the header comes first when enabled, then
 * the items of mData, then at most one extra row, which is either the footer or the empty row.
 * getItemCount and getItemViewType derive this layout from flags set by setNewData, addData,
 * showEmptyView, loadMoreComplete and loadMoreEnd. onBindViewHolder maps a position back to an
 * item index by subtracting the header. The flags loading and loadEnded guard requestLoadMore, so
 * only one request is out until loadMoreComplete, loadMoreEnd or setNewData.
 */
package cn.galbelor.zyspeed.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collection;
import java.util.List;

/**
 * The app's paged list adapter. Around its items it may show a header row (createHeaderView, once
 * setHeaderEnabled(true)), a footer row while it pages (isLoadMoreEnabled: "loading" until a load
 * ends, then "no more" unless the end asks it gone) and, when a load ends with no items, an empty
 * row (showEmptyView). The next page is asked for when the footer row is bound, or with
 * isAutoLoadMore when the last item is bound. Item clicks report the item's index in getData().
 */
public abstract class PowerAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    /**
     * A view the adapter shows as a row of its own: the footer or the empty view.
     */
    public interface Element {
        View getView();
    }

    /**
     * View types for the three extra rows. onCreateViewHolder maps each one to its single shared
     * view.
     */
    private static final int TYPE_HEADER = -1001;
    private static final int TYPE_FOOTER = -1002;
    private static final int TYPE_EMPTY = -1003;

    protected Context mContext;
    protected Element footer;
    protected Element emptyView;

    private View headerView;
    private boolean headerEnabled;
    /**
     * True from showEmptyView until setNewData or a non-empty addData. The empty row shows only
     * while mData is also empty.
     */
    private boolean emptyShown;
    /**
     * Set when a request is posted and cleared by loadMoreComplete, loadMoreEnd or setNewData.
     * While it is set, no further request is made.
     */
    private boolean loading;
    private boolean loadEnded;
    /**
     * Set by loadMoreEnd(true) to drop the footer row, and cleared again by setNewData.
     */
    private boolean footerGone;
    private OnItemClickListener itemClickListener;
    private RequestLoadMoreListener loadMoreListener;

    public PowerAdapter(Context context) {
        super(0);
        mContext = context;
        // These are overridable and run from this constructor, before a subclass's own field
        // initialisers.
        initFooter();
        initEmptyView();
    }

    /**
     * Creates the footer; the default one says whether more is loading or there is no more.
     */
    public void initFooter() {
        footer = new TextElement(mContext);
    }

    /**
     * Creates the empty view that showEmptyView fills.
     */
    public void initEmptyView() {
        emptyView = new TextElement(mContext);
    }

    /**
     * The header row's view, asked for once; null for none.
     */
    public View createHeaderView(Context context) {
        return null;
    }

    public void setHeaderEnabled(boolean enabled) {
        // The header is created only the first time it is enabled and kept when disabled, so
        // createHeaderView is asked once. If it returns null, no header row appears.
        if (enabled && headerView == null) {
            headerView = createHeaderView(mContext);
        }
        headerEnabled = enabled;
        notifyDataSetChanged();
    }

    public boolean isLoadMoreEnabled() {
        return false;
    }

    public boolean isAutoLoadMore() {
        return false;
    }

    /**
     * Shows the empty row, with the image and text when the empty view is the default one, until
     * items come.
     */
    public void showEmptyView(int imageRes, String text) {
        if (emptyView instanceof TextElement) {
            TextView view = (TextView) emptyView.getView();
            view.setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0);
            view.setText(text);
        }
        emptyShown = true;
        notifyDataSetChanged();
    }

    /**
     * The item at that index of getData(), or null when there is none.
     */
    public Object getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    private int headerCount() {
        return headerEnabled && headerView != null ? 1 : 0;
    }

    private boolean hasFooterRow() {
        // The footer needs items while the empty row needs none, so the two never compete for the
        // one extra slot.
        return isLoadMoreEnabled() && !mData.isEmpty() && !footerGone;
    }

    private boolean hasEmptyRow() {
        return emptyShown && mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Example: with a header, 10 items and paging on, this gives 1 + 10 + 1 = 12 rows. With no
        // items after showEmptyView, it gives 1 + 0 + 1 = 2.
        return headerCount() + mData.size() + (hasFooterRow() || hasEmptyRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        // Any position past the items is the single extra row: the empty row when the list is
        // empty, the footer otherwise.
        if (position >= headerCount() + mData.size()) {
            return hasEmptyRow() ? TYPE_EMPTY : TYPE_FOOTER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new BaseViewHolder(headerView);
        } else if (viewType == TYPE_FOOTER) {
            return new BaseViewHolder(footer.getView());
        } else if (viewType == TYPE_EMPTY) {
            return new BaseViewHolder(emptyView.getView());
        }
        return onCreateDefViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_FOOTER) {
            // Only the default footer gets its text set; a custom footer from initFooter shows as
            // it is.
            if (footer instanceof TextElement) {
                ((TextView) footer.getView()).setText(loadEnded ? R.string.load_end : R.string.feed_loading);
            }
            // The footer sits at the end of the list, so binding it asks for the next page.
            requestLoadMore(holder.itemView);
            return;
        }
        if (type == TYPE_HEADER || type == TYPE_EMPTY) {
            return;
        }
        // Index into mData: with a header, adapter position 1 is item 0.
        int index = position - headerCount();
        // A row's own click listener stays unless an item click listener is set.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read again at click time because rows may have moved since
                    // binding. A click during removal gives NO_POSITION (-1), which fails the
                    // range check.
                    int clicked = holder.getAdapterPosition() - headerCount();
                    if (itemClickListener != null && clicked >= 0 && clicked < mData.size()) {
                        itemClickListener.onItemClick(PowerAdapter.this, v, clicked);
                    }
                }
            });
        }
        convert(holder, getItem(index));
        // With auto load, the request goes out as soon as the last item is bound, before the
        // footer is reached.
        if (isAutoLoadMore() && index == mData.size() - 1) {
            requestLoadMore(holder.itemView);
        }
    }

    /**
     * Asks for the next page unless one is on its way or the last has come; posted so the
     * listener never changes the items during layout.
     */
    private void requestLoadMore(View row) {
        // loadEnded stays true until setNewData, so after loadMoreEnd no binding asks again.
        if (loadMoreListener == null || loading || loadEnded) {
            return;
        }
        // Set before posting, so other bindings in the same layout pass do not post a second
        // request.
        loading = true;
        row.post(new Runnable() {
            @Override
            public void run() {
                loadMoreListener.onLoadMoreRequested();
            }
        });
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
        // Also kept here because onBindViewHolder installs its own click listeners from this
        // field.
        itemClickListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        super.setOnLoadMoreListener(listener);
        // Kept for requestLoadMore, which calls it directly.
        loadMoreListener = listener;
    }

    @Override
    public void setNewData(List<Object> data) {
        // New data starts paging over: nothing pending, more pages possible, the footer back and
        // the empty row dropped.
        loading = false;
        loadEnded = false;
        footerGone = false;
        emptyShown = false;
        super.setNewData(data);
    }

    @Override
    public void addData(Collection<?> newData) {
        // An empty page changes nothing, not even the empty-row flag.
        if (newData.isEmpty()) {
            return;
        }
        emptyShown = false;
        // Inserted rows start after the header and the current items, ahead of the footer row.
        int start = headerCount() + mData.size();
        boolean wasEmpty = mData.isEmpty();
        mData.addAll(newData);
        // Going from no items to some also turns the extra row from empty row into footer, so the
        // whole list is refreshed instead of an insert.
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, newData.size());
        }
    }

    @Override
    public void loadMoreComplete() {
        super.loadMoreComplete();
        // The footer keeps its loading text, and the next bind of the footer or last item may ask
        // again.
        loading = false;
    }

    /**
     * No pages follow; gone hides the footer row instead of showing "no more".
     */
    @Override
    public void loadMoreEnd(boolean gone) {
        super.loadMoreEnd(gone);
        loading = false;
        loadEnded = true;
        footerGone = gone;
        // A full refresh, since the footer's text changes or the row disappears.
        notifyDataSetChanged();
    }

    /**
     * A centered line of text, with an optional image above it.
     */
    private static class TextElement implements Element {
        private final TextView view;

        TextElement(Context context) {
            view = new TextView(context);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            // 16 dp turned into pixels by the screen density, for example 48 px at density 3.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setTextColor(context.getResources().getColor(R.color.CT_3));
        }

        @Override
        public View getView() {
            return view;
        }
    }
}
