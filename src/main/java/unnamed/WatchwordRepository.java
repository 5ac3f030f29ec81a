/*
 * Wraps a watchword in a JSON body and asks the server for its activity info through
 * WatchwordService, returning the call as an Observable.
 */
package unnamed;

import cn.galbelor.zyspeed.api.holidayactivities.WatchwordService;
import cn.galbelor.zyspeed.ui.holidayactivities.ActivityWatchwordInfo;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * Looks watchwords up with the server.
 */
public class WatchwordRepository {

    public Observable<ActivityWatchwordInfo> getWatchwordInfo(String watchword) {
        JSONObject params = new JSONObject();
        try {
            params.put("watchword", watchword);
        } catch (JSONException e) {
            // A failure to build the body reaches subscribers as an error instead of being thrown
            // here.
            return Observable.error(e);
        }
        return ApiClient.create(WatchwordService.class).getWatchwordInfo(params);
    }
}
