/*
 * Packs the feed paging parameters into a JSON body and asks FeedService for the posts of followed
 * topics.
 */
package unnamed;

import cn.galbelor.zyspeed.api.feed.FeedService;
import cn.galbelor.zyspeed.json.recommend.IndexPostJson;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

/**
 * Loads the posts of the member's followed topics.
 */
public class FollowTopicLoader {

    /**
     * One service per loader, made when the loader is made.
     */
    private final FeedService service = ApiClient.create(FeedService.class);

    public Observable<IndexPostJson> load(JSONArray types, String filter, long offset, String tab, String direction) {
        // The arguments go to CommentApi.body as alternating names and values; types goes under
        // the name c_types.
        JSONObject body = CommentApi.body("c_types", types,
                "filter", filter,
                "offset", offset,
                "tab", tab,
                "direction", direction);
        return service.getIndexPosts(body);
    }
}
