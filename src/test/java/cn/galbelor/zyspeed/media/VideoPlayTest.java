/*
 * Drives one video post through the media browser in a fixed order. It opens the post from the
 * feed, accepts the mobile-data prompt, checks the length, and plays for a while. It then drags
 * the seek bar to its middle and closes the browser, so the play record reaches the server's
 * stats. Each step waits on the view or server state the step before it produced, so the steps
 * cannot be reordered.
 */
package cn.galbelor.zyspeed.media;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.media.component.VideoBrowseFragment;

import com.google.gson.JsonArray;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.TimeFormatUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A post's video plays in the browser, seeks, and its play statistics reach the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class VideoPlayTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void videoPlaysSeeksAndReportsItsPlay() throws Exception {
        MediaBrowser browser = MediaBrowser.openFromFeed("猫主子又把杯子推下去了", 0);
        VideoBrowseFragment page = (VideoBrowseFragment) browser.currentPage();
        View view = page.getView();
        // The page gets a surface and the looper is drained before anything is read; the next
        // lines expect the latest dialog to be the mobile-data prompt.
        MediaBrowser.giveSurface(view);
        MediaBrowser.idle();
        // Robolectric's network is mobile data: the browser asks before it plays.
        View warning = ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok);
        assertEquals("继续观看", ((TextView) warning).getText().toString());
        warning.performClick();

        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        // The bar's max is the video's length in milliseconds once the player knows it: 75000 ms
        // is 75 s, which the next line expects to show as 01:15.
        ServerRule.waitFor(() -> seekBar.getMax() == 75000);
        assertEquals("01:15", ((TextView) view.findViewById(R.id.tvTotalTime)).getText().toString());
        MediaBrowser.play(3000);
        // Three seconds of play should put the position near 3000 ms; the window of 1000 ms either
        // side absorbs timing drift.
        assertTrue(page.getCurrentPosition() >= 2000 && page.getCurrentPosition() <= 4000);

        // Drags the thumb to the middle of the bar: the player goes there.
        MediaBrowser.drag(seekBar, seekBar.getPaddingLeft() + 1, seekBar.getHeight() / 2f,
                (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f, 0);
        // The drag starts one pixel inside the track and moves by half the track width (the width
        // less both paddings), so the progress should land near half of 75000, about 37500. The
        // 30000 to 45000 window absorbs rounding and thumb offset.
        int target = seekBar.getProgress();
        assertTrue("at " + target, target > 30000 && target < 45000);
        MediaBrowser.play(1000);
        // One more second of play should leave the position at the drag target plus 1000 ms,
        // within 500 ms.
        assertTrue("at " + page.getCurrentPosition(), Math.abs(page.getCurrentPosition() - target - 1000) < 500);
        // Only the first four characters are compared so the label may lag by a second: for
        // example 00:38 and 00:39 both start with 00:3.
        String shown = TimeFormatUtil.formatDuration(page.getCurrentPosition()).substring(0, 4);
        ServerRule.waitFor(() -> ((TextView) view.findViewById(R.id.tvCurrentTime)).getText().toString().startsWith(shown));

        // Leaving the browser sends the play's record.
        browser.activity.onBackPressed();
        // The controller is paused, stopped and destroyed after the back press; the wait below is
        // for the server's stats object to gain its video_play array.
        browser.controller.pause().stop().destroy();
        ServerRule.waitFor(() -> server.server().state().object("stats").has("video_play"));
        JsonArray plays = server.server().state().object("stats").getAsJsonArray("video_play");
        // The record is matched only by 8101 appearing in the array's JSON text, not by parsing
        // its entries.
        assertTrue(plays.toString(), plays.toString().contains("8101"));
    }
}
