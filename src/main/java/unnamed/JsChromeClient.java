/*
 * Ties the page's prompts to the bridge and turns WebView permission requests into a yes-or-no
 * answer. A prompt the bridge takes is confirmed empty, and any other prompt gets the default
 * handling. A permission request is granted in full or denied in full.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient of the app's web views: hands the page's bridge calls (prompts) to the web
 * view's JsBridge, and asks onPermissionRequest(String[]) whether a page may have the device
 * resources it requests.
 */
public class JsChromeClient extends WebChromeClient {

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // A plain WebView, or an ExtendedWebView without a bridge, gets the default prompt
        // handling.
        JsBridge bridge = view instanceof ExtendedWebView ? ((ExtendedWebView) view).getJsBridge() : null;
        if (bridge != null && bridge.handlePrompt(message)) {
            // The answer reaches the page through its callback; the prompt itself returns empty.
            result.confirm("");
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // All the requested resources are granted together, or the request is denied; there is no
        // partial grant.
        if (onPermissionRequest(request.getResources())) {
            request.grant(request.getResources());
        } else {
            request.deny();
        }
    }

    /**
     * True to grant a page the resources (camera, microphone...) it requests; denied by default.
     */
    public boolean onPermissionRequest(String[] resources) {
        // Subclasses override this to allow resources.
        return false;
    }
}
