/*
 * Lifecycle, progress and retry events for a big-image view, plus a factory for its placeholder
 * view.
 */
package unnamed;

import android.view.View;

import cn.galbelor.zyspeed.ui.widget.bigImage.BigImageView;

public interface ImageViewCallback {
    void onStart();

    void onProgress(int progress);

    void onFinish();

    void onRetry();

    View createPlaceholder(BigImageView parent);
}
