/*
 * Shows one video ad inside a drag-to-dismiss zoom layout, plays it on a TextureView surface
 * through the VideoPlayerManager instance, and reports impressions, play start, play time, clicks
 * and dislikes. Playback needs four pieces of state at once: a live SurfaceTexture, non-null
 * media, the user-visible hint and the resumed flag. onResume, setUserVisibleHint and
 * onSurfaceTextureAvailable each call startPlayback, so whichever of them arrives last actually
 * starts the video. startPlayback can stop at a mobile-network confirmation dialog, which calls
 * doPlay itself on consent. A ProgressHandler polls the player once a second for the progress bar,
 * and an AdDownloadCallback registered with ApkDownloadManager drives the download button for
 * app-install ads.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.ServerVideo;
import cn.galbelor.zyspeed.ui.autoplay.MediaBrowseActivity;
import cn.galbelor.zyspeed.ui.autoplay.MediaMetaData;
import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.post.ads.AdMediaVideoBean;
import cn.galbelor.zyspeed.ui.widget.AspectRatioFrameLayout;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;
import cn.galbelor.zyspeed.webview.WebActivity;

import com.izuiyou.network.receiver.NetworkMonitor;
import com.izuiyou.webview.WebRequest;
import com.jude.swipbackhelper.DragZoomLayout;
import com.jude.swipbackhelper.EnterAndExitZoomLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ZoomListener so the host can start the enter and exit animations of dragZoomLayout
 * through onEnter and onAlphaChanged.
 */
public class VideoAdFragment extends BaseMediaFragment implements EnterAndExitZoomLayout.ZoomListener {
    /**
     * Outside listener told of drag progress and drag settling, before this fragment hides or
     * restores its top and bottom bars; may be null.
     */
    public DragZoomLayout.DragListener dragListener;
    /**
     * Holds the fragment only weakly, so queued progress messages do not keep a dropped fragment
     * reachable; message what 1 refreshes the progress bar.
     */
    private ProgressHandler handler = new ProgressHandler(new WeakReference<>(this));
    /**
     * Last value passed to setUserVisibleHint; one of the four gates checked by isPlayerNotReady.
     */
    private boolean userVisible;
    /**
     * Wall-clock time in milliseconds of the first play in the current visible period; 0 means
     * nothing is being timed, and it is set only while not already positive.
     */
    private long playStartTime;
    private Media media;
    private TextureView textureView;
    // 视频并宽高
    private int mVideoWidth;
    /**
     * Taken from media in onSurfaceTextureAvailable, filled from the player's size callback only
     * while either value is 0, and zeroed by resetVideoSize.
     */
    private int mVideoHeight;

    private boolean resumed; // 在onResume或onPause时暂停视频
    /**
     * Surface handed to the player; non-null only between onSurfaceTextureAvailable and
     * onSurfaceTextureDestroyed.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Player duration last read by updateProgress; it caps the reported play time, so while it is
     * still 0 the reported duration is 0.
     */
    private long videoDuration = 0;

    private TextView adLabelView;
    /**
     * Mobile-network warning dialog most recently shown by checkMobileNetwork.
     */
    private AlertDialogView confirmDialog;

    private View bottomContainer, topContainer;
    private View rootView;

    private WebImageView avatarView;
    private TextView nameView;
    private TextView adDesView;
    private ProgressBar videoProgressBar;

    private TextView downloadButton;
    private View optionContainer;

    private View downloadProgressWrap;
    private ProgressBar downloadProgressBar;
    private TextView downloadPercentView;

    /**
     * Id derived from the download URL; the progress, pause and failure callbacks ignore events
     * carrying any other id. Stays -1 until startAppDownload runs for an app-install ad.
     */
    private int downloadId = -1;
    /**
     * True while progress events arrive; a download-button click then pauses the download instead
     * of starting one.
     */
    private boolean downloading;
    /**
     * At most one callback is registered at a time: each new one unregisters the previous, and
     * onDestroyView unregisters the last.
     */
    private ApkDownloadManager.DownloadCallback downloadCallback;

    // 点击加载控件整个box的时候显示
    private ImageView mPlayVideoBtn;
    private View videoErrorView;
    private DragZoomLayout dragZoomLayout;
    private AspectRatioFrameLayout flVideoContainer;
    private View loadingContainer;
    /**
     * Frame animation taken from the loading ImageView's drawable; the cast requires the layout to
     * give that view an AnimationDrawable.
     */
    private AnimationDrawable loadingAnimation;

    /**
     * Arguments carry the position under INDEX_KEY and the media under MEDIA_KEY; only MEDIA_KEY
     * is read back in onCreate, so media stays null when arguments are missing.
     */
    public static VideoAdFragment newInstance(int videoPosition, Media media) {
        VideoAdFragment fragment = new VideoAdFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("INDEX_KEY", videoPosition);
        bundle.putParcelable("MEDIA_KEY", media);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            media = args.getParcelable("MEDIA_KEY");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paused before clearing, so the readiness gate still lets the pause through.
        pausePlayback();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before startPlayback so the resumed gate in isPlayerNotReady already passes.
        resumed = true;
        startPlayback();
    }

    @Override
    protected void onVisibilityChanged(boolean userVisible) {
        super.onVisibilityChanged(userVisible);
        if (!userVisible) {
            // Drops any pending once-a-second progress update so polling stops while hidden;
            // onPlay starts it again.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Computed before userVisible is overwritten; it keeps a repeated false hint from sending
        // the finish reports twice.
        boolean visibleChanged = userVisible != isVisibleToUser;
        userVisible = isVisibleToUser;
        if (userVisible) {
            startPlayback();
            // Impression URLs and event 1004 are sent on every true hint, including repeated ones,
            // since no change check guards this branch.
            AdUrlReporter.getInstance().reportImpressionUrls(media.adVideo.mCallbackHitter, media.adVideo.attachCbuRL);
            reportAdEvent(1004);
        } else {
            if (media != null && media.adVideo != null && playStartTime > 0 && visibleChanged) {
                AdUrlReporter.getInstance().reportVideoPlayFinishUrls(media.adVideo.mCallbackHitter, media.adVideo.videoPlayFinishUrl);

                // 上报是否完播的结束事件
                long playedDuration = System.currentTimeMillis() - playStartTime;
                // Example: with videoDuration 15000 and 40000 elapsed, 15000 is reported.
                playedDuration = Math.min(playedDuration, videoDuration);
                reportPlayTime(1013, playedDuration);
                // Cleared so the next doPlay starts a fresh timing and this block runs once per
                // visible period.
                playStartTime = 0;
            }
            // Hiding zeroes the recorded size and releases the player.
            resetVideoSize();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; getView is only set after this returns, so the TextureView
        // is looked up later in onViewCreated.
        View rootView = inflater.inflate(R.layout.fragment_ad_video_browser, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTextureView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (downloadCallback != null) {
            // Unregistered along with the view so later download events no longer reach the
            // destroyed views.
            ApkDownloadManager.unregister(downloadCallback);
            downloadCallback = null;
        }
    }

    private void initViews(View view) {
        rootView = (ViewGroup) view.findViewById(R.id.rootView);
        bottomContainer = view.findViewById(R.id.bottom_container);
        topContainer = view.findViewById(R.id.top_container);

        adLabelView = (TextView)view.findViewById(R.id.ad_label_tv);

        avatarView = (WebImageView) view.findViewById(R.id.iv_avatar_member);

        nameView = (TextView) view.findViewById(R.id.tv_name);
        adDesView = (TextView) view.findViewById(R.id.tv_ad_des);

        optionContainer = view.findViewById(R.id.option_container);
        // Dimmed to half opacity; bindAdData sets the same value again.
        optionContainer.setAlpha(0.5f);
        videoProgressBar = (ProgressBar) view.findViewById(R.id.video_progressbar);

        // 广告按钮
        downloadButton = (TextView) view.findViewById(R.id.downlod_btn);
        downloadProgressWrap = view.findViewById(R.id.download_progress_wrap);
        downloadProgressBar = (ProgressBar) view.findViewById(R.id.download_app_progressbar);
        downloadPercentView = (TextView) view.findViewById(R.id.download_app_percent);

        loadingContainer = view.findViewById(R.id.llLoadingContainer);
        loadingAnimation = (AnimationDrawable) ((ImageView) view.findViewById(R.id.ivLoading)).getDrawable();
        mPlayVideoBtn = (ImageView) view.findViewById(R.id.btn_play);
        videoErrorView = view.findViewById(R.id.video_play_error);
        dragZoomLayout = (DragZoomLayout) view.findViewById(R.id.dragZoomLayout);
        flVideoContainer = (AspectRatioFrameLayout) view.findViewById(R.id.fl_video_container);

        // set data
        dragZoomLayout.setContentView(rootView);
        // Without an image no thumb rect is set; with an image but no viewRect, an empty Rect is
        // passed instead of null.
        if (null != media.image) {
            Rect r;
            if (media.image.viewRect == null) {
                r = new Rect();
            } else {
                r = media.image.viewRect;
            }
            dragZoomLayout.setThumbRect(r);
        }

        // Cast before dividing so, for example, 1920 by 1080 gives about 1.78 rather than integer
        // 1.
        dragZoomLayout.setWidthAndHeightRatio((float) media.width / media.height);

        dragZoomLayout.setOnTransformListener(new EnterAndExitZoomLayout.TransformListener() {
            @Override
            public void onTransformStart(EnterAndExitZoomLayout.Status status) {
                // do nothing

            }

            @Override
            public void onTransformEnd(EnterAndExitZoomLayout.Status status) {
                // Only a finished exit transform closes the host activity, and finish is skipped
                // once the fragment is detached.
                if (status == EnterAndExitZoomLayout.Status.STATE_OUT) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });

        dragZoomLayout.setOnDragListener(new DragZoomLayout.DragListener() {
            @Override
            public void onDragProgress() {
                if (dragListener != null) {
                    dragListener.onDragProgress();
                }
                // Top and bottom bars are hidden while dragging and restored when the drag
                // settles; the outside listener is told first in both cases.
                if (bottomContainer != null) {
                    bottomContainer.setVisibility(View.GONE);
                }
                if (topContainer != null) {
                    topContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDragSettled() {
                if (dragListener != null) {
                    dragListener.onDragSettled();
                }
                if (bottomContainer != null) {
                    bottomContainer.setVisibility(View.VISIBLE);
                }
                if (topContainer != null) {
                    topContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        bindAdData();

    }

    private void bindAdData() {
        // Without ad data nothing is bound and no click listeners are set.
        if (media != null && media.adVideo != null) {
            optionContainer.setAlpha(0.5f);
            // An empty ad label and an empty member name each fall back to a fixed text.
            adLabelView.setText(!TextUtils.isEmpty(media.adVideo.adLabel) ? media.adVideo.adLabel : "广告");
            nameView.setText(TextUtils.isEmpty(media.adVideo.adMember.memberName) ? "瑟瑟发抖广告狗" : media.adVideo.adMember.memberName);
            adDesView.setText(media.adVideo.adDes);
            avatarView.setImageURI(media.adVideo.adMember.avatarUrl);

            // 进度条
            videoProgressBar.setProgress(0);
            videoProgressBar.setSecondaryProgress(0);

            // 加载中
            setLoading(true);

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClick();
                }
            });
            // A tap anywhere on the page shows the play button again and restarts its three-second
            // fade.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示播放/暂停按钮一段时间
                    mPlayVideoBtn.setVisibility(View.VISIBLE);
                    showPlayButtonBriefly();
                }
            });
            mPlayVideoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles on the player's current state, not on the button's selected flag;
                    // pausing keeps the button shown, while resuming lets it fade.
                    if (VideoPlayerManager.getInstance().isPlaying()) {
                        VideoPlayerManager.getInstance().pause();
                        reportAdEvent(1010);
                        mPlayVideoBtn.setVisibility(View.VISIBLE);
                    } else {
                        VideoPlayerManager.getInstance().start();
                        reportAdEvent(1011);
                        // 显示播放/暂停按钮一段时间
                        showPlayButtonBriefly();
                    }
                    // Selected state flips on every click regardless of which branch ran, starting
                    // from the false set below.
                    mPlayVideoBtn.setSelected(!mPlayVideoBtn.isSelected());
                }
            });
            // 默认是暂停按钮
            mPlayVideoBtn.setSelected(false);
            // 显示播放按钮一段时间
            showPlayButtonBriefly();

            // 设置打开按钮状态
            downloadButton.setText(!TextUtils.isEmpty(media.adVideo.adButtonText) ? media.adVideo.adButtonText : "打开");
            // For openType 1 the text ignores adButtonText and depends only on whether the package
            // is installed.
            if (media.adVideo.openType == 1) {
                if (ApkScanner.isPackageInstalled(media.adVideo.apkPackageName)) {
                    downloadButton.setText("打开");
                } else {
                    downloadButton.setText("下载");
                }
            }
            // Registers for download events during binding, before any click.
            startAppDownload();
        }
    }

    /**
     * 更新下载状态
     * downloadState: 0-未开始，1-下载中，2-下载完成，3-下载失败
     */
    public void updateDownloadState(int downloadState, int progress) {
        // State 1 swaps the button for the progress bar and shows the percent, e.g. 42 gives
        // "42%"; states 0, 2 and 3 show the button with different text and ignore progress, and
        // any other state changes nothing.
        if (downloadState == 0) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressWrap.setVisibility(View.GONE);
            downloadButton.setText("下载");
            downloadButton.setBackgroundResource(R.drawable.btn_green_roundconer_bkg);
        } else if (downloadState == 1) {
            downloadButton.setVisibility(View.GONE);
            downloadProgressWrap.setVisibility(View.VISIBLE);
            // Max of 100 lets the percent from the callback be used directly as progress.
            downloadProgressBar.setMax(100);
            downloadProgressBar.setProgress(progress);
            downloadPercentView.setText(progress + "%");
        } else if (downloadState == 2) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressWrap.setVisibility(View.GONE);
            downloadButton.setText("安装");
            downloadButton.setBackgroundResource(R.drawable.btn_green_roundconer_bkg);
        } else if (downloadState == 3) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressWrap.setVisibility(View.GONE);
            downloadButton.setText("重试");
            downloadButton.setBackgroundResource(R.drawable.btn_green_roundconer_bkg);
        }
    }

    private void startAppDownload() {
        // Only openType 1 ads with a non-empty download URL register a callback; for all others
        // downloadId stays -1.
        if (media != null && media.adVideo != null && media.adVideo.openType == 1) {
            String downloadUrl = media.adVideo.appDownLoadAppUrl;
            if (!TextUtils.isEmpty(downloadUrl)) {
                // 获取下载状态
                downloadId = DownloadIdGenerator.generate(downloadUrl);
                if (downloadCallback != null) {
                    // Replaces any earlier callback so binding never leaves two registered.
                    ApkDownloadManager.unregister(downloadCallback);
                }
                downloadCallback = new AdDownloadCallback();
                ApkDownloadManager.register(downloadUrl, media.adVideo.appName, downloadCallback);
            }
        }
    }

    private void updateProgress() {
        // Stops polling when any gate fails; no further message is queued, so onPlay has to call
        // this again to restart it.
        if (isPlayerNotReady()) {
            return;
        }

        // 更新进度条
        if (videoProgressBar != null) {
            VideoPlayerManager playerManager = VideoPlayerManager.getInstance();
            int currentPosition = playerManager.getCurrentPosition();
            // Duration is refreshed on every tick and is also read when play time is reported.
            videoDuration = playerManager.getDuration();

            // Narrowed to int for the ProgressBar; position and duration are both in the player's
            // units.
            videoProgressBar.setMax((int) videoDuration);
            videoProgressBar.setProgress(currentPosition);
        }

        // 下一秒更新
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * 播放/暂停按钮显示一段时间
     */
    private void showPlayButtonBriefly() {
        // 显示播放/暂停按钮一段时间
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        // Fades from fully opaque to transparent over 3000 ms, after which the listener hides the
        // button.
        animation.setDuration(3000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束后隐藏按钮
                mPlayVideoBtn.setVisibility(View.GONE);
            }
        });
        mPlayVideoBtn.startAnimation(animation);
    }

    public void showDislikeDialog() {
        // Filter reasons are needed to fill the dialog; without them nothing is shown.
        if (media == null || media.adVideo == null || media.adVideo.adFilters == null) {
            return;
        }

        ReportDialog reportDialog = new ReportDialog(getContext());
        reportDialog.setReasons(media.adVideo.getFilterReasons(), new OnReasonSelectedListener() {
            @Override
            public void onReasonSelected(ArrayList<String> reasons, String otherReasons) {
                // The dislike is sent first; the ad is then removed from the host only while the
                // view exists and the host is a MediaBrowseActivity.
                submitDislike(reasons);
                if (getView() != null) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MediaBrowseActivity) {
                        MediaBrowseActivity ma = (MediaBrowseActivity) activity;
                        ma.removeAdMedia();
                    }
                }
            }
        });
        reportDialog.setTitle(media.adVideo.adFilterTitle);
        reportDialog.show();
    }


    private void initTextureView() {
        // getView is non-null here because this runs from onViewCreated.
        textureView = (TextureView) getView().findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Stored before the attach check, so the surface is kept even when the fragment is
                // detached at this moment.
                surfaceTexture = surface;
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // Size from the media is recorded first; the player's size callback only fills it
                // while a value is 0.
                mVideoWidth = media.width;
                mVideoHeight = media.height;
                // A height of 0 falls back to 1.0; otherwise, for example, 720 by 1280 gives
                // 0.5625.
                flVideoContainer.setAspectRatio(media.height != 0 ? media.width * 1.0f / media.height : 1.0f);
                // One of the three entry points to playback; it plays only if the fragment is also
                // visible and resumed.
                startPlayback();
            }


            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }


            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                try {
                    // Errors from detaching are printed and swallowed so the field below is still
                    // cleared.
                    VideoPlayerManager.getInstance().onSurfaceDetached(surface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                surfaceTexture = null;
                // Returning true tells TextureView to release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    public void resetVideoSize() {
        // Zeroing lets onVideoSizeChanged record the size reported by the next play.
        mVideoHeight = 0;
        mVideoWidth = 0;
        // releasePlayer does nothing once the fragment is detached.
        releasePlayer();
    }

    public void startPlayback() {
        // Every caller goes through here; a true from checkMobileNetwork means a dialog now holds
        // the decision and calls doPlay on consent.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // 启动之前，先检查网络，是否是移动网络
        boolean checkedMobile = checkMobileNetwork();

        // checeked mobile network
        if (checkedMobile) {
            return;
        }

        doPlay();
    }

    private void doPlay() {
        // Gate checks sit here rather than in startPlayback because the dialog callback enters
        // doPlay directly.
        if (!isAdded()) return;
        if (isPlayerNotReady()) return;

        MediaMetaData data = getDataProvider().getMetaData();
        // Without metadata no play happens and no start events are sent.
        if (getDataProvider() != null && data != null) {
            VideoPlayerManager playerManager = VideoPlayerManager.getInstance();
            // Sound is switched on explicitly before each play.
            playerManager.setMuted(false);

            // start stats
            PlayStatsManager.getInstance().startTracking(media, "post", data.getSource());
            // The new PlayerListener hides loading, starts progress polling and replays on
            // completion.
            playerManager.play(media.getVideo(), surfaceTexture, false, new PlayerListener());


            // 视频开始播放时间
            if (media != null && media.adVideo != null) {
                // Keeps the first start time when doPlay runs again, e.g. after onResume, so
                // paused time within the same visible period also counts.
                if (playStartTime <= 0) {
                    playStartTime = System.currentTimeMillis();
                }
                // Start URLs and event 1009 go out on every doPlay, not only the first.
                AdUrlReporter.getInstance().reportVideoPlayStartUrls(media.adVideo.mCallbackHitter, media.adVideo.videoPlayStartUrl);
                reportAdEvent(1009);
            }
        }
    }

    private void releasePlayer() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        VideoPlayerManager.getInstance().release();
    }

    private boolean checkMobileNetwork() {
        VideoPlayerManager playerManager = VideoPlayerManager.getInstance();

        // Returns false, letting the caller go on, when detached; doPlay then checks attachment
        // again.
        if (!isAdded() || getActivity() == null || playerManager == null) {
            return false;
        }

        // 已有播放源时，按其校验结果决定是否直接播放
        PlayerSession playerSession = playerManager.getCurrentSource();
        // A current source whose validation is invalid or cached skips the warning; a valid
        // uncached source, or no source, goes on to the network check.
        if (playerSession != null) {
            AdValidation.State VR = playerSession.getValidation().getState();
            if (!VR.isValid() || VR.isCached()) {
                return false;
            }
        }

        if (getActivity() instanceof MediaBrowseActivity) {
            int networkType = ((MediaBrowseActivity) getActivity()).getNetworkType();
            int bufferPercent = VideoPlayerManager.getInstance().getBufferPercentage();
            // Warns only on mobile data, with the always-play setting off and less than 100
            // percent buffered; e.g. 60 percent buffered shows the dialog, 100 does not.
            if (networkType == ConnectivityManager.TYPE_MOBILE && !NetworkMonitor.getSettingEnabled() && bufferPercent < 100) {
                final String title = "提示";
                final String content = "您正在使用移动网络，播放将产生流量费用。";
                confirmDialog = AlertDialogView.showDialog(title, content, getActivity(), new AlertDialogView.AlertCallback() {
                    @Override
                    public void onResult(boolean isOK) {
                        if (isOK) {
                            // always playing
                            NetworkMonitor.setSettingEnabled(true);
                            // Calls doPlay, not startPlayback, so the network check is not
                            // repeated.
                            doPlay();
                        } else {
                            // Declining leaves the page through the host's back handling.
                            getActivity().onBackPressed();
                        }
                    }
                });
                confirmDialog.setConfirmTip("继续观看");
                // cannot resume now
                pausePlayback();
                // True tells startPlayback to stop here and leave playback to the dialog.
                return true; //mobile
            }
        }

        return false;
    }

    public boolean pausePlayback() {
        // Returns false both when a gate fails and when the player reports it cannot pause.
        if (isPlayerNotReady()) {
            return false;
        }

        if (VideoPlayerManager.getInstance().canPause()) {
            DebugLog.log("pause video");
            VideoPlayerManager.getInstance().pause();
            return true;
        }

        return false;
    }

    private void setLoading(boolean showLoading) {
        // Views are unset until initViews has run, and then nothing happens.
        if (loadingContainer == null || loadingAnimation == null) {
            return;
        }

        if (showLoading) {
            loadingContainer.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        } else {
            loadingAnimation.stop();
            loadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 广告点击操作，网页、app下载或者其他APP应用都是由此入口
     * 广告按钮支持4种方式的点击处理
     * 1. 广告跳转到网页
     * 2. 跳转到应用内显示
     * 3. 跳转到下载地址，下载应用市场应用
     * 4. 打开其他应用，就是客户端安装了应用，直接打开
     */
    private void onAdClick() {
        // Click URLs are reported before openType is checked, so clicks that later fail or only
        // show a toast are still counted.
        if (media == null || media.adVideo == null) {
            return;
        }

        final AdMediaVideoBean adBean = media.adVideo;

        // 上报点击统计
        AdUrlReporter.getInstance().reportClickUrls(media.adVideo.mCallbackHitter, media.adVideo.clickCbURL);
        // 处理点击事件
        if (adBean.openType == 0) {
            if (TextUtils.isEmpty(adBean.adOpenWebUrl)) {
                ToastUtil.show("打开连接不存在！");
                return;
            }
            WebRequest webRequest = WebRequest.create("", adBean.adOpenWebUrl);
            WebActivity.open(getContext(), webRequest);
            reportAdEvent(1006);
        } else if (adBean.openType == 2) {
            if (TextUtils.isEmpty(adBean.adOpenWebUrl)) {
                ToastUtil.show("打开连接不存在！");
                return;
            }

            // Event 1006 is reported before the intent, so it is sent even if no activity handles
            // the URL.
            reportAdEvent(1006);
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(adBean.adOpenWebUrl);
                intent.setData(uri);
                // Failures such as a missing matching activity are caught and ignored without any
                // message.
                getContext().startActivity(intent);
            } catch (Exception e) {
            }
        } else if (adBean.openType == 3) {
            reportAdEvent(1005);
            // 先打开深度连接，跳转到其他应用
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adBean.adInvokeAppUrl));
                // NEW_TASK is added only on this deep-link path.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception ex) {
                // 打开其他应用失败，直接打开H5
                if (!TextUtils.isEmpty(adBean.adOpenWebUrl)) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(adBean.adOpenWebUrl);
                        intent.setData(uri);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                }else{
                    ToastUtil.show("打开应用失败");
                }
            }
        } else if (adBean.openType == 1) {
            // An installed app is opened through adInvokeAppUrl; if that is empty the click does
            // nothing beyond the click report.
            if (ApkScanner.isPackageInstalled(adBean.apkPackageName)) {
                // 尝试打开应用
                if (!TextUtils.isEmpty(adBean.adInvokeAppUrl)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adBean.adInvokeAppUrl));
                        getContext().startActivity(intent);
                    } catch (Exception ex) {
                        ToastUtil.show("打开应用失败");
                    }
                }
            } else {
                // 开始下载
                if (TextUtils.isEmpty(adBean.appDownLoadAppUrl)) {
                    ToastUtil.show("下载链接为空！");
                    return;
                }

                // A click during a running download pauses it and resets the button instead of
                // asking again.
                if (downloading) {
                    ApkDownloadManager.pause(adBean.appDownLoadAppUrl);
                    // 恢复下载按钮
                    updateDownloadState(0, 0);
                    downloading = false;
                    return;
                }

                // download
                reportAdEvent(1020);
                // Event 1020 is sent before the prompt; 1021 and 1007 follow only after consent.
                AlertDialogView.showDialog("下载", "确认下载应用" + adBean.appName + "?", getActivity(), new AlertDialogView.AlertCallback() {
                    @Override
                    public void onResult(boolean isOK) {
                        if (isOK) {
                            String downloadUrl = adBean.appDownLoadAppUrl;
                            reportAdEvent(1021);
                            // Same callback swap as in startAppDownload, so only one is ever
                            // registered.
                            if (downloadCallback != null) {
                                ApkDownloadManager.unregister(downloadCallback);
                            }
                            downloadCallback = new AdDownloadCallback();
                            ApkDownloadManager.start(downloadUrl, adBean.appName, downloadCallback);
                            reportAdEvent(1007);
                        }
                    }
                });
            }
        }

    }

    private boolean isPlayerNotReady() {
        // All four must hold: a surface, media, the visible hint and resumed; e.g. visible but
        // paused returns true.
        return surfaceTexture == null || media == null || !userVisible || !resumed;
    }

    /**
     * @param event 上报的广告事件
     */
    private void reportAdEvent(int event) {
        // Events are dropped when there is no ad data.
        if (media != null && media.adVideo != null) {
            AdActionReporter.getInstance().reportEvent(media.adVideo, event);
        }
    }

    private void reportPlayTime(int event, long playedDuration) {
        if (media != null && media.adVideo != null) {
            AdActionReporter.getInstance().reportDuration(media.adVideo, event, playedDuration);
        }
    }

    private void submitDislike(ArrayList<String> dislikeReasons) {
        // Reasons are turned into integers and non-numeric strings are skipped, so "3" and "x"
        // send only 3.
        JSONObject p = new JSONObject();
        try {
            p.put("adid", media.adVideo.id);
            List<Integer> intReasons = new ArrayList<>();
            for (String r : dislikeReasons) {
                try {
                    intReasons.add(Integer.valueOf(r));
                } catch (Exception e) {
                }
            }
            p.put("reasons", intReasons);
            p.put("extra", media.adVideo.adExtra);
            p.put("c_type", 0);
            p.put("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 单条广告反馈
        new AdDislikeRequest().disgustAd(p).execute();
    }

    @Override
    public void onEnter() {
        // Ignored if the host calls this before the view exists.
        if (dragZoomLayout == null) {
            return;
        }

        dragZoomLayout.startEnter();
    }

    @Override
    public void onAlphaChanged(int alpha) {
        if (dragZoomLayout == null) {
            return;
        }

        // Any alpha value starts the exit animation; the value itself is not used.
        dragZoomLayout.startExit();
    }

    public void setOnDragListener(DragZoomLayout.DragListener listener) {
        this.dragListener = listener;
    }

    /**
     * Static, so it holds no implicit outer reference; messages reach the fragment only while the
     * weak reference is alive.
     */
    static class ProgressHandler extends Handler {

        WeakReference<VideoAdFragment> fragmentRef;

        ProgressHandler(WeakReference<VideoAdFragment> fragmentRef) {
            this.fragmentRef = fragmentRef;
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null) return;
            VideoAdFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            // What 1 is posted by updateProgress; what 2 releases the player.
            switch (msg.what) {
                case 1:
                    fragment.updateProgress();
                    break;

                case 2:
                    fragment.releasePlayer();
                    break;
            }
        }
    }

    /**
     * Inner class, so it reads this fragment's media and updates its views; progress, pause and
     * failure events with another id are ignored.
     */
    class AdDownloadCallback implements ApkDownloadManager.DownloadCallback {
        private AdDownloadCallback() {}

        @Override
        public boolean onCompleted(int id) {
            // Completion, unlike the other events, does not compare downloadId; it shows the
            // install state at 100.
            if (media.adVideo != null && !TextUtils.isEmpty(media.adVideo.appDownLoadAppUrl)) {
                updateDownloadState(2, 100);
                downloading = false;
            }
            return true;
        }

        @Override
        public boolean onCreated(int id, long total, long read, int percent) {
            return true;
        }

        @Override
        public boolean onProgress(int id, long total, long progress, int percent) {
            if (media.adVideo != null && !TextUtils.isEmpty(media.adVideo.appDownLoadAppUrl) && downloadId == id) {
                // Progress events set downloading, which turns the next button click into a pause.
                updateDownloadState(1, percent);
                downloading = true;
            }
            return true;
        }

        @Override
        public boolean onPaused(int id, long total, long progress, int percent) {
            if (media.adVideo != null && !TextUtils.isEmpty(media.adVideo.appDownLoadAppUrl) && downloadId == id) {
                updateDownloadState(0, percent);
                downloading = false;
            }
            return true;
        }

        @Override
        public boolean onInstalled(int id) {
            return false;
        }

        @Override
        public boolean onFailed(int id, Throwable e) {
            if (media.adVideo != null && !TextUtils.isEmpty(media.adVideo.appDownLoadAppUrl) && downloadId == id) {
                updateDownloadState(3, 0);
                downloading = false;
                // Returns false only for failures matching this ad's id; other ids return true.
                return false;
            }
            return true;
        }
    }

    /**
     * Callbacks return early once the fragment is detached or its view is gone, before touching
     * any view.
     */
    class PlayerListener implements PlayerCallback {
        private PlayerListener() {}

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (!isAdded() || getView() == null) {
                return;
            }

            // A height of 0 falls back to ratio 1.0.
            flVideoContainer.setAspectRatio(height != 0 ? width * 1.0f / height : 1.0f);

            // record video size for resize
            if (mVideoWidth == 0 || mVideoHeight == 0) {
                mVideoWidth = width;
                mVideoHeight = height;
            }
        }

        @Override
        public void onPlay() {
            if (!isAdded() || getView() == null) {
                return;
            }
            // update ui
            setLoading(false);

            // Starts the one-second progress loop.
            updateProgress();

            // enable drag zoom layout when play
            if (dragZoomLayout != null) {
                // Dragging is enabled both on play and on error.
                dragZoomLayout.setDragEnable(true);
            }

        }

        @Override
        public void onBuffering() {

            if (!isAdded() || getView() == null) {
                return;
            }
            setLoading(true);

            DebugLog.log("player onBuffering, danmaku pause");
        }

        @Override
        public boolean onError() {
            if (!isAdded() || getView() == null) {
                return false; //not overriden
            }

            if (dragZoomLayout != null) {
                dragZoomLayout.setDragEnable(true);
            }
            videoErrorView.setVisibility(View.VISIBLE);
            setLoading(false);

            // 统计播放失败
            if (media != null && media.adVideo != null) {
                AdUrlReporter.getInstance().reportVideoPlayValidUrls(media.adVideo.mCallbackHitter, media.adVideo.videoPlayFailUrl);
            }

            // Clears the recorded size and releases the player; returning true marks the error as
            // handled here.
            resetVideoSize();
            return true;
        }

        @Override
        public void onComplete() {
            if (!isAdded()) {
                return;
            }

            // replay
            VideoPlayerManager.getInstance().seekTo(0);
            VideoPlayerManager.getInstance().start();
        }

        @Override
        public void onSeekComplete(long playedTime) {
            if (!isAdded() || getView() == null) {
                return;
            }
        }

        @Override
        public void onVideoInfo(boolean enter, ServerVideo.H5VideoInfo h5VideoInfo) {
        }
    }
}
