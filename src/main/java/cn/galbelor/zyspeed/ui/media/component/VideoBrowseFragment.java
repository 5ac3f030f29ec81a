package cn.galbelor.zyspeed.ui.media.component;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.zyspeed.AppController;
import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.api.post.VideoLikeService;
import cn.galbelor.zyspeed.background.danmaku.DanmakuItem;
import cn.galbelor.zyspeed.background.data.ServerVideo;
import cn.galbelor.zyspeed.common.debug.AppLogReporter;
import cn.galbelor.zyspeed.json.EmptyJson;
import cn.galbelor.zyspeed.json.user.VideoLikedResult;
import cn.galbelor.zyspeed.ui.autoplay.MediaBrowseActivity;
import cn.galbelor.zyspeed.ui.danmaku.HotDanmakuView;
import cn.galbelor.zyspeed.ui.danmaku.TopDanmakuView;
import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.media.h5video.H5VideoWebViewContainer;
import cn.galbelor.zyspeed.ui.media.record.VideoCDNRecord;
import cn.galbelor.zyspeed.ui.media.widget.RoundProgressBar;
import cn.galbelor.zyspeed.ui.post.VideoLikedUsersActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.widget.AmplifyTouchSeekBarLayout;
import cn.galbelor.zyspeed.ui.widget.AspectRatioFrameLayout;
import cn.galbelor.zyspeed.ui.widget.updown.VideoUpDownView;
import cn.galbelor.zyspeed.webview.WebActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoListener;
import com.izuiyou.network.receiver.NetworkMonitor;
import com.izuiyou.webview.WebRequest;
import com.jude.swipbackhelper.DragZoomLayout;
import com.jude.swipbackhelper.EnterAndExitZoomLayout;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import unnamed.AccountManager;
import unnamed.ApiClient;
import unnamed.AudioFocusHandler;
import unnamed.AudioFocusHelper;
import unnamed.BaseMediaFragment;
import unnamed.CdnTransferListener;
import unnamed.ConfirmDialog;
import unnamed.DanmakuItemNode;
import unnamed.DanmakuListApi;
import unnamed.DebugLog;
import unnamed.DensityUtil;
import unnamed.DownloadManager;
import unnamed.ErrorToaster;
import unnamed.FileOpener;
import unnamed.GsonUtils;
import unnamed.H5VideoSourceEvent;
import unnamed.LikeEvent;
import unnamed.NotchScreenHelper;
import unnamed.PermissionCallback;
import unnamed.PermissionRequester;
import unnamed.PlaybackLogger;
import unnamed.SeekGestureHelper;
import unnamed.SocialLogger;
import unnamed.SocialManager;
import unnamed.TimeFormatUtil;
import unnamed.ToastUtil;
import unnamed.UrlProvider;
import unnamed.UrlUtils;
import unnamed.VideoCacheManager;
import unnamed.VideoErrorEvent;
import unnamed.VideoEvent;
import unnamed.VideoEventReporter;
import unnamed.VideoPauseEvent;
import unnamed.VideoPlayEvent;
import unnamed.VideoPlayer;
import unnamed.VideoProgressView;
import unnamed.VideoSourceSelector;
import unnamed.VideoSpeed;
import unnamed.VideoUrlProvider;
import unnamed.WindowUtils;

public class VideoBrowseFragment extends BaseMediaFragment implements EnterAndExitZoomLayout.ZoomListener {

    /**
     * Content type of the POST body that loadLikeInfo sends to the like-info endpoint.
     */
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Decodes the buffered like-info response body in loadLikeInfo.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @BindView(R.id.dragZoomLayout)
    DragZoomLayout dragZoomLayout;            // 基于拖动的缩放动画布局类
    @BindView(R.id.rootView)
    RelativeLayout rootView;
    @BindView(R.id.fl_video_container)
    AspectRatioFrameLayout flVideoContainer;
    @BindView(R.id.llLoadingContainer)
    LinearLayout llLoadingContainer;
    @BindView(R.id.ivLoading)
    ImageView ivLoading;
    @BindView(R.id.h5video_webview_container)
    H5VideoWebViewContainer h5videoWebviewContainer;

    @BindView(R.id.hot_danmaku)
    HotDanmakuView mHotDanmakuView; // 滚动弹幕
    @BindView(R.id.top_danmaku)
    TopDanmakuView mTopDanmakuView; // 置顶弹幕
    @BindView(R.id.ivPlay)
    ImageView mPlayButton; // 播放按钮

    @BindView(R.id.btn_retry)
    Button mRetryButton;

    @BindView(R.id.layout_like_animation)
    FrameLayout layoutLikeAnimation;

    @BindView(R.id.textureView)
    TextureView textureView;

    /**
     * Listener attached to the current player; kept in a field so releasePlayer can detach it
     * before release, and so onRenderedFirstFrame can call it directly with the ready state.
     */
    private PlayerEventListener playerListener;
    /**
     * Centered hint shown during a landscape drag seek; created in initView but attached to
     * rootView only while a gesture runs. Until its duration is set by updateProgress,
     * GestureTouchListener does not route touches to the seek helper.
     */
    private VideoProgressView seekHintView;

    private VideoDownloadWidget downloadWidget;

    /**
     * One shared instance, installed on the hot danmaku view in setupDanmaku; that view covers the
     * video, so taps and drags over the video arrive here.
     */
    private View.OnTouchListener touchListener = new GestureTouchListener();

    private int postType;
    /**
     * Position in milliseconds that the next created player seeks to. Set on a configuration
     * change and on a play error; initPlayerSource consumes it and sets it back to 0, so it
     * applies to one player only.
     */
    private int resumePosition; // 继续播放位置
    /**
     * Bit flags for the share hint: 0x1 is set once the video nears its end (updateProgress), 0x2
     * once the user tapped share (markShared). The animation runs only with 0x1 set and 0x2 clear.
     */
    private int shareTipFlags;
    /**
     * Drawable picked for the share hint: -1 means not picked yet, 0 means neither platform is
     * available and the icon is left as it is. Once picked it is reused for the fragment's
     * lifetime.
     */
    private int shareTipResId = -1;

    /**
     * The running pulse animation on the share button; cancelled and nulled on pause, on a share
     * tap and before each restart.
     */
    AnimatorSet shareTipAnimator;

    /**
     * Turns horizontal drags into SeekCallback calls; GestureTouchListener consults it only for
     * gestures whose down event set touchHandled.
     */
    private SeekGestureHelper gestureHelper = new SeekGestureHelper(new SeekCallback());
    /**
     * Created lazily from the application context in setKeepScreenOn; acquired when the player
     * becomes ready and released on pause.
     */
    PowerManager.WakeLock mWakeLock;

    // 关注点赞相关
    private VideoLikeService videoLikeService = ApiClient
            .create(VideoLikeService.class);
    /**
     * Last known vote state for the video; null until loadLikeInfo answers, a vote is made or a
     * LikeEvent arrives, each of which creates it.
     */
    private VideoLikedResult likedResult;

    private boolean downloadEnabled;
    /**
     * Read by the download button: while it equals DOWNLOADING, a tap does nothing.
     */
    private VideoDownloadWidget.DOWNLOAD_STATE downloadState = VideoDownloadWidget.DOWNLOAD_STATE.PREPARE;

    /**
     * Whether the bottom bar is regarded as shown; setControlsVisible changes views only when the
     * requested state differs from this.
     */
    private boolean controlsVisible;

    /**
     * When true, every show of the controls schedules hideControlsTask after 3000 ms;
     * pausePlayback turns it off so the controls stay on screen while paused.
     */
    private boolean controlsAutoHide = true;
    /**
     * True while the seek bar is being dragged; both progress ticks skip their work so they don't
     * move the thumb under the user's finger.
     */
    private boolean seeking;
    /**
     * Cleared on the first READY state, which is also the only time preloadNext runs.
     */
    private boolean firstPlay = true;
    /**
     * Whether the current source was found in the video cache. When true, buffering does not show
     * the loading indicator and the secondary progress is drawn at full duration.
     */
    private boolean fullyCached;
    /**
     * Decided anew on each ACTION_DOWN; tells the rest of that gesture whether to try the seek
     * helper before the tap detector.
     */
    private boolean touchHandled;
    private boolean pendingPlay;
    /**
     * Set once retryPlayback switched to another source; reported as the record's switched value.
     */
    private boolean retried;
    /**
     * Set by startPlayback and cleared by stopPlayback; one of the four conditions isPlayable
     * requires.
     */
    private boolean playRequested;
    /**
     * Set at the end of onCreateView; setUserVisibleHint ignores visibility changes before the
     * views are bound.
     */
    private boolean viewCreated;
    /**
     * Latest value passed to setUserVisibleHint; another isPlayable condition.
     */
    private boolean userVisible;
    /**
     * True between onResume and onPause; also gates onPlayerReady, so a player that gets ready
     * while paused leaves the UI untouched.
     */
    private boolean resumed;
    /**
     * Mirrors the last setDanmakuEnabled call; scheduleProgressUpdate feeds the pinned danmaku
     * view only while it is true.
     */
    private boolean danmakuEnabled;

    /**
     * Progress picked while dragging the seek bar, in the same millisecond units as the bar's max;
     * applied when the drag ends.
     */
    private int seekTarget;
    /**
     * 页面可见次数，用于上报
     */
    private int visibleCount;
    private Media media;
    private PostDataBean postData;
    /**
     * Post id taken from the data provider in onCreateView; stays 0 without post data and is sent
     * as the pid of like requests and danmaku loads.
     */
    private long pid;
    /**
     * Wraps the TextureView's SurfaceTexture; null until onSurfaceTextureAvailable and again after
     * destruction. Both isPlayable and the player's output depend on it.
     */
    private Surface surface;
    /**
     * Null between releasePlayer and the next loadAndPlay that builds one; while it exists,
     * loadAndPlay only resumes it.
     */
    private VideoPlayer player;
    private Animation fadeInAnimation, playFadeOutAnimation, barFadeOutAnimation;

    /**
     * Separate from mHandler; its pending callbacks are cleared only in onDestroy.
     */
    private final Handler timerHandler = new Handler();

    private AnimationDrawable loadingAnimation;

    /**
     * Wall-clock time of the first loadAndPlay that got past its checks; never reset, and reported
     * as the play event's start time.
     */
    private long startTime;

    /**
     * How the page was left, copied into the play event when non-zero: onAlphaChanged stores the
     * mode it is given, and onTransformEnd sets 1 if nothing set it before finishing.
     */
    private int exitMode;

    /**
     * Starts with video id 0, which endPlayRecord treats as nothing to report (it skips a record
     * whose vid is "0") and which beginPlayRecord replaces without ending it.
     */
    VideoCDNRecord cdnRecord = new VideoCDNRecord(0, 0);

    /**
     * Toggles the controls. It is posted 50 ms after a confirmed single tap, so a danmaku click
     * handled within that window can remove it and the tap does not also toggle the controls.
     */
    private Runnable showControlsTask = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(!controlsVisible, true, true);
        }
    };

    /**
     * Outer listener that receives drag progress and settle calls after this page has hidden or
     * restored its own overlays.
     */
    public DragZoomLayout.DragListener dragListener;

    /**
     * Set on the first loadH5Video call so the web page loads at most once; loadAndPlay uses it to
     * tell "page not loaded yet" from "waiting for the page's source".
     */
    private boolean h5Loaded;
    /**
     * Direct url the H5 page reported through H5Callback.onSourceReady; once set, loadH5Video
     * returns at once and loadAndPlay builds a player from it with expiry -1 and no cache key.
     */
    private String h5VideoSource;

    /**
     * Mobile-data confirmation dialog; dismissed and dropped in onPause.
     */
    private ConfirmDialog mobileDataDialog;

    // handle click to screen in landscape state.
    class GestureTouchListener implements View.OnTouchListener {
        /**
         * A double tap asks MediaBrowseActivity to exit with mode 2; a single tap is confirmed
         * only after the double-tap timeout, so the two never both fire for one double tap.
         */
        private GestureDetector mGestureDetector = new GestureDetector(
                getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MediaBrowseActivity) {
                            ((MediaBrowseActivity) activity).exitPage(2);
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Both pending toggles are dropped first, so rapid taps collapse into one
                        // toggle and a pending auto-hide cannot undo the toggle right after it.
                        mHandler.removeCallbacks(showControlsTask);
                        mHandler.removeCallbacks(hideControlsTask);
                        mHandler.postDelayed(showControlsTask, 50L);
                        return true;
                    }
                });

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Seek gestures apply only in landscape, once the hint view knows the duration and
            // while neither the retry button nor the loading indicator is showing; otherwise the
            // whole gesture goes to the tap detector.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isPortraitMode() || seekHintView == null
                        || !seekHintView.hasDuration() || !isOverlayClear()) {
                    touchHandled = false;
                } else {
                    touchHandled = true;
                }
            }
            // If the seek helper consumes the event, the tap detector never sees it, so a drag
            // does not also count as a tap.
            if (touchHandled && gestureHelper != null) {
                if (gestureHelper.handleTouch(event)) {
                    return true;
                }
            }
            return mGestureDetector.onTouchEvent(event);
        }
    }

    // 监听音频焦点是否在本应用内
    private AudioFocusHelper playbackHelper = new AudioFocusHelper(new AudioFocusHandler() {
        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onFocusChange(int focusChange) {
            super.onFocusChange(focusChange);
            // Only a permanent focus loss pauses, and only while the page is playable; transient
            // losses are left to the helper's base handling.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                    && isPlayable()) {
                pausePlayback();
            }
        }
    });

    /**
     * All four conditions must hold: a surface, user visibility, the resumed state and a play
     * request. Any one false makes loadAndPlay return without touching the player.
     */
    private boolean isPlayable() {
        return surface != null && userVisible && resumed && playRequested;
    }

    /**
     * Delivered on the main thread. Both branches require isPlayable, so a resume event cannot
     * start a page that is hidden, paused or without a surface.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseOrResumeVideo(VideoPauseEvent event) {
        if (event != null) {
            if (event.paused) {
                if (isPlayable()) {
                    pausePlayback();
                }
            } else {
                if (isPlayable()) {
                    startPlayback();
                }
            }
        }
    }

    /**
     * onCreate reads MEDIA_KEY back; INDEX_KEY is read in preloadNext to find the following item
     * of the media list.
     */
    public static VideoBrowseFragment newInstance(int index, Media media) {
        VideoBrowseFragment fragment = new VideoBrowseFragment();

        Bundle args = new Bundle();
        args.putInt("INDEX_KEY", index);
        args.putParcelable("MEDIA_KEY", media);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // media is set only here; without arguments it stays null.
        Bundle args = getArguments();
        if (args != null) {
            media = args.getParcelable("MEDIA_KEY");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed must be true before startPlayback, because loadAndPlay checks isPlayable.
        resumed = true;
        startPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses rather than releases: the player and its position are kept, and the startPlayback
        // in onResume resumes the same player through loadAndPlay.
        pausePlayback();
        resumed = false;
        // Drops progress ticks, queued reload/stop/retry messages and the show/hide tasks so none
        // runs while the page is paused.
        mHandler.removeCallbacksAndMessages(null);
        releaseShareDialog();
        cancelShareTip();
    }

    private void releaseShareDialog() {
        if (mobileDataDialog != null) {
            mobileDataDialog.dismiss();
            mobileDataDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The play record is reported when the fragment is destroyed, after any last play interval
        // was closed.
        endPlayRecord();
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onDestroyView() {
        // Queued messages are removed before the player and danmaku views are released, so no tick
        // or reload touches them afterwards.
        mHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        mHotDanmakuView.release();
        mTopDanmakuView.resetState(true);
        h5videoWebviewContainer.destroy();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView creates the seek hint, initAnimations fetches the loading
        // drawable, attachToolBars binds seekBar and upDownView that initPlayer then uses, and the
        // danmaku setup and layout come last.
        View view = inflater.inflate(R.layout.fragment_video_browser_refactor, container, false);
        ButterKnife.bind(this, view);

        // postData, postType and pid come from the provider's meta data; without it they keep
        // their defaults of null and 0.
        if (getDataProvider() != null && getDataProvider().getMetaData() != null) {
            if (getDataProvider().getMetaData().postData != null) {
                postData = getDataProvider().getMetaData().postData;
                postType = postData.c_type;
                pid = postData._id;
            }
        }

        // init
        initView();
        initAnimations();
        attachToolBars(view);
        initPlayer();
        setupDanmaku();
        updateDanmakuLayout();

        viewCreated = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing null still marks the root view clickable, so taps on empty areas stop here
        // instead of reaching views beneath the page.
        rootView.setOnClickListener(null);
    }

    /**
     * 横竖屏切换
     *
     * @param mConfiguration
     */
    @Override
    public void onConfigurationChanged(Configuration mConfiguration) {
        super.onConfigurationChanged(mConfiguration);

        // The current player keeps running; the saved position matters only if a new player is
        // built later, which seeks to it.
        if (player != null) {
            resumePosition = (int) player.getCurrentPosition(); // 横竖屏切换记录播放的时间节点
        }
        // attachToolBars swaps in the toolbar for the new orientation and rebinds every control
        // field to it, so the play state has to be restored on those new views afterwards.
        attachToolBars(getView());

        // Both branches show the controls; swipe-back is re-enabled only in portrait and only
        // while resumed.
        if (isPortraitMode()) {
            setControlsVisible(true, true, true);
            if (this.resumed) {
                dragZoomLayout.enableSwipeBack();
            }
        } else {
            setControlsVisible(true, true, true);

        }
        updateDanmakuLayout();

        // A freshly attached toolbar shows the paused look and has no seek listener, so both are
        // restored when the player is already playing.
        if (player != null) {
            if (player.isPlaying()) { // 切换之前是播放状态同步切换为播放状态
                smallControlButton.setSelected(false);
                seekBar.setEnabled(true);
                setSeekBarListener(seekBar);
            }
        }
        applyDanmakuSettings();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visible count grows on each show after the views exist and becomes the first part of
        // buildSessionKey.
        userVisible = isVisibleToUser;

        if (viewCreated) {
            if (userVisible) {
                visibleCount++;
                startPlayback();

                applyDanmakuSettings();
            } else {
                // Unlike onPause, hiding releases the player entirely through resetUi, so the next
                // show builds a new one.
                stopPlayback();
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (isVisible) {
            // Each time the page becomes visible it binds download progress and fetches the like
            // state and danmaku again; when hidden it unbinds and closes the current play-duration
            // interval.
            bindDownloadListener();

            loadLikeInfo();
            loadDanmakus();
        } else {
            unbindDownloadListener();
            cdnRecord.endCalcPlayDuration();
        }
    }

    /**
     * Returns early once detached. Falls back to the TextureView's keep-screen-on flag only when
     * no wake lock could be created.
     */
    private void setKeepScreenOn(boolean keepScreenOn) {
        if (!isAdded()) {
            return;
        }
        // Built once from the application context; if the power service is missing the field stays
        // null and the fallback below is used on every call.
        if (mWakeLock == null) {
            PowerManager powerManager =
                    (PowerManager) AppController.getAppContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                                                     "WakeLock");
            }
        }
        if (mWakeLock != null) {
            // Acquire only when not held and release only when held; a wake lock is reference
            // counted by default, so unbalanced calls would keep it held.
            if (keepScreenOn && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!keepScreenOn && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        } else {
            if (textureView != null) {
                textureView.setKeepScreenOn(keepScreenOn);
            }
        }
    }

    /**
     * Posting-thread subscriber. likeType 1 lowers the like count, 2 lowers the dislike count,
     * then the state is marked as not voted; the vote view is refreshed only once it exists.
     */
    @Subscribe
    public void onLikedChanged(LikeEvent event) {
        if (!isAdded() || media == null) {
            return;
        }
        if (likedResult == null) {
            likedResult = new VideoLikedResult();
        }
        if (event.likeType == 1) {
            likedResult.likes--;
        } else if (event.likeType == 2) {
            likedResult.dislikes--;
        }
        likedResult.liked = 0;
        if (upDownView != null) {
            updateLikeUi(likedResult);
        }
    }

    /**
     * Loads the danmakus of the page's medium (kept under its image's id, or its video's without
     * an image) into the scrolling danmaku view; ones it shows already are skipped.
     */
    private void loadDanmakus() {
        if (media == null || (media.getImage() == null && media.getVideo() == null)) {
            return;
        }
        long mediaId = media.getImage() == null ? media.getVideo().id : media.getImage().postImageId;
        // Loads without a comment context pass 0 as the comment id.
        long commentId = media.comment == null ? 0 : media.comment.commentId;
        DanmakuListApi.load(pid, mediaId, commentId, new DanmakuListApi.Callback() {
            @Override
            public void onLoaded(ArrayList<DanmakuItem> danmakus) {
                // The callback can arrive after the fragment was detached or its views destroyed,
                // so the result is dropped then.
                if (isAdded() && mHotDanmakuView != null) {
                    mHotDanmakuView.addDanmakus(danmakus);
                }
            }
        });
    }

    private void updateLikeUi(VideoLikedResult result) {
        // The count shown is the likes, or the negated dislikes when there are no likes: likes 5
        // shows 5, likes 0 with 3 dislikes shows -3. VideoLikeCallback.onVote relies on that sign.
        upDownView.bindLikeState(result.liked, result.likes == 0 ? -result.dislikes : result.likes, new VideoLikeCallback());
    }

    private void setupDanmaku() {
        mHotDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
            @Override
            public boolean onDanmakuClick(IDanmakus danmaku) {
                // The last danmaku of the clicked set is pinned in the top view when it carries a
                // DanmakuItem; the pending toggle from the same tap is cancelled so the tap does
                // not also show or hide the controls.
                BaseDanmaku model = danmaku.last();
                if (model instanceof DanmakuItemNode) {
                    DanmakuItem item = ((DanmakuItemNode) model).danmakuItem;
                    mTopDanmakuView.showDanmaku(item);
                }
                mHandler.removeCallbacks(showControlsTask);
                return true;
            }

            @Override
            public boolean onViewClick(IDanmakuView danmakus) {
                // Returning true from every click callback keeps danmaku clicks from reaching
                // views underneath.
                return true;
            }

            @Override
            public boolean onDanmakuLongClick(IDanmakus danmaku) {
                // 不触发其他 view 的点击事件
                return true;
            }
        });
        // The hot danmaku view lies over the video, so it carries the gesture listener that
        // handles taps and landscape seeking.
        mHotDanmakuView.setOnTouchListener(touchListener);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. It carries progress ticks,
     * reload/stop/retry messages and the show/hide tasks, and several paths clear all of them at
     * once with removeCallbacksAndMessages(null).
     */
    private final Handler mHandler = new UiHandler();

    /**
     * retryPlayback sends 4 and 3 by literal value, which are ON_STOP and RELOAD here.
     */
    private static final int SHOW_PROGRESS = 0x01;
    private static final int SHOW_MEDIA_PROGRESS = 0x02;
    private static final int RELOAD = 0x03;
    private static final int ON_STOP = 0x04;
    private static final int RETRY = 0x05;

    class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // SHOW_PROGRESS repeats every 100 ms and SHOW_MEDIA_PROGRESS every 1000 ms, each
            // rescheduled by its own handler method.
            switch (msg.what) {
                case SHOW_PROGRESS:
                    scheduleProgressUpdate();
                    return;
                case SHOW_MEDIA_PROGRESS:
                    updateProgress();
                    return;
                case RELOAD:
                    startPlayback();
                    return;
                case ON_STOP:
                    resetUi();
                    return;
                case RETRY:
                    retryIfStalled();
                    return;
                default:
            }
        }
    }

    /**
     * Switches source only if playback never got past position 0, for example a first load that
     * stalled; a player that already advanced is left alone.
     */
    private void retryIfStalled() {
        long currentPosition = player == null ? 0 : player.getCurrentPosition();
        if (currentPosition <= 0) {
            retryPlayback(true);
        }
    }

    /**
     * Posted 3000 ms after the controls show while auto-hide is on; checks the view still exists
     * because it can fire after a teardown that did not clear mHandler.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (isAdded() && getView() != null) {
                setControlsVisible(false, false, true);
            }
        }
    };

    /**
     * Shows the controls without the centre play button, attempts to load or resume, and restarts
     * the share pulse if the hint has already been triggered.
     */
    public void startPlayback() {
        playRequested = true;
        setControlsVisible(true, false, true);
        loadAndPlay();
        startShareTipAnimation();
    }

    /**
     * Hides the controls without animation, then resetUi releases the player and resets the
     * danmaku; the next start builds a fresh player.
     */
    public void stopPlayback() {
        playRequested = false;
        setControlsVisible(false, false, false);
        resetUi();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void applyDanmakuSettings() {
        if (!isAdded()) return;
        // Danmaku default to shown when the preference was never set.
        boolean enable = AccountManager.getPreferences().getBoolean("key_danmuku_switch_state", true);
        if (enable) {
            this.setDanmakuEnabled(true);
        } else {
            this.setDanmakuEnabled(false);
        }
        int alpha = AccountManager.getPreferences().getInt("key_danmuku_alpha_value", 100);
        // The 0–100 preference maps linearly onto the existing range: 0 gives 0.2, 50 gives 0.8 ×
        // 0.5 + 0.2 = 0.6, and 100 gives 1.0.
        float alphaInt = 0.8f * ((float) alpha / 100f);
        // alpha 最终取值范围为 0.2 - 1f
        alphaInt += 0.2f;
        mHotDanmakuView.setAlpha(alphaInt);
    }

    public void openDanmakuHelp() {
        String url;
        // Uses the same id choice as loadDanmakus: the image's postImageId when an image exists,
        // else the video id.
        if (media.getImage() == null) {
            url = media.getVideo().id + "";
        } else {
            url = String.valueOf(media.getImage().postImageId);
        }

        WebRequest webactivity = WebRequest.create("弹幕列表",
                UrlUtils.resolve("https://$$/help/danmaku/") + url);
        WebActivity.open(getContext(), webactivity);
    }

    /**
     * view 初始化
     */
    private void initView() {
        dragZoomLayout.setContentView(rootView);
        // The width-to-height ratio drives the zoom layout's shape, e.g. 720 × 1280 gives 0.5625;
        // the thumb rect, set only when an image exists, is where enter and exit zoom from.
        dragZoomLayout.setWidthAndHeightRatio((float) media.width / media.height); // 设置视频宽高
        dragZoomLayout.setContentView(rootView);
        if (media.image != null) {
            dragZoomLayout.setThumbRect(media.image.viewRect);
        }
        dragZoomLayout.setWidthAndHeightRatio((float) media.width / media.height);
        dragZoomLayout.setOnTransformListener(new EnterAndExitZoomLayout.TransformListener() {
            @Override
            public void onTransformEnd(EnterAndExitZoomLayout.Status status) {
                // Only the finished exit transform closes the activity; exitMode becomes 1 only if
                // onAlphaChanged set nothing earlier.
                if (status == EnterAndExitZoomLayout.Status.STATE_OUT && getActivity() != null) {
                    // 如果还未设置退出方式
                    if (exitMode == 0) {
                        exitMode = 1;
                    }
                    getActivity().finish();
                }
            }

            @Override
            public void onTransformStart(EnterAndExitZoomLayout.Status status) {

            }
        });

        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startPlayback checks isPlayable again, so a retry while hidden or paused only
                // sets the request flag.
                mRetryButton.setVisibility(View.INVISIBLE);
                startPlayback();
            }
        });

        // 注册监听
        dragZoomLayout.setOnDragListener(new DragZoomLayout.DragListener() {
            // While the page is dragged, the toolbars, danmaku and download button are hidden, and
            // the outer dragListener gets each event after this page has handled it.
            @Override
            public void onDragProgress() {
                if (landscapeToolBar != null) {
                    landscapeToolBar.setVisibility(View.INVISIBLE);
                }
                if (portraitToolBar != null) {
                    portraitToolBar.setVisibility(View.INVISIBLE);
                }
                if (mTopDanmakuView != null) {
                    mTopDanmakuView.setVisibility(View.INVISIBLE);
                }
                if (mHotDanmakuView != null) {
                    mHotDanmakuView.setVisibility(View.INVISIBLE);
                }
                if (topDownloadLayout != null) {
                    topDownloadLayout.setVisibility(View.INVISIBLE);
                }
                if (dragListener != null) {
                    dragListener.onDragProgress();
                }
            }

            @Override
            public void onDragSettled() {
                if (landscapeToolBar != null) {
                    landscapeToolBar.setVisibility(View.VISIBLE);
                }
                if (portraitToolBar != null) {
                    portraitToolBar.setVisibility(View.VISIBLE);
                }
                if (mHotDanmakuView != null) {
                    mHotDanmakuView.setVisibility(View.VISIBLE);
                }
                if (topDownloadLayout != null) {
                    topDownloadLayout.setVisibility(View.VISIBLE);
                }
                if (dragListener != null) {
                    dragListener.onDragSettled();
                }
            }
        });

        // Created here but attached to rootView only by setSeekHintVisible during a drag seek.
        seekHintView = new VideoProgressView(getActivity());
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public void setOnDragListener(DragZoomLayout.DragListener dragListener) {
        this.dragListener = dragListener;
    }

    private RelativeLayout landscapeToolBar, portraitToolBar;
    private RelativeLayout bottomBar;
    private ProgressBar progressBar;

    private TextView currentTimeText, totalTimeText;
    private AppCompatSeekBar seekBar;
    private ImageView smallControlButton;
    private FrameLayout fullscreenButton;
    private ImageView fullscreenSwitch;
    private AppCompatImageView shareButton;
    LinearLayout topDownloadLayout;
    private VideoUpDownView upDownView;
    AppCompatImageView topStatusImage;
    AppCompatTextView topPercentText;
    RoundProgressBar topProgressBar;
    AppCompatTextView wallpaperText;

    private Animation bottomInAnimation, bottomOutAnimation;

    /**
     * 加载工具栏
     */
    private void attachToolBars(View containerView) {
        // Both toolbars are inflated once and kept. Each call detaches them, attaches the one for
        // the current orientation at the bottom of rootView and looks up every control view from
        // it again, so the fields always point at the attached toolbar.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (landscapeToolBar == null) {
            landscapeToolBar =
                    (RelativeLayout) inflater.inflate(R.layout.video_tool_land_for_videobrowserfragment, null);
            // 横屏对齐异形屏
            Window window = getActivity().getWindow();
            // In landscape the notch sits on a side, so its height becomes equal left and right
            // padding of the landscape toolbar.
            if (NotchScreenHelper.getInstance().hasNotch(window)) {
                //  异形屏隐藏部分 padding
                int padding = WindowUtils.getNotchRect(window).height();
                landscapeToolBar.setPadding(padding, 0, padding, 0);
            }
        }
        if (portraitToolBar == null) {
            portraitToolBar =
                    (RelativeLayout) inflater.inflate(R.layout.video_tool_portrait_refactor, null);
        }

        int orientation = getResources().getConfiguration().orientation;
        boolean portraitMode = orientation == Configuration.ORIENTATION_PORTRAIT; // 当前是否为竖屏模式
        View targetToolBar = portraitMode ? portraitToolBar : landscapeToolBar; // 当前应该使用的工具栏

        // Detaches the previously attached toolbar without requesting layout; the addView below
        // triggers the layout pass.
        if (rootView.indexOfChild(landscapeToolBar) > 0) {
            rootView.removeViewInLayout(landscapeToolBar);
        }
        if (rootView.indexOfChild(portraitToolBar) > 0) {
            rootView.removeViewInLayout(portraitToolBar);
        }

        // add target tool bar
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // addView throws if the view still has a parent, so any other parent is removed first.
        if (targetToolBar.getParent() != null) {
            ((ViewGroup) targetToolBar.getParent()).removeView(targetToolBar);
        }
        rootView.addView(targetToolBar, layoutParams);

        bottomBar = (RelativeLayout) targetToolBar.findViewById(R.id.rlBottomBar);

        /**添加 下载 widget**/
        downloadWidget = (VideoDownloadWidget) targetToolBar.findViewById(R.id.view_video_download);
        // The download widget and the vote view appear only in portrait.
        downloadWidget.setVisibility(portraitMode ? View.VISIBLE : View.GONE);

        /**获取工具栏中的控件**/
        currentTimeText = (TextView) targetToolBar.findViewById(R.id.tvCurrentTime);
        totalTimeText = (TextView) targetToolBar.findViewById(R.id.tvTotalTime);
        seekBar = (AppCompatSeekBar) targetToolBar.findViewById(R.id.seekBar);
        seekBar.setEnabled(true);
        fullscreenSwitch = (ImageView) targetToolBar.findViewById(R.id.btn_fullscreen_switch);
        fullscreenButton = (FrameLayout) targetToolBar.findViewById(R.id.fl_btn_fullscreen);
        smallControlButton = (ImageView) targetToolBar.findViewById(R.id.btn_small_control);
        // Each freshly bound toolbar starts with the paused look; onConfigurationChanged and
        // onPlayerReady switch it back while playing.
        smallControlButton.setSelected(true);
        progressBar = (ProgressBar) targetToolBar.findViewById(R.id.video_progressbar);
        AmplifyTouchSeekBarLayout containerLayout = (AmplifyTouchSeekBarLayout) targetToolBar.findViewById(R.id.rl_seekbar_parent);
        upDownView = (VideoUpDownView) targetToolBar.findViewById(R.id.view_video_updown);
        upDownView.setVisibility(portraitMode ? View.VISIBLE : View.GONE);

        View.OnClickListener playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both play buttons: pause if the player is playing, otherwise
                // resumePlayback, which may also build a player.
                if (player != null && player.isPlaying()) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
            }
        };
        mPlayButton.setOnClickListener(playClickListener);
        smallControlButton.setOnClickListener(playClickListener);

        // 全屏切换点击事件
        View.OnClickListener fullscreenClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFullscreenClick();
            }
        };
        fullscreenButton.setOnClickListener(fullscreenClickListener);
        fullscreenSwitch.setOnClickListener(fullscreenClickListener);

        containerLayout.setSeekBar(seekBar);

        View.OnClickListener blankClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
        // The empty listener makes the bar clickable, so taps on it are consumed instead of
        // toggling the controls beneath.
        bottomBar.setOnClickListener(blankClickListener); // 当 bottomBar 显示时,点击 view 不触发其他的点击事件

        initTopBar(targetToolBar);
    }

    /**
     * POSTs a JSON body with a vids array holding the media id, plus UrlUtils' common parameters,
     * on an io thread; the parsed reply is applied on the main thread. Any failure only prints a
     * stack trace.
     */
    private void loadLikeInfo() {
        try {
            final JSONObject json = new JSONObject();
            JSONArray data = new JSONArray();
            data.put(media.mediaId);
            json.put("vids", data);

            UrlUtils.appendCommonParams(json);

            Observable.create(new Observable.OnSubscribe<JSONObject>() {
                @Override
                public void call(Subscriber<? super JSONObject> subscriber) {
                    Request request = new Request.Builder()
                            .url(UrlUtils.apiUrl("/relation/videos_likeinfo"))
                            .post(RequestBody.create(jsonMediaType, json.toString()))
                            .build();
                    try {
                        Response response = ApiClient.getConfig().newCall(request).execute();
                        // A non-success status returns without onCompleted or onError, so the
                        // observer receives nothing.
                        if (!response.isSuccessful()) {
                            return;
                        }
                        String jsonStr;
                        ResponseBody body = response.body();
                        if (body != null) {
                            BufferedSource source = body.source();
                            // Requesting Long.MAX_VALUE buffers the whole body; the buffer is then
                            // read through a clone.
                            source.request(Long.MAX_VALUE);
                            jsonStr = source.buffer().clone().readString(UTF_8);
                            source.close();
                        } else {
                            jsonStr = null;
                        }
                        // An empty or missing body only completes the stream and leaves the like
                        // state unchanged.
                        if (!TextUtils.isEmpty(jsonStr)) {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            subscriber.onNext(jsonObject);
                        }
                        subscriber.onCompleted();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        subscriber.onError(throwable);
                    }
                }
            }).subscribeOn(
                    Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribe(
                    new Observer<JSONObject>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            // The reply can arrive after the fragment was detached, when the vote
                            // view may be gone.
                            if (!isAdded()) {
                                return;
                            }
                            try {
                                // The reply is keyed by the media id as a string; a missing key
                                // throws JSONException, which is caught below and leaves the state
                                // unchanged.
                                JSONObject object = jsonObject.getJSONObject(String.valueOf(media.mediaId));
                                if (object != null) {
                                    likedResult = new VideoLikedResult();
                                    // Missing fields default to 0, i.e. not voted and no counts.
                                    likedResult.liked = object.optInt("liked", 0);
                                    likedResult.dislikes = object.optInt("dislikes", 0);
                                    likedResult.likes = object.optInt("likes", 0);

                                    if (likedResult != null) {
                                        updateLikeUi(likedResult);
                                    } else {
                                        upDownView.bindLikeState(0, 0, new VideoLikeCallback());
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridges the vote view to the like endpoints and keeps likedResult in step with what the view
     * shows.
     */
    class VideoLikeCallback implements VideoUpDownView.Listener {

        @Override
        public void onShowUsers(boolean isUp) {
            // The liked-users screen gets the same request object that votes send.
            VideoLikedUsersActivity.start(getActivity(), buildLikeRequest(), isUp);
        }

        @Override
        public void onVote(int likeStatus, int likeCount, boolean enabled) {
            // Disabled votes and a neutral status of 0 send nothing and leave the local state
            // unchanged.
            if (!enabled || likeStatus == 0) {
                return;
            }
            // The request is built when the stream is subscribed, on the io scheduler, and the
            // local like state is updated before the network call in the same step.
            buildLikeRequestObservable()
                    .flatMap(new Func1<VideoLikeMemberRequest, Observable<EmptyJson>>() {
                        @Override
                        public Observable<EmptyJson> call(VideoLikeMemberRequest likeRequest) {
                            if (likedResult == null) {
                                likedResult = new VideoLikedResult();
                            }
                            likedResult.liked = likeStatus;
                            if (likeStatus == 1) {
                                likedResult.likes = likeCount;
                            } else {
                                // likeCount arrives negative for a dislike when there are no likes,
                                // as updateLikeUi passes it, so negating it restores the positive
                                // dislike count. With likes it is the like count, and the dislikes
                                // go up by one.
                                likedResult.dislikes = likeCount < 0 ? -likeCount : likedResult.dislikes + 1;
                            }
                            // Status 1 goes to the like endpoint; any other non-zero status goes
                            // to the dislike endpoint.
                            if (likeStatus == 1) {
                                return videoLikeService.videoLike(likeRequest);
                            }
                            return videoLikeService.videoDisLike(likeRequest);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<EmptyJson>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (!isAdded()) {
                                return;
                            }
                            // Errors are shown through ErrorToaster unless detached; the local
                            // state already changed in flatMap is kept.
                            ErrorToaster.handle(getContext(), e);
                        }

                        @Override
                        public void onNext(EmptyJson emptyJson) {
                            onLikeResult(emptyJson);
                        }
                    });
        }

        /**
         * Hook for subclasses; the server's empty reply needs no handling here.
         */
        protected void onLikeResult(EmptyJson result) {
            //ignore
        }
    }

    /**
     * Emits exactly one request and completes, so flatMap makes one network call per vote.
     */
    private Observable<VideoLikeMemberRequest> buildLikeRequestObservable() {
        return Observable.unsafeCreate(new Observable
                .OnSubscribe<VideoLikeMemberRequest>() {
            @Override
            public void call(Subscriber<? super VideoLikeMemberRequest> subscriber) {
                subscriber.onNext(buildLikeRequest());
                subscriber.onCompleted();
            }
        });
    }

    /**
     * pid, video id and token are always set; the comment id only when the medium has a comment,
     * and the parent comment id, as a string, only when it is non-zero.
     */
    private VideoLikeMemberRequest buildLikeRequest() {
        VideoLikeMemberRequest likeRequest = new VideoLikeMemberRequest();
        likeRequest.setPid(pid);
        likeRequest.setVid(media.mediaId);
        // Without a comment the rid stays as VideoLikeMemberRequest initialises it.
        if (media.comment != null) {
            likeRequest.setRid(media.comment.commentId);
        }

        final long parentCommentId = getParentCommentId();
        if (parentCommentId != 0) {
            likeRequest.setPrid("" + parentCommentId);
        }

        likeRequest.setToken(AccountManager.getAccount().getToken());

        return likeRequest;
    }

    /**
     * 加载H5 video page
     */
    public void loadH5Video() {
        // Each guard makes the call a no-op: a direct source already known, no H5 video info, or
        // the page already loading.
        if (!TextUtils.isEmpty(h5VideoSource)) {
            return;
        }
        if (media.getVideo().h5Video == null) {
            return;
        }
        if (h5Loaded) {
            return;
        }
        h5Loaded = true;
        h5videoWebviewContainer.setVisibility(View.VISIBLE);
        // Error reporting in the page is enabled only when the H5 source is the current and last
        // one, so no further source remains to fall back to.
        if (videoSource.getCurrentSource().isH5Source() && videoSource.isLastSource()) {
            h5videoWebviewContainer.enableErrorReport();
        }
        h5videoWebviewContainer.initViews();
        ServerVideo.H5VideoInfo h5VideoInfo = videoSource.getH5VideoInfo();
        h5videoWebviewContainer.loadVideo(h5VideoInfo.url,
                h5VideoInfo.topCoverHeight, h5VideoInfo.videoHeight);
        // The controls stay hidden while the web page is on screen; onSourceReady shows them
        // again.
        setControlsVisible(false, false, false);
    }

    private void onFullscreenClick() {
        if (getActivity() instanceof MediaBrowseActivity) {
            ((MediaBrowseActivity) getActivity()).toggleOrientation();
        }
    }

    /**
     * Loads only when pendingPlay is set; loadAndPlay then still checks isPlayable.
     */
    public void resumeIfPending() {
        if (pendingPlay) {
            loadAndPlay();
        }
    }

    /**
     * loadAndPlay runs first; the UI switches to the playing look only if a player exists after
     * it, so a load stopped by a check leaves the paused look.
     */
    public void resumePlayback() {
        loadAndPlay();
        if (player != null) { // 未加载之前统一不显示
            mHotDanmakuView.resume();
            mTopDanmakuView.resume();
            mPlayButton.setSelected(false);
            mPlayButton.setVisibility(View.INVISIBLE);
            smallControlButton.setSelected(false);
            setControlsAutoHide(true);
        }

    }

    /**
     * Without a video the activity is told at once and nothing else is set up, including the
     * surface listener.
     */
    private void initPlayer() {
        if (media.getVideo() == null) {
            onNoVideoSource();
            return;
        }
        // Download permission comes from the video itself; the download button opens a local file
        // only when this is true.
        downloadEnabled = media.getVideo().isDownloadEnabled();
        // init media source
        videoSource = new VideoSourceSelector(media.getVideo());
        // The H5 callback is set up front, because loadAndPlay may show the H5 page before any
        // player exists.
        h5videoWebviewContainer.setCallback(new H5Callback());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {

                // A new surface completes one of the isPlayable conditions, so a load is attempted
                // as soon as it appears.
                surface = new Surface(surfaceTexture);
                loadAndPlay();
            }

            @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {

            }

            // The player is detached first so it stops rendering to a surface that is being
            // released; returning true lets the TextureView release the SurfaceTexture itself.
            @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (player != null) {
                    player.setSurface((Surface) null);
                }
                surface.release();
                surface = null;
                return true;
            }

            @Override public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

        // Marked visible up front so the first setControlsVisible(true, ...) does not re-run the
        // show animation.
        controlsVisible = true;
        setControlsAutoHide(true);
        seekBar.setEnabled(true);

        // A zero height falls back to a square ratio; the container is resized again once the
        // player reports the real size.
        float aspectRatio = media.height != 0 ? 1.0f * media.width / media.height : 1f;
        flVideoContainer.setAspectRatio(aspectRatio);

        // The screen is not held on until onPlayerReady acquires the lock.
        setKeepScreenOn(false);

        // Adjusts media.video's priority in place before loadAndPlay and the reports read it.
        fallbackPriority(media.video);
        // Shows a neutral vote state until loadLikeInfo answers.
        upDownView.bindLikeState(0, 0, new VideoLikeCallback());

    }

    private void onNoVideoSource() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MediaBrowseActivity) {
            ((MediaBrowseActivity) activity).handleNoVideoSource();
        }
    }

    /**
     * fallback 视频播放源优先级
     *
     * @param video
     */
    private void fallbackPriority(ServerVideo video) {
        // Each check runs in sequence, so one call can move down several steps: priority 1 without
        // an ext url, with no H5 url but with a src url, becomes 2 and then 3, and stops there.
        if (video != null) {
            if (video.priority == 1 && TextUtils.isEmpty(video.extUrl)) {
                video.priority = 2;
            }
            if (video.priority == 2 && (video.h5Video == null || TextUtils.isEmpty(video.h5Video.url))) {
                video.priority = 3;
            }

            if (video.priority == 3 && TextUtils.isEmpty(video.srcUrl)) {
                video.priority = 4;
            }
        }
    }

    private VideoSourceSelector videoSource;


    /**
     * Receives the direct video url found by the H5 page and switches playback from the web view
     * to the native player.
     */
    class H5Callback implements H5VideoWebViewContainer.PlayerCallback {

        /**
         * The page is hidden, the url stored and reported, and loadAndPlay then reaches the
         * priority 2 branch with h5Loaded set and builds a player from that url.
         */
        @Override public void onSourceReady(String url) {
            h5videoWebviewContainer.setVisibility(View.INVISIBLE);
            h5VideoSource = url;
            setControlsVisible(true, false, true);
            H5VideoSourceEvent event = new H5VideoSourceEvent(media.tag);
            // fillSourceId copies the video id into the event.
            fillSourceId(event);
            long commentId = media.comment != null ? media.comment.commentId : 0;
            event.pid = pid;
            event.rid = commentId;
            event.parentCommentId = getParentCommentId();
            event.videoSource = h5VideoSource;
            VideoEventReporter.getInstance().add(event);
            loadAndPlay(); // 加载视频视图
        }

        @Override public void onReportClick() {
        }

        @Override public void onError2(int code, String description) {
        }
    }

    /**
     * Zoom callbacks return early before the layout is bound; the exit mode given to
     * onAlphaChanged is kept for the play report.
     */
    @Override public void onEnter() {
        if (dragZoomLayout == null) {
            return;
        }
        dragZoomLayout.startEnter();
    }

    @Override public void onAlphaChanged(int mode) {
        if (dragZoomLayout == null) {
            return;
        }
        dragZoomLayout.startExit();
        exitMode = mode;
    }

    /**
     * True only when neither the retry button nor the loading indicator is on screen; touch
     * seeking needs this.
     */
    private boolean isOverlayClear() {
        return mRetryButton.getVisibility() != View.VISIBLE && llLoadingContainer.getVisibility() != View.VISIBLE;
    }

    /**
     * Margins come from resources, except the pinned danmaku's side margins in landscape, which
     * are a fixed 150 dp each.
     */
    private void updateDanmakuLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHotDanmakuView.getLayoutParams();
        RelativeLayout.LayoutParams topDanmakuParams = (RelativeLayout.LayoutParams) mTopDanmakuView.getLayoutParams();
        Resources resources = getResources();
        layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.hot_danmaku_margin_top);
        layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.hot_danmaku_margin_bottom);

        // 横竖屏切换弹幕变换
        if (!isPortraitMode()) {
            // In landscape the pinned danmaku sits between 150 dp side margins.
            topDanmakuParams.leftMargin = DensityUtil.dpToPx(150.0F);
            topDanmakuParams.rightMargin = DensityUtil.dpToPx(150.0F);
        } else {
            topDanmakuParams.leftMargin =
                    resources.getDimensionPixelSize(R.dimen.top_danmaku_margin_left);
            topDanmakuParams.rightMargin =
                    resources.getDimensionPixelSize(R.dimen.top_danmaku_margin_right);
        }

        topDanmakuParams.bottomMargin =
                resources.getDimensionPixelSize(R.dimen.top_danmaku_margin_bottom);

        if (isPortraitMode()) {
            fullscreenSwitch.setImageResource(R.drawable.player_control_icon_tofull);
        } else {
            fullscreenSwitch.setImageResource(R.drawable.player_control_icon_tovertical);
        }
        // In multi-window mode the fullscreen switch is hidden, because isPortraitMode treats that
        // mode as portrait.
        boolean inMultiWindowMode = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                inMultiWindowMode = activity.isInMultiWindowMode();
            }
        }
        if (inMultiWindowMode) {
            fullscreenSwitch.setVisibility(View.GONE);
        }
        // Any leftover like animation views are removed.
        layoutLikeAnimation.removeAllViews();
    }

    /**
     * The hint is removed from any parent before it is added centered in rootView, since it may
     * still be attached from the last gesture.
     */
    private void setSeekHintVisible(boolean visible) {
        if (visible) {
            if (seekHintView.getParent() != null) {
                ((ViewGroup) seekHintView.getParent()).removeView(seekHintView);
            }
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE for the rule.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            rootView.addView(seekHintView, layoutParams);
        } else {
            rootView.removeView(seekHintView);
        }
    }

    /**
     * visible picks show or hide, play also shows the centre play button on show, and withAnimate
     * fades instead of switching at once. Views change only when the state differs, but every
     * visible call restarts the auto-hide timer.
     */
    private void setControlsVisible(boolean visible, boolean play, boolean withAnimate) {
        if (!isAdded() || getView() == null) {
            return;
        }
        if (controlsVisible != visible) {
            if (visible) {
                // 控制条显示
                bottomBar.setVisibility(RelativeLayout.VISIBLE);
                if (withAnimate) {
                    bottomBar.startAnimation(fadeInAnimation);
                } else {
                    bottomBar.clearAnimation();
                }

                // The thin progress bar and the bottom bar share space, so the thin bar is hidden
                // while the bottom bar shows.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    // 防止与 bottomBar 重叠显示
                    progressBar.setVisibility(View.INVISIBLE);
                }

                if (play) {
                    mPlayButton.setVisibility(View.VISIBLE);
                    if (withAnimate) {
                        mPlayButton.startAnimation(fadeInAnimation);
                    } else {

                        mPlayButton.clearAnimation();
                    }
                }
            } else {
                if (mPlayButton.isShown()) {
                    mPlayButton.setVisibility(View.INVISIBLE);
                    if (withAnimate) {
                        mPlayButton.startAnimation(playFadeOutAnimation);
                    } else {
                        mPlayButton.clearAnimation();
                    }
                }
                // On hide, the bottom bar becomes invisible and the thin progress bar appears only
                // when the fade-out animation ends, and only if still attached.
                barFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }

                        bottomBar.setVisibility(RelativeLayout.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                if (withAnimate) {
                    bottomBar.startAnimation(barFadeOutAnimation);
                } else {
                    bottomBar.clearAnimation();
                }
            }

            // The flag is updated only on a real state change, so repeated calls are cheap.
            controlsVisible = visible;
        }
        // Even a repeated show request postpones the auto-hide, e.g. while dragging the seek bar.
        if (visible) {
            scheduleHideControls();
        }
    }

    private void setControlsAutoHide(boolean enabled) {
        controlsAutoHide = enabled;
        scheduleHideControls();
    }

    /**
     * Any pending hide is cancelled first so only one can be queued; with auto-hide off,
     * cancelling is all it does.
     */
    private void scheduleHideControls() {
        mHandler.removeCallbacks(hideControlsTask);
        if (controlsAutoHide) {
            mHandler.postDelayed(hideControlsTask, 3000);
        }
    }

    /**
     * The pinned view is only disabled, not hidden; the flag also stops scheduleProgressUpdate
     * from feeding it.
     */
    public void setDanmakuEnabled(boolean enable) {
        if (enable) {
            mHotDanmakuView.show();
            mTopDanmakuView.setEnabled(true);
        } else {
            mHotDanmakuView.hide();
            mTopDanmakuView.setEnabled(false);
        }
        danmakuEnabled = enable;
    }

    /**
     * In portrait the download views are looked up in the page layout, in landscape inside the
     * toolbar.
     */
    private void initTopBar(View container) {
        shareButton = (AppCompatImageView) container.findViewById(R.id.top_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markShared();
                if (getActivity() instanceof MediaBrowseActivity) {
                    ((MediaBrowseActivity) getActivity()).openShare();
                }
            }
        });

        // The fields are rebound on every toolbar attach, so they follow the orientation.
        View viewContainer = isPortraitMode() ? rootView : container;
        topDownloadLayout = (LinearLayout) viewContainer.findViewById(R.id.top_download);
        topStatusImage = (AppCompatImageView) viewContainer.findViewById(R.id.top_status);
        topPercentText = (AppCompatTextView) viewContainer.findViewById(R.id.top_percent);
        topProgressBar = (RoundProgressBar) viewContainer.findViewById(R.id.top_progress);
        wallpaperText = (AppCompatTextView) viewContainer.findViewById(R.id.download_as_wallpaper);

        topDownloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storage write permission is requested with force set; the rationale text is
                // shown when the system asks for it.
                PermissionRequester.request(getActivity(), new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // A tap during a download does nothing.
                        if (downloadState == VideoDownloadWidget.DOWNLOAD_STATE.DOWNLOADING) {
                            return;
                        }
                        // An existing local file is opened when downloads are allowed; otherwise
                        // the medium is queued and, inside MediaBrowseActivity, the download is
                        // tracked.
                        if (downloadEnabled && media.hasLocalFile()) {
                            FileOpener.open(getActivity(), media.getFilePath());
                        } else {
                            DownloadManager.enqueue(media);
                            FragmentActivity activity = getActivity();
                            if (activity instanceof MediaBrowseActivity) {
                                ((MediaBrowseActivity) activity).trackDownload(media);
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions, boolean alwaysDenied) {
                        ToastUtil.show("无法使用扩展存储");
                    }

                    @Override
                    public void onRationale() {

                    }
                }).setRationale("开启以下权限才能正常下载图片和视频").permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).setForce(true).start();
            }
        });
    }

    /**
     * 停止分享提示动画
     */
    private void cancelShareTip() {
        // Safe to call repeatedly; it nulls the animator once cancelled.
        if (shareTipAnimator != null) {
            shareTipAnimator.cancel();
            shareTipAnimator = null;
        }
    }

    /**
     * 恢复分享图标
     */
    private void markShared() {
        // After a share tap the 0x2 bit keeps later animation starts at the plain share icon.
        cancelShareTip();
        shareTipFlags |= 0x2;
        shareButton.setImageResource(R.drawable.icon_player_share);
    }

    /**
     * Starts the pulse only after the hint has been triggered (0x1) and not yet answered by a
     * share tap (0x2); otherwise it returns, resetting the icon when 0x2 is set.
     */
    private void startShareTipAnimation() {
        if ((shareTipFlags & 0x1) != 0x1) {
            return;
        }
        // Any running pulse is cancelled first, so repeated calls never stack animations.
        if (shareTipAnimator != null) {
            shareTipAnimator.cancel();
            shareTipAnimator = null;
        }

        if ((shareTipFlags & 0x2) == 0x2) {
            shareButton.setImageResource(R.drawable.icon_player_share);
            return;
        }
        // Both platforms are checked once, and the choice is then kept.
        if (shareTipResId == -1) {
            boolean enableWechat =
                    SocialManager.getInstance().isPlatformAvailable(getActivity(), "weixin");
            boolean enableQZone =
                    SocialManager.getInstance().isPlatformAvailable(getActivity(), "qzone");
            if (enableWechat && enableQZone) {
                Random random = new Random();
                // With both platforms available the pick is random: an even value from 0–99 picks
                // icon_share_tips_qq, an odd one icon_share_tips_wechat.
                int randomInt = random.nextInt(100);
                if (randomInt % 2 == 0) {
                    shareTipResId = R.drawable.icon_share_tips_qq;
                } else {
                    shareTipResId = R.drawable.icon_share_tips_wechat;
                }
            } else if (enableQZone) {
                shareTipResId = R.drawable.icon_share_tips_qq;
            } else if (enableWechat) {
                shareTipResId = R.drawable.icon_share_tips_wechat;
            } else {
                shareTipResId = 0;
            }
        }

        // A 0 choice keeps the current icon but still pulses it.
        if (shareTipResId > 0) {
            shareButton.setImageResource(shareTipResId);
        }

        // Both axes scale 1.0 to 1.1 and back over 2000 ms and repeat until cancelled.
        List<Animator> animators = new ArrayList<>();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(shareButton, "scaleX", 1.0f, 1.1f, 1.0f);
        scaleX.setDuration(2000);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX.setRepeatMode(ObjectAnimator.RESTART);
        animators.add(scaleX);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(shareButton, "scaleY", 1.0f, 1.1f, 1.0f);
        scaleY.setDuration(2000);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatMode(ObjectAnimator.RESTART);
        animators.add(scaleY);
        shareTipAnimator = new AnimatorSet();
        shareTipAnimator.playTogether(animators);
        shareTipAnimator.start();
    }

    /**
     * Returns false and changes nothing when the selector has no further source.
     */
    private boolean retryPlayback(boolean shouldReportError) {
        if (videoSource.switchToNextSource()) { // 是否仍具有可播放的视频源
            retried = true;
            // The loading and retry views are cleared before the switch takes effect.
            setLoading(false);
            mRetryButton.setVisibility(View.INVISIBLE);
            if (shouldReportError) {
                // Messages run in order: ON_STOP (4) resets the UI and releases the player before
                // RELOAD (3) calls startPlayback to build one for the new source.
                mHandler.sendEmptyMessage(4);
            }
            mHandler.sendEmptyMessage(3);
            return true;
        }
        return false;
    }

    /**
     * Combines the CDN record's timings with ids from the medium and post; buffering time, lag
     * count and duration come from the record, the source type from the video's priority.
     */
    private VideoPlayEvent buildPlaybackRecord(VideoCDNRecord cdnRecord, Media media, PostDataBean postData) {
        VideoPlayEvent videoEvent = new VideoPlayEvent(media.tag);
        videoEvent.startTime = startTime;
        long commentId = media.comment != null ? media.comment.commentId : 0;
        videoEvent.playDuration = cdnRecord.getTotalPlayDuration();
        videoEvent.videoDuration = cdnRecord.getVideoDuration();
        videoEvent.videoId = media.mediaId;

        // The owner is the comment id when one is set and non-zero, otherwise the post id.
        // Without postData the post id is 0, and without its topicInfo no topic id is set.
        long postId = postData != null ? postData._id : 0;
        // A comment id of 0 counts as no comment, so the owner falls back to the post id.
        long videoOwner = media.comment != null && media.comment.commentId != 0 ?
                media.comment.commentId : postId;
        videoEvent.ownerId = videoOwner;
        videoEvent.source = media.source;
        if (postData != null && postData.topicInfo != null) {
            videoEvent.tid = postData.topicInfo.topicID;
        }
        // The lag count is the number of buffering timestamps kept, capped at 20 by
        // onPlayerStateChanged.
        videoEvent.firstBufferingTime = cdnRecord.calcFirstBufferingTime();
        videoEvent.lagCount = cdnRecord.lagevent_list.size();
        videoEvent.sourceType = media.video.getPriorityName();
        videoEvent.pid = postId;
        videoEvent.rid = commentId;
        // The parent comment id is media.sourceId here, as in getParentCommentId.
        videoEvent.parentCommentId = media.sourceId;
        int commentStatus = media.comment == null ? 0 : media.comment.status;
        videoEvent.status = commentStatus;
        return videoEvent;
    }

    /**
     * Preloads the first source of the next medium into the video cache; index 2 looks at item 3
     * and does nothing when the list is shorter or that item has no video or valid source.
     */
    public void preloadNext() {
        if (!isAdded() || getArguments() == null) {
            return;
        }
        ArrayList<Media> mediaList = getDataProvider().getMetaData().mediaList;
        // INDEX_KEY is this page's own position, written by newInstance.
        int index = getArguments().getInt("INDEX_KEY") + 1;
        if (index < mediaList.size()) {
            Media next = mediaList.get(index);
            if (next == null) return;
            ServerVideo video = next.getVideo();
            if (video == null) return;
            VideoSourceSelector nextVideo = new VideoSourceSelector(video);
            VideoSourceSelector.Source media = nextVideo.getCurrentSource();
            // Preloading uses the same url, expiry and cache key a later player would ask for.
            if (media.isValid()) {
                VideoCacheManager.getInstance().preload(media.getUrl(), media.getExpiredTime(),
                        media.getCacheKey(), new VideoUrlProvider(nextVideo.getVideoId()));
            }
        }
    }

    /**
     * Runs from onPlayerError: stops playback, shows the retry button and reports the error, then
     * retries another source only if playback never advanced.
     */
    private void handlePlayError() {
        // The position is read before resetForRetry releases the player.
        int lastPosition = player == null ? 0 : (int) player.getCurrentPosition();
        resetForRetry();
        // A position saved earlier, e.g. by a rotation, is not overwritten.
        if (resumePosition == 0) {
            // save play position for next retry.
            resumePosition = lastPosition;
        }
        // Reported before the network check, so offline failures are reported as well.
        reportPlayException();
        // Offline, only a toast is shown and the retry button remains.
        if (!NetworkMonitor.isConnected()) {
            ToastUtil.show("没有网络，请连接~");
        } else if (lastPosition <= 0) {
            // A failure before any progress deletes the cached data for that source before
            // switching, so the cache does not keep data for it.
            VideoSourceSelector.Source
                    mediaInfo = videoSource.getCurrentSource();
            VideoCacheManager.getInstance().deleteCache(mediaInfo.getUrl(),
                    mediaInfo.getCacheKey());
            retryPlayback(true);
        }
    }

    /**
     * Only errors tied to a post with a positive id are reported, keyed by buildSessionKey.
     */
    private void reportPlayException() {
        if (!isAdded()) {
            return;
        }
        // The comment id stays 0 without a comment.
        if (postData == null || postData._id <= 0) {
            return;
        }
        long commentId = 0;
        VideoErrorEvent data = new VideoErrorEvent(media.tag);
        if (media.comment != null) {
            commentId = media.comment.commentId;
        }
        fillSourceId(data);
        data.type = 1;
        data.desc = "普通异常";
        data.status = 0;
        data.commentStatus = getCommentStatus();
        data.sourceType = getPriorityName(media.getVideo());
        data.pid = postData._id;
        data.rid = commentId;
        data.parentCommentId = getParentCommentId();
        data.commentStatus = getCommentStatus();

        VideoEventReporter.getInstance().addWithKey(
                buildSessionKey(), data);

    }

    /**
     * Null video or an unknown priority yields local.
     */
    private String getPriorityName(ServerVideo video) {
        String priority = "local";
        if (video != null) {
            switch (video.priority) {
                case 1:
                    priority = "ext";
                    break;
                case 2:
                    priority = "h5";
                    break;
                case 3:
                    priority = "local";
                    break;
                case 4:
                    priority = "final_local";
                    break;
                default:
                    break;
            }
        }
        return priority;
    }

    /**
     * Multi-window mode always counts as portrait, so the portrait toolbar and layout are used
     * there.
     */
    public boolean isPortraitMode() {
        boolean inMultiWindowMode = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                inMultiWindowMode = activity.isInMultiWindowMode();
            }
        }
        int orientation = getResources().getConfiguration().orientation;
        // Landscape is assumed only with a landscape orientation outside multi-window mode.
        return orientation == Configuration.ORIENTATION_PORTRAIT || inMultiWindowMode;
    }

    /**
     * Returns media.sourceId while attached, else 0.
     */
    private long getParentCommentId() {
        long parentCommentId = 0;
        if (getActivity() != null) {
            parentCommentId = media.sourceId;
        }
        return parentCommentId;
    }

    /**
     * The comment's status while attached and a comment exists, else 0.
     */
    private int getCommentStatus() {
        int commentStatus = 0;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            commentStatus = media.comment == null ? 0 : media.comment.status;
        }
        return commentStatus;
    }

    /**
     * Copies the video's own id, not the media id, into the event.
     */
    private void fillSourceId(VideoEvent data) {
        data.videoId = media.getVideo().id;
    }

    /**
     * Joins visible count, video id and priority with dashes: count 2, video 77, priority 3 gives
     * 2-77-3, so each visit and source keeps its own key.
     */
    private String buildSessionKey() {
        ServerVideo video = media.getVideo();
        long videoId = video.id;
        int priority = video.priority;
        return String.format(Locale.CHINA, "%d-%d-%d", visibleCount, videoId,
                priority);
    }

    /**
     * stopPlayback releases the player, so the retry button leads to a fresh build.
     */
    private void resetForRetry() {
        stopPlayback();
        mRetryButton.setVisibility(View.VISIBLE);
    }

    /**
     * 暂停视频
     */
    public void pausePlayback() {
        // Keeps the player and its position; only playWhenReady is cleared, so loadAndPlay can
        // resume it.
        DebugLog.info("video page", "pauseVideo start");
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        mHotDanmakuView.pause();
        mTopDanmakuView.pause();
        mPlayButton.setSelected(true);
        mPlayButton.setVisibility(View.VISIBLE);
        smallControlButton.setSelected(true);
        // Auto-hide off keeps the controls on screen for the whole pause.
        setControlsAutoHide(false);
        // Audio focus is given back while paused; loadAndPlay requests it again.
        playbackHelper.stop();
        // Removes every queued tick, reload and show/hide task, including the hide just scheduled.
        mHandler.removeCallbacksAndMessages(null);
        setKeepScreenOn(false);
        DebugLog.info("video page", "pauseVideo end");
    }

    /**
     * Returns true when the confirmation dialog was shown. Warns only for a valid source that is
     * not in the cache, when the activity reports network type 0 and the mobile-data setting has
     * not been enabled.
     */
    private boolean checkMobileDataWarning() {
        if (!(getActivity() instanceof MediaBrowseActivity)) {
            return false;
        }
        VideoSourceSelector.Source videoInfo = videoSource.getCurrentSource();
        if (videoInfo.isValid() && !VideoCacheManager.getInstance().isCached(
                videoInfo.getUrl(), videoInfo.getCacheKey())) {
            int networkType = ((MediaBrowseActivity) getActivity()).getNetworkType();
            // Any other network type, or an earlier confirmation, plays without asking.
            if (networkType != 0 || NetworkMonitor.getSettingEnabled()) {
                return false;
            }

            mobileDataDialog = ConfirmDialog.showDialog("提示", "您正在使用移动网络，播放将产生流量费用。", getActivity(), new ConfirmDialog.DialogCallback() {
                @Override public void onResult(boolean isOk) {
                    // Confirming enables the setting for later pages and starts playback again;
                    // declining leaves the page through the back action.
                    if (isOk) {
                        NetworkMonitor.setSettingEnabled(true);
                        startPlayback();
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            });
            mobileDataDialog.setConfirmTip("继续观看");
            // A playing video is paused while the dialog is up.
            if (isPlayable()) {
                pausePlayback();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns early unless playable and attached, or while the mobile-data dialog is up. Otherwise
     * it resumes the existing player, or starts a new one from the H5 page, its direct source or
     * the current selector source.
     */
    private void loadAndPlay() {
        if (!isPlayable() || !isAdded()) {
            return;
        }

        // The dialog's answer calls startPlayback, which comes back here.
        if (checkMobileDataWarning()) {
            return;
        }

        // Only the first successful pass sets the start time.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        // An existing player is resumed and bound to the current surface, which may differ from
        // the one it had before.
        if (player != null) {
            player.setPlayWhenReady(true);
            player.setSurface(surface);
            setLoading(player.isLoading());
        } else {
            ServerVideo video = media.getVideo();
            if (video == null) {
                ToastUtil.show("播放出错,数据源异常");
                if (postData != null) {
                    SocialLogger.warn("VIDEO_EVENT",
                            "server video empty:" + GsonUtils.toJson(postData));
                }
                return;
            }
            // Priority 2 first loads the web page; only after onSourceReady has stored a url does
            // a later call build a player from it, with expiry -1 and no cache key.
            if (video.priority == 2) {
                if (!h5Loaded) {
                    loadH5Video();
                } else {
                    if (!TextUtils.isEmpty(h5VideoSource)) {
                        initPlayerSource(h5VideoSource, -1, null, null);
                    }
                }
            } else {
                // resetSource runs each time a new player is built, before the current source is
                // read.
                videoSource.resetSource();
                VideoSourceSelector.Source mediaInfo = videoSource.getCurrentSource();
                if (!mediaInfo.isValid()) {
                    onNoVideoSource();
                    return;
                }
                // The record is replaced before the player is built, so connect and speed
                // callbacks land in the new record.
                beginPlayRecord();// 开始计量
                fullyCached = VideoCacheManager.getInstance().isCached(mediaInfo.getUrl(),
                        mediaInfo.getCacheKey());
                initPlayerSource(mediaInfo.getUrl(), mediaInfo.getExpiredTime(),
                        mediaInfo.getCacheKey(), new VideoUrlProvider(videoSource.getVideoId()));

                // The indicator shows only when the source is not fully cached; a fully cached
                // source plays without it.
                if (!VideoCacheManager.getInstance().isFullyCached(mediaInfo.getUrl(), mediaInfo.getCacheKey())) {
                    setLoading(true);
                }
            }
        }
        // Audio focus is requested on every path that did not return early, including while
        // waiting for the H5 page.
        playbackHelper.start();
    }

    /**
     * Detaches the seek listener, shows the paused look, resets the danmaku and releases the
     * player and audio focus.
     */
    private void resetUi() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        // Removing the seek listener first keeps a late drag from seeking a player that is being
        // released.
        seekBar.setOnSeekBarChangeListener(null);
        mPlayButton.setSelected(true);
        mPlayButton.setVisibility(View.VISIBLE);
        smallControlButton.setSelected(true);
        resetDanmaku(); // 重置弹幕
        releasePlayer();// 释放资源
        playbackHelper.stop();
    }

    /**
     * 设置loading 状态
     *
     * @param show
     */
    private void setLoading(boolean show) {
        // The loading drawable runs only while its container is visible.
        if (show) {
            llLoadingContainer.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        } else {
            loadingAnimation.stop();
            llLoadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is removed before release so no state callback arrives from the released
     * player.
     */
    private void releasePlayer() {
        if (player != null) {
            if (playerListener != null) {
                player.removeListener(playerListener);
            }
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    /**
     * Builds a new player for each call; pass expire -1 and null cache key and provider for a
     * direct H5 url.
     */
    private void initPlayerSource(String url, long expire, String cacheKey, UrlProvider
            srcProvider) {
        setControlsAutoHide(true);
        // Every build sets a new player and a new listener; callers release any previous player
        // first.
        player = new VideoPlayer(getContext());
        playerListener = new PlayerEventListener();
        player.addListener(playerListener);
        MediaSource mediaSource = VideoCacheManager.getInstance().createSource(
                Uri.parse(url), expire, cacheKey, srcProvider, new CdnEventListener());
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        // A saved position is applied once and cleared, so later rebuilds start from 0.
        if (resumePosition > 0) {
            player.seekTo(resumePosition);
            resumePosition = 0;
        }
        // surface can be null here when the player is built before the TextureView's surface
        // exists.
        player.setSurface(surface);
        player.addVideoListener(new VideoListener() {
            @Override public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                if (!isAdded() || getView() == null) {
                    return;
                }
                // A zero height falls back to a square ratio.
                float aspectRatio = height == 0 ? 1 : (width * 1F) / height;

                flVideoContainer.setAspectRatio(aspectRatio);
            }

            @Override public void onRenderedFirstFrame() {
                // The first rendered frame runs the same path as the ready state (3), so the UI
                // switches to playing even if the state callback comes later.
                playerListener.onPlayerStateChanged(player.getPlayWhenReady(), 3);
                // First-frame latency is now minus the record's ct value, and the play result is
                // marked as 1.
                cdnRecord.firstframe_ts = System.currentTimeMillis() - cdnRecord.ct;
                cdnRecord.play_result = 1;
            }
        });
        // PlaybackLogger is told the url so its download samples belong to this source.
        PlaybackLogger.getInstance().setCurrentUrl(url);
    }

    /**
     * Puts the controls into the playing look at zero progress and reinstalls the seek listener
     * that resetUi removed.
     */
    private void resetProgressUi() {

        mPlayButton.setSelected(false);
        mPlayButton.setVisibility(View.INVISIBLE);
        smallControlButton.setSelected(false);
        currentTimeText.setText("00:00");
        totalTimeText.setText("00:00");
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        setSeekBarListener(seekBar);

        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        applyDanmakuSettings();
    }

    /**
     * Translates player states into UI changes and play-time accounting in cdnRecord.
     */
    private class PlayerEventListener extends Player.DefaultEventListener {
        @Override
        public void onSeekProcessed() {
            super.onSeekProcessed();
            if (!isAdded()) {
                return;
            }
            // A seek while paused restarts playback and requests audio focus again.
            if (!player.getPlayWhenReady()) {
                playbackHelper.start();
                player.setPlayWhenReady(true);
            }
            // Both danmaku views jump to the new position.
            mHotDanmakuView.seekTo(player
                    .getCurrentPosition());
            mTopDanmakuView.updatePlayback((int) player
                    .getCurrentPosition());
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            super.onPlayerStateChanged(playWhenReady, playbackState);
            if (!isAdded()) {
                return;
            }
            // States 2, 3 and 4 are ExoPlayer's buffering, ready and ended states.
            switch (playbackState) {
                case 2:
                    // At most 20 buffering timestamps are kept, so the lag count never exceeds 20.
                    if (cdnRecord.lagevent_list.size() < 20) {
                        cdnRecord.lagevent_list.add(System.currentTimeMillis());
                    }
                    mHandler.removeMessages(SHOW_PROGRESS);
                    mHandler.removeMessages(SHOW_MEDIA_PROGRESS);
                    // A fully cached source buffers without the indicator.
                    setLoading(!fullyCached);
                    mHotDanmakuView.pause();
                    mTopDanmakuView.pause();
                    PlaybackLogger.getInstance().resetRenderTime();
                    // Closes the current play interval and reopens it only when playback is
                    // wanted, so buffering while paused is not counted as play time.
                    cdnRecord.endCalcPlayDuration();
                    if (playWhenReady) {
                        cdnRecord.beginCalcPlayDuration();
                    }
                    // Marks a buffering start; the ready state marks its end, which the
                    // first-buffering time is computed from.
                    cdnRecord.setVideoFirstBufferingStartTime();
                    break;
                case 3:
                    onPlayerReady();
                    setControlsAutoHide(true);

                    seeking = false;
                    // Only the first ready state preloads the next medium; a failure there is
                    // printed, not rethrown.
                    if (firstPlay) {
                        firstPlay = false;
                        try {
                            preloadNext();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    cdnRecord.endCalcPlayDuration();
                    if (playWhenReady) {
                        cdnRecord.beginCalcPlayDuration();
                    }
                    cdnRecord.setVideoFirstBufferingEndTime();
                    if (cdnRecord.getVideoDuration() == 0) {
                        cdnRecord.setVideoDuration(player.getDuration());
                    }
                    break;
                // At the end playback loops: cache state is read again, the player seeks to 0 and
                // keeps playing, and the play interval is closed.
                case 4: {
                    VideoSourceSelector.Source mediaInfo = videoSource.getCurrentSource();
                    fullyCached = VideoCacheManager.getInstance().isCached(mediaInfo.getUrl(),
                            mediaInfo.getCacheKey());
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    cdnRecord.endCalcPlayDuration();
                    break;
                }
                default:
            }
        }

        /**
         * Enables dragging again, cancels any pending retry, hides the indicator and keeps the
         * error message in the record before handlePlayError decides about a retry.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            super.onPlayerError(error);

            dragZoomLayout.setDragEnable(true);
            mHandler.removeMessages(RETRY);
            setLoading(false);
            cdnRecord.error_reason = error.getMessage();
            handlePlayError();
        }
    }

    /**
     * Ignored while paused. Otherwise it switches the UI to playing, starts both progress ticks,
     * resumes the danmaku and holds the screen on.
     */
    private void onPlayerReady() {
        if (!resumed) {
            return;
        }
        dragZoomLayout.setDragEnable(true);
        setLoading(false);
        mRetryButton.setVisibility(View.INVISIBLE);
        resetProgressUi();
        scheduleProgressUpdate();
        updateProgress();
        mTopDanmakuView.resume();
        mHotDanmakuView.resume();
        mPlayButton.setSelected(false);
        mPlayButton.setVisibility(View.GONE);
        smallControlButton.setSelected(false);
        setKeepScreenOn(true);
        // The hot danmaku view is started only once; later calls only resume it.
        if (!mHotDanmakuView.isStarted()) {
            mHotDanmakuView.start();
        }
    }

    /**
     * Feeds the pinned danmaku view every 100 ms. A call while seeking returns without
     * rescheduling, so the ticks stop until something starts them again.
     */
    private void scheduleProgressUpdate() {
        if (seeking) {
            return;
        }
        if (danmakuEnabled) {
            int weight =
                    player != null ?
                            (int) player.getCurrentPosition() : 0;
            mTopDanmakuView.updatePosition(weight);
        }
        // SHOW_PROGRESS brings the handler back here, keeping the 100 ms loop running.
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 100);
    }

    /**
     * Seeks only when the drag ends; while dragging, only the time text and the auto-hide timer
     * change.
     */
    private void setSeekBarListener(SeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user changes are stored, so programmatic progress updates never become
                    // a seek target.
                    seekTarget = progress;
                    currentTimeText.setText(TimeFormatUtil.formatDuration(progress));
                    scheduleHideControls();
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                // The seeking flag pauses both progress ticks until the drag ends.
                seeking = true;
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // Both tick loops are cleared, and the seek's next ready state starts them again
                // through onPlayerReady.
                mHandler.removeMessages(SHOW_PROGRESS);
                mHandler.removeMessages(SHOW_MEDIA_PROGRESS);
                if (player == null) {
                    return;
                }
                long currentPosition = player.getCurrentPosition();
                // No seek is made when the target equals the current position.
                if (seekTarget < currentPosition) {
                    player.seekTo(seekTarget);
                } else if (seekTarget > currentPosition) {
                    player.seekTo(seekTarget);
                }
            }
        });
    }

    /**
     * Updates times, bars and the share hint once a second; skipped entirely while seeking.
     */
    private void updateProgress() {
        if (seeking) {
            return;
        }
        int currentPosition = 0;
        int duration = 0;
        if (player != null) {
            currentPosition = (int) player.getCurrentPosition();
            // Without a player both values are 0, so the bars show empty.
            duration = (int) player.getDuration();
        }
        totalTimeText.setText(TimeFormatUtil.formatDuration(duration));
        seekBar.setMax(duration);
        progressBar.setMax(duration);
        if (!seeking) {
            currentTimeText.setText(TimeFormatUtil.formatDuration(currentPosition));
            // 分享引导动画，缩放显示
            if ((shareTipFlags & 0x1) != 0x1) {
                // The share hint triggers once, when 100 to 4000 ms remain: duration 30000 at
                // position 27000 leaves 3000 and sets the 0x1 bit.
                int left = duration - currentPosition;
                if (left <= 4000 && left > 100) {
                    shareTipFlags |= 0x1;
                    startShareTipAnimation();
                }
            }
            seekBar.setProgress(currentPosition);
            progressBar.setProgress(currentPosition);
        }
        if (!fullyCached) {
            // The buffered percentage becomes milliseconds with long math to avoid int overflow:
            // 40% of 180000 gives 72000.
            int bufferedDuration = (int) (player.getBufferedPercentage() * (long) duration / 100L);
            // The secondary progress only moves forward, so a lower buffered value never shrinks
            // it.
            if (bufferedDuration > seekBar.getSecondaryProgress()) {
                seekBar.setSecondaryProgress(bufferedDuration);
            }
        } else {
            // A cached source shows the whole duration as buffered.
            seekBar.setSecondaryProgress(duration);
        }
        progressBar.setSecondaryProgress(seekBar.getSecondaryProgress());
        // The hint view takes the first duration it sees, which also enables touch seeking.
        if (!seekHintView.hasDuration()) {
            seekHintView.setDuration(duration);
        }
        // SHOW_MEDIA_PROGRESS brings the handler back here every 1000 ms.
        mHandler.sendEmptyMessageDelayed(SHOW_MEDIA_PROGRESS, 1000);
    }

    /**
     * Rewinds and clears the scrolling danmaku, marks it stopped so onPlayerReady starts it again,
     * and resets the pinned view.
     */
    private void resetDanmaku() {
        mHotDanmakuView.seekTo(0L);
        mHotDanmakuView.pause();
        mHotDanmakuView.clearDanmakusOnScreen();
        mHotDanmakuView.markStopped();
        mTopDanmakuView.updatePosition(0);
        mTopDanmakuView.resetState(false);
    }

    /**
     * A previous record with a non-zero video id is reported first, so each player build gets its
     * own record.
     */
    private void beginPlayRecord() {
        // The record's vid is a string, read back as a number here.
        if (cdnRecord != null && Long.valueOf(cdnRecord.vid) != 0) {
            endPlayRecord();
        }
        // 视频号id
        String vid = String.valueOf(media.mediaId);
        // Opens a new app log for this post and video before the record begins.
        AppLogReporter.getInstance().openNewAppLog("" + pid, vid);
        cdnRecord = new VideoCDNRecord(System.currentTimeMillis(), media.mediaId);
    }

    /**
     * Skips a record whose vid is "0". Builds the play event, adds the exit mode, merges it with
     * the latest unreported event for the same video and, inside MediaBrowseActivity, hands over
     * CDN details when a url was seen.
     */
    private void endPlayRecord() {
        if (cdnRecord == null || TextUtils.equals(cdnRecord.vid, "0")) {
            return;
        }
        cdnRecord.endCalcPlayDuration();
        VideoPlayEvent videoEvent = buildPlaybackRecord(cdnRecord, media, postData);
        // An exit mode of 0 leaves the event's mode as VideoPlayEvent sets it.
        if (exitMode != 0) {
            videoEvent.mode = exitMode;
        }
        VideoEvent
                backEvent = VideoEventReporter.getInstance().getLatest();
        // Merging with the latest unreported event for the same video keeps the earlier start time
        // and sums play and first-buffering times, so consecutive plays of one video count as one.
        if (backEvent instanceof VideoPlayEvent) {
            VideoPlayEvent
                    videoExitEvent = (VideoPlayEvent) backEvent;
            if (!videoExitEvent.reported) {
                if (videoExitEvent.videoId == videoEvent.videoId) {
                    // 连续列表去重上报
                    videoEvent.startTime = Math.min(videoExitEvent.startTime,
                            videoEvent.startTime);
                    videoEvent.playDuration = videoEvent.playDuration + videoExitEvent.playDuration;
                    videoEvent.firstBufferingTime = videoEvent.firstBufferingTime + videoExitEvent.firstBufferingTime;
                }
            }
        }
        VideoEventReporter.getInstance().add(videoEvent);
        // Without a connected url there are no CDN details, so only the play event is reported.
        if (TextUtils.isEmpty(cdnRecord.url)) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof MediaBrowseActivity) {
            // switched is 1 once any fallback source was tried.
            cdnRecord.switched = retried ? 1 : 0;
            VideoSpeed videoSpeed = cdnRecord.videoSpeed;
            cdnRecord.dowloaded_bytes =
                    VideoCacheManager.getInstance().getDownloadedBytes(cdnRecord.url,
                            cdnRecord.uniqueKey);
            if (videoSpeed != null) {
                // Bytes per millisecond scaled to KiB per second: 2048000 bytes in 1000 ms gives
                // 2048000 × 1000 / (1000 × 1024) = 2000.
                cdnRecord.download_speed =
                        (int) (videoSpeed.totalBytes * 1000.0 / (videoSpeed.totalTimeMs * 1024.0));
            }
            cdnRecord.videoType = videoSource.isH265() ? "h265" : "h264";
            ((MediaBrowseActivity) activity).addVideoRecord(cdnRecord);
        }
    }

    /**
     * Both callbacks return false once the view is gone; otherwise they push the state into the
     * download widget.
     */
    private void bindDownloadListener() {
        DownloadManager.bind(media, new DownloadManager.DownloadListener() {
            @Override
            public boolean onComplete(long userId) {
                if (!isAdded() || getView() == null) {
                    return false;
                }
                // Completion shows the finished state with zero progress.
                downloadWidget.updateState(VideoDownloadWidget.DOWNLOAD_STATE.FINISH, 0, 0L, downloadEnabled);
                return true;
            }

            @Override
            public boolean onProgress(long requestKey, long downloadId, int percent, long createTime) {
                if (!isAdded() || getView() == null) {
                    return false;
                }
                // A percent of -1 shows the prepare state instead of a progress value.
                if (percent != -1) {
                    downloadWidget.updateState(VideoDownloadWidget.DOWNLOAD_STATE.DOWNLOADING, percent, downloadId, downloadEnabled);
                } else {
                    downloadWidget.updateState(VideoDownloadWidget.DOWNLOAD_STATE.PREPARE, 0, downloadId, downloadEnabled);
                }
                return true;
            }
        });
    }

    /**
     * Binding null replaces the listener set by bindDownloadListener.
     */
    private void unbindDownloadListener() {
        if (media != null) {
            DownloadManager.bind(media, null);
        }
    }

    /**
     * Fades last 500 ms; the bar and play button each use their own fade-out, so the bar's
     * listener does not affect the button.
     */
    private void initAnimations() {
        bottomInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in);
        bottomOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out);
        // The same fade-in is shared by the bottom bar and the play button.
        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(500);
        playFadeOutAnimation = new AlphaAnimation(1f, 0f);
        playFadeOutAnimation.setDuration(500);
        barFadeOutAnimation = new AlphaAnimation(1f, 0f);
        barFadeOutAnimation.setDuration(500);
        // The loading image must carry an AnimationDrawable, or this cast fails.
        loadingAnimation = (AnimationDrawable) ivLoading.getDrawable();
    }

    /**
     * 用于从外部添加弹幕
     *
     * @param danmakuItem
     */
    public void addDanmaku(DanmakuItem danmakuItem) {
        // Adds one item to the scrolling danmaku.
        mHotDanmakuView.addDanmaku(danmakuItem);
    }

    /**
     * Feeds connection and speed events from the media source into the current cdnRecord and the
     * playback logger.
     */
    class CdnEventListener extends CdnTransferListener {

        @Override
        public void onConnected(DataSpec descriptor, long transferId, int responseCode) {
            // Each new connection records its url, cache key, transfer id, response code and start
            // position.
            cdnRecord.onOpenClient(
                    descriptor.uri.toString(), descriptor.key, transferId, responseCode, descriptor.position);
            PlaybackLogger.getInstance().setConnectTime(transferId);
            PlaybackLogger.getInstance().setCurrentUrl(descriptor.uri.toString());
        }

        @Override
        public void onSpeedSample(long size, int priority) {
            // Speed samples go to both the record and the logger.
            cdnRecord.onBufferDownloadSpeed(size, priority);
            PlaybackLogger.getInstance().recordDownload(size, priority);
        }

        @Override
        public void onClosed() {

        }
    }

    // 横屏手势拖动快进
    class SeekCallback implements SeekGestureHelper.Callback {
        /**
         * Player position when the drag began; onSeekMove measures every move from it.
         */
        private int seekStartPosition;
        private int seekPosition;

        @Override
        public void onSeekMove(float distance, boolean fastForward) {
            // A drag across the full screen width spans the whole duration.
            int screenWidth = DensityUtil.getScreenWidth();
            int duration;
            if (player == null) {
                duration = 0;
            } else {
                duration = (int) player.getDuration();
            }
            // Distance becomes a fraction of the screen width: width 1080, duration 60000, start
            // 10000 and distance 270 give 0.25 × 60000 + 10000 = 25000.
            float ratio = distance / (screenWidth * 1.0F);
            int position = (int) (seekStartPosition + ratio * duration);
            // The result is clamped to 0..duration: distance -540 from 10000 would give -20000 and
            // becomes 0.
            if (position < 0) {
                position = 0;
            }
            if (position > duration) {
                position = duration;
            }
            seekPosition = position;
            seekHintView.setProgress(position, fastForward);
        }

        @Override
        public void onSeekStart() {
            // Without a player the drag starts from 0.
            seekStartPosition = player == null ? 0 : (int) player.getCurrentPosition();
            // The hint is attached to rootView only during the gesture.
            setSeekHintVisible(true);
        }

        @Override
        public void onSeekEnd() {
            // Only the final position is applied, in one seek when the gesture ends.
            setSeekHintVisible(false);
            if (isAdded() && player != null) {
                player.seekTo(seekPosition);
            }
        }
    }
}
