/*
 * Drives the feed's cat video through its danmaku features against the test server, as member
 * 1001. MediaBrowser opens the post, the page is given a surface, and main-looper time is advanced
 * so that danmakus enter the hot view. One danmaku is tapped and liked, then a new one is sent
 * from the bar. The private helpers read both sides: `danmaku` reads what the server stored, and
 * `texts` and `find` read what is on screen.
 */
package cn.galbelor.zyspeed.media;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.danmaku.HotDanmakuView;
import cn.galbelor.zyspeed.ui.media.component.VideoBrowseFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The video's danmakus from the server fly over it; a member likes one and sends one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class DanmakuTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void danmakusShowAreLikedAndSent() throws Exception {
        // The mid is set before the browser opens, and the stored danmaku's mid is later checked
        // to be this same 1001.
        AccountManager.getPreferences().edit().putLong("account_mid", 1001).commit();
        MediaBrowser browser = MediaBrowser.openFromFeed("猫主子又把杯子推下去了", 0);
        VideoBrowseFragment page = (VideoBrowseFragment) browser.currentPage();
        View view = page.getView();
        // The TextureView's listener is called by hand because Robolectric draws without hardware
        // acceleration, so no surface would ever arrive.
        MediaBrowser.giveSurface(view);
        MediaBrowser.idle();
        // The latest dialog shown by the time the page idles has its btn_ok clicked before
        // playback is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        final HotDanmakuView hot = (HotDanmakuView) view.findViewById(R.id.hot_danmaku);

        // The first danmaku (at 1.5 s) flies in once playback passes it.
        ServerRule.waitFor(() -> page.getCurrentPosition() > 0);
        // Advancing the main looper 2500 ms carries playback past the first danmaku's 1.5 s mark.
        MediaBrowser.play(2500);
        BaseDanmaku first = find(hot, "前方高能");
        // The on-screen texts are the failure message, so a miss lists what was actually flying.
        assertNotNull(texts(hot).toString(), first);

        // Tapped, it shows on top with its likes; the like reaches the server.
        MediaBrowser.tap(hot, first.getLeft() + first.paintWidth / 2, first.getTop() + first.paintHeight / 2);
        // The tap landed at the danmaku's centre (left plus half its paint width, top plus half
        // its paint height), and that is what brings up this top view.
        View top = view.findViewById(R.id.top_danmaku);
        assertTrue(top.isShown());
        assertTrue(((TextView) top.findViewById(R.id.danmaku_content)).getText().toString().contains("前方高能"));
        View likeBar = top.findViewById(R.id.like_bar);
        // The 12 comes from the server's data for danmaku 7001; the click raises the shown count
        // to 13 at once, and the server state is then polled until it agrees.
        assertEquals("12", ((TextView) likeBar.findViewById(R.id.tvUpCount)).getText().toString());
        likeBar.findViewById(R.id.ivUpArrow).performClick();
        assertEquals("13", ((TextView) likeBar.findViewById(R.id.tvUpCount)).getText().toString());
        ServerRule.waitFor(() -> danmaku(7001).get("likes").getAsInt() == 13);

        // Sent from the bar, it reaches the server at the playing position and flies in.
        long position = page.getCurrentPosition();
        EditText input = (EditText) browser.activity.findViewById(R.id.danmaku_input);
        input.setText("这杯子好惨");
        browser.activity.findViewById(R.id.danmaku_send).performClick();
        ServerRule.waitFor(() -> "弹幕发送成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = danmaku(7004);
        assertEquals("这杯子好惨", sent.get("text").getAsString());
        assertEquals(1001, sent.get("mid").getAsLong());
        // The stored pos may differ from the position read before typing by under 1000 ms, since
        // playback keeps moving while the send completes.
        assertTrue(Math.abs(sent.get("pos").getAsLong() - position) < 1000);
        // Another 500 ms of looper time lets the freshly sent danmaku enter the view.
        MediaBrowser.play(500);
        assertNotNull(texts(hot).toString(), find(hot, "这杯子好惨"));
        // A successful send leaves the input empty.
        assertEquals("", input.getText().toString());
    }

    /**
     * Scans the server's danmakus array for the entry with this id, and throws rather than
     * returning null. The sent danmaku is expected to be stored as 7004.
     */
    private static JsonObject danmaku(long id) {
        for (JsonElement element : server.server().state().array("danmakus")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no danmaku " + id);
    }

    /**
     * Collects the text of every visible danmaku; it is used only as an assertion message.
     */
    private static List<String> texts(HotDanmakuView hot) {
        final List<String> texts = new ArrayList<>();
        hot.getCurrentVisibleDanmakus().forEach(new IDanmakus.Consumer<BaseDanmaku, Void>() {
            @Override
            public int accept(BaseDanmaku danmaku) {
                texts.add(String.valueOf(danmaku.text));
                return ACTION_CONTINUE;
            }
        });
        return texts;
    }

    /**
     * Returns the first visible danmaku whose text contains the given string, or null if none
     * does. A one-element array carries the result out because the anonymous consumer can only
     * capture effectively final locals.
     */
    private static BaseDanmaku find(HotDanmakuView hot, final String text) {
        final BaseDanmaku[] found = new BaseDanmaku[1];
        hot.getCurrentVisibleDanmakus().forEach(new IDanmakus.Consumer<BaseDanmaku, Void>() {
            @Override
            public int accept(BaseDanmaku danmaku) {
                // The null check keeps the first match, since the consumer always returns
                // ACTION_CONTINUE and sees every danmaku.
                if (found[0] == null && String.valueOf(danmaku.text).contains(text)) {
                    found[0] = danmaku;
                }
                return ACTION_CONTINUE;
            }
        });
        return found[0];
    }
}
