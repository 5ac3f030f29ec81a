/*
 * Builds a horizontally scrolling row of title views from a TabNavigatorAdapter, with the
 * adapter's indicator drawn in a layer behind the titles. A new adapter, a new adjust mode, or a
 * data change notified by the adapter runs rebuild, which recreates every title and the indicator.
 * Each layout pass then hands the indicator the titles' bounds and the current index. The pager's
 * callbacks are forwarded to onPageScrolled and onPageSelected. These move the indicator and
 * restyle the titles, and outside adjust mode they also scroll the chosen title to the middle.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab strip: the adapter's titles in a row (sharing the width in adjust mode, scrolling
 * otherwise) with its indicator under them, kept in step with a pager through MagicIndicator.
 */
public class TabNavigator extends FrameLayout {
    private final HorizontalScrollView scrollView;
    private final LinearLayout titleContainer;
    private final FrameLayout indicatorContainer;
    private TabNavigatorAdapter adapter;
    private TabIndicator indicator;
    /**
     * Kept in the same order as titleContainer's children, so an index means the same title in
     * both.
     */
    private final List<TabTitleView> titles = new ArrayList<>();
    private boolean adjustMode;
    private boolean smoothScroll = true;
    private boolean needMargin = true;
    private int space;
    /**
     * Kept across rebuilds, so the selection survives a data change while that index still exists.
     */
    private int currentIndex;

    /**
     * Registered with the current adapter only; setAdapter moves it, so notifyDataSetChanged on an
     * earlier adapter no longer rebuilds this strip.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public TabNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the content to at least the strip's width, which adjust mode
        // needs for the weights to share that width.
        scrollView.setFillViewport(true);
        FrameLayout content = new FrameLayout(context);
        indicatorContainer = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Added before the title row, so the indicator is drawn behind the titles.
        content.addView(indicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A wrap-content width lets the row grow past the strip, which is what makes it scroll
        // outside adjust mode.
        scrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(TabNavigatorAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering first keeps a replaced adapter from rebuilding this strip later.
            this.adapter.unregisterObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerObserver(observer);
        }
        // Also runs for a null adapter, which leaves the strip empty.
        rebuild();
    }

    public TabNavigatorAdapter getAdapter() {
        return adapter;
    }

    /** Titles share the strip's width instead of scrolling. */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        rebuild();
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    /** Space between titles, in pixels. */
    public void setSpace(int space) {
        // Takes effect only at the next rebuild; titles already added keep their margins, and the
        // same holds for setIsNeedMargin.
        this.space = space;
    }

    /** Whether the strip keeps the space before the first and after the last title too. */
    public void setIsNeedMargin(boolean needMargin) {
        this.needMargin = needMargin;
    }

    /** The title views in order. */
    public List<TabTitleView> getTitles() {
        return titles;
    }

    private void rebuild() {
        // The old title views and indicator are discarded; getTitles returns only the new ones
        // afterwards.
        titleContainer.removeAllViews();
        indicatorContainer.removeAllViews();
        titles.clear();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            TabTitleView title = adapter.createTabView(getContext(), i);
            titles.add(title);
            LinearLayout.LayoutParams params;
            if (adjustMode) {
                // A width of 0 with a weight lets the LinearLayout split the strip by the
                // adapter's shares; with the default of 1, every title gets an equal part.
                params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, adapter.getPageWidth(i));
            } else {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            boolean edge = i == 0 || i == count - 1;
            // With space 20 and needMargin true, every title gets 10 on both sides, so neighbours
            // are 20 apart and both ends keep 10. With needMargin false, an edge title gets 0 on
            // both sides, so three titles get 0/0, 10/10 and 0/0, and each gap is 10.
            int margin = needMargin || !edge ? space / 2 : 0;
            params.leftMargin = i == 0 && !needMargin ? 0 : margin;
            params.rightMargin = i == count - 1 && !needMargin ? 0 : margin;
            // The cast requires every TabTitleView from the adapter to be a View; otherwise a
            // ClassCastException is thrown here.
            titleContainer.addView((View) title, params);
        }
        indicator = adapter.createIndicator(getContext());
        // An indicator that is not a View still gets the bounds and page callbacks; it is just not
        // added to the strip.
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Clamps the kept index into range: with 5 titles and index 7, the last title, 4, is
        // selected; with no titles the index becomes 0.
        selectTitle(Math.min(currentIndex, Math.max(count - 1, 0)));
        // The new titles have no positions yet; the layout pass requested here is what hands the
        // indicator their bounds.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout, so the indicator gets fresh bounds and the current index whenever
        // sizes change.
        if (indicator != null) {
            List<Rect> bounds = new ArrayList<>();
            for (int i = 0; i < titleContainer.getChildCount(); i++) {
                View child = titleContainer.getChildAt(i);
                // The bounds are in the title row's coordinates, which match the indicator layer
                // because both fill the same content frame.
                bounds.add(new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
            }
            indicator.onPositionDataProvide(bounds);
            indicator.onPageSelected(currentIndex);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        // The titles are restyled before the indicator moves.
        selectTitle(position);
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
        // The range check covers a pager with more pages than there are titles.
        if (!adjustMode && position >= 0 && position < titleContainer.getChildCount()) {
            View title = titleContainer.getChildAt(position);
            // Centres the title: in a strip 1080 wide, a title at left 900 and 200 wide gives x =
            // 900 - 440 = 460; HorizontalScrollView clamps values past either end.
            int x = title.getLeft() - (getWidth() - title.getWidth()) / 2;
            if (smoothScroll) {
                scrollView.smoothScrollTo(x, 0);
            } else {
                scrollView.scrollTo(x, 0);
            }
        }
    }

    /**
     * Does nothing; the strip reacts only to scroll offsets and selections.
     */
    public void onPageScrollStateChanged(int state) {
    }

    private void selectTitle(int position) {
        // Stored even when out of range, in which case every title is deselected.
        currentIndex = position;
        for (int i = 0; i < titles.size(); i++) {
            if (i == position) {
                // Every title is told its index and the total count, so a title can style itself
                // by its place.
                titles.get(i).onSelected(i, titles.size());
            } else {
                titles.get(i).onDeselected(i, titles.size());
            }
        }
    }
}
