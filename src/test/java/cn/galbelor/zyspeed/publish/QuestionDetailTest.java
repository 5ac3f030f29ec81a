/*
 * Opens the question page the way the app reaches it and checks it against ServerRule's server.
 * The first test binds an AnswerInnerCommentAdapter row to a question comment inside a
 * MainActivity, clicks it, and builds QuestionDetailActivity from the intent that the click
 * started. It then checks the list order and counts, sends an answer, and reads the stored record
 * back from the server state. The second test opens two pages by id and expects only the one for
 * the missing question to finish. layout, position and find are the view helpers the first test
 * uses.
 */
package cn.galbelor.zyspeed.publish;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.ui.comment.AnswerInnerCommentAdapter;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.home.MainActivity;
import cn.galbelor.zyspeed.ui.home.answer.QuestionDetailActivity;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A question opened as the app opens it (an answer list's question row) shows its answers from the server, most
 * liked first, with their comment counts; an answer sent from the input bar is stored and shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class QuestionDetailTest {
    /**
     * One server serves the whole class, so both tests read and change the same state.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void openAnswerAndSeeIt() throws Exception {
        // Signs in member 1001 before MainActivity starts; the stored answer's mid is later
        // checked against this id.
        AccountManager.getPreferences().edit().putLong("account_mid", 1001).putBoolean("ageselected", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An answer list's question row opens its question.
        Comment question = new Comment();
        question._id = 8001;
        question._sourceContent = "周末去哪里爬山比较好？";
        // The adapter gets a post with id 8001 and a source tag; only the bound row's click
        // matters here.
        AnswerInnerCommentAdapter answers = new AnswerInnerCommentAdapter(main, new PostDataBean(8001), "test");
        answers.setNewData(new ArrayList<Object>(Collections.singletonList(question)));
        FrameLayout parent = new FrameLayout(main);
        // The row is created and bound by hand, outside any RecyclerView, so performClick fires
        // the listener that onBindViewHolder set.
        RecyclerView.ViewHolder row = answers.onCreateViewHolder(parent, answers.getItemViewType(0));
        answers.onBindViewHolder((BaseViewHolder) row, 0);
        row.itemView.performClick();
        // The started intent is taken as the adapter built it, so the page is opened with the
        // app's own extras.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), open.getComponent().getClassName());
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, open).setup().get();
        PowerRecyclerView list = (PowerRecyclerView) detail.findViewById(R.id.power_recyclerview);

        // The header and the two answers, the most liked first.
        ServerRule.waitFor(() -> list.getRecyclerView().getAdapter() != null
                && list.getRecyclerView().getAdapter().getItemCount() == 3);
        // The list must be measured and laid out before its rows have real positions; until then
        // getTop and the order check mean nothing.
        layout(detail);
        assertNotNull(find(list, "周末去哪里爬山比较好？"));
        assertNotNull(find(list, "2 个回答"));
        View first = find(list, "西山，早上去人少");
        View second = find(list, "香山也不错");
        // getTop() >= 0 shows the first answer's row is laid out within the list; the adapter
        // positions check that it comes before the second.
        assertTrue(first.getTop() >= 0 && position(list, first) < position(list, second));
        // The first answer's two comments are counted on its row.
        assertNotNull(find(list.getRecyclerView().findContainingItemView(first), "2 评论"));

        // Answering from the input bar.
        EditText input = (EditText) detail.findViewById(R.id.etInput);
        input.setText("凤凰岭，路好走");
        // Runs the main-thread work that setText queued before the send button is clicked.
        ShadowLooper.idleMainLooper();
        detail.findViewById(R.id.send).performClick();
        // Four items: the header and three answers, one more than before.
        ServerRule.waitFor(() -> list.getRecyclerView().getAdapter().getItemCount() == 4);
        layout(detail);
        assertNotNull(find(list, "凤凰岭，路好走"));
        assertNotNull(find(list, "3 个回答"));
        // The state is read under its own lock, so the answers array does not change during the
        // loop.
        synchronized (server.server().state()) {
            JsonObject stored = null;
            for (JsonElement element : server.server().state().array("answers")) {
                // Matches the answer by its exact text; if several matched, the last one would be
                // kept.
                if ("凤凰岭，路好走".equals(element.getAsJsonObject().get("content").getAsString())) {
                    stored = element.getAsJsonObject();
                }
            }
            assertNotNull(stored);
            assertEquals(8001, stored.get("qid").getAsLong());
            assertEquals(1001, stored.get("mid").getAsLong());
        }
    }

    @Test
    public void aGoneQuestionClosesOnlyItsOwnPage() throws Exception {
        AccountManager.getPreferences().edit().putLong("account_mid", 1001).putBoolean("ageselected", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QuestionDetailActivity.launchById(main, 8001, 0);
        QuestionDetailActivity open = Robolectric.buildActivity(QuestionDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PowerRecyclerView list = (PowerRecyclerView) open.findViewById(R.id.power_recyclerview);
        // More than one item means at least one answer has arrived after the header, so the first
        // page has loaded.
        ServerRule.waitFor(() -> list.getRecyclerView().getAdapter() != null
                && list.getRecyclerView().getAdapter().getItemCount() > 1);

        // A question the server no longer has closes its page, and the other question stays open.
        QuestionDetailActivity.launchById(main, 8999, 0);
        QuestionDetailActivity gone = Robolectric.buildActivity(QuestionDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The test expects the server not to know question 8999, so this page finishes, while the
        // page for 8001 must stay open.
        ServerRule.waitFor(gone::isFinishing);
        assertTrue(!open.isFinishing());
    }

    private static void layout(QuestionDetailActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4500, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4500);
        ShadowLooper.idleMainLooper();
    }

    private static int position(PowerRecyclerView list, View view) {
        // Maps a view inside a row to the row's adapter position; an answer's row is found from
        // its text view.
        return list.getRecyclerView().getChildAdapterPosition(list.getRecyclerView().findContainingItemView(view));
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string; it
     * returns null when none does, which the assertNotNull calls report as a failure.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
