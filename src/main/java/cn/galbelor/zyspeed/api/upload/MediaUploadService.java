package cn.galbelor.zyspeed.api.upload;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Media uploads.
 */
public interface MediaUploadService {

    /**
     * One file. Body: type (1 video, 2 image), from, data (the file's bytes in Base64).
     * Answers {"id": the media id}.
     */
    @POST("/upload/media")
    Observable<JSONObject> upload(@Body JSONObject body);
}
