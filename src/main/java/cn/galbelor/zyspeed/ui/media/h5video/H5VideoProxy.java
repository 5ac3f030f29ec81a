/*
 * The calls follow a fixed order. prepareSource() resets the state and installs the bridge
 * listener, requestSource() sets who receives the answer, and start() runs the script and arms the
 * timeout. deliver() shares the answered flag and the callback with these methods. The first of
 * the bridge's report and the timeout wins, and the other is dropped.
 */
package cn.galbelor.zyspeed.ui.media.h5video;

import android.os.Handler;
import android.os.Looper;

import unnamed.ResultCallback;
import unnamed.VideoJsBridge;

/**
 * Asks a loaded H5 video page for its video's source through VideoJsBridge: start() runs a
 * script in the page that reports the first video element's source. The request's callback gets
 * the source once, or an empty one when the page has no video source or does not answer within
 * three seconds, so that the video plays inside the page.
 */
public class H5VideoProxy {
    private static final long TIMEOUT_MS = 3000;

    /**
     * The script tries currentSrc, then src, then a nested source element. It always calls prompt
     * with the bridge's prefix, so a page whose video has no source still answers, with an empty
     * source.
     */
    private static final String FIND_SOURCE_SCRIPT = "(function(){var v=document.querySelector('video'),s='';"
            + "if(v){s=v.currentSrc||v.src||'';if(!s){var e=v.querySelector('source');s=e?e.src:'';}}"
            + "prompt('" + VideoJsBridge.PROMPT_PREFIX + "'+s);})();";

    /**
     * The page's answer: its video's source, empty when it has none.
     */
    public static class SrcResult {
        public final String src;

        SrcResult(String src) {
            this.src = src;
        }
    }

    private final VideoJsBridge bridge;
    /**
     * The handler is bound to the main looper, so the timeout runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ResultCallback<SrcResult> callback;
    /**
     * Set by the first answer. Later reports and the timeout are ignored until prepareSource()
     * resets it.
     */
    private boolean answered;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            deliver("");
        }
    };

    public H5VideoProxy(VideoJsBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Starts a new request: the bridge's reports come here and an earlier answer is forgotten.
     */
    public void prepareSource() {
        // A timeout still pending from an earlier request is removed so it cannot answer this one.
        handler.removeCallbacks(timeout);
        answered = false;
        callback = null;
        bridge.setListener(new VideoJsBridge.SourceListener() {
            @Override
            public void onSource(String src) {
                deliver(src);
            }
        });
    }

    public void requestSource(ResultCallback<SrcResult> callback) {
        this.callback = callback;
    }

    /**
     * Asks the page; the answer or the timeout goes to the callback.
     */
    public void start() {
        bridge.evaluate(FIND_SOURCE_SCRIPT);
        // The timeout is armed after the script is sent. If no report arrives within 3000 ms, an
        // empty source is delivered.
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    private void deliver(String src) {
        if (answered) {
            return;
        }
        answered = true;
        handler.removeCallbacks(timeout);
        if (callback != null) {
            // A null source becomes an empty one, so callers only need to test for emptiness.
            callback.onResult(new SrcResult(src == null ? "" : src));
        }
    }
}
