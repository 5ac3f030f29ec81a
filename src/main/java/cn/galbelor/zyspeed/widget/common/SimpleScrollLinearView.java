/*
 * Lays out adapter-supplied item views in one scrolling row or column. A LinearLayout holds the
 * items and sits inside a HorizontalScrollView or a ScrollView, chosen by
 * ScrollAttrs.layoutOrientation; setAttrsParam rebuilds that wrapper and repopulates when an
 * adapter is present. The view registers itself as the adapter's observer, so each onDataChanged
 * recreates every item view, giving it a spacing margin and a click listener that reports its
 * index.
 */
package cn.galbelor.zyspeed.widget.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.galbelor.zyspeed.R;

import unnamed.DensityUtil;
import unnamed.TaggedViewAdapter;
import skin.support.widget.SkinCompatSupportable;
import skin.support.widget.SkinCompatBackgroundHelper;

/**
 * 简单的列表视图
 * 支持：
 *  水平/垂直方向排列，支持触摸区域额外padding等；
 *  TaggedViewAdapter数据适配；
 *  点击回调；
 */
public class SimpleScrollLinearView extends FrameLayout implements TaggedViewAdapter.Observer, SkinCompatSupportable {
    /**
     * Created once in init and reused; only its scroll wrapper is replaced when the orientation is
     * reapplied.
     */
    private LinearLayout contentLayout;
    private ViewGroup scrollContainer;
    private TaggedViewAdapter adapter;
    private ScrollAttrs attrsParam;
    private OnItemClickListener onItemClickListener;
    private SkinCompatBackgroundHelper attrsHelper;

    public SimpleScrollLinearView(Context context) {
        this(context, null);
    }

    public SimpleScrollLinearView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleScrollLinearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        contentLayout = new LinearLayout(context);
        // contentLayout must exist before this call, because applyOrientation configures it and
        // adds it to the new wrapper.
        setAttrsParam(new ScrollAttrs(context, attrs));
        attrsHelper = new SkinCompatBackgroundHelper(this);
        attrsHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    public ScrollAttrs getAttrsParam() {
        return this.attrsParam;
    }

    public void setAttrsParam(ScrollAttrs params) {
        this.attrsParam = params;
        applyOrientation();
    }

    public void setAdapter(TaggedViewAdapter adapter) {
        this.adapter = adapter;
        // Registering does not populate; items appear on the adapter's first onDataChanged or the
        // next setAttrsParam. A null adapter throws here.
        this.adapter.registerObserver(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public void applySkin() {
        // attrsHelper is assigned in init, after setAttrsParam has already run.
        attrsHelper.applySkin();
    }

    @Override
    public void onDataChanged() {
        populateItems();
    }

    private void applyOrientation() {
        // The old wrapper is emptied first so contentLayout has no parent when it is added to the
        // new one; Android throws IllegalStateException when adding a child that already has a
        // parent.
        if (null != scrollContainer) {
            scrollContainer.removeAllViews();
        }
        removeAllViews();
        // Any value other than HORIZONTAL takes the vertical branch.
        if (this.attrsParam.layoutOrientation == LinearLayout.HORIZONTAL) {
            scrollContainer = new HorizontalScrollView(getContext());
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.setGravity(Gravity.CENTER_VERTICAL);
            // Touch padding goes across the scroll axis; e.g. 6 px makes a horizontal row 12 px
            // taller, while a vertical column gets 6 px on its left and right.
            contentLayout.setPadding(0, attrsParam.extraPaddingForTouch, 0, attrsParam.extraPaddingForTouch);
            scrollContainer.addView(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(scrollContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            scrollContainer = new ScrollView(getContext());
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            contentLayout.setPadding(attrsParam.extraPaddingForTouch, 0, attrsParam.extraPaddingForTouch, 0);
            scrollContainer.addView(contentLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(scrollContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        // During construction adapter is still null, so nothing is populated until setAdapter and
        // a data change.
        if (null != adapter) {
            populateItems();
        }
    }

    /**
     * Rebuilds every item from scratch on each data change; this needs a non-null adapter, which
     * holds whenever the call comes from the registered adapter.
     */
    private void populateItems() {
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.createView(contentLayout);
                try {
                    adapter.bindView(view, i);
                    // Copied into a final local so each click listener keeps its own iteration's
                    // index.
                    final int itemIdx = i;
                    view.setOnClickListener(v -> onItemClicked(itemIdx, v));
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    // Every item, the last included, gets the spacing; e.g. three items with 8 px
                    // spacing leave 8 px after the third.
                    if (this.attrsParam.layoutOrientation == LinearLayout.HORIZONTAL) {
                        lp.rightMargin = this.attrsParam.itemSpacing;
                    } else if (this.attrsParam.layoutOrientation == LinearLayout.VERTICAL) {
                        lp.bottomMargin = this.attrsParam.itemSpacing;
                    }
                    view.setLayoutParams(lp);
                    contentLayout.addView(view, lp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The index is the item's adapter position when the items were last populated.
     */
    private void onItemClicked(int idx, View view) {
        if (this.onItemClickListener != null) {
            this.onItemClickListener.onItemClick(idx);
        }
    }

    /**
     * The no-arg constructor keeps these defaults: horizontal, DensityUtil.dpToPx(8.0F) spacing, and
     * no touch padding.
     */
    public static class ScrollAttrs {
        public int layoutOrientation = LinearLayout.HORIZONTAL;
        public int itemSpacing = DensityUtil.dpToPx(8.0F);
        public int extraPaddingForTouch = 0;

        public ScrollAttrs(Context context, AttributeSet attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SimpleScrollLinearView);
            try {
                // Indices are positions in the SimpleScrollLinearView styleable; if a read throws,
                // the remaining fields keep their initialiser defaults.
                this.layoutOrientation = ta.getInt(2, LinearLayout.HORIZONTAL);
                // The fallback spacing is 8 dp converted to pixels by DensityUtil.
                this.itemSpacing = ta.getDimensionPixelSize(1, DensityUtil.dpToPx(8.0F));
                this.extraPaddingForTouch = ta.getDimensionPixelSize(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ta.recycle();
            }
        }

        public ScrollAttrs() {
        }
    }

    public interface OnItemClickListener {
        /**
         * Receives the zero-based position of the tapped item.
         */
        void onItemClick(int idx);
    }
}
