/*
 * Previews a dubbing element and exports the dubbed result. When the element's isValidType() is
 * true, a DubPlayer draws looping video on a SurfaceView, with a thumbnail strip, a sound mix
 * panel and a cut panel. Otherwise an image is shown and a PlayerController plays the audio. A 40
 * ms main-thread handler loop moves the waveform mark with playback, and in cut mode a 100 ms loop
 * keeps playback inside the chosen range. Panels, cuts and exports all change the shared
 * dubElement, and the finish button runs one of three FFmpeg pipelines on an io thread, adds the
 * output to MediaStore, sets the result and finishes.
 */
package cn.galbelor.zyspeed.ui.goddubbing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.goddubbing.data.DubElement;
import cn.galbelor.zyspeed.ui.goddubbing.widget.DubWaveData;
import cn.galbelor.zyspeed.ui.goddubbing.widget.DubbingCutPanel;
import cn.galbelor.zyspeed.ui.goddubbing.widget.DubbingWaveView;
import cn.galbelor.zyspeed.ui.goddubbing.widget.SoundMixPanel;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import tv.danmaku.ijk.media.player.FFmpegMainCaller;
import tv.danmaku.ijk.media.player.IMediaPlayer;

import unnamed.DensityUtil;
import unnamed.LoadingHud;
import unnamed.FileHelper;
import unnamed.ToastUtil;
import unnamed.PlayerController;
import unnamed.VideoFrameLoader;
import unnamed.BaseActivity;
import unnamed.DubFileManager;
import unnamed.DubPlayer;

/**
 * 配音预览页面：预览视频或图片配音，可裁剪、调音并导出合成结果
 */
public class DubbingPreviewActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Message codes: PLAY_MSG drives the progress loop, PLAY_MSG_STOP removes any pending
     * PLAY_MSG, and MSG_CUT drives the cut-range loop on a separate handler.
     */
    private static final int PLAY_MSG = 0;
    private static final int PLAY_MSG_STOP = 1;
    private static final int MSG_CUT = 2;
    /**
     * Extra keys written by start and read back in checkArguments; both values travel as
     * Parcelables.
     */
    private static final String EXTRA_DUB_ELEMENT = "extra-dub-element";
    private static final String EXTRA_DUB_WAVE_LINES = "extra-dub-wave-lines";
    /**
     * Request code given to startActivityForResult in start, so the launching activity gets this
     * screen's result under 200.
     */
    private static final int REQ_CODE_MIX = 200;
    private PlayAspectRatioFrameLayout textureWrapper;
    private WebImageView previewImage;
    private Surface mSurface;
    private View backButton;
    private DubPlayer videoPlayer;
    private PlayerController audioPlayer;
    private SoundMixPanel soundMixPanel;
    private Handler playHandler;
    private Handler cutHandler;
    private DubElement dubElement;
    private VideoFrameLoader thumbExtractor;
    /**
     * Holds at most 18 entries, because the default LruCache sizeOf counts each entry as 1. Keys
     * are thumbnail start times in milliseconds, and a cache hit skips a new frame request in
     * bindThumb.
     */
    private final LruCache<Integer, Bitmap> thumbCache = new LruCache<>(18);
    /**
     * Decoded in checkArguments, shown while a frame loads or after the holder's time changes, and
     * recycled in onDestroy.
     */
    private Bitmap placeholderBitmap;
    private RecyclerView thumbRecycler;
    /**
     * Width divided by height. Image mode takes it from dubElement.pitch; video mode takes it from
     * the extractor's frame size when it is still 0. Thumbnail widths are 45dp times this value.
     */
    private float aspectRatio;
    /**
     * Saved in surfaceDestroyed and used as the seek target when initVideoPlayer rebuilds the
     * player on the next surface.
     */
    private long savedPosition;
    private DubbingWaveView waveView;
    private FrameLayout waveContainer;
    private DubWaveData waveData;
    private DubbingCutPanel cutPanel;
    private final List<Bitmap> thumbBitmaps = new ArrayList<>();
    /**
     * Cut range in milliseconds. startCut resets it to the full duration, onRangeChanged updates
     * it, and the cut handler reads it.
     */
    private long cutStart, cutEnd;
    /**
     * Set on entry to exportResult and cleared in onNext or onError, so repeated finish taps start
     * only one export.
     */
    private boolean exporting;
    private LoadingHud loadingDialog;

    /**
     * Starts the preview for a result; the caller later receives RESULT_OK with a
     * "key_saved_video" extra from exportResult.
     */
    public static void start(Activity context, DubElement element, DubWaveData waveData) {
        Intent intent = new Intent(context, DubbingPreviewActivity.class);
        intent.putExtra(EXTRA_DUB_ELEMENT, element);
        intent.putExtra(EXTRA_DUB_WAVE_LINES, waveData);
        context.startActivityForResult(intent, REQ_CODE_MIX);
    }

    @Override
    public boolean isImmersiveSupported() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dubbing_preview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean checkArguments(Bundle savedInstanceState) {
        // Reads the element and the wave data that start put into the intent; the wave data may be
        // null, and updateWaveWidth returns early in that case.
        dubElement = getIntent().getParcelableExtra(EXTRA_DUB_ELEMENT);
        if (dubElement == null) {
            ToastUtil.show("数据错误");
            finish();
        }
        waveData = getIntent().getParcelableExtra(EXTRA_DUB_WAVE_LINES);
        placeholderBitmap = BitmapFactory
                .decodeResource(getResources(), R.drawable.img_cut_video_thumb_default);

        return super.checkArguments(savedInstanceState);
    }

    @Override
    public void initData() {
        previewImage = (WebImageView) findViewById(R.id.image_view);
        waveContainer = (FrameLayout) findViewById(R.id.wave_container);
        thumbRecycler = (RecyclerView) findViewById(R.id.thumbRecyclerView);
        waveView = (DubbingWaveView) findViewById(R.id.awv);
        textureWrapper = (PlayAspectRatioFrameLayout) findViewById(R.id.textureViewWrapper);
        View btnCut = findViewById(R.id.btn_cut);
        View btnMixAudio = findViewById(R.id.btn_mix_sound);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);

        // A true isValidType() sets up the surface, cut and mix controls, while false shows the
        // image with audio-only playback and hides those controls.
        if (dubElement.isValidType()) {//视频类型
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_surface);
            // The video player is not created here; surfaceCreated builds it once a Surface
            // exists.
            surfaceView.getHolder().addCallback(this);
            btnCut.setOnClickListener(this);
            btnMixAudio.setOnClickListener(this);

            soundMixPanel = (SoundMixPanel) findViewById(R.id.sound_mix_panel);
            soundMixPanel.setListener(new SoundMixPanel.VolumeListener() {
                @Override
                public void onRecordVolumeChanged(float recordVolume) {
                    if (videoPlayer != null) {
                        if (dubElement.type == 2) {
                            videoPlayer.setVolume(recordVolume);
                        } else if (dubElement.type == 1) {
                            videoPlayer.setTrackVolume(1, recordVolume);
                        }
                    }
                }

                @Override
                public void onBgmVolumeChanged(float bgmVolume) {
                    if (videoPlayer != null) {
                        videoPlayer.setTrackVolume(0, bgmVolume);
                    }
                }

                @Override
                public void onDismiss() {
                    if (videoPlayer != null) {
                        if (dubElement.type == 2) {
                            videoPlayer.setVolume(dubElement.speed);
                        } else if (dubElement.type == 1) {
                            videoPlayer.setTrackVolume(0, dubElement.volume);
                            videoPlayer.setTrackVolume(1, dubElement.speed);
                        }
                    }
                    backButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onMixConfirmed(float bgmVolume, float playVolume) {
                    if (dubElement.type == 2) {
                        dubElement.speed = playVolume;
                    } else if (dubElement.type == 1) {
                        dubElement.volume = bgmVolume;
                        dubElement.speed = playVolume;
                    }
                    backButton.setVisibility(View.VISIBLE);
                }
            });

            cutPanel = (DubbingCutPanel) findViewById(R.id.video_cut_panel);
            cutPanel.setListener(new DubbingCutPanel.Listener() {
                @Override
                public void onDismiss() {
                    getCutHandler().removeMessages(MSG_CUT);
                    backButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onConfirm(long start, long end) {
                    getCutHandler().removeMessages(MSG_CUT);
                    backButton.setVisibility(View.VISIBLE);
                    cutVideo(start, end);
                }

                @Override
                public void onRangeChanged(long start, long end) {
                    if (videoPlayer == null) {
                        return;
                    }
                    long cur = videoPlayer.getDuration();
                    if (start >= 0 && start <= cur) {
                        cutStart = start;
                    }
                    if (end >= 0 && end <= cur) {
                        cutEnd = end;
                    }
                    videoPlayer.seekTo(cutStart);
                    videoPlayer.setPlayWhenReady(true);
                }
            });

            previewImage.setVisibility(View.GONE);
            textureWrapper.setVisibility(View.VISIBLE);
            // An empty click listener makes the mask clickable, so it takes the taps instead of
            // the views under it.
            findViewById(R.id.thumb_mask).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Thumbnails load asynchronously. The cut panel gets the wave data now and gets the
            // frames later through setThumbs in ThumbHolder.
            initThumbnails();
            cutPanel.setData(waveData);
        } else {//语音，显示图片
            thumbRecycler.setVisibility(View.GONE);
            findViewById(R.id.thumb_mask).setVisibility(View.GONE);
            findViewById(R.id.round_corner_mask).setVisibility(View.GONE);
            btnCut.setVisibility(View.GONE);
            btnMixAudio.setVisibility(View.GONE);

            final View surfaceContainer = findViewById(R.id.surface_container);
            textureWrapper.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
            previewImage.setImagePath(dubElement.name);
            aspectRatio = dubElement.pitch;
            // Runs after layout, so surfaceContainer has a real height. Portrait images fill the
            // height and wider ones fill the screen width. Ratio 0.75 with a 1200 px container
            // gives 900x1200; ratio 2 on a 1080 px screen gives 1080x540.
            previewImage.post(new Runnable() {
                @Override
                public void run() {
                    int parentHeight = surfaceContainer.getHeight();
                    int parentWidth = DensityUtil.getScreenWidth();
                    int childWidth, childHeight;
                    if (aspectRatio < 1) {
                        childHeight = parentHeight;
                        childWidth = (int) (childHeight * aspectRatio);
                    } else {
                        childWidth = parentWidth;
                        childHeight = (int) (childWidth / aspectRatio);
                    }
                    ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
                    layoutParams.width = childWidth;
                    layoutParams.height = childHeight;
                    previewImage.setLayoutParams(layoutParams);
                }
            });
            initAudioPlayer();
        }
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the wave container first spans its
        // parent.
        updateWaveWidth(-1);
        waveView.applyWaveData(waveData, dubElement.isValidType() ? 2 : 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return; //取消了
        if (requestCode != 100) return; //不是来自视频裁剪
        if (data != null) {
            String outputPath = data.getStringExtra("key_video_output_path");
            File video = new File(outputPath);
            if (video.exists()) {
                dubElement.audioPath = outputPath;
            }
        }
    }

    /**
     * Reads the video's metadata, then builds the thumbnail strip across the screen width minus
     * 13dp on each side. A duration of 0 or less shows a toast and builds no list.
     */
    private void initThumbnails() {
        thumbExtractor = new VideoFrameLoader(dubElement.name);
        thumbExtractor.loadMetadata(new VideoFrameLoader.LoadListener() {
            @Override
            public void onLoaded(VideoFrameLoader loader) {
                int duration = thumbExtractor.duration();
                if (duration > 0) {
                    if (aspectRatio == 0) {
                        aspectRatio = (thumbExtractor.width() * 1.0f) / thumbExtractor.height();
                    }
                    int margin = DensityUtil.dpToPx(13);
                    int maxWidthLimit = DensityUtil.getScreenWidth() - margin * 2;
                    buildThumbList(maxWidthLimit, duration);
                } else {
                    ToastUtil.show("缩略图获取失败");
                }
            }
        });
    }

    /**
     * Splits the duration into equal thumbnail slots. With 45dp = 135 px and ratio 16/9, clipWidth
     * is 240; a limit of 1002 gives 4 full slots plus a remainder, so count is 5. A duration of
     * 10000 gives steps of 2000 with no extra item, while 10003 adds an item at 10000 with
     * widthRatio 0.0015. A clipWidth or step of 0 throws ArithmeticException.
     */
    private void buildThumbList(int maxWidthLimit, int duration) {
        int clipWidth = (int) (DensityUtil.dpToPx(45) * aspectRatio);
        int count = maxWidthLimit / clipWidth + (maxWidthLimit % clipWidth == 0 ? 0 : 1);
        int oneHundredMilliTime = duration / count;
        List<ThumbItem> dataList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            dataList.add(new ThumbItem(oneHundredMilliTime * i, 1.0f));
        }
        int lastVideoSeconds = duration % oneHundredMilliTime;
        if (lastVideoSeconds > 0) {
            float lastWidthScale = lastVideoSeconds * 1.0f / oneHundredMilliTime;
            dataList.add(new ThumbItem(oneHundredMilliTime * count, lastWidthScale));
        }
        // Each call installs a new layout manager and adapter, replacing the previous strip
        // entirely.
        thumbRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ThumbAdapter adapter = new ThumbAdapter(dataList);
        adapter.bindToRecyclerView(thumbRecycler);
        adapter.setUpFetchEnable(false);
        adapter.setEnableLoadMore(false);
        thumbRecycler.setAdapter(adapter);
    }

    /**
     * Only resizes in video mode. It sets 13dp side margins and the given width, which is pixels
     * or -1 for MATCH_PARENT.
     */
    private void updateWaveWidth(int width) {
        if (waveData == null) return;
        if (dubElement.isValidType()) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) waveContainer.getLayoutParams();
            int margin;
            if (dubElement.isValidType()) {//关联了视频
                margin = DensityUtil.dpToPx(13);
            } else {
                margin = 0;
            }
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            lp.width = width;
            waveContainer.setLayoutParams(lp);
        }
    }

    /**
     * Image mode only, and created at most once per release. On completion it restarts the
     * progress loop, seeks to 0 and plays again, so the audio loops.
     */
    private void initAudioPlayer() {
        if (dubElement.isValidType()) return;
        if (audioPlayer == null) {
            audioPlayer = new PlayerController(this);
            audioPlayer.setDataSource(dubElement.videoPath);
            audioPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    getPlayHandler().sendEmptyMessage(PLAY_MSG);
                    audioPlayer.seekTo(0);
                    setPlaying(true);
                }
            });
        }
    }

    /**
     * Creates the player only when a surface exists and none is alive. A stored volume of -1
     * leaves the player's default track volumes. The source is the local file at audioPath.
     */
    private void initVideoPlayer() {
        if (mSurface != null && videoPlayer == null) {
            videoPlayer = new DubPlayer(this);
            videoPlayer.setSurface(mSurface);
            videoPlayer.setSeekMode(SeekParameters.DEFAULT);
            videoPlayer.setLooping(true);
            if (dubElement.volume != -1) {
                videoPlayer.setTrackVolume(0, dubElement.volume);
                videoPlayer.setTrackVolume(1, dubElement.speed);
            }
            File hdFile = new File(dubElement.audioPath);
            Uri uri = Uri.fromFile(hdFile);
            FileDataSourceFactory extractorsFactory = new FileDataSourceFactory();
            ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(extractorsFactory).createMediaSource(uri);
            videoPlayer.addVideoSizeListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                        float pixelWidthHeightRatio) {
                    // Fits the video frame into the wrapper as the image branch does. 1920x1080
                    // gives ratio 1.78, so a 1080 px screen yields 1080x607.
                    float aspectRatio = width * 1.0f / height;
                    final int maxHeight = textureWrapper.getHeight();
                    final int maxWidth = DensityUtil.getScreenWidth();
                    int childWidth, childHeight;
                    if (aspectRatio < 1) {
                        childHeight = maxHeight;
                        childWidth = (int) (childHeight * aspectRatio);
                    } else {
                        childWidth = maxWidth;
                        childHeight = (int) (childWidth / aspectRatio);
                    }
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textureWrapper
                            .getLayoutParams();
                    layoutParams.width = childWidth;
                    layoutParams.height = childHeight;
                    textureWrapper.setLayoutParams(layoutParams);
                }

                @Override
                public void onRenderedFirstFrame() {
                }
            });
            videoPlayer.addStateListener(new Player.DefaultEventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // 4 is Player.STATE_ENDED, so finished playback seeks to 0 and plays again.
                    if (playbackState == 4) {
                        videoPlayer.seekTo(0);
                        setPlaying(true);
                    }
                }
            });
            videoPlayer.prepare(videoSource);
            // Seeks to 0 on first creation, or to the position saved when the last surface was
            // destroyed.
            videoPlayer.seekTo(savedPosition);
        }
        // Runs even when the player already existed, so each call resumes playback and restarts
        // the progress loop.
        setPlaying(true);
    }

    /**
     * Last position shown by the audio progress loop; it is used when the player reports 0
     * mid-playback.
     */
    private long lastAudioPosition = 0;

    /**
     * 播放或暂停，并通知刷新播放进度
     */
    private void setPlaying(boolean play) {
        // Plays or pauses whichever player belongs to the mode, then posts PLAY_MSG or
        // PLAY_MSG_STOP after 20 ms, even when that player is null.
        if (dubElement.isValidType()) {//video
            if (videoPlayer != null) {
                videoPlayer.setPlayWhenReady(play);
            }
        } else {//audio
            if (audioPlayer != null) {
                if (play) {
                    audioPlayer.start();
                    audioPlaying = true;
                } else {
                    audioPlayer.pause();
                    audioPlaying = false;
                }
            }
        }
        getPlayHandler().sendEmptyMessageDelayed(play ? PLAY_MSG : PLAY_MSG_STOP, 20);
    }

    /**
     * Set only in setPlaying; the audio branch of the progress loop reads it to decide whether to
     * keep polling.
     */
    private boolean audioPlaying;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player renders to this Surface, so initVideoPlayer can only create it from here on.
        mSurface = holder.getSurface();
        initVideoPlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (videoPlayer != null) {
            setPlaying(false);
            savedPosition = videoPlayer.getCurrentPosition();
        }
        releasePlayers();
        mSurface = null;
    }

    @Override
    public void onClick(View v) {
        // The cut and mix buttons hide the back button; each panel's onDismiss or onConfirm shows
        // it again.
        switch (v.getId()) {
            case R.id.btn_cut:
                startCut();
                backButton.setVisibility(View.GONE);
                break;
            case R.id.btn_mix_sound:
                showSoundMixPanel();
                backButton.setVisibility(View.GONE);
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_finish:
                exportResult();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler getPlayHandler() {
        if (playHandler == null) {
            playHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case PLAY_MSG:
                            boolean playing = false;
                            if (dubElement.isValidType()) {//视频
                                if (videoPlayer != null) {
                                    long position = videoPlayer.getCurrentPosition();
                                    waveView.updateMarkEnd(position);
                                    playing = videoPlayer.isPlayWhenReady();
                                }
                            } else {//语音
                                if (audioPlayer != null) {
                                    long position = audioPlayer.getCurrentPosition();
                                    // Keeps the mark moving when the player reports 0 mid-play.
                                    // With duration 5000 and last 3000, the mark goes to 3040.
                                    // With last 4930 the test fails, because 4970 > 4960, so 0 is
                                    // accepted.
                                    if (position == 0
                                            && lastAudioPosition > 0
                                            && (lastAudioPosition + 40) <= (dubElement.duration - 40)) {
                                        position = lastAudioPosition + 40;//播放器报告0时沿用上次进度继续推进
                                    }
                                    waveView.setSeekPosition(position);
                                    playing = audioPlaying;
                                    lastAudioPosition = position;
                                }
                            }
                            if (playing) {
                                playHandler.removeMessages(PLAY_MSG);
                                playHandler.sendEmptyMessageDelayed(PLAY_MSG, 40);
                            }
                            break;
                        case PLAY_MSG_STOP:
                            playHandler.removeMessages(PLAY_MSG);
                            break;
                    }
                }
            };
        }
        return playHandler;
    }

    @SuppressLint("HandlerLeak")
    private Handler getCutHandler() {
        if (cutHandler == null) {
            cutHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_CUT) {
                        if (videoPlayer != null) {
                            long position = videoPlayer.getCurrentPosition();
                            if (position >= 0) {
                                if (position <= cutStart ||
                                        position >= (cutStart + cutEnd) ||
                                        lastVideoPosition == position) {
                                    videoPlayer.seekTo(cutStart);
                                    videoPlayer.setPlayWhenReady(true);
                                }
                            }
                            lastVideoPosition = position;
                            cutHandler.sendEmptyMessageDelayed(MSG_CUT, 100);
                        }
                    }
                }
            };
        }
        return cutHandler;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (soundMixPanel != null) {
            soundMixPanel.onResume();
        }
        if (!dubElement.isValidType()) {
            setPlaying(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (soundMixPanel != null) {
            soundMixPanel.onPause();
        }
        if (!dubElement.isValidType()) {
            setPlaying(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayers();
        placeholderBitmap.recycle();
        placeholderBitmap = null;
        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
        }
        if (cutHandler != null) {
            cutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Nulls each field after release, so the init methods create fresh players; a second call
     * finds nulls and does nothing.
     */
    private void releasePlayers() {
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (soundMixPanel != null && soundMixPanel.isShown()) {
            soundMixPanel.dismiss();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Loads the element's stored volumes into the panel before showing it.
     */
    private void showSoundMixPanel() {
        if (soundMixPanel == null) return;
        soundMixPanel.setSound(dubElement);
        soundMixPanel.show();
    }

    private long lastVideoPosition;

    /**
     * Needs a live player. It starts the range at 0..duration and begins the cut loop after 100
     * ms.
     */
    private void startCut() {
        if (videoPlayer == null || cutPanel == null) return;

        cutStart = 0;
        cutEnd = videoPlayer.getDuration();
        cutPanel.show();
        getCutHandler().sendEmptyMessageDelayed(MSG_CUT, 100);
    }

    /**
     * Valid-type only. It reloads the cut file into the player, or builds a player if a surface is
     * ready, and then rescales the waveform and thumbnails to the new length. thumbExtractor must
     * already exist, which initThumbnails ensures.
     */
    private void refreshAfterCut(long start, long end) {
        if (!dubElement.isValidType()) return;

        // The old frames belong to the previous file's timeline, so the list, the cache and the
        // extractor are all replaced.
        thumbBitmaps.clear();
        thumbCache.evictAll();
        thumbExtractor.release();
        thumbExtractor = new VideoFrameLoader(dubElement.audioPath);
        if (videoPlayer == null) {
            initVideoPlayer();
        } else {
            File hdFile = new File(dubElement.audioPath);
            Uri uri = Uri.fromFile(hdFile);
            FileDataSourceFactory extractorsFactory = new FileDataSourceFactory();
            ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(extractorsFactory).createMediaSource(uri);
            videoPlayer.prepare(videoSource);
            setPlaying(true);
        }

        //微调波形起点
        int offset = (int) (start * 1.0f * waveData.sampleRate / waveData.mDuration);

        // With start 2000, sampleRate 1000 and mDuration 10000, offset is 200. With end 6000 and
        // duration 10000, the scale is 0.6, so sampleRate becomes 600 and duration becomes 6000.
        float durationScrollScale = end * 1.0f / dubElement.duration;
        //更新音频时长
        dubElement.duration = end;
        //更新波形长度
        int newSampleRate = (int) (durationScrollScale * waveData.sampleRate);
        waveData.sampleRate = newSampleRate;
        waveData.mDuration = end;

        // Moves the waveform left by offset, so the cut start lines up with the container's left
        // edge.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) waveView.getLayoutParams();
        lp.leftMargin = lp.leftMargin - offset;

        // Final copies for the callback; the strip is rebuilt over the new waveform width rather
        // than the screen width.
        final int thumbListWidth = newSampleRate;
        final int thumbListDuration = (int) end;
        thumbExtractor.loadMetadata(new VideoFrameLoader.LoadListener() {
            @Override
            public void onLoaded(VideoFrameLoader loader) {
                buildThumbList(thumbListWidth, thumbListDuration);
            }
        });
        updateWaveWidth(newSampleRate);

        // The cut panel gets a DubWaveData.copy with offset set to the new left margin, while
        // waveData itself keeps offset unchanged.
        DubWaveData waveData2 = DubWaveData.copy(waveData);
        waveData2.offset = lp.leftMargin;
        cutPanel.setData(waveData2);

        cutPanel.refresh();
    }

    /**
     * Pauses playback and fills a zero duration from the active player. A spinner is created once
     * and reused, and the FFmpeg work runs on an io thread. On error the screen stays open for
     * another try. On success an existing output is added to MediaStore and returned as the
     * result; otherwise a toast shows and an empty string is returned. Work files are then cleared
     * and the activity finishes.
     */
    private void exportResult() {
        if (exporting) return;
        exporting = true;
        setPlaying(false);
        if (dubElement.duration == 0) {
            if (videoPlayer != null) {
                dubElement.duration = videoPlayer.getDuration();
            } else if (audioPlayer != null) {
                dubElement.duration = audioPlayer.getDuration();
            }
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingHud
                    .createSpinner(this, "正在合成中")
                    .show();
        }
        // just(true).map emits one value; the type picks the pipeline, and any type other than 1,
        // 2 or 3 runs none.
        Observable.just(true)
                .map(new Func1() {
                    @Override
                    public Object call(Object t) {
                        if (dubElement.type == 1) {
                            mixDualAudio();
                        } else if (dubElement.type == 2) {
                            exportVideoWithAudio();
                        } else if (dubElement.type == 3) {
                            exportImageVideo();
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        exporting = false;
                    }

                    @Override
                    public void onNext(Object o) {
                        loadingDialog.dismiss();
                        File out = new File(dubElement.url);
                        if (out.exists()) {
                            try {
                                String resultVideoPath = dubElement.url;
                                String videoName = resultVideoPath
                                        .substring(resultVideoPath.lastIndexOf("/") + 1);
                                Uri uri = null;
                                // DATE_TAKEN is in milliseconds, while DATE_ADDED and
                                // DATE_MODIFIED take seconds, hence both values.
                                long currentTime = System.currentTimeMillis();
                                long currentTimeS = currentTime / 1000;
                                ContentValues values = new ContentValues();
                                ContentResolver resolver = getContentResolver();
                                values.put(MediaStore.Video.VideoColumns.DATA, dubElement.url);
                                values.put(MediaStore.Video.VideoColumns.TITLE, videoName);
                                values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, currentTime);
                                values.put(MediaStore.Video.VideoColumns.DATE_ADDED, currentTimeS);
                                values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, currentTimeS);
                                values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
                                values.put(MediaStore.Video.VideoColumns.SIZE, new File(resultVideoPath)
                                        .length());
                                values.put(MediaStore.Video.VideoColumns.DURATION, dubElement.duration);
                                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                                // The inserted content Uri goes back under "key_saved_video". If
                                // insert throws, the catch drops it and no result is set, but the
                                // activity still finishes below.
                                Intent data = new Intent();
                                data.putExtra("key_saved_video", uri);
                                setResult(RESULT_OK, data);
                            } catch (Exception e) {
                            }
                        } else {
                            ToastUtil.show("配音失败");
                            Intent data = new Intent();
                            data.putExtra("key_saved_video", "");
                            setResult(RESULT_OK, data);
                        }
                        DubFileManager.clearWorkFiles();
                        finish();
                        exporting = false;
                    }
                });
    }

    /**
     * 双音轨模式
     */
    private void mixDualAudio() {
        //拆分视频与两条音轨
        DubFileManager.preparePaths(dubElement);
        // Splits the file at audioPath into the field text plus the two tracks thumbUrl and
        // previewUrl; later steps read those same fields.
        FFmpegMainCaller.extractDualAudio(dubElement.audioPath, dubElement.text,
                dubElement.thumbUrl, dubElement.previewUrl);

        //调整VolumeA
        if (!TextUtils.isEmpty(dubElement.sourceUrl)) {
            // Volume changes run only when the target path is non-empty; otherwise the merge below
            // uses the unmodified track.
            FFmpegMainCaller.changeVolume(dubElement.thumbUrl, dubElement.sourceUrl, dubElement.volume);
        }
        //调整VolumeB
        if (!TextUtils.isEmpty(dubElement.resultUrl)) {
            FFmpegMainCaller.changeVolume(dubElement.previewUrl, dubElement.resultUrl, dubElement.speed);
        }
        //合并两条音轨
        String sourceUrlFinal = TextUtils.isEmpty(dubElement.sourceUrl)
                ? dubElement.thumbUrl : dubElement.sourceUrl;
        String resultUrlFinal = TextUtils.isEmpty(dubElement.resultUrl)
                ? dubElement.previewUrl : dubElement.resultUrl;
        // The merged WAV is written to cover, converted to AAC in subtitle, then muxed with the
        // track in text into url.
        FFmpegMainCaller.mergeAudio(sourceUrlFinal, resultUrlFinal, dubElement.cover);

        if (TextUtils.isEmpty(dubElement.url)) {
            dubElement.url = DubFileManager.createOutputPath();
        }

        FFmpegMainCaller.wavToAac(dubElement.cover, dubElement.subtitle);
        FFmpegMainCaller.mergeAVSource(dubElement.text, dubElement.subtitle, dubElement.url, -1, false);
    }

    /**
     * 视频模式，调整原声音量
     */
    private void exportVideoWithAudio() {
        // A play volume other than 1 rebuilds the audio: the track is extracted to WAV, rescaled
        // into resultUrl, converted to AAC and muxed back. At exactly 1 the file is copied
        // unchanged.
        if (dubElement.speed != 1) {
            DubFileManager.preparePaths(dubElement);
            FFmpegMainCaller.extractVideo(dubElement.audioPath, dubElement.text);
            FFmpegMainCaller.extractAudio(dubElement.audioPath, dubElement.previewUrl);//wav
            FFmpegMainCaller.changeVolume(dubElement.previewUrl, dubElement.resultUrl, dubElement.speed);//wav

            FFmpegMainCaller.wavToAac(dubElement.resultUrl, dubElement.subtitle);//aac
            if (TextUtils.isEmpty(dubElement.url)) {
                dubElement.url = DubFileManager.createOutputPath();
            }
            FFmpegMainCaller.mergeAVSource(dubElement.text, dubElement.subtitle, dubElement.url, -1, false);
        } else {
            if (TextUtils.isEmpty(dubElement.url)) {
                dubElement.url = DubFileManager.createOutputPath();
            }
            try {
                // A failed copy is only printed; onNext then finds no file at url and reports
                // failure.
                FileHelper.copyFile(new File(dubElement.audioPath), new File(dubElement.url));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 图片模式
     */
    private void exportImageVideo() {
        // Rounds each side down to even, as 4:2:0 video needs. 1920x1081 becomes 1920x1080. A
        // landscape image with a short side above 540 is scaled to a height of 540, so 1920x1080
        // becomes 960x540.
        String scale = null;
        if (dubElement.width > 0 && dubElement.height > 0) {
            final int queryW, queryH;
            if (dubElement.width % 2 == 0) {
                queryW = dubElement.width;
            } else {
                queryW = dubElement.width - 1;
            }
            if (dubElement.height % 2 == 0) {
                queryH = dubElement.height;
            } else {
                queryH = dubElement.height - 1;
            }
            scale = queryW + "x" + queryH;
            final int MAX_L = 540;
            if (queryW > queryH) {
                if (queryH > MAX_L) {
                    int scaleW = (int) (queryW * 540f / queryH);
                    if (scaleW % 2 != 0) {
                        scaleW -= 1;
                    }
                    int scaleH = (int) MAX_L;
                    if (scaleH % 2 != 0) {
                        scaleH -= 1;
                    }
                    scale = scaleW + "x" + scaleH;
                }
            } else {
                if (queryW > MAX_L) {
                    // Integer arithmetic runs before the float conversion. 1080x1920 gives
                    // 1920*540/1080 = 960, so the scale is 540x960.
                    float scaleH = queryH * MAX_L / queryW;
                    int scaleW = (int) MAX_L;
                    if (scaleW % 2 != 0) {
                        scaleW -= 1;
                    }
                    int scaleHI = (int) scaleH;
                    if (scaleHI % 2 != 0) {
                        scaleHI -= 1;
                    }
                    scale = scaleW + "x" + scaleHI;
                }
            }
        }
        // Fixed intermediate path in the work directory. The still video lasts (int) duration, in
        // the unit jpgToMp4 expects.
        String fileName = DubFileManager.getWorkDir().getAbsolutePath() + "/imagevideo.mp4";
        FFmpegMainCaller.jpgToMp4(dubElement.name, fileName, (int) dubElement.duration, scale);

        // The audio comes from videoPath, the same file the image-mode player plays.
        FFmpegMainCaller.wavToAac(dubElement.videoPath, dubElement.subtitle);//aac
        if (TextUtils.isEmpty(dubElement.url)) {
            dubElement.url = DubFileManager.createOutputPath();
        }
        FFmpegMainCaller.mergeAVSource(fileName, dubElement.subtitle, dubElement.url, -1, false);
    }

    /**
     * Stops the cut loop, pauses, and shows pie progress while FFmpeg cuts on an io thread.
     * Progress is frameNo*100/end, capped at 99 until completion: frame 1500 of end 6000 shows 25.
     */
    private void cutVideo(final long start, final long end) {
        if (videoPlayer != null) {
            getCutHandler().removeMessages(MSG_CUT);
            setPlaying(false);
        }
        final LoadingHud progressDialog = LoadingHud
                .createPieProgress(this, "正在裁剪");
        progressDialog.show();
        final String outputPath = DubFileManager.createTempVideoPath();
        Observable.create(new Observable.OnSubscribe<Void>() {

            @Override
            public void call(Subscriber<? super Void> subscriber) {
                subscriber.onStart();
                // Deletes any earlier output, so the exists() check in onCompleted reflects only
                // this run.
                new File(outputPath).delete();
                FFmpegMainCaller fFmpegMainCaller = new FFmpegMainCaller();
                fFmpegMainCaller.setFFMpegCallback(new FFmpegMainCaller.FFMpegCallback() {
                    @Override
                    public void onFrame(final int frameNo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int p = (frameNo * 100 / (int) end);
                                if (p >= 100) p = 99;
                                progressDialog.setProgress(p);
                            }
                        });

                    }
                });
                fFmpegMainCaller.cutDualAudioVideo(dubElement.audioPath, (int) start, (int) end, 0, null, outputPath);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onNext(Void result) {
                    }

                    @Override
                    public void onCompleted() {
                        // Skips UI work if the activity is gone by the time the cut ends.
                        if (isDestroyedOrFinishing()) return;
                        progressDialog.dismiss();
                        // audioPath changes only when the cut wrote a file; refreshAfterCut runs
                        // either way and reloads whatever audioPath names.
                        if (new File(outputPath).exists()) {
                            dubElement.audioPath = outputPath;
                        }
                        refreshAfterCut(start, end);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Resumes preview playback after a failed cut, with the source unchanged.
                        if (isDestroyedOrFinishing()) return;
                        progressDialog.dismiss();
                        ToastUtil.show("裁剪失败");
                        if (videoPlayer != null) {
                            setPlaying(true);
                        }
                    }
                });
    }

    /**
     * Binds ThumbItems to view_video_cut_thumb rows; all frame loading and caching happens in
     * ThumbHolder.
     */
    final class ThumbAdapter extends BaseQuickAdapter<ThumbItem, ThumbAdapter.ThumbHolder> {

        ThumbAdapter(List<ThumbItem> data) {
            super(R.layout.view_video_cut_thumb, data);
        }

        @Override
        public void convert(final ThumbHolder helper, final ThumbItem item) {
            helper.bindThumb(item);
        }

        class ThumbHolder extends BaseViewHolder {

            private WebImageView thumbView;
            /**
             * Start time of the currently bound item, or -1 before the first bind; it is compared
             * on rebind to spot a recycled row.
             */
            private int boundIndex = -1;
            private VideoFrameLoader.FrameRequest thumbTask;

            public ThumbHolder(View itemView) {
                super(itemView);
                thumbView = (WebImageView) itemView.findViewById(R.id.thumbImageView);
            }

            /**
             * A recycled row showing another time cancels its pending request and reverts to the
             * placeholder, so a late frame is not drawn on the wrong slot. A cache hit sizes the
             * view to the bitmap's width; a miss requests a frame 45dp*aspectRatio wide.
             */
            public void bindThumb(final ThumbItem item) {
                if (-1 != boundIndex && item.startTime != boundIndex) {
                    if (thumbTask != null) {
                        thumbTask.cancel();
                    }
                    thumbView.setImageBitmap(placeholderBitmap);
                }
                boundIndex = item.startTime;

                if (thumbCache.get(boundIndex) != null) {
                    Bitmap bitmap = thumbCache.get(boundIndex);
                    thumbView.setImageBitmap(bitmap);
                    thumbView.setLayoutParams(new FrameLayout.LayoutParams(bitmap.getWidth(), -1));
                } else {
                    thumbView.setImageBitmap(placeholderBitmap);
                    final int thumbWidth = (int) (DensityUtil.dpToPx(45) * aspectRatio);
                    thumbTask = thumbExtractor
                            .requestFrame(boundIndex, thumbWidth, new VideoFrameLoader.FrameCallback() {
                                @Override
                                public void onFrame(int requestMilliTime, Bitmap frame, Bitmap thumb) {
                                    // Successful frames are cached under the requested start time
                                    // and appended to thumbBitmaps, which is then passed in full
                                    // to the cut panel. The view is set even when frame is null.
                                    if (frame != null) {
                                        thumbCache.put(item.startTime, frame);
                                        thumbBitmaps.add(frame);
                                        if (cutPanel != null) {
                                            cutPanel.setThumbs(thumbBitmaps, thumbWidth);
                                        }
                                    }
                                    thumbView.setImageBitmap(frame);
                                }
                            });

                    // A height of -1 is MATCH_PARENT, so each thumb fills the strip's height at a
                    // fixed width.
                    thumbView.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, -1));
                }
            }
        }
    }

    /**
     * One slot in the strip. startTime is the frame time in milliseconds; widthRatio is 1.0 for
     * full slots and less for the trailing partial slot.
     */
    public final class ThumbItem {
        public int startTime;
        public float widthRatio;

        public ThumbItem(int startTime, float widthRatio) {
            this.startTime = startTime;
            this.widthRatio = widthRatio;
        }
    }
}
