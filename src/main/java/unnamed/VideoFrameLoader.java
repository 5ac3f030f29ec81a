/*
 * Reads video metadata and decodes frames at given times on a dedicated HandlerThread, then hands
 * results back on the main looper. loadMetadata() opens an FFmpeg retriever that stays in a field
 * for later frame extraction, falls back to the platform MediaMetadataRetriever for missing
 * values, and publishes them on the main thread before calling the LoadListener. Each frame
 * request travels as a message to the loader thread, is checked for cancellation between stages,
 * and comes back as a FrameResult to the main handler. release() must be called last: it waits for
 * the retriever to be freed on the loader thread, then quits that thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

import tv.danmaku.ijk.media.player.FFmpegMediaMetadataRetriever;

public class VideoFrameLoader {
    /**
     * The first code goes to mainHandler and the other two to loaderHandler.
     */
    private static final int MSG_FRAME_AVAILABLE = 101;
    private static final int MSG_REQUEST_FRAME = 200;
    private static final int MSG_REQUEST_PROVIDER = 201;

    private final String dataPath;
    /**
     * Created and used on the loader thread; null when opening the path failed, in which case
     * frames come back null.
     */
    private FFmpegMediaMetadataRetriever retriever;
    private LoadListener listener;

    /**
     * Written on the main thread once loading finishes; 0 before loading, and -1 for values that
     * could not be read.
     */
    private int durationMs;
    private int mVideoWidth;
    private int mVideoHeight;
    private int rotation;

    private HandlerThread loaderThread;
    private Handler loaderHandler;
    private Handler mainHandler;

    /**
     * Optional second frame source, read on the loader thread; volatile so a change made on
     * another thread is seen there.
     */
    private volatile FrameProvider frameProvider;

    /**
     * Starts the loader thread at once; it runs until release().
     */
    public VideoFrameLoader(String dataPath) {
        this.dataPath = dataPath;

        loaderThread = new HandlerThread("VideoFrameLoaderThread");
        loaderThread.start();

        // Messages are handled one at a time in arrival order, so a slow extraction delays every
        // request queued behind it.
        loaderHandler = new Handler(loaderThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_REQUEST_FRAME) {
                    FrameRequest request = (FrameRequest) msg.obj;
                    handleFrameRequest(request);
                } else if (msg.what == MSG_REQUEST_PROVIDER) {
                    FrameRequest request = (FrameRequest) msg.obj;
                    handleProviderRequest(request);
                }
                return true;
            }
        });

        mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_FRAME_AVAILABLE) {
                    FrameResult result = (FrameResult) msg.obj;
                    // Checked again on the main thread, so a request cancelled after decoding but
                    // before delivery never reaches its callback.
                    if (result.request.isCancelled()) {
                        return true;
                    }

                    // Notifies the client.
                    if (result.request.callback != null) {
                        result.request.callback.onFrame(result.request.time, result.frame, result.providerFrame);
                    }
                }

                return true;
            }
        });
    }

    /**
     * The work runs on the loader thread after any messages already queued; a frame request
     * handled before it finds no retriever and yields a null frame.
     */
    public void loadMetadata(LoadListener listener) {
        this.listener = listener;

        loaderHandler.post(new Runnable() {
            @Override
            public void run() {

                int duration = -1;
                int width = -1;
                int height = -1;
                int rotation = -1;

                // If the FFmpeg retriever cannot open the path, no fallback is tried and every
                // value stays -1.
                if (initRetriever()) { //init FFRetriever first
                    try {
                        // A value that fails to parse throws, which leaves it and every later one
                        // at -1; for example a bad rotate value leaves rotation at -1 and triggers
                        // the fallback below, which rereads all four.
                        duration = Integer.parseInt(retriever.extractMetadata("duration"));

                        width = Integer.parseInt(retriever.extractMetadata("video_width"));

                        height = Integer.parseInt(retriever.extractMetadata("video_height"));

                        rotation = Integer.parseInt(retriever.extractMetadata("rotate"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //use Android MediaMetaDataRetriever when failed
                    if (duration == -1 || width == -1 || height == -1 || rotation == -1) {
                        MediaMetadataRetriever retriever = null;
                        try {
                            retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(dataPath);

                            duration = Integer.parseInt(retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_DURATION));

                            width = Integer.parseInt(retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

                            height = Integer.parseInt(retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

                            rotation = Integer.parseInt(retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                        } catch (Exception e) {
                            //ignore
                        } finally {
                            // release() declares IOException on API 29 and later.
                            if (retriever != null) {
                                try {
                                    retriever.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // Copied into effectively final locals for the main-thread runnable; the fields
                // are written only there, so the getters are meaningful once onLoaded has fired.
                int finalDuration = duration;
                int finalWidth = width;
                int finalHeight = height;
                int finalRotation = rotation;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        durationMs = finalDuration;
                        mVideoWidth = finalWidth;
                        mVideoHeight = finalHeight;
                        VideoFrameLoader.this.rotation = finalRotation;
                        if (VideoFrameLoader.this.listener != null) {
                            VideoFrameLoader.this.listener.onLoaded(VideoFrameLoader.this);
                        }
                    }
                });
            }
        });
    }

    public int duration() {
        return durationMs;
    }

    public int width() {
        return mVideoWidth;
    }

    public int height() {
        return mVideoHeight;
    }

    public int rotation() {
        return rotation;
    }

    /**
     * On success the retriever stays open for extractFrame; on failure it is released and set to
     * null.
     */
    private boolean initRetriever() {
        try {
            retriever = new FFmpegMediaMetadataRetriever();
            retriever.setDataSource(dataPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (retriever != null) {
                retriever.release();
                retriever = null;
            }
            return false;
        }
    }

    public FrameRequest requestFrame(int time, int scaleWidth, FrameCallback callback) {
        return requestFrame(time, scaleWidth, false, callback);
    }

    /**
     * cancelPending drops requests still queued, whose callbacks then never fire; a request
     * already being handled on the loader thread still completes. The returned request can be
     * cancelled later.
     */
    public FrameRequest requestFrame(int time, int scaleWidth, boolean cancelPending, FrameCallback callback) {
        if (cancelPending) {
            // Removes all pending requests.
            loaderHandler.removeMessages(MSG_REQUEST_FRAME);
        }

        // Puts the request into background.
        FrameRequest request = new FrameRequest(time, scaleWidth, callback);
        Message msg = loaderHandler.obtainMessage(MSG_REQUEST_FRAME, request);
        loaderHandler.sendMessage(msg);
        return request;
    }

    private void handleFrameRequest(FrameRequest request) {
        // Rechecked after each slow step, so a cancelled request stops decoding and posts nothing.
        if (request.isCancelled()) {
            return;
        }

        Bitmap frame = extractFrame(request.time, request.scaleWidth);
        if (request.isCancelled()) {
            return;
        }

        // Fetched in the same pass so the callback gets both bitmaps together; either may be null.
        Bitmap providerFrame = fetchFromProvider(request.time, request.scaleWidth);
        if (request.isCancelled()) {
            return;
        }

        // Notifies the client.
        FrameResult result = new FrameResult(request, frame, providerFrame);
        Message msg = mainHandler.obtainMessage(MSG_FRAME_AVAILABLE, result);
        mainHandler.sendMessage(msg);
    }

    private Bitmap extractFrame(int time, int scaleWidth) {
        if (retriever == null) {
            return null;
        }
        // time is in ms, and multiplying by 1000L gives microseconds as a long, so 1500 becomes
        // 1,500,000 without int overflow.
        Bitmap frame = retriever.getFrameAtTime(time * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
        // Scales the frame to the requested width.
        if (scaleWidth > 0 && frame != null) {
            Bitmap scaledFrame = scaleBitmap(frame, scaleWidth);
            // If scaling yields nothing, the unscaled frame is returned; otherwise the original is
            // recycled and only the scaled copy leaves this method.
            if (scaledFrame != null) {
                if (!frame.isRecycled()) {
                    frame.recycle();
                }
                frame = scaledFrame;
            }
        }
        return frame;
    }

    /**
     * Like handleFrameRequest but consults only the provider, delivering its bitmap as
     * providerFrame with a null frame.
     */
    private void handleProviderRequest(FrameRequest request) {
        if (request.isCancelled()) {
            return;
        }

        Bitmap frame = fetchFromProvider(request.time, request.scaleWidth);
        if (request.isCancelled()) {
            return;
        }

        // Notifies the client.
        FrameResult result = new FrameResult(request, null, frame);
        Message msg = mainHandler.obtainMessage(MSG_FRAME_AVAILABLE, result);
        mainHandler.sendMessage(msg);
    }

    /**
     * The provider fills the holder synchronously on the loader thread; with no provider or no
     * bitmap the result is null, and the provider's own bitmap is not recycled after scaling.
     */
    private Bitmap fetchFromProvider(int time, int scaleWidth) {
        Bitmap frame = null;
        if (frameProvider != null) {
            FrameHolder frameHolder = new FrameHolder();
            frameProvider.provideFrame(time, frameHolder);
            frame = frameHolder.bitmap;
            // Scales the provider frame to the requested width.
            if (scaleWidth > 0 && frame != null) {
                frame = scaleBitmap(frame, scaleWidth);
            }
        }
        return frame;
    }

    private Bitmap scaleBitmap(Bitmap bitmap, int scaleWidth) {
        Matrix matrix = new Matrix();
        // Uniform scale that keeps the aspect ratio: a 1280x720 frame with scaleWidth 320 gives
        // 0.25 and a 320x180 bitmap, with filtering on.
        float scale = scaleWidth * 1.0f / bitmap.getWidth();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Drops queued requests, posts the retriever release to the loader thread and blocks the
     * caller until it has run, so it must not be called from the loader thread itself. An
     * interrupt ends the wait early, and the looper is quit either way.
     */
    public void release() {
        DebugLog.i("VideoFrameLoader", "release");

        loaderHandler.removeCallbacksAndMessages(null);

        final CountDownLatch latch = new CountDownLatch(1);
        //保证释放MediaMetadataRetriever在子线程
        loaderHandler.post(new Runnable() {
            @Override
            public void run() {
                if (retriever != null) {
                    retriever.release();
                }

                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        loaderThread.getLooper().quit();

        DebugLog.i("VideoFrameLoader", "release done");
    }


    // Callback for listening video frame loaded event.
    public interface LoadListener {
        void onLoaded(VideoFrameLoader loader);
    }

    // Callback for listening frame events.
    public interface FrameCallback {
        void onFrame(int time, Bitmap frame, Bitmap providerFrame);
    }

    // Holds the parameters of a frame request.
    public static class FrameRequest {
        /**
         * In ms; a scaleWidth of 0 or less means no scaling.
         */
        final int time;
        final int scaleWidth;
        final FrameCallback callback;

        /**
         * Accessed under the object's lock because cancel() comes from the client while the loader
         * and main threads read the flag.
         */
        private boolean cancelled;

        FrameRequest(int time, int scaleWidth, FrameCallback callback) {
            this.time = time;
            this.scaleWidth = scaleWidth;
            this.callback = callback;
        }

        public synchronized void cancel() {
            cancelled = true;
        }

        public synchronized boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * Carries the request and both bitmaps from the loader thread to the main handler.
     */
    static class FrameResult {
        final FrameRequest request;
        final Bitmap frame;
        final Bitmap providerFrame;

        FrameResult(FrameRequest request, Bitmap frame, Bitmap providerFrame) {
            this.request = request;
            this.frame = frame;
            this.providerFrame = providerFrame;
        }
    }

}
