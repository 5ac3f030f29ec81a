/*
 * Stand-in for the VasSonic web page accelerator (com.tencent.sonic.sdk, not served): a session
 * fetches the page on the runtime's worker while the web view is set up, then hands the HTML to
 * the client with loadDataWithBaseUrlAndHeader; when the fetch fails it reports the error to the
 * runtime and lets the client load the URL itself. No cache and no incremental updates.
 */
package com.tencent.sonic.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SonicSession {
    private static final String TAG = "SonicSdk_SonicSession";

    private final SonicRuntime runtime;
    private final String url;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SonicSessionClient client;
    private boolean clientReady;
    private boolean fetched;
    private boolean destroyed;
    private String html;
    private int errorCode;
    private final HashMap<String, String> headers = new HashMap<>();

    SonicSession(SonicRuntime runtime, String url) {
        this.runtime = runtime;
        this.url = url;
        runtime.postTaskToThread(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }, 0);
    }

    public boolean bindClient(SonicSessionClient client) {
        if (this.client != null) {
            return false;
        }
        this.client = client;
        client.bindSession(this);
        return true;
    }

    void onClientReady() {
        clientReady = true;
        deliver();
    }

    public void destroy() {
        destroyed = true;
        client = null;
    }

    private void fetch() {
        String page = null;
        int code = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            String userAgent = runtime.getUserAgent();
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            String cookie = runtime.getCookie(url);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            code = connection.getResponseCode();
            // Only a 200 gives a page. A 304, which the library answers from its cache, counts as
            // a failure here, and the client then loads the URL itself.
            if (code == HttpURLConnection.HTTP_OK) {
                page = read(connection.getInputStream());
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null && !header.getValue().isEmpty()) {
                        headers.put(header.getKey(), header.getValue().get(0));
                    }
                }
                runtime.setCookie(url, connection.getHeaderFields().get("Set-Cookie"));
            }
            connection.disconnect();
        } catch (Exception e) {
            runtime.log(TAG, Log.ERROR, "fetch " + url + " failed: " + e);
        }
        final String result = page;
        final int status = code;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                html = result;
                errorCode = status;
                fetched = true;
                deliver();
            }
        });
    }

    private void deliver() {
        if (destroyed || client == null || !clientReady || !fetched) {
            return;
        }
        SonicSessionClient target = client;
        client = null;
        if (html != null) {
            target.loadDataWithBaseUrlAndHeader(url, html, "text/html", "utf-8", url, headers);
        } else {
            runtime.notifyError(target, url, errorCode);
            target.loadUrl(url, null);
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
