/*
 * Shares post 5001 as member 1001 through the sheet's WeChat, QQ and in-app options, then shares a
 * comment from the post's detail screen. Every share first reopens the sheet, since tapping an
 * option dismisses it, and each started screen is taken from the queue with Feed.started. The
 * server's shares array is read through the shares helper, which keeps only the latest record for
 * a target.
 */
package cn.galbelor.zyspeed.post;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.post.postdetail.PostDetailActivity;
import cn.galbelor.zyspeed.ui.share.InsideShareActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ShareBottomSheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sharing a post and a comment: the share sheet's platforms go to their handlers (WeChat
 * through its SDK, QQ through its stand-in; neither app is installed here), the in-app share
 * screen sends the post to a member, and the server records each share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class ShareTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void sharePostAndComment() throws Exception {
        Feed.signIn(1001);
        Server state = new Server(server.server().state());
        Feed feed = new Feed();
        View post = feed.post("今天的晚霞好看吗");

        // The sheet: the platforms, then the post's own options.
        post.findViewById(R.id.operate_share).performClick();
        Feed.idle();
        ShareBottomSheet sheet = feed.sheet();
        ViewGroup platforms = (ViewGroup) sheet.findViewById(R.id.first_option_container);
        // Exactly seven platforms, each then found by its shown label.
        assertEquals(7, platforms.getChildCount());
        for (String label : new String[]{"站内右友", "QQ空间", "QQ", "朋友圈", "微信好友", "微博", "复制链接"}) {
            assertNotNull(label, Feed.find(platforms, label));
        }
        assertNotNull(Feed.find(sheet.findViewById(R.id.second_option_container), "收藏"));

        // WeChat: the SDK finds no WeChat app; the share is recorded.
        Feed.tap(sheet, "微信好友");
        // Feed.tap let the dismissal run, so no sheet remains on the main screen.
        assertNull(feed.sheet());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        ServerRule.waitFor(() -> shares(state, "weixin") != null);
        // A post share carries rid 0, while the comment's share at the end carries 7201; the
        // post's share count then reads 1.
        assertEquals(0, shares(state, "weixin").get("rid").getAsLong());
        assertEquals(1, state.find("posts", 5001).get("share").getAsInt());

        // QQ: the stand-in answers as without the app.
        post.findViewById(R.id.operate_share).performClick();
        Feed.idle();
        Feed.tap(feed.sheet(), "QQ");
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());

        // In the app: the members followed, and the post sent to one of them.
        post.findViewById(R.id.operate_share).performClick();
        Feed.idle();
        Feed.tap(feed.sheet(), "站内右友");
        // The tap starts the in-app share screen; started fails unless that is the next queued
        // start.
        InsideShareActivity inside = Feed.started(InsideShareActivity.class);
        RecyclerView members = Feed.rows(inside);
        ServerRule.waitFor(() -> Feed.row(members, "大橙") != null);
        Feed.row(members, "大橙").performClick();
        ServerRule.waitFor(() -> shares(state, "inside") != null);
        JsonObject sent = shares(state, "inside");
        // The record names the receiver 1003, picked through the row labelled 大橙, with the post id
        // as sid and the sender as from_mid.
        assertEquals(1003, sent.get("to").getAsLong());
        assertEquals(5001, sent.get("sid").getAsLong());
        assertEquals(1001, sent.get("from_mid").getAsLong());
        assertEquals("今天的晚霞好看吗", sent.getAsJsonObject("content").get("content").getAsString());
        // The screen finishes on success, and its toast is checked only after that.
        ServerRule.waitFor(inside::isFinishing);
        assertEquals("已分享给大橙", ShadowToast.getTextOfLatestToast());

        // A comment: its sheet asks to confirm a platform share, then the comment is shared.
        post.performClick();
        PostDetailActivity detail = Feed.started(PostDetailActivity.class);
        RecyclerView comments = Feed.rows(detail);
        ServerRule.waitFor(() -> Feed.row(comments, "哈哈哈太美了") != null);
        // A long press on the comment row opens the comment's own sheet, which offers copying and
        // reporting next to the platforms.
        Feed.row(comments, "哈哈哈太美了").performLongClick();
        Feed.idle();
        ShareBottomSheet commentSheet = (ShareBottomSheet) detail.findViewById(R.id.sd_bottom_sheet);
        assertNotNull(Feed.find(commentSheet, "复制文字"));
        assertNotNull(Feed.find(commentSheet, "举报"));
        Feed.tap(commentSheet, "微信好友");
        // A platform share of a comment first shows a confirm dialog; only its confirm button goes
        // on to WeChat.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_share_confirm).performClick();
        Feed.idle();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // shares returns the newest weixin record, so this waits past the post's earlier record
        // with rid 0 until one with rid 7201 arrives.
        ServerRule.waitFor(() -> {
            JsonObject share = shares(state, "weixin");
            return share != null && share.get("rid").getAsLong() == 7201;
        });
    }

    /** The last share recorded to that target, or null. */
    private static JsonObject shares(Server state, String target) {
        // Scans a copy of shares and keeps overwriting found, so the last matching record wins;
        // null when none match.
        JsonObject found = null;
        for (JsonElement element : state.array("shares")) {
            if (target.equals(element.getAsJsonObject().get("target").getAsString())) {
                found = element.getAsJsonObject();
            }
        }
        return found;
    }
}
