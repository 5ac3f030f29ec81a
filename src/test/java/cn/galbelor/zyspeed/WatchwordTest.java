/*
 * Puts text on the system clipboard, brings the main screen up and waits for the alert the
 * server's answer to a watchword shows. One test checks the alert's texts, that the clipboard is
 * emptied and that confirming opens the web screen at the activity's URL. The other feeds texts
 * that must show nothing, each followed by the valid watchword, so every round shows the earlier
 * text was let go without an alert.
 */
package cn.galbelor.zyspeed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.galbelor.zyspeed.ui.home.MainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A watchword copied outside the app, checked with the server when the main screen comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchwordTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static void copy(String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText(null, text));
    }

    private static String clip() {
        // String.valueOf turns the item's CharSequence into a String for assertEquals, and a null
        // text into "null".
        return String.valueOf(clipboard().getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void validWatchwordShowsItsAlertWhichOpensItsUrl() throws Exception {
        copy("复制这段话→_→春节红包→_→打开最右");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = controller.get();
        // setup() runs create, start and resume; the server's answer comes back later, so the
        // dialog is waited for.
        ServerRule.waitFor(() -> main.findViewById(R.id.view_alert_dlg) != null);
        assertEquals("新春红包活动", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals("好友邀请你一起领新春红包", ((TextView) main.findViewById(R.id.textMessage)).getText().toString());
        assertEquals("去看看", ((TextView) main.findViewById(R.id.tvConfirm)).getText().toString());
        // The clipboard is cleared, so the watchword is not looked up again.
        assertEquals("", clip());

        main.findViewById(R.id.tvConfirm).performClick();
        // Confirming dismisses the alert before the started web screen is checked.
        assertNull(main.findViewById(R.id.view_alert_dlg));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals("cn.galbelor.zyspeed.webview.WebActivity", web.getComponent().getClassName());
        // The URL is read from the started intent through AboutTest's webRequest helper.
        assertEquals("https://h5.host.example/activity/spring", AboutTest.webRequest(web).url);
    }

    @Test
    public void otherTextAndUnknownOrEndedWatchwordsShowNothing() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = controller.get();
        String[] texts = {"最右→_→春节红包", "复制这段话→_→没有这个→_→打开最右", "复制这段话→_→旧活动→_→打开最右"};
        for (String text : texts) {
            copy(text);
            // Pausing and resuming brings the main screen up again, which is when the clipboard is
            // checked.
            controller.pause().resume();
            // Once the text is let go, a valid watchword copied next is looked up and shows; the
            // other text showed nothing.
            copy("复制这段话→_→春节红包→_→打开最右");
            ServerRule.waitFor(() -> {
                // Each poll brings the screen up again, so the watchword is checked again until
                // the alert appears.
                controller.pause().resume();
                return main.findViewById(R.id.view_alert_dlg) != null;
            });
            assertEquals("新春红包活动", ((TextView) main.findViewById(R.id.title)).getText().toString());
            // Cancelling closes the alert and opens nothing, so the next round starts with no
            // dialog.
            main.findViewById(R.id.vCancel).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
