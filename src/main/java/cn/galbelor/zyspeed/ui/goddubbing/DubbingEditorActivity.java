/*
 * Lets the user record voice-over segments against a local video or a still image, then mixes them
 * into output files and opens a preview screen. In video mode a DubPlayer renders into the
 * SurfaceView once its surface exists, and each recording plays the video muted while
 * VoiceRecorder writes one segment file. In image mode there is no player, and elapsed wall-clock
 * time up to 100000 ms drives the timeline. Finished segments pile up in material.parts, where the
 * last part's end is where the next recording resumes and where delete and undo return to. A
 * lazily created Handler updates the time text and wave view every 50 ms, and editState tells
 * onRecordClick whether to start, stop or export. Export runs FFmpeg calls on an io thread and
 * hands the result to DubbingPreviewActivity.
 */
package cn.galbelor.zyspeed.ui.goddubbing;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.common.debug.AppLogReporter;
import cn.galbelor.zyspeed.ui.goddubbing.data.DubElement;
import cn.galbelor.zyspeed.ui.goddubbing.data.DubbingPart;
import cn.galbelor.zyspeed.ui.goddubbing.widget.DubbingWaveView;
import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import tv.danmaku.ijk.media.player.FFmpegMainCaller;

import unnamed.AlertDialogView;
import unnamed.BaseActivity;
import unnamed.Callbacks;
import unnamed.ConfirmDialog;
import unnamed.DebugLog;
import unnamed.DensityUtil;
import unnamed.DubPlayer;
import unnamed.DubbingFiles;
import unnamed.LoadingHud;
import unnamed.PermissionCallback;
import unnamed.PermissionRequester;
import unnamed.TimeFormatter;
import unnamed.ToastUtil;
import unnamed.VideoFrameLoader;
import unnamed.VideoSpec;
import unnamed.VoiceRecorder;

/**
 * 视频、图片配音编辑
 */
public class DubbingEditorActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener,
    VoiceRecorder.RecordListener {
    /**
     * onRecordClick maps these states: EMPTY and PAUSED start a segment, RECORDING stops it,
     * EXPORTING stops it and moves to FINISHED, and FINISHED (the else branch) exports.
     */
    private static final int EDIT_STATE_EMPTY = 0; //空白状态
    private static final int EDIT_STATE_RECORDING = 1; //录音中
    private static final int EDIT_STATE_PAUSED = 2; //暂停录音
    private static final int EDIT_STATE_EXPORTING = 3; //正在合成
    private static final int EDIT_STATE_FINISHED = 4; //结束（无暂停状态）
    /**
     * Request code passed to DubbingCutActivity; onActivityResult matches it to swap in the
     * trimmed file.
     */
    private static final int REQUEST_CUT_AUDIO = 100;

    /**
     * While the player is set to play, PLAYBACK re-posts itself every 50 ms; PLAYBACK_PAUSED and
     * FINISHED are one-shot updates handled only in video mode.
     */
    private static final int MESSAGE_ID_PLAYBACK = 0x500;
    private static final int MESSAGE_ID_PLAYBACK_PAUSED = 0x501;
    private static final int MESSAGE_ID_FINISHED = 0x502;
    /**
     * Image mode only: stopRecording sends this once with the segment's end time, and the handler
     * caps the shown time at 100000.
     */
    private static final int MESSAGE_ID_RECORDING = 0x505; //arg1 为图片录音结束时的时长
    /**
     * Image-mode tick: re-posts itself every 50 ms until recording stops or the 100000 ms cap is
     * reached.
     */
    private static final int MESSAGE_ID_PHOTO_RECORDING = 0x504;

    /**
     * Built in checkArguments and released in onDestroy; this activity receives its onTime and
     * onVolume callbacks.
     */
    private VoiceRecorder recorder;

    private SurfaceView surfaceView;
    private FrameLayout surfaceContainer;
    private PlayAspectRatioFrameLayout playerWrapper;
    private WebImageView coverImage;

    private View backButton;
    private ImageView playButton;
    private View cutButton;
    private TextView recordButton;
    private View deleteButton;
    private View nextButton;

    private View contentView;
    private LinearLayout recordTimeIndicator;
    private TextView recordTimeText;
    private DubbingWaveView waveView;
    private RecyclerView thumbRecyclerView;

    /**
     * Exists only in video mode, and only after surfaceCreated has called initPlayer; many methods
     * return early while it is null.
     */
    private DubPlayer player;

    /**
     * Placeholder bitmap shown in thumbnail cells until a real frame arrives; recycled in
     * onDestroy.
     */
    private Bitmap defaultThumb;
    private VideoFrameLoader thumbProvider;

    /**
     * Holds the source path (name), type, the ordered list of recorded parts and the output paths
     * written during export.
     */
    private DubElement  material;
    /**
     * Non-null only while a segment is being recorded; stopRecording fills in its end and
     * duration, appends it to material.parts and clears it.
     */
    private DubbingPart currentPart;
    private Handler     handler;
    /**
     * startRecording adds the player position to it, and onTime overwrites it with the recorder's
     * reported time.
     */
    private long        playOffset;
    private boolean     recording;    //录音中

    /**
     * updateButtons forces this back to EMPTY or RECORDING whenever no parts exist.
     */
    private int  editState = EDIT_STATE_EMPTY; //多段录音的编辑状态。
    private long totalDuration; //素材总时长(毫秒)
    /**
     * Set from the media extra, from thumbnail metadata when still 0, or from the player's
     * reported video size; used for layout sizing and thumbnail width.
     */
    private float aspectRatio; //width / height

    private long materialResId;
    private Media media;

    /**
     * Both are set in surfaceCreated and cleared in surfaceDestroyed; resumePlayback and
     * pausePlayback do nothing while the holder is null.
     */
    private Surface       mSurface;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Set when an export starts and cleared in the subscriber's onCompleted or onError, so a
     * second export request is refused in between.
     */
    private boolean       composing;
    /**
     * Returned by ThumbSmoothScroller as its per-pixel scroll speed.
     */
    private float scrollSpeed;

    /**
     * Frame bitmaps keyed by thumbnail offset; with the default entry sizing the cache keeps at
     * most 18 bitmaps and evicts the least recently used.
     */
    private LruCache<Integer, Bitmap> thumbCache = new LruCache<>(18);

    /**
     * Requests storage and microphone permissions first; the editor intent is built and started
     * for result 200 only in onGranted.
     */
    public static void launch(final Activity activity, final String materialPath, final Media video,
                              final int materialType) {
        PermissionRequester.request(activity, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Extras carry the material path, the media object and the material type, which
                // checkArguments reads back under the same keys.
                Intent launchIntent = new Intent(activity, DubbingEditorActivity.class);
                launchIntent.putExtra("key-extra-material", materialPath);
                launchIntent.putExtra("key-extra-media", video);
                launchIntent.putExtra("key-extra-material-type", materialType);
                activity.startActivityForResult(launchIntent, 200);
            }

            @Override
            public void onDenied(List<String> permissions, boolean neverAskAgain) {
                // On denial only a toast is shown and the editor is not opened.
                ToastUtil.show("开启以下权限才能配音哦");
            }

            @Override
            public void onRationale() {

            }
        }).setTip("开启以下权限才能配音哦")
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
            .setShowRationale(true)
            .start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean checkArguments(Bundle savedInstanceState) {
        //默认配置。
        VideoSpec videoSpec = new VideoSpec(44100, 2, 2);
        recorder = new VoiceRecorder(videoSpec);
        // On a recorder error everything is reset to the start: playback paused and rewound, wave
        // cleared, and all pending handler ticks removed so the time display stops.
        recorder.setErrorListener(new Callbacks.ErrorCallback() {
            @Override
            public void onError(Throwable e) {
                ToastUtil.show("无法录音，请检查权限");
                recording = false;
                setPlayState(false);
                seekTo(0);
                if (waveView != null) {
                    waveView.resetWithDuration(0);
                }
                updateButtons();
                updateVisibility();
                getHandler().removeCallbacksAndMessages(null);
            }
        });
        // This activity receives the recorder's time and volume callbacks through onTime and
        // onVolume.
        recorder.setListener(this);

        defaultThumb = BitmapFactory.decodeResource(getResources(), R.drawable.img_cut_video_thumb_default);
        getIntent().getBooleanExtra("key-extra-is-video", false);
        String materialPath = getIntent().getStringExtra("key-extra-material");

        // The material type defaults to 1 when the extra is absent; material.name holds the file
        // path used by the player, thumbnails and FFmpeg.
        material = DubbingFiles.createElement(getIntent().getIntExtra("key-extra-material-type", 1), materialPath);
        media = getIntent().getParcelableExtra("key-extra-media");
        // Defaults to 0 and is handed back unchanged in the result for request 200.
        materialResId = getIntent().getLongExtra("key-extra-material-res-id", 0);
        // When a media object is supplied its dimensions replace whatever the created element had.
        if (media != null) {
            material.width = media.width;
            material.height = media.height;
        }
        return super.checkArguments(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dubbing_editor;
    }

    @Override
    public boolean isImmersiveSupported() {
        return false;
    }

    @Override
    public void initData() {
        coverImage = (WebImageView) findViewById(R.id.image_view);
        playerWrapper = (PlayAspectRatioFrameLayout) findViewById(R.id.textureViewWrapper);
        surfaceView = (SurfaceView) findViewById(R.id.preview_surface);
        // isValidType() selects video mode: only then are the surface and play button shown and
        // thumbnails loaded.
        boolean isVideo = material.isValidType();
        surfaceView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        // The player is created lazily once this callback delivers a surface.
        surfaceView.getHolder().addCallback(this);
        playButton = (ImageView) findViewById(R.id.ivPlay);
        // Selected means "not playing" here, matching showControls, which sets selected to
        // !playing.
        playButton.setSelected(true);
        playButton.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        cutButton = findViewById(R.id.btn_cut); //裁剪
        deleteButton = findViewById(R.id.btn_del); //删除录音
        nextButton = findViewById(R.id.btn_next); //下一步
        recordButton = (TextView) findViewById(R.id.btn_record); //录音

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        surfaceContainer = (FrameLayout) findViewById(R.id.surface_container);
        surfaceContainer.setOnClickListener(this);
        playButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        contentView = findViewById(R.id.tv_content);
        recordTimeIndicator = (LinearLayout) findViewById(R.id.record_time_indicator);
        recordTimeText = (TextView) findViewById(R.id.time_record);
        waveView = (DubbingWaveView) findViewById(R.id.awv);
        thumbRecyclerView = (RecyclerView) findViewById(R.id.thumbRecyclerView);

        if (isVideo) {
            //拦截缩略图区域的点击
            findViewById(R.id.thumb_mask).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            loadThumbnails();
            coverImage.setVisibility(View.GONE);
        } else {
            findViewById(R.id.thumb_mask).setVisibility(View.GONE);
            findViewById(R.id.round_corner_view).setVisibility(View.GONE);
            thumbRecyclerView.setVisibility(View.GONE);
            playerWrapper.setVisibility(View.GONE);
            coverImage.setVisibility(View.VISIBLE);
            // In image mode the cover image shows the file at material.name and the player views
            // stay hidden.
            coverImage.setImagePath(material.name);

            FrameLayout waveBarContainer = (FrameLayout) findViewById(R.id.wave_bar_container);
            // Image mode has no thumbnail strip, so the wave bar container's padding is removed.
            waveBarContainer.setPadding(0, 0, 0, 0);

            if (media != null) {
                aspectRatio = media.width * 1.0f / media.height;
                // Posted so surfaceContainer's height is read after layout; the image is fitted by
                // its ratio, e.g. height 1200 and ratio 0.75 gives width 900, while screen width
                // 1080 and ratio 1.5 gives height 720.
                coverImage.post(new Runnable() {
                    @Override
                    public void run() {
                        int height = surfaceContainer.getHeight();
                        int width = DensityUtil.getScreenWidth();
                        if (aspectRatio < 1f) {
                            width = (int) (height * aspectRatio);
                        } else {
                            height = (int) (width / aspectRatio);
                        }
                        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        coverImage.setLayoutParams(layoutParams);
                    }
                });
                // Stores the image's width/height ratio in material.pitch.
                material.pitch = aspectRatio;
            }
            // Image mode has no real duration, so the timeline is fixed at the 100000 ms maximum.
            initDefaultThumbnail();
        }

        updateButtons();
    }

    /**
     * Loads video metadata asynchronously; on a duration of 0 or less it only shows a toast,
     * leaving totalDuration and the thumbnail strip unchanged.
     */
    private void loadThumbnails() {
        thumbProvider = new VideoFrameLoader(material.name);
        thumbProvider.loadMetadata(new VideoFrameLoader.LoadListener() {
            @Override
            public void onLoaded(VideoFrameLoader source) {
                int duration = thumbProvider.duration();
                if (duration <= 0) {
                    ToastUtil.show("缩略图获取失败");
                    return;
                }
                totalDuration = duration;
                // A ratio already taken from the media extra is kept; metadata is used only when
                // none was set.
                if (aspectRatio == 0) {
                    aspectRatio = thumbProvider.width() * 1F / thumbProvider.height();
                }
                buildThumbnails(duration);
            }
        });
    }

    /**
     * Results other than RESULT_OK are ignored in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CUT_AUDIO && data != null) {
            String cutAudioPath = data.getStringExtra("key_video_output_path");
            // The trimmed duration is read as an int extra and widened to long for the wave view.
            long trimmedDuration = data.getIntExtra("key_video_output_path_duration", 0);
            File cutFile = new File(cutAudioPath);
            // Only an existing output file is adopted: material.name switches to it, then the
            // wave, thumbnails and player source are rebuilt from the new file.
            if (cutFile.exists()) {
                material.name = cutAudioPath;
                waveView.resetWithDuration(trimmedDuration);
                loadThumbnails();
                reloadSource();
            }
        } else if (requestCode == 200) {
            // Passes the saved video and the material res id back to whoever launched this editor,
            // then closes it.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("key-extra-material-res-id", materialResId);
            resultIntent.putExtra("key_saved_video", (Parcelable) data.getParcelableExtra("key_saved_video"));
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here finalizes the current segment so it is kept in material.parts rather than
        // lost when the app goes to the background.
        if (recording) {
            stopRecording();
            pausePlayback();
            updateButtons();
        } else if (player != null && player.isPlayWhenReady()) {
            pausePlayback();
        }
        // Keep-screen-on is only needed while recording and is dropped on every pause.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player, cancels the delayed control hide, recycles the placeholder and
        // frees the thumbnail loader and recorder.
        releasePlayer();

        playButton.removeCallbacks(hideControlsTask);
        defaultThumb.recycle();
        defaultThumb = null;
        if (thumbProvider != null) {
            thumbProvider.release();
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        // Drops every pending tick so no handler callback touches released views or the player
        // after destruction.
        getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Created once on first use on the calling thread; the mode check sends video and image
     * messages to separate branches, so a message id from the other mode is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    //视频部分
                    if (material.isValidType() && player != null) {
                        // The position is read once so the text and wave view update with the same
                        // value.
                        long current = player.getCurrentPosition();
                        switch (message.what) {
                            case MESSAGE_ID_PLAYBACK:
                                updateTimeText(current);
                                // While recording, the wave fills recorded bars up to the
                                // position; otherwise it only extends the playback mark.
                                if (recording) {
                                    waveView.fillWaveValues(current);
                                } else {
                                    waveView.updateMarkEnd(current);
                                }
                                // The loop continues only while the player is set to play;
                                // setPlayState(false) removes pending PLAYBACK messages, which
                                // ends it.
                                if (player.isPlayWhenReady()) {
                                    handler.sendEmptyMessageDelayed(MESSAGE_ID_PLAYBACK, 50);
                                }
                                break;
                            case MESSAGE_ID_PLAYBACK_PAUSED:
                                updateTimeText(current);
                                waveView.stopRecording(current);
                                break;
                            case MESSAGE_ID_FINISHED:
                                // Playback reached the end, so both the text and the wave are
                                // closed off at the full duration.
                                updateTimeText(totalDuration);
                                waveView.stopRecording(totalDuration);
                                break;
                            default:
                                break;
                        }
                    } else
                    //图片部分
                    if (!material.isValidType()) {
                        long currentDuration;
                        switch (message.what) {
                            case MESSAGE_ID_PHOTO_RECORDING:
                                if (!recording || currentPart == null) {
                                    break;
                                }
                                // order is used as the segment's start timestamp, so e.g. previous
                                // parts ending at 12000 plus 3000 ms elapsed gives 15000 on the
                                // timeline.
                                currentDuration = currentPart.start + (SystemClock.elapsedRealtime() - currentPart.order);
                                updateTimeText(currentDuration);
                                waveView.fillWaveValues(currentDuration);

                                //达到最大时长时停止录音并合成
                                if (currentDuration >= 100000L) {
                                    removeMessages(MESSAGE_ID_PHOTO_RECORDING);
                                    editState = EDIT_STATE_RECORDING;
                                    onRecordClick();
                                    exportImageAudio();
                                } else {
                                    handler.sendEmptyMessageDelayed(MESSAGE_ID_PHOTO_RECORDING, 50);
                                }
                                break;
                            case MESSAGE_ID_RECORDING:
                                // arg1 carries the just-stored segment's end time; the display is
                                // clamped to 100000.
                                currentDuration = message.arg1;
                                if (currentDuration > 100000) {
                                    currentDuration = 100000;
                                }
                                updateTimeText(currentDuration);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
        }
        return handler;
    }

    private void releasePlayer() {
        // Nulling the field makes later calls take their player == null early returns.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Begins one segment. Video mode needs the player; a new part starts at the current position
     * with a fresh segment file from DubbingFiles.newSegmentPath().
     */
    private void startRecording() {
        if (material.isValidType()) { //视频
            if (player == null) {
                return;
            }
            recording = true;
            long current = player.getCurrentPosition();
            playOffset = playOffset + current;
            currentPart = new DubbingPart();
            currentPart.path = DubbingFiles.newSegmentPath();
            currentPart.start = current;

            waveView.startRecording(current);
            // The video plays muted while recording; stopRecording restores volume 1.
            player.setVolume(0);

            // Starts playback if paused so the video advances while the voice is recorded, and
            // hides the play control.
            if (!player.isPlaying()) {
                setPlayState(true);
                showControls(false);
            }
            int size = material.parts.size();
            long offset = current;
            // offset is the gap since the previous segment ended, e.g. last end 20000 and position
            // 25000 give 5000; with no earlier part it is the whole position.
            if (size > 0) {
                DubbingPart part = material.parts.get(size - 1);
                //适用于视频多次录音,断点之间的时间间隔。
                offset = current - part.end;
            }
            //录音时间 = SystemClock.elapsedRealtime() - offset;
            final long frameUs = SystemClock.elapsedRealtime() - offset;
            // The time source returns the single value computed above for the whole segment.
            recorder.start(currentPart.path, 1f, new Callbacks.TimeSource() {
                @Override
                public long getTimeUs() {
                    return frameUs;
                }
            });
            editState = EDIT_STATE_RECORDING;
        } else { //图片
            recording = true;
            // The image segment's start continues from the last part's end, so the timeline stays
            // contiguous, e.g. parts ending at 8000 make the next start at 8000.
            currentPart = new DubbingPart(SystemClock.elapsedRealtime());
            currentPart.path = DubbingFiles.newSegmentPath();

            currentPart.start = 0;
            int size = material.parts.size();
            if (size > 0) {
                DubbingPart part = material.parts.get(size - 1);
                currentPart.start = part.end;
            }
            waveView.startRecording(currentPart.start);

            recorder.start(currentPart.path, 1.0f, new Callbacks.TimeSource() {
                @Override
                public long getTimeUs() {
                    return 0;
                }
            });
            // Starts the 50 ms image tick that updates time and wave until stop or the cap.
            getHandler().sendEmptyMessageDelayed(MESSAGE_ID_PHOTO_RECORDING, 50);
            editState = EDIT_STATE_RECORDING;
        }
        // Cleared again in stopRecording and onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * No-op unless a segment is in progress. In video mode the stored duration runs from the
     * previous part's end, or 0, to the current position, not from this part's start.
     */
    private void stopRecording() {
        if (!recording || currentPart == null) {
            return;
        }
        if (material.isValidType()) { //视频
            recording = false;

            if (player.isPlaying()) {
                setPlayState(false);
            }
            long current = player.getCurrentPosition();
            waveView.stopRecording(current);
            player.setVolume(1);
            int size = material.parts.size();
            long prev = 0;
            if (size > 0) {
                DubbingPart part = material.parts.get(size - 1);
                prev = part.end;
            }
            long duration = current - prev; //0:30 - 0:20 = 10s
            // The recorder is stopped, and the state becomes PAUSED, only when it actually
            // started, but the part is stored either way.
            if (recorder.hasStarted()) {
                recorder.stop((int) duration);
                editState = EDIT_STATE_PAUSED;
            }
            currentPart.duration = duration;
            currentPart.end = current;
            material.parts.add(currentPart);
            currentPart = null;

            // Shows the play control with auto-dismiss behaviour now that recording has ended.
            showControls(true);
        } else { //图片
            if (recorder.hasStarted()) {
                recording = false;

                long now = SystemClock.elapsedRealtime();
                // Duration is wall-clock time since the segment's start timestamp, e.g. 4200 ms
                // later gives end = start + 4200.
                long duration = now - currentPart.order;
                recorder.stop((int) duration);
                currentPart.duration = duration;
                currentPart.end = currentPart.start + duration;
                getHandler().removeMessages(MESSAGE_ID_PHOTO_RECORDING);
                // Sends the final end time so the display shows where the segment closed.
                Message.obtain(getHandler(), MESSAGE_ID_RECORDING, (int) currentPart.end, 0, null).sendToTarget();
                waveView.stopRecording(currentPart.end);
                material.parts.add(currentPart);
                currentPart = null;

                editState = EDIT_STATE_PAUSED;
            }
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    //初始化视频播放器。
    private void initPlayer() {
        if (mSurface == null) {
            return;
        }
        if (player == null) {
            player = new DubPlayer(this);
            player.setRendererMode(C.VIDEO_SCALING_MODE_DEFAULT);
            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    // Fits the player wrapper like the image cover: ratio below 1 keeps the
                    // wrapper height and narrows it, otherwise full screen width with height
                    // derived, e.g. 1920x1080 on 1080 px gives height 607.
                    aspectRatio = width * 1f / height;
                    int height2 = playerWrapper.getHeight();
                    int width2 = DensityUtil.getScreenWidth();
                    if (aspectRatio < 1f) {
                        width2 = (int) (height2 * aspectRatio);
                    } else {
                        height2 = (int) (width2 / aspectRatio);
                    }
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playerWrapper.getLayoutParams();
                    layoutParams.width = width2;
                    layoutParams.height = height2;
                    playerWrapper.setLayoutParams(layoutParams);
                }

                @Override
                public void onRenderedFirstFrame() {
                }
            });
            player.addPlayerListener(new Player.DefaultEventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int state) {
                    switch (state) {
                        // State 4 is handled as playback end; other states are ignored.
                        case 4: { //播放结束
                            Handler handler = getHandler();
                            handler.removeMessages(MESSAGE_ID_PLAYBACK);
                            handler.removeMessages(MESSAGE_ID_PLAYBACK_PAUSED);
                            // Setting EXPORTING first makes onRecordClick stop and store the
                            // segment and mark FINISHED before the mix starts.
                            if (recording) { //正在录音时的状态，停止录音并合成音频。
                                editState = EDIT_STATE_EXPORTING;
                                onRecordClick();
                                exportMixedAudio();

                                handler.sendEmptyMessage(MESSAGE_ID_FINISHED);
                            } else {
                                // When not recording, playback rewinds to where the next recording
                                // would resume and restarts the position tick.
                                long seekPosition = 0; //寻址位置，默认为 0
                                if (material.parts.size() > 0) {
                                    seekPosition = material.parts.get(material.parts.size() - 1).end;
                                }
                                seekTo(seekPosition);
                                waveView.seek(seekPosition);
                                handler.sendEmptyMessage(MESSAGE_ID_PLAYBACK);
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Any playback error closes the editor after a toast.
                    ToastUtil.show("视频加载有误!");
                    DubbingEditorActivity.this.finish();
                }
            });

            // Plays the local file at material.name through a file data source.
            MediaSource mediaSource = new ExtractorMediaSource.Factory(new FileDataSourceFactory()).createMediaSource(Uri.fromFile(new File(material.name)));
            player.prepare(mediaSource);
        }
        seekTo(seekPosition);
        player.setVideoSurface(mSurface);
    }

    /**
     * Re-prepares the player after material.name changes; with no player yet, initPlayer will
     * later read the new path itself.
     */
    private void reloadSource() {
        if (player == null) {
            return;
        }
        MediaSource mediaSource = new ExtractorMediaSource.Factory(new FileDataSourceFactory()).createMediaSource(Uri.fromFile(new File(material.name)));
        player.prepare(mediaSource);
    }

    /**
     * Only acts with a surface and a paused player; volume stays 0 if a recording is active, and
     * the wave begins a playback mark at the current position.
     */
    private void resumePlayback() {
        if (mSurfaceHolder == null) {
            return;
        }
        if (player == null || player.isPlaying()) {
            return;
        }
        player.setVolume(recording ? 0 : 1);
        setPlayState(true);
        waveView.beginMark(player.getCurrentPosition());
        updateButtons();
    }

    /**
     * Only acts when the player is set to play; the wave is closed at the current position.
     */
    private void pausePlayback() {
        if (mSurfaceHolder == null) {
            return;
        }
        if (player == null || !player.isPlayWhenReady()) {
            return;
        }
        setPlayState(false);
        waveView.stopRecording(player.getCurrentPosition());
        updateButtons();
    }

    /**
     * Both tick types are removed before one is sent, so at most one PLAYBACK loop runs and a
     * pause gets exactly one PAUSED update.
     */
    private void setPlayState(boolean state) {
        if (player == null) {
            return;
        }
        player.setPlayWhenReady(state);
        Handler handler = getHandler();
        handler.removeMessages(MESSAGE_ID_PLAYBACK_PAUSED);
        handler.removeMessages(MESSAGE_ID_PLAYBACK);
        handler.sendEmptyMessage(state ? MESSAGE_ID_PLAYBACK : MESSAGE_ID_PLAYBACK_PAUSED);
    }

    /**
     * The player is sought only in video mode, but the time text updates in both modes.
     */
    private void seekTo(long position) {
        if (material.isValidType() && player != null) {
            player.seekTo(position);
        }
        updateTimeText(position);
    }

    /**
     * Written by surfaceDestroyed and read by initPlayer, so recreating the surface resumes at the
     * same frame.
     */
    private long seekPosition;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        mSurface = holder.getSurface();
        initPlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops playback and detaches the surface before it goes away, saving the position for
        // initPlayer.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.setVideoSurface((Surface) null);
            seekPosition = player.getCurrentPosition();
        }
        mSurfaceHolder = null;
        mSurface = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_cut:
                // Each cut gets a fresh output path; the trimmed file comes back through
                // onActivityResult.
                String cutOutputPath = DubbingFiles.newCutPath();
                DubbingCutActivity.start(this, material.name, false, cutOutputPath, REQUEST_CUT_AUDIO);
                break;
            case R.id.btn_del:
                // Playback is stopped first; deletion is then refused while recording or when the
                // wave has neither recorded bars nor a cut point.
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
                if (recording) {
                    return;
                }
                if (!waveView.hasRecordedBar() && !waveView.hasCutPoint()) {
                    return;
                }
                // When the wave view reports an undoable step, it is undone without a dialog and
                // the position returns to the last stored part's end.
                if (waveView.canUndo()) {
                    waveView.undo();
                    long start = 0;
                    int size = material.parts.size();
                    if (size > 0) {
                        start = material.parts.get(size - 1).end;
                    }
                    seekTo(start);
                    updateButtons();
                    updateVisibility();
                } else {
                    // Otherwise the last bar is highlighted while a confirmation asks; confirming
                    // removes the last part and seeks to its start, cancelling removes the
                    // highlight.
                    String message = "确认删除上一段音频？";
                    AlertDialogView.showDialog("删除", message, this, new AlertDialogView.AlertCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                long start = 0;
                                int size = material.parts.size();

                                if (size > 0) {
                                    DubbingPart removePart = material.parts.get(size - 1);
                                    start = removePart.start;
                                    material.parts.remove(removePart);
                                }
                                if (player != null && player.isPlaying()) {
                                    setPlayState(false);
                                }
                                seekTo(start);

                                editState = EDIT_STATE_PAUSED;
                                waveView.deleteLastRecording();
                                updateButtons();
                                updateVisibility();
                            } else {
                                waveView.deselectLastBar();
                            }
                        }
                    }, true);
                    waveView.selectLastBar();
                }
                break;
            case R.id.btn_next:
                // Next exports through the mode-specific path.
                if (material.isValidType()) {
                    exportMixedAudio();
                } else {
                    exportImageAudio();
                }
                break;
            case R.id.btn_record:
                onRecordClick();
                break;
            case R.id.ivPlay: //播放控制
                // The play button is only shown in video mode, where the player is expected to
                // exist.
                if (player.isPlaying()) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
                showControls(false);
                break;
            case R.id.surface_container:
                // Tapping the video while not recording shows the control and hides it again after
                // 3000 ms.
                if (!recording) { //非录音状态下，显示播放控制按钮。
                    showControls(true);
                    playButton.removeCallbacks(hideControlsTask);
                    playButton.postDelayed(hideControlsTask, 3000);
                }
                break;
        }
    }

    /**
     * Also cancelled in onDestroy so it can't run after teardown.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            showControls(false);
        }
    };

    @Override
    public void onBackPressed() {
        // A running recording is stored first; stopRecording returns at once when nothing is
        // recording, so plain playback only refreshes the UI.
        if (recording || (player != null && player.isPlaying())) {
            stopRecording();
            updateButtons();
            updateVisibility();
        }
        boolean consumed = false;
        // With stored parts the back press is consumed by a discard confirmation; with none the
        // default back behaviour runs.
        if (material.parts.size() > 0) {
            consumed = true;
            new ConfirmDialog.Builder(this, "提示",
                    "你要放弃配音吗？")
                    .setConfirmButton("放弃", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).setCancelButton("继续编辑", null).show();
        }
        if (!consumed) {
            super.onBackPressed();
        }
    }

    //点击完成按钮时合成音视频。
    private void exportMixedAudio() {
        // This blocks a second export while one is running and logs the call stack. The flag is
        // cleared in onCompleted and onError.
        if (composing) {
            AppLogReporter.reportAppRuntimeLog("zy_god_dubbing", DebugLog.getStackTraceString(new Throwable()));
            return;
        }
        // Nothing to mix without any stored part.
        if (material.parts.size() == 0) {
            return;
        }
        composing = true;
        // Playback is paused before mixing so the tick loop stops.
        setPlayState(false);
        final LoadingHud hud = LoadingHud.createSpinner(this, "正在合成中").show();
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The intermediate WAV path is videoPath with its last three characters replaced,
                // e.g. "dub.aac" becomes "dub.wav".
                String audioPath = material.videoPath.substring(0, material.videoPath.length() - 3)
                        + "wav";
                // Several parts are first joined into contact.wav using a list file mux.txt; a
                // single part is padded directly.
                if (material.parts.size() > 1) {
                    List<String> paths = new ArrayList<>();
                    for (DubbingPart part : material.parts) {
                        paths.add(part.path);
                    }
                    String contactPath = new File(DubbingFiles.getOutputDir(), "contact.wav").getAbsolutePath();
                    FFmpegMainCaller.concatMedia(new ArrayList<>(paths), contactPath, DubbingFiles.getOutputDir().getAbsolutePath() + "/mux.txt");
                    // Padding length is the video duration in ms scaled by 44100/1000, matching
                    // the recorder's 44100 setting, e.g. 30000 ms gives 1,323,000.
                    FFmpegMainCaller.padAudio(contactPath, audioPath, (int) (player.getDuration() * 44100L / 1000f));
                } else if (material.parts.size() == 1) {
                    DubbingPart part = material.parts.get(0);
                    FFmpegMainCaller.padAudio(part.path,
                            audioPath, (int) (player.getDuration() * 44100L / 1000f));
                }

                // The WAV is encoded into videoPath, then type 1 adds it as an audio track and
                // type 2 merges it with the source into audioPath; other types skip this step.
                FFmpegMainCaller.wavToAac(audioPath, material.videoPath);
                if (material.type == 1) {
                    FFmpegMainCaller.addAudioTrack(material.name, material.videoPath, material.audioPath);
                } else if (material.type == 2) {
                    FFmpegMainCaller.mergeAVSource(material.name, material.videoPath, material.audioPath, -1f, false);
                }
                subscriber.onNext(material.videoPath);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {
                    // The loading spinner is dismissed in onNext, not here; this only reopens
                    // exporting.
                    composing = false;
                }

                @Override
                public void onError(Throwable e) {
                    hud.dismiss();
                    composing = false;
                    ToastUtil.show("合成失败");
                }

                @Override
                public void onNext(String audioPath) {
                    hud.dismiss();
                    if (material.isValidType() && player != null) {
                        // Video duration is taken from the player before the preview opens.
                        material.duration = player.getDuration();
                    }
                    DubbingPreviewActivity.start(DubbingEditorActivity.this, material, waveView.getWaveData());
                }
            });
    }

    //拼接图片的各段录音并进入预览。
    private void exportImageAudio() {
        // Same guard as the video export: a call during a running export is logged and dropped.
        if (composing) {
            AppLogReporter.reportAppRuntimeLog("zy_god_dubbing", DebugLog.getStackTraceString(new Throwable()));
            return;
        }
        if (material.parts.size() == 0) {
            return;
        }
        composing = true;
        final LoadingHud hud = LoadingHud.createSpinner(this, "正在合成中").show();
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                int size = material.parts.size();
                // The image result lasts until the last part's end.
                material.duration = material.parts.get(size - 1).end;
                material.videoPath = new File(DubbingFiles.getOutputDir(), "image_audio.wav").getAbsolutePath();
                // Several parts are concatenated into image_audio.wav; a single part's own file
                // becomes the result without copying.
                if (size > 1) {
                    List<String> paths = new ArrayList<>();
                    for (DubbingPart part : material.parts) {
                        paths.add(part.path);
                    }
                    FFmpegMainCaller.concatMedia(new ArrayList<>(paths), material.videoPath,
                            DubbingFiles.getOutputDir().getAbsolutePath() + "/mux.txt");
                } else {
                    DubbingPart part = material.parts.get(0);
                    material.videoPath = part.path;
                }
                subscriber.onNext(material.videoPath);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {
                    composing = false;
                }

                @Override
                public void onError(Throwable e) {
                    hud.dismiss();
                    composing = false;
                    ToastUtil.show("合成失败");
                }

                @Override
                public void onNext(String audioPath) {
                    hud.dismiss();
                    // No player exists in image mode, so duration keeps the value set from the
                    // last part's end.
                    if (material.isValidType() && player != null) {
                        material.duration = player.getDuration();
                    }
                    DubbingPreviewActivity.start(DubbingEditorActivity.this, material, waveView.getWaveData());
                }
            });
    }

    /**
     * Dispatches by editState, then refreshes the UI in both directions so buttons match the new
     * state.
     */
    private void onRecordClick() {
        if (editState == EDIT_STATE_EMPTY) {
            startRecording();
        } else if (editState == EDIT_STATE_RECORDING) {
            stopRecording();
        } else if (editState == EDIT_STATE_PAUSED) {
            startRecording();
        } else if (editState == EDIT_STATE_EXPORTING) {
            stopRecording();
            editState = EDIT_STATE_FINISHED;
        } else {
            exportMixedAudio();
        }
        updateVisibility();
        updateButtons();
    }

    /**
     * Recomputes every button: Next appears only after recording has produced bars and is not
     * running; delete and cut exclude each other; cut is offered only in video mode with no bars
     * and no cut point.
     */
    private void updateButtons() {
        boolean playing = player != null && player.isPlaying();
        int recordCount = material.parts.size();
        boolean hasRecord = waveView.hasRecordedBar();
        boolean hasCutPoint = waveView.hasCutPoint();
        nextButton.setVisibility(!recording && hasRecord ? View.VISIBLE : View.GONE);
        boolean isVideo = material.isValidType();
        // Index 1 of the compound drawables is the top drawable; its level switches the record
        // icon (1 idle, 2 recording, 3 finished).
        Drawable[] sightAndRecord = recordButton.getCompoundDrawables();
        if (hasRecord) {
            cutButton.setVisibility(View.GONE);
            deleteButton.setVisibility(recording ? View.GONE : View.VISIBLE);
        } else if (hasCutPoint) {
            cutButton.setVisibility(View.GONE);
            deleteButton.setVisibility(recording || playing ? View.GONE : View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
            cutButton.setVisibility(!isVideo || recording ? View.GONE : View.VISIBLE);
        }

        if (recordCount > 0) {
            // Once FINISHED the record button reads done and a click exports.
            if (editState == EDIT_STATE_FINISHED) {
                recordButton.setText("完成");
                sightAndRecord[1].setLevel(3); //top drawable
            } else {
                recordButton.setText(recording ? "点击暂停" : "继续录音");
                sightAndRecord[1].setLevel(recording ? 2 : 1);
            }
        } else {
            recordButton.setText(recording ? "点击暂停" : "点击录音");
            sightAndRecord[1].setLevel(recording ? 2 : 1);
            // With no parts left the state follows the recording flag alone, so the next click
            // starts fresh.
            editState = recording ? EDIT_STATE_RECORDING : EDIT_STATE_EMPTY;
        }
    }

    /**
     * With autoDismiss the control fades in over 500 ms if not already visible; without it the
     * control is hidden while recording or playing and shown otherwise.
     */
    private void showControls(boolean autoDismiss) {
        if (playButton == null || player == null) {
            return;
        }
        boolean playing = player.isPlaying();
        playButton.setSelected(!playing);
        if (autoDismiss) {
            if (playButton.getVisibility() != View.VISIBLE) {
                AlphaAnimation alpha = new AlphaAnimation(0, 1);
                alpha.setDuration(500);
                playButton.setVisibility(View.VISIBLE);
                playButton.startAnimation(alpha);
            }
        } else {
            if (recording || playing) {
                playButton.clearAnimation();
                playButton.setVisibility(View.INVISIBLE);
            } else {
                playButton.clearAnimation();
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Video mode shows the timer once the position leaves 0 or playback runs; image mode shows it
     * once any part exists or one is recording. Back is hidden during recording.
     */
    private void updateVisibility() {
        if (recordTimeText == null) {
            return;
        }

        boolean showRecordTime = false;
        if (material.isValidType()) {
            if (player != null) {
                showRecordTime = !(player.getCurrentPosition() == 0 && !player.isPlayWhenReady());
            }
        } else {
            showRecordTime = material.parts.size() > 0 || currentPart != null;
        }
        contentView.setVisibility(showRecordTime ? View.GONE : View.VISIBLE);
        recordTimeIndicator.setVisibility(showRecordTime ? View.VISIBLE : View.GONE);
        backButton.setVisibility(recording ? View.GONE : View.VISIBLE);
    }

    /**
     * Video mode shows current and total seconds as a range, image mode only the elapsed seconds;
     * visibility is refreshed on every update.
     */
    private void updateTimeText(long time) {
        if (recordTimeText == null) {
            return;
        }
        String formatted;
        if (material.isValidType()) {
            formatted = TimeFormatter.formatRange(toSeconds(time), toSeconds(totalDuration));
        } else {
            formatted = TimeFormatter.format(toSeconds(time));
        }
        recordTimeText.setText(formatted);
        updateVisibility();
    }

    /**
     * Stores the recorder's reported time in playOffset.
     */
    @Override
    public void onTime(long timeUs) {
        playOffset = timeUs;
    }

    /**
     * Each volume level reported by the recorder becomes one sample in the wave view.
     */
    @Override
    public void onVolume(int value) {
        waveView.addSampleValue(value);
    }

    /**
     * The strip spans screen width minus 13 dp per side, in cells 45 dp high; the count rounds up,
     * e.g. 1000 px with 135 px cells gives 8.
     */
    private void buildThumbnails(int duration) {
        int totalThumbSize = DensityUtil.getScreenWidth() - DensityUtil.dpToPx(13) * 2;
        int thumbHeight = DensityUtil.dpToPx(45);
        int thumbWidth = (int) (thumbHeight * aspectRatio);
        int thumbCount = totalThumbSize / thumbWidth + (totalThumbSize % thumbWidth != 0 ? 1 : 0);
        int thumbDuration = (int) (totalDuration / thumbCount);
        List<ThumbItem> values = new ArrayList<>();
        for (int i = 0; i < thumbCount; i++) {
            values.add(new ThumbItem(i * thumbDuration, 1));
        }
        // Truncation can leave a remainder, e.g. 60001 ms over 8 cells gives 7500 each, remainder
        // 1, adding one extra item with fraction 1/7500.
        int remain = duration % thumbDuration;
        if (remain > 0) {
            values.add(new ThumbItem(thumbCount * thumbDuration, remain * 1f / thumbDuration));
        }
        thumbRecyclerView.setLayoutManager(new ThumbLayoutManager(this));
        ThumbAdapter adapter = new ThumbAdapter(values);
        adapter.bindToRecyclerView(thumbRecyclerView);
        adapter.setUpFetchEnable(false);
        adapter.setEnableLoadMore(false);
        thumbRecyclerView.setAdapter(adapter);
        // The first value of calcBars' pair becomes the recorder's volume interval.
        Pair intervalInfo = waveView.calcBars(totalDuration, totalThumbSize);
        recorder.setVolumeInterval(((Long) intervalInfo.first).intValue());
    }

    private void initDefaultThumbnail() {
        // Image mode uses the fixed 100000 ms timeline and the full screen width when sizing the
        // wave bars.
        totalDuration = 100000L;
        Pair intervalInfo = waveView.calcBars(-1, DensityUtil.getScreenWidth());
        recorder.setVolumeInterval(((Long) intervalInfo.first).intValue());
    }

    /**
     * Rounds milliseconds to whole seconds, with exactly half rounding down: 1500 gives 1, 1501
     * gives 2, 2700 gives 3.
     */
    private int toSeconds(long us) {
        float value = us / 1000f;
        int seconds = (int) value;
        float remainder = value % 1f;
        if (remainder > 0.5) {
            seconds = (int) (value + 1);
        }
        return seconds;
    }

    /**
     * offset is the frame time in ms for one thumbnail cell; fraction is the share of a full
     * cell's duration it covers.
     */
    class ThumbItem {
        int offset;
        float fraction;

        public ThumbItem(int offset, float fraction) {
            this.offset = offset;
            this.fraction = fraction;
        }
    }

    class ThumbLayoutManager extends LinearLayoutManager {

        public ThumbLayoutManager(Context context) {
            super(context, LinearLayoutManager.HORIZONTAL, false);
        }

        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            return super.scrollHorizontallyBy(dx, recycler, state);
        }

        @Override
        public void startSmoothScroll(RecyclerView.SmoothScroller smoothScroller) {
            super.startSmoothScroll(smoothScroller);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // Smooth scrolls go through ThumbSmoothScroller so its speed and centring apply.
            RecyclerView.SmoothScroller smoothScroller = new ThumbSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    class ThumbSmoothScroller extends LinearSmoothScroller {

        public ThumbSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Speed comes from the activity's scrollSpeed field rather than the display metrics.
            return scrollSpeed;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return ((ThumbLayoutManager) getLayoutManager()).computeScrollVectorForPosition(targetPosition);
        }

        //让目标项居中
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Centres the view in the box, e.g. box 0..1000 and view 100..200 gives 500 − 150 =
            // 350.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        public int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }
    }

    class ThumbAdapter extends BaseQuickAdapter<ThumbItem, ThumbAdapter.ThumbViewHolder> {

        public ThumbAdapter(List<ThumbItem> offsets) {
            // Each item is inflated from the video cut thumbnail layout.
            super(R.layout.view_video_cut_thumb, offsets);
        }

        @Override
        public void convert(ThumbViewHolder helper, ThumbItem item) {
            ThumbViewHolder viewHolder = (ThumbViewHolder) helper;
            bindHolder(viewHolder, (ThumbItem) item);
        }

        protected void bindHolder(ThumbViewHolder viewHolder, ThumbItem item) {
            viewHolder.bindData(item);
        }

        class ThumbViewHolder extends BaseViewHolder {
            private WebImageView thumbImage;
            private int thumbIndex = -1;
            private VideoFrameLoader.FrameRequest thumbTask;

            public ThumbViewHolder(View itemView) {
                super(itemView);
                thumbImage = (WebImageView) itemView.findViewById(R.id.thumbImageView);
            }

            /**
             * A reused holder switching to a different offset cancels its previous frame request
             * and shows the placeholder, so a late frame from the old cell doesn't appear.
             */
            public void bindData(final ThumbItem item) {
                if (-1 != thumbIndex && item.offset != thumbIndex) {
                    if (thumbTask != null) {
                        thumbTask.cancel();
                    }
                    thumbImage.setImageBitmap(defaultThumb);
                }
                thumbIndex = item.offset;
                FrameLayout.LayoutParams thumbParams;
                // A cached frame is shown at its own width; otherwise the placeholder is shown and
                // a frame is requested at 45 dp height times aspectRatio.
                if (thumbCache.get(thumbIndex) != null) {
                    Bitmap bitmap = thumbCache.get(thumbIndex);
                    thumbImage.setImageBitmap(bitmap);
                    thumbParams = new FrameLayout.LayoutParams(bitmap.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
                    thumbImage.setLayoutParams(thumbParams);
                } else {
                    thumbImage.setImageBitmap(defaultThumb);
                    int thumbHeight = DensityUtil.dpToPx(45);
                    int thumbWidth = (int) (thumbHeight * aspectRatio);
                    thumbTask = thumbProvider.requestFrame(thumbIndex, thumbWidth, new VideoFrameLoader.FrameCallback() {
                        @Override
                        public void onFrame(int frameIndex, Bitmap indexed, Bitmap actual) {
                            if (indexed != null) {
                                // Only non-null frames are cached, keyed by the captured item's
                                // offset; the image view is set to whatever arrives.
                                thumbCache.put(item.offset, indexed);
                            }
                            thumbImage.setImageBitmap(indexed);
                        }
                    });
                    thumbParams = new FrameLayout.LayoutParams(thumbWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    thumbImage.setLayoutParams(thumbParams);
                }
            }
        }
    }
}
