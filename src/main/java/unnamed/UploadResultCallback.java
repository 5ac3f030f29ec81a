/*
 * Receives one of two answers for an upload: the ids and updated medias on success, or the
 * throwable that ended it.
 */
package unnamed;

import cn.galbelor.zyspeed.ui.media.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The end of a {@link MediaUploader} upload.
 */
public interface UploadResultCallback {
    /**
     * The server's ids of the uploaded images and videos, and the medias with their ids set.
     */
    void onUploadSuccess(List<Long> imageIds, List<Long> videoIds, ArrayList<LocalMedia> medias);

    void onUploadFailure(Throwable e);
}
