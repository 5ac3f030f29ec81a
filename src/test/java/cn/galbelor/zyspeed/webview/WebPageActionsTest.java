/*
 * Calls the page's bridge methods one after another on a single WebActivity. Each call goes
 * through WebPages.call with a method name and a JSON argument, and the test checks both the JSON
 * answer and the app state the call changed. The steps share the activity and the VoicePlayer
 * singleton, so order matters: closeWindow comes last because it finishes the activity.
 */
package cn.galbelor.zyspeed.webview;

import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.galbelor.zyspeed.ServerRule;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.VoicePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The page's actions on the app: full screen on and off, stopping the voice that plays, the
 * sign-in (the QQ stand-in answers not installed), binding Alipay (its stand-in answers that the
 * user cancelled), and closing the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageActionsTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void pageTogglesFullscreenStopsAudioSignsInBindsAlipayAndCloses() throws Exception {
        WebActivity activity = WebPages.open(WebPages.BASE + "jsapi.html").get();
        WebView webView = WebPages.webView(activity);
        // Used as a mask, so the checks look at this one window flag only.
        int fullscreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // requestFullscreen toggles: the first call turns it on and hides the nav bar, the same
        // call again turns it off, and "fullscreen" in the answer gives the new state.
        assertTrue(WebPages.call(webView, "requestFullscreen", "{}").getBoolean("fullscreen"));
        assertEquals(View.GONE, activity.navBar.getVisibility());
        assertEquals(fullscreenFlag, activity.getWindow().getAttributes().flags & fullscreenFlag);
        assertFalse(WebPages.call(webView, "requestFullscreen", "{}").getBoolean("fullscreen"));
        assertEquals(View.VISIBLE, activity.navBar.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & fullscreenFlag);

        VoicePlayer voice = VoicePlayer.getInstance();
        // The player is given a URL before start; its state then goes from 1 to 0 across
        // stopAudio, whose answer is the empty object.
        voice.getPlayback().url = "http://127.0.0.1/voice/1.mp3";
        voice.start();
        assertEquals(1, voice.getPlayback().state);
        assertEquals("{}", WebPages.call(webView, "stopAudio", "{}").toString());
        assertEquals(0, voice.getPlayback().state);
        assertFalse(voice.isPlaying());

        JSONObject login = WebPages.call(webView, "login", "{\"platform\":\"qq\"}");
        // A failed sign-in answers with ret -1 and a message.
        assertEquals(-1, login.getInt("ret"));
        assertEquals("未安装QQ", login.getString("msg"));

        JSONObject alipay = WebPages.call(webView, "bindAliPay",
                "{\"auth_info\":\"app_id=2021000000000001&method=alipay.open.auth.sdk.code.get&scope=kuaijie\"}");
        // The result status comes back as a string; a call without auth_info gets ret -1 instead.
        assertEquals("6001", alipay.getString("resultStatus"));
        assertEquals(-1, WebPages.call(webView, "bindAliPay", "{}").getInt("ret"));

        // isFinishing is checked before the call, so the change comes from closeWindow.
        assertFalse(activity.isFinishing());
        assertEquals("{}", WebPages.call(webView, "closeWindow", "{}").toString());
        assertTrue(activity.isFinishing());
    }
}
