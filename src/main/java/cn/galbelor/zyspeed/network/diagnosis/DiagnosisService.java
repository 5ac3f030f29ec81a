/*
 * A Retrofit interface. Each method posts a JSONObject body to a fixed path and returns an
 * Observable of Void, so a subscriber learns only whether the upload succeeded or failed. As with
 * Retrofit's Rx calls, nothing is sent until the Observable is subscribed to.
 */
package cn.galbelor.zyspeed.network.diagnosis;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Uploads of request statistics.
 */
public interface DiagnosisService {

    @POST("/diagnosis/cdn/api")
    Observable<Void> apiStatReporter(@Body JSONObject params);

    @POST("/diagnosis/cdn/image")
    Observable<Void> imageStatReporter(@Body JSONObject params);

    /**
     * Smart DNS samples.
     */
    @POST("/stat/profile")
    Observable<Void> profileStatReporter(@Body JSONObject params);

    /**
     * The CDN records of the videos played in a media browser: {"list": [...]}.
     */
    @POST("/diagnosis/cdn/video")
    Observable<Void> videoStatReporter(@Body JSONObject params);

    /**
     * Video play statistics (plays, errors, H5 sources): {"list": [...]}.
     */
    @POST("/stat/video")
    Observable<Void> videoPlayStatReporter(@Body JSONObject params);
}
