/*
 * Builds JSON bodies with CommentApi.body and sends them through one FeedService per FeedApi. The
 * feed request carries supportTypes on every call.
 */
package unnamed;

import cn.galbelor.zyspeed.api.feed.FeedService;
import cn.galbelor.zyspeed.json.account.MemberListJson;
import cn.galbelor.zyspeed.json.feed.FeedPostListJson;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

/**
 * Requests of the followed members' feed.
 */
public class FeedApi {

    /**
     * The content types the feed shows; sent as c_types and used to build its items.
     */
    public static final JSONArray supportTypes = new JSONArray().put(1);

    /**
     * Created with each FeedApi; ApiClient.create builds the service.
     */
    private final FeedService service = ApiClient.create(FeedService.class);

    /**
     * auto is 1 when the app opens a post right after the load.
     */
    public Observable<FeedPostListJson> fetchFeed(int auto, String direction, long downOffset, long upOffset) {
        // Both offsets are sent on every call, whatever direction is.
        JSONObject body = CommentApi.body("auto", auto,
                "direction", direction,
                "down_offset", downOffset,
                "up_offset", upOffset,
                "c_types", supportTypes);
        return service.getFeedList(body);
    }

    public Observable<MemberListJson> fetchMembers(long offset) {
        // Members are paged by offset alone.
        JSONObject body = CommentApi.body("offset", offset);
        return service.getFeedMembers(body);
    }
}
