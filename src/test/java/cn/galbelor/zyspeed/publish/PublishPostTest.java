/*
 * Drives the post-publishing flow end to end under Robolectric against the ServerRule server. The
 * main screen's publish sheet opens PublishPostActivity. SelectTopicActivity is started for a
 * result, and that result is fed back by hand, while picked images come back as a ClipData result.
 * What the server stored is then read straight from its JSON state through newPost and upload.
 * Helpers start each next screen from the intent the previous one launched (start), wait and drain
 * the main looper (idle), and read topic row titles (texts). The one test signs in as member 1002,
 * the id later compared with the stored mid.
 */
package cn.galbelor.zyspeed.publish;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.home.MainActivity;
import cn.galbelor.zyspeed.ui.media.LocalMedia;
import cn.galbelor.zyspeed.ui.publish.PublishPostActivity;
import cn.galbelor.zyspeed.ui.publish.selecttopic.SelectTopicActivity;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;
import cn.galbelor.zyspeed.widget.sortable.SortableNinePhotoLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountManager;
import unnamed.DraftData;
import unnamed.DraftPublisher;
import unnamed.DraftView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the publish tab's sheet, a post with text and two picked images, its topic picked
 * by category, search and then from the recent history; the server keeps it with its images and
 * topic, and the topic shows it. A post without topic, or with a topic but nothing in it, is
 * refused; one whose image is gone stays a draft that is sent again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class PublishPostTest {
    /**
     * One server for the whole class; its state is what newPost and upload search.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void publishPostWithImagesAndTopic() throws Exception {
        // Signs in as member 1002, the id later checked as the post's mid, and marks the age
        // question answered.
        AccountManager.getPreferences().edit().putLong("account_mid", 1002).putBoolean("ageselected", true).commit();
        // Grants storage and camera to the application before any screen asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The publish tab shows the sheet; its post item opens the editor once the sheet is gone.
        main.findViewById(R.id.publish_item).performClick();
        main.findViewById(R.id.publish_post).performClick();
        // Advances the main looper two seconds so the sheet's dismissal runs; the null check below
        // shows the sheet view is gone before the editor intent is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(null, main.findViewById(R.id.sd_publish_sheet));
        PublishPostActivity publish = start(shadowOf(main).getNextStartedActivity(), PublishPostActivity.class);

        // No topic: refused, and the picker opens.
        publish.navBar.getOptionText().performClick();
        assertEquals("请添加话题", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult asked = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(SelectTopicActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Request code 1 is the code the picker's result must be delivered with; the voice test
        // passes the same code to onActivityResult.
        assertEquals(1, asked.requestCode);

        // The picker: the first category's topics, another category, then a search.
        SelectTopicActivity picker = start(asked.intent, SelectTopicActivity.class);
        RecyclerView categories = (RecyclerView) picker.findViewById(R.id.rvCategory);
        RecyclerView topics = ((PowerRecyclerView)
                picker.findViewById(R.id.power_recyclerview)).getRecyclerView();
        // Waits for both server categories and the single topic of the first one; texts counts
        // only rows that have a topic title view.
        ServerRule.waitFor(() -> categories.getChildCount() == 2 && texts(topics).size() == 1);
        assertEquals("每日一笑", texts(topics).get(0));
        categories.getChildAt(1).performClick();
        ServerRule.waitFor(() -> texts(topics).size() == 2);
        assertEquals("萌宠", texts(topics).get(0));
        assertEquals("美食", texts(topics).get(1));
        // A keyword no topic holds shows the empty tip; a found topic hides it.
        PowerRecyclerView search = (PowerRecyclerView) picker.findViewById(R.id.search_power_recyclerview);
        // The search list's second child is the empty tip; it is held once and its visibility is
        // read after each search.
        TextView none = (TextView) search.getChildAt(1);
        assertEquals("没有搜到该话题", none.getText().toString());
        ((EditText) picker.findViewById(R.id.etSearchKey)).setText("无此话题");
        ServerRule.waitFor(() -> none.getVisibility() == View.VISIBLE);
        ((EditText) picker.findViewById(R.id.etSearchKey)).setText("萌");
        RecyclerView found = search.getRecyclerView();
        ServerRule.waitFor(() -> texts(found).size() == 1);
        assertEquals(View.GONE, none.getVisibility());
        // A search hides the category column, so only the search results are shown.
        assertEquals(View.GONE, picker.findViewById(R.id.llCategoryContainer).getVisibility());
        // Tapping the found topic finishes the picker with the topic as a parcelable extra under
        // param_key_topic, topicID 2.
        found.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        TopicInfoBean topic = chosen.getParcelableExtra("param_key_topic");
        assertEquals(2, topic.topicID);
        // Delivers the picker's result to the editor as the system would, with the original intent
        // and an OK result.
        shadowOf(publish).receiveResult(asked.intent, Activity.RESULT_OK, chosen);
        idle();
        assertEquals("萌宠", ((TextView) publish.findViewById(R.id.select_topic_name)).getText().toString());

        // A topic but nothing to post: refused.
        Thread.sleep(1100);
        publish.navBar.getOptionText().performClick();
        assertEquals("请输入帖子内容", ShadowToast.getTextOfLatestToast());

        // Two images from the picker, and the text.
        publish.findViewById(R.id.bnAddPic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Files of 1200 and 800 bytes; those lengths come back as the upload sizes checked below.
        File first = image("cat1.jpg", 1200);
        File second = image("cat2.jpg", 800);
        Intent picked = new Intent();
        // Both files go in one ClipData, as a multi-select pick returns them; this order is the
        // order the sizes are checked in.
        ClipData clip = ClipData.newRawUri("media", Uri.fromFile(first));
        clip.addItem(new ClipData.Item(Uri.fromFile(second)));
        picked.setClipData(clip);
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        SortableNinePhotoLayout photos = (SortableNinePhotoLayout) publish.findViewById(R.id.viewPictures);
        assertEquals(2, photos.getSelectedItems().size());
        // Once images are picked, the voice button is disabled.
        assertTrue(!publish.findViewById(R.id.ivAddVoice).isEnabled());
        ((EditText) publish.findViewById(R.id.etContent)).setText("我家的猫");
        // The send button takes one tap a second (by the wall clock).
        Thread.sleep(1100);
        publish.navBar.getOptionText().performClick();
        // A finishing editor means the send was accepted; the test then polls the server state for
        // the post.
        assertTrue(publish.isFinishing());

        // The server has the post with both images (uploaded by the member) and the topic.
        ServerRule.waitFor(() -> newPost("我家的猫") != null);
        JsonObject post = newPost("我家的猫");
        assertEquals(2, post.get("topic_id").getAsLong());
        assertEquals(1002, post.get("mid").getAsLong());
        JsonArray imgs = post.getAsJsonArray("imgs");
        assertEquals(2, imgs.size());
        List<Long> sizes = new ArrayList<>();
        for (JsonElement img : imgs) {
            // Each post image holds an upload id, and its upload record gives the size the server
            // received.
            sizes.add(upload(img.getAsJsonObject().get("id").getAsLong()).get("size").getAsLong());
        }
        // Sizes follow pick order: the 1200-byte file first, the 800-byte file second.
        assertEquals(1200L, (long) sizes.get(0));
        assertEquals(800L, (long) sizes.get(1));
        // The success toast is read only once the draft list has emptied.
        ServerRule.waitFor(() -> DraftPublisher.getDrafts().isEmpty());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The topic shows it first among its posts.
        TopicDetailActivity.open(main, 2, "test");
        TopicDetailActivity detail = start(shadowOf(main).getNextStartedActivity(), TopicDetailActivity.class);
        RecyclerView posts = (RecyclerView) detail.findViewById(R.id.id_stickynavlayout_innerscrollview);
        ServerRule.waitFor(() -> posts.getChildCount() > 0);
        // The new post is the first row of the topic's posts.
        assertEquals("我家的猫", ((TextView) posts.getChildAt(0).findViewById(R.id.post_content)).getText().toString());

        // The picker opens on the recent topics now.
        PublishPostActivity again = start(new Intent(main, PublishPostActivity.class).putExtra("page", "index"),
                PublishPostActivity.class);
        // A second editor, started directly, opens the picker from the topic row.
        again.findViewById(R.id.select_topic_with_tip).performClick();
        SelectTopicActivity recent = start(shadowOf(again).getNextStartedActivityForResult().intent, SelectTopicActivity.class);
        RecyclerView recentTopics = ((PowerRecyclerView)
                recent.findViewById(R.id.power_recyclerview)).getRecyclerView();
        RecyclerView recentCategories = (RecyclerView) recent.findViewById(R.id.rvCategory);
        // Three categories now: the recent group first, ahead of the two server categories, with
        // the topic picked above at its top.
        ServerRule.waitFor(() -> recentCategories.getChildCount() == 3);
        assertEquals("最近", ((TextView) recentCategories.getChildAt(0).findViewById(R.id.tvPgcCategoryName)).getText().toString());
        assertEquals("萌宠", texts(recentTopics).get(0));

        // An image gone before the upload: the post stays a draft, sent again once it is back.
        File gone = image("gone.jpg", 500);
        List<LocalMedia> medias = new ArrayList<>();
        LocalMedia media = new LocalMedia();
        media.path = gone.getPath();
        media.type = 2;
        medias.add(media);
        assertTrue(gone.delete());
        // Publishes through DraftPublisher directly; with the file missing, the returned draft has
        // status -1 and stays in the draft list.
        DraftData draft = DraftPublisher.publish("index", "没图了", topic, null, medias, "", 0, null, 1);
        assertEquals(-1, draft.status);
        assertEquals(1, DraftPublisher.getDrafts().size());
        DraftView row = new DraftView(main, draft);
        assertEquals("发布失败", ((TextView) row.findViewById(R.id.draft_status)).getText().toString());
        assertEquals("文件已不存在", ((TextView) row.findViewById(R.id.draft_info)).getText().toString());
        // Recreates the file at the same path so the retry can read it.
        image("gone.jpg", 500);
        row.findViewById(R.id.draft_retry).performClick();
        ServerRule.waitFor(() -> newPost("没图了") != null);
        // Once status 16 is reached, the draft list is expected empty and the post has its one
        // image.
        ServerRule.waitFor(() -> draft.status == 16);
        assertTrue(DraftPublisher.getDrafts().isEmpty());
        assertEquals(1, newPost("没图了").getAsJsonArray("imgs").size());
    }

    /**
     * Creates a file of size zero bytes in the app cache dir, replacing any earlier file of that
     * name, so its length equals size.
     */
    private static File image(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /**
     * Returns the first stored post whose content equals the text, or null; posts without a
     * content field are skipped. The scan holds the state's monitor, so it does not interleave
     * with other code synchronized on the same object.
     */
    private static JsonObject newPost(String content) {
        synchronized (server.server().state()) {
            for (JsonElement element : server.server().state().array("posts")) {
                JsonObject post = element.getAsJsonObject();
                if (post.has("content") && content.equals(post.get("content").getAsString())) {
                    return post;
                }
            }
        }
        return null;
    }

    /**
     * Returns the upload record with that id, or null if none matches.
     */
    private static JsonObject upload(long id) {
        for (JsonElement element : server.server().state().array("uploads")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Collects the titles of the attached rows in child order; rows without a topic_title_tv
     * TextView add nothing, so the size counts topic rows only.
     */
    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(R.id.topic_title_tv);
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Fails unless the intent exists and targets the expected class, then creates the activity
     * through setup (create, start, resume) and lets pending work settle.
     */
    private static <T extends Activity> T start(Intent intent, Class<T> screen) throws Exception {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Waits on the server rule with a condition that always holds, then runs everything queued on
     * the main looper.
     */
    private static void idle() throws Exception {
        ServerRule.waitFor(() -> true);
        ShadowLooper.idleMainLooper();
    }
}
