package cn.galbelor.zyspeed.api.topic;

import cn.galbelor.zyspeed.background.member.MemberCommentListJson;
import cn.galbelor.zyspeed.json.EmptyJson;
import cn.galbelor.zyspeed.json.account.MemberListJson;
import cn.galbelor.zyspeed.json.topic.MemberTopicListJson;
import cn.galbelor.zyspeed.networking.data.MemberInfo;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Member endpoints.
 */
public interface MemberService {

    /**
     * {"has_age": 1} when the current member has an age, -1 when the member must choose one.
     */
    @POST("/member/check_age")
    Observable<JSONObject> checkAge(@Body EmptyJson body);

    /**
     * A member with the counts of those they follow and who follow them. Body: mid.
     */
    @POST("/member/detail")
    Observable<MemberInfo> getMemberDetail(@Body JSONObject body);

    /**
     * A page of a member's followers, newest first. Body: mid, offset.
     */
    @POST("/member/fans")
    Observable<MemberListJson> getFans(@Body JSONObject body);

    /**
     * A page of the members a member follows. Body: mid, offset.
     */
    @POST("/member/follows")
    Observable<MemberListJson> getFollows(@Body JSONObject body);

    /**
     * A page of a member's comments with their posts. Body: mid, sort ("new" or "hot"), offset.
     */
    @POST("/member/comments")
    Observable<MemberCommentListJson> getComments(@Body JSONObject body);

    /**
     * A page of the topics a member follows. Body: mid, offset.
     */
    @POST("/member/topics")
    Observable<MemberTopicListJson> getTopics(@Body JSONObject body);
}
