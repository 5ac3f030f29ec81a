/*
 * Hosts a hidden WebView that loads a video page in order to obtain a playable source and hand it
 * to a PlayerCallback. initViews must run before loadVideo, because it inflates the layout, builds
 * the WebView with its clients, JS bridge and H5VideoProxy, and wires the retry and report
 * controls. For hosts matched by isMiaopaiUrl a source API is tried first, and the page is loaded
 * only on an empty result or an error. Once the page and its redirects settle, the proxy is asked
 * for the source; if none comes back, the page itself is revealed.
 */
package cn.galbelor.zyspeed.ui.media.h5video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

import com.izuiyou.network.receiver.NetworkMonitor;

import java.net.MalformedURLException;
import java.net.URL;

import unnamed.DensityUtil;
import unnamed.DisplayUtil;
import unnamed.JsBridge;
import unnamed.JsChromeClient;
import unnamed.ExtendedWebViewClient;
import unnamed.ExtendedWebView;
import rx.functions.Action1;
import unnamed.ResultCallback;
import unnamed.ToastUtil;
import unnamed.VideoJsBridge;
import unnamed.VideoSourceApi;

public class H5VideoWebViewContainer extends RelativeLayout {

    private ExtendedWebView webView;//webView
    private boolean viewsInitialized;//viewer load flag
    private View topCover;//web container cover view
    private VideoJsBridge jsBridge;
    private View retryButton;//retry button
    private View loadingPrompt;//loading prompt
    private View videoPrompt;//video prompt
    private TextView progressLabel;//loading progress
    private TextView reportFailedLabel;//play failed label
    private WebClient webClient;
    private ChromeClient chromeClient;
    private H5VideoProxy videoProxy;
    private PlayerCallback playerCallback;//player callback
    /**
     * This flag is read only in initViews, so enableErrorReport must be called before it to change
     * the report label text.
     */
    private boolean errorReportEnabled = false;//error report flag
    private ProgressBar loadingProgressBar;
    private ImageView ivLoading;
    private AnimationDrawable loadingAnimation;
    private LinearLayout llLoadingContainer;

    public H5VideoWebViewContainer(Context context) {
        super(context);
    }

    public H5VideoWebViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public H5VideoWebViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(PlayerCallback callback) {
        playerCallback = callback;
    }

    /**
     * enable error report
     */
    public void enableErrorReport() {
        errorReportEnabled = true;
    }

    /**
     * init views
     */
    public void initViews() {
        // The guard makes repeated calls no-ops, and later methods assume that the fields set
        // below are non-null.
        if (viewsInitialized) {
            return;
        }

        LayoutInflater.from(getContext()).inflate(R.layout.h5video_view_container, this);
        setBackgroundColor(Color.BLACK);

        webView = new ExtendedWebView(getContext());
        // The height stays 0 until loadPage sizes the view, and index 0 draws the web view beneath
        // the inflated overlays.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
        addView(webView, 0, layoutParams);

        // initWebView must run before any loadPage, because it creates webClient, jsBridge and
        // videoProxy.
        initWebView();

        topCover = findViewById(R.id.top_cover);
        loadingProgressBar = (ProgressBar) findViewById(R.id.video_loading_pbar);
        // Consuming every touch keeps taps from reaching the part of the page under the cover.
        topCover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //intercept touch event
                return true;
            }
        });

        llLoadingContainer = (LinearLayout) findViewById(R.id.llLoadingContainer);
        ivLoading = (ImageView) findViewById(R.id.ivLoading);
        loadingAnimation = (AnimationDrawable) ivLoading.getDrawable();

        loadingPrompt = findViewById(R.id.loading_prompt_label);
        videoPrompt = findViewById(R.id.video_prompt_label);

        progressLabel = (TextView) findViewById(R.id.loading_progress_label);

        reportFailedLabel = (TextView) findViewById(R.id.report_play_failed_label);
        if (errorReportEnabled) {
            reportFailedLabel.setText("不能播放？点此报错");
        } else {
            reportFailedLabel.setText("不能播放？请点击此处");
        }
        // Disabling the label stops repeated reports from one failure, and nothing here enables it
        // again.
        reportFailedLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                if (playerCallback != null) {
                    playerCallback.onReportClick();
                }
            }
        });

        retryButton = findViewById(R.id.btn_retry);
        // Retry resets redirect tracking before the reload, so that onPageFinished can reach
        // loadProxySource again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryButton.setVisibility(View.INVISIBLE);
                showLoading(true, true);
                webClient.reset();
                webView.reload();
            }
        });

        viewsInitialized = true;
    }

    /**
     * Malformed URLs and empty hosts both count as no match.
     */
    private boolean isMiaopaiUrl(String url) {
        URL web = null;
        try {
            web = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (web != null) {
            String host = web.getHost();
            if (!TextUtils.isEmpty(host) && host.contains("miaopai")) {
                return true;
            }
        }

        return false;
    }

    /**
     * load the video
     *
     * @param url
     * @param preWidth
     * @param preHeight
     */
    public void loadVideo(final String url, final int preWidth, final int preHeight) {
        // On a matching host the source API is tried first; a non-empty result goes straight to
        // the callback, and an empty result or any error falls back to loading the page.
        if (isMiaopaiUrl(url)) {
            VideoSourceApi.fetchSource(url).subscribe(new Action1<String>() {
                @Override
                public void call(String src) {
                    handleSource(src);
                }

                public void handleSource(String src) {
                    if (TextUtils.isEmpty(src)) {
                        loadPage(url, preWidth, preHeight);
                    } else {
                        showLoading(false, false);
                        if (playerCallback != null) {
                            playerCallback.onSourceReady(src);
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable err) {
                    handleError(err);
                }

                public void handleError(Throwable err) {
                    loadPage(url, preWidth, preHeight);
                }
            });

            // Shows the spinner without a progress bar while the source API is pending.
            post(new Runnable() {
                @Override
                public void run() {
                    showLoading(true, false);
                }
            });
        } else {
            loadPage(url, preWidth, preHeight);
        }
    }

    /**
     * Returns without loading once destroy has nulled the web view.
     */
    private void loadPage(final String url, final int preWidth, final int preHeight) {
        if (webView == null) {
            return;
        }
        // This is posted so that getHeight reflects layout. The web view is pxWidth+pxHeight tall
        // with its lower pxHeight band centred, and topCover hides the upper pxWidth band. For
        // example, if toPx gives 200 and 400 px in a 1000 px view, the height is 600 and topMargin
        // is (1000-400)/2-200 = 100, so the cover spans 100..300 and the centred band 300..700.
        post(new Runnable() {
            @Override
            public void run() {
                int viewHeight = getHeight();

                int coverWidth = preWidth;
                int coverHeight = preHeight;
                int pxWidth = DensityUtil.toPx(coverWidth);
                int pxHeight = DensityUtil.toPx(coverHeight);
                LayoutParams params = (LayoutParams) webView
                        .getLayoutParams();
                params.height = pxWidth + pxHeight;
                params.topMargin = (viewHeight - pxHeight) / 2 - pxWidth;
                webView.setLayoutParams(params);

                params = (LayoutParams) topCover
                        .getLayoutParams();
                params.height = pxWidth;
                params.topMargin = ((LayoutParams) webView.getLayoutParams()).topMargin;
                topCover.setLayoutParams(params);

                params = (LayoutParams) videoPrompt
                        .getLayoutParams();
                // The prompt's bottom edge sits 50dp above the bottom of the cover, using the
                // prompt's current measured height.
                params.topMargin = ((LayoutParams) topCover.getLayoutParams()).topMargin
                        + topCover.getLayoutParams().height
                        - videoPrompt.getHeight()
                        - DisplayUtil.dpToPx(50, getContext());
                videoPrompt.setLayoutParams(params);

                params = (LayoutParams) reportFailedLabel
                        .getLayoutParams();
                // The report label is placed 60dp below the web view's bottom, which is 100+600
                // plus 60dp in the example above.
                params.topMargin = ((LayoutParams) webView.getLayoutParams()).topMargin
                        + webView.getLayoutParams().height
                        + DisplayUtil.dpToPx(60, getContext());
                reportFailedLabel.setLayoutParams(params);
            }
        });

        // Everything stays hidden until loadProxySource finds no source or a load error reveals
        // the report label.
        topCover.setVisibility(View.INVISIBLE);
        videoPrompt.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);
        reportFailedLabel.setVisibility(View.INVISIBLE);

        // Both resets clear state left by a previous load before the new URL starts.
        webClient.reset();
        jsBridge.reset();

        webView.loadUrl(url);

        post(new Runnable() {
            @Override
            public void run() {
                showLoading(true, true);
            }
        });
    }

    /**
     * destroy the web view
     */
    public void destroy() {
        // Nulling the field makes later loadPage calls return without loading.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    private void initWebView() {
        // disable scrolling
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        JsBridge.inject(webView, null, false, "0.9.0");
        WebSettings settings = webView.getSettings();
        webClient = new WebClient(webView);
        webView.setWebViewClient(webClient);
        chromeClient = new ChromeClient();
        webView.setWebChromeClient(chromeClient);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Every request identifies itself as mobile Safari on iOS.
        settings.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B137 Safari/601.1");

        // These replace the bridge and proxy created in the WebClient constructor, so the pair
        // built here is the one that later calls use.
        jsBridge = new VideoJsBridge(webView);
        videoProxy = new H5VideoProxy(jsBridge);
    }

    /**
     * show=true displays the animated loader, with the progress bar only when showBar is set, and
     * show=false hides all of it.
     */
    private void showLoading(boolean show, boolean showBar) {
        if (show) {
            if (showBar) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                loadingProgressBar.setVisibility(View.GONE);
            }
            llLoadingContainer.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            loadingPrompt.setVisibility(View.VISIBLE);
        } else {
            loadingProgressBar.setVisibility(View.GONE);
            loadingAnimation.stop();
            llLoadingContainer.setVisibility(View.GONE);
            loadingPrompt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The callback is registered before start, so a result that start produces has somewhere to
     * go.
     */
    private void loadProxySource() {
        showLoading(false, false);

        jsBridge.clear();
        videoProxy.prepareSource();
        videoProxy.requestSource(new ResultCallback<H5VideoProxy.SrcResult>() {
            @Override
            public void onResult(H5VideoProxy.SrcResult src) {
                handleResult(src);
            }

            public void handleResult(H5VideoProxy.SrcResult src) {
                // When there is no source, the page itself is shown together with the cover, the
                // prompt and the report label.
                if (TextUtils.isEmpty(src.src)) {
                    topCover.setVisibility(View.VISIBLE);
                    videoPrompt.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    reportFailedLabel.setVisibility(View.VISIBLE);
                } else {
                    if (playerCallback != null) {
                        playerCallback.onSourceReady(src.src);
                    }
                }
            }
        });

        videoProxy.start();
    }

    private void onLoadError(int errorCode, String errMsg) {
        // The toast only adds a no-network hint; the error UI and the callback follow either way.
        if (!NetworkMonitor.isConnected()) {
            ToastUtil.show("没有网络，请连接~");
        }
        showLoading(false, false);
        reportFailedLabel.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        if (playerCallback != null) {
            playerCallback.onError2(errorCode, errMsg);
        }
    }

    /**
     * Tracks page completion, pending redirects and errors so that loadProxySource runs at most
     * once per load until reset.
     */
    class WebClient extends ExtendedWebViewClient {

        private boolean pageFinished;
        private int pendingRedirects;
        private boolean errorOccurred;

        public WebClient(ExtendedWebView webView) {
            super(webView);
            jsBridge = new VideoJsBridge(H5VideoWebViewContainer.this.webView);
            videoProxy = new H5VideoProxy(jsBridge);
        }

        @Override
        public boolean overrideUrlLoading(WebView view, String url) throws Exception {

            // Until the page settles, each redirect is loaded in place and counted; after that, or
            // after an error, the base client handles it.
            if (!pageFinished && !errorOccurred) {
                pendingRedirects++;
                view.loadUrl(url);
                return false;
            } else {
                return super.overrideUrlLoading(view, url);
            }

        }

        public void reset() {
            pageFinished = false;
            errorOccurred = false;
            pendingRedirects = 0;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!pageFinished && !errorOccurred) {

                // Each finish is checked 100 ms later, and every pending redirect absorbs one
                // finish. With one redirect, the first finish decrements the count to 0 and the
                // second calls loadProxySource, after which pageFinished blocks further calls.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingRedirects <= 0) {
                            if (!pageFinished) {
                                loadProxySource();
                            }
                            pageFinished = true;
                        } else {
                            --pendingRedirects;
                        }
                    }
                }, 100);

            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // errorOccurred stops redirect counting and finish handling for the rest of this load.
            errorOccurred = true;
            onLoadError(errorCode, description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // SSL errors cancel the load instead of proceeding.
            if (handler != null) handler.cancel();
        }
    }

    class ChromeClient extends JsChromeClient {

        /**
         * Progress feeds both the bar shown by showLoading(true, true) and the text label.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            loadingProgressBar.setProgress(newProgress);
            progressLabel.setText("progress:" + newProgress);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Prompts that the bridge recognises are answered with a fixed JSON of code 200 and an
            // empty result; others return false so that default handling applies.
            if (jsBridge.handlePrompt(message)) {
                result.confirm("{\"code\": " + 200 + ", \"result\":\"" + "" + "\"}");
                return true;
            }
            return false;
        }

        /**
         * Returns false for every permission request.
         */
        @Override
        public boolean onPermissionRequest(String[] resources) {
            return false;
        }
    }

    /**
     * onSourceReady comes from the source API or the proxy, onError2 only from page load errors,
     * and onReportClick from the report label.
     */
    public interface PlayerCallback {
        void onSourceReady(String src);

        void onError2(int code, String msg);

        void onReportClick();
    }
}
