/*
 * A WebView whose constructor turns on JavaScript and DOM storage. It holds one JsBridge
 * reference, which is set through the package-private setJsBridge and read back by the clients
 * that drive the page.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's web view: JavaScript and DOM storage on, and the JS bridge that JsBridge.inject
 * attaches, which JsChromeClient and ExtendedWebViewClient look up here.
 */
public class ExtendedWebView extends WebView {
    private JsBridge jsBridge;

    @SuppressLint("SetJavaScriptEnabled")
    public ExtendedWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Package-private, so only code in this package attaches a bridge. A later call replaces the
     * earlier bridge.
     */
    void setJsBridge(JsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    /**
     * The bridge attached by JsBridge.inject, or null.
     */
    public JsBridge getJsBridge() {
        return jsBridge;
    }

    /**
     * True while the page is scrolled to its top.
     */
    public boolean isAtTop() {
        // getScrollY is 0 at the top. The <= comparison also counts a negative scroll value as the
        // top.
        return getScrollY() <= 0;
    }
}
