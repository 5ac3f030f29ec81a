package cn.galbelor.zyspeed.api.report;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Reports of posts and comments.
 */
public interface ReportService {

    /**
     * Body: type ("post" or "review"), id, pid, mid (the writer, or the anonymous identity),
     * anonymous, reasons (the chosen reason keys), content (the typed text).
     */
    @POST("/report/create")
    Observable<JSONObject> report(@Body JSONObject body);
}
