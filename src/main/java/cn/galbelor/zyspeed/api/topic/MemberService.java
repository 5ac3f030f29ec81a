package cn.galbelor.zyspeed.api.topic;

import cn.galbelor.zyspeed.json.EmptyJson;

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
}
