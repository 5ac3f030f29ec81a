/*
 * Checks two failure paths of the member screens while signed in as member 1002. The first cancels
 * a like that member never gave, through the liked-members list of VideoLikedUsersTest. The second
 * opens a followers list after the server is stopped. Stopping the server comes last because the
 * class rule's server is shared by the whole test, and no later step could reach it.
 */
package cn.galbelor.zyspeed.member;

import android.app.Activity;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.home.MainActivity;
import cn.galbelor.zyspeed.ui.widget.NavigationBar;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static cn.galbelor.zyspeed.member.Members.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The errors the member screens rest on: taking back a like one never gave is refused by the
 * server, and the liked list stays with its option usable again; a followers list the server
 * cannot give shows the error state instead of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberErrorsTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void refusedCancelAndUnreachableServer() throws Exception {
        // 阿木 never liked the video.
        Members.signIn(1002);
        MainActivity main = Members.startMain();
        Activity liked = VideoLikedUsersTest.open(main);
        // The list must have its two rows before the option is tapped, so the cancel is sent for a
        // loaded list.
        ServerRule.waitFor(() -> VideoLikedUsersTest.list(liked).getAdapter().getItemCount() == 2);
        NavigationBar navBar = (NavigationBar) liked.findViewById(R.id.navBar);
        navBar.getOptionText().performClick();
        // The option is disabled while its request runs, so its being enabled again marks that the
        // refusal has come back.
        ServerRule.waitFor(() -> navBar.getOptionText().isEnabled());
        assertEquals("你还没有顶过", ShadowToast.getTextOfLatestToast());
        assertFalse(liked.isFinishing());
        // The server's three like entries are untouched by the refused cancel.
        assertEquals(3, server.server().state().array("video_likes").size());

        // With the server gone, a member's followers cannot load.
        Activity profile = Members.openFirstAuthor(main);
        ServerRule.waitFor(() -> text(profile.getWindow().getDecorView(), R.id.member_fans).startsWith("粉丝"));
        // The fans label must show before the stop, so the profile itself loaded while the server
        // was still up and only the followers list meets the dead server.
        server.stop();
        profile.findViewById(R.id.member_fans).performClick();
        Activity fans = Members.startNext();
        ServerRule.waitFor(() -> fans.findViewById(R.id.cev_friends).getVisibility() == View.VISIBLE);
        assertEquals("网络不太好哦，请稍后重试~", text(fans.getWindow().getDecorView(), R.id.cev_friends));
        // On failure the refresh view is gone, the error view shows its message, and a network
        // toast is raised as well.
        assertEquals(View.GONE, fans.findViewById(R.id.refresh).getVisibility());
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }
}
