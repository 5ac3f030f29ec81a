/*
 * Exercises member 1003's followers list in two setups. One is the detail list with follow
 * buttons, paging and pull-to-refresh. The other starts the same activity with an InsideShareInfo,
 * which turns the rows into share targets. The class rule seeds the shared server state so that
 * 1003 has followers 1001 and 1002 plus 22 generated members. The second test adds its own two
 * members to that state, then removes one to make a pull fail.
 */
package cn.galbelor.zyspeed.member;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.member.list.UserBeFollowedActivity;
import cn.galbelor.zyspeed.ui.share.InsideShareInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static cn.galbelor.zyspeed.member.Members.idle;
import static cn.galbelor.zyspeed.member.Members.rowTexts;
import static cn.galbelor.zyspeed.member.Members.rowWithText;
import static cn.galbelor.zyspeed.member.Members.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From a member's own profile, its followers: detail rows with follow buttons; following
 * one changes the server's state and the button; the end of the list loads the next page and a
 * pull loads the list again. With share info the same list shows share rows, and tapping one
 * asks to send the share to that member.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberFollowersTest {
    /** 大橙 (1003) is followed by 小鹿 (1001) and 阿木 (1002); 22 more make two pages of 20. */
    @ClassRule
    public static ServerRule server = new ServerRule(state -> {
        // follow adds an entry only if it is missing, so these calls never count a follower twice
        // even if the data file already has them.
        Members.follow(state, 1001, 1003);
        Members.follow(state, 1002, 1003);
        // Ids 2000 to 2021 each follow 1003; with the two above this makes 24 followers, a full
        // first page of 20 and 4 on the next.
        for (int i = 0; i < 22; i++) {
            JsonObject fan = new JsonObject();
            fan.addProperty("id", 2000 + i);
            fan.addProperty("name", "粉丝" + i);
            JsonArray follows = new JsonArray();
            follows.add(1003);
            fan.add("follows", follows);
            state.array("members").add(fan);
        }
    });

    @Test
    public void followersFollowAndPage() throws Exception {
        Members.signIn(1003);
        Activity profile = Members.openFirstAuthor(Members.startMain());
        // The total is counted from the seeded state, not written as 24, so it stays right if the
        // data file already holds followers of 1003.
        int total = Members.fansOf(server.server().state(), 1003);
        // Waiting for the exact label, the prefix plus the count, ensures the profile shows the
        // server's number before it is tapped.
        ServerRule.waitFor(() -> text(profile.getWindow().getDecorView(), R.id.member_fans).equals("粉丝 " + total));
        profile.findViewById(R.id.member_fans).performClick();
        Activity fans = Members.startNext();
        assertTrue(fans instanceof UserBeFollowedActivity);
        assertEquals("我的粉丝", text(fans.getWindow().getDecorView(), R.id.tv_title));

        // The first page: detail rows, none followed yet.
        RecyclerView list = (RecyclerView) fans.findViewById(R.id.recycler);
        // A first page holds 20 rows, even though there are 24 followers.
        ServerRule.waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Member 1001 comes first; it shows the follow label and no mutual mark because 1003 does
        // not follow it yet.
        assertEquals("小鹿", rowTexts(list, R.id.tv_name).get(0));
        View deer = rowWithText(list, R.id.tv_name, "小鹿");
        TextView follow = (TextView) deer.findViewById(R.id.btn_follow);
        assertEquals("关注", follow.getText().toString());
        assertEquals(View.INVISIBLE, deer.findViewById(R.id.icon_friend).getVisibility());

        // Following a follower: the button and the mutual mark change, and the server follows.
        follow.performClick();
        // The label and mutual mark change right after the click, before any answer; the wait
        // below checks the server side separately.
        assertEquals("取消关注", follow.getText().toString());
        assertEquals(View.VISIBLE, deer.findViewById(R.id.icon_friend).getVisibility());
        // has is checked first because 1003 may have no follows array until this follow adds one.
        ServerRule.waitFor(() -> server.server().state().member(1003).has("follows")
                && server.server().state().member(1003).getAsJsonArray("follows").contains(new JsonPrimitive(1001)));

        // The end of the list brings the rest; a pull loads the first page again, from the server's
        // new state.
        list.scrollBy(0, 100000);
        idle();
        ServerRule.waitFor(() -> list.getAdapter().getItemCount() == total);
        // Scrolling back to the top comes first, so the pull gesture refreshes instead of
        // scrolling the list.
        list.scrollBy(0, -100000);
        Members.pull(fans.findViewById(R.id.refresh));
        // The count drops back to 20 because a refresh replaces the list with the first page.
        ServerRule.waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Rows rebuilt from the server now show 1001 as followed and 1002 as not followed.
        assertEquals("取消关注", text(rowWithText(list, R.id.tv_name, "小鹿"), R.id.btn_follow));
        assertEquals("关注", text(rowWithText(list, R.id.tv_name, "阿木"), R.id.btn_follow));

        // With share info, the rows are members to send the share to.
        UserBeFollowedActivity.start(profile, "我的粉丝", 1003, new InsideShareInfo());
        // With share info the same activity shows share rows; they have no follow button, and a
        // tap opens a send dialog while the list stays open.
        Activity share = Members.startNext();
        RecyclerView shareList = (RecyclerView) share.findViewById(R.id.recycler);
        ServerRule.waitFor(() -> shareList.getAdapter().getItemCount() == 20);
        View row = rowWithText(shareList, R.id.tv_name, "阿木");
        assertEquals(null, row.findViewById(R.id.btn_follow));
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发送给 阿木", text(dialog.getWindow().getDecorView(), R.id.tv_share_title));
        assertFalse(share.isFinishing());
    }

    @Test
    public void failedPullKeepsTheListShown() throws Exception {
        // 2100, followed by 2101, is gone from the server once its followers show, so a pull fails.
        JsonObject member = new JsonObject();
        member.addProperty("id", 2100);
        member.addProperty("name", "小林");
        JsonObject fan = new JsonObject();
        fan.addProperty("id", 2101);
        fan.addProperty("name", "小森");
        JsonArray follows = new JsonArray();
        follows.add(2100);
        fan.add("follows", follows);
        server.server().state().array("members").add(member);
        server.server().state().array("members").add(fan);
        Members.signIn(1003);
        // A bare Activity is built only as the context to start from; the title and member id come
        // from the start call.
        UserBeFollowedActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "小林的粉丝", 2100);
        Activity fans = Members.startNext();
        RecyclerView list = (RecyclerView) fans.findViewById(R.id.recycler);
        ServerRule.waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Member 2100 is removed after its list has shown, so the next pull asks for a member the
        // server no longer has.
        server.server().state().array("members").remove(member);
        Members.pull(fans.findViewById(R.id.refresh));
        ServerRule.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed pull the refresh view is still visible and the single loaded row,
        // member 2101, is kept.
        assertEquals(View.VISIBLE, fans.findViewById(R.id.refresh).getVisibility());
        assertEquals(Arrays.asList("小森"), rowTexts(list, R.id.tv_name));
    }
}
