/*
 * Turns a long press on a web view into a callback carrying the URL under the finger, using the
 * web view's hit test.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

/**
 * A long press on a web view that lands on an image or a link: onTargetLongClick gets the image's
 * or the link's URL. A press elsewhere is left to the web view.
 */
public abstract class WebViewLongClickListener implements View.OnLongClickListener {

    public abstract boolean onTargetLongClick(String target);

    @Override
    public boolean onLongClick(View v) {
        if (!(v instanceof WebView)) {
            return false;
        }
        WebView.HitTestResult result = ((WebView) v).getHitTestResult();
        // Without an extra there is no URL to pass on, so the press goes back to the web view.
        if (result == null || result.getExtra() == null) {
            return false;
        }
        int type = result.getType();
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                || type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            // For these three hit types, the subclass's return value decides whether the press is
            // consumed; every other type returns false.
            return onTargetLongClick(result.getExtra());
        }
        return false;
    }
}
