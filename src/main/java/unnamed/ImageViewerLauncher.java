/*
 * Builds the list of media for the media browser from either a comment's images or a post's
 * images, then starts the browser activity at the clamped tapped index. Both entry points turn
 * every image into a Media, pairing a video image with its ServerVideo looked up by postImageId,
 * and then meet in start. Only openPost records the tapped image's on-screen rect.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;

import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.background.data.ServerImage;
import cn.galbelor.zyspeed.background.data.ServerVideo;
import cn.galbelor.zyspeed.ui.autoplay.MediaBrowseActivity;
import cn.galbelor.zyspeed.ui.autoplay.MediaMetaData;
import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the media browser on a post's or a comment's images, at the one tapped; each image keeps
 * where it was on screen (viewRect) for the browser's opening zoom.
 */
public class ImageViewerLauncher {

    /**
     * A comment's images; rootId is the comment it replies to (0 for a post's comment).
     */
    public static void open(Context context, PostDataBean post, Comment comment, long rootId, int position, String from) {
        // Nothing opens for a null comment or an empty image list, so start never receives an
        // empty list.
        if (comment == null || comment.mImages == null || comment.mImages.isEmpty()) {
            return;
        }
        ArrayList<Media> mediaList = new ArrayList<>();
        for (ServerImage image : comment.mImages) {
            // Only an image that reports itself as video gets a ServerVideo, looked up on the
            // comment; other images carry null.
            ServerVideo video = image.isVideo() ? comment.getImgVideoBy(image.postImageId) : null;
            mediaList.add(new Media(image, video, post, false, from, comment, rootId, "review"));
        }
        start(context, post, mediaList, position);
    }

    /**
     * A post's images; rect is where the tapped one is on screen (null when not known).
     */
    public static void openPost(Context context, PostDataBean post, int position, Rect rect, String from) {
        List<ServerImage> images = post == null ? null : post.imgList;
        if (images == null || images.isEmpty()) {
            return;
        }
        ArrayList<Media> mediaList = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            ServerImage image = images.get(i);
            // The rect is stored on the ServerImage object taken from post.imgList, so it stays on
            // that image after the call.
            if (i == position && rect != null) {
                image.viewRect = rect;
            }
            ServerVideo video = image.isVideo() ? post.getImgVideoBy(image.postImageId) : null;
            mediaList.add(new Media(image, video, post, false, from, null, 0, "post"));
        }
        start(context, post, mediaList, position);
    }

    private static void start(Context context, PostDataBean post, ArrayList<Media> mediaList, int position) {
        // Clamps the tapped position into the list's range: with 3 images, position 5 becomes 2
        // and position -1 becomes 0.
        int index = Math.max(0, Math.min(position, mediaList.size() - 1));
        MediaMetaData metaData = new MediaMetaData(post, mediaList, index);
        context.startActivity(MediaBrowseActivity.newIntent(metaData, index, context));
    }
}
