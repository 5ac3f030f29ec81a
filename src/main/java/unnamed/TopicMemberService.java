/*
 * Asks the server whether the member may post in a topic. The body holds only the topic id, sent
 * through a TopicService created on each call.
 */
package unnamed;

import cn.galbelor.zyspeed.api.topic.TopicService;
import cn.galbelor.zyspeed.json.topic.QueryFobiddenJson;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * The member's standing in a topic.
 */
public class TopicMemberService {

    /** Whether the member is forbidden to post in the topic. */
    public Observable<QueryFobiddenJson> queryForbidden(long topicId) {
        JSONObject body = new JSONObject();
        try {
            body.put("tid", topicId);
        } catch (JSONException e) {
            // put with a long value fails only on a null name, so the checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return ApiClient.create(TopicService.class).isForbidden(body);
    }
}
