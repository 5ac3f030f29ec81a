/*
 * Opens the liked-members list of video 9101 of post 5002 by calling the activity's start method
 * directly. It checks the rows, a row's profile link and the nav option. Signed in as 1003 the
 * option cancels a like and the list closes. Signed in as 1005 and opened with likeState false it
 * cancels a dislike, leaving one like on the server. open and list are package-level so
 * MemberErrorsTest reuses them.
 */
package cn.galbelor.zyspeed.member;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.home.MainActivity;
import cn.galbelor.zyspeed.ui.media.component.VideoLikeMemberRequest;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.ui.post.VideoLikedUsersActivity;
import cn.galbelor.zyspeed.ui.widget.NavigationBar;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static cn.galbelor.zyspeed.member.Members.rowTexts;
import static cn.galbelor.zyspeed.member.Members.rowWithText;
import static cn.galbelor.zyspeed.member.Members.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The members who liked a video, as the video's like count opens them: the list from the
 * server with each one's likes; a member opens its profile; the nav option takes back the current
 * member's like (on the server and so in the list) or dislike.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLikedUsersTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void likedUsersAndCancellingOwnLike() throws Exception {
        Members.signIn(1003);
        MainActivity main = Members.startMain();
        Activity liked = open(main);
        NavigationBar navBar = (NavigationBar) liked.findViewById(R.id.navBar);
        assertEquals("顶过的人", text(navBar, R.id.nav_title));
        // Started with likeState true, the option offers to cancel a like.
        assertEquals("取消顶", navBar.getOptionText().getText().toString());
        RecyclerView list = list(liked);
        ServerRule.waitFor(() -> rowTexts(list, R.id.tv_name).size() == 2);
        // The server holds three entries for the video, but only 1001 and 1003 are rows; 1005's
        // dislike is not among them.
        assertEquals(Arrays.asList("小鹿", "大橙"), rowTexts(list, R.id.tv_name));
        // 1001's like count is hidden while 1003's shows its three likes.
        assertEquals(View.GONE, rowWithText(list, R.id.tv_name, "小鹿").findViewById(R.id.tvLikeCount).getVisibility());
        assertEquals("3 个顶", text(rowWithText(list, R.id.tv_name, "大橙"), R.id.tvLikeCount));

        // A member in the list opens the member's profile.
        rowWithText(list, R.id.tv_name, "小鹿").performClick();
        Activity profile = Members.startNext();
        assertTrue(profile instanceof MemberDetailActivity);
        // The profile intent carries the member id as the long extra mid; the default of 0 makes a
        // missing extra fail.
        assertEquals(1001, profile.getIntent().getLongExtra("mid", 0));

        // The option takes back 大橙's like on the server and closes the list.
        navBar.getOptionText().performClick();
        // The option is disabled at once, before the server answers.
        assertFalse(navBar.getOptionText().isEnabled());
        ServerRule.waitFor(liked::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        for (JsonElement vote : server.server().state().array("video_likes")) {
            JsonObject like = vote.getAsJsonObject();
            // No remaining entry may be 1003's like (type 1); the other entries are left as they
            // are.
            assertFalse(like.get("mid").getAsLong() == 1003 && like.get("type").getAsInt() == 1);
        }

        // Opened again, the list no longer holds 大橙.
        RecyclerView again = list(open(main));
        // A fresh activity started from the same MainActivity reads the list from the server
        // again.
        ServerRule.waitFor(() -> rowTexts(again, R.id.tv_name).size() == 1);
        assertEquals(Arrays.asList("小鹿"), rowTexts(again, R.id.tv_name));

        // 青木 disliked the video: the option takes back the dislike.
        Members.signIn(1005);
        // likeState false makes the option offer to cancel a dislike instead of a like.
        Activity disliked = open(main, false);
        NavigationBar bar = (NavigationBar) disliked.findViewById(R.id.navBar);
        assertEquals("取消踩", bar.getOptionText().getText().toString());
        bar.getOptionText().performClick();
        ServerRule.waitFor(disliked::isFinishing);
        // Only 小鹿's like is left.
        assertEquals(1, server.server().state().array("video_likes").size());
        assertEquals(1001, server.server().state().array("video_likes").get(0).getAsJsonObject().get("mid").getAsLong());
    }

    /** Opens the liked members of the video of post 5002, as the video's like count does. */
    static Activity open(MainActivity from) throws Exception {
        return open(from, true);
    }

    /** likeState: whether the member liked the video (the option takes back a like or a dislike). */
    static Activity open(MainActivity from, boolean likeState) throws Exception {
        // The request names post 5002 and its video 9101; both are set before the activity is
        // started with it.
        VideoLikeMemberRequest request = new VideoLikeMemberRequest();
        request.setPid(5002);
        request.setVid(9101);
        VideoLikedUsersActivity.start(from, request, likeState);
        return Members.startNext();
    }

    static RecyclerView list(Activity liked) {
        FrameLayout container = (FrameLayout) liked.findViewById(R.id.list_container);
        // The RecyclerView sits inside a PowerRecyclerView, the container's first child.
        return ((PowerRecyclerView) container.getChildAt(0)).getRecyclerView();
    }
}
