/*
 * Every navigation goes from shouldOverrideUrlLoading to overrideUrlLoading to interceptUrl, so a
 * subclass can override either step. Each finished page gets the bridge script of the view passed
 * to the constructor.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the app's web views: gives the page the JS bridge's script when it has
 * loaded, and routes URL loading through overrideUrlLoading and interceptUrl, which subclasses
 * override.
 */
public class ExtendedWebViewClient extends WebViewClient {
    /**
     * onPageFinished uses the bridge of this view, the one given here, not the view argument of
     * the callback.
     */
    private final ExtendedWebView webView;

    public ExtendedWebViewClient(ExtendedWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any exception thrown by a subclass is logged and answered with false. The web view then
        // loads the URL itself instead of the app crashing.
        try {
            return overrideUrlLoading(view, url);
        } catch (Exception e) {
            DebugLog.logException(e);
            return false;
        }
    }

    /**
     * True when the app handles url itself and the web view must not load it.
     */
    public boolean overrideUrlLoading(WebView view, String url) throws Exception {
        return interceptUrl(view, url);
    }

    /**
     * Lets a screen take over URLs of its own schemes; by default the web view loads every URL.
     */
    public boolean interceptUrl(WebView view, String url) throws Exception {
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        JsBridge bridge = webView.getJsBridge();
        if (bridge != null) {
            // Runs on every finished load, so each new page gets the script again. With no bridge
            // attached, nothing is injected.
            bridge.injectScript();
        }
    }
}
