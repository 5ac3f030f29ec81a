/*
 * Tests H5VideoWebViewContainer in a Robolectric WebView whose clients the test calls by hand.
 * startVideo builds the container on a bare activity and loads a page from the rule's server.
 * loadVideo then reports the page as finished and advances the main looper, so the container
 * evaluates its video query. The test replies to that query through onJsPrompt with an answer
 * built by pageAnswer. Player records what the container hands back; every startVideo call
 * replaces both the container and player fields.
 */
package cn.galbelor.zyspeed.ui.media.h5video;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An H5 video page from stubs/server in H5VideoWebViewContainer: when the page's video names its
 * source, the player gets it; when the video is out of the page's reach (an embedded player), the
 * page itself shows, so the video plays in it. Robolectric's WebView runs no JavaScript, so the
 * test answers the container's script as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class H5VideoContainerTest {
    /**
     * Pages are served on loopback; a relative video src is resolved against the page URL under
     * this base.
     */
    private static final String BASE = "http://127.0.0.1/h5/";

    @ClassRule
    public static ServerRule server = new ServerRule();

    /**
     * Keeps the last source it got and counts errors; report clicks are ignored.
     */
    static class Player implements H5VideoWebViewContainer.PlayerCallback {
        String source;
        int errors;

        @Override
        public void onSourceReady(String src) {
            // Overwritten on each call; null means the container never handed over a source.
            source = src;
        }

        @Override
        public void onError2(int code, String msg) {
            errors++;
        }

        @Override
        public void onReportClick() {
        }
    }

    private H5VideoWebViewContainer container;
    private Player player;

    private WebView loadVideo(String url) {
        WebView webView = startVideo(url);
        // The page has loaded; the container asks it for its video after a moment.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // 150 ms of looper time must cover the container's delay before it asks; a longer delay
        // would fail the assertion below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // Checks only that the evaluated script selects a video element, not the whole script.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("document.querySelector('video')"));
        return webView;
    }

    private WebView startVideo(String url) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh container on a plain Activity; no app screen is involved.
        container = new H5VideoWebViewContainer(activity);
        activity.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        player = new Player();
        container.setCallback(player);
        container.initViews();
        // 160 and 90 are the size passed along with the URL.
        container.loadVideo(url, 160, 90);
        // The WebView is taken to be the container's first child.
        WebView webView = (WebView) container.getChildAt(0);
        // Confirms the container asked the WebView to load exactly this URL.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    /**
     * The script's answer on the page at url: the source of its video element ("" without one),
     * made absolute as the browser does.
     */
    private static String pageAnswer(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            int n;
            // read blocks until at least one byte arrives or returns -1 at the end, so the loop
            // stops only at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        Matcher video = Pattern.compile("<video[^>]*\\ssrc=\"([^\"]+)\"").matcher(out.toString("UTF-8"));
        return video.find() ? new URL(new URL(url), video.group(1)).toString() : "";
    }

    private static boolean prompt(WebView webView, String message) {
        // The receiver does nothing; only onJsPrompt's return value is used.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        // Returns true when the chrome client takes the prompt as its own; the tests expect that
        // for messages starting with "zyh5video:".
        return shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, "", result);
    }

    @Test
    public void pageVideoGoesToThePlayer() throws Exception {
        String url = BASE + "video.html";
        WebView webView = loadVideo(url);
        // The reply is the prefix followed by the page's answer, the absolute source here.
        assertTrue(prompt(webView, "zyh5video:" + pageAnswer(url)));
        assertEquals("http://127.0.0.1/h5/media/clip.mp4", player.source);
        // Once the player has the source, the WebView is INVISIBLE: hidden, but still taking its
        // space.
        assertEquals(View.INVISIBLE, webView.getVisibility());
    }

    @Test
    public void videoInAnEmbeddedPlayerPlaysInThePage() throws Exception {
        String url = BASE + "player.html";
        WebView webView = loadVideo(url);
        assertTrue(prompt(webView, "zyh5video:" + pageAnswer(url)));
        // An empty answer hands nothing to the player; the page stays VISIBLE, with the cover and
        // both labels.
        assertNull(player.source);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, container.findViewById(R.id.top_cover).getVisibility());
        assertEquals(View.VISIBLE, container.findViewById(R.id.video_prompt_label).getVisibility());
        assertEquals(View.VISIBLE, container.findViewById(R.id.report_play_failed_label).getVisibility());
    }

    @Test
    public void pageThatNeverAnswersIsShown() throws Exception {
        WebView webView = loadVideo(BASE + "video.html");
        // After three seconds of looper time with no reply, the player still has no source and the
        // page is VISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(player.source);
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void pageThatFailsToLoadOffersRetry() throws Exception {
        String url = BASE + "video.html";
        WebView webView = startVideo(url);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, which matches the description passed with it.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        // A load error reaches the player through onError2, exactly once.
        assertEquals(1, player.errors);
        View retry = container.findViewById(R.id.btn_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // Retry reloads the same WebView rather than loading a new URL, and hides its own button.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.INVISIBLE, retry.getVisibility());
    }

    @Test
    public void retryAfterAFailedLoadGivesThePlayerItsVideo() throws Exception {
        String url = BASE + "video.html";
        WebView webView = startVideo(url);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        // The shadow loads nothing itself, so the reload's finish is reported by hand below.
        container.findViewById(R.id.btn_retry).performClick();
        // The reload finishes; the container asks the page for its video, which names its source.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The same exchange as in loadVideo, now after the retry.
        assertTrue(prompt(webView, "zyh5video:" + pageAnswer(url)));
        assertEquals("http://127.0.0.1/h5/media/clip.mp4", player.source);
    }
}
