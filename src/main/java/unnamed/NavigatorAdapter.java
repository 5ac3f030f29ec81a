/*
 * Produces the tab titles and the line indicator for a tab strip from a list of navigator tags.
 * setData replaces the list and refreshes the strip. bindViewPager gives the titles a pager to
 * switch, and until one is bound a tap does nothing.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.tag.NavigatorTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's tab strip: one title per navigator tag; tapping a title shows its page of
 * the bound pager.
 */
public class NavigatorAdapter extends TabNavigatorAdapter {
    private final ArrayList<NavigatorTag> tags = new ArrayList<>();
    private ViewPager viewPager;

    public void setData(List<NavigatorTag> data) {
        tags.clear();
        // The tags are copied into the adapter's own list, so later changes to data do not reach
        // the strip.
        tags.addAll(data);
        notifyDataSetChanged();
    }

    public void bindViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Null for an index out of range.
     */
    public NavigatorTag getTagAt(int index) {
        return index >= 0 && index < tags.size() ? tags.get(index) : null;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public TabTitleView createTabView(Context context, final int index) {
        TabTitleTextView title = new TabTitleTextView(context);
        // index must be below getCount; unlike getTagAt, there is no range check here.
        title.setText(tags.get(index).name);
        title.setNormalColor(R.color.CT_3);
        title.setSelectedColor(R.color.CT_1);
        // The title grows from 15 to 17 when selected, and its colour changes from CT_3 to CT_1.
        title.setNormalSize(15);
        title.setSelectedSize(17);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    // false jumps to the page without the scroll animation.
                    viewPager.setCurrentItem(index, false);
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
        float lineHeight = DensityUtil.dpToPx(2.6f);
        indicator.setLineWidth(DensityUtil.dpToPx(14f));
        indicator.setLineHeight(lineHeight);
        // The corner radius equals the line height, so the line's ends are fully rounded.
        indicator.setRoundRadius(lineHeight);
        return indicator;
    }
}
