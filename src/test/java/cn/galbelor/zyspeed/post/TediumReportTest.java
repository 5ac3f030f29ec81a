/*
 * Uses the share sheets of two posts: "不喜欢" on post 5001 picks a reason and the post leaves the
 * feed, "举报" on post 5002 files a report with a reason and a text. Each dialog is taken as the
 * latest one shown and its reasons are read by building rows from the adapter; the server's
 * tediums and reports records are read by their last entry.
 */
package cn.galbelor.zyspeed.post;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * "not interested" in a post: the reasons (the post's own, then the configured ones), the
 * server records the one picked and the post leaves the feed; reporting a post: reasons and text,
 * which the server records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class TediumReportTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void notInterestedAndReport() throws Exception {
        Feed.signIn(1001);
        Server state = new Server(server.server().state());
        Feed feed = new Feed();

        feed.post("今天的晚霞好看吗").findViewById(R.id.operate_share).performClick();
        Feed.idle();
        Feed.tap(feed.sheet(), "不喜欢");
        Dialog tedium = ShadowDialog.getLatestDialog();
        ListView reasons = (ListView) tedium.findViewById(R.id.lvContent);
        // Idles before counting, so reasons filled in after the dialog shows are in the adapter.
        Feed.idle();
        // Four reasons: the post's author and topic first, then the configured ones starting with
        // "看过了".
        assertEquals(4, reasons.getAdapter().getCount());
        assertEquals("不喜欢：作者：大橙", text(reasons.getAdapter().getView(0, null, reasons)));
        assertEquals("不喜欢：话题：每日一笑", text(reasons.getAdapter().getView(1, null, reasons)));
        assertEquals("看过了", text(reasons.getAdapter().getView(2, null, reasons)));
        // The clicked view is a fresh unattached row from the adapter; position and id 0 pick the
        // author reason.
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        // Both checks: the row gone from the layout and the post gone from the adapter's data,
        // which texts reads.
        ServerRule.waitFor(() -> feed.post("今天的晚霞好看吗") == null && !feed.texts().contains("今天的晚霞好看吗"));
        assertFalse(tedium.isShowing());
        assertEquals("将减少此类内容推荐", ShadowToast.getTextOfLatestToast());
        JsonObject recorded = state.last("tediums");
        assertEquals(5001, recorded.get("pid").getAsLong());
        assertEquals(1001, recorded.get("mid").getAsLong());
        // The picked reason reaches the server as its id in string form.
        assertEquals("101003", recorded.getAsJsonArray("reasons").get(0).getAsString());

        // Report: a reason ticked and a text typed.
        feed.post("猫主子又把杯子推下去了").findViewById(R.id.operate_share).performClick();
        Feed.idle();
        Feed.tap(feed.sheet(), "举报");
        Dialog report = ShadowDialog.getLatestDialog();
        ListView reportReasons = (ListView) report.findViewById(R.id.lvContent);
        Feed.idle();
        assertEquals("与话题无关：萌宠", text(reportReasons.getAdapter().getView(1, null, reportReasons)));
        // Nothing picked: refused, the dialog stays.
        report.findViewById(R.id.tvConfirm).performClick();
        assertEquals("请选择一个屏蔽理由", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isShowing());
        // Row 1: outside touch mode, as here, the list's keyboard selection sits on row 0, which
        // its tick would read as ticked.
        reportReasons.performItemClick(reportReasons.getChildAt(1), 1, 1);
        ((EditText) report.findViewById(R.id.dialog_edittext)).setText("标题党");
        report.findViewById(R.id.tvConfirm).performClick();
        ServerRule.waitFor(() -> state.last("reports") != null);
        JsonObject filed = state.last("reports");
        assertEquals("post", filed.get("type").getAsString());
        assertEquals(5002, filed.get("id").getAsLong());
        // The reasons are compared as serialized JSON, so their order, count and string form must
        // all match.
        assertEquals("[\"2\",\"5\"]", filed.getAsJsonArray("reasons").toString());
        assertEquals("标题党", filed.get("content").getAsString());
        assertEquals(1001, filed.get("reporter").getAsLong());
        ServerRule.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(report.isShowing());
        // A successful report also closes the dialog and leaves no share sheet on the main screen.
        assertNull(feed.sheet());
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tvContent)).getText().toString();
    }
}
