/*
 * Tests the draft path of publishing: posts the server refuses stay as drafts, counted by
 * ConfigManager2 and shown as rows above the home feed, and a draft deleted while its image
 * uploads is never posted. The first test publishes twice through publish, which launches
 * PublishPostActivity from the home page with the main controller paused, presses the nav bar's
 * option and resumes the controller. The draft rows are then found through the grandparent of a
 * draft_status view. The second test drives DraftPublisher directly and checks the server's posts
 * array through posted, which scans it under the state's lock.
 */
package cn.galbelor.zyspeed.publish;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.home.MainActivity;
import cn.galbelor.zyspeed.ui.media.LocalMedia;
import cn.galbelor.zyspeed.ui.publish.PublishPostActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AccountManager;
import unnamed.ConfigManager2;
import unnamed.DraftData;
import unnamed.DraftPublisher;
import unnamed.IndexPostAdapter;
import unnamed.PublishTaskManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: posts the server refuses stay drafts that the home page shows on top of its feed; one
 * sent again goes into the feed, one deleted goes, and each takes its row and count with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class PublishDraftTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void failedDraftsShowOnHomeToRetryOrDelete() throws Exception {
        // Member 1001 is forbidden in topic 3, so the server refuses both posts.
        AccountManager.getPreferences().edit().putLong("account_mid", 1001).putBoolean("ageselected", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TopicInfoBean topic = new TopicInfoBean();
        topic.topicID = 3;
        // Both posts go to topic 3, so both are refused, which leads to two rows and a draft count
        // of 2.
        publish(controller, topic, "第一篇");
        publish(controller, topic, "第二篇");
        // The home page's window is a root of its own inside the main screen's content.
        View home = ((ViewGroup) main.findViewById(R.id.main_tab_content)).getChildAt(0);
        ServerRule.waitFor(() -> home.findViewById(R.id.draft_status) != null);
        // The grandparent of a draft_status view holds the draft rows, one child per refused post.
        ViewGroup drafts = (ViewGroup) home.findViewById(R.id.draft_status).getParent().getParent();
        // The wait is on the second row, so both refusals have shown before the rows are counted.
        ServerRule.waitFor(() -> "发布失败".equals(text(drafts.getChildAt(1), R.id.draft_status)));
        assertEquals(2, drafts.getChildCount());
        assertEquals("发布失败", text(drafts.getChildAt(0), R.id.draft_status));
        assertEquals("您在该话题内被禁止发帖[-1]", text(drafts.getChildAt(0), R.id.draft_info));
        assertEquals(2, ConfigManager2.getDraftCount());

        // The ban lifted, the first is sent again: its row goes and a refresh brings it.
        synchronized (server.server().state()) {
            // Removing topic 3's entry from topic_forbidden, under the state's lock, lets the
            // retry go through.
            server.server().state().object("topic_forbidden").remove("3");
        }
        drafts.getChildAt(0).findViewById(R.id.draft_retry).performClick();
        // A successful retry removes its row and drops the count to 1, but the post enters the
        // feed only after a refresh.
        ServerRule.waitFor(() -> drafts.getChildCount() == 1);
        assertEquals(1, ConfigManager2.getDraftCount());
        home.findViewById(R.id.home_refresh_view).performClick();
        RecyclerView list = (RecyclerView) ((View) drafts.getParent()).findViewById(R.id.recycler_view);
        // After the refresh, the adapter's first post must be the retried draft's text.
        ServerRule.waitFor(() -> "第一篇".equals(((PostDataBean) ((IndexPostAdapter) list.getAdapter()).getPost(0)).postContent));

        // The second is deleted once confirmed.
        View row = drafts.getChildAt(0);
        assertEquals("您在该话题内被禁止发帖[-1]", text(row, R.id.draft_info));
        row.findViewById(R.id.draft_delete).performClick();
        // The confirm button is looked up from the row's root view, since it is not inside home.
        // The row and the count go at once, with no wait.
        row.getRootView().findViewById(R.id.tvConfirm).performClick();
        assertEquals(0, drafts.getChildCount());
        assertEquals(0, ConfigManager2.getDraftCount());
    }

    @Test
    public void draftDeletedWhileUploadingIsNotSent() throws Exception {
        // Member 1002 posting to topic 2, unlike the first test, is expected to go through.
        AccountManager.getPreferences().edit().putLong("account_mid", 1002).putBoolean("ageselected", true).commit();
        TopicInfoBean topic = new TopicInfoBean();
        topic.topicID = 2;
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "deleted.jpg");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[300]);
        out.close();
        LocalMedia media = new LocalMedia();
        media.path = image.getPath();
        media.type = 2;
        // A draft with one image is published and deleted straight away, while its upload is still
        // running.
        DraftData deleted = DraftPublisher.publish("index", "不发了", topic, null,
                Collections.singletonList(media), "", 0, null, 1);
        DraftPublisher.delete(deleted);
        // Its image is uploaded all the same; then the next post is sent.
        ServerRule.waitFor(() -> PublishTaskManager.getProgress(deleted) == 90);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        // A text-only post sent after the deleted one shows that the queue moves on to it, while
        // the deleted text never reaches the server.
        DraftData next = DraftPublisher.publish("index", "下一篇", topic, null, null, "", 0, null, 1);
        ServerRule.waitFor(() -> next.status == 16);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(posted("下一篇"));
        assertFalse(posted("不发了"));
        // Afterwards no drafts are left, and nothing is still publishing.
        assertTrue(DraftPublisher.getDrafts().isEmpty());
        assertFalse(DraftPublisher.isPublishing());
    }

    private static boolean posted(String content) {
        synchronized (server.server().state()) {
            for (JsonElement post : server.server().state().array("posts")) {
                // Posts without a content field are skipped, so getAsString is never called on a
                // missing member.
                if (post.getAsJsonObject().has("content")
                        && content.equals(post.getAsJsonObject().get("content").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The editor, opened from the home page ("index") as the app opens it, sends a text post;
     * then the home page is back in front.
     */
    private static void publish(ActivityController<MainActivity> controller, TopicInfoBean topic,
            String content) throws Exception {
        // The main screen is paused while the editor is in front and resumed after the editor
        // finishes, as when one activity covers another.
        PublishPostActivity.launch(controller.get(), topic, "index");
        controller.pause();
        PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        ((EditText) publish.findViewById(R.id.etContent)).setText(content);
        // The editor finishes at once, even for a post the server later refuses; the refusal shows
        // only in the home page's draft rows.
        publish.navBar.getOptionText().performClick();
        assertTrue(publish.isFinishing());
        controller.resume();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
