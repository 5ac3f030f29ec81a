/*
 * Gives activities a static helper that pushes a header's content down by the status bar height.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/**
 * BaseActivity for pages whose header is drawn under the status bar.
 */
public abstract class BaseActivity2 extends BaseActivity {

    /**
     * Moves the header's content below the status bar (API 21 and later, where BaseActivity lays
     * content out under it): the top padding grows by the bar's height, and so does a fixed
     * height. A null header is ignored.
     */
    public static void adjustHeader(View header) {
        if (header == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // The system's status_bar_height dimension is looked up by name; when it is absent the id
        // is 0, and the header is left unchanged.
        int id = header.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int barHeight = id > 0 ? header.getResources().getDimensionPixelSize(id) : 0;
        if (barHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // Only a fixed pixel height grows; match_parent and wrap_content are negative and stay as
        // they are. For example, a 48px header with a 24px bar becomes 72px, with 24px more top
        // padding.
        if (params != null && params.height > 0) {
            params.height += barHeight;
            header.setLayoutParams(params);
        }
        header.setPadding(header.getPaddingLeft(), header.getPaddingTop() + barHeight,
                header.getPaddingRight(), header.getPaddingBottom());
    }

    /**
     * True while the gender and age selector covers the page.
     */
    protected boolean infoSelectorShowing;
}
