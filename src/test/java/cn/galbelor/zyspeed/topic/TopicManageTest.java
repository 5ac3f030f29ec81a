/*
 * Drives topic management through its own screens against ServerRule's server. Each step clicks a
 * real button, passes the dialog through confirm, waits with ServerRule.waitFor for the list or
 * toast, and then checks the server through manage() and holders(String), which read topic 1's
 * topic_manage entry. masterManagesTheTopic is one long flow in which each step depends on the
 * state the earlier ones left behind. The other tests build their own data (topic 2, extra pinned
 * posts, extra covers) to check which row a dismissal removes, two quick unpins, a post fetched
 * without its topic, and the cover frame while the gallery scrolls.
 */
package cn.galbelor.zyspeed.topic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.background.topic.TopicDetail;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.topic.TopicEscortApplyActivity;
import cn.galbelor.zyspeed.ui.topic.TopicManageActivity;
import cn.galbelor.zyspeed.ui.topic.TopicPostTopActivity;
import cn.galbelor.zyspeed.ui.topic.TopicTopManageActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AccountManager;
import unnamed.GsonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A master (member 1001 in topic 1): the topic's management from its detail: admins and escorts
 * with fire and resign (with the dialog), the escort applications, recruiting, and pinned posts
 * edited (title and cover from the gallery) and unpinned; each step changes the server's state
 * and the lists. A master who lost the role is refused with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class TopicManageTest {
    /**
     * One server for the class: changes made by one test, such as pinned posts added to topic 1,
     * stay in the state for the tests that run after it.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void masterManagesTheTopic() throws Exception {
        TopicDetailActivity detail = Topics.openFromFeed(1001);
        // The option text is made visible by asynchronous work, so its label is checked and
        // clicked only after it shows.
        ServerRule.waitFor(() -> detail.navBar.getOptionText().getVisibility() == View.VISIBLE);
        assertEquals("管理", detail.navBar.getOptionText().getText().toString());
        detail.navBar.getOptionText().performClick();
        TopicManageActivity manage = Topics.start(shadowOf(detail).getNextStartedActivity(), TopicManageActivity.class);
        RecyclerView admins = (RecyclerView) manage.findViewById(R.id.list_topic_admin);
        RecyclerView escorts = (RecyclerView) manage.findViewById(R.id.list_topic_escort);
        // getChildCount counts the rows actually drawn, two in each list, before their texts are
        // read.
        ServerRule.waitFor(() -> admins.getChildCount() == 2 && escorts.getChildCount() == 2);
        assertEquals("每日一笑", Topics.text(manage, R.id.tv_topic_name));
        assertEquals(Arrays.asList("小鹿", "阿木"), Topics.texts(admins, R.id.name_admin));
        // After the second admin is fired, holders("admins") is [1001], so the first row belongs
        // to the signed-in member and carries the resign label while the other carries dismiss.
        assertEquals(Arrays.asList("申请辞职", "辞退"), Topics.texts(admins, R.id.btn_fire));
        assertEquals(Arrays.asList("官方小右", "青木"), Topics.texts(escorts, R.id.name_admin));
        assertEquals(View.VISIBLE, escorts.getChildAt(0).findViewById(R.id.iv_level_escort_logo).getVisibility());
        assertEquals("1", Topics.text(manage, R.id.tv_escort_number));

        // Firing the admin: the dialog asks, the server and the list drop him.
        Topics.row(admins, R.id.name_admin, "阿木").findViewById(R.id.btn_fire).performClick();
        confirm("确认辞退该话事人？");
        // The adapter count is polled because the row goes away only after the server answers.
        ServerRule.waitFor(() -> admins.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList(1001L), holders("admins"));

        // Resigning: the dialog warns, the server records the request.
        Topics.row(admins, R.id.name_admin, "小鹿").findViewById(R.id.btn_fire).performClick();
        // The dialog is read before confirm so the warning text in its content can be checked.
        Dialog resign = ShadowDialog.getLatestDialog();
        assertEquals("辞职成功后，7日内将无法再申请本话题话事人", Topics.text(resign.getWindow().getDecorView(), R.id.content));
        confirm("确认是否申请辞职？");
        ServerRule.waitFor(() -> "已申请成功，正在等待审核".equals(ShadowToast.getTextOfLatestToast()));
        // The resign request is stored with member 1001 as the first entry of retire_applies.
        assertEquals(1001L, manage().getAsJsonArray("retire_applies").get(0).getAsLong());

        // Dismissing an escort.
        Topics.row(escorts, R.id.name_admin, "青木").findViewById(R.id.btn_fire).performClick();
        confirm("确认辞退该话事人？");
        ServerRule.waitFor(() -> escorts.getAdapter().getItemCount() == 1);
        assertEquals("辞退成功", ShadowToast.getTextOfLatestToast());
        // Only 1004 is left of the two escorts the server held.
        assertEquals(Arrays.asList(1004L), holders("escorts"));

        // Recruiting admins.
        manage.findViewById(R.id.btn_recruit).performClick();
        ServerRule.waitFor(() -> manage.findViewById(R.id.layout_recruit_continue).getVisibility() == View.VISIBLE);
        // The server keeps recruiting as 1 once the button has been used, and the page shows the
        // continue layout.
        assertEquals(1, manage().get("recruiting").getAsInt());

        // The escort applications: agreeing makes the applicant an escort.
        manage.findViewById(R.id.layout_escort_continue).performClick();
        TopicEscortApplyActivity applies = Topics.start(shadowOf(manage).getNextStartedActivity(), TopicEscortApplyActivity.class);
        RecyclerView applyList = (RecyclerView) applies.findViewById(R.id.apply_list);
        ServerRule.waitFor(() -> applyList.getChildCount() == 1);
        View apply = applyList.getChildAt(0);
        assertEquals("大橙", Topics.text(apply, R.id.tv_name));
        assertEquals("申请理由：每天都来，想帮忙维护话题", Topics.text(apply, R.id.tv_reason));
        apply.findViewById(R.id.btn_agree).performClick();
        // Agreeing shows the agreed mark and hides the tool buttons in the same row; on the server
        // the applicant 1003 is appended after the remaining escort 1004.
        ServerRule.waitFor(() -> applyList.getChildAt(0).findViewById(R.id.tv_agreed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, applyList.getChildAt(0).findViewById(R.id.ll_tool).getVisibility());
        assertEquals(Arrays.asList(1004L, 1003L), holders("escorts"));

        // The pinned posts: edit one's title and cover, then unpin it.
        manage.findViewById(R.id.layout_manage_top).performClick();
        TopicTopManageActivity tops = Topics.start(shadowOf(manage).getNextStartedActivity(), TopicTopManageActivity.class);
        RecyclerView topList = (RecyclerView) tops.findViewById(R.id.top_post_list);
        assertEquals(Arrays.asList("置顶：今天的晚霞"), Topics.texts(topList, R.id.tv_top_title));
        topList.getChildAt(0).findViewById(R.id.tv_edit_top).performClick();
        TopicPostTopActivity top = Topics.start(shadowOf(tops).getNextStartedActivity(), TopicPostTopActivity.class);
        RecyclerView gallery = (RecyclerView) top.findViewById(R.id.recycler_gallery);
        // The gallery holds the three covers from the configs' top_image list, so its cells are
        // checked once all three are drawn.
        ServerRule.waitFor(() -> gallery.getChildCount() == 3);
        EditText title = (EditText) top.findViewById(R.id.title_topic);
        assertEquals("置顶：今天的晚霞", title.getText().toString());
        assertEquals(Topics.FEED_POST, Topics.text(top, R.id.post_content));
        // The cover pinned with it is selected; picking another moves the frame.
        assertTrue(gallery.getChildAt(0).findViewById(R.id.image_container).isSelected());
        gallery.getChildAt(1).findViewById(R.id.iv_gallery_summary_item).performClick();
        assertTrue(gallery.getChildAt(1).findViewById(R.id.image_container).isSelected());
        assertTrue(!gallery.getChildAt(0).findViewById(R.id.image_container).isSelected());
        title.setText("晚霞合集");
        top.navBar.getOptionText().performClick();
        // Saving finishes the editor; the server then holds the new title and the chosen cover's
        // id 9002.
        ServerRule.waitFor(top::isFinishing);
        JsonObject pinned = manage().getAsJsonArray("top_posts").get(0).getAsJsonObject();
        assertEquals("晚霞合集", pinned.get("text").getAsString());
        assertEquals(9002, pinned.get("img_id").getAsLong());
        // Lets the management list pick up the edited title before it is read.
        Topics.idle();
        assertEquals(Arrays.asList("晚霞合集"), Topics.texts(topList, R.id.tv_top_title));

        topList.getChildAt(0).findViewById(R.id.text_del_top).performClick();
        ServerRule.waitFor(() -> topList.getAdapter().getItemCount() == 0);
        // The unpin empties both the list and the server's top_posts.
        assertEquals(0, manage().getAsJsonArray("top_posts").size());

        // No longer a master on the server: dismissing is refused with its message, nothing changes.
        manage().getAsJsonArray("admins").get(0).getAsJsonObject().addProperty("role", 2);
        // The line above sets role 2 on the only admin left (1001, per the earlier check), so the
        // next dismissal must be refused. The adapter count and the server's escorts [1004, 1003]
        // must not change.
        int shown = escorts.getAdapter().getItemCount();
        Topics.row(escorts, R.id.name_admin, "官方小右").findViewById(R.id.btn_fire).performClick();
        confirm("确认辞退该话事人？");
        ServerRule.waitFor(() -> "你不是本话题的大话事人".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shown, escorts.getAdapter().getItemCount());
        assertEquals(Arrays.asList(1004L, 1003L), holders("escorts"));
    }

    @Test
    public void postWithoutItsTopicShowsOnceInThePinEditor() throws Exception {
        // A pinned post known without its topic (5004 has none): the editor fetches it and shows
        // the fetched post in place of the first.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The post is built from JSON with only an id and no images, so it carries no topic; the
        // editor has to fetch it.
        TopicPostTopActivity.start(from, GsonUtils.fromJson("{\"id\":5004,\"imgs\":[]}", PostDataBean.class), 0, "爬山");
        TopicPostTopActivity top = Topics.start(shadowOf(from).getNextStartedActivity(), TopicPostTopActivity.class);
        FrameLayout summary = (FrameLayout) top.findViewById(R.id.topic_summary);
        // Waits for the last child of the summary to show the fetched text; the count check after
        // it proves the fetched view took the first's place rather than being added.
        ServerRule.waitFor(() -> "周末去爬山，风景绝了".equals(
                Topics.text(summary.getChildAt(summary.getChildCount() - 1), R.id.post_content)));
        assertEquals(1, summary.getChildCount());
    }

    @Test
    public void dismissedEscortsLeaveTheirOwnRows() throws Exception {
        // Topic 2, with member 1001 as its master and three escorts.
        synchronized (server.server().state()) {
            // Under the state lock, topic 2 gets enable_guard set to 1 and its own topic_manage
            // entry under key "2".
            for (JsonElement topic : server.server().state().array("topics")) {
                if (topic.getAsJsonObject().get("id").getAsLong() == 2) {
                    topic.getAsJsonObject().addProperty("enable_guard", 1);
                }
            }
            JsonObject manage = new JsonObject();
            // holders(1001, 4) gives one admin with role 4; the escorts are three pairs of member
            // id and role.
            manage.add("admins", holders(1001, 4));
            manage.add("escorts", holders(1003, 1, 1004, 8, 1005, 1));
            server.server().state().object("topic_manage").add("2", manage);
        }
        AccountManager.getPreferences().edit().putLong("account_mid", 1001).putBoolean("ageselected", true).commit();
        TopicInfoBean topic = new TopicInfoBean();
        topic.topicID = 2;
        // Role 4 matches the admin entry given to 1001 above, and topic_info is the only extra the
        // page gets.
        topic.role = 4;
        TopicManageActivity manage = Topics.start(new Intent(RuntimeEnvironment.getApplication(),
                TopicManageActivity.class).putExtra("topic_info", topic), TopicManageActivity.class);
        RecyclerView escorts = (RecyclerView) manage.findViewById(R.id.list_topic_escort);
        ServerRule.waitFor(() -> escorts.getChildCount() == 3);
        assertEquals(Arrays.asList("大橙", "官方小右", "青木"), Topics.texts(escorts, R.id.name_admin));
        assertEquals(Arrays.asList("辞退", "辞退", "辞退"), Topics.texts(escorts, R.id.btn_fire));

        // The first, then the one that was second: each takes its own row.
        Topics.row(escorts, R.id.name_admin, "大橙").findViewById(R.id.btn_fire).performClick();
        confirm("确认辞退该话事人？");
        ServerRule.waitFor(() -> escorts.getAdapter().getItemCount() == 2);
        // Runs up to two seconds of delayed main-thread work so the removal settles before the
        // next row is looked up by its name.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Topics.row(escorts, R.id.name_admin, "官方小右").findViewById(R.id.btn_fire).performClick();
        confirm("确认辞退该话事人？");
        ServerRule.waitFor(() -> escorts.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Only the third escort is left, so each dismissal removed the row that was tapped and not
        // the row at a stale position.
        assertEquals(Arrays.asList("青木"), Topics.texts(escorts, R.id.name_admin));
    }

    /**
     * Reads the arguments in pairs, a member id and then a role: holders(1003, 1, 1004, 8) gives
     * two objects, each with an empty describe. An odd count would index past the end of the
     * array.
     */
    private static JsonArray holders(long... midsAndRoles) {
        JsonArray holders = new JsonArray();
        for (int i = 0; i < midsAndRoles.length; i += 2) {
            JsonObject holder = new JsonObject();
            holder.addProperty("mid", midsAndRoles[i]);
            holder.addProperty("role", midsAndRoles[i + 1]);
            holder.addProperty("describe", "");
            holders.add(holder);
        }
        return holders;
    }

    @Test
    public void twoPinnedPostsUnpinnedQuicklyBothLeaveTheList() throws Exception {
        // Both are tapped before the server answers the first.
        ArrayList<TopicDetail.TopPostInfo> tops = new ArrayList<>();
        // Each post is both passed in the intent and appended to topic 1's top_posts on the
        // server, so the server can unpin both.
        for (long pid : new long[]{5101, 5102}) {
            TopicDetail.TopPostInfo top = new TopicDetail.TopPostInfo();
            top.pid = pid;
            top.text = "置顶" + pid;
            tops.add(top);
            JsonObject pinned = new JsonObject();
            pinned.addProperty("pid", pid);
            manage().getAsJsonArray("top_posts").add(pinned);
        }
        AccountManager.getPreferences().edit().putLong("account_mid", 1001).commit();
        TopicTopManageActivity screen = Topics.start(new Intent(RuntimeEnvironment.getApplication(),
                TopicTopManageActivity.class).putExtra("topic_id", 1L).putParcelableArrayListExtra("top_posts", tops),
                TopicTopManageActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.top_post_list);
        // The two unpins are tapped back to back without waiting; both rows must be gone once the
        // server has answered.
        list.getChildAt(0).findViewById(R.id.text_del_top).performClick();
        list.getChildAt(1).findViewById(R.id.text_del_top).performClick();
        ServerRule.waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    /**
     * Checks that the latest dialog has the expected title, confirms it, and lets the confirm's
     * work run before returning.
     */
    private static void confirm(String title) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.bnConfirm).performClick();
        Topics.idle();
    }

    @Test
    public void coverFrameStaysOnItsCoverAsTheGalleryScrolls() throws Exception {
        // More covers than fit: the cells that scroll in for other covers show no frame.
        JsonObject config = server.server().state().object("configs").getAsJsonObject("top_image");
        // The original list is deep-copied and put back in finally, so the added covers do not
        // reach other tests. Indexes 4 to 12 add nine covers; i = 4 gives big 9004 and small 9104.
        JsonArray given = config.getAsJsonArray("list").deepCopy();
        for (int i = 4; i <= 12; i++) {
            JsonObject cover = new JsonObject();
            cover.addProperty("big", 9000 + i);
            cover.addProperty("small", 9100 + i);
            config.getAsJsonArray("list").add(cover);
        }
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            TopicPostTopActivity.start(from, GsonUtils.fromJson("{\"id\":5004,\"imgs\":[]}", PostDataBean.class), 0, "爬山");
            TopicPostTopActivity top = Topics.start(shadowOf(from).getNextStartedActivity(), TopicPostTopActivity.class);
            RecyclerView gallery = (RecyclerView) top.findViewById(R.id.recycler_gallery);
            ServerRule.waitFor(() -> gallery.getChildCount() > 0);
            assertTrue(gallery.getChildAt(0).findViewById(R.id.image_container).isSelected());
            // Thirty steps of 40 px scroll the gallery 1200 px, so recycled cells are reused for
            // later covers.
            for (int i = 0; i < 30; i++) {
                gallery.scrollBy(40, 0);
            }
            for (int i = 0; i < gallery.getChildCount(); i++) {
                View cell = gallery.getChildAt(i);
                // A cell may be selected only when it shows adapter position 0; a recycled cell
                // showing any other cover must have no frame.
                assertEquals(gallery.getChildAdapterPosition(cell) == 0, cell.findViewById(R.id.image_container).isSelected());
            }
        } finally {
            config.add("list", given);
        }
    }

    /**
     * The management entry of topic 1, the topic every test except
     * dismissedEscortsLeaveTheirOwnRows works on.
     */
    private static JsonObject manage() {
        return server.server().state().object("topic_manage").getAsJsonObject("1");
    }

    /**
     * Member ids of the named list in server order; the order matters because the tests compare
     * exact lists.
     */
    private static List<Long> holders(String list) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement holder : (JsonArray) manage().get(list)) {
            ids.add(holder.getAsJsonObject().get("mid").getAsLong());
        }
        return ids;
    }
}
