/*
 * Opens the bridge test page in a WebActivity and calls browseImages twice through WebPages.call.
 * The second call is followed into MediaBrowseActivity, where the test checks the pager's size,
 * its starting page and the URL each item carries. The empty call comes first, so the intent read
 * afterwards is checked to be the media browser's.
 */
package cn.galbelor.zyspeed.webview;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.autoplay.MediaBrowseActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2's browseImages: the page's images open in the media browser at the one it names; a call
 * without images is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class WebPageBrowseImagesTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void pageImagesOpenInTheMediaBrowser() throws Exception {
        WebActivity activity = WebPages.open(WebPages.BASE + "jsapi.html").get();
        WebView webView = WebPages.webView(activity);

        // An empty images array is refused with ret -1.
        assertEquals(-1, WebPages.call(webView, "browseImages", "{\"images\":[]}").getInt("ret"));

        String first = "http://127.0.0.1/view/large/1";
        String second = "http://127.0.0.1/view/large/2";
        assertEquals("{}", WebPages.call(webView, "browseImages",
                "{\"images\":[\"" + first + "\",\"" + second + "\"],\"index\":1}").toString());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaBrowseActivity.class.getName(), intent.getComponent().getClassName());

        MediaBrowseActivity browser = Robolectric.buildActivity(MediaBrowseActivity.class, intent).setup().get();
        // Same as Topics.idle: an always-true waitFor, then the main looper's queued tasks.
        ServerRule.waitFor(() -> true);
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) browser.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager starts on the item given by index.
        assertEquals(1, pager.getCurrentItem());
        // Each URL becomes the first origin URL of its item, in the order the page passed them.
        assertEquals(first, browser.getMetaData().mediaList.get(0).getImage().imageDataList.origin.urls.get(0));
        assertEquals(second, browser.getMetaData().mediaList.get(1).getImage().imageDataList.origin.urls.get(0));
    }
}
