/*
 * Wraps a WebView for the H5 video flow: evaluate pushes scripts into the page, and the page
 * answers through prompt messages that the caller forwards to handlePrompt. handlePrompt strips
 * the prefix and hands the rest to the current SourceListener. reset and clear both drop that
 * listener, so a report arriving after them is still consumed but goes nowhere.
 */
package unnamed;

import android.webkit.WebView;

/**
 * The bridge between an H5 video page and H5VideoProxy: runs scripts in the page, and takes the
 * page's prompts "zyh5video:<src>", which report the source of the page's video ("" when it has
 * none).
 */
public class VideoJsBridge {
    public static final String PROMPT_PREFIX = "zyh5video:";

    /**
     * Receives the sources the page reports.
     */
    public interface SourceListener {
        void onSource(String src);
    }

    private final WebView webView;
    private SourceListener listener;

    public VideoJsBridge(WebView webView) {
        this.webView = webView;
    }

    /**
     * A new page load: forgets the listener of the last one.
     */
    public void reset() {
        listener = null;
    }

    /**
     * Drops the listener before a new source request.
     */
    public void clear() {
        listener = null;
    }

    /**
     * Where the page's reports go.
     */
    public void setListener(SourceListener listener) {
        this.listener = listener;
    }

    /**
     * Runs script in the page.
     */
    public void evaluate(String script) {
        webView.evaluateJavascript(script, null);
    }

    /**
     * True when message is the page's video report, which goes to the listener.
     */
    public boolean handlePrompt(String message) {
        // Messages without the prefix return false, so the caller can treat them as ordinary
        // prompts.
        if (message == null || !message.startsWith(PROMPT_PREFIX)) {
            return false;
        }
        if (listener != null) {
            // Example: "zyh5video:" alone gives the listener an empty string, meaning the page has
            // no video.
            listener.onSource(message.substring(PROMPT_PREFIX.length()));
        }
        return true;
    }
}
