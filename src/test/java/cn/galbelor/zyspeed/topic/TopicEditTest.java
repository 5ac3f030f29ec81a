/*
 * Acts as member 1001, the master of topic 1, who gets the management entry on the topic's bar.
 * The manage helper opens the management screen from the detail page and waits for its admin list.
 * One test edits the brief: it checks the saved text in the server state, then opens the same
 * topic Intent again to see the page load the new brief. The other test opens one admin's removed
 * posts.
 */
package cn.galbelor.zyspeed.topic;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.topic.TopicCreateActivity;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.topic.TopicManageActivity;
import cn.galbelor.zyspeed.ui.topic.deleteList.TopicDeletePostActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4 and 5, a master (member 1001 in topic 1) from the topic's management: editing the
 * topic's brief saves it on the server and the topic's page shows it; an admin's row lists the
 * posts that admin took down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class TopicEditTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void masterEditsTheBrief() throws Exception {
        // Member 1001 is the master, so the bar offers management.
        TopicDetailActivity detail = Topics.openFromFeed(1001);
        TopicManageActivity manage = manage(detail);
        // The topic-info row opens the create screen filled with the topic's current data, as the
        // brief check below shows.
        manage.findViewById(R.id.layout_topic_info).performClick();
        TopicCreateActivity edit = Topics.start(shadowOf(manage).getNextStartedActivity(), TopicCreateActivity.class);
        EditText brief = (EditText) edit.findViewById(R.id.topic_brief);
        assertEquals("每天笑一笑，烦恼全忘掉", brief.getText().toString());
        brief.setText("笑一笑，十年少");
        // The bar's option text saves; the screen finishes once the save is done, which is what
        // the wait below tracks.
        edit.navBar.getOptionText().performClick();
        ServerRule.waitFor(edit::isFinishing);
        // The first topic in the server state is the one opened here.
        assertEquals("笑一笑，十年少", server.server().state().array("topics").get(0).getAsJsonObject().get("brief").getAsString());

        // A new activity from the same Intent loads the topic again; the old page is not asked to
        // refresh.
        TopicDetailActivity again = Topics.start(detail.getIntent(), TopicDetailActivity.class);
        ServerRule.waitFor(() -> "笑一笑，十年少".equals(Topics.text(again, R.id.tvTopicBrief)));
    }

    @Test
    public void adminsDeletedPostsAreListed() throws Exception {
        TopicManageActivity manage = manage(Topics.openFromFeed(1001));
        RecyclerView admins = (RecyclerView) manage.findViewById(R.id.list_topic_admin);
        // btn_check in the admin's row opens that admin's removed posts; the title joins the
        // admin's name.
        Topics.row(admins, R.id.name_admin, "阿木").findViewById(R.id.btn_check).performClick();
        TopicDeletePostActivity deleted = Topics.start(shadowOf(manage).getNextStartedActivity(), TopicDeletePostActivity.class);
        assertEquals("阿木的删帖", Topics.text(deleted, R.id.nav_title));
        RecyclerView posts = (RecyclerView) deleted.findViewById(R.id.recycler_view);
        // Waits on laid-out children because the posts arrive from the server after the screen
        // starts.
        ServerRule.waitFor(() -> posts.getChildCount() == 2);
        assertEquals(Arrays.asList("加我微信领红包", "低价代购，私聊"), Topics.texts(posts, R.id.post_content));
    }

    /** The topic's management, from its page's bar. */
    private static TopicManageActivity manage(TopicDetailActivity detail) throws Exception {
        // The option text only reads "管理" once the member's role has arrived; contentEquals is
        // needed because getText returns a CharSequence.
        ServerRule.waitFor(() -> "管理".contentEquals(detail.navBar.getOptionText().getText()));
        detail.navBar.getOptionText().performClick();
        TopicManageActivity manage = Topics.start(shadowOf(detail).getNextStartedActivity(), TopicManageActivity.class);
        RecyclerView admins = (RecyclerView) manage.findViewById(R.id.list_topic_admin);
        // Both admin rows are present on return, so callers can find a row by name right away.
        ServerRule.waitFor(() -> admins.getChildCount() == 2);
        return manage;
    }
}
