/*
 * Signs in member 1002, opens topic 1 from the home feed and goes through the admin's management
 * screen. The test waits for the nav bar's option text to show, then taps it to start
 * TopicSubAdminManageActivity. From there it checks the management texts, the review entry's
 * intent to the web page, and the reported posts list. It ends by reading the static count
 * TopicDetailActivity keeps of reported posts.
 */
package cn.galbelor.zyspeed.topic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.topic.ReportedPostActivity;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.topic.TopicSubAdminManageActivity;

import com.izuiyou.webview.WebRequest;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An admin (member 1002 in topic 1): the admin's management shows the review task and the count
 * of reported posts from the server; the review entry opens the review page, the count the
 * reported posts under their counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class TopicSubAdminTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void reviewAndReportedPosts() throws Exception {
        TopicDetailActivity detail = Topics.openFromFeed(1002);
        // The tap below happens only after the option text has become visible.
        ServerRule.waitFor(() -> detail.navBar.getOptionText().getVisibility() == View.VISIBLE);
        detail.navBar.getOptionText().performClick();
        TopicSubAdminManageActivity manage = Topics.start(shadowOf(detail).getNextStartedActivity(),
                TopicSubAdminManageActivity.class);
        // The report count becoming visible marks the management data as shown; the texts asserted
        // next come from that same screen state.
        ServerRule.waitFor(() -> manage.findViewById(R.id.reported_post_num).getVisibility() == View.VISIBLE);
        assertEquals("每日一笑", Topics.text(manage, R.id.tv_topic_name));
        assertEquals("2", Topics.text(manage, R.id.reported_post_num));
        assertEquals("今日待审 3 条", Topics.text(manage, R.id.check_status_tv));
        assertEquals(View.VISIBLE, manage.findViewById(R.id.layout_manage_check_wrap).getVisibility());

        // The review entry: the topic's review page for this admin.
        manage.findViewById(R.id.layout_manage_check_wrap).performClick();
        Intent web = shadowOf(manage).getNextStartedActivity();
        assertEquals("cn.galbelor.zyspeed.webview.WebActivity", web.getComponent().getClassName());
        // webRequest finds the request among the extras whatever its key; the URL holds topic id 1
        // and the admin's member id 1002.
        assertEquals("https://h5.host.example/hybrid/topic/1/manager/1002/examine", webRequest(web).url);

        // The reported posts, most reported first, under the counts.
        manage.findViewById(R.id.layout_manage_report_wrap).performClick();
        ReportedPostActivity reported = Topics.start(shadowOf(manage).getNextStartedActivity(), ReportedPostActivity.class);
        RecyclerView list = (RecyclerView) reported.findViewById(R.id.reported_post_list);
        // The adapter holds four items, but texts finds only two post contents among the laid-out
        // rows; the other rows show no visible post_content.
        ServerRule.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // The first child carries the counts of the most reported post.
        assertEquals("2", Topics.text(list.getChildAt(0), R.id.post_report_count));
        assertEquals("12", Topics.text(list.getChildAt(0), R.id.proc_count));
        assertEquals(Arrays.asList("这个冷笑话你听过吗", "一口气看完了这部剧"), Topics.texts(list, R.id.post_content));
        // post_report_count is a static field, so it outlives the activity; it matches the count
        // of 2 shown on the management screen.
        assertEquals(2, TopicDetailActivity.post_report_count);
    }

    /**
     * Scans every extra by value, since the key of the request is not fixed here; a missing
     * request fails with an AssertionError that shows the intent.
     */
    private static WebRequest webRequest(Intent intent) {
        for (String key : intent.getExtras().keySet()) {
            if (intent.getExtras().get(key) instanceof WebRequest) {
                return (WebRequest) intent.getExtras().get(key);
            }
        }
        throw new AssertionError("no WebRequest in " + intent);
    }
}
