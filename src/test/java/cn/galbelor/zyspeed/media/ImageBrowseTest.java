/*
 * Opens posts' images from the home feed through MediaBrowser and checks the browser's pager, its
 * "n / 3" counter and image loading. Swiping moves both the page and the counter, and dragging
 * down finishes the activity, for a gif page as well. A post without a topic opens, and so does
 * the ninth image once extra images are added to the server state. `assertBigImageLoads` polls
 * until the zoom view holds an image and the progress bar is hidden.
 */
package cn.galbelor.zyspeed.media;


import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.media.components.GifBrowserFragment;
import cn.galbelor.zyspeed.ui.media.components.ImageBrowserFragment;
import cn.galbelor.zyspeed.ui.widget.bigImage.BigImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A post's images in the browser: the tapped one first, swiped through, each page loading
 * its big image over its thumbnail, and closed by dragging it down; a gif's page closes so too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class ImageBrowseTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void imagesSwipeLoadAndDragAway() throws Exception {
        MediaBrowser browser = MediaBrowser.openFromFeed("一口气看完了这部剧", 1);
        // Index 1 taps the second cell, so the pager starts at item 1 and the counter reads "2 /
        // 3".
        assertEquals(1, browser.pager.getCurrentItem());
        assertEquals("2 / 3", browser.counter());
        assertBigImageLoads(browser);
        // A drawing pass comes first because the zoom animations start from one, and Robolectric
        // draws nothing by itself.
        browser.drawFrame();
        MediaBrowser.play(1000);

        // The finger starts at 80% of the width and moves left by 70% of it, far enough that after
        // 1000 ms the pager settles on the next item.
        MediaBrowser.drag(browser.pager, browser.pager.getWidth() * 0.8f, 300,
                -browser.pager.getWidth() * 0.7f, 0);
        MediaBrowser.play(1000);
        assertEquals(2, browser.pager.getCurrentItem());
        assertEquals("3 / 3", browser.counter());
        assertBigImageLoads(browser);

        // Dragging the shown image down zooms it out and closes the browser.
        MediaBrowser.drag(browser.pager, browser.pager.getWidth() / 2f, 300, 0, 600);
        // After the 600 px downward drag, a frame is drawn so that the zoom-out starts, and the
        // looper time then lets it finish.
        browser.drawFrame();
        MediaBrowser.play(1000);
        assertTrue(browser.activity.isFinishing());
    }

    @Test
    public void gifPageDragsAway() throws Exception {
        MediaBrowser browser = MediaBrowser.openFromFeed("这个冷笑话你听过吗", 1);
        assertTrue(browser.currentPage() instanceof GifBrowserFragment);
        browser.drawFrame();
        MediaBrowser.play(1000);

        // The gif is grabbed at the pager's centre before being dragged down.
        MediaBrowser.drag(browser.pager, browser.pager.getWidth() / 2f, browser.pager.getHeight() / 2f, 0, 600);
        browser.drawFrame();
        MediaBrowser.play(1000);
        assertTrue(browser.activity.isFinishing());
    }

    @Test
    public void imageOfPostWithoutTopicOpens() throws Exception {
        MediaBrowser browser = MediaBrowser.openFromFeed("周末去爬山，风景绝了", 0);
        assertBigImageLoads(browser);
        // Pausing through the controller must not leave the browser finishing.
        browser.controller.pause();
        assertFalse(browser.activity.isFinishing());
    }

    @Test
    public void ninthOfTenImagesOpens() throws Exception {
        // The mountain post gets ten images; the feed shows nine of them.
        synchronized (server.server().state()) {
            // Post 5004 gains seven 600 by 600 images, with ids 8033 through 8039 inclusive.
            for (JsonElement element : server.server().state().array("posts")) {
                if (element.getAsJsonObject().get("id").getAsLong() == 5004) {
                    JsonArray imgs = element.getAsJsonObject().getAsJsonArray("imgs");
                    for (long id = 8033; id <= 8039; id++) {
                        JsonObject img = new JsonObject();
                        img.addProperty("id", id);
                        img.addProperty("w", 600);
                        img.addProperty("h", 600);
                        imgs.add(img);
                    }
                }
            }
        }
        // Index 8 gives column 8 % 3 = 2 and row 8 / 3 = 2, so openFromFeed taps at two thirds of
        // the grid width plus 10 on both axes.
        MediaBrowser browser = MediaBrowser.openFromFeed("周末去爬山，风景绝了", 8);
        assertEquals(8, browser.pager.getCurrentItem());
    }

    /**
     * The page shows the image's thumbnail, then its big image's file in the zooming view, with the
     * progress gone.
     */
    private static void assertBigImageLoads(MediaBrowser browser) throws Exception {
        // The cast fails if the current page is not an image page, for example a gif page.
        ImageBrowserFragment fragment = (ImageBrowserFragment) browser.currentPage();
        final BigImageView image = (BigImageView) fragment.getView().findViewById(R.id.zoomImageView);
        final View progress = fragment.getView().findViewById(R.id.roundPBar);
        ServerRule.waitFor(() -> image.getImageView().hasImage() && !progress.isShown());
    }
}
