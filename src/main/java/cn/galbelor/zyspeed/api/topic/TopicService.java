package cn.galbelor.zyspeed.api.topic;

import cn.galbelor.zyspeed.json.topic.TopicPartListJson;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Topic endpoints.
 */
public interface TopicService {

    /**
     * Body: tid.
     */
    @POST("/topic/parts")
    Observable<TopicPartListJson> getTopicParts(@Body JSONObject body);

    /**
     * Body: tid, pid, part_id. Answers with the topic's parts.
     */
    @POST("/topic/update_post_part")
    Observable<TopicPartListJson> updatePostPart(@Body JSONObject body);
}
