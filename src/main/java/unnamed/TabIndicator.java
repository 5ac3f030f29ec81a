/*
 * The strip first passes each title's bounds, then forwards pager scrolls and selections, so an
 * implementation places itself from those bounds.
 */
package unnamed;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark under a tab strip's current title. Gets the titles' bounds and follows the pager.
 */
public interface TabIndicator {
    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
