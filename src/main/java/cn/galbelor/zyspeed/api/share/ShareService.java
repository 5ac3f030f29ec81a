package cn.galbelor.zyspeed.api.share;

import cn.galbelor.zyspeed.json.account.MemberListJson;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Share endpoints.
 */
public interface ShareService {

    /**
     * The message an in-app share of sid sends. Body: sid, type, and pid for a comment.
     */
    @POST("/share/inside")
    Observable<ShareContentJson> insideShare(@Body JSONObject body);

    /**
     * Sends an in-app share to a member. Body: to (member id), sid, pid, type, content (the
     * message from insideShare), msg.
     */
    @POST("/share/send")
    Observable<JSONObject> send(@Body JSONObject body);

    /**
     * Records a share to a platform. Body: pid, rid (0 for the post itself), from, target.
     */
    @POST("/share/record")
    Observable<JSONObject> record(@Body JSONObject body);

    /**
     * The members an in-app share may go to: those the member follows. Body: offset.
     */
    @POST("/share/members")
    Observable<MemberListJson> members(@Body JSONObject body);
}
