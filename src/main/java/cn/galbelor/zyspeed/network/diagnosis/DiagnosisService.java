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
}
