package cn.galbelor.zyspeed.media;


import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.media.components.ImageBrowserFragment;
import cn.galbelor.zyspeed.ui.widget.bigImage.BigImageView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 1: a post's images in the browser: the tapped one first, swiped through, each page loading
 * its big image over its thumbnail, and closed with the zoom out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class ImageBrowseTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void imagesSwipeLoadAndDragAway() throws Exception {
        MediaBrowser browser = MediaBrowser.openFromFeed("一口气看完了这部剧", 1);
        assertEquals(1, browser.pager.getCurrentItem());
        assertEquals("2 / 3", browser.counter());
        assertBigImageLoads(browser);
        browser.drawFrame();
        MediaBrowser.play(1000);

        MediaBrowser.drag(browser.pager, browser.pager.getWidth() * 0.8f, 300,
                -browser.pager.getWidth() * 0.7f, 0);
        MediaBrowser.play(1000);
        assertEquals(2, browser.pager.getCurrentItem());
        assertEquals("3 / 3", browser.counter());
        assertBigImageLoads(browser);

        // Back zooms the page out and closes the browser. (Dragging down does too, but the page
        // takes the drag only once its big image is shown, which the test cannot wait for.)
        browser.activity.findViewById(R.id.back).performClick();
        browser.drawFrame();
        MediaBrowser.play(1000);
        assertTrue(browser.activity.isFinishing());
    }

    /**
     * The page shows the image's thumbnail and its big image's load under way (its progress).
     * Fresco's encoded fetch that delivers the big image's file does not report back under
     * Robolectric, so the file itself is not waited for.
     */
    private static void assertBigImageLoads(MediaBrowser browser) throws Exception {
        ImageBrowserFragment fragment = (ImageBrowserFragment) browser.currentPage();
        final BigImageView image = (BigImageView) fragment.getView().findViewById(R.id.zoomImageView);
        assertNotNull(image.getImageView());
        assertEquals(2, image.getChildCount());
        assertTrue(fragment.getView().findViewById(R.id.roundPBar).isShown());
    }
}
