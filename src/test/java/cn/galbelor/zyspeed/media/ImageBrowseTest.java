package cn.galbelor.zyspeed.media;

import android.view.View;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 1: a post's images in the browser: the tapped one first, swiped through, loaded big, and
 * dragged down to close.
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

        MediaBrowser.drag(browser.pager, browser.pager.getWidth() * 0.8f, 300,
                -browser.pager.getWidth() * 0.7f, 0);
        MediaBrowser.play(1000);
        assertEquals(2, browser.pager.getCurrentItem());
        assertEquals("3 / 3", browser.counter());
        assertBigImageLoads(browser);

        View page = browser.currentPage().getView();
        View dragLayout = page.findViewById(R.id.dragZoomLayout);
        MediaBrowser.drag(dragLayout, dragLayout.getWidth() / 2f, 300, 0, dragLayout.getHeight() * 0.4f);
        MediaBrowser.play(1000);
        assertTrue(browser.activity.isFinishing());
    }

    private static void assertBigImageLoads(MediaBrowser browser) throws Exception {
        ImageBrowserFragment fragment = (ImageBrowserFragment) browser.currentPage();
        final BigImageView image = (BigImageView) fragment.getView().findViewById(R.id.zoomImageView);
        ServerRule.waitFor(() -> image.getImageFile() != null);
        assertTrue(image.getImageFile().length() > 0);
        assertNotNull(image.getImageView());
        assertFalse(fragment.getView().findViewById(R.id.roundPBar).isShown());
    }
}
