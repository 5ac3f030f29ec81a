package cn.galbelor.zyspeed.media;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.media.component.VideoBrowseFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 2: a post's video plays in the browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class VideoPlayTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void videoPlays() throws Exception {
        MediaBrowser browser = MediaBrowser.openFromFeed("猫主子又把杯子推下去了", 0);
        VideoBrowseFragment page = (VideoBrowseFragment) browser.currentPage();
        View view = page.getView();
        MediaBrowser.giveSurface(view);
        MediaBrowser.idle();
        for (String f : new String[]{"player", "surface", "userVisible", "resumed", "playRequested", "viewCreated"}) {
            java.lang.reflect.Field field = VideoBrowseFragment.class.getDeclaredField(f);
            field.setAccessible(true);
            System.out.println("DBG " + f + "=" + field.get(page));
        }
        System.out.println("DBG dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        System.out.println("DBG toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ServerRule.waitFor(() -> ((SeekBar) view.findViewById(R.id.seekBar)).getMax() == 75000);
        System.out.println("total " + ((TextView) view.findViewById(R.id.tvTotalTime)).getText());
        MediaBrowser.play(3000);
        System.out.println("pos " + page.getCurrentPosition() + " " + ((TextView) view.findViewById(R.id.tvCurrentTime)).getText());
        assertTrue(page.getCurrentPosition() >= 2000);
    }
}
