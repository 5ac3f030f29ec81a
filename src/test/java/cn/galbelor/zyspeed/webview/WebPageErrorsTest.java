/*
 * Checks how the web screen behaves when something fails, using the helpers the other web tests
 * use. A page the server lacks is handed to the web view by URL and is not loaded as served text.
 * getLocation answers with an error when the permission is granted but no location is known. A
 * file input on a device with no camera activity gets one empty answer and starts nothing.
 */
package cn.galbelor.zyspeed.webview;

import android.Manifest;
import android.webkit.WebView;

import cn.galbelor.zyspeed.ServerRule;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the web screen does when things fail: a page the server does not have, a location the
 * device does not know, a file input on a device without a camera app.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageErrorsTest {
    /**
     * A JUnit class rule, so one server runs around all tests of this class.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void pageTheServerLacksIsLeftToTheWebView() throws Exception {
        String url = WebPages.BASE + "missing.html";
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, WebPages.linkIntent("", url)).setup().get();
        final ShadowWebView web = shadowOf(WebPages.webView(activity));
        // Waits only for a URL load, because the page is never turned into served text; the next
        // two assertions check that.
        ServerRule.waitFor(() -> web.getLastLoadedUrl() != null);
        // The URL went to loadUrl unchanged and nothing came through loadDataWithBaseURL, unlike
        // jsapi.html in WebPageJsApiTest.
        assertEquals(url, web.getLastLoadedUrl());
        assertNull(web.getLastLoadDataWithBaseURL());
    }

    @Test
    public void locationUnknownIsRefused() throws Exception {
        // The permission is granted but no provider is given a location, so the refusal comes from
        // the missing location and not from the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WebView webView = WebPages.webView(WebPages.open(WebPages.BASE + "jsapi.html").get());
        JSONObject answer = WebPages.call(webView, "getLocation", "{}");
        assertEquals(-1, answer.getInt("ret"));
        assertEquals("无法获取位置", answer.getString("msg"));
    }

    @Test
    public void fileInputWithoutCameraAppGetsNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebActivity activity = WebPages.open(WebPages.BASE + "jsapi.html").get();
        // Drains the starts already recorded, so the final check sees only what the chooser
        // started.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        WebView webView = WebPages.webView(activity);
        WebPageFileChooserTest.PageInput input = new WebPageFileChooserTest.PageInput();
        // Unlike WebPageFileChooserTest, no resolve info is added for the capture intent here, and
        // the input is answered once, with null, while no activity is started.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, input, WebPageFileChooserTest.imageInput());
        assertEquals(1, input.calls);
        assertNull(input.files);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
