package cn.galbelor.zyspeed.api.upload;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Uploads.
 */
public interface UploadService {

    /**
     * A voice clip. Body: data (the file, Base64), fmt, dur (seconds). Answers with its url.
     */
    @POST("/upload/audio")
    Observable<JSONObject> uploadAudio(@Body JSONObject body);
}
