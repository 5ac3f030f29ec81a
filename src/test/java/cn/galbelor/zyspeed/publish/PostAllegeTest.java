/*
 * Covers both ways out of the appeal screen for a post taken out of its topic. Two posts that the
 * class rule adds for member 1002, each in topic 1 with status -1, are used. open builds the
 * screen for one post id with topic 1 and waits for its button row. The first flow switches to the
 * topic panel, is refused without a topic, picks one through SelectTopicActivity and checks that
 * post 6001 now has topic 3. The second switches to the reason panel, is refused on a blank reason
 * and checks the stored complaint. post reads a post back from the server's posts array by id.
 */
package cn.galbelor.zyspeed.publish;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.post.PostAllegeActivity;
import cn.galbelor.zyspeed.ui.publish.selecttopic.SelectTopicActivity;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Appealing a post review took out of its topic: the choice buttons, the topic
 * picker panel (refused without a topic, the post moved once one is picked) and the reason panel
 * (an empty reason refused, the appeal kept by the server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class PostAllegeTest {
    @ClassRule
    public static ServerRule server = new ServerRule(state -> {
        // Two posts let each flow work on its own: 6001 is moved and 6002 appealed, so 6002's
        // topic_id is still 1 at the last check.
        for (long id : new long[]{6001, 6002}) {
            JsonObject post = new JsonObject();
            post.addProperty("id", id);
            post.addProperty("mid", 1002);
            post.addProperty("content", "被移出话题的帖子" + id);
            post.addProperty("ct", 1765000000 + id);
            post.addProperty("topic_id", 1);
            post.addProperty("status", -1);
            post.add("imgs", new JsonArray());
            state.array("posts").add(post);
        }
    });

    @Test
    public void changeTopicOrAppeal() throws Exception {
        // Only account_mid is set, because the screen is built straight from an intent and not
        // through the main screen.
        AccountManager.getPreferences().edit().putLong("account_mid", 1002).commit();

        // Moving the post to another topic.
        PostAllegeActivity allege = open(6001);
        assertEquals(View.VISIBLE, allege.findViewById(R.id.ll_buttons).getVisibility());
        assertEquals(View.GONE, allege.findViewById(R.id.ll_allege_reason).getVisibility());
        allege.findViewById(R.id.btn_modify_topic).performClick();
        // Choosing to change the topic swaps the button row for the topic panel.
        assertEquals(View.VISIBLE, allege.findViewById(R.id.select_topic).getVisibility());
        assertEquals(View.GONE, allege.findViewById(R.id.ll_buttons).getVisibility());
        allege.findViewById(R.id.btn_submit_topic).performClick();
        // Submitting before any pick gives this toast, and the screen is still in use for the
        // picker that follows.
        assertEquals("请选择话题", ShadowToast.getTextOfLatestToast());
        allege.findViewById(R.id.textSelectTopic).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(allege).getNextStartedActivityForResult();
        SelectTopicActivity picker = Robolectric.buildActivity(SelectTopicActivity.class, asked.intent).setup().get();
        RecyclerView categories = (RecyclerView) picker.findViewById(R.id.rvCategory);
        RecyclerView topics = ((PowerRecyclerView) picker.findViewById(R.id.power_recyclerview)).getRecyclerView();
        // The picker loads two categories. The one at index 1 lists two topics, and the one at
        // index 1 of those is the topic named 美食, which the server then records as topic 3.
        ServerRule.waitFor(() -> categories.getChildCount() == 2);
        categories.getChildAt(1).performClick();
        ServerRule.waitFor(() -> topics.getChildCount() == 2);
        topics.getChildAt(1).performClick();
        // The picker's result intent goes back to the appeal screen, which then shows the picked
        // topic's name.
        shadowOf(allege).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("美食", ((TextView) allege.findViewById(R.id.textSelectTopic)).getText().toString());
        allege.findViewById(R.id.btn_submit_topic).performClick();
        // isFinishing turns true only after the submit has been handled, so the toast and the
        // post's new topic are checked after this wait.
        ServerRule.waitFor(allege::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, post(6001).get("topic_id").getAsLong());

        // Appealing instead: an empty reason is refused, a reason reaches the server.
        PostAllegeActivity appeal = open(6002);
        appeal.findViewById(R.id.btn_allege_topic).performClick();
        assertEquals(View.VISIBLE, appeal.findViewById(R.id.ll_allege_reason).getVisibility());
        ((EditText) appeal.findViewById(R.id.text_allege_content)).setText("   ");
        appeal.findViewById(R.id.btn_submit_allege).performClick();
        assertEquals("请填写申诉理由", ShadowToast.getTextOfLatestToast());
        ((EditText) appeal.findViewById(R.id.text_allege_content)).setText("帖子和话题有关");
        appeal.findViewById(R.id.btn_submit_allege).performClick();
        ServerRule.waitFor(appeal::isFinishing);
        assertEquals("提交申诉成功", ShadowToast.getTextOfLatestToast());
        // The first complaint is this appeal. It carries the post id and the reason, and appealing
        // leaves the post's topic at 1.
        JsonObject complaint = server.server().state().array("complaints").get(0).getAsJsonObject();
        assertEquals(6002, complaint.get("pid").getAsLong());
        assertEquals("帖子和话题有关", complaint.get("content").getAsString());
        assertEquals(1, post(6002).get("topic_id").getAsLong());
    }

    private static PostAllegeActivity open(long postId) throws Exception {
        // The post and topic ids go in as extras, and the class name is set on the intent
        // explicitly.
        Intent intent = new Intent().putExtra("post_id", postId).putExtra("topic_id", 1L);
        intent.setClassName("cn.galbelor.zyspeed", PostAllegeActivity.class.getName());
        PostAllegeActivity allege = Robolectric.buildActivity(PostAllegeActivity.class, intent).setup().get();
        // Waits until the button row is visible, then idles the looper once more before handing
        // the screen back.
        ServerRule.waitFor(() -> allege.findViewById(R.id.ll_buttons).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper();
        return allege;
    }

    private static JsonObject post(long id) {
        // Linear search of the live posts array; returns the stored object, or null when no post
        // has that id.
        for (JsonElement element : server.server().state().array("posts")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
