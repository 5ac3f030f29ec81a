package cn.galbelor.zyspeed.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.izuiyou.webview.WebRequest;

/**
 * An ad's landing page: the request's URL in a web view, under the request's title.
 */
public class AdWebActivity extends Activity {
    private static final String EXTRA_REQUEST = "web_request";

    public static void start(Context context, WebRequest request) {
        Intent intent = new Intent(context, AdWebActivity.class);
        intent.putExtra(EXTRA_REQUEST, request);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebRequest request = (WebRequest) getIntent().getSerializableExtra(EXTRA_REQUEST);
        if (request == null) {
            finish();
            return;
        }
        setTitle(request.title);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(request.url);
    }
}
