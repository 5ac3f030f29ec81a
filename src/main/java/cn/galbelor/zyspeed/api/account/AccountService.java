package cn.galbelor.zyspeed.api.account;

import org.json.JSONObject;

import retrofit2.http.POST;
import rx.Observable;

/**
 * Account endpoints.
 */
public interface AccountService {

    /**
     * Whether the member may publish now; a member who may not gets error -32 with the reason.
     */
    @POST("/account/check_enable")
    Observable<JSONObject> checkUserEnable();
}
