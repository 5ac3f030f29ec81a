/*
 * Tests three failure paths of the topic screens in one run, against a class-wide server stopped
 * at the end. A guest (member 0) tapping follow gets a login toast and the button stays
 * unselected. A topic id the server does not have gives its error toast, an empty post list and no
 * follow button. With the server stopped, the members page opened from the cover shows the
 * network-error toast.
 */
package cn.galbelor.zyspeed.topic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.topic.TopicMemberActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The errors the topic screens rest on: a guest may not follow; a topic the server no longer
 * has shows its message and nothing of it; with the server down the members page says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class TopicErrorsTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void guestFollowGoneTopicAndServerDown() throws Exception {
        // A guest: following asks to log in and sends nothing.
        TopicDetailActivity detail = Topics.openFromFeed(0);
        View follow = detail.findViewById(R.id.ivFollow);
        // The follow button shows only once the topic has loaded, so the click below reaches a
        // loaded page.
        ServerRule.waitFor(() -> follow.getVisibility() == View.VISIBLE);
        follow.performClick();
        // Lets the click's work run so its toast exists before it is read.
        Topics.idle();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(follow.isSelected());

        // A topic the server does not have.
        TopicDetailActivity.open(detail, 99, "search");
        // Id 99 is one the server lacks; open only starts an Intent from detail, which start then
        // runs as a new screen.
        TopicDetailActivity gone = Topics.start(shadowOf(detail).getNextStartedActivity(), TopicDetailActivity.class);
        ServerRule.waitFor(() -> "话题不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) gone.findViewById(R.id.id_stickynavlayout_innerscrollview))
                .getAdapter().getItemCount());
        // Nothing of the topic is shown, not even the follow button.
        assertEquals(View.GONE, gone.findViewById(R.id.ivFollow).getVisibility());

        // The server down: the members page tells of the network.
        server.stop();
        // Stopped only now, so the topic page above loaded; the tap on the cover then opens the
        // members page with no server behind it.
        detail.findViewById(R.id.sdvCoverLayout).performClick();
        Topics.start(shadowOf(detail).getNextStartedActivity(), TopicMemberActivity.class);
        ServerRule.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
