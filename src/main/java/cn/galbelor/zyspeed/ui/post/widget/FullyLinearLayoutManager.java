/*
 * A LinearLayoutManager that can size its RecyclerView to fit the content. When either measure
 * spec is not EXACTLY, onMeasure measures the children one by one along the layout axis and adds
 * up their decorated sizes plus margins, stopping once the total reaches the limit. The cross-axis
 * size comes from the first child alone. The childSizes array is shared state: measureChild writes
 * into it, and any position that is not measured reuses whatever size the last measured child left
 * there. When built with a RecyclerView whose over-scroll mode is OVER_SCROLL_IF_CONTENT_SCROLLS,
 * each measure also rewrites that view's over-scroll mode.
 */
package cn.galbelor.zyspeed.ui.post.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

public class FullyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Null when built from a Context; in that case the over-scroll adjustment at the end of
     * onMeasure is skipped.
     */
    private final RecyclerView view;

    /**
     * Size of the last measured child.
     */
    private final int[] childSizes = new int[2];

    /**
     * Scratch rect handed to calculateItemDecorationsForChild. The decoration sizes used for
     * measuring are read through the get*Decoration* getters instead.
     */
    private final Rect decorInsets = new Rect();

    /**
     * Default child size used before any child has been measured.
     */
    private int defaultSize = 100;

    /**
     * Captured from the RecyclerView in the view-taking constructors. Only
     * OVER_SCROLL_IF_CONTENT_SCROLLS triggers the adjustment in onMeasure.
     */
    private int overScrollMode = View.OVER_SCROLL_ALWAYS;

    /**
     * When true, onMeasure measures no children and instead adds the stored childSizes once per
     * item.
     */
    private boolean skipChildMeasure;

    public FullyLinearLayoutManager(Context context) {
        super(context);
        this.view = null;
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.view = null;
    }

    public FullyLinearLayoutManager(RecyclerView view) {
        super(view.getContext());
        this.view = view;
        this.overScrollMode = ViewCompat.getOverScrollMode(view);
    }

    public FullyLinearLayoutManager(RecyclerView view, int orientation, boolean reverseLayout) {
        super(view.getContext(), orientation, reverseLayout);
        this.view = view;
        this.overScrollMode = ViewCompat.getOverScrollMode(view);
    }

    /**
     * Packs size 0 with mode UNSPECIFIED. Because UNSPECIFIED is mode 0, the result is the int 0,
     * and onMeasure passes it to measureChild as the parent size of the scrolling axis.
     */
    public static int unspecifiedMeasureSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
                          int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthLimit = View.MeasureSpec.getSize(widthSpec);
        final int heightLimit = View.MeasureSpec.getSize(heightSpec);
        // True for AT_MOST and EXACTLY alike, that is, for any mode whose size is a real limit.
        final boolean widthAtMost = widthMode != View.MeasureSpec.UNSPECIFIED;
        final boolean heightAtMost = heightMode != View.MeasureSpec.UNSPECIFIED;
        final boolean widthExactly = widthMode == View.MeasureSpec.EXACTLY;
        final boolean heightExactly = heightMode == View.MeasureSpec.EXACTLY;

        final int unspecified = unspecifiedMeasureSpec();

        // With both sizes fixed there is nothing to wrap, so the stock measure is used.
        if (widthExactly && heightExactly) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        final boolean vertical = getOrientation() == VERTICAL;
        initChildSizes(widthLimit, heightLimit, vertical);
        // Empties the recycler before views are pulled one position at a time with
        // getViewForPosition.
        recycler.clear();
        final int stateItemCount = state.getItemCount();
        final int adapterItemCount = getItemCount();
        int width = 0;
        int height = 0;
        // Example: vertical, width EXACTLY 300, height AT_MOST 500, six 120-pixel rows and no
        // padding. Height runs 120, 240, 360, 480, 600, and the check below ends the loop after
        // the fifth row. Width becomes 300 and height is capped at min(600, 500) = 500.
        for (int i = 0; i < adapterItemCount; i++) {
            if (vertical) {
                if (!skipChildMeasure) {
                    // Positions beyond the state's item count are not measured; the previous
                    // child's size still in childSizes is added for them.
                    if (i < stateItemCount) {
                        measureChild(recycler, i, widthLimit, unspecified, childSizes);
                    } else {
                        skipPosition(i);
                    }
                }
                height += childSizes[1];
                if (i == 0) {
                    width = childSizes[0];
                }
                // Setting i to the count ends the loop after this pass, so no more children are
                // measured once the limit is reached.
                if (heightAtMost && height >= heightLimit) {
                    // break loop
                    i = adapterItemCount;
                }
            } else {
                if (!skipChildMeasure) {
                    if (i < stateItemCount) {
                        measureChild(recycler, i, unspecified, heightLimit, childSizes);
                    } else {
                        skipPosition(i);
                    }
                }
                width += childSizes[0];
                if (i == 0) {
                    height = childSizes[1];
                }
                if (widthAtMost && width >= widthLimit) {
                    // break loop
                    i = adapterItemCount;
                }
            }

        }

        // Padding is added only when the size is not fixed, and the total is then capped at the
        // limit for AT_MOST.
        if (widthExactly) {
            width = widthLimit;
        } else {
            width += getPaddingLeft() + getPaddingRight();
            if (widthAtMost) {
                width = Math.min(width, widthLimit);
            }
        }

        if (heightExactly) {
            height = heightLimit;
        } else {
            height += getPaddingTop() + getPaddingBottom();
            if (heightAtMost) {
                height = Math.min(height, heightLimit);
            }
        }
        setMeasuredDimension(width, height);

        // If the main-axis size is unbounded or stays under its limit, the view gets
        // OVER_SCROLL_NEVER. If the content reached the limit, it gets OVER_SCROLL_ALWAYS.
        if (view != null && overScrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS) {
            boolean canScroll = false;
            if (vertical) {
                if (!heightAtMost || height < heightLimit) {
                    canScroll = true;
                }
            } else {
                if (!widthAtMost || width < widthLimit) {
                    canScroll = true;
                }
            }
            ViewCompat.setOverScrollMode(view,
                    canScroll ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);
        }

    }

    /**
     * Seeds childSizes only while both entries are still zero: the cross axis gets the full limit
     * and the scrolling axis gets defaultSize. For example, vertical with width 300 gives {300,
     * 100}. Later calls leave the last measured size in place.
     */
    private void initChildSizes(int widthLimit, int heightLimit, boolean vertical) {
        if (childSizes[0] != 0 || childSizes[1] != 0) {
            return;
        }
        if (vertical) {
            childSizes[0] = widthLimit;
            childSizes[1] = defaultSize;
        } else {
            childSizes[0] = defaultSize;
            childSizes[1] = heightLimit;
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // Clearing both entries lets the next onMeasure reseed them for the new axis. The null
        // check covers a call from the superclass constructor, which would run before this class's
        // field initializers.
        if (childSizes != null && getOrientation() != orientation) {
            childSizes[0] = 0;
            childSizes[1] = 0;
        }
        super.setOrientation(orientation);
    }

    private static Field sInsetsDirtyField;
    private static boolean sReflectionEnabled = true;

    /**
     * Sets the boolean field atL of the layout params to true through reflection, looking the
     * Field up once and caching it. If the field is missing or not accessible, reflection is
     * turned off for the rest of the process and later calls do nothing.
     */
    private static void markInsetsDirty(RecyclerView.LayoutParams lp) {
        if (!sReflectionEnabled) {
            return;
        }
        try {
            if (sInsetsDirtyField == null) {
                sInsetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("atL");
                sInsetsDirtyField.setAccessible(true);
            }
            sInsetsDirtyField.set(lp, true);
        } catch (NoSuchFieldException e) {
            disableReflection();
        } catch (IllegalAccessException e) {
            disableReflection();
        }
    }

    private static void disableReflection() {
        sReflectionEnabled = false;
    }

    /**
     * Measures one child off-screen, writes its decorated size plus margins into outSize, then
     * recycles the view. If the recycler throws IndexOutOfBoundsException for the position,
     * outSize is left as it was, so the caller reuses the previous size.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthLimit,
                              int heightLimit, int[] outSize) {
        final View view;
        try {
            view = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException ignored) {
            return;
        }

        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        final int hPadding = getPaddingLeft() + getPaddingRight();
        final int vPadding = getPaddingTop() + getPaddingBottom();
        final int hMargin = lp.leftMargin + lp.rightMargin;
        final int vMargin = lp.topMargin + lp.bottomMargin;
        markInsetsDirty(lp);
        calculateItemDecorationsForChild(view, decorInsets);
        final int hDecoration = getRightDecorationWidth(view) + getLeftDecorationWidth(view);
        final int vDecoration = getTopDecorationHeight(view) + getBottomDecorationHeight(view);
        // getChildMeasureSpec subtracts padding, margins and decorations from the given limit.
        // Along the scrolling axis the limit passed in is the 0 from unspecifiedMeasureSpec.
        final int hSpec = getChildMeasureSpec(widthLimit, hPadding + hMargin + hDecoration,
                lp.width,
                canScrollHorizontally());
        final int vSpec = getChildMeasureSpec(heightLimit, vPadding + vMargin + vDecoration,
                lp.height,
                canScrollVertically());

        view.measure(hSpec, vSpec);
        // Decorated sizes include the item decoration insets, and margins are added on top. For
        // example, a 100-pixel row with 8-pixel decorations top and bottom and 4-pixel margins top
        // and bottom reports 124.
        outSize[0] = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
        outSize[1] = getDecoratedMeasuredHeight(view) + lp.bottomMargin + lp.topMargin;
        markInsetsDirty(lp);
        // Returned to the recycler once its size has been read.
        recycler.recycleView(view);
    }

    private void skipPosition(int position) {

    }
}
