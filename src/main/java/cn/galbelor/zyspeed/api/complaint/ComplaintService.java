package cn.galbelor.zyspeed.api.complaint;

import cn.galbelor.zyspeed.json.EmptyJson;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Appeals against the handling of a member's post.
 */
public interface ComplaintService {

    /**
     * {"tid", "pid", "type" (e.g. "topic_complain"), "reason" (a preset reason, 0 for none),
     * "content" (the member's own words)}.
     */
    @POST("/complaint/create")
    Observable<EmptyJson> create(@Body JSONObject params);
}
