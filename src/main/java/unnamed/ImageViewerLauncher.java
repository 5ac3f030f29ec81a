package unnamed;

import android.content.Context;

import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

/**
 * Opens the media browser on a comment's images. The browser is not part of this build, so
 * nothing opens.
 */
public class ImageViewerLauncher {

    public static void open(Context context, PostDataBean post, Comment comment, long rootId, int position, String from) {
        DebugLog.i("ImageViewerLauncher", "no media browser for comment " + comment._id);
    }
}
