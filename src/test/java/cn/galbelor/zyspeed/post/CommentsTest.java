/*
 * Walks one post's comment section while signed in as 1001. It covers ordering, refusing empty
 * input, and text, voice and image comments. It then deletes and reports comments from the
 * long-press sheet and replies inside a comment's reply page. Each step checks both the adapter's
 * data and the server state, read through a Server wrapper. Later steps depend on earlier ones:
 * the first text comment is the one deleted, and the list stays newest-first from the switch on.
 * The second test repeats only the voice hold, ended by a cancel instead of a release.
 */
package cn.galbelor.zyspeed.post;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.post.postdetail.InnerCommentDetailActivity;
import cn.galbelor.zyspeed.ui.post.postdetail.PostDetailActivity;
import cn.galbelor.zyspeed.ui.post.postdetail.PostDetailCommentAdapter;

import com.facebook.drawee.view.DraweeHolder;
import com.google.gson.JsonObject;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.SpeechHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A post's page shows its hot and newest comments from the server; a comment is written
 * in the comment input with text and a face, with a voice clip (the speech stand-in hears an
 * injected clip) or with a picked image (uploaded first), and shows in the list and on the server,
 * while an empty one is refused; a comment's replies open, and a reply is
 * written; the member's own comment is deleted, another's reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class CommentsTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void commentsOfAPost() throws Exception {
        Feed.signIn(1001);
        // Both permissions are granted on the shadow application before the detail page opens,
        // ahead of the voice and image steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Server state = new Server(server.server().state());
        Feed feed = new Feed();
        feed.post("今天的晚霞好看吗").performClick();
        PostDetailActivity detail = Feed.started(PostDetailActivity.class);
        RecyclerView rows = Feed.rows(detail);
        PostDetailCommentAdapter adapter = (PostDetailCommentAdapter) rows.getAdapter();

        // Hot first (by likes), the post above them; a comment's first replies under it.
        ServerRule.waitFor(() -> adapter.getData().size() == 3);
        // getData holds only the three comments, while the post itself is also a row, which find
        // checks by its text.
        assertEquals("[哈哈哈太美了, 晚霞配晚风, 在哪拍的？]", texts(adapter).toString());
        assertNotNull(Feed.find(rows, "今天的晚霞好看吗"));
        View asked = Feed.row(rows, "在哪拍的？");
        // The tips line counts the replies, and the two reply lines show the first replies under
        // the comment.
        assertEquals("查看2条评论", text(asked, R.id.tvTips));
        assertEquals("大橙 : 小区楼顶", text(asked, R.id.tvSecondCommentOne));
        assertEquals("阿木 回复 大橙 ：下次带我", text(asked, R.id.tvSecondCommentTwo));

        // Newest first.
        Feed.find(rows, "最新评论").performClick();
        // From here the order is newest first, so each comment written later lands at index 0,
        // which the following waits rely on.
        ServerRule.waitFor(() -> "[晚霞配晚风, 在哪拍的？, 哈哈哈太美了]".equals(texts(adapter).toString()));

        // An empty comment is refused.
        detail.findViewById(R.id.send).performClick();
        // With an empty input the send is refused with a toast, and nothing is posted.
        assertEquals("还没有输入评论", ShadowToast.getTextOfLatestToast());

        // A text comment.
        EditText input = (EditText) detail.findViewById(R.id.etInput);
        // The text includes an emoji, checked unchanged in both the adapter and the server's
        // stored review.
        input.setText("好看😄");
        detail.findViewById(R.id.send).performClick();
        ServerRule.waitFor(() -> "好看😄".equals(texts(adapter).get(0)));
        JsonObject written = state.last("comments");
        assertEquals("好看😄", written.get("review").getAsString());
        assertEquals(1001, written.get("mid").getAsLong());
        assertEquals(5001, written.get("pid").getAsLong());
        // Sending raises post 5001's reviews count to 11 on the server, and the input is cleared
        // afterwards.
        assertEquals(11, state.find("posts", 5001).get("reviews").getAsInt());
        assertEquals("", input.getText().toString());

        // A voice comment: hold the button, the speech SDK hears the clip and writes its text.
        holdMic(detail, MotionEvent.ACTION_UP);
        // The recognised text fills the input, and the voice play button shows before the comment
        // is sent.
        ServerRule.waitFor(() -> "语音转的字".equals(input.getText().toString()));
        assertTrue(detail.findViewById(R.id.ivVoiceInputPlay).isShown());
        detail.findViewById(R.id.send).performClick();
        ServerRule.waitFor(() -> "语音转的字".equals(texts(adapter).get(0)));
        JsonObject spoken = state.last("comments");
        // A hold of about 1.2 s is stored as a duration of 1.
        assertEquals(1, spoken.getAsJsonObject("audio").get("dur").getAsInt());
        JsonObject audio = state.last("audios");
        assertEquals("wav", audio.get("fmt").getAsString());
        // The comment's audio url ends with the stored audio's id, which links the two records.
        assertEquals(spoken.getAsJsonObject("audio").get("url").getAsString(), "http://127.0.0.1/audio/" + audio.get("id").getAsLong());
        // Idle lets the new row bind before its sound view is checked.
        Feed.idle();
        assertEquals(View.VISIBLE, Feed.row(rows, "语音转的字").findViewById(R.id.sound_view_container).getVisibility());

        // An image comment: the picker's file goes up first, the comment carries its id.
        detail.findViewById(R.id.add_image).performClick();
        // The picker is started for a result; the test answers it with a URI to a 4-byte temp
        // file.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = File.createTempFile("pick", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Feed.idle();
        // Its thumbnail in the input: the picked file, through ImageLoader's Fresco holder.
        ImageView thumb = (ImageView) detail.findViewById(R.id.ivThumb);
        // The thumbnail's tag holds its DraweeHolder; the view showing the holder's drawable, and
        // the controller naming the file URI, show that the picked file is what loads.
        DraweeHolder holder = (DraweeHolder) thumb.getTag();
        assertTrue(thumb.isShown());
        assertEquals(holder.getTopLevelDrawable(), thumb.getDrawable());
        assertTrue(holder.getController().toString().contains("uri=" + Uri.fromFile(image)));
        detail.findViewById(R.id.send).performClick();
        // The wait ends when the newest comment carries one image.
        ServerRule.waitFor(() -> adapter.getItemAt(0).mImages.size() == 1);
        JsonObject upload = state.last("uploads");
        // The upload's size, 4, matches the bytes written, and the comment's first image id equals
        // the upload's id.
        assertEquals(4, upload.get("size").getAsInt());
        assertEquals(upload.get("id"), state.last("comments").getAsJsonArray("imgs").get(0).getAsJsonObject().get("id"));

        // Delete the member's own comment.
        Feed.row(rows, "好看😄").performLongClick();
        // The long press opens the bottom sheet; delete then needs the alert's confirm before the
        // server removes the comment.
        Feed.idle();
        Feed.tap((android.view.ViewGroup) detail.findViewById(R.id.sd_bottom_sheet), "删除");
        detail.findViewById(R.id.view_alert_dlg).findViewById(R.id.tvConfirm).performClick();
        ServerRule.waitFor(() -> !texts(adapter).contains("好看😄"));
        assertNull(state.find("comments", written.get("id").getAsLong()));

        // Report another's comment.
        Feed.row(rows, "晚霞配晚风").performLongClick();
        // Report is offered on another member's comment, 7203 by member 1004.
        Feed.idle();
        Feed.tap((android.view.ViewGroup) detail.findViewById(R.id.sd_bottom_sheet), "举报");
        Dialog report = ShadowDialog.getLatestDialog();
        ListView reasons = (ListView) report.findViewById(R.id.lvContent);
        Feed.idle();
        // The third reason is at position 2, and the report stores it as the string "3".
        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        report.findViewById(R.id.tvConfirm).performClick();
        ServerRule.waitFor(() -> state.last("reports") != null);
        JsonObject reported = state.last("reports");
        assertEquals("review", reported.get("type").getAsString());
        assertEquals(7203, reported.get("id").getAsLong());
        assertEquals(1004, reported.get("mid").getAsLong());
        assertEquals("[\"3\"]", reported.getAsJsonArray("reasons").toString());

        // A comment's replies, and a reply to it.
        Feed.row(rows, "在哪拍的？").findViewById(R.id.llAreaSecondComment).performClick();
        // Tapping the reply area opens the reply page, which shows the comment, a link to the post
        // and the existing replies.
        InnerCommentDetailActivity inner = Feed.started(InnerCommentDetailActivity.class);
        RecyclerView replies = Feed.rows(inner);
        ServerRule.waitFor(() -> Feed.row(replies, "小区楼顶") != null);
        assertNotNull(Feed.row(replies, "在哪拍的？"));
        assertNotNull(Feed.row(replies, "查看原帖 >"));
        assertNotNull(Feed.row(replies, "回复 大橙：下次带我"));
        assertEquals("回复 阿木", ((EditText) inner.findViewById(R.id.etInput)).getHint().toString());
        ((EditText) inner.findViewById(R.id.etInput)).setText("同问");
        inner.findViewById(R.id.send).performClick();
        ServerRule.waitFor(() -> Feed.row(replies, "同问") != null);
        JsonObject reply = state.last("comments");
        assertEquals("同问", reply.get("review").getAsString());
        // Both prid and sid of the reply are 7202.
        assertEquals(7202, reply.get("prid").getAsLong());
        assertEquals(7202, reply.get("sid").getAsLong());
    }

    @Test
    public void aVoiceHoldCancelledByTheSystemEndsTheRecording() throws Exception {
        Feed.signIn(1001);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        new Feed().post("今天的晚霞好看吗").performClick();
        PostDetailActivity detail = Feed.started(PostDetailActivity.class);
        // The same hold as in the first test, but ended by ACTION_CANCEL; the text must still
        // arrive and the play button show.
        holdMic(detail, MotionEvent.ACTION_CANCEL);
        EditText input = (EditText) detail.findViewById(R.id.etInput);
        ServerRule.waitFor(() -> "语音转的字".equals(input.getText().toString()));
        assertTrue(detail.findViewById(R.id.ivVoiceInputPlay).isShown());
    }

    /**
     * Switches the comment input to voice and holds its button for 1.2 s over a clip the speech
     * SDK hears as "语音转的字"; the hold ends with the given action (a release or a cancel).
     */
    private static void holdMic(PostDetailActivity detail, int endAction) throws Exception {
        // SpeechHelper must have a context before the mic is used.
        ServerRule.waitFor(() -> SpeechHelper.getContext() != null);
        detail.findViewById(R.id.ivChangeTextOrVoice).performClick();
        // Switching the input to voice is given 300 ms before the mic is looked up and must be
        // shown.
        Feed.pass(300);
        View mic = detail.findViewById(R.id.ivVoiceInput);
        assertTrue(mic.isShown());
        // The clip and its text are injected before the touch down that starts recording.
        SpeechRecognizer.injectSpeech(wav(), "语音转的字");
        long down = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The hold is advanced both by a real sleep and by Feed.pass, each 1200 ms.
        Thread.sleep(1200);
        Feed.pass(1200);
        // The end event keeps the down time and uses the current uptime as its event time.
        mic.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), endAction, 10, 10, 0));
    }

    private static List<String> texts(PostDetailCommentAdapter adapter) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getData().size(); i++) {
            // Texts come from each item's _commentContent by adapter index, so comments not laid
            // out still count.
            texts.add(adapter.getItemAt(i)._commentContent);
        }
        return texts;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A short silent WAV clip. */
    private static byte[] wav() {
        // A 44-byte header area followed by 1600 zero bytes; only RIFF at offset 0 and WAVEfmt at
        // offset 8 are written, and every other byte stays zero.
        byte[] data = new byte[44 + 1600];
        byte[] riff = "RIFF".getBytes();
        System.arraycopy(riff, 0, data, 0, 4);
        byte[] wave = "WAVEfmt ".getBytes();
        System.arraycopy(wave, 0, data, 8, 8);
        return data;
    }
}
