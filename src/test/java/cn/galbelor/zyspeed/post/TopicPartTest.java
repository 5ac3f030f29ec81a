/*
 * Drives the feed through the Feed helper as member 1001 and checks both sides of the move-to-part
 * option. For a post in a topic the member does not run, the share sheet lacks the option. For the
 * other post, the part sheet lists the topic's parts. Picking one writes part_id 2 to post 5001 in
 * the server state, a success toast shows, and the part sheet is no longer found. The ServerRule
 * class rule supplies the server whose state the Server wrapper reads.
 */
package cn.galbelor.zyspeed.post;

import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * An admin of a post's topic moves the post to another part of the topic; the option shows
 * only on posts of topics the member runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class TopicPartTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void movePostToPart() throws Exception {
        Feed.signIn(1001);
        Server state = new Server(server.server().state());
        Feed feed = new Feed();

        // 萌宠 is not the member's: no such option.
        feed.post("猫主子又把杯子推下去了").findViewById(R.id.operate_share).performClick();
        Feed.idle();
        assertNull(Feed.find(feed.sheet(), "移动分区"));
        feed.sheet().dismiss();
        Feed.pass(1000);

        // 每日一笑 is run by the member.
        feed.post("今天的晚霞好看吗").findViewById(R.id.operate_share).performClick();
        Feed.idle();
        Feed.tap(feed.sheet(), "移动分区");
        View sheet = feed.main.findViewById(R.id.sd_topicpart_sheet);
        assertNotNull(sheet);
        // The parts come from the server, so the sheet is polled until the first one shows; 段子 is
        // only checked after that wait.
        ServerRule.waitFor(() -> Feed.find(sheet, "趣图") != null);
        assertNotNull(Feed.find(sheet, "段子"));
        Feed.option((android.view.ViewGroup) sheet, "趣图").performClick();
        // The click returns before the server has the change, so post 5001 is polled until part_id
        // appears, and only then is its value checked.
        ServerRule.waitFor(() -> state.find("posts", 5001).has("part_id"));
        assertEquals(2, state.find("posts", 5001).get("part_id").getAsInt());
        ServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        Feed.pass(1000);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertNull(feed.main.findViewById(R.id.sd_topicpart_sheet));
    }
}
