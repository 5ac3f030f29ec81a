/*
 * Static helpers that convert dp to pixels and apply shared RecyclerView and WebView settings.
 */
package unnamed;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Layout helpers.
 */
public class LayoutUtils {
    public static float dpToPx(Resources resources, float dp) {
        // Scales by display density: 8 dp at density 3 gives 24 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * The settings the app's grids share: a fixed size and no overscroll glow.
     */
    public static void applyDefaults(RecyclerView recyclerView) {
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip a
        // relayout of itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

    /**
     * The settings an ad's landing page needs: scripts, DOM storage and pages fitted to the width.
     */
    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
