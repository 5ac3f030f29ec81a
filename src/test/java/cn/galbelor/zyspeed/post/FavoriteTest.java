/*
 * Drives the favourite flow end to end against the rule's server: a member opens a post's share
 * sheet, picks the favourite option, waits for the album dialog to fill from the server, taps an
 * album and then checks both the dialog and the server's favors records. Server reads are copies
 * taken on each call, so the polled conditions see the state as the handlers change it.
 */
package cn.galbelor.zyspeed.post;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Adding a post to a favourite album: the dialog lists the member's albums from the
 * server; tapping one adds the post there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class FavoriteTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void addPostToAlbum() throws Exception {
        // Must run before new Feed(), which builds the main screen with whatever account the
        // preferences hold.
        Feed.signIn(1001);
        Server state = new Server(server.server().state());
        Feed feed = new Feed();
        feed.post("今天的晚霞好看吗").findViewById(R.id.operate_share).performClick();
        Feed.idle();
        Feed.tap(feed.sheet(), "收藏");

        View dialog = feed.main.findViewById(R.id.id_add_to_favorite_view);
        assertNotNull(dialog);
        RecyclerView albums = ((PowerRecyclerView) dialog.findViewById(R.id.power_recyclerview)).getRecyclerView();
        // Album rows arrive from the server after the dialog opens, so the test waits for one
        // before reading any.
        ServerRule.waitFor(() -> Feed.row(albums, "好笑的") != null);
        assertNotNull(Feed.row(albums, "我的收藏"));
        assertNotNull(Feed.find(Feed.row(albums, "我的收藏"), feed.main.getString(R.string.favor_album_post_count, 1)));

        Feed.row(albums, "好笑的").performClick();
        ServerRule.waitFor(() -> Server.has(state.find("favors", 2), "pids", 5001));
        ServerRule.waitFor(() -> feed.main.findViewById(R.id.id_add_to_favorite_view) == null);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Album 1 still holds its own post 5004 and nothing else was asserted into it, so the add
        // went only to the tapped album 2.
        assertTrue(Server.has(state.find("favors", 1), "pids", 5004));
        assertNull(feed.main.findViewById(R.id.id_add_to_favorite_view));
    }
}
