/*
 * Lets the user pick a segment of a local video, loops that segment in a preview, and then cuts it
 * to a file with FFmpeg, returning the output path and segment length to the caller.
 * checkArguments reads the paths, and initData wires the views and loads video metadata. The
 * player is built only once three things hold: metadata loaded, surface created and activity
 * resumed. A 100 ms handler loop keeps playback inside the selected range. The slide view's
 * callbacks update startTime and duration, and startCut runs cutVideo off the main thread before
 * setting the result and finishing.
 */
package cn.galbelor.zyspeed.ui.goddubbing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.LruCache;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.goddubbing.widget.DubbingCutSlideView;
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

import unnamed.BaseActivity;
import unnamed.DensityUtil;
import unnamed.DubPlayer;
import unnamed.LoadingHud;
import unnamed.ToastUtil;
import unnamed.VideoFrameLoader;

public class DubbingCutActivity extends BaseActivity implements SurfaceHolder.Callback,DubbingCutSlideView.SlideListener {

    /**
     * Message id for the polling loop that keeps playback inside the selected range.
     */
    private static final int MSG_UPDATE_PLAY = 1;
    /**
     * Videos shorter than this are rejected by updateDuration: any duration up to 3499 ms hides
     * the finish button.
     */
    private static final int MIN_DURATION = 3500;//ms
    /**
     * startCut allows up to 499 ms over this, so a selection of 100400 ms is still accepted.
     */
    private static final int MAX_DURATION = 100000;//ms
    private String videoPath;
    private PlayAspectRatioFrameLayout playerWrapper;
    private RecyclerView thumbRecyclerView;
    private DubbingCutSlideView cutSlideView;
    private VideoFrameLoader thumbLoader;
    private ThumbAdapter thumbAdapter;
    private int thumbWidth;
    private LoadingHud progressDialog;
    private Bitmap defaultThumb;
    private boolean needCompress;
    private String outputPath;
    /**
     * Holds at most 10 thumbnail bitmaps, keyed by frame time in milliseconds and shared by all
     * view holders.
     */
    private LruCache<Integer, Bitmap> thumbCache = new LruCache(10);
    private View ivBack;
    private int startTime;//开始的位置的时间点
    private int startOffset;
    private int selectStart;//当次选择的开始时间值 （手动拖动）
    /**
     * Starts as the whole video length from the metadata, then becomes the selected length; it is
     * used as the loop end offset, the cut length, the progress denominator and the returned
     * duration.
     */
    private int duration;
    private TextView tipView;
    private TextView durationView;
    private Pair<Float, Float> volumePair;
    private View finishButton;
    /**
     * Last width/height ratio applied to playerWrapper, so the layout is only changed when the
     * ratio really changes.
     */
    private float aspectRatio;
    /**
     * Set once metadata gives a positive duration; this is one of the three gates checked by
     * initPlayer.
     */
    private boolean durationReady = false;
    private DubPlayer player;//显示裁剪视频
    private boolean mResumed;
    private Surface mSurface;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Captured when the surface is destroyed, so a recreated player resumes from the same point.
     */
    private long savedPosition;//恢复位置
    /**
     * Position seen on the previous tick; if the position has not moved, playback is treated as
     * stalled and restarted.
     */
    private long lastPosition;//上一次进度点

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every 100 ms, seek back to startTime once the position reaches startTime + duration
            // or stops moving. For example, with startTime 2000 and duration 5000, a position of
            // 7000 jumps back to 2000.
            if (msg.what == MSG_UPDATE_PLAY) {
                if (player != null) {
                    long currentPosition = player.getCurrentPosition();
                    if (currentPosition > 0
                            && (currentPosition >= startTime + duration
                            || lastPosition == currentPosition)) {
                        player.seekTo(startTime);
                        player.setPlayWhenReady(true);
                    }
                    lastPosition = currentPosition;
                    // Reposts only while a player exists, so releasePlayer ends the loop; callers
                    // must post the first message themselves.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY, 100);
                }
            }
        }
    };


    /**
     * @param videoPath        srcVideo 路径
     * @param needCompress     是否压缩
     * @param videoOutputPath  输出视频路径
     */
    public static void start(Activity context, String videoPath, boolean needCompress, String videoOutputPath
            , int outRequestCode) {
        // These extra keys must match the ones read in checkArguments.
        Intent intent = new Intent(context, DubbingCutActivity.class);
        intent.putExtra("key_video_path", videoPath);
        intent.putExtra("key_need_compress", needCompress);
        intent.putExtra("key_video_output_path", videoOutputPath);
        context.startActivityForResult(intent, outRequestCode);
    }


    @Override
    public boolean isImmersiveSupported() {
        return false;
    }

    @Override
    public boolean checkArguments(Bundle args) {
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("key_video_path");
        outputPath = intent.getStringExtra("key_video_output_path");
        needCompress = intent.getBooleanExtra("key_need_compress", false);
        float volume1 = intent.getFloatExtra("key_video_volume_1", -1);
        float volume2 = intent.getFloatExtra("key_video_volume_2", -1);
        // Volumes are kept only when both lie in [0, 1]; the -1 default marks an absent extra.
        if (volume1 >= 0 && volume2 >= 0 && volume1 <= 1 && volume2 <= 1) {
            volumePair = new Pair<>(volume1, volume2);
        }

        // Placeholder thumbnail used by the adapter until a frame arrives; it is recycled in
        // onDestroy.
        defaultThumb = BitmapFactory.decodeResource(getResources(), R.drawable.img_cut_video_thumb_default);

        // Returning false reports invalid arguments to the base activity.
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(outputPath)) {
            ToastUtil.show("数据错误");
            return false;
        }

        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dubbing_cut;
    }

    @Override
    public void initData() {
        playerWrapper = (PlayAspectRatioFrameLayout) findViewById(R.id.textureViewWrapper);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_surface);
        surfaceView.getHolder().addCallback(this);
        thumbRecyclerView = (RecyclerView) findViewById(R.id.thumbRecyclerView);
        ivBack = findViewById(R.id.btn_close);
        cutSlideView = (DubbingCutSlideView) findViewById(R.id.cutVideoSlideView);
        //拦截点击事件
        cutSlideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        thumbLoader = new VideoFrameLoader(videoPath);
        // Metadata loads asynchronously; the slide view gets its listener and initial state only
        // after a positive duration is known, so slide callbacks never see an unloaded video.
        thumbLoader.loadMetadata(new VideoFrameLoader.LoadListener() {
            @Override
            public void onLoaded(VideoFrameLoader loader) {
                int videoDuration = thumbLoader.duration();
                if (videoDuration > 0) { //缩略图 加载完毕之后才设置初始状态
                    cutSlideView.setOnMoveEndListener(DubbingCutActivity.this);
                    cutSlideView.setInitStateBy(videoDuration);
                    duration = videoDuration;
                    durationReady = true;
                    // One of the three places that may start the player; whichever trigger comes
                    // last actually builds it.
                    initPlayer();
                    updateDuration(duration);
                } else {
                    ToastUtil.show("缩略图获取失败");
                }
            }
        });

        // Created once and reused across cut attempts; cutVideo reports progress into it.
        progressDialog = LoadingHud.createPieProgress(DubbingCutActivity.this, "正在裁剪");
        finishButton = findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCut();
            }
        });

        tipView = (TextView) findViewById(R.id.tv_tip);
        String tipMax = "配音最长不能超过100s";
        SpannableString spannableString = new SpannableString(tipMax);
        // Colors characters 8 to 10 of the tip, which is the number "100".
        spannableString.setSpan(new CharacterStyle() {
            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setUnderlineText(false); //去掉下划线
                tp.setColor(0xFFFB3958);
            }
        }, 8, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tipView.setText(spannableString);

        durationView = (TextView) findViewById(R.id.tv_current_duration);
    }


    private void startCut() {
        // With a duration of 100400 ms the cut goes ahead; with 100600 ms it is refused.
        if (duration > MAX_DURATION + 499) {
            ToastUtil.show("配音最长不能超过100s");
            return;
        }
        progressDialog.show();
        if (player != null) {
            // Stop the loop first, or the polling handler would restart playback while the cut
            // runs.
            mHandler.removeMessages(MSG_UPDATE_PLAY);
            player.setPlayWhenReady(false);
        }
        // cutVideo blocks on an io thread, and the results are delivered on the main thread. In
        // RxJava 1, an exception thrown inside call reaches onError.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                subscriber.onStart();
                cutVideo();
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        // The activity may have been closed while FFmpeg was running; touching the
                        // dialog or the result then is skipped.
                        if (isDestroyedOrFinishing()) {
                            return;
                        }
                        progressDialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("key_video_output_path", outputPath);
                        // Returns the selected length in milliseconds, not the source length.
                        intent.putExtra("key_video_output_path_duration", duration);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isDestroyedOrFinishing()) {
                            return;
                        }
                        progressDialog.dismiss();
                        ToastUtil.show("裁剪失败");
                        // Playback and the loop restart only if the activity is still in the
                        // foreground.
                        if (player != null && mResumed) {
                            player.setPlayWhenReady(true);
                            mHandler.removeMessages(MSG_UPDATE_PLAY);
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY, 100);
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                });
    }


    private void initPlayer() {
        // Called from onLoaded, surfaceCreated and onResume; it does nothing until all three
        // conditions hold.
        if (!durationReady || mSurface == null || !mResumed) return;
        // The player is null on first start and again after surfaceDestroyed has released it.
        if (player == null) {

            player = new DubPlayer(this);
            player.setScaleMode(C.VIDEO_SCALING_MODE_DEFAULT);
            player.setSurface(mSurface);
            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    mVideoWidth = width;
                    mVideoHeight = height;
                    float aspectRatio = width * 1.0f / height;
                    if (aspectRatio != DubbingCutActivity.this.aspectRatio) {
                        DubbingCutActivity.this.aspectRatio = aspectRatio;
                        int containerHeight = playerWrapper.getHeight();
                        int containerWidth = DensityUtil.getScreenWidth();
                        // Portrait videos keep the wrapper height and shrink the width; otherwise
                        // the screen width is kept and the height is derived. For example,
                        // 1920x1080 on a 1080-pixel-wide screen gives 1080x607, and 720x1280 in an
                        // 800-pixel-high wrapper gives 450x800.
                        if (aspectRatio < 1) {
                            containerWidth = (int) (containerHeight * aspectRatio);
                        } else {
                            containerHeight = (int) (containerWidth / aspectRatio);
                        }
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playerWrapper.getLayoutParams();
                        layoutParams.width = containerWidth;
                        layoutParams.height = containerHeight;
                        playerWrapper.setLayoutParams(layoutParams);
                    }
                }

                @Override
                public void onRenderedFirstFrame() {

                }
            });
            // Any playback error closes the screen after releasing the player.
            player.addEventListener(new Player.DefaultEventListener() {
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    ToastUtil.show("视频加载有误!");
                    releasePlayer();
                    finish();
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }
            });
            MediaSource mediaSource = new ExtractorMediaSource.Factory(new FileDataSourceFactory()).createMediaSource(Uri.fromFile(new File(videoPath)));
            player.prepare(mediaSource);
            // savedPosition is 0 on first start and the pre-destruction position after the surface
            // is recreated.
            player.seekTo(savedPosition);
            player.setPlayWhenReady(true);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY, 100);
        } else {
            // The existing player is reused, for example after onPause without a surface loss; it
            // only needs to seek and resume.
            player.seekTo(savedPosition);
            player.setPlayWhenReady(true);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY, 100);
        }
    }

    private void updateDuration(int duration) {
        // Values below MIN_DURATION also replace the tip text, so the length-limit message is not
        // restored later.
        if (duration <= MIN_DURATION - 1) {
            tipView.setText("视频长度过短无法裁剪");
            finishButton.setVisibility(View.GONE);
        } else {
            finishButton.setVisibility(View.VISIBLE);
        }
        // The tip shows for both too-long and too-short videos.
        if (duration > MAX_DURATION || duration <= MIN_DURATION - 1) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
        float durationS = duration / 1000f;
        // Rounds to whole seconds only when the fraction is strictly above 0.5: 12600 ms shows 13
        // s, and 12500 ms shows 12 s.
        int realDuration = (int) (durationS % 1 > 0.5 ? durationS + 1 : durationS);
        durationView.setText("当前时长:" + realDuration + "s");
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        initPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        // Pausing also stops the loop, since it would otherwise call setPlayWhenReady(true) in the
        // background.
        if (player != null) {
            player.setPlayWhenReady(false);
            mHandler.removeMessages(MSG_UPDATE_PLAY);
        }
    }

    private void cutVideo() {
        File file = new File(outputPath);
        // Any existing output file is removed before FFmpeg writes a new one.
        file.delete();
        FFmpegMainCaller mainCaller = new FFmpegMainCaller();
        mainCaller.setFFMpegCallback(new FFmpegMainCaller.FFMpegCallback() {
            @Override
            public void onFrame(final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // FFmpeg progress is scaled against the segment duration and capped at 99,
                        // so the dialog never shows 100 before completion is signalled.
                        int realProgress = progress * 100 / duration;
                        if (realProgress >= 100) {
                            realProgress = 99;
                        }
                        progressDialog.setProgress(realProgress);
                    }
                });
            }
        });
        // Target length in pixels for the shorter side of the encoded video.
        int intThreshold = (int) (540 * 1f);

        // width and height swap when the preview is turned by 90 or 270 degrees
        int rotationRemainder = (int) playerWrapper.getRotation() % 180;
        int intInputWidth = mVideoWidth;
        if (rotationRemainder != 0) {
            intInputWidth = mVideoHeight;
        }
        int intInputHeight = mVideoHeight;
        if (rotationRemainder != 0) {
            intInputHeight = mVideoWidth;
        }

        // encodeShape stays null when the shorter side is already 540 or less. Otherwise it is
        // scaled to 540: 1920x1080 becomes "960x540" and 720x1280 becomes "540x960". Odd sizes are
        // rounded down to even; for example, 1280x721 gives width 958. Square inputs take the
        // second branch.
        String encodeShape = null;
        if (intInputWidth > intInputHeight) {
            if (intInputHeight > intThreshold) {
                intInputWidth = (int) (intInputWidth * 540f / intInputHeight);
                intInputHeight = intThreshold;
                if (intInputWidth % 2 != 0) {
                    intInputWidth = intInputWidth - 1;
                }
                if (intInputHeight % 2 != 0) {
                    intInputHeight = intInputHeight - 1;
                }
                encodeShape = intInputWidth + "x" + intInputHeight;
            }
        } else {
            if (intInputWidth > intThreshold) {
                intInputHeight = intInputHeight * 540 / intInputWidth;
                intInputWidth = intThreshold;
                if (intInputHeight % 2 != 0) {
                    intInputHeight = intInputHeight - 1;
                }
                if (intInputWidth % 2 != 0) {
                    intInputWidth = intInputWidth - 1;
                }
                encodeShape = intInputWidth + "x" + intInputHeight;
            }
        }

        // The wrapper's rotation minus the source's own rotation, normalized into 0..359. For
        // example, wrapper 0 and source 90 give (0 - 90 + 360) % 360 = 270.
        int rotate = (int) (playerWrapper.getRotation() - thumbLoader.rotation() + 360f) % 360;

        // startTime and duration are in milliseconds, as reported by the slide view.
        mainCaller.cutVideo(videoPath, startTime, duration, rotate, encodeShape, outputPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader and the player both hold native or decoder resources and are released here.
        if (thumbLoader != null) thumbLoader.release();
        releasePlayer();
        defaultThumb.recycle();
        defaultThumb = null;
    }


    /******************************** slide **************************************/
    @Override
    public void onMoveEnd(int summarizeTime, int totalDuration) {
        // The slide view reports the new start and length when a drag ends, and playback restarts
        // from that start.
        this.selectStart = summarizeTime;
        startTime = selectStart + startOffset;
        duration = totalDuration;
        seekToStart();
    }

    @Override
    public void onMove(int curTime) {
        // curTime is shown as whole seconds exactly as the slide view reports it.
        durationView.setText("当前时长:" + curTime + "s");
    }

    @Override
    public void onWidthChanged(int width, long duration) {
        // The thumbnail strip is resized to the slide view's width, and the adapter is rebuilt for
        // that width.
        ViewGroup.LayoutParams layoutParams = thumbRecyclerView.getLayoutParams();
        layoutParams.width = width;
        thumbRecyclerView.setLayoutParams(layoutParams);
        // Each thumbnail keeps the video's aspect ratio at the strip's height.
        thumbWidth = (int) (thumbLoader.width() * 1.0f / thumbLoader.height() * thumbRecyclerView.getHeight());
        // One extra frame makes sure the strip is fully covered. For example, width 1000 with
        // thumbWidth 90 gives 12 frames, and duration 60000 then spaces them 5000 ms apart, from 0
        // to 55000.
        int frameCount = width / thumbWidth + 1;
        int interval = (int) (duration / frameCount);
        List<ThumbItem> thumbItems = new ArrayList<>();
        for (int i = 0; i < frameCount; i++) {
            ThumbItem item = new ThumbItem(i * interval, 1.0f);
            thumbItems.add(item);
        }
        thumbRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbAdapter = new ThumbAdapter(thumbItems);
        thumbAdapter.bindToRecyclerView(thumbRecyclerView);
        thumbAdapter.setUpFetchEnable(false);
        thumbAdapter.setEnableLoadMore(false);
        thumbRecyclerView.setAdapter(thumbAdapter);
    }

    /**
     * Jumps to the selected start and plays; the polling loop then keeps playback within the
     * range.
     */
    private void seekToStart() {
        if (player != null) {
            player.seekTo(startTime);
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is one of the three initPlayer gates.
        mSurface = holder.getSurface();
        initPlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // The player cannot outlive its surface, so the position is saved and the player released;
        // initPlayer rebuilds it when a new surface appears.
        if (player != null) {
            player.setPlayWhenReady(false);
            savedPosition = player.getCurrentPosition();
        }
        releasePlayer();
        mSurface = null;
    }

    /**
     * One thumbnail slot; time is the frame position in milliseconds requested from the loader.
     */
    class ThumbItem {
        int time;
        float scale;

        public ThumbItem(int time, float scale) {
            this.time = time;
            this.scale = scale;
        }
    }

    /**
     * Binding flows from convert through bindItem to ThumbViewHolder.bindFrame.
     */
    class ThumbAdapter extends BaseQuickAdapter<ThumbItem, ThumbAdapter.ThumbViewHolder> {

        public ThumbAdapter(List<ThumbItem> data) {
            super(R.layout.view_video_cut_thumb, data);
        }

        @Override
        public void convert(ThumbViewHolder helper, ThumbItem item) {
            bindItem(helper, item);
        }

        protected void bindItem(ThumbViewHolder thumbViewHolder, ThumbItem item) {
            thumbViewHolder.bindFrame(item);
        }

        class ThumbViewHolder extends BaseViewHolder {
            /**
             * -1 means the holder has not been bound yet.
             */
            private int currentTime = -1;
            private VideoFrameLoader.FrameRequest thumbTask;
            private WebImageView thumbView;

            public ThumbViewHolder(View itemView) {
                super(itemView);
                thumbView = (WebImageView) itemView.findViewById(R.id.thumbImageView);
            }

            public void bindFrame(final ThumbItem item) {
                // A recycled holder bound to a different time cancels its pending request and
                // shows the placeholder, so a stale frame does not linger.
                if (-1 != currentTime && item.time != currentTime) {
                    if (thumbTask != null) {
                        thumbTask.cancel();
                    }
                    thumbView.setImageBitmap(defaultThumb);
                }
                currentTime = item.time;

                // On a cache hit, the view width follows the cached bitmap; on a miss, a
                // placeholder sized to the current thumbWidth is shown while the frame loads.
                if (thumbCache.get(currentTime) != null) {
                    Bitmap bitmap = thumbCache.get(currentTime);
                    thumbView.setImageBitmap(bitmap);
                    thumbView.setLayoutParams(new FrameLayout.LayoutParams(bitmap.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    thumbView.setImageBitmap(defaultThumb);
                    // thumbWidth is read once, so the request and the layout use the same width
                    // even if onWidthChanged runs again.
                    final int width = thumbWidth;
                    thumbTask = thumbLoader.requestFrame(currentTime, width, new VideoFrameLoader.FrameCallback() {
                        @Override
                        public void onFrame(int timeMs, Bitmap bestFrame, Bitmap requestedFrame) {
                            // Only non-null frames are cached, keyed by the item's time.
                            if (null != bestFrame) {
                                thumbCache.put(item.time, bestFrame);
                            }
                            thumbView.setImageBitmap(bestFrame);
                        }
                    });
                    thumbView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }
    }
}
