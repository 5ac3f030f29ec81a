/*
 * Drives member 1002's ask-question screen and checks both what it shows and what reaches the
 * server. The class rule's setup adds topic 1 to member 1003's followed topics, and finishing is
 * then expected to invite 1001 and 1003. Screens chain through started intents: the main screen
 * starts the question screen, that screen starts the topic picker for a result, and the picker's
 * result intent is handed back with receiveResult. tap idles the main looper after each click.
 * question finds a question in the server's questions array by its title while holding the state's
 * lock.
 */
package cn.galbelor.zyspeed.publish;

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
import cn.galbelor.zyspeed.ui.home.answer.PublishQuestionActivity;
import cn.galbelor.zyspeed.ui.publish.selecttopic.SelectTopicActivity;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileOutputStream;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Asking a question from the publish tab's sheet: the title is checked (empty, too short,
 * too long), a topic is required and picked, then the question is sent; the invitation panel
 * offers the topic's followers, and finishing invites them on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class AskQuestionTest {
    @ClassRule
    public static ServerRule server = new ServerRule(state -> {
        JsonArray topics = new JsonArray();
        topics.add(1);
        state.member(1003).add("follow_topics", topics);
    });

    @Test
    public void askWithTopicAndInvite() throws Exception {
        AccountManager.getPreferences().edit().putLong("account_mid", 1002).putBoolean("ageselected", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.publish_item).performClick();
        main.findViewById(R.id.publish_question).performClick();
        // The looper runs two seconds ahead before the started intent is read; a plain idle would
        // run only the work already due.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishQuestionActivity.class.getName(), open.getComponent().getClassName());
        PublishQuestionActivity ask = Robolectric.buildActivity(PublishQuestionActivity.class, open).setup().get();
        EditText title = (EditText) ask.findViewById(R.id.title);
        View send = ask.findViewById(R.id.tv_publish);

        // The title's checks.
        tap(send);
        assertEquals("请输入问题", ShadowToast.getTextOfLatestToast());
        // Three characters, below the five-character minimum that the toast names.
        title.setText("猫吃啥");
        tap(send);
        assertEquals("问题不能少于5个字", ShadowToast.getTextOfLatestToast());
        // Four runs of 一 to 十 plus 一 to 五 make 45 characters, five over the limit of 40. The
        // counter shows this as soon as the text is set, before any send.
        title.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五");
        assertEquals("已超出5个字", ((TextView) ask.findViewById(R.id.theme_counter)).getText().toString());
        tap(send);
        assertEquals("问题不能超过40个字", ShadowToast.getTextOfLatestToast());

        // No topic: asked for one; the picked topic sends the question.
        title.setText("猫咪一天吃几顿饭合适？");
        ((EditText) ask.findViewById(R.id.editor)).setText("两岁的英短");
        tap(send);
        assertEquals("请选择话题", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult asked = shadowOf(ask).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        // The picker is built from the intent the screen asked with, and topic 1 is its only row.
        SelectTopicActivity picker = Robolectric.buildActivity(SelectTopicActivity.class, asked.intent).setup().get();
        RecyclerView topics = ((PowerRecyclerView) picker.findViewById(R.id.power_recyclerview)).getRecyclerView();
        ServerRule.waitFor(() -> topics.getChildCount() == 1);
        topics.getChildAt(0).performClick();
        // Handing the picker's result back is what sends the question; there is no second tap on
        // send.
        shadowOf(ask).receiveResult(asked.intent, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ServerRule.waitFor(() -> question() != null);
        JsonObject question = question();
        assertEquals(1, question.get("tid").getAsLong());
        assertEquals(1002, question.get("mid").getAsLong());
        assertEquals("两岁的英短", question.get("content").getAsString());

        // The invitation panel: the topic's two followers.
        View panel = ask.findViewById(R.id.answer_invite);
        // The panel and its head views show once the followers have loaded. With two followers,
        // the second and third heads are visible and the first is gone.
        ServerRule.waitFor(() -> panel.getVisibility() == View.VISIBLE
                && ask.findViewById(R.id.invite_head2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.invite_head3).getVisibility());
        assertEquals(View.GONE, ask.findViewById(R.id.invite_head1).getVisibility());
        // The checkbox is already selected before finishing, and both followers end up invited.
        assertTrue(ask.findViewById(R.id.checkbox).isSelected());

        // Finishing invites them.
        tap(ask.findViewById(R.id.ask_finished));
        assertEquals("发布完成", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isFinishing());
        // The invitations reach the server after the screen closes, so the array is polled until
        // it holds two ids before their values are checked.
        ServerRule.waitFor(() -> question().getAsJsonArray("invited").size() == 2);
        assertTrue(question().getAsJsonArray("invited").contains(new JsonPrimitive(1001)));
        assertTrue(question().getAsJsonArray("invited").contains(new JsonPrimitive(1003)));
    }

    @Test
    public void askWithAnImage() throws Exception {
        AccountManager.getPreferences().edit().putLong("account_mid", 1002).putBoolean("ageselected", true).commit();
        // The topic comes in the _topic extra as a TopicInfoBean with id 1, so this flow never
        // opens the picker, and that id must still reach the server as tid.
        TopicInfoBean topic = new TopicInfoBean();
        topic.topicID = 1;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PublishQuestionActivity.class);
        open.putExtra("_topic", topic);
        PublishQuestionActivity ask = Robolectric.buildActivity(PublishQuestionActivity.class, open).setup().get();
        ((EditText) ask.findViewById(R.id.title)).setText("猫咪为什么爱钻纸箱？");

        // One image from the picker, then the question is sent.
        tap(ask.findViewById(R.id.album));
        ShadowActivity.IntentForResult pick = shadowOf(ask).getNextStartedActivityForResult();
        // The picked result carries the file URI of a 600-byte file written to the app's cache
        // directory.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "box.jpg");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[600]);
        out.close();
        Intent picked = new Intent();
        picked.setData(Uri.fromFile(image));
        shadowOf(ask).receiveResult(pick.intent, android.app.Activity.RESULT_OK, picked);
        tap(ask.findViewById(R.id.tv_publish));
        // Only the question's arrival and its tid are checked on the server; the image itself is
        // not asserted.
        ServerRule.waitFor(() -> question("猫咪为什么爱钻纸箱？") != null);
        assertEquals(1, question("猫咪为什么爱钻纸箱？").get("tid").getAsLong());
    }

    /** A click, then the main looper runs (the screen's buttons take one click per pass). */
    private static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static JsonObject question() {
        return question("猫咪一天吃几顿饭合适？");
    }

    private static JsonObject question(String title) {
        // Returns the live object for the first question whose title matches, or null, so callers
        // read it again after waitFor rather than keeping an old result.
        synchronized (server.server().state()) {
            for (JsonElement element : server.server().state().array("questions")) {
                if (title.equals(element.getAsJsonObject().get("title").getAsString())) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
