/*
 * Shows a post's images, GIFs and videos in a full-screen pager, built from the MediaMetaData that
 * newIntent packs into the intent. onCreate binds the views and creates the PanelController.
 * initAdapter then fills MediaPagerAdapter and picks the start page. When the metadata asks for
 * it, initAdapter also fetches more videos on an io thread and appends them on the main thread.
 * Each page selection reruns updatePageUi, reattaches dragListener and, for pages whose mimeType
 * is neither 4 nor 5, starts a download listener. Page selection, drag callbacks, zoom status and
 * exitPage all change the top and bottom bars. Volume keys, danmaku and comments act on the
 * current page. onDestroy releases listeners, the subscription and player singletons, and uploads
 * the collected CDN records.
 */
package cn.galbelor.zyspeed.ui.autoplay;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.danmaku.DanmakuItem;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.background.data.ServerImage;
import cn.galbelor.zyspeed.background.data.ServerVideo;
import cn.galbelor.zyspeed.background.review.CommentPublisher;
import cn.galbelor.zyspeed.common.debug.AppLogReporter;
import cn.galbelor.zyspeed.json.VideoSt;
import cn.galbelor.zyspeed.matisse.internal.entity.Item;
import cn.galbelor.zyspeed.network.diagnosis.DiagnosisService;
import cn.galbelor.zyspeed.ui.goddubbing.DubbingEditorActivity;
import cn.galbelor.zyspeed.ui.media.CommentInfo;
import cn.galbelor.zyspeed.ui.media.LocalMedia;
import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.media.component.VideoBrowseFragment;
import cn.galbelor.zyspeed.ui.media.component.VideoDownloadWidget;
import cn.galbelor.zyspeed.ui.media.components.GifBrowserFragment;
import cn.galbelor.zyspeed.ui.media.components.GifVideoBrowserFragment;
import cn.galbelor.zyspeed.ui.media.components.ImageBrowserFragment;
import cn.galbelor.zyspeed.ui.media.record.VideoCDNRecord;
import cn.galbelor.zyspeed.ui.post.ads.AdMediaVideoBean;
import cn.galbelor.zyspeed.ui.post.postdetail.PostDetailActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.widget.TBViewPager;
import cn.galbelor.zyspeed.ui.widget.bigImage.BigImageView;

import com.izuiyou.common.base.BaseApplication;
import com.izuiyou.network.receiver.NetworkMonitor;
import com.jude.swipbackhelper.DragZoomLayout;
import com.jude.swipbackhelper.EnterAndExitZoomLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import unnamed.DensityUtil;
import unnamed.ErrorToaster;
import unnamed.GestureHelper;
import unnamed.FileOpener;
import unnamed.ProgressHud;
import unnamed.MediaUploader;
import unnamed.WindowUtils;
import unnamed.EventTracker;
import unnamed.RecorderManager;
import unnamed.SocialLogger;
import unnamed.DebugLog;
import unnamed.GsonUtils;
import unnamed.ApiClient;
import unnamed.StatusBarHelper;
import unnamed.PermissionRequester;
import unnamed.PermissionCallback;
import unnamed.HintControllers;
import unnamed.InputTouchUtils;
import unnamed.StatsReporter;
import unnamed.PlayStatsUploader;
import unnamed.AccountManager;
import unnamed.DanmakuSender;
import unnamed.VoiceClip;
import unnamed.CommentApi;
import unnamed.ToastUtil;
import unnamed.DownloadManager;
import unnamed.ViewerHost;
import unnamed.PanelController;
import unnamed.MediaPagerAdapter;
import unnamed.SharePanel;
import unnamed.OrientationHelper;
import unnamed.VideoAdFragment;
import unnamed.PlayStatsManager;
import unnamed.VideoListApi;
import unnamed.BaseActivity;
import unnamed.UploadProgressDialog;
import unnamed.SlidingBarView;
import unnamed.VideoPlayerManager;
import unnamed.RecordSession;

public class MediaBrowseActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        ViewerHost, PanelController.PanelHost, UploadProgressDialog.UploadResultCallback {
    /**
     * Set by newIntent to the last metadata passed and the nanoTime of that call. onCreate reads
     * them only to build a diagnostic log when the bundle yields no metadata.
     */
    private static long sMetaDataCallTime;
    private static MediaMetaData sMetaDataChecker;
    /**
     * 分享面板
     */
    private SharePanel sharePanel = new SharePanel();
    /**
     * Created in onCreate after initView and attached to danmakuContainer. When its panel
     * finishes, playback resumes, but only on a video page.
     */
    private PanelController panelController;
    private GestureHelper gestureHelper = new GestureHelper();
    private GestureHelper gestureHelper2;
    /**
     * Set by the share panel's onShow and cleared by its onDismiss. While it is true, exitPage
     * dismisses the panel instead of leaving the page.
     */
    private boolean sharePanelOpen;
    /**
     * 视频流量统计
     */
    List<VideoCDNRecord> videoRecords = new ArrayList<>();
    private ArrayList<LocalMedia> localMedias = new ArrayList<LocalMedia>();
    /**
     * Created in onCreate from RecorderManager. onResume and onPause resume and pause it, and
     * onDestroy reports its start time.
     */
    private RecordSession recordSession;

    @BindView(R.id.back)
    AppCompatImageView backButton;
    @BindView(R.id.top)
    View top;

    @BindView(R.id.top_position)
    AppCompatTextView topPosition;
    /**
     * Shown only on mimeType 5 pages, with a close icon. A click opens the dislike dialog when the
     * current fragment is a VideoAdFragment.
     */
    @BindView(R.id.top_more)
    AppCompatImageView top_more;


    @BindView(R.id.view_pager)
    TBViewPager viewPager;
    @BindView(R.id.bottom)
    View bottom;
    @BindView(R.id.bottom_share)
    AppCompatImageView bottomShare;

    @BindView(R.id.view_video_download)
    VideoDownloadWidget videoDownloadWidget;

    /**
     * Its selected state mirrors the key_danmuku_switch_state preference: selected means danmaku
     * are on.
     */
    @BindView(R.id.iv_danmu_switch)
    ImageView ivDanmukuSwitch;


    /**
     * 弹幕包裹的容器
     */
    private RelativeLayout danmakuContainer;

    /**
     * 声音调节
     */
    @BindView(R.id.iv_volume_layout)
    CustomVolumeView volumeBar;
    /**
     * 评论输入框
     */
    protected SlidingBarView inputView;
    /**
     * Shown and updated by publishComment. onUploadFinished decides whether publishing follows or
     * the dialog is dismissed.
     */
    protected UploadProgressDialog uploadDialog;
    /**
     * media 适配器
     */
    private MediaPagerAdapter pagerAdapter;

    private Subscription subscription;
    /**
     * 输入内容，语音，评论发布者
     */
    protected String mContent;
    protected VoiceClip voiceClip;
    protected String voiceText;
    protected CommentPublisher commentPublisher;
    /**
     * metadata 内容
     */
    private MediaMetaData metaData;
    /**
     * 网络类型
     */
    private int networkType;
    /**
     * 页面偏移
     */
    protected int layoutOffset;
    /**
     * 动画
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    /**
     * Aborted in onDestroy when it is non-null.
     */
    private MediaUploader mediaUploader;
    /**
     * 当前评论的page
     */
    private int commentPage;

    /**
     * unbind view
     */
    private Unbinder unbinder;

    /**
     * 弹幕发送
     */
    private DanmakuSender danmakuSender;

    /**
     * Nests the metadata in a Bundle under "kData" and stores that Bundle as the intent extra
     * "kData". onCreate reads it back with getBundleExtra and then getParcelable. The static
     * checker fields are also set here, so a later onCreate can report which post and call time
     * produced the intent.
     */
    public static Intent newIntent(MediaMetaData data, int index, Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MediaBrowseActivity.class);
        sMetaDataChecker = data;
        sMetaDataCallTime = System.nanoTime();
        Bundle args = new Bundle();
        args.putParcelable("kData", data);
        intent.putExtra("kData", args);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Report generation is switched off before anything else runs. onDestroy later calls
        // finishTracking.
        PlayStatsManager.getInstance().setReportEnabled(false);
        Window window = getWindow();
        if (window != null) {
            // The keyboard neither resizes the layout nor opens when the page starts, so the pager
            // keeps its full size.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        OrientationHelper.register(MediaBrowseActivity.this, new OrientationHelper.OrientationListener() {

            @Override
            public void onChanged() {
            }


        });
        // Disables the enter transition. finish() does the same for the exit, so the fragments'
        // own zoom animations are the only visible ones.
        overridePendingTransition(0, 0);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity___play_detail);
        // Without this nested bundle the activity was not built by newIntent. It finishes before
        // any view is bound or used.
        Bundle arguments = getIntent().getBundleExtra("kData");
        if (arguments == null) {
            finish();
            return;
        }

        unbinder = ButterKnife.bind(this);
        // This can still be null even when the bundle exists. The else branch further down logs
        // that case.
        metaData = arguments.getParcelable("kData");
        reportInitialStats();
        recordSession = RecorderManager.getInstance().createSession(this);
        recordSession.setType(2);
        /**
         * 初始化 Media视图
         */
        initView();
        // This activity is passed both as context and as the panel host, together with the shared
        // gestureHelper. onFinish resumes playback only when the current page is a
        // VideoBrowseFragment.
        panelController = new PanelController(this, this, gestureHelper);
        panelController.attach(danmakuContainer);
        panelController.setListener(new PanelController.PanelListener() {
            @Override
            public void onFinish() {
                if (getCurrentFragment() instanceof VideoBrowseFragment) {
                    resumeVideoPlayback();
                }
            }
        });
        danmakuSender = new DanmakuSender();
        // Registered before initAdapter, so the setCurrentItem call there can reach onPageSelected
        // through this listener.
        bindPagerListeners();
        initAdapter();
        /**
         * 设置状态栏模式
         */
        setStatusBarMode(true);
        // Starts with the portrait inset. onConfigurationChanged switches it later.
        applyPadding(true);

        // True only when the post's localPostType is 12. It suppresses the first-run share hint
        // below.
        boolean isGodVideo = false;
        MediaMetaData metaData = getMetaData();
        if (metaData != null) {
            PostDataBean postData = metaData.postData;
            if (postData != null) {
                isGodVideo = postData.localPostType() == 12;
            }
        } else {
            // Builds a diagnostic line when metadata is missing: the last post id and time from
            // newIntent, the saved state (or "null") and the current nanoTime. These can be
            // compared with the time newIntent was called.
            StringBuilder sb = new StringBuilder();
            if (sMetaDataChecker != null) {
                sb.append("post=").append(sMetaDataChecker.postData._id)
                        .append(", time=").append(sMetaDataCallTime);
            }
            if (savedInstanceState != null) {
                sb.append(", savedInstanceState=").append(savedInstanceState);
            } else {
                sb.append(", savedInstanceState=").append("null");
            }
            sb.append(", cur=").append(System.nanoTime());

            AppLogReporter.reportAppRuntimeLog(
                    "zy_MediaMetaData_null", sb.toString());
        }


        /**
         * 首次进入时提示分享形式
         */
        SharedPreferences prefs = AccountManager.getPreferences();
        // Shows the hint only once. The flag defaults to true and is cleared before the toast.
        // isGodVideo posts skip it without clearing the flag.
        if (prefs.getBoolean("key_guide_share_image", true) && !isGodVideo) {
            prefs.edit().putBoolean("key_guide_share_image", false).apply();
            ToastUtil.showSuccess("点击分享可以选择多种分享形式了哦");
        }
    }

    /**
     * 重新播放当前视频
     */
    private void resumeVideoPlayback() {
        Fragment fragment = getCurrentFragment();
        if (!(fragment instanceof VideoBrowseFragment)) {
            return;
        }
        VideoBrowseFragment f = (VideoBrowseFragment) fragment;
        f.resumeIfPending();
    }

    /**
     * Removes every media whose hasAdVideo is true while keeping the viewer near where it was.
     * Before removing, it records the mediaId of the first non-ad item at or after the current
     * index, or failing that at or before it. After removing, it looks up that id's new index and
     * jumps there. Example: list [v1, ad, v2] at index 1 keeps v2's id, drops the ad, and v2 ends
     * up at index 1.
     */
    public void removeAdMedia() {
        int index = viewPager.getCurrentItem();
        MediaMetaData data = getMetaData();
        if (data.mediaList != null && data.mediaList.size() > 0 && index <= data.mediaList.size()) {
            long mediaId = -1;
            if (index <= data.mediaList.size()) {

                //先向后查
                for (int i = index; i < data.mediaList.size(); i++) {
                    if (!data.mediaList.get(i).hasAdVideo()) {
                        mediaId = data.mediaList.get(i).mediaId;
                        break;
                    }
                }

                //向后没找到向前查
                if (mediaId < 0) {
                    // Runs only when the forward search found nothing, that is when every item
                    // from the index to the end is an ad.
                    for (int i = index; i >= 0; i--) {
                        if (!data.mediaList.get(i).hasAdVideo()) {
                            mediaId = data.mediaList.get(i).mediaId;
                            break;
                        }
                    }
                }
            }

            // Uses an iterator so items can be removed while walking the list. Null entries are
            // kept.
            Iterator<Media> iterator = data.mediaList.iterator();
            boolean remove = false;
            while (iterator.hasNext()) {
                Media next = iterator.next();
                if (next != null && next.hasAdVideo()) {
                    iterator.remove();
                    remove = true;
                }
            }

            if (remove) {
                // Flags the adapter as changed and then notifies it that the list is shorter.
                pagerAdapter.setChanged(true);
                pagerAdapter.notifyDataSetChanged();

                index = -1;
                // The loop runs only when a positive id was recorded. If the id is not found,
                // index stays -1.
                for (int i = 0; mediaId > 0 && i < data.mediaList.size(); i++) {
                    if (mediaId == data.mediaList.get(i).mediaId) {
                        index = i;
                        break;
                    }
                }

                if (mediaId > 0) {
                    viewPager.setCurrentItem(index);
                }
            }
        }
        // Always runs, even when nothing was removed, so the counter and bars follow whatever page
        // is now current.
        onPageSelected(viewPager.getCurrentItem());
    }


    /**
     * Writes the counter as (position + 1) / count: position 2 of 5 pages shows "3 / 5". mimeType
     * 4 and 5 hide the bottom bar and show the back button. mimeType 5 alone also shows top_more
     * with a close icon. A single page leaves the counter INVISIBLE, so it still takes up space.
     * Video pages tint the download progress by isDarkBackground. The media is returned so
     * onPageSelected can reuse it.
     */
    private Media updatePageUi(final int position) {
        String pagerText = (position + 1) + " / " + pagerAdapter.getCount();
        topPosition.setText(pagerText);

        final Media media = pagerAdapter.getMedia(position);

        if (media != null && media.getVideo() != null) {
            int progressColor = media.getVideo().isDarkBackground() ?
                    BaseApplication.getAppContext().getResources().getColor(R.color.white_60) :
                    BaseApplication.getAppContext().getResources().getColor(R.color.CH_1);
            videoDownloadWidget.setProgressColor(progressColor);
        }
        if (media.mimeType == 4 || media.mimeType == 5) {
            top.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.GONE);
        } else {
            top.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
        }

        if (media.mimeType == 5) {
            top_more.setImageResource(R.drawable.dialog_close);
            top_more.setVisibility(View.VISIBLE);
        } else {
            top_more.setVisibility(View.GONE);
        }

        backButton.setVisibility(media.mimeType == 4 || media.mimeType == 5 ?
                View.VISIBLE : View.GONE
        );

        topPosition.setVisibility(pagerAdapter.getCount() > 1 ? View.VISIBLE : View.INVISIBLE);

        return media;
    }


    /**
     * Any exception from the lookup is printed and null is returned, so every caller null-checks
     * the result.
     */
    public Media getCurrentMedia() {
        Media media = null;
        try {
            int index = viewPager.getCurrentItem();
            media = pagerAdapter.getMedia(index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return media;
    }

    @OnClick({R.id.back, R.id.top_more, R.id.bottom_share, R.id.view_video_download, R.id.top_download,
            R.id.iv_danmu_switch})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            // Exit type 3 marks the back button. exitPage passes the type to the fragment's
            // onAlphaChanged.
            exitPage(3);
        } else if (id == R.id.top_download || id == R.id.view_video_download) {

            // Downloading requires WRITE_EXTERNAL_STORAGE. The request is forced and shows a
            // rationale, and the actual download runs only in onGranted.
            PermissionRequester.request(this, new PermissionCallback() {

                @Override
                public void onGranted() {
                    // A dark-background video that already has a local file is opened from that
                    // file instead of being downloaded again.
                    if (getCurrentMedia() != null && getCurrentMedia().getVideo() != null && getCurrentMedia().getVideo().isDarkBackground() && getCurrentMedia().hasLocalFile()) {
                        FileOpener.open(MediaBrowseActivity.this, getCurrentMedia().getFilePath());
                        return;
                    }

                    if (pagerAdapter != null && viewPager != null) {
                        Media data = pagerAdapter.getMedia(viewPager.getCurrentItem());
                        // mimeType 6 media are refused with a toast before anything is queued.
                        if (data.mimeType == 6) {
                            ToastUtil.show("系统表情不支持下载");
                            return;
                        }
                        // The widget switches to DOWNLOADING at 0 before the item is queued, so
                        // the tap gets immediate feedback. trackDownload then logs the event.
                        updateDownloadState(VideoDownloadWidget.DOWNLOAD_STATE.DOWNLOADING, 0, 0);
                        DownloadManager.enqueue(data);
                        trackDownload(data);
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean needSet) {
                    ToastUtil.show("无法使用扩展存储");
                }

                @Override
                public void onRationale() {
                }
            }).setRationale("开启以下权限才能正常下载图片和视频")
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).setForce(true).start();
        } else if (id == R.id.bottom_share) {
            /**
             * 分享 面板
             */
            openShare();
        } else if (id == R.id.top_more) {
            // top_more acts only on ad pages: a VideoAdFragment opens its dislike dialog. Other
            // fragments ignore the click.
            Fragment f = getCurrentFragment();
            if (f instanceof VideoAdFragment) {
                VideoAdFragment videoAdFragment = (VideoAdFragment) f;
                videoAdFragment.showDislikeDialog();
            }
        } else if (id == R.id.iv_danmu_switch) {
            // The view's current selected state is read first and then inverted. The new state is
            // saved to preferences so isDanmakuEnabled returns it next time, and the current video
            // page reapplies its danmaku settings at once.
            boolean selected = view.isSelected();

            if (selected) {
                ToastUtil.show("弹幕已关闭");
            } else {
                ToastUtil.show("弹幕已开启");
            }
            ivDanmukuSwitch.setSelected(!selected);
            AccountManager.getPreferences().edit()
                    .putBoolean("key_danmuku_switch_state", ivDanmukuSwitch.isSelected())
                    .apply();

            /**
             * 更新 弹幕设置
             */
            Fragment f = getCurrentFragment();
            if (f instanceof VideoBrowseFragment) {
                ((VideoBrowseFragment) f).applyDanmakuSettings();
            }
        }
    }

    /**
     * 下载统计
     */
    public void trackDownload(Media media) {
        String otype = null;
        HashMap<String, Object> params = new HashMap<>();
        if (media.mimeType == 2 || media.mimeType == 3) {
            otype = "gif";
            params.put("imageId", media.mediaId);
        } else if (media.mimeType == 1) {
            otype = "img";
            params.put("imageId", media.mediaId);
        } else if (media.mimeType == 4 || media.mimeType == 5) {
            otype = "video";
            params.put("vid", media.mediaId);
        }
        if (TextUtils.isEmpty(otype)) {
            SocialLogger.warn("Media", "Can't get otype:media MimeType:" + media.mimeType);
            return;
        }

        MediaMetaData data = getMetaData();
        if (data.postData != null) {
            params.put("pid", data.postData._id);
            if (data.postData.topicInfo != null)
                params.put("tid", data.postData.topicInfo.topicID);
        }
        if (media.comment != null) {
            params.put("rid", media.comment.commentId);
            if (media.comment.sourceId > 0)
                params.put("prid", media.comment.sourceId);
        }

        EventTracker.trackContextEvent(this, "download", otype, media.source, params);

    }


    /**
     * Always returns true, even when the current page is not a video, so the long press counts as
     * consumed and is not passed on.
     */
    @OnLongClick
    public boolean openDanmakuList() {
        if (isDestroyedOrFinishing()) {
            return true;
        }
        Fragment f = getCurrentFragment();
        if (f instanceof VideoBrowseFragment) {
            ((VideoBrowseFragment) f).openDanmakuHelp();
        }

        return true;
    }


    /**
     * Returns the saved danmaku switch, which defaults to on when it was never set. The metadata
     * checks lead to that same value.
     */
    public boolean isDanmakuEnabled() {
        boolean ret = AccountManager.getPreferences()
                .getBoolean("key_danmuku_switch_state", true);

        if (metaData == null) {
            return ret;
        }

        if (metaData.getExtraInfo() == null) {
            return ret;
        }

        return ret;
    }

    /**
     * Passes the current video's isDarkBackground along so the widget styles itself to match the
     * page. The flag is false for non-video pages.
     */
    public void updateDownloadState(VideoDownloadWidget.DOWNLOAD_STATE downloadState, int progress, long total) {

        boolean isDarkBackground = false;
        if (getCurrentMedia() != null && getCurrentMedia().getVideo() != null) {
            isDarkBackground = getCurrentMedia().getVideo().isDarkBackground();
        }
        videoDownloadWidget.updateState(downloadState, progress, total, isDarkBackground);
    }

    /**
     * Returns null while the activity is finishing or destroyed, or before the adapter exists.
     * Callers use instanceof, which treats null as no match.
     */
    private Fragment getCurrentFragment() {
        if (!isDestroyedOrFinishing() && pagerAdapter != null && viewPager != null) {
            return pagerAdapter.getFragment(viewPager.getCurrentItem());
        }
        return null;
    }

    /**
     * Refuses mimeType 6 media and pauses video before showing the panel. The listener records
     * whether the panel is open. On dismiss it resumes playback and resets touch on the panel
     * view. The panel's download button is routed through onClick as if the download widget itself
     * had been tapped.
     */
    public void openShare() {
        if (pagerAdapter != null && viewPager != null
                && pagerAdapter.getMedia(viewPager.getCurrentItem()).mimeType == 6) {
            ToastUtil.show("系统表情不支持分享");
            return;
        }

        View window = getWindow().getDecorView();
        View content = window.findViewById(android.R.id.content);
        // Anchors the panel to the content view, or to the decor view when there is no content
        // view.
        ViewGroup rootView = (ViewGroup) (content == null ? window : content);

        Fragment f = getCurrentFragment();
        if (f instanceof VideoBrowseFragment) {
            ((VideoBrowseFragment) f).pausePlayback();
        }
        sharePanel.setListener(new SharePanel.Listener() {
            @Override
            public void onShow() {
                sharePanelOpen = true;
            }

            @Override
            public void onDismiss() {
                sharePanelOpen = false;
                Fragment f = getCurrentFragment();
                if (f instanceof VideoBrowseFragment) {
                    ((VideoBrowseFragment) f).resumePlayback();
                }
                try {
                    InputTouchUtils.resetTouch(panelController.getView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloadClick() {
                onClick(videoDownloadWidget);
            }
        });
        sharePanel.show(this, rootView, getMetaData().postData, getCurrentMedia());
    }

    private void bindPagerListeners() {
        viewPager.addOnPageChangeListener(this);
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * How the helper sets the window flags depends on show. From Lollipop, LAYOUT_STABLE and
     * LAYOUT_FULLSCREEN are added to the existing flags so content draws under the status bar.
     */
    public void setStatusBarMode(boolean show) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        StatusBarHelper.getInstance().applyFlags(window, show);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            int option = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }
    }

    /**
     * Uses the status bar height as the inset. Portrait pushes the top bar and volume bar down by
     * it. Landscape shifts the top bar right and pads the volume bar on both sides. With a 72 px
     * bar, portrait gives a top padding of 72 and landscape a left padding of 72. Nothing happens
     * when the helper does not support the window.
     */
    private void applyPadding(boolean portrait) {
        Window w = getWindow();

        if (!StatusBarHelper.getInstance().isSupported(w))
            return;

        int inset = WindowUtils.getStatusBarRect(w).height();
        if (portrait) {
            top.setPadding(0, inset, 0, 0);
            volumeBar.setPadding(0, inset, 0, 0);
        } else {
            top.setPadding(inset, 0, 0, 0);
            volumeBar.setPadding(inset, 0, inset, 0);
        }
    }

    /**
     * Sets the progress range to 0–100, hides share for posts with localPostType 12, and
     * initialises the danmaku switch from preferences.
     */
    private void initView() {
        videoDownloadWidget.setMax(100);

        danmakuContainer = (RelativeLayout) findViewById(R.id.rl_danmu_container);

        MediaMetaData data = getMetaData();
        if (data != null) {
            PostDataBean postData = data.postData;
            if (postData != null && postData.localPostType() == 12) {
                bottomShare.setVisibility(View.GONE);
            }
        }
        ivDanmukuSwitch.setSelected(isDanmakuEnabled());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume keys consumed by the handler never reach the default behaviour; all other keys
        // do.
        return handleVolumeKeyUp(keyCode) || super.onKeyUp(keyCode, event);
    }


    /**
     * Only on mimeType 4 or 5 pages are the volume keys taken and sent to volumeBar. Otherwise it
     * returns false and the system changes the volume as usual.
     */
    public boolean handleVolumeKeyUp(int keyCode) {
        Media media = getCurrentMedia();
        if (media != null) {
            if (media.mimeType == 4 || media.mimeType == 5) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        volumeBar.onVolumeKeyUp();
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rule as handleVolumeKeyUp, but it passes the key code so the bar knows which direction
     * to move.
     */
    public boolean handleVolumeKeyDown(int keyCode) {
        Media media = getCurrentMedia();
        if (media != null) {
            if (media.mimeType == 4 || media.mimeType == 5) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        volumeBar.onVolumeKeyDown(keyCode);
                        return true;
                }
            }
        }
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return handleVolumeKeyDown(keyCode) || super.onKeyDown(keyCode, event);
    }

    /**
     * Counts every media that is not mimeType 4: tag "r_img" (case-insensitive) counts as a reply
     * image, anything else as an image. Any mimeType 2 or 3 sets hasGif. For [img, r_img, gif(2),
     * video(4)] this gives imageCount 2, replyImageCount 1 and hasGif true. The first media
     * supplies the source, referer and comment fields. Nothing is reported without postData.
     */
    private void reportInitialStats() {
        if (metaData != null && !metaData.mediaList.isEmpty()) {
            Media media = metaData.mediaList.get(0);
            PostDataBean postData = metaData.postData;
            if (postData == null) {
                return;
            }
            boolean hasGif = false;
            int imageCount = 0;
            int replyImageCount = 0;
            for (Media m : metaData.mediaList) {
                if (m.mimeType != 4) {
                    if ("r_img".equalsIgnoreCase(m.tag)) {
                        replyImageCount++;
                    } else {
                        imageCount++;
                    }
                }
                if (m.mimeType == 3 || m.mimeType == 2) {
                    hasGif = true;
                }
            }
            StatsReporter.getInstance().reportEnter(media.source, postData.topicInfo == null ? 0 : postData.topicInfo.topicID, 0L, hasGif, postData.partId);
            StatsReporter.getInstance().reportCounts(imageCount, replyImageCount);
            int status = media.comment == null ? 0 : media.comment.status;
            StatsReporter.getInstance().reportPostInfo(metaData.postData._id,
                    media.comment == null ? 0L : media.comment.commentId, media.referer, status);
        }
    }


    private void initAdapter() {
        MediaMetaData data = getMetaData();
        if (data == null) {
            return;
        }

        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setData(data.mediaList);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page built on each side of the current page.
        viewPager.setOffscreenPageLimit(1);

        int index = data.index;
        // An empty list means there is nothing to show. An error is shown and the page exits.
        if (data.mediaList != null && data.mediaList.isEmpty()) {
            handleNoVideoSource();
            return;
        }

        //读取 Post指定的索引
        if (index > 0) {
            viewPager.setCurrentItem(index, false);
            updatePageUi(index);
        } else {
            onPageSelected(0);
        }


        // Runs once, after the first layout, when the start fragment's views exist. It plays the
        // fragment's enter zoom and attaches the drag listener and page features, which may have
        // found no fragment earlier. The listener removes itself first so later layouts do not
        // repeat this.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (viewPager != null) {
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    Fragment fragment = pagerAdapter.getFragment(index);
                    if (fragment instanceof EnterAndExitZoomLayout.ZoomListener) {
                        ((EnterAndExitZoomLayout.ZoomListener) fragment).onEnter();
                    }
                    applyDragListener(index);
                    applyPageFeatures(index);

                }

            }
        });

        // Without a remote load the page list is final and no request is made.
        if (!data.needsRemoteLoad()) {
            return;
        }

        // Stored so onDestroy can unsubscribe and stop late results.
        subscription = buildMediaObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Media>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<Media> o) {
                        handleMedia(o);
                    }

                    // Ignores results once the activity is finishing or destroyed. Otherwise it
                    // appends the videos and recounts images over data.mediaList using the same
                    // split as reportInitialStats. It then reruns onPageSelected so the counter
                    // shows the new total.
                    public void handleMedia(List<Media> medias) {
                        if (isDestroyedOrFinishing()) {
                            return;
                        }
                        pagerAdapter.appendMedia(medias);

                        int original = 0, gif = 0;
                        for (Media m : data.mediaList) {
                            if (m.mimeType != 4) {
                                if ("r_img".equalsIgnoreCase(m.tag)) {
                                    gif += 1;
                                } else {
                                    original += 1;
                                }
                            }
                        }
                        StatsReporter.getInstance().reportCounts(original, gif);
                        onPageSelected(viewPager.getCurrentItem());
                    }
                });
    }


    /**
     * Shows an error, logs the post id and current media id (empty strings when unknown), then
     * leaves through exitPage with type 0.
     */
    public void handleNoVideoSource() {

        ErrorToaster.showError(this, new Throwable("播放出错，数据源异常"));
        String pid = "";
        String vid = "";
        MediaMetaData metaData = getMetaData();
        if (metaData != null) {
            pid = "" + metaData.postData._id;
            Media media = getCurrentMedia();
            if (media != null) {
                vid = "" + media.mediaId;
            }
        }
        AppLogReporter.reportAppRuntimeLog("zy_VideoSourceNull", "pid = " + pid + " vid = " + vid);
        exitPage(0);
    }


    /**
     * Gives each supported fragment type the same dragListener; other types are left alone. It
     * returns quietly when the adapter has no fragment for the position yet, which is why
     * initAdapter repeats it after the first layout.
     */
    private void applyDragListener(int position) {
        if (pagerAdapter == null) {
            return;
        }
        Fragment fragment = pagerAdapter.getFragment(position);
        if (fragment == null) {
            return;
        }
        if (fragment instanceof ImageBrowserFragment) {
            ((ImageBrowserFragment) fragment).setOnDragListener(dragListener);
        } else if (fragment instanceof GifVideoBrowserFragment) {
            ((GifVideoBrowserFragment) fragment).setOnDragListener(dragListener);
        } else if (fragment instanceof GifBrowserFragment) {
            ((GifBrowserFragment) fragment).setOnDragListener(dragListener);
        } else if (fragment instanceof VideoBrowseFragment) {
            ((VideoBrowseFragment) fragment).setOnDragListener(dragListener);
        } else if (fragment instanceof VideoAdFragment) {
            ((VideoAdFragment) fragment).setOnDragListener(dragListener);
        }
    }

    private int halfScreenWidth = DensityUtil.getScreenWidth() / 2;

    /**
     * Hides both bars while a page is dragged. When the drag settles, the top bar returns, and the
     * bottom bar returns too unless the page is mimeType 4 or 5, matching updatePageUi.
     */
    private DragZoomLayout.DragListener dragListener = new DragZoomLayout.DragListener() {
        @Override
        public void onDragProgress() {
            if (isFinishing()) {
                return;
            }
            top.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        }

        @Override
        public void onDragSettled() {
            if (isDestroyedOrFinishing()) {
                return;
            }
            top.setVisibility(View.VISIBLE);
            final Media media = pagerAdapter.getMedia(viewPager.getCurrentItem());
            if (media.mimeType != 4 && media.mimeType != 5) {
                bottom.setVisibility(View.VISIBLE);
            }

        }
    };

    private BigImageView.GestureScrollListener gestureScrollListener = new BigImageView.GestureScrollListener() {
        @Override
        public void onScroll(float x, float y) {

        }
    };


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Refreshes the bars and listeners for the new page. mimeType 4 and 5 stop there. Other media
     * register a DownloadManager listener that drives the widget: progress -1 sets PREPARE with
     * the bytes so far, any other value sets DOWNLOADING with that percentage, and completion sets
     * FINISH. The callbacks return false once the activity is finishing or the widget is gone.
     */
    @Override
    public void onPageSelected(int position) {
        final Media media = updatePageUi(position);
        applyDragListener(position);
        applyPageFeatures(position);
        if (media.mimeType == 4 || media.mimeType == 5) {
            return;
        }

        DownloadManager.download(media, new DownloadManager.DownloadListener() {

            @Override
            public boolean onComplete(long id) {
                if (isFinishing()) {
                    return false;
                }
                DebugLog.info("Media", "complete");
                if (videoDownloadWidget != null) {
                    updateDownloadState(VideoDownloadWidget.DOWNLOAD_STATE.FINISH, 0, 0);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onProgress(long id, long bytesTransfer, int progress, long speed) {
                if (isFinishing()) {
                    return false;
                }
                boolean isDarkBackground = false;
                if (getCurrentMedia() != null && getCurrentMedia().getVideo() != null) {
                    isDarkBackground = getCurrentMedia().getVideo().isDarkBackground();
                }
                DebugLog.info("Media", "progress:" + progress);
                if (videoDownloadWidget != null) {

                    if (progress == -1) {
                        updateDownloadState(VideoDownloadWidget.DOWNLOAD_STATE.PREPARE, 0, bytesTransfer);
                    } else {
                        updateDownloadState(VideoDownloadWidget.DOWNLOAD_STATE.DOWNLOADING, progress, bytesTransfer);
                    }
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * A single-item chain. It emits metaData only when needsRemoteLoad is true, takes the first
     * media, and drops it when Media.isGodReviewMedia matches. It then asks VideoListApi, on io
     * threads, for the videos of the post, using that media's source and comment id.
     */
    @SuppressWarnings("unchecked")
    private Observable<List<Media>> buildMediaObservable() {
        return Observable.just(metaData)
                .filter(new Func1<MediaMetaData, Boolean>() {
                    @Override
                    public Boolean call(MediaMetaData data) {
                        return metaData.needsRemoteLoad();
                    }
                })
                .map(new Func1<MediaMetaData, Media>() {
                    @Override
                    public Media call(MediaMetaData data) {
                        return data.mediaList.get(0);
                    }
                })
                .filter(new Func1<Media, Boolean>() {

                    @Override
                    public Boolean call(Media media) {
                        return !Media.isGodReviewMedia(media);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Media, Observable<List<Media>>>() {
                    @Override
                    public Observable<List<Media>> call(final Media media) {
                        return new VideoListApi()
                                .requestVideos(metaData.postData._id, metaData.postData.c_type, media.source, media.getCommentId())
                                .filter(new Func1<JSONObject, Boolean>() {
                                    @Override
                                    public Boolean call(JSONObject videoData) {
                                        try {
                                            // Tags the response with PageOwner "rr_video" when the
                                            // first media belongs to a comment (id above 0),
                                            // otherwise "pr_video". The map step reads the tag
                                            // back for each new Media.
                                            videoData.put("PageOwner", media.getCommentId() > 0 ? "rr_video" : "pr_video");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        JSONArray videos = videoData.optJSONArray("videos");
                                        // Only responses with a non-empty videos array continue;
                                        // others produce no emission.
                                        return videos != null && videos.length() > 0;
                                    }

                                })
                                .map(new Func1<JSONObject, List<Media>>() {
                                    @Override
                                    public List<Media> call(JSONObject videoData) {
                                        String pageOwner = videoData.optString("PageOwner", "pr_video");
                                        JSONArray videos = videoData.optJSONArray("videos");
                                        ArrayList<Media> collection = new ArrayList<Media>();
                                        for (int index = 0; index < videos.length(); index++) {
                                            JSONObject jo = videos.optJSONObject(index);
                                            // Entries with video_type are converted through Gson
                                            // into AdMediaVideoBean. A valid bean becomes a
                                            // mimeType 5 page playing the ad URL. Any exception
                                            // drops that entry without logging.
                                            if (jo != null && jo.has("video_type")) {
                                                try {
                                                    String jsonString = GsonUtils.toJson(jo);
                                                    AdMediaVideoBean bean = GsonUtils.fromJson(jsonString, AdMediaVideoBean.class);
                                                    if (bean != null && bean.isValid()) {
                                                        ServerVideo v = new ServerVideo(0L, bean.adVideoUrl, 0L);
                                                        Media m = new Media(pageOwner);
                                                        m.mimeType = 5;
                                                        m.mediaId = bean.id;
                                                        m.fmt = "mp4";
                                                        m.video = v;
                                                        m.source = media.source;
                                                        m.adVideo = bean;
                                                        collection.add(m);
                                                    }
                                                } catch (Exception e) {
                                                }
                                            } else {
                                                // Other entries become mimeType 4 server videos.
                                                // When both pid and rid are positive, a Comment is
                                                // attached, which trackDownload and sendDanmaku read
                                                // for comment and source ids.
                                                ServerVideo v = new ServerVideo(jo);
                                                Media m = new Media(pageOwner);
                                                m.mimeType = 4;
                                                m.mediaId = v.id;
                                                m.fmt = "mp4";
                                                m.video = v;
                                                m.source = media.source;
                                                long pid = jo.optLong("pid");
                                                long cid = jo.optLong("rid");
                                                if (pid > 0 && cid > 0) {
                                                    Comment c = new Comment();
                                                    c._id = cid;
                                                    c._pid = pid;
                                                    c.anonymous = jo.optInt("anonymous");
                                                    c._writerID = jo.optLong("mid");
                                                    c.xid = jo.optLong("xid");
                                                    m.comment = new CommentInfo(c);
                                                }

                                                collection.add(m);
                                            }
                                        }

                                        return collection;
                                    }

                                });
                    }
                });
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public boolean isImmersiveSupported() {
        return false;
    }

    private String getFrom() {
        return "mediabrowse";
    }

    /**
     * Animators are cancelled before super.onDestroy. Afterwards the pager listener, recorder,
     * downloads, panel and view bindings are released. The remote load is unsubscribed so
     * handleMedia stops receiving results.
     */
    @Override
    public void onDestroy() {
        if (showAnimator != null) {
            showAnimator.cancel();
            showAnimator = null;
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
            hideAnimator = null;
        }
        if (sharePanel != null) {
            sharePanel = null;
        }
        super.onDestroy();

        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }

        RecorderManager.getInstance().release();


        DownloadManager.cancelAll();


        if (panelController != null) {
            panelController.onDestroy();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }

        if (subscription != null) {
            subscription.unsubscribe();
        }

        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            // Replaces the decor flags set by setStatusBarMode with stable, hide-navigation and
            // fullscreen layout.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (gestureHelper != null) {
            gestureHelper.setListener(null);
            gestureHelper.release();
        }
        if (gestureHelper2 != null) {
            gestureHelper2.setListener(null);
            gestureHelper2.release();
        }
        // A missing recordSession or a failure in the reporter is printed, not thrown, so the
        // cleanup steps after it still run.
        try {
            StatsReporter.getInstance().reportClose(recordSession.getStartTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlayStatsManager.getInstance().finishTracking();
        AppLogReporter.getInstance().clear();
        VideoPlayerManager.getInstance().release();
        PlayStatsUploader.getInstance().upload();
        // Sends any CDN records collected through addVideoRecord. This call returns at once and
        // the upload runs on io.
        reportVideoStats();
        if (mediaUploader != null) {
            mediaUploader.abort();
        }
        if (inputView != null) {
            inputView.clearMediaSelection();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Play stats are closed out whenever state is saved, not only on destroy.
        PlayStatsManager.getInstance().onFinish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * @return 网络类型
     */
    public int getNetworkType() {
        return networkType;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Network type is refreshed on every resume, and on Wi-Fi the network setting is turned
        // off.
        updateNetworkType();
        InputTouchUtils.resetTouch(findViewById(android.R.id.content));
        recordSession.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared player pauses whenever this page leaves the foreground.
        VideoPlayerManager.getInstance().pause();
        if (getCurrentMedia() != null && metaData != null) {
            if (metaData.postData != null && metaData.postData.topicInfo != null) {
                DebugLog.info("AudioTest", "start pause", getCurrentMedia().mediaId, metaData.postData.topicInfo.topicName);
            }
        }

        recordSession.pause();
        if (inputView != null) {
            // Collapses the comment input using the current layoutOffset and the allowCommentInput
            // flag.
            inputView.updateLayout(false, layoutOffset, true, allowCommentInput());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        /** 横竖屏切换 */
        int orientation = getResources().getConfiguration().orientation;

        // Portrait re-enables paging swipes and restores the close icon, counter, danmaku switch
        // and padding.
        // Landscape locks paging, hides the counter and danmaku switch, and lays out without the
        // status bar.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            topPosition.setVisibility(View.VISIBLE);
            viewPager.enableTouch();
            backButton.setImageResource(R.drawable.player_top_icon_close);
            ivDanmukuSwitch.setVisibility(View.VISIBLE);

            setStatusBarMode(true);
            // Reapplies the bar visibility for the current page, since the landscape branch does
            // not maintain it.
            updatePageUi(viewPager.getCurrentItem());
            applyPadding(true);
        } else {
            topPosition.setVisibility(View.GONE);
            backButton.setImageResource(R.drawable.player_top_icon_back);
            viewPager.disableTouch();
            ivDanmukuSwitch.setVisibility(View.GONE);
            setStatusBarMode(false);
            applyPadding(false);
        }
    }

    /**
     * Uses the application context's ConnectivityManager. The type of an available active network
     * is stored; otherwise -1.
     */
    private void updateNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getAppContext()
                .getSystemService(CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            networkType = info.getType();
        } else {
            networkType = -1;
        }

        disableSettingOnWifi();
    }


    /**
     * Acts only when the type is Wi-Fi; other network types leave the setting untouched.
     */
    private void disableSettingOnWifi() {
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            NetworkMonitor.setSettingEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Exit type 4 marks the system back key.
        exitPage(4);
    }


    /**
     * An open share panel is dismissed and nothing else happens. Otherwise, in non-portrait
     * orientation outside multi-window, and with the screen not wider than it is tall, the page
     * rotates instead of closing. Otherwise type 2 does nothing, and any other type hides the
     * bars. A ZoomListener fragment then receives the type through onAlphaChanged and runs the
     * exit. finish() is called here only when there is no such fragment.
     */
    public void exitPage(int type) {
        try {
            InputTouchUtils.resetTouch(findViewById(android.R.id.content));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sharePanelOpen) {
            sharePanel.dismiss();
        } else {
            boolean isInMultiWindow = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isInMultiWindow = isInMultiWindowMode();
            }

            boolean isPadDevice = DensityUtil.getScreenWidth(this) > DensityUtil.getScreenHeight(this);

            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && !isInMultiWindow && !isPadDevice) {
                toggleOrientation();
            } else {
                if (type == 2) return;
                top.setVisibility(View.GONE);
                bottom.setVisibility(View.GONE);
                if (pagerAdapter != null && viewPager != null) {
                    Fragment f = pagerAdapter.getFragment(viewPager.getCurrentItem());
                    if (f instanceof EnterAndExitZoomLayout.ZoomListener) {
                        ((EnterAndExitZoomLayout.ZoomListener) f).onAlphaChanged(type);
                        return;
                    }
                }
                finish();
            }
        }
    }

    /**
     * Disables the exit transition, matching the one disabled in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Unlocks the OrientationHelper and requests the opposite orientation. It returns true when
     * switching to landscape. When immersive mode is enabled, hint controllers are disabled for
     * landscape and re-enabled for portrait.
     */
    public boolean toggleOrientation() {
        OrientationHelper.unlock(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (isImmersiveEnabled()) {
                HintControllers.with(this).setEnabled(false);
            }
            return true;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (isImmersiveEnabled()) {
                HintControllers.with(this).setEnabled(true);
            }
            return false;
        }
    }

    @Override
    public MediaMetaData getMetaData() {
        return metaData;
    }


    @Override
    public boolean isPageTranslucent() {
        return true;
    }

    /**
     * Works only on video pages and stamps the danmaku with the player position at the moment of
     * sending. The media id is the image's postImageId when the media has an image, otherwise the
     * video id. Post-level media send 0 for the comment and reply ids. A progress HUD stays up
     * until the callback.
     */
    @Override
    public void sendDanmaku(String content, String color, long loc) {
        final Fragment f = getCurrentFragment();
        if (!(f instanceof VideoBrowseFragment)) {
            return;
        }

        final VideoBrowseFragment browse = (VideoBrowseFragment) f;
        final long offset = browse.getCurrentPosition();
        final Media media = getCurrentMedia();
        if (media == null) {
            // A video page with no media is treated as a caller error and throws, rather than
            // sending with missing ids.
            throw new IllegalArgumentException("send danmaku : media cannot be null");
        }
        final ServerImage image = media.getImage();
        final long mediaId = image == null ? media.getVideo().id : image.postImageId;
        final long commentId = media.comment == null ? 0 : media.comment.commentId;
        final long replyId = media.comment == null ? 0 : media.comment.sourceId;
        ProgressHud.showHud(this);

        danmakuSender.send(metaData.postData._id, mediaId,
                commentId, replyId,
                offset, content, new DanmakuSender.SendCallback() {
                    @Override
                    public void onResult(boolean result, Throwable t, DanmakuItem item) {
                        // The callback refreshes the panel and resumes playback. On success it
                        // adds the item to the fragment, but only if that fragment is still
                        // attached.
                        if (isDestroyedOrFinishing()) {
                            return;
                        }

                        panelController.refresh();
                        resumeVideoPlayback();
                        ProgressHud.dismissHud(MediaBrowseActivity.this);

                        if (result) {
                            ToastUtil.show("弹幕发送成功");
                            if (browse.isAdded()) {
                                browse.addDanmaku(item);
                            }
                        } else {
                            ErrorToaster.show(MediaBrowseActivity.this, t);
                        }
                    }
                });
    }

    @Override
    public void onReturnToPlayback() {
        resumeVideoPlayback();
    }

    public void addVideoRecord(VideoCDNRecord record) {
        videoRecords.add(record);
    }

    /**
     * Does nothing when no records exist. Each record is turned into a JSON object under "list"
     * and posted on an io thread. Results and errors are only logged.
     */
    public void reportVideoStats() {
        if (videoRecords.isEmpty()) {
            return;
        }
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (VideoCDNRecord record : videoRecords) {
            jsonArray.put(GsonUtils.toJsonObjectAlt(record));
        }
        try {
            json.put("list", jsonArray);
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        ApiClient.create(DiagnosisService.class).videoStatReporter(json)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Void o) {
                        handleResult(o);
                    }

                    public void handleResult(Void aVoid) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }


                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            String path;
            // Codes 123 and 101 both return an output path. If that file exists, the dubbing
            // editor opens with type 1 for 123 and type 2 for 101.
            if (123 == requestCode || 101 == requestCode) {
                path = data.getStringExtra("key_video_output_path");
                File file = new File(path);
                if (file.exists()) {
                    int type;
                    if (123 == requestCode) {
                        type = 1;
                    } else {
                        type = 2;
                    }
                    DubbingEditorActivity.launch(this, path, null, type);
                }
            } else if (200 == requestCode) {
                // Reads the first row of the returned content URI into a single LocalMedia. A mime
                // type containing "video" sets type 1 and videoType 2; anything else sets type 2.
                // A post detail screen then opens for the current post with that media.
                Uri uri = data.getParcelableExtra("key_saved_video");
                ArrayList<LocalMedia> medias = new ArrayList<>(1);
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    Item item = Item.fromCursor(cursor);
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.mediaID = (int) item.id;
                    localMedia.path = item.path;
                    localMedia.mimeType = item.mimeType;
                    localMedia.width = item.width;
                    localMedia.height = item.height;
                    localMedia.size = item.size;
                    localMedia.duration = item.duration;
                    localMedia.createTime = item.time;
                    localMedia.videoThumbUrl = item.thumbUrl;

                    if (!TextUtils.isEmpty(item.mimeType) && item.mimeType.toLowerCase().contains("video")) {
                        localMedia.type = 1;
                        localMedia.videoType = 2;
                    } else {
                        localMedia.type = 2;
                    }

                    medias.add(localMedia);
                }

                if (!medias.isEmpty() && metaData != null && metaData.postData != null) {
                    PostDetailActivity.start(this, metaData.postData, medias, null, getFrom());
                }
            }
        }

        // Checked whatever the result code. The success toast appears only when the active live
        // wallpaper's component has this exact class name.
        if (124 == requestCode) { //动态壁纸

            WallpaperManager wallpaperManager = (WallpaperManager) getApplicationContext().getSystemService(WALLPAPER_SERVICE);
            WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();

            if (wallpaperInfo != null) {
                ComponentName component = wallpaperInfo.getComponent();
                if (component != null && "izuiyou.zuiyouwallpaper.VideoLiveWallpaper".equals(component.getClassName())) {
                    ToastUtil.showSuccess("动态壁纸设置成功~");
                }
            }
        }
    }

    /**
     * The opposite case of canReplyComment on hasComment: media with no comment comment on the
     * post. Both exclude mimeType 4, 5 and 6.
     */
    private boolean canCommentPost(Media media) {
        return media != null && !media.hasComment() && 6 != media.mimeType
                && 4 != media.mimeType && 5 != media.mimeType;
    }

    /**
     * Media that already carry a comment get a reply to that comment. The same mimeType exclusions
     * apply.
     */
    private boolean canReplyComment(Media media) {
        return media != null && media.hasComment() && 6 != media.mimeType
                && 4 != media.mimeType && 5 != media.mimeType;
    }

    /**
     * Shows the dialog at progress 10 unless it is already showing. It aborts when the pager is no
     * longer on commentPage. A c_type of 0 falls back to topicType 1. Post-level media publish to
     * the post id with parent 0. Comment media reply under parentId with commentId. On success the
     * dialog's timeout ends the flow with a toast and an input reset. On failure the dialog is
     * dismissed and the error shown.
     */
    protected void publishComment(ArrayList<Long> images, ArrayList<VideoSt> videos) {
        if (!uploadDialog.isShowing()) {
            uploadDialog.show();
            uploadDialog.updateProgress("正在发评论", 10, 0);
        }

        if (commentPage != viewPager.getCurrentItem()) {
            ToastUtil.show("评论失败");
            return;
        }

        Media media = getCurrentMedia();
        int topicType = 1;
        if (metaData != null && metaData.postData != null) {
            if (metaData.postData.c_type != 0) {
                topicType = metaData.postData.c_type;
            }
        }

        /* 发起评论 */
        if (canCommentPost(media) && metaData != null && metaData.postData != null) {
            commentPublisher = new CommentPublisher(CommentPublisher.PublishType.Post,
                    metaData.postData._id,
                    0,
                    topicType,
                    getFrom());
        }
        /* 回复评论 */
        else if (canReplyComment(media)) {
            commentPublisher = new CommentPublisher(CommentPublisher.PublishType.Reply,
                    media.comment.parentId,
                    media.comment.commentId,
                    topicType,
                    getFrom());
        }

        commentPublisher.publish(mContent, voiceClip, images, voiceText, videos, new CommentApi.Callback() {
            /**
             * 发布成功
             */
            @Override
            public void onSuccess(Comment comment, int from, String seq) {
                if (isFinishing()) {
                    return;
                }
                uploadDialog.startTimeout(new UploadProgressDialog.UploadTimeoutCallback() {
                    @Override
                    public void onTimeout() {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.show("评论成功");
                        inputView.resetInput();
                        inputView.updateLayout(false, layoutOffset, true, allowCommentInput());
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                if (isFinishing()) {
                    return;
                }
                uploadDialog.dismiss();
                ErrorToaster.show(MediaBrowseActivity.this, t);
            }
        });
    }

    @Override
    public void onUploadFinished(boolean success, ArrayList<Long> images, ArrayList<VideoSt> videos, String msg) {
        if (isFinishing()) {
            return;
        }

        if (success) {
            publishComment(images, videos);
        } else {
            ToastUtil.show(msg);
            uploadDialog.dismiss();
        }
    }

    /**
     * Only posts with c_type 1 give image pages the gestureScrollListener. Other posts and
     * fragment types are left alone.
     */
    private void applyPageFeatures(int position) {
        if (pagerAdapter == null) {
            return;
        }
        Fragment fragment = pagerAdapter.getFragment(position);
        if (fragment == null) {
            return;
        }
        if (metaData != null && metaData.postData != null && metaData.postData.c_type == 1) {
            if (fragment instanceof ImageBrowserFragment) {
                ((ImageBrowserFragment) fragment).setOnGestureScrollListener(gestureScrollListener);
            }
        }
    }

    /**
     * When a zoom leaves the screen (STATE_OUT), both bars are hidden. The null checks cover views
     * that are no longer set.
     */
    public void onZoomStatusChanged(EnterAndExitZoomLayout.Status status) {
        if (status == EnterAndExitZoomLayout.Status.STATE_OUT) {
            if (top != null) {
                top.setVisibility(View.GONE);
            }
            if (bottom != null) {
                bottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passed to inputView.updateLayout from onPause and after a successful comment. Subclasses can
     * override it.
     */
    protected boolean allowCommentInput() {
        return true;
    }
}
