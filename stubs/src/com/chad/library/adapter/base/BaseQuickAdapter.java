/* Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (not served): a RecyclerView
   adapter over a list of items, one row layout, an optional header row (a vertical layout of the
   header views added) above the items, item clicks and load-more requests when the last item is
   bound. */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int HEADER_VIEW = 0x00000111;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected List<T> mData;
    protected int mLayoutResId;

    private OnItemClickListener onItemClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean loading = false;
    private boolean loadMoreEnded = false;
    private LinearLayout headerLayout;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * The item at that index of the data, or null when there is none.
     */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /**
     * Replaces the items and starts paging over: load-more requests are allowed again.
     */
    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        loading = false;
        loadMoreEnded = false;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        int start = mData.size();
        mData.addAll(newData);
        notifyItemRangeInserted(start + getHeaderLayoutCount(), newData.size());
    }

    public void addData(int position, T data) {
        mData.add(position, data);
        notifyItemInserted(position + getHeaderLayoutCount());
    }

    /**
     * Adds a view to the header row, below those added before.
     */
    public void addHeaderView(View header) {
        addHeaderView(header, -1);
    }

    /**
     * Adds a view to the header row at index (-1: at the end).
     */
    public void addHeaderView(View header, int index) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int count = headerLayout.getChildCount();
        if (index < 0 || index > count) {
            index = count;
        }
        headerLayout.addView(header, index);
        // Every add redraws all rows; the library notifies an insertion only when the header row
        // first appears.
        notifyDataSetChanged();
    }

    public void removeHeaderView(View header) {
        if (headerLayout != null) {
            headerLayout.removeView(header);
            notifyDataSetChanged();
        }
    }

    public LinearLayout getHeaderLayout() {
        return headerLayout;
    }

    /**
     * 1 while the header row has views, else 0.
     */
    public int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        this.loadMoreEnabled = enable;
        if (enable) {
            loadMoreEnded = false;
        }
    }

    /**
     * The requested page has arrived (or failed); binding the last row may ask for the next.
     */
    public void loadMoreComplete() {
        loading = false;
    }

    /**
     * No pages follow: no more load-more requests until new data is set.
     */
    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /**
     * The argument is ignored; in the library this parameter hides or shows its end-of-list
     * footer, which this stub does not have.
     */
    public void loadMoreEnd(boolean gotoTop) {
        loading = false;
        loadMoreEnded = true;
    }

    @Override
    public int getItemCount() {
        // Counts only the header row and the data; the library also counts its footer, empty-view
        // and load-more rows, none of which this stub has.
        return getHeaderLayoutCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderLayoutCount()) {
            return HEADER_VIEW;
        }
        return getDefItemViewType(position - getHeaderLayoutCount());
    }

    /**
     * The view type of the item at that index of the data.
     */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW) {
            if (headerLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerLayout.getParent()).removeView(headerLayout);
            }
            return createHeaderHolder(headerLayout);
        }
        return onCreateDefViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    private K createHeaderHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        K holder = createGenericHolder(view);
        return holder != null ? holder : (K) new BaseViewHolder(view);
    }

    /**
     * The holder of the class the adapter names as K (an inner class gets this adapter as its
     * outer instance); null when no subclass names one.
     */
    @SuppressWarnings("unchecked")
    private K createGenericHolder(View view) {
        for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
            if (!(type.getGenericSuperclass() instanceof java.lang.reflect.ParameterizedType)) {
                continue;
            }
            for (java.lang.reflect.Type argument : ((java.lang.reflect.ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()) {
                if (!(argument instanceof Class) || !BaseViewHolder.class.isAssignableFrom((Class<?>) argument)) {
                    continue;
                }
                Class<?> holderClass = (Class<?>) argument;
                try {
                    if (holderClass.isMemberClass() && !java.lang.reflect.Modifier.isStatic(holderClass.getModifiers())) {
                        java.lang.reflect.Constructor<?> constructor = holderClass.getDeclaredConstructor(holderClass.getEnclosingClass(), View.class);
                        constructor.setAccessible(true);
                        return (K) constructor.newInstance(this, view);
                    }
                    java.lang.reflect.Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
                    constructor.setAccessible(true);
                    return (K) constructor.newInstance(view);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create " + holderClass, e);
                }
            }
        }
        return null;
    }

    /**
     * Sets this adapter on the list.
     */
    public void bindToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
    }

    /**
     * Loading earlier rows when the list reaches its top; the stand-in never asks for them.
     */
    public void setUpFetchEnable(boolean enable) {
    }

    private boolean loadAnimation;

    /** Rows fade in as they first come into view. */
    public void openLoadAnimation() {
        loadAnimation = true;
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        // Every attach fades the row in again, also when it scrolls back into view; by default the
        // library animates each position only the first time it appears.
        if (loadAnimation && holder.getItemViewType() != HEADER_VIEW) {
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setDuration(300).start();
        }
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        if (holder.getItemViewType() == HEADER_VIEW) {
            return;
        }
        // The row's own click listener stays unless an item click listener is set.
        if (onItemClickListener != null) {
            // Attached at each bind, so a listener set later reaches rows already created; the
            // library attaches it once, when the holder is made.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition() - getHeaderLayoutCount();
                    if (onItemClickListener != null && pos >= 0) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v, pos);
                    }
                }
            });
        }
        int index = position - getHeaderLayoutCount();
        convert(holder, getItem(index));
        if (index == mData.size() - 1) {
            requestLoadMore(holder.itemView);
        }
    }

    /**
     * Asked once the last row is bound; posted so the listener never changes the data during
     * layout.
     */
    private void requestLoadMore(View row) {
        if (loadMoreListener == null || !loadMoreEnabled || loadMoreEnded || loading) {
            return;
        }
        loading = true;
        row.post(new Runnable() {
            @Override
            public void run() {
                loadMoreListener.onLoadMoreRequested();
            }
        });
    }

    protected abstract void convert(K helper, T item);
}
