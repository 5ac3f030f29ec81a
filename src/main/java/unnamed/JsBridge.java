/*
 * handlePrompt parses a page's call, picks the handler registered under its api name and gives it
 * a JsCallback that routes the answer through answer. answer moves to the main thread, since the
 * WebView is driven there, and calls the page's ZYJSBridge._answer with the callback id. The
 * handler map is fixed when the bridge is built. inject must come before the page issues calls,
 * and injectScript must run again after each page load, because every new page starts without the
 * script.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The JS bridge of a web view. When a page has loaded it gets a script (this bridge's version)
 * that defines {@code ZYJSBridge.call(api, params, callback)} and fires "ZYJSBridgeReady"; a call
 * reaches the app as a prompt "zyjsbridge:{"api":..,"params":..,"callback":..}", which
 * JsChromeClient hands to handlePrompt. The handler registered for the API answers, and the answer
 * goes back to the page's callback as JSON. "checkJsApi" is always there (JsApiWhitelist); a call
 * to an API without a handler is refused with {"ret":-1,"msg":...}.
 */
public class JsBridge {
    public static final String PROMPT_PREFIX = "zyjsbridge:";

    private static final String TAG = "JsBridge";

    /**
     * The window.ZYJSBridge guard keeps a second injection on the same page from replacing the
     * pending callbacks. Ids run cb1, cb2 and so on, and each callback is deleted when it is
     * answered, so each is called at most once. An id is sent even without a callback; its answer
     * then finds nothing. String.format fills %s with the version, so the script must hold no
     * other % signs.
     */
    private static final String SCRIPT = "(function(){if(window.ZYJSBridge){return;}"
            + "var seq=0,callbacks={};"
            + "window.ZYJSBridge={version:'%s',"
            + "call:function(api,params,callback){var id='cb'+(++seq);if(callback){callbacks[id]=callback;}"
            + "prompt('" + PROMPT_PREFIX + "'+JSON.stringify({api:api,params:params||{},callback:id}));},"
            + "_answer:function(id,result){var callback=callbacks[id];delete callbacks[id];"
            + "if(callback){callback(JSON.parse(result));}}};"
            + "var event=document.createEvent('Events');event.initEvent('ZYJSBridgeReady',false,false);"
            + "document.dispatchEvent(event);})();";

    private final WebView webView;
    private final Map<String, JsBridgeHandler> handlers = new HashMap<>();
    private final boolean debug;
    private final String version;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private JsBridge(WebView webView, Map<String, JsBridgeHandler> handlers, boolean debug, String version) {
        this.webView = webView;
        this.debug = debug;
        this.version = version;
        // checkJsApi goes in first, so a caller's handler under the same name replaces it through
        // putAll.
        this.handlers.put(JsApiWhitelist.apiName, JsApiWhitelist.checkJsApiHandler);
        if (handlers != null) {
            this.handlers.putAll(handlers);
        }
    }

    /**
     * Attaches a bridge to webView with these handlers (null: only checkJsApi); with debug, each
     * call and answer goes to the debug log.
     */
    public static JsBridge inject(ExtendedWebView webView, Map<String, JsBridgeHandler> handlers, boolean debug, String version) {
        JsBridge bridge = new JsBridge(webView, handlers, debug, version);
        webView.setJsBridge(bridge);
        return bridge;
    }

    /**
     * Gives the loaded page the bridge's script.
     */
    public void injectScript() {
        webView.evaluateJavascript(String.format(SCRIPT, version), null);
    }

    /**
     * Takes a prompt from the page: true when it is a bridge call, which then gets its answer
     * later; false for any other prompt.
     */
    public boolean handlePrompt(String message) {
        // Returning false lets JsChromeClient show the prompt the default way.
        if (message == null || !message.startsWith(PROMPT_PREFIX)) {
            return false;
        }
        JSONObject call = GsonUtils.parseJsonObject(message.substring(PROMPT_PREFIX.length()));
        // A malformed call is consumed but never answered, because its callback id cannot be read.
        if (call == null) {
            DebugLog.i(TAG, "bad call: " + message);
            return true;
        }
        final String api = call.optString("api");
        final String callbackId = call.optString("callback");
        JSONObject params = call.optJSONObject("params");
        // params that are an object pass as their JSON text; any other value passes as its string
        // form, and missing params become "{}". For example, params:"x" becomes x.
        String paramText = params != null ? params.toString() : call.optString("params", "{}");
        if (debug) {
            DebugLog.i(TAG, "call " + api + " " + paramText);
        }
        JsBridgeHandler handler = handlers.get(api);
        JsCallback callback = new JsCallback() {
            @Override
            public void onResult(String result) {
                answer(api, callbackId, result);
            }
        };
        if (handler == null) {
            // An unknown api is answered at once on the calling thread; answer moves it to the
            // main thread if needed.
            callback.onResult(error("unsupported api: " + api));
            return true;
        }
        handler.handle(paramText, callback);
        return true;
    }

    /**
     * An error answer: {"ret":-1,"msg":msg}.
     */
    public static String error(String msg) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", -1);
            answer.put("msg", msg);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return answer.toString();
    }

    private void answer(final String api, final String callbackId, final String result) {
        // Handlers may answer from any thread, and the WebView must be called on the main thread,
        // so off-main answers are re-posted there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    answer(api, callbackId, result);
                }
            });
            return;
        }
        if (debug) {
            DebugLog.i(TAG, "answer " + api + " " + result);
        }
        // The answer is still logged in debug mode, but without a callback id there is nothing on
        // the page to receive it.
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        // Both values are quoted as JS strings; _answer parses the result with JSON.parse, and a
        // null result arrives as {}. The window.ZYJSBridge check skips pages that do not have the
        // script yet.
        webView.evaluateJavascript("window.ZYJSBridge&&ZYJSBridge._answer(" + JSONObject.quote(callbackId)
                + "," + JSONObject.quote(result == null ? "{}" : result) + ")", null);
    }
}
