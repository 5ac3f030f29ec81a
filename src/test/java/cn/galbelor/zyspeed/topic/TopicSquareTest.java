/*
 * Covers the home page's followed-topics tab and the screens it opens. Each test signs in a
 * different member, switches to the tab, then taps the header's square entry, the subscribe entry
 * or the list's last row. It then checks the started intent and the list the next screen loads
 * from the rule's server. next() reads intents from the application's shadow, so a screen started
 * by any activity is seen, and each call consumes one intent. The server state lasts for the whole
 * class, and the two tests that change follows each use their own member (1001 and 1004).
 */
package cn.galbelor.zyspeed.topic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.home.Home;
import cn.galbelor.zyspeed.ui.home.topic.subscribe.TopicSubscribeActivity;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.topic.topicsquare.TopicSquareActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 3 of the topic square, from the home page's followed-topics tab: the header's entry
 * lists all topics for a member who follows none and a row opens its topic; subscribing lists the
 * topics not followed, and following one on its page takes it off; the footer opens the square
 * at the followed topics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class TopicSquareTest {
    /**
     * No seed here, so every test starts from the server's default state.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void squareListsAllTopicsAndOpensOne() throws Exception {
        // Member 1003's tab; the square entry sits in the first child, the header.
        topicTab(1003).getChildAt(0).findViewById(R.id.topic).performClick();
        Intent intent = next();
        // Category 0 opens the square on all topics; the -1 default tells a missing extra apart
        // from 0.
        assertEquals(0, intent.getLongExtra("category", -1));
        TopicSquareActivity square = Topics.start(intent, TopicSquareActivity.class);
        RecyclerView list = (RecyclerView) square.findViewById(R.id.recycler_view);
        // Three laid-out rows, one for each topic on the server.
        ServerRule.waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("每日一笑", "萌宠", "美食"), Topics.texts(list, R.id.topic_title_tv));

        // row throws an AssertionError when no laid-out row shows that title.
        Topics.row(list, R.id.topic_title_tv, "美食").performClick();
        Intent detail = next();
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Topic 3 is the tapped topic, and "from" names the entry point that opened the detail.
        assertEquals(3, detail.getLongExtra("topic_id", 0));
        assertEquals("index-topic", detail.getStringExtra("from"));
    }

    @Test
    public void subscribingListsTopicsNotFollowed() throws Exception {
        // For member 1001 only topic 3 is unfollowed, so the subscribe list has a single row.
        topicTab(1001).getChildAt(0).findViewById(R.id.subscribe_topic).performClick();
        // The controller is kept, not just the activity, so the subscribe screen can be paused and
        // resumed around the visit to the detail.
        ActivityController<TopicSubscribeActivity> subscribe = Robolectric.buildActivity(TopicSubscribeActivity.class, next()).setup();
        Topics.idle();
        RecyclerView list = (RecyclerView) subscribe.get().findViewById(R.id.recycler_view);
        ServerRule.waitFor(() -> list.getChildCount() == 1);
        assertEquals(Collections.singletonList("美食"), Topics.texts(list, R.id.topic_title_tv));

        list.getChildAt(0).performClick();
        // The subscribe screen is paused while the detail is in front; the list is checked to
        // empty only after the resume below.
        subscribe.pause();
        TopicDetailActivity detail = Topics.start(next(), TopicDetailActivity.class);
        View follow = detail.findViewById(R.id.ivFollow);
        ServerRule.waitFor(() -> follow.getVisibility() == View.VISIBLE);
        follow.performClick();
        // Waiting for the selected state before resuming puts the follow in place before the
        // subscribe screen comes back.
        ServerRule.waitFor(follow::isSelected);
        subscribe.resume();
        ServerRule.waitFor(() -> list.getAdapter().getItemCount() == 0);
        // Checks the server's own state as well as the screen: topic 3 is now in member 1001's
        // follow_topics.
        assertTrue(server.server().state().member(1001).getAsJsonArray("follow_topics").contains(new JsonPrimitive(3)));
    }

    @Test
    public void footerOpensTheFollowedTopics() throws Exception {
        // The tab loads first, and the follow below is written to the server only afterwards, so
        // only the square opened from the footer can show it.
        RecyclerView feed = topicTab(1004);
        // Followed meanwhile, elsewhere.
        JsonArray followed = new JsonArray();
        followed.add(2);
        server.server().state().member(1004).add("follow_topics", followed);
        // The footer is the list's last laid-out child.
        feed.getChildAt(feed.getChildCount() - 1).performClick();
        Intent intent = next();
        // Category 1001 opens the square on the member's followed topics rather than on all of
        // them.
        assertEquals(1001, intent.getLongExtra("category", -1));
        TopicSquareActivity square = Topics.start(intent, TopicSquareActivity.class);
        RecyclerView list = (RecyclerView) square.findViewById(R.id.recycler_view);
        // One row: topic 2, the follow added just above.
        ServerRule.waitFor(() -> list.getChildCount() == 1);
        assertEquals(Collections.singletonList("萌宠"), Topics.texts(list, R.id.topic_title_tv));
    }

    /** The followed-topics tab's list, on the main screen signed in as the member. */
    private static RecyclerView topicTab(long mid) throws Exception {
        // Signs the member in through the account preferences and also sets the ageselected flag;
        // commit writes synchronously, so the values are stored before Home starts.
        AccountManager.getPreferences().edit().putLong("account_mid", mid).putBoolean("ageselected", true).commit();
        Home home = new Home();
        // Index 3 is the followed-topics tab.
        home.tab(3).performClick();
        Home.idle();
        RecyclerView feed = home.currentList();
        // More than two children, so the header at index 0 and the last child that the tests tap
        // are both laid out.
        ServerRule.waitFor(() -> feed.getChildCount() > 2);
        return feed;
    }

    /**
     * Returns and consumes the next intent started anywhere in the app, or null once none is left.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
