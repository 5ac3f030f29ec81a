package cn.galbelor.zyspeed.api.media;

import cn.galbelor.zyspeed.ui.danmaku.DanmakuJson;
import cn.galbelor.zyspeed.ui.danmaku.DanmakuListJson;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The media browser's endpoints: video addresses, a post's videos, danmakus and feedback.
 */
public interface MediaService {

    /**
     * A fresh address of the video {"vid"}: {"url", "expire"}.
     */
    @POST("/video/url")
    Observable<JSONObject> videoUrl(@Body JSONObject params);

    /**
     * The videos of a post {"pid", "c_type", "from", "rid"}: {"videos": [...]}.
     */
    @POST("/video/list")
    Observable<JSONObject> videoList(@Body JSONObject params);

    /**
     * Feedback on a video {"pid", "vid", "rid", "reason"}.
     */
    @POST("/video/feedback")
    Observable<JSONObject> videoFeedback(@Body JSONObject params);

    /**
     * The danmakus of a video or image {"pid", "id", "rid"}: {"list": [...]}.
     */
    @POST("/danmaku/list")
    Observable<DanmakuListJson> danmakuList(@Body JSONObject params);

    /**
     * Sends a danmaku {"pid", "id", "rid", "prid", "pos", "text"}: {"danmaku": ...}.
     */
    @POST("/danmaku/send")
    Observable<DanmakuJson> sendDanmaku(@Body JSONObject params);

    /**
     * Likes the danmaku {"id"}.
     */
    @POST("/danmaku/like")
    Observable<JSONObject> likeDanmaku(@Body JSONObject params);

    /**
     * Dislikes the danmaku {"id"}.
     */
    @POST("/danmaku/dislike")
    Observable<JSONObject> dislikeDanmaku(@Body JSONObject params);
}
