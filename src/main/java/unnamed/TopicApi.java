package unnamed;

import cn.galbelor.zyspeed.api.topic.TopicService;
import cn.galbelor.zyspeed.json.topic.TopicPartListJson;
import cn.galbelor.zyspeed.json.topic.TopicTypeJson;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * Requests about topics.
 */
public class TopicApi {

    private final TopicService service = ApiClient.create(TopicService.class);

    public Observable<TopicPartListJson> getTopicParts(long topicId) {
        JSONObject body = new JSONObject();
        try {
            body.put("tid", topicId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return service.getTopicParts(body);
    }

    /**
     * Files the post under the given part of its topic.
     */
    public Observable<TopicPartListJson> updatePostPart(long topicId, long postId, int partId) {
        JSONObject body = new JSONObject();
        try {
            body.put("tid", topicId);
            body.put("pid", postId);
            body.put("part_id", partId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return service.updatePostPart(body);
    }

    public Observable<TopicTypeJson> getTopicType(long topicId) {
        JSONObject body = new JSONObject();
        try {
            body.put("tid", topicId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return service.getTopicType(body);
    }
}
