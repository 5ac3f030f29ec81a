/*
 * Opens a WebRequest in a web view built in code, with a JS bridge whose handlers map API names to
 * native work. initData sets the title, adds the view, injects the bridge and clients, then loads
 * the url through a Sonic session or directly. Progress, the page title and the file chooser run
 * through the inner ChromeClient. Handler answers are JSON strings built with put; the pending
 * chooser callback and the fullscreen flag are shared across calls, and onDestroy tears down the
 * session and the view.
 */
package cn.galbelor.zyspeed.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.ImageData;
import cn.galbelor.zyspeed.background.data.ImageDataList;
import cn.galbelor.zyspeed.background.data.ServerImage;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.autoplay.MediaBrowseActivity;
import cn.galbelor.zyspeed.ui.autoplay.MediaMetaData;
import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import com.alipay.sdk.app.AuthTask;
import com.izuiyou.webview.WebRequest;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Scheduler;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import unnamed.AccountManager;
import unnamed.AppConfigManager;
import unnamed.BaseActivity;
import unnamed.BindAliPayApi;
import unnamed.BrowseImagesApi;
import unnamed.CloseWindowApi;
import unnamed.DeviceIdManager;
import unnamed.DeviceInfoProvider;
import unnamed.ExtendedWebView;
import unnamed.ExtendedWebViewClient;
import unnamed.FileChooserCallback;
import unnamed.FileChooserDelegate;
import unnamed.GetDeviceInfoApi;
import unnamed.GetLocationApi;
import unnamed.GsonUtils;
import unnamed.JsBridge;
import unnamed.JsBridgeHandler;
import unnamed.JsCallback;
import unnamed.JsChromeClient;
import unnamed.LoginApi;
import unnamed.LoginCallback;
import unnamed.NetworkTestInfoApi;
import unnamed.PermissionCallback;
import unnamed.PermissionRequester;
import unnamed.RequestFullscreenApi;
import unnamed.SocialManager;
import unnamed.SonicRuntimeImpl;
import unnamed.SonicSessionClientImpl;
import unnamed.StopAudioApi;
import unnamed.UrlUtils;
import unnamed.VoicePlayer;

/**
 * The app's web screen: a WebRequest's page in the app's JS-bridge web view, under the request's
 * title or, when it has none, the page's own. Sonic fetches the page while the screen sets up.
 * Pages call the JS APIs registered in createHandlers; each answer goes back to the page's
 * callback as JSON, an error as {"ret":-1,"msg":...}.
 */
public class WebActivity extends BaseActivity {
    /**
     * The intent extra key that carries the serialized WebRequest; newIntent writes it and
     * checkArguments reads it back.
     */
    private static final String EXTRA_REQUEST = "web_request";
    /**
     * The version string passed to JsBridge.inject along with the handler map.
     */
    private static final String BRIDGE_VERSION = "0.9.0";
    /**
     * The request code that onActivityResult matches to route a chooser result back to the page.
     */
    private static final int REQUEST_CHOOSE_FILE = 0x5101;

    private WebRequest request;
    private ExtendedWebView webView;
    private ProgressBar progressBar;
    /**
     * Null when Sonic returned no session; onDestroy destroys it and clears the field.
     */
    private SonicSession sonicSession;
    private final FileChooserDelegate fileChooser = new FileChooserDelegate();
    /**
     * The page's pending file callback. At most one is held, and deliverFile answers it and clears
     * it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * The current fullscreen state, toggled by the page and read back in its answers.
     */
    private boolean fullscreen;

    /**
     * Same as start; both open the base screen class.
     */
    public static void open(Context context, WebRequest request) {
        start(context, request);
    }

    public static void start(Context context, WebRequest request) {
        context.startActivity(newIntent(context, WebActivity.class, request));
    }

    /**
     * The intent that opens request in the screen class target (WebActivity or a subclass).
     */
    protected static Intent newIntent(Context context, Class<? extends WebActivity> target, WebRequest request) {
        Intent intent = new Intent(context, target);
        intent.putExtra(EXTRA_REQUEST, request);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected boolean checkArguments(Bundle savedInstanceState) {
        request = (WebRequest) getIntent().getSerializableExtra(EXTRA_REQUEST);
        // Returns false when the extra is missing or its url is empty; initData relies on both
        // being present.
        return request != null && !TextUtils.isEmpty(request.url);
    }

    @Override
    protected void initData() {
        // The request's title shows first; ChromeClient replaces it with the page title only when
        // this title is empty.
        navBar.setTitle(request.title);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);

        webView = new ExtendedWebView(this);
        ((FrameLayout) findViewById(R.id.web_container)).addView(webView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The bridge is injected and the clients are set before either load path below runs, so
        // the first load already goes through them.
        JsBridge.inject(webView, createHandlers(), false, BRIDGE_VERSION);
        webView.setWebViewClient(new ExtendedWebViewClient(webView));
        webView.setWebChromeClient(new ChromeClient());

        // The Sonic engine is a process-wide instance. It is created only on first use, and
        // getInstance is not allowed until then.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new SonicRuntimeImpl(getApplication()));
        }
        SonicSessionClientImpl sessionClient = new SonicSessionClientImpl();
        sessionClient.setWebView(webView);
        // When no session is returned, the view loads the url itself instead.
        sonicSession = SonicEngine.getInstance().createSession(request.url);
        if (sonicSession != null) {
            sonicSession.bindClient(sessionClient);
            // Binding comes before clientReady, which tells the session that its web view client
            // is set up.
            sessionClient.clientReady();
        } else {
            webView.loadUrl(request.url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_FILE) {
            // The delegate turns the result into one uri or null, and deliverFile then answers the
            // page.
            deliverFile(fileChooser.onActivityResult(this, resultCode, data));
        }
    }

    @Override
    public void onDestroy() {
        // The session and web view are destroyed and cleared before super.onDestroy. The null
        // checks cover a screen that finished before initData ran.
        if (sonicSession != null) {
            sonicSession.destroy();
            sonicSession = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void deliverFile(Uri uri) {
        if (filePathCallback != null) {
            // A null uri answers null, which the WebView takes as a cancelled choice. The callback
            // is then cleared so it is answered only once.
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            filePathCallback = null;
        }
    }

    class ChromeClient extends JsChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar hides at 100 and shows again as soon as a new load reports less.
            progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // This is checked on every title, so a titled request keeps its title even as the page
            // changes.
            if (TextUtils.isEmpty(request.title)) {
                navBar.setTitle(title);
            }
        }

        /**
         * A page's file input: the chooser of FileChooserDelegate (camera or a file); the picked
         * file, or nothing, goes back to the page.
         */
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // Any chooser still pending is answered with null first, so its callback is not
            // dropped when the new one replaces it.
            deliverFile(null);
            filePathCallback = callback;
            fileChooser.chooseFile(WebActivity.this, new FileChooserCallback() {
                @Override
                public void onResult(int resultCode, Uri uri) {
                    deliverFile(uri);
                }
            }, getPackageName() + ".fileprovider", params.getAcceptTypes(), REQUEST_CHOOSE_FILE);
            // Returning true tells the WebView that this screen handles the chooser and will call
            // back.
            return true;
        }
    }

    /**
     * The JS APIs pages may call here, besides the bridge's own checkJsApi.
     */
    private Map<String, JsBridgeHandler> createHandlers() {
        // Each key is the page-facing API name. Every handler here answers through its callback
        // with a JSON string: data, {} or a JsBridge.error.
        Map<String, JsBridgeHandler> handlers = new HashMap<>();
        handlers.put(GetDeviceInfoApi.apiName, new JsBridgeHandler() {
            @Override
            public void handle(String params, JsCallback callback) {
                JSONObject info = new JSONObject();
                // The page receives the device id, account mid, OS, OS release, model, app version
                // name and user agent.
                put(info, "did", DeviceIdManager.getInstance().getDeviceId2());
                put(info, "mid", AccountManager.getAccount().getMid());
                put(info, "os", "android");
                put(info, "os_version", Build.VERSION.RELEASE);
                put(info, "model", Build.MODEL);
                put(info, "app_version", appVersion());
                put(info, "ua", DeviceInfoProvider.getInstance().getUserAgent(WebActivity.this));
                callback.onResult(info.toString());
            }
        });
        handlers.put(GetLocationApi.apiName, new JsBridgeHandler() {
            @Override
            public void handle(String params, final JsCallback callback) {
                // Asks for coarse location at run time. Each outcome answers once: a location, or
                // an error when there is no fix, the permission is denied or a rationale is
                // needed.
                PermissionRequester.request(WebActivity.this, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Location location = lastKnownLocation();
                        // No enabled provider had a last known fix, or the permission check in
                        // lastKnownLocation failed.
                        if (location == null) {
                            callback.onResult(JsBridge.error("无法获取位置"));
                            return;
                        }
                        JSONObject answer = new JSONObject();
                        put(answer, "latitude", location.getLatitude());
                        put(answer, "longitude", location.getLongitude());
                        put(answer, "accuracy", location.getAccuracy());
                        callback.onResult(answer.toString());
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        callback.onResult(JsBridge.error("没有定位权限"));
                    }

                    @Override
                    public void onRationale() {
                        callback.onResult(JsBridge.error("没有定位权限"));
                    }
                }).permissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .setRationale("需要开启定位权限才能获取位置")
                        .start();
            }
        });
        handlers.put(NetworkTestInfoApi.apiName, new JsBridgeHandler() {
            @Override
            public void handle(String params, JsCallback callback) {
                String host = UrlUtils.getApiHost();
                JSONObject info = new JSONObject();
                put(info, "network", networkType());
                put(info, "api_host", host);
                // api_ip is the address that the app's host map gives for the API host.
                put(info, "api_ip", UrlUtils.getHostMap().mapHost(host));
                // These flags are sent as 1 or 0 rather than as JSON booleans.
                put(info, "http_dns", AppConfigManager.getInstance().isHttpDnsEnabled() ? 1 : 0);
                put(info, "https", AppConfigManager.getInstance().isHttpsEnabled() ? 1 : 0);
                callback.onResult(info.toString());
            }
        });
        handlers.put(BrowseImagesApi.apiName, new JsBridgeHandler() {
            @Override
            public void handle(String params, JsCallback callback) {
                // {"images": [the images' urls], "index": the one shown first}: the media browser.
                BrowseImagesApi api = new BrowseImagesApi(params);
                // A null params object, or a missing or empty images array, answers an error and
                // opens nothing.
                JSONArray urls = api.params == null ? null : api.params.optJSONArray("images");
                if (urls == null || urls.length() == 0) {
                    callback.onResult(JsBridge.error("没有图片"));
                    return;
                }
                ArrayList<Media> mediaList = new ArrayList<>();
                for (int i = 0; i < urls.length(); i++) {
                    String url = urls.optString(i);
                    Media media = new Media("web");
                    // The type is 2 for a url ending in gif in any letter case and 1 for anything
                    // else. Each media carries its url as its only origin url.
                    media.mimeType = url.toLowerCase().endsWith("gif") ? 2 : 1;
                    ServerImage image = new ServerImage();
                    image.imageDataList = new ImageDataList();
                    image.imageDataList.origin = new ImageData();
                    image.imageDataList.origin.urls = new ArrayList<>(Collections.singletonList(url));
                    media.setImage(image);
                    mediaList.add(media);
                }
                // Clamps the requested start into the list: with 3 images, index 5 becomes 2, -1
                // becomes 0, and a missing index reads as 0.
                int index = Math.max(0, Math.min(api.params.optInt("index"), mediaList.size() - 1));
                // The browser reads the post's topic for its statistics: the page's images have
                // neither, so an empty post and topic stand for them.
                PostDataBean post = new PostDataBean();
                post.topicInfo = new TopicInfoBean();
                MediaMetaData metaData = new MediaMetaData(post, mediaList, index);
                startActivity(MediaBrowseActivity.newIntent(metaData, index, WebActivity.this));
                // The page is answered as soon as the browser is started, not when the browser
                // closes.
                callback.onResult("{}");
            }
        });
        handlers.put(CloseWindowApi.apiName, new JsBridgeHandler() {
            @Override
            public void handle(String params, JsCallback callback) {
                // The answer goes out before finish, while the page is still there to receive it.
                callback.onResult("{}");
                finish();
            }
        });
        handlers.put(RequestFullscreenApi.apiName, new JsBridgeHandler() {
            @Override
            public void handle(String params, JsCallback callback) {
                // {"fullscreen": true|false} sets it; without the key the state flips.
                JSONObject args = GsonUtils.parseJsonObject(params);
                // Example: fullscreen is false and params are {} or unparseable, so it flips to
                // true. With {"fullscreen": false} it stays false.
                setFullscreen(args != null && args.has("fullscreen") ? args.optBoolean("fullscreen") : !fullscreen);
                JSONObject answer = new JSONObject();
                put(answer, "fullscreen", fullscreen);
                callback.onResult(answer.toString());
            }
        });
        handlers.put(StopAudioApi.apiName, new JsBridgeHandler() {
            @Override
            public void handle(String params, JsCallback callback) {
                // Releases the shared VoicePlayer instance, then answers {} whatever the player
                // held.
                VoicePlayer.getInstance().release();
                callback.onResult("{}");
            }
        });
        handlers.put(LoginApi.apiName, new JsBridgeHandler() {
            @Override
            public void handle(String params, final JsCallback callback) {
                // {"platform": "qq" | "weixin" | "weibo"}: that platform's sign-in.
                JSONObject args = GsonUtils.parseJsonObject(params);
                // A missing or unparseable argument passes an empty platform name to the login.
                String platform = args == null ? "" : args.optString("platform");
                SocialManager.getInstance().login(WebActivity.this, platform, new LoginCallback<Object>() {
                    @Override
                    public void onSuccess(String platformName, JSONObject jsonObject, Object token) {
                        JSONObject answer = new JSONObject();
                        put(answer, "platform", platformName);
                        // The platform's returned JSON is nested under auth as an object, not as a
                        // string.
                        put(answer, "auth", jsonObject);
                        callback.onResult(answer.toString());
                    }

                    @Override
                    public void onError(String platformName, String message) {
                        callback.onResult(JsBridge.error(message));
                    }

                    @Override
                    public void onCancel(String platformName) {
                        callback.onResult(JsBridge.error("取消登录"));
                    }
                });
            }
        });
        handlers.put(BindAliPayApi.apiName, new JsBridgeHandler() {
            @Override
            public void handle(String params, final JsCallback callback) {
                // {"auth_info": the signed authorization request}: the Alipay SDK's result as is.
                JSONObject args = GsonUtils.parseJsonObject(params);
                final String authInfo = args == null ? "" : args.optString("auth_info");
                // Without auth info, nothing is started and the page gets an error at once.
                if (TextUtils.isEmpty(authInfo)) {
                    callback.onResult(JsBridge.error("缺少授权信息"));
                    return;
                }
                // The SDK blocks until the user is done, so it runs off the main thread.
                final Scheduler.Worker worker = Schedulers.io().createWorker();
                worker.schedule(new Action0() {
                    @Override
                    public void call() {
                        try {
                            Map<String, String> result = new AuthTask(WebActivity.this).authV2(authInfo, true);
                            callback.onResult(new JSONObject(result).toString());
                        } finally {
                            // Unsubscribing in finally releases the worker even if authV2 or the
                            // JSON conversion throws.
                            worker.unsubscribe();
                        }
                    }
                });
            }
        });
        return handlers;
    }

    private void setFullscreen(boolean on) {
        fullscreen = on;
        // The nav bar hides along with the window's fullscreen flag and returns when the flag is
        // cleared.
        navBar.setVisibility(on ? View.GONE : View.VISIBLE);
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without the coarse location grant or a location service there is nothing to read, and
        // null is returned.
        if (manager == null || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location best = null;
        // Among enabled providers, the fix with the latest time wins; on equal times the earlier
        // provider's fix is kept.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private String networkType() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, reports none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi or mobile, such as Ethernet, reports other.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    private String appVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version is sent as an empty string.
            return "";
        }
    }

    /**
     * All handlers share this, so building an answer needs no try block for each field.
     */
    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            // Only a NaN or infinite number fails, which these values never are.
        }
    }
}
