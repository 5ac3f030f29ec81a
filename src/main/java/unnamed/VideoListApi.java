/*
 * Builds the media service's video list request from a post id, comment type, origin and comment
 * id.
 */
package unnamed;

import cn.galbelor.zyspeed.api.media.MediaService;

import org.json.JSONObject;

import rx.Observable;

/**
 * The videos of a post (or of a comment, rid above 0) that the media browser appends to its
 * pages: {"videos": [...]}.
 */
public class VideoListApi {

    public Observable<JSONObject> requestVideos(long pid, int cType, String from, long rid) {
        // A negative rid is sent as 0; e.g. rid -5 becomes 0, the same as a post-level request.
        return ApiClient.create(MediaService.class)
                .videoList(CommentApi.body("pid", pid, "c_type", cType, "from", from, "rid", Math.max(0, rid)));
    }
}
