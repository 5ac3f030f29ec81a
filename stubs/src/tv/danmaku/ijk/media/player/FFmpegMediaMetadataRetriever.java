/* Stand-in for the FFmpeg metadata retriever of the ijkplayer fork (native FFmpeg, not served): it reads through android.media.MediaMetadataRetriever. */
package tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * The FFmpeg keys ("duration", "video_width", "video_height", "rotate") are answered with the
 * platform retriever's values.
 */
public class FFmpegMediaMetadataRetriever {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        retriever.setDataSource(path);
    }

    public String extractMetadata(String key) {
        switch (key) {
            case "duration":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            case "video_width":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            case "video_height":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            case "rotate":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            default:
                // Any other key gives null in this stub, where an FFmpeg-based retriever also
                // answers other FFmpeg metadata keys such as title.
                return null;
        }
    }

    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
