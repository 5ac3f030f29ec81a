package cn.galbelor.zyspeed.api.topic;

import cn.galbelor.zyspeed.json.topic.QueryFobiddenJson;
import cn.galbelor.zyspeed.json.topic.TopicPartListJson;
import cn.galbelor.zyspeed.json.topic.TopicTypeJson;
import cn.galbelor.zyspeed.ui.home.zuiyou.topic.entity.TopicFeedResult;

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

    /**
     * The followed-topics feed: the member's followed topics, or recommended ones when none.
     * Body: direction, c_types, up_offset, down_offset, suggest_offset.
     */
    @POST("/topic/feed")
    Observable<TopicFeedResult> getTopicFeed(@Body JSONObject body);

    /**
     * The kind of the topic. Body: tid.
     */
    @POST("/topic/type")
    Observable<TopicTypeJson> getTopicType(@Body JSONObject body);

    /**
     * Whether the member is forbidden to post in the topic. Body: tid.
     */
    @POST("/topic/is_forbidden")
    Observable<QueryFobiddenJson> isForbidden(@Body JSONObject body);
}
