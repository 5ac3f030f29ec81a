/*
 * Receives start, percent progress, success with the created post, or failure with its draft, as
 * PublishTaskManager relays them.
 */
package unnamed;

import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

/**
 * Follows one draft through {@link DraftPublisher}. Called on the main thread.
 */
public interface PublishCallback {
    void onStart();

    void onProgress(int percent);

    void onSuccess(PostDataBean bean);

    void onError(Throwable e, DraftData data);
}
