/*
 * Lays out tag views left to right and wraps to a new row when the next tag would pass the right
 * padding, with tagSpacing between tags and lineSpacing between rows. onMeasure measures the
 * children, can shrink two wide tags so they share a row, then runs the same wrapping pass to find
 * its height. onLayout repeats that pass to place the children, so the two loops must stay in
 * step. Tags come from a TaggedViewAdapter: each data change rebuilds all child views and wires
 * each click to report its adapter position.
 */
package cn.galbelor.zyspeed.ui.search.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.TagCloudAttributes;
import unnamed.TaggedViewAdapter;

public class TagCloudLayout extends ViewGroup {

    private OnTagClickListener tagClickedListener;


    public interface OnTagClickListener {
        void onTagClicked(int position);
    }

    public TagCloudLayout(Context context) {
        super(context);
        init(context, null);
    }

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TagCloudLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Every constructor ends here, so the spacings and strategy are read from the attributes once
     * per instance.
     */
    public void init(Context context, AttributeSet attrs) {
        TagCloudAttributes attributes = new TagCloudAttributes(context, attrs);
        this.lineSpacing = attributes.getLineSpacing();
        this.tagSpacing = attributes.getTagSpacing();
        this.lineStrategy = attributes.getLineStrategy();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int paddingRight = getPaddingRight();

        int rowMaxHeight = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            rowMaxHeight = Math.max(rowMaxHeight, childHeight);


            // A tag wraps when its right edge plus the right padding passes the width. With width
            // 300, padding 10 and childLeft 200, a 100-wide tag gives 310 and moves to the next
            // row.
            if (childLeft + childWidth + paddingRight > width) {
                childLeft = getPaddingLeft();
                childTop += lineSpacing + rowMaxHeight;
                // The wrapped tag opens the new row, so its height seeds that row's maximum.
                rowMaxHeight = childHeight;
            }

            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            childLeft += childWidth + tagSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize with 0 yields the spec size under EXACTLY and 0 under AT_MOST or
        // UNSPECIFIED, so the wrapping depends on an exact width.
        int selfWidth = resolveSize(0, widthMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int childLeft = paddingLeft;
        int childTop = paddingTop;
        int rowMaxHeight = 0;

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // Runs after measureChildren because it reads, and can override, the measured widths that
        // the pass below uses.
        applyLineStrategy(selfWidth);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            rowMaxHeight = Math.max(rowMaxHeight, childHeight);


            if (childLeft + childWidth + paddingRight > selfWidth) {
                childLeft = paddingLeft;
                childTop += lineSpacing + rowMaxHeight;
                rowMaxHeight = childHeight;
            }

            childLeft += childWidth + tagSpacing;
        }

        // The last row's height is added here, since the loop only adds a row's height when the
        // next row wraps.
        int selfHeight = childTop + rowMaxHeight + paddingBottom;

        widthMeasureSpec = resolveSize(selfWidth, widthMeasureSpec);
        heightMeasureSpec = resolveSize(selfHeight, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * This is the only strategy value applyLineStrategy acts on. Any other value leaves the
     * measured widths as they are.
     */
    private static final int LINES_STRATEGY_COMFORTABLE = 1;

    private void applyLineStrategy(int w) {
        if (!strategyEnabled) return;

        switch (lineStrategy) {
            case LINES_STRATEGY_COMFORTABLE:
                balanceLines(w);
                break;
        }
    }

    /**
     * Walks the visible children and tracks the current row. When a tag makes the row overflow w,
     * a row that already held two or more tags starts fresh at that tag, and a lone tag is left as
     * measured. A row of two tags is squeezed to fit. With w 300 and tagSpacing 10, tags of 200
     * and 180 both exceed 145, half of 290, so both become 145. Tags of 250 and 100 shrink only
     * the wider one, to 300 - 10 - 100 = 190.
     */
    private void balanceLines(int w) {
        int rowChildCount = 0;
        int childRowStart = 0;
        int lineUsedWidth = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            rowChildCount++;
            lineUsedWidth += child.getMeasuredWidth() + tagSpacing;
            // Each tag adds its width plus one spacing, so the trailing spacing is taken off
            // before comparing with w.
            if (lineUsedWidth - tagSpacing > w) {
                // 本行已有两个以上标签，从当前标签开始新的一行
                if (rowChildCount > 2) {
                    rowChildCount = 1;
                    childRowStart = i;
                    lineUsedWidth = child.getMeasuredWidth() + tagSpacing;
                } else if (rowChildCount == 1) { // 只有一个

                } else {
                    // 那么至少要压缩两个标签后，才能看
                    // 能否Fit

                    View leftChildInThisRow = getChildAt(childRowStart);
                    int leftChildWidth = leftChildInThisRow.getMeasuredWidth();
                    int rightChildWidth = child.getMeasuredWidth();

                    int halfOfLineWidth = (w - tagSpacing) / 2;
                    if (leftChildWidth > halfOfLineWidth && rightChildWidth > halfOfLineWidth) {
                        // 把两个子视图的宽度都压缩到halfOfLineWidth
                        remeasureChild(childRowStart, halfOfLineWidth);
                        remeasureChild(i, halfOfLineWidth);
                    } else if (leftChildWidth > rightChildWidth) {
                        // 压缩左边较宽的标签以放入本行
                        remeasureChild(childRowStart, w - tagSpacing - rightChildWidth);
                    } else {
                        // 压缩右边较宽的标签以放入本行
                        remeasureChild(i, w - tagSpacing - leftChildWidth);
                    }


                    // Skips ahead to the next visible child, which starts the row after the
                    // squeezed pair.
                    for (i += 1; i < childCount; i++) {
                        if (getChildAt(i).getVisibility() != GONE) {
                            break;
                        }
                    }

                    // roll back
                    childRowStart = i--;

                    // With the counters zeroed and i stepped back, the loop's increment revisits
                    // the child at childRowStart as the first tag of a new row. When no visible
                    // child remains, i ends at the last index and the loop stops.
                    rowChildCount = 0;
                    lineUsedWidth = 0;
                }
            }
        }
    }

    private void remeasureChild(int index, int measureWidth) {
        View child = getChildAt(index);
        // The width is forced exactly and the height is pinned to the current measured height, so
        // only the width changes.
        child.measure(MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    // members
    private TaggedViewAdapter adapter;

    private int lineSpacing;
    private int tagSpacing;
    private int lineStrategy;

    /**
     * Gates applyLineStrategy. populateTags sets it to true after each rebuild.
     */
    boolean strategyEnabled = true;

    public void setAdapter(TaggedViewAdapter adapter) {
        // The observer is registered only when a different adapter arrives. Tags are built only
        // when that adapter reports a data change, not on this call.
        if (this.adapter != adapter) {
            this.adapter = adapter;
            this.adapter.registerObserver(new TaggedViewAdapter.Observer() {
                @Override
                public void onDataChanged() {
                    populateTags();
                }
            });
        }
    }

    public void setTagClickedListener(OnTagClickListener listener) {
        this.tagClickedListener = listener;
    }

    private void populateTags() {
        if (this.adapter == null) return;
        // Each change rebuilds every tag from scratch: old views are removed rather than rebound.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.createView(this);
            try {
                adapter.bindView(v, i);
                addView(v);

                // Captured per iteration so each tag reports its own adapter index, which stays
                // the adapter index even if an earlier bind failed.
                final int position = i;
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        if (tagClickedListener != null) {
                            tagClickedListener.onTagClicked(position);
                        }
                    }
                });
            } catch (Exception e) {
                // A tag whose bind throws is not added, and the rest of the list is still built.
                e.printStackTrace();
            }
        }

        strategyEnabled = true;
    }
}
