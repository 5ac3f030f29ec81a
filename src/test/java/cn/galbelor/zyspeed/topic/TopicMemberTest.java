/*
 * Drives the topic members screen end to end against the rule's server. Member 1003 opens topic 1
 * from the home feed, and the detail's cover opens the member list. The test then checks the
 * header, the section titles in order, the member names, the contributor line, the escort slots,
 * and that tapping a name starts a profile. The class rule seeds the server state once, before any
 * screen is built, so both member counts the test reads already include member 1003.
 */
package cn.galbelor.zyspeed.topic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.topic.TopicMemberActivity;

import com.google.gson.JsonArray;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The topic's members, from its header: the masters, admins, escorts, contributors and
 * the other members in their sections, as the server holds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class TopicMemberTest {
    // Member 1003 follows topic 1 too, so it has a member besides its master.
    @ClassRule
    public static ServerRule server = new ServerRule(state -> {
        // JsonObject.add replaces any existing follow_topics, so member 1003 follows exactly topic
        // 1 from here on.
        JsonArray followed = new JsonArray();
        followed.add(1);
        state.member(1003).add("follow_topics", followed);
    });

    @Test
    public void membersInSections() throws Exception {
        TopicDetailActivity detail = Topics.openFromFeed(1003);
        // The count of 2 (the master plus member 1003 from the seed) is checked on the detail
        // first; the same text is expected again in the member list's header.
        ServerRule.waitFor(() -> "2 笑友".equals(Topics.text(detail, R.id.tvMemberCount)));

        detail.findViewById(R.id.sdvCoverLayout).performClick();
        // getNextStartedActivity returns the intent the cover's click started; Topics.start
        // asserts that it names TopicMemberActivity before building it.
        TopicMemberActivity members = Topics.start(shadowOf(detail).getNextStartedActivity(), TopicMemberActivity.class);
        RecyclerView list = (RecyclerView) members.findViewById(R.id.list_member);
        // The adapter's count of 12 is awaited rather than the child count, so every item,
        // including the header and section titles, has arrived before any assertion.
        ServerRule.waitFor(() -> list.getAdapter().getItemCount() == 12);

        // The header, then each section's title and its members.
        assertEquals("每日一笑", Topics.text(list.getChildAt(0), R.id.tvTopicName));
        assertEquals("2 笑友", Topics.text(list.getChildAt(0), R.id.tvMore));
        assertEquals("每天笑一笑，烦恼全忘掉", Topics.text(list.getChildAt(0), R.id.tvTopicBrief));
        // texts reads only laid-out, visible children in list order; the tall screen set in
        // @Config gives the list room to lay its rows out.
        assertEquals(Arrays.asList("大话事人", "小话事人", "护卫队", "话题贡献者", "成员"),
                Topics.texts(list, R.id.title_type_text));
        // The same name twice means one member is listed under two sections; the order follows the
        // sections above.
        assertEquals(Arrays.asList("小鹿", "阿木", "大橙", "大橙"), Topics.texts(list, R.id.tv_memeber_name));
        // Only one row shows a visible contributor line, since texts skips views that are not
        // VISIBLE.
        assertEquals(Arrays.asList("贡献了 3 个热门帖子"), Topics.texts(list, R.id.tv_topic_num));
        // The escorts row is picked by position, so any item added above it shifts this index.
        View escorts = list.getChildAt(6);
        assertEquals(View.VISIBLE, escorts.findViewById(R.id.escort_list).getVisibility());
        assertEquals(View.VISIBLE, escorts.findViewById(R.id.escort_1).getVisibility());
        assertEquals(View.VISIBLE, escorts.findViewById(R.id.escort_2).getVisibility());
        // With two escorts the third slot is GONE, not INVISIBLE, so it takes no room in the row.
        assertEquals(View.GONE, escorts.findViewById(R.id.escort_3).getVisibility());

        // A member opens their profile.
        Topics.row(list, R.id.tv_memeber_name, "阿木").performClick();
        // The profile intent carries the member id as a long under "mid"; the default of 0 would
        // show if the extra were absent.
        assertEquals(1002, shadowOf(members).getNextStartedActivity().getLongExtra("mid", 0));
    }
}
