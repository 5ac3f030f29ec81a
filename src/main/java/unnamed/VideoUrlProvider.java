/*
 * Fetches a video's current address from the media service and blocks the calling thread until it
 * arrives. A failure reaches the UrlProvider caller as an IOException.
 */
package unnamed;

import cn.galbelor.zyspeed.api.media.MediaService;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Asks the server for a fresh address of the video.
 */
public class VideoUrlProvider implements UrlProvider {
    private final long videoId;

    public VideoUrlProvider(long videoId) {
        this.videoId = videoId;
    }

    @Override
    public String getUrl() throws IOException {
        try {
            JSONObject result = ApiClient.create(MediaService.class)
                    .videoUrl(CommentApi.body("vid", videoId))
                    .toBlocking().first();
            // optString gives an empty string when the answer has no url, so an empty address is
            // returned rather than thrown.
            return result.optString("url");
        } catch (RuntimeException e) {
            throw new IOException("no address for video " + videoId, e);
        }
    }
}
