package cn.galbelor.zyspeed.api.feed;

import cn.galbelor.zyspeed.json.account.MemberListJson;
import cn.galbelor.zyspeed.json.feed.FeedPostListJson;
import cn.galbelor.zyspeed.json.recommend.IndexPostJson;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Endpoints of the home screen's feeds and of following members.
 */
public interface FeedService {

    /**
     * The followed members' posts. Body: direction ("down" newer than up_offset, "up" older than
     * down_offset), up_offset, down_offset, auto, c_types.
     */
    @POST("/feed/list")
    Observable<FeedPostListJson> getFeedList(@Body JSONObject body);

    /**
     * Members to follow. Body: offset.
     */
    @POST("/feed/members")
    Observable<MemberListJson> getFeedMembers(@Body JSONObject body);

    /**
     * A home tab's posts. Body: filter (the tab's ename), tab (its title), direction ("down" newer
     * than offset, "up" older than offset), offset, c_types.
     */
    @POST("/index/recommend")
    Observable<IndexPostJson> getIndexPosts(@Body JSONObject body);

    /**
     * Body: mid, from.
     */
    @POST("/attention/follow")
    Observable<JSONObject> follow(@Body JSONObject body);

    /**
     * Body: mid, from.
     */
    @POST("/attention/cancel")
    Observable<JSONObject> unfollow(@Body JSONObject body);

    /**
     * Sets a profile field. Body: type (0 age, 1 gender), value.
     */
    @POST("/account/update_info")
    Observable<JSONObject> updateInfo(@Body JSONObject body);
}
