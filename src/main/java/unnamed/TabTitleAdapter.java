/*
 * Tab strip adapter that turns a list of title strings into text tabs and a rounded line
 * indicator. An optional ViewPager, bound and unbound by the caller, decides which tab starts
 * selected and is switched when a tab is tapped. While no pager is bound, tabs are created
 * deselected and taps do nothing.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.galbelor.zyspeed.R;

import java.util.ArrayList;
import java.util.List;

public class TabTitleAdapter extends TabNavigatorAdapter {
    private ArrayList<String> titles = new ArrayList<>();
    private ViewPager mViewPager;

    /**
     * Copies the given list into the adapter's own, so later changes to the caller's list have no
     * effect until setData is called again.
     */
    public void setData(List<String> datas) {
        titles.clear();
        titles.addAll(datas);
        notifyDataSetChanged();
    }

    public void bindViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void unbindViewPager() {
        mViewPager = null;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Every tab gets the same width weight of 1.
        return 1;
    }

    @Override
    public TabTitleView createTabView(Context context, final int index) {
        String s = titles.get(index);
        TabTitleTextView title = new TabTitleTextView(context);
        title.setText(s);
        title.setNormalColor(R.color.CT_3);
        title.setSelectedColor(R.color.CT_1);
        title.setNormalSize(14);
        title.setSelectedSize(16);
        // Selection is set only when the tab view is created, from the pager's current item at
        // that moment.
        if (mViewPager != null && mViewPager.getCurrentItem() == index) {
            title.onSelected(index, getCount());
        } else {
            title.onDeselected(index, getCount());
        }

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager != null) {
                    try {
                        // Jumps without smooth scrolling; any exception is reported rather than
                        // thrown out of the click.
                        mViewPager.setCurrentItem(index, false);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }
        });

        return title;
    }

    @Override
    public TabIndicator createIndicator(Context context) {
        LineTabIndicator indicator = new LineTabIndicator(context);
        indicator.setMode(2);
        indicator.setColorRes(R.color.CM);

        // Both sizes are converted from dp, e.g. a 2.6dp height becomes 7.8px at density 3; the
        // corner radius reuses the height.
        float lineHeight = LayoutUtils.dpToPx(context.getResources(), 2.6f);
        float lineWidth = LayoutUtils.dpToPx(context.getResources(), 14f);

        indicator.setLineWidth(lineWidth);
        indicator.setLineHeight(lineHeight);
        indicator.setRoundRadius(lineHeight);
        return indicator;
    }
}
