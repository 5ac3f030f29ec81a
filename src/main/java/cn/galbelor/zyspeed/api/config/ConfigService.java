/*
 * Declares the config calls as Retrofit POSTs that take a JSON body and return the raw JSON answer
 * through an Rx Observable.
 */
package cn.galbelor.zyspeed.api.config;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The client config endpoints.
 */
public interface ConfigService {

    /**
     * The smart DNS host groups and sampling settings.
     */
    @POST("/config/smartdns")
    Observable<JSONObject> requestPost(@Body JSONObject params);

    /**
     * Body and answer are plain JSON, left to the caller to build and read.
     */
    @POST("/config/online")
    Observable<JSONObject> getOnlineConfig(@Body JSONObject params);

    /**
     * Same shape as the online config call: a JSON body in, raw JSON out.
     */
    @POST("/config/gray")
    Observable<JSONObject> getGrayConfig(@Body JSONObject params);

    /**
     * The config stored under {"key": ...}.
     */
    @POST("/config/get")
    Observable<JSONObject> getConfig(@Body JSONObject params);
}
