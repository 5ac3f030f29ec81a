/*
 * Opens an answer's comment page the way a user reaches it. Member 1001 goes into the account
 * preferences, the main screen is built, question 8001 is opened and the answer's row is tapped,
 * and each screen is built from the intent its predecessor started. Rows are found by text through
 * row, which idles the main looper and searches the laid-out children of the page's
 * PowerRecyclerView. ServerRule.waitFor polls until rows loaded from the server, or changes made
 * on it, appear. Server state is read through comments, a copy of the first answer's comment
 * array.
 */
package cn.galbelor.zyspeed.publish;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.home.MainActivity;
import cn.galbelor.zyspeed.ui.home.answer.InnerAnswerCommentDetailActivity;
import cn.galbelor.zyspeed.ui.home.answer.QuestionDetailActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * An answer's page: a tap on an answer of a question opens it, with the question, the answer and
 * its comments from the server; a comment is liked and another written (an empty one refused),
 * and the question's row opens the question.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class AnswerPageTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void answerWithItsComments() throws Exception {
        // This answer has comments, and they load after the page opens, so the page waits for the
        // comment 谢谢 before checking the other rows.
        InnerAnswerCommentDetailActivity page = openAnswer("西山，早上去人少");
        ServerRule.waitFor(() -> row(page, "谢谢") != null);
        assertNotNull(row(page, "周末去哪里爬山比较好？"));
        assertNotNull(row(page, "查看全部2个回答 >"));
        assertNotNull(row(page, "西山，早上去人少"));

        // A like of a comment reaches the server.
        row(page, "同意，秋天最好看").findViewById(R.id.ivUpArrow).performClick();
        // The liked comment is entry 0 of the first answer's comments, and it gains up_mids only
        // once the like reaches the server.
        ServerRule.waitFor(() -> comments().get(0).getAsJsonObject().has("up_mids"));
        assertEquals("[1001]", comments().get(0).getAsJsonObject().get("up_mids").toString());

        // A comment on the answer; an empty one is refused.
        page.findViewById(R.id.send).performClick();
        // The empty send is checked only by its toast; the later read of index 2 for the written
        // comment shows it added nothing to the two comments already there.
        assertEquals("还没有输入评论", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.etInput)).setText("凤凰岭也行");
        page.findViewById(R.id.send).performClick();
        ServerRule.waitFor(() -> row(page, "凤凰岭也行") != null);
        // Index 2 is right because the array held two comments before, and the refused empty send
        // added none.
        JsonObject written = comments().get(2).getAsJsonObject();
        assertEquals("凤凰岭也行", written.get("review").getAsString());
        assertEquals(1001, written.get("mid").getAsLong());

        // The question's row opens the question.
        row(page, "周末去哪里爬山比较好？").performClick();
        // The question screen is not built here; the intent the tap started is read instead, and
        // its key_post_data parcel must carry the question's id 8001.
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(8001, ((PostDataBean) open.getParcelableExtra("key_post_data"))._id);
    }

    @Test
    public void answerWithoutCommentsShows() throws Exception {
        // This answer has no comments, so the test waits only for the question row and then checks
        // the answer row.
        InnerAnswerCommentDetailActivity page = openAnswer("香山也不错");
        ServerRule.waitFor(() -> row(page, "周末去哪里爬山比较好？") != null);
        assertNotNull(row(page, "香山也不错"));
    }

    /** Opens question 8001 as member 1001, as the app does, then its answer that reads text. */
    private static InnerAnswerCommentDetailActivity openAnswer(String text) throws Exception {
        // Both preference values are committed before MainActivity is built, so the screen starts
        // with member 1001 and the ageselected flag already in place.
        AccountManager.getPreferences().edit().putLong("account_mid", 1001).putBoolean("ageselected", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QuestionDetailActivity.launchById(main, 8001, 0);
        QuestionDetailActivity question = started(main, QuestionDetailActivity.class);
        ServerRule.waitFor(() -> row(question, text) != null);
        row(question, text).performClick();
        return started(question, InnerAnswerCommentDetailActivity.class);
    }

    private static JsonArray comments() {
        // The copy is taken while the state's monitor is held, so the assertions read a snapshot
        // rather than the live array.
        synchronized (server.server().state()) {
            return server.server().state().array("answers").get(0).getAsJsonObject().getAsJsonArray("comments").deepCopy();
        }
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // Fails unless the next started intent targets type, then builds and sets up that activity
        // with the intent so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The laid-out row of the page's list that shows the text, or null. */
    private static View row(Activity activity, String text) {
        // The looper is idled first so work posted by a finished load is done before the children
        // are read. Only laid-out children are searched, so a row that is not laid out gives null.
        ShadowLooper.idleMainLooper();
        RecyclerView list = ((PowerRecyclerView) activity.findViewById(R.id.power_recyclerview)).getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search: true if the view is a TextView whose text equals text exactly, otherwise
     * if any descendant matches. The instanceof test in the loop condition makes the loop end at
     * once for views that are not groups.
     */
    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
