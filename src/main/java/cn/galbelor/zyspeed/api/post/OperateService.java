package cn.galbelor.zyspeed.api.post;

import cn.galbelor.zyspeed.json.EmptyJson;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * What a member does to the content shown to them.
 */
public interface OperateService {

    /**
     * Hides a topic's posts from the member's feeds. Body: tid.
     */
    @POST("/topic/block")
    Observable<EmptyJson> blockTopic(@Body JSONObject body);

    /**
     * Shows a blocked topic's posts again. Body: tid.
     */
    @POST("/topic/cancel_block")
    Observable<EmptyJson> cancelBlockTopic(@Body JSONObject body);
}
