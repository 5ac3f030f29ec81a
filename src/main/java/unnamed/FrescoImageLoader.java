/*
 * Implements BigImageLoader on the Fresco image pipeline. load fetches the encoded bytes for a
 * Uri, a FileCacheCallback writes them to a cache file on the shared executor, and each outcome is
 * posted to the Android main thread as LoadCallback events. Open data sources are kept in a
 * concurrent map keyed by the caller's ctime, so a new load under the same key closes the previous
 * source, and cancel closes it on request. createThumbnail builds a SimpleDraweeView whose scale
 * type is chosen by an integer code.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.widget.bigImage.BigImageView;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class FrescoImageLoader implements BigImageLoader {

    /**
     * Each key maps to at most one source. Entries leave the map only through cancelRequest, so a
     * finished source stays stored until its key is reused or cancelled.
     */
    private final ConcurrentHashMap<Long, DataSource> requestMap = new ConcurrentHashMap<>();

    /**
     * The context is accepted but not stored, because the loader uses Fresco's static pipeline.
     */
    private FrescoImageLoader(Context context) {
    }

    public static FrescoImageLoader create(Context context) {
        return new FrescoImageLoader(context);
    }

    @Override
    public void load(final long ctime, final Uri uri, final LoadCallback callback) {
        final ImageRequest imageRequest = ImageRequest.fromUri(uri);

        // onStart and progress 0 are posted rather than called directly, so they run on the main
        // thread even when load is called from another thread. They are queued before the fetch
        // begins.
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                callback.onStart();
                callback.onProgress(0);
            }
        });

        // Closes and forgets any source still held under this ctime before a new source is stored
        // under it.
        cancelRequest(ctime); // cancel last request.
        final ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Fetches the undecoded bytes rather than a bitmap, which is what FileCacheCallback writes
        // to disk. The second argument is the caller context attached to the request.
        DataSource<CloseableReference<PooledByteBuffer>> ds = imagePipeline.fetchEncodedImage(imageRequest, true);
        // The subscriber's callbacks, including the file write, run on the executor supplied by
        // AccountManager.
        ds.subscribe(new FileCacheCallback(uri) {
            @Override
            protected void onProgress(final int progress) {
                AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                    @Override
                    public void call() {
                        callback.onProgress(progress);
                    }
                });
            }

            @Override
            protected void onFileCached(final File cachedFile) {
                // Success, file-ready and finish are delivered together in a single main-thread
                // task, in that order.
                AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                    @Override
                    public void call() {
                        callback.onSuccess(cachedFile);
                        callback.onFileReady(cachedFile);
                        callback.onFinish();
                    }
                });
            }

            @Override
            protected void onFailure(final Throwable cause) {
                DebugLog.logError(cause);
                // Only runtime exceptions go to the error reporter; other causes are only logged.
                if (cause instanceof RuntimeException) {
                    ErrorReporter.report(cause);
                }
                // After an I/O failure the Uri is evicted from Fresco's caches, so the next load
                // fetches it fresh.
                if (cause instanceof IOException) {
                    imagePipeline.evictFromCache(uri);
                }

                AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                    @Override
                    public void call() {
                        callback.onError(cause);
                    }
                });
            }
        }, AccountManager.getInstance().getExecutor());

        // Registered under ctime so that a later load or cancel with the same key can close it.
        putRequest(ctime, ds);
    }

    @Override
    public View createThumbnail(BigImageView parent, Uri uri, int scaleType) {
        SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ui_fresco_thumbnail, parent, false);

        final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .build();
        DraweeController c = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .build();

        // Codes map as follows: 1 is CENTER_INSIDE, 2 is CENTER_CROP, 4 is FIT_START, 5 is
        // FIT_CENTER and 6 is FOCUS_CROP. Any other value keeps whatever the inflated layout set.
        switch (scaleType) {
            case 1:
                imageView.getHierarchy()
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
                break;
            case 2:
                imageView.getHierarchy()
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                break;
            case 4:
                imageView.getHierarchy()
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_START);
                break;
            case 5:
                imageView.getHierarchy()
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                break;
            case 6:
                // Setting the focus point to (0,0) pins the crop to the image's top-left corner.
                imageView.getHierarchy()
                        .setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
                // alignLeft..
                imageView.getHierarchy()
                        .setActualImageFocusPoint(new PointF(0, 0));
                break;
            default:
                break;
        }
        imageView.setController(c);
        return imageView;
    }

    @Override
    public void cancel(int imageId) {
        // The int id is widened to long, so it must equal the ctime that was passed to load for
        // that request to be closed.
        cancelRequest(imageId);
    }

    private void putRequest(long ctime, final DataSource value) {
        requestMap.put(ctime, value);
    }

    private void cancelRequest(long ctime) {
        // do the cancel work
        DataSource anObject = requestMap.remove(ctime);

        // An unknown key does nothing.
        if (anObject != null) {
            anObject.close();
        }
    }
}
