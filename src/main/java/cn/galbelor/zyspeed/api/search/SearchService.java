/*
 * Declares the Retrofit search calls. Each posts a JSON body and returns an RxJava Observable,
 * parsed into a typed result for topics, members and posts, and left as raw JSON for the hot
 * words.
 */
package cn.galbelor.zyspeed.api.search;

import cn.galbelor.zyspeed.json.account.MemberListJson;
import cn.galbelor.zyspeed.json.recommend.IndexPostJson;
import cn.galbelor.zyspeed.json.topic.TopicListSearchResult;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Search endpoints. The searches take q (the keyword) and offset, and answer a page with the
 * offset of the next one.
 */
public interface SearchService {

    /**
     * Topics matching q. The answer type is the same as the topic picker's own search, so both
     * lists can be read alike.
     */
    @POST("/search/topic")
    Observable<TopicListSearchResult> searchTopics(@Body JSONObject body);

    @POST("/search/member")
    Observable<MemberListJson> searchMembers(@Body JSONObject body);

    /**
     * The posts in the feeds' form (c_type, member, topic).
     */
    @POST("/search/post")
    Observable<IndexPostJson> searchPosts(@Body JSONObject body);

    /**
     * The words searched most: {"list": [{"word": ..., "count": ...}]}, most first.
     */
    @POST("/search/hot")
    Observable<JSONObject> getHotSearches(@Body JSONObject body);
}
