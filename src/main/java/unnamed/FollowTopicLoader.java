package unnamed;

import cn.galbelor.zyspeed.api.feed.FeedService;
import cn.galbelor.zyspeed.json.recommend.IndexPostJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * Loads the posts of the member's followed topics.
 */
public class FollowTopicLoader {

    private final FeedService service = ApiClient.create(FeedService.class);

    public Observable<IndexPostJson> load(JSONArray types, String filter, long offset, String tab, String direction) {
        JSONObject body = new JSONObject();
        try {
            body.put("c_types", types);
            body.put("filter", filter);
            body.put("offset", offset);
            body.put("tab", tab);
            body.put("direction", direction);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return service.getIndexPosts(body);
    }
}
