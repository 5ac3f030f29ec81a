/*
 * Gives the Sonic SDK its platform hooks: a cleaned user agent, cookies through the WebView
 * CookieManager, log routing to DebugLog, WebView resource responses, a cache folder and delayed
 * tasks on an RxJava io worker. Several hooks return fixed values: every URL counts as a Sonic
 * URL, the network is always reported valid, and no direct host address is given.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import com.izuiyou.common.base.BaseApplication;
import com.tencent.sonic.sdk.SonicRuntime;
import com.tencent.sonic.sdk.SonicSessionClient;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class SonicRuntimeImpl extends SonicRuntime {

    public SonicRuntimeImpl(Context context) {
        super(context);
    }

    @Override
    public String getUserAgent() {
        String ua = DeviceInfoProvider.getInstance().getUserAgent(BaseApplication.getAppContext());
        if (null != ua) {
            // 把控制字符和非 ASCII 字符替换为空格
            char[] chs = ua.toCharArray();
            for(int i = 0 ; i < chs.length; i++) {
                char ch = chs[i];
                // Tab (9) is the only control character kept; for example "a\nb" becomes "a b",
                // and "é" (233) also turns into a space. A null agent is returned unchanged.
                if(ch >= 127 || (ch <= 31 && ch != 9)) {
                    chs[i] = ' ';
                }
            }

            ua = new String(chs);
        }
        return ua;
    }

    @Override
    public String getCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

    @Override
    public void log(String tag, int level, String message) {
        // INFO and ERROR map to their DebugLog levels; every other level, WARN included, goes to
        // debug.
        switch (level) {
            case Log.INFO:
                DebugLog.info(tag, message);
                break;
            case Log.ERROR:
                DebugLog.error(tag, message);
                break;
            default:
                DebugLog.debug(tag, message);
                break;
        }
    }

    @Override
    public Object createWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> headers) {
        WebResourceResponse resourceResponse = new WebResourceResponse(mimeType, encoding, data);
        // setResponseHeaders exists only from API 21, so older devices get the response without
        // headers.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resourceResponse.setResponseHeaders(headers);
        }
        return resourceResponse;
    }

    @Override
    public boolean setCookie(String url, List<String> cookies) {
        // Writes nothing and returns false for an empty URL or an empty list; otherwise it sets
        // each cookie string on the URL separately and returns true.
        if (TextUtils.isEmpty(url) || cookies == null || cookies.size() <= 0) {
            return false;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        for (String cookie : cookies) {
            cookieManager.setCookie(url, cookie);
        }

        return true;
    }

    @Override
    public String getCurrentUserAccount() {
        return "SampleApp";
    }

    @Override
    public boolean isSonicUrl(String url) {
        return true;
    }

    @Override
    public File getSonicCacheDir() {
        // The cache lives in a webview folder under the app's internal files directory and is
        // created on first request.
        File directory = new File(getContext().getFilesDir(), "webview");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    @Override
    public void showToast(CharSequence text, int duration) {

    }

    @Override
    public void notifyError(SonicSessionClient client, String url, int errorCode) {

    }

    @Override
    public String getHostDirectAddress(String url) {
        return null;
    }

    @Override
    public boolean isNetworkValid() {
        return true;
    }

    @Override
    public void postTaskToThread(final Runnable task, final long delayMillis) {
        // Each task runs on a fresh io worker after delayMillis; unsubscribing in finally releases
        // the worker even when the task throws.
        final Scheduler.Worker worker = Schedulers.io().createWorker();
        worker.schedule(new Action0() {
            @Override
            public void call() {
                try {
                    task.run();
                } finally {
                    worker.unsubscribe();
                }
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
