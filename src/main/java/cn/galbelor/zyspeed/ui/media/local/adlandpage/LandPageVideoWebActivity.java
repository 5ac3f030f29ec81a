/*
 * Shows an ad landing page that pairs an optional looping video header with a web view of the ad's
 * detail URL and a button that downloads, installs or opens the advertised app. start2 passes the
 * video URI and ad bean as intent extras, and checkArguments rejects the screen unless the bean is
 * present and valid; setup code such as getViews dereferences adBean, so it relies on that check.
 * Video plays through the shared VideoPlayerManager only while a TextureView surface exists and
 * the activity is resumed, and a weakly held handler polls progress every second. APK downloads
 * can start from the native buttons or from the page, and every path feeds a
 * DownloadStatusListener that updates button text and style and reports events, ignoring any
 * download whose id differs from downloadId.
 */
package cn.galbelor.zyspeed.ui.media.local.adlandpage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ad.AdConfig.AdConfigManager;
import cn.galbelor.zyspeed.ad.AdConfig.AdDeeplinkInfo;
import cn.galbelor.zyspeed.background.ad.AdvertisementBean;
import cn.galbelor.zyspeed.background.data.ServerVideo;
import cn.galbelor.zyspeed.ui.widget.AspectRatioFrameLayout;
import cn.galbelor.zyspeed.webview.WebViewTipsFragment;

import com.izuiyou.network.receiver.NetworkMonitor;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.AdActionReporter;
import unnamed.AdEventReporter;
import unnamed.AdUrlReporter;
import unnamed.AlertDialogView;
import unnamed.ApkDownloadHelper;
import unnamed.ApkDownloadManager;
import unnamed.ApkScanner;
import unnamed.BaseActivity;
import unnamed.DebugLog;
import unnamed.DensityUtil;
import unnamed.DownloadIdGenerator;
import unnamed.ErrorReporter;
import unnamed.ExtendedWebView;
import unnamed.ExtendedWebViewClient;
import unnamed.JsBridge;
import unnamed.LayoutUtils;
import unnamed.PlayerCallback;
import unnamed.ToastUtil;
import unnamed.VideoPlayerManager;
import unnamed.WebViewLongClickListener;

/**
 * 视频类型落地页
 * 添加视频 落地页
 */
public class LandPageVideoWebActivity extends BaseActivity implements
        TextureView.SurfaceTextureListener {

    /**
     * Used as the log tag when creating the web view fails.
     */
    public final String TAG = LandPageVideoWebActivity.class.getSimpleName();
    /**
     * Extra keys written by start2 and read back in checkArguments, so each pair must stay
     * identical.
     */
    private static final String VIDEO_URI = "video_uri";
    private static final String INTERNAL_AD_BEAN = "ad_bean";

    /**
     * Holds the activity only through a WeakReference, so delayed progress messages do not keep a
     * finished activity reachable. Because it is created as a field initializer, it is bound to
     * the looper of the thread that builds the activity. It carries the one-second progress loop
     * and also posts web download work.
     */
    static class ProgressHandler extends Handler {

        WeakReference<LandPageVideoWebActivity> activityRef;

        ProgressHandler(WeakReference<LandPageVideoWebActivity> ref) {
            this.activityRef = ref;
        }

        @Override
        public void handleMessage(Message msg) {
            // A null reference or a collected activity drops the message, and because nothing is
            // reposted, the progress loop ends there.
            if (activityRef == null) {
                return;
            }
            LandPageVideoWebActivity act = activityRef.get();
            if (act == null) {
                return;
            }

            switch (msg.what) {
                // What value 1 is the only message id used, and updateProgress is the only sender.
                case 1:
                    act.updateProgress();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * videoUri may be null or empty, which makes the page open with no video header. The bean is
     * read back with getParcelableExtra, so it has to travel as a Parcelable.
     */
    public static void start2(Context context, String videoUri, AdvertisementBean adBean) {
        Intent intent = new Intent(context, LandPageVideoWebActivity.class);
        intent.putExtra(VIDEO_URI, videoUri);
        intent.putExtra(INTERNAL_AD_BEAN, adBean);
        context.startActivity(intent);
    }

    /**
     * True only after the user pauses with the play button, so scrolling back to the top and
     * onResume do not restart a video the user stopped.
     */
    private boolean paused = false;
    protected ExtendedWebView webView;
    private FrameLayout contentContainer;

    private TextView titleView;
    private View backButton;

    private RelativeLayout navBar2;
    private StickyLayout stickyLayout;
    private FrameLayout mTopContainer;


    private String videoUri;

    private AspectRatioFrameLayout videoFrame;
    private ProgressBar videoProgress;
    private ImageView playButton;

    private TextureView mTextureView;

    private RelativeLayout videoContainer;
    private RelativeLayout memberContainer;

    private SurfaceTexture surfaceTexture;

    private View downloadingView;

    /**
     * Both stay 0 until the first size callback. Only that first non-zero pair sets the frame's
     * aspect ratio.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    /**
     * Remains -1 until it is generated from a download URL. Every DownloadStatusListener callback
     * compares its id with this value and ignores events for any other download.
     */
    private int downloadId = -1;
    /**
     * Set by progress callbacks and cleared by pause, complete and fail callbacks. The click
     * handlers read it to choose between pausing and starting a download.
     */
    private boolean downloading = false;

    private DownloadListener downloadListener;

    private View bottomContainer;
    private TextView downloadButton;

    private View downloadProgressWrap;
    private ProgressBar appDownloadProgress;
    private TextView downloadPercent;

    private TextView webClickButton;
    /**
     * At most one callback is registered at a time, because every replacement first unregisters
     * the previous one.
     */
    private ApkDownloadManager.DownloadCallback downloadCallback;
    /**
     * True between onResume and onPause. It is one of the three conditions checked by
     * isPlaybackBlocked.
     */
    private boolean resumed;
    private ProgressHandler progressHandler = new ProgressHandler(new WeakReference<>(this));
    private TextView adDownloadButton;
    private StarBarView starBar;

    /**
     * Records which control started the current click: 0 for the bottom buttons, 1 for the ad
     * download button, 2 for a web-initiated download. reportDownloadClick reads it, so it must be
     * set before that call.
     */
    private int clickSource = 0;

    /**
     * Names the web path that triggered the download listener. It is set just before each call and
     * added to failure and status messages.
     */
    private String downloadSource = "webDownloadListener";

    /**
     * Set when the page scrolls past 300 and cleared below 50. It keeps onResume from restarting
     * the video while the header is scrolled away.
     */
    private boolean headerCollapsed = false;


    @Override
    public int getLayoutId() {
        return R.layout.activity_ad_land_video_web_page;
    }

    @Override
    public boolean checkArguments(Bundle bundle) {

        // May be null. An empty value disables all video handling later.
        videoUri = getIntent().getStringExtra(VIDEO_URI);
        adBean = getIntent().getParcelableExtra(INTERNAL_AD_BEAN);

        // Returning false for a missing or invalid bean keeps later code from using adBean without
        // null checks, as getViews does when it sets the title.
        return (null != adBean && adBean.isValid());
    }


    @Override
    public void getViews() {
        navBar2 = (RelativeLayout) findViewById(R.id.own_nav_bar);
        backButton = findViewById(R.id.left_back_btn);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(adBean.adTitle);
        stickyLayout = (StickyLayout) findViewById(R.id.stickyNavLayout);//custom view
        mTopContainer = (FrameLayout) findViewById(R.id.id_stickynavlayout_topview);
        contentContainer = (FrameLayout) findViewById(R.id.id_stickynavlayout_contentview);

    }

    @Override
    public void initData() {

        // Both values are in dp, so the offset is -dp2px(48).
        stickyLayout.setMoveOffset(-DensityUtil.dp2px(120 - 72));

        // This must run before initDownloadViews, because adDownloadButton and memberContainer are
        // only looked up here and initDownloadViews uses both. loadLandingPage can finish the
        // activity, but the download views are still set up afterwards.
        initVideoViews();
        loadLandingPage(adBean.openDetailUrl);
        initDownloadViews();

    }

    @Override
    public void initPresenter() {

        // Setting a listener makes the bar clickable, so taps on it are consumed instead of
        // reaching the content below.
        navBar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //target scroller did nothing
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // With a video, the nav bar fades in over a scroll range of 50 to 300 with alpha
        // scrollY/250; for example, 150 gives 0.6. Past 300 the bar is opaque, the video pauses
        // and the header counts as collapsed. Below 50 the bar is transparent and playback resumes
        // unless the user paused it.
        stickyLayout.addOnScrollListener(new StickyLayout.OnScrollListener() {
            @Override
            public void onScroll(int scrollY, boolean fromTouch) {
                // Without a video, the bar stays opaque and the header never counts as collapsed,
                // so onResume's check is always passed.
                if (TextUtils.isEmpty(videoUri)) {
                    navBar2.setAlpha(1.0f);
                    headerCollapsed = false;
                } else {
                    if (scrollY >= 50 && scrollY <= 300) {
                        navBar2.setAlpha(scrollY * 1f / 250f);
                    }

                    if (scrollY > 300) {
                        navBar2.setAlpha(1.0f);
                        pauseVideo();
                        headerCollapsed = true;
                    }

                    if (scrollY < 50) {
                        navBar2.setAlpha(0.0f);
                        if (!paused) {
                            // Runs on every scroll event below 50. startPlayback still returns
                            // early while there is no surface or the activity is not resumed.
                            startPlayback();
                        }
                        headerCollapsed = false;
                    }

                    backButton.setAlpha(1.0f);
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Whichever comes second, surface availability or onResume, is the call that actually
        // starts playback, because isPlaybackBlocked needs both.
        this.surfaceTexture = surface;
        startPlayback();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        try {
            // A failed detach is only printed. The surface reference is cleared regardless, so
            // isPlaybackBlocked reports true from here on.
            VideoPlayerManager.getInstance().onSurfaceDetached(surface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        surfaceTexture = null;
        // Returning true lets the TextureView release the SurfaceTexture itself once this callback
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Finds the video, play-button, rating and ad-download views and wires the play controls.
     */
    private void initVideoViews() {
        videoContainer = (RelativeLayout) findViewById(R.id.video_container);
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        mTextureView = (TextureView) findViewById(R.id.video_surface_view);
        memberContainer = (RelativeLayout) findViewById(R.id.member_container);
        playButton = (ImageView) findViewById(R.id.btn_play);
        videoProgress = (ProgressBar) findViewById(R.id.video_progressbar);
        downloadingView = findViewById(R.id.vDownloading);

        // With no URI, no surface listener is set, so surfaceTexture stays null and every playback
        // method returns early.
        if (TextUtils.isEmpty(videoUri)) {
            videoFrame.setVisibility(View.GONE);
            memberContainer.setVisibility(View.GONE);
            navBar2.setAlpha(1.0f);
        } else {
            mTextureView.setSurfaceTextureListener(LandPageVideoWebActivity.this);
            navBar2.setAlpha(0.0f);
        }

        adDownloadButton = (TextView) findViewById(R.id.tv_ad_download);
        starBar = (StarBarView) findViewById(R.id.starbar);
        // Fills the rating bar from the bean's display fields.
        starBar.setData(adBean.adFakeStars, adBean.appName, adBean.adfakePlayCount, adBean.adfakelabIndex);
        playButton.setSelected(false);
        // The play button starts visible and fades out over three seconds.
        fadeOutPlayButton();
        // Tapping the video brings the play button back and starts a new fade.
        videoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.setVisibility(View.VISIBLE);
                fadeOutPlayButton();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Decides between pausing and starting from the player's live state, not from
                // paused. It reports action 1010 on pause and 1011 on start, and keeps paused in
                // step for the scroll and lifecycle checks.
                if (VideoPlayerManager.getInstance().isPlaying()) {
                    VideoPlayerManager.getInstance().pause();
                    if (null != adBean) {
                        AdActionReporter.report(adBean, 1010);
                    }
                    playButton.setVisibility(View.VISIBLE);
                    paused = true;
                } else {
                    VideoPlayerManager.getInstance().start();
                    if (null != adBean)
                        AdActionReporter.report(adBean, 1011);
                    fadeOutPlayButton();
                    paused = false;
                }
                // Flips the selected state so the icon follows the play/pause toggle.
                playButton.setSelected(!playButton.isSelected());
            }
        });
    }

    /**
     * Fades alpha from 1 to 0 over 3000 ms. The view only becomes GONE in onAnimationEnd, so it
     * stays in the layout while fading.
     */
    private void fadeOutPlayButton() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(3 * 1000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        playButton.startAnimation(alphaAnimation);
    }

    /**
     * Each tick sets the bar's max to the current duration and its progress to the position, in
     * the player's units. When playback is blocked it returns without reposting, which ends the
     * loop until onPlay calls it again.
     */
    private void updateProgress() {
        if (isPlaybackBlocked()) {
            return;
        }
        if (null != videoProgress) {
            VideoPlayerManager manager = VideoPlayerManager.getInstance();
            int position = manager.getCurrentPosition();
            int duration = manager.getDuration();
            videoProgress.setMax(duration);
            videoProgress.setProgress(position);
        }

        // Reposts message 1 after one second, which continues the loop through ProgressHandler.
        progressHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Finds the bottom download views, sets labels and visibility from the bean's type, and
     * attaches the default download click handlers.
     */
    private void initDownloadViews() {
        bottomContainer = findViewById(R.id.bottom_container);
        downloadButton = (TextView) findViewById(R.id.downlod_btn);
        downloadProgressWrap = findViewById(R.id.download_progress_wrap);
        appDownloadProgress = (ProgressBar) findViewById(R.id.download_app_progressbar);
        downloadPercent = (TextView) findViewById(R.id.download_app_percent);
        webClickButton = (TextView) findViewById(R.id.small_btn_for_web_click);

        // First applies the bean's button text to both buttons; the type checks below may override
        // or hide them.
        if (null != adBean && null != adBean.feedExtraInfo) {
            adDownloadButton.setText(adBean.feedExtraInfo.buttonText);
            downloadButton.setText(adBean.feedExtraInfo.buttonText);

            // If the APK-type app is already installed, both buttons read as open.
            if (adBean.feedExtraInfo.FeedExtraType == AdvertisementBean.OPEN_TYPE_DOWNLOAD_APK
                    && null != adBean.appExtraInfo
                    && ApkScanner.isPackageInstalled(adBean.appExtraInfo.apkPackageName)) {
                adDownloadButton.setText("打开");
                downloadButton.setText("打开");

            } else if (adBean.feedExtraInfo.FeedExtraType == AdvertisementBean.OPEN_TYPE_WEBVIEW ||
                    adBean.feedExtraInfo.FeedExtraType == AdvertisementBean
                            .OPEN_TYPE_OUT_WEBVIEW) {

                // Web-view open types have nothing to download, so all download controls and the
                // member bar are hidden.
                adDownloadButton.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
                memberContainer.setVisibility(View.GONE);

            } else if (adBean.feedExtraInfo.FeedExtraType == AdvertisementBean.OPEN_TYPE_OPEN_APP) {
                // The open-app type keeps its own text and gets button style 2.
                updateDownloadButton(false, adBean.feedExtraInfo.buttonText, 0, 2);
            }

        }

        // Registers a status callback for the bean's URL before the click handlers are attached,
        // so a download already in progress can update the buttons right away.
        prepareApkDownload();
        // Shared by the native buttons and acts only for the download-APK type. An installed app
        // is opened; otherwise a second click during a download pauses it. A new download starts
        // at once on Wi-Fi or when the bean needs no confirmation, and after a confirmation dialog
        // otherwise.
        final View.OnClickListener oclButtonDownladListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adBean.feedExtraInfo.FeedExtraType ==
                        AdvertisementBean.OPEN_TYPE_DOWNLOAD_APK) {
                    if (null == adBean.appExtraInfo) {
                        return;
                    }
                    String packageName = adBean.appExtraInfo.apkPackageName;
                    String downloadUrl = adBean.appExtraInfo.apkDownloadUrl;
                    // The URL and bean are recorded before the install check, so even the open-app
                    // path records them.
                    ApkDownloadHelper.record(downloadUrl, adBean);
                    if (ApkScanner.isPackageInstalled(packageName)) {
                        //如果app已经存在 那么只需要打开app即可 忽略其他操作
                        ApkScanner.openApp(packageName);
                        return;
                    } else {
                        if (TextUtils.isEmpty(downloadUrl)) {
                            ToastUtil.show("下载链接为空！");
                            return;
                        }

                        // The onPaused callback later sets the same label, so the UI is consistent
                        // whether or not that callback arrives.
                        if (downloading) {
                            //如果已经在下载中 那么要暂停
                            ApkDownloadManager.pause(adBean.appExtraInfo.apkDownloadUrl);
                            downloadButton.setText("继续下载");
                            adDownloadButton.setText("继续下载");
                            downloading = false;
                            return;
                        }

                        if (NetworkMonitor.isConnected()) {
                            if (NetworkMonitor.isWifiConnected() || !adBean.needsDownloadConfirm()) {
                                startApkDownload();
                            } else {
                                AlertDialogView.showDialog("下载", "确认下载应用 《 " + adBean.appName + " 》?", LandPageVideoWebActivity.this, new AlertDialogView.AlertCallback() {
                                    @Override
                                    public void onResult(boolean value) {
                                        if (value){
                                            startApkDownload();
                                        }
                                    }
                                });
                            }
                        } else {
                            ToastUtil.show("网络连接不可用");
                        }
                    }
                }
            }
        };

        // clickSource must be set before reportDownloadClick reads it; 1 maps to click type 2.
        adDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSource = 1;
                reportDownloadClick();
                oclButtonDownladListener.onClick(v);
            }
        });

        // Source 0 maps to click type 3 in reportDownloadClick.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSource = 0;
                reportDownloadClick();
                oclButtonDownladListener.onClick(downloadButton);
            }
        });

        // The progress bar area is clickable too, so tapping a running download pauses it through
        // the shared handler.
        downloadProgressWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSource = 0;
                reportDownloadClick();
                oclButtonDownladListener.onClick(downloadProgressWrap);
            }
        });

        // Sends no click report. The web download path clicks this button in code after it has
        // already reported with source 2.
        webClickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oclButtonDownladListener.onClick(downloadProgressWrap);
            }
        });

    }

    /**
     * Replaces any earlier web view with a new one, wires its long-press, URL, error and download
     * handling, then loads the URL and starts the page stats.
     */
    protected void loadLandingPage(String url) {
        if (null != webView) {
            //页面可能已经加载了部分界面
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // Creating a WebView can throw when the system web view package is missing.
        // NameNotFoundException finishes the activity at once; other exceptions leave webView null
        // and are handled by the check below.
        try {
            webView = new ExtendedWebView(this);
            // The fixed id lets code that looks up R.id.id_stickynavlayout_innerscrollview find
            // this web view, which is created in code.
            webView.setId(R.id.id_stickynavlayout_innerscrollview);
        } catch (Exception e) {
            DebugLog.logException(TAG, e);
            ErrorReporter.report(e);

            if (e instanceof PackageManager.NameNotFoundException) {
                ToastUtil.show("设备不支持网页浏览");
                finish();
                return;
            }
        }

        if (null == webView) {
            ToastUtil.show("设备不支持网页浏览");
            finish();
            return;
        }

        // Cleared first so the container only ever holds the current web view.
        contentContainer.removeAllViews();
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentContainer.addView(webView, lps);

        JsBridge.inject(webView, null, false, "0.9.0");

        // Any long-pressed target opens the tips fragment, always marked as IMAGE_TYPE.
        webView.setOnLongClickListener(new WebViewLongClickListener() {
            @Override
            public boolean onTargetLongClick(String target) {

                Bundle argment = new Bundle();
                argment.putInt("HitTestResult", WebView.HitTestResult.IMAGE_TYPE);
                argment.putString("Data", target);
                WebViewTipsFragment.show(getSupportFragmentManager(), argment);
                return true;

            }
        });

        webView.setVerticalScrollBarEnabled(true);

        ExtendedWebViewClient webViewClient = new ExtendedWebViewClient(webView) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Records the finish time in the page stats that onDestroy reports.
                adStats.onPageFinished(url);
            }

            @Override
            public boolean interceptUrl(WebView view, String url) throws Exception {
                if (!TextUtils.isEmpty(url)) {

                    if (url.startsWith("zydownload://")) {
                        final String process = url.replace("zydownload://", "http://");
                        if (downloadListener != null) {
                            downloadSource = "webSchemeIntercepter";
                            downloadListener.onDownloadStart(process, "", "",
                                    "vnd.android.package-archive", 10L);
                        }
                        return true;
                    } else if (url.startsWith("http")) {
                        return false;
                    } else {

                        List<AdDeeplinkInfo> adDeeplinkList = AdConfigManager.getInstance().getAdDeeplinkCfg();
                        if (null != adDeeplinkList && !adDeeplinkList.isEmpty()) {
                            for (AdDeeplinkInfo info : adDeeplinkList) {
                                if (null == info) {
                                    continue;
                                }
                                if (info.handle(url)) {
                                    return true;
                                }
                            }
                        }
                        return true;
                    }
                }

                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The error code and description are joined as code:description for the page
                // stats.
                adStats.onPageError(failingUrl, errorCode + ":" + description);
            }
        };

        webView.setWebViewClient(webViewClient);
        LayoutUtils.configure(webView);

        // Needs webView assigned already, because it does nothing when webView is null.
        setupDownloadListener();

        webView.loadUrl(url);
        // Starts the stats clock after the load request.
        adStats.onLoadStart();

    }

    /**
     * Registers a new callback and sends it a synthetic progress event (0 of 1, 0%) with the
     * current downloadId. That event passes the id filter, switches the buttons to the progress
     * view and sets downloading before the manager reports anything.
     */
    public void startApkDownload() {
        String downloadUrl2 = adBean.appExtraInfo.apkDownloadUrl;
        if (downloadCallback != null) {
            ApkDownloadManager.unregister(downloadCallback);
        }
        downloadCallback = new DownloadStatusListener();
        downloadCallback.onProgress(downloadId, 0, 1, 0);
        ApkDownloadManager.start(downloadUrl2, adBean.getDownLoadAppName(), downloadCallback);
    }

    @Override
    public void onResume() {
        // Set before startPlayback, because isPlaybackBlocked returns true while resumed is false.
        resumed = true;
        if (webView != null) {
            webView.onResume();
        }
        // A collapsed header means the video is scrolled away, so it stays paused until the user
        // scrolls back up.
        if (!headerCollapsed) {
            startPlayback();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }

        // A user pause has already stopped the player, so only an automatic pause is needed here.
        if (!paused) {
            pauseVideo();
        }
        // Cleared after pauseVideo, because pauseVideo returns early once resumed is false.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Detaches the web view from the layout before destroying it.
        contentContainer.removeAllViews();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (downloadCallback != null) {
            ApkDownloadManager.unregister(downloadCallback);
        }
        // Reports action 1013 only when the bean asks for close reporting.
        if (null != adBean && adBean.shouldReportClose()) {
            AdActionReporter.report(adBean, 1013);
        }
        adStats.onPageClosed();
        // Sends the load, finish, error and close data collected in adStats.
        AdEventReporter.reportPageStats(adBean, "landpage", adStats);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // webView is null when creation failed, so back falls straight through to the activity.
        if (null == webView) {
            super.onBackPressed();
            return;
        }

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Playback is blocked when there is no surface, no bean, or the activity is not resumed. Every
     * player-touching method checks this first.
     */
    private boolean isPlaybackBlocked() {

        if (null == surfaceTexture || null == adBean) {
            return true;
        }

        return !resumed;
    }

    /**
     * Always returns true. This value is what onError hands back to the player.
     */
    private boolean canContinueOnError() {

        return true;
    }

    /**
     * Builds a new ServerVideo with id 0 for videoUri each time it is called, and plays it on the
     * stored surface with a callback that keeps the UI in step.
     */
    private void startPlayback() {
        if (isPlaybackBlocked()) {
            return;
        }

        ServerVideo video = new ServerVideo(0, videoUri, 0);
        VideoPlayerManager.getInstance().play(video, surfaceTexture, false, new PlayerCallback() {
            @Override
            public void onVideoInfo(boolean success, ServerVideo.H5VideoInfo h5VideoInfo) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                // Only the first reported size sets the ratio. For example, 1280x720 gives about
                // 1.78, and a height of 0 keeps the ratio at 1.
                if (mVideoWidth == 0 || mVideoHeight == 0) {
                    mVideoHeight = height;
                    mVideoWidth = width;
                    float videoRatio = 1f;
                    if (mVideoHeight != 0) {
                        videoRatio = 1f * mVideoWidth / mVideoHeight;
                    }
                    videoFrame.setAspectRatio(videoRatio);
                }
            }

            // Hides the buffering indicator and restarts the progress loop, which may have stopped
            // while playback was blocked.
            @Override
            public void onPlay() {
                if (isPlaybackBlocked()) {
                    return;
                }

                downloadingView.setVisibility(View.GONE);
                updateProgress();
            }

            @Override
            public void onBuffering() {
                if (isPlaybackBlocked()) {
                    return;
                }

                downloadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean onError() {

                if (null != adBean) {
                    // On failure, reports the bean's play-fail URLs through its callback hitter.
                    AdUrlReporter.getInstance().reportVideoPlayValidUrls(adBean.mCallbackHitter, adBean.videoPlayFailUrls);
                }

                return canContinueOnError();
            }

            @Override
            public void onBufferedBytes(long totalLoadedBytes) {

            }

            // Seeks to the start and plays again, so the video loops for as long as the page
            // plays.
            @Override
            public void onComplete() {
                VideoPlayerManager manager = VideoPlayerManager.getInstance();
                manager.seekTo(0);
                manager.start();
            }
        });
    }

    /**
     * Returns true only when the player actually paused. It does nothing while playback is
     * blocked, so it must run before resumed is cleared.
     */
    public boolean pauseVideo() {
        if (isPlaybackBlocked()) {
            return false;
        }

        if (VideoPlayerManager.getInstance().canPause()) {
            DebugLog.log("pause video");
            VideoPlayerManager.getInstance().pause();
            return true;
        }

        return false;
    }


    /**
     * For any non-zero FeedExtraType with app info, derives downloadId from the APK URL. The same
     * generator is used in bindDownloadUrl, so one URL always maps to one id. It then registers a
     * fresh callback. Exceptions are printed and swallowed so setup can continue.
     */
    private void prepareApkDownload() {
        try {
            if (null == adBean || null == adBean.feedExtraInfo) {
                return;
            }
            String downloadUrl = null;
            if (adBean.feedExtraInfo.FeedExtraType != 0
                    && null != adBean.appExtraInfo) {
                downloadUrl = adBean.appExtraInfo.apkDownloadUrl;
            }

            if (!TextUtils.isEmpty(downloadUrl)) {
                downloadId = DownloadIdGenerator.generate(downloadUrl);
                if (downloadCallback != null) {
                    ApkDownloadManager.unregister(downloadCallback);
                }
                downloadCallback = new DownloadStatusListener();
                ApkDownloadManager
                        .register(downloadUrl, adBean.getDownLoadAppName(), downloadCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every callback returns true. Each one ignores events when the bean is null or the id does
     * not match the activity's current downloadId, which can change when bindDownloadUrl binds a
     * new URL.
     */
    class DownloadStatusListener implements ApkDownloadManager.DownloadCallback {

        private DownloadStatusListener() {
        }

        @Override
        public boolean onCompleted(int downloadId) {
            if (adBean == null) {
                return true;
            }
            if (LandPageVideoWebActivity.this.downloadId != downloadId) {
                return true;
            }

            // An installed APK-type app shows the open label with style 0; otherwise the install
            // label uses style 1.
            if (adBean.feedExtraInfo.FeedExtraType == AdvertisementBean
                    .OPEN_TYPE_DOWNLOAD_APK && null != adBean.appExtraInfo &&
                    ApkScanner
                            .isPackageInstalled(adBean.appExtraInfo.apkPackageName)) {
                updateDownloadButton(false, "打开", 0, 0);
            } else {
                updateDownloadButton(false, "立即安装", 0, 1);
            }

            downloading = false;

            AdEventReporter.reportEvent("ad_download_end", "landpage", adBean);

            return true;
        }

        @Override
        public boolean onProgress(int downloadId, long writed, long total, int percent) {

            if (adBean == null) {
                return true;
            }
            if (LandPageVideoWebActivity.this.downloadId != downloadId) {
                return true;
            }

            // The real percent drives the progress bar. This also marks downloading, which the
            // synthetic 0% event sent at start relies on.
            updateDownloadButton(true, "下载中", percent, 0);
            downloading = true;

            return true;
        }


        @Override
        public boolean onCreated(int downloadId, long writed, long total, int percent) {
            if (adBean == null) {
                return true;
            }
            if (LandPageVideoWebActivity.this.downloadId != downloadId) {
                return true;
            }

            // Reports creation together with the total size in bytes.
            AdEventReporter.reportEventWithSize("ad_download_create", "landpage", total, adBean);
            return true;
        }

        @Override
        public boolean onPaused(int downloadId, long writed, long total, int percent) {
            if (adBean == null) {
                return true;
            }
            if (LandPageVideoWebActivity.this.downloadId != downloadId) {
                return true;
            }

            // Shows the continue label and clears downloading, so the next click starts the
            // download again instead of pausing it.
            updateDownloadButton(false, "继续下载", 0, 0);
            downloading = false;

            return true;
        }

        @Override
        public boolean onFailed(int downloadId, Throwable error) {
            if (adBean == null) {
                return true;
            }
            if (LandPageVideoWebActivity.this.downloadId != downloadId) {
                return true;
            }

            // If the app turns out to be installed, a failure just shows the open label. Otherwise
            // the user sees a toast and a retry label, and the error message is reported; a null
            // error becomes an empty message, which reportDownloadFailure drops.
            if (adBean.feedExtraInfo.FeedExtraType == AdvertisementBean
                    .OPEN_TYPE_DOWNLOAD_APK && null != adBean.appExtraInfo &&
                    ApkScanner
                            .isPackageInstalled(adBean.appExtraInfo.apkPackageName)) {

                updateDownloadButton(false, "打开", 0, 0);
            } else {

                ToastUtil.showError("下载失败");

                updateDownloadButton(false, "重新下载", 0, 0);
                downloading = false;

                reportDownloadFailure(null == error ? "" : error.getMessage());
            }
            return true;
        }

        @Override
        public boolean onInstalled(int downloadId) {
            if (adBean == null) {
                return true;
            }
            if (LandPageVideoWebActivity.this.downloadId != downloadId) {
                return true;
            }

            AdEventReporter.reportEvent("ad_install", "landpage", adBean);
            return true;
        }

    }

    /**
     * Shows either the progress view or the bottom button; adDownloadButton gets buttonText in
     * both cases. For example, (true, "下载中", 42, 0) sets the bar to 42 and the label to 42%. A
     * background is only applied when buttonStyle differs from lastButtonStyle, which starts at 0.
     */
    private void updateDownloadButton(final boolean showProgress, final String buttonText, final int
            progress, final int buttonStyle) {
        if (showProgress) {
            downloadButton.setVisibility(View.GONE);
            downloadProgressWrap.setVisibility(View.VISIBLE);
            appDownloadProgress.setProgress(progress);
            downloadPercent.setText(progress + "%");
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressWrap.setVisibility(View.GONE);
            downloadButton.setText(buttonText);
        }
        adDownloadButton.setText(buttonText);

        if (buttonStyle != lastButtonStyle) {
            if (buttonStyle == 0) { //下载
                downloadButton.setBackgroundResource(R.drawable
                        .btn_blue_roundconer_bkg);
                adDownloadButton.setBackgroundResource(R.drawable
                        .btn_blue_roundconer_bkg);

            } else if (buttonStyle == 1) { //安装
                downloadButton.setBackgroundResource(R.drawable
                        .btn_green_roundconer_bkg);
                adDownloadButton.setBackgroundResource(R.drawable
                        .btn_green_roundconer_bkg);

            } else if (buttonStyle == 2) { //打开
                downloadButton.setBackgroundResource(R.drawable
                        .btn_red_roundconer_bkg);
                adDownloadButton.setBackgroundResource(R.drawable
                        .btn_red_roundconer_bkg);
            }
        }
    }

    /**
     * Builds the shared downloadListener and attaches a web view listener that tags its source and
     * forwards to it. Without a web view, neither is created, and intercepted zydownload URLs are
     * then ignored.
     */
    protected void setupDownloadListener() {
        if (null != webView) {

            downloadListener = new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, final String contentDisposition,
                                            final String mimeType, final long contentLength) {

                    // Source 2 makes the click report use type 4 and include downloadSource.
                    clickSource = 2;
                    reportDownloadClick();

                    // String.valueOf turns null into a string, so the contains checks below cannot
                    // throw.
                    String disposition = String.valueOf(contentDisposition);
                    String mime = String.valueOf(mimeType);

                    // A zero or negative length, for example an unknown -1, is reported as a
                    // failure and stops the download.
                    if (0 >= contentLength) {
                        reportDownloadFailure(" contentLength is 0 by " + downloadSource);
                        return;
                    }

                    if (null == progressHandler) {
                        reportDownloadFailure("invalid mHandler is null by " + downloadSource);
                        return;
                    }

                    final String downloadUrl = url;
                    // The work is posted to the handler's thread, so the button clicks and view
                    // changes run there after this callback returns.
                    progressHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            String downloadError = "";
                            boolean bResult = false;
                            // Only sets a message. The rest still runs, and a later branch can
                            // replace this text.
                            if (isFinishing()) {
                                downloadError = "activity has been finished by " + downloadSource;
                            }

                            if (null != adBean && null != adBean.feedExtraInfo) {
                                // A download that is already running is reported as a status, not
                                // as a failure, through bResult.
                                if (downloading) {
                                    bResult = true;
                                    downloadError = "apk is downloading  by " + downloadSource;
                                } else if (adBean.feedExtraInfo.FeedExtraType ==
                                        AdvertisementBean.OPEN_TYPE_DOWNLOAD_APK) {

                                    // For the APK type, the click goes to webClickButton's current
                                    // handler, so the bean's URL is downloaded, not the page URL,
                                    // unless bindDownloadUrl has already rebound it.
                                    webClickButton.performClick();

                                } else {
                                    // Other types accept the download when the disposition, mime
                                    // type or URL mentions apk. The URL is then bound to the
                                    // native buttons and started through the same click path.
                                    if (!disposition.contains("apk") && !mime.contains
                                            ("vnd.android.package-archive") && !url.contains("apk")) {
                                        downloadError = "not a downloadable apk  by " + downloadSource;
                                    } else {
                                        bindDownloadUrl(downloadUrl);
                                        webClickButton.performClick();

                                    }
                                }

                            } else {
                                downloadError = "adBean is null or extrainfo is null  by " +
                                        downloadSource;
                            }

                            // Started downloads leave downloadError empty, and both report methods
                            // return early on empty text, so only problems are reported.
                            if (bResult) {
                                reportDownloadStatus(downloadError);
                            } else {
                                reportDownloadFailure(downloadError);
                            }

                        }
                    });
                }
            };

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                            String mimetype, long contentLength) {
                    if (downloadListener != null) {
                        downloadSource = "webDownloadListener";
                        downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype,
                                contentLength);
                    }
                }
            });
        }
    }

    /**
     * Shows the bottom bar and replaces the handlers of the bottom button, progress area and
     * webClickButton with ones that use this URL; adDownloadButton keeps its earlier handler.
     * Start and pause work as before, but no APK type check is made.
     */
    public void bindDownloadUrl(final String downloadUrl) {

        bottomContainer.setVisibility(View.VISIBLE);
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(downloadUrl)) {
                    ToastUtil.show("下载链接为空！");
                    return;
                }

                if (downloading) {
                    ApkDownloadManager.pause(downloadUrl);
                    downloadButton.setText("立即下载");
                    adDownloadButton.setText("立即下载");
                    downloading = false;
                    return;
                }

                // Regenerating the id makes callbacks for this URL pass the listener's filter, and
                // makes events for any previously bound URL be ignored.
                downloadId = DownloadIdGenerator.generate(downloadUrl);
                ApkDownloadHelper.record(downloadUrl, adBean);

                // Wi-Fi or an already downloaded file starts at once. A mobile connection asks
                // first and reports action 1021 on confirmation, and no connection shows a toast.
                if (NetworkMonitor.isWifiConnected()
                        || ApkDownloadManager.isDownloaded(downloadUrl, "")) {
                    if (downloadCallback != null) {
                        ApkDownloadManager.unregister(downloadCallback);
                    }
                    downloadCallback = new DownloadStatusListener();
                    downloadCallback.onProgress(downloadId, 0, 1, 0);
                    ApkDownloadManager.start(downloadUrl, "", downloadCallback);

                } else {
                    if (NetworkMonitor.isConnected()) {

                        AlertDialogView.showDialog("下载", "确认下载该应用 ?",
                                LandPageVideoWebActivity.this, new AlertDialogView.AlertCallback() {
                                    @Override
                                    public void onResult(boolean value) {

                                        if (value) {

                                            AdActionReporter.report(adBean, 1021);
                                            if (downloadCallback != null) {
                                                ApkDownloadManager.unregister(downloadCallback);
                                            }
                                            downloadCallback = new DownloadStatusListener();
                                            downloadCallback.onProgress(downloadId, 0, 1, 0);
                                            ApkDownloadManager.start(downloadUrl, "", downloadCallback);

                                        }
                                    }
                                });

                    } else {
                        ToastUtil.show("网络连接不可用");
                    }
                }
            }
        };

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSource = 0;
                reportDownloadClick();
                clickListener.onClick(downloadButton);
            }
        });
        downloadProgressWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSource = 0;
                reportDownloadClick();
                clickListener.onClick(downloadProgressWrap);
            }
        });

        webClickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(downloadProgressWrap);
            }
        });
    }

    /**
     * Maps clickSource to the reported click type: 0 gives 3, 1 gives 2, 2 gives 4 with
     * downloadSource attached, and anything else gives 3.
     */
    public void reportDownloadClick() {
        String downloadSourceSnap = "";
        int clickTypeSnap = 2;
        if (clickSource == 0) {
            clickTypeSnap = 3;
        } else if (clickSource == 1) {
            clickTypeSnap = 2;
        } else if (clickSource == 2) {
            clickTypeSnap = 4;
            downloadSourceSnap = downloadSource;
        } else {
            clickTypeSnap = 3;
        }

        AdEventReporter.reportClick("ad_download_click", "landpage", clickTypeSnap, downloadSourceSnap, adBean);
    }

    /**
     * Empty messages are not reported, so callers can pass a blank text to mean success.
     */
    public void reportDownloadFailure(String errorMessage) {

        if (TextUtils.isEmpty(errorMessage)) {
            return;
        }
        AdEventReporter.reportFailure("landpage", errorMessage, adBean);
    }

    /**
     * Reports a non-empty message as an ad_download_on event; an empty one is skipped.
     */
    public void reportDownloadStatus(String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            return;
        }
        AdEventReporter.reportEventWithMessage("ad_download_on", "landpage", errorMessage, adBean);
    }


    /**
     * Assigned in checkArguments and read by nearly every method; its validity is checked only
     * there.
     */
    private AdvertisementBean adBean;

    /**
     * Compared in updateDownloadButton to skip setting a background that is already applied.
     */
    private int lastButtonStyle = 0;


    /**
     * Collects load start, page finish, load errors and close for the single report sent in
     * onDestroy.
     */
    AdEventReporter.PageStats adStats = new AdEventReporter.PageStats();

}
