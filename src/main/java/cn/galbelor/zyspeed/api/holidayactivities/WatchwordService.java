package cn.galbelor.zyspeed.api.holidayactivities;

import cn.galbelor.zyspeed.ui.holidayactivities.ActivityWatchwordInfo;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Watchword endpoints: the activity a watchword copied from outside the app leads to.
 */
public interface WatchwordService {

    /**
     * The alert of {"watchword": ...}; alert 0 when the watchword leads nowhere.
     */
    @POST("/activity/watchword")
    Observable<ActivityWatchwordInfo> getWatchwordInfo(@Body JSONObject params);
}
