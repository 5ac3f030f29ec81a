package cn.galbelor.zyspeed.api.post;

import cn.galbelor.zyspeed.background.data.post.PostDetailResponse;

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
}
