package cn.galbelor.zyspeed.api.post;

import cn.galbelor.zyspeed.background.data.post.PostDetailResponse;
import cn.galbelor.zyspeed.json.post.VoteJson;
import cn.galbelor.zyspeed.ui.anmstopic.AnmsUserInfo;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Post endpoints.
 */
public interface PostService {

    /**
     * The post {"pid": ...} as {"post": ...}.
     */
    @POST("/post/detail")
    Observable<PostDetailResponse> detail(@Body JSONObject params);

    /**
     * An up vote of the post. Body: pid, from. Answers with the post's "likes" and "liked".
     */
    @POST("/post/like")
    Observable<JSONObject> like(@Body JSONObject params);

    /**
     * A down vote of the post. Body: pid, from.
     */
    @POST("/post/dislike")
    Observable<JSONObject> dislike(@Body JSONObject params);

    /**
     * Takes back the member's vote on the post. Body: pid, from.
     */
    @POST("/post/cancel_like")
    Observable<JSONObject> cancelLike(@Body JSONObject params);

    /**
     * A vote in the post's poll. Body: pid, vid (the poll), item, from.
     */
    @POST("/post/vote")
    Observable<VoteJson> vote(@Body JSONObject params);

    /**
     * The member is not interested in the post. Body: pid, tid, reasons (reason ids), content.
     */
    @POST("/post/tedium")
    Observable<JSONObject> tedium(@Body JSONObject params);

    /**
     * The member's anonymous identity in the post. Body: pid.
     */
    @POST("/post/anonymous_info")
    Observable<AnmsUserInfo> anonymousInfo(@Body JSONObject params);

    /**
     * A new post. Body: content, tid, type, from, imgs and videos (media ids), optional vote
     * (options), link {type, url, title} and audio {url, dur}. Answers {"post": ...}.
     */
    @POST("/post/create")
    Observable<PostDetailResponse> create(@Body JSONObject params);
}
