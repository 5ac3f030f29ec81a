/*
 * Exercises a video page's vote bar, feedback dialog and download against the test server. The
 * class rule seeds that server with two likes on video 8101 of post 5002.
 * `likeFeedbackAndDownload` likes as member 1001, sends feedback and downloads, checking both the
 * server state and the written file. `feedbackReasonPickedAfterOther` shows FeedbackDialog on its
 * own in a bare activity. `dislikeKeepsTheLikeCount` votes down as member 1003. The rule is static
 * and shared, so whether 1001's like is already stored depends on the order the cases run in.
 */
package cn.galbelor.zyspeed.media;

import android.Manifest;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.media.component.FeedbackDialog;
import cn.galbelor.zyspeed.ui.media.component.VideoBrowseFragment;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AccountManager;
import unnamed.MediaPagerAdapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A member likes the video, sends feedback with one of the dialog's reasons, and
 * downloads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class VideoActionsTest {
    /**
     * The initializer adds to the server state of the shared rule; seeded likes carry type 1,
     * while the dislike case looks for type -1.
     */
    @ClassRule
    public static ServerRule server = new ServerRule(state -> {
        // Two members liked the video the browser shows (its media id).
        for (long mid : new long[]{1002, 1004}) {
            JsonObject vote = new JsonObject();
            vote.addProperty("vid", 8101);
            vote.addProperty("pid", 5002);
            vote.addProperty("mid", mid);
            vote.addProperty("type", 1);
            state.array("video_likes").add(vote);
        }
    });

    @Test
    public void likeFeedbackAndDownload() throws Exception {
        AccountManager.getPreferences().edit().putLong("account_mid", 1001).commit();
        // Write-storage permission is granted through the shadow application before the download
        // button is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaBrowser browser = MediaBrowser.openFromFeed("猫主子又把杯子推下去了", 0);
        VideoBrowseFragment page = (VideoBrowseFragment) browser.currentPage();
        View view = page.getView();
        // Robolectric never creates the TextureView's surface, so MediaBrowser hands one to its
        // listener.
        MediaBrowser.giveSurface(view);
        MediaBrowser.idle();
        // The dialog showing once the page idles has its btn_ok clicked before the vote bar is
        // used.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        // Like: the count comes from the server, goes up by one, and the server keeps the vote.
        View votes = view.findViewById(R.id.view_video_updown);
        final TextView count = (TextView) votes.findViewById(R.id.tvUpCount);
        // The count starts at 2, from members 1002 and 1004 in the seeded votes.
        ServerRule.waitFor(() -> "2".contentEquals(count.getText()));
        votes.findViewById(R.id.ivUpArrow).performClick();
        assertEquals("3", count.getText().toString());
        // The match is on the exact JSON text, so stored votes must keep this field order and
        // these field names.
        ServerRule.waitFor(() -> server.server().state().array("video_likes").toString()
                .contains("{\"vid\":8101,\"pid\":5002,\"mid\":1001,\"type\":1}"));

        // Feedback: the page's share button, the panel's feedback entry, a reason picked in the
        // dialog, confirmed.
        view.findViewById(R.id.top_share).performClick();
        // The share button opens a panel in the activity, and the panel's feedback entry shows the
        // dialog.
        browser.activity.findViewById(R.id.share_panel_feedback).performClick();
        MediaBrowser.idle();
        // The dialog is looked up by the tag "video_feedback", the same tag the second case uses
        // to show it.
        DialogFragment dialog = (DialogFragment) browser.activity.getSupportFragmentManager()
                .findFragmentByTag("video_feedback");
        GridView grid = (GridView) dialog.getView().findViewById(R.id.grid_feedback_reason);
        // The grid's second child is picked; its reason is expected to be stored as "视频卡顿".
        View reason = grid.getChildAt(1).findViewById(R.id.rb_feedback_footer);
        reason.performClick();
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        // Waiting for exactly one stored feedback makes index 0 the one just sent.
        ServerRule.waitFor(() -> server.server().state().array("video_feedbacks").size() == 1);
        JsonObject feedback = server.server().state().array("video_feedbacks").get(0).getAsJsonObject();
        assertEquals("视频卡顿", feedback.get("reason").getAsString());
        assertEquals(1001, feedback.get("mid").getAsLong());
        ServerRule.waitFor(() -> "感谢你的反馈".equals(ShadowToast.getTextOfLatestToast()));

        // Download from the page's top bar: the file is written from the server's bytes.
        Media media = ((MediaPagerAdapter) browser.pager.getAdapter()).getMedia(0);
        // The target path is read from the media before the click, so the test knows which file to
        // wait for.
        File file = new File(media.getFilePath());
        view.findViewById(R.id.top_download).performClick();
        ServerRule.waitFor(file::isFile);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The same video URL is fetched again with a fresh OkHttpClient, and the file must match
        // those bytes exactly.
        okhttp3.Response served = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(media.getVideo().getUrl()).build()).execute();
        assertArrayEquals(served.body().bytes(), bytes);
        // Bytes 4 to 7 of an MP4 hold the type of its first box, "ftyp".
        assertEquals("ftyp", new String(bytes, 4, 4, "US-ASCII"));
    }

    @Test
    public void feedbackReasonPickedAfterOther() throws Exception {
        // A plain FragmentActivity hosts the dialog, so this case needs neither the feed nor the
        // video page.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<String> reasons = new ArrayList<>(Arrays.asList(
                host.getResources().getStringArray(R.array.video_feedback_reasons)));
        final String[] picked = new String[1];
        // The callback writes into a one-element array because a lambda can only capture
        // effectively final locals.
        FeedbackDialog dialog = FeedbackDialog.newInstance(reasons, reason -> picked[0] = reason);
        dialog.show(host.getSupportFragmentManager(), "video_feedback");
        MediaBrowser.idle();

        // "Other" first, then one of the reasons: the reason is the one sent.
        ReflectionHelpers.<View>getField(dialog, "rbFeedbackFooter").performClick();
        GridView grid = (GridView) dialog.getView().findViewById(R.id.grid_feedback_reason);
        // The grid reason is clicked after the "other" footer field reached by reflection, so the
        // later choice is the one checked.
        grid.getChildAt(1).findViewById(R.id.rb_feedback_footer).performClick();
        MediaBrowser.idle();
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        // The value passed to the callback is expected to be a space followed by the reason at
        // index 1.
        assertEquals(" " + reasons.get(1), picked[0]);
    }

    @Test
    public void dislikeKeepsTheLikeCount() throws Exception {
        // Member 1003 differs from the seeded 1002 and 1004 and from 1001, so this vote is a new
        // one.
        AccountManager.getPreferences().edit().putLong("account_mid", 1003).commit();
        MediaBrowser browser = MediaBrowser.openFromFeed("猫主子又把杯子推下去了", 0);
        View view = browser.currentPage().getView();
        MediaBrowser.giveSurface(view);
        MediaBrowser.idle();

        // The video has likes (two, or three after the other case's like), so the count stays
        // theirs when this member votes it down.
        View votes = view.findViewById(R.id.view_video_updown);
        final TextView count = (TextView) votes.findViewById(R.id.tvUpCount);
        // The pattern accepts 2 or 3, depending on whether the other case's like ran first.
        ServerRule.waitFor(() -> count.getText().toString().matches("[23]"));
        String likes = count.getText().toString();
        votes.findViewById(R.id.ivDownArrow).performClick();
        // Voting down leaves the like count unchanged and marks the down arrow selected.
        assertEquals(likes, count.getText().toString());
        assertTrue(votes.findViewById(R.id.ivDownArrow).isSelected());
        // The server must store this member's vote with type -1.
        ServerRule.waitFor(() -> server.server().state().array("video_likes").toString()
                .contains("{\"vid\":8101,\"pid\":5002,\"mid\":1003,\"type\":-1}"));
    }
}
