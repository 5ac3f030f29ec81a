/*
 * Helpers shared by the web tests. open builds WebActivity from the intent that linkIntent
 * records, waits for either kind of load, and reports the page as finished; webView pulls the
 * WebView out of the screen's container. call and callForText send one bridge message through
 * prompt. They then wait for the app's evaluated answer script carrying the message's callback id
 * and cut the answer out of it.
 */
package cn.galbelor.zyspeed.webview;

import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;

import com.izuiyou.webview.WebRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the web screen as a user and a page would: opens a page with the intent the app's links
 * send, waits until the page from stubs/server is in the web view and has loaded, and makes the
 * page's JS bridge calls (the prompts the bridge's script sends), reading each answer from the
 * script the app runs in the page. Robolectric's WebView runs no JavaScript, so the test plays
 * the page's script.
 */
class WebPages {
    /**
     * Host and path the pages are opened under; networkTestInfo's api_host is expected to be this
     * host.
     */
    static final String BASE = "http://127.0.0.1/h5/";

    /**
     * Source of callback ids; it only grows, so no two calls made while the class is loaded share
     * an id.
     */
    private static int seq;

    /**
     * The screen's intent for url, as WebActivity.open sends it from a link.
     */
    static Intent linkIntent(String title, String url) {
        WebActivity.open(RuntimeEnvironment.getApplication(), WebRequest.create(title, url));
        // The intent is read back from the application's record of started activities, so the test
        // gets exactly what WebActivity.open sent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Opens url in the web screen and waits until its page has loaded.
     */
    static ActivityController<WebActivity> open(String url) throws Exception {
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, linkIntent("", url)).setup();
        WebView webView = webView(controller.get());
        final ShadowWebView web = shadowOf(webView);
        // Either load counts: served pages come through loadDataWithBaseURL, and a page the server
        // lacks comes through loadUrl.
        ServerRule.waitFor(() -> web.getLastLoadDataWithBaseURL() != null || web.getLastLoadedUrl() != null);
        // The web view has the page: it tells its client the page has finished.
        web.getWebViewClient().onPageFinished(webView, url);
        return controller;
    }

    static WebView webView(WebActivity activity) {
        // The web view is the first child of the web_container frame.
        return (WebView) ((FrameLayout) activity.findViewById(R.id.web_container)).getChildAt(0);
    }

    /**
     * The page's call of api with params (JSON text), and the answer its callback gets.
     */
    static JSONObject call(WebView webView, String api, String params) throws Exception {
        return new JSONObject(callForText(webView, api, params));
    }

    static String callForText(WebView webView, String api, String params) throws Exception {
        final String id = "cb" + (++seq);
        // params is inserted as raw JSON text. For a first call of getDeviceInfo with {} the id is
        // cb1 and the message is zyjsbridge:{"api":"getDeviceInfo","params":{},"callback":"cb1"}.
        String message = "zyjsbridge:{\"api\":\"" + api + "\",\"params\":" + params + ",\"callback\":\"" + id + "\"}";
        assertTrue(prompt(webView, message));
        final ShadowWebView web = shadowOf(webView);
        // Only the latest evaluated script is checked, and waiting ends once it carries this
        // call's id.
        ServerRule.waitFor(() -> web.getLastEvaluatedJavascript().contains("_answer(\"" + id + "\""));
        String script = web.getLastEvaluatedJavascript();
        // Takes the text between the first _answer( and the last ')'. For _answer("cb1","{...}")
        // the args are "cb1","{...}", which are read as a JSON array whose second element is the
        // answer.
        String args = script.substring(script.indexOf("_answer(") + "_answer(".length(), script.lastIndexOf(')'));
        return new JSONArray("[" + args + "]").getString(1);
    }

    /**
     * A prompt from the page's script; true when the app took it.
     */
    static boolean prompt(WebView webView, String message) {
        // The receiver ignores the result; answers are read from the evaluated script instead.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        // Calls the chrome client's onJsPrompt as the web view would, with the view's current URL
        // and an empty default value; its return value tells whether the app handled the prompt.
        return shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, "", result);
    }
}
