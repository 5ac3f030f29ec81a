/*
 * Stand-in for the VasSonic web page accelerator (com.tencent.sonic.sdk, not served): the
 * runtime the app supplies, which the session uses for the device's user agent, cookies, logging
 * and a worker thread.
 */
package com.tencent.sonic.sdk;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public abstract class SonicRuntime {
    private final Context context;

    public SonicRuntime(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract String getUserAgent();

    public abstract String getCookie(String url);

    public abstract void log(String tag, int level, String message);

    public abstract Object createWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> headers);

    public abstract boolean setCookie(String url, List<String> cookies);

    public abstract String getCurrentUserAccount();

    public abstract boolean isSonicUrl(String url);

    public abstract File getSonicCacheDir();

    public abstract void showToast(CharSequence text, int duration);

    public abstract void notifyError(SonicSessionClient client, String url, int errorCode);

    public abstract String getHostDirectAddress(String url);

    public abstract boolean isNetworkValid();

    public abstract void postTaskToThread(Runnable task, long delayMillis);
}
