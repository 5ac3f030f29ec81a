/*
 * Defines how a large image is loaded from a Uri into a local file, how a thumbnail view is built
 * for a BigImageView, and how a pending load is cancelled. Progress and the outcome come back
 * through LoadCallback, and EmptyLoadCallback turns every event into a no-op.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

import cn.galbelor.zyspeed.ui.widget.bigImage.BigImageView;

import java.io.File;

public interface BigImageLoader {
    /**
     * ctime is the request key, and FrescoImageLoader closes any earlier request held under the
     * same key before it starts this one.
     */
    void load(long ctime, Uri uri, LoadCallback callback);

    View createThumbnail(BigImageView view, Uri uri, int scaleType);

    void cancel(int imageId);

    interface LoadCallback {
        void onStart();

        void onProgress(int i);

        void onFinish();

        void onSuccess(File file);

        void onFileReady(File file);

        void onError(Throwable throwable);
    }

    class EmptyLoadCallback implements LoadCallback {

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int i) {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(File file) {

        }

        @Override
        public void onFileReady(File file) {

        }

        @Override
        public void onError(Throwable throwable) {

        }
    }
}
