/*
 * Opens AdWebActivity from any context with the given request.
 */
package cn.galbelor.zyspeed.ad;

import android.content.Context;

import cn.galbelor.zyspeed.webview.WebActivity;

import com.izuiyou.webview.WebRequest;

/**
 * An ad's landing page: the request's page in the app's web screen, under the request's title.
 */
public class AdWebActivity extends WebActivity {

    public static void start(Context context, WebRequest request) {
        // The intent carrying the request is built by WebActivity's newIntent.
        context.startActivity(newIntent(context, AdWebActivity.class, request));
    }
}
