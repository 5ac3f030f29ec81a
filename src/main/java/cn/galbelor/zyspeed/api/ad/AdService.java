package cn.galbelor.zyspeed.api.ad;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Ad endpoints: the ad config, the server-served (InMobi) splash ads, and the ad reports.
 */
public interface AdService {

    /**
     * The ad config. Answers with {"splash": {timeout, dur, extra, interactionList, adCodes:
     * [{adslot, mode}]}}, or without "splash" when no splash ads are to be shown.
     */
    @POST("/ad/config")
    Observable<JSONObject> getAdConfig(@Body JSONObject body);

    /**
     * Body: ads (an array of {"public": ad, "private": the source's own data}), source. Answers
     * with one entry per ad, {"status": n, "adid": id}; a positive status lets the ad be shown.
     */
    @POST("/ad/report_tx")
    Observable<JSONObject> reportAdTx(@Body JSONObject body);

    /**
     * Body: num, adslot, android_id, h_ua, resolution, ad_wakeup. Answers with {"list": [ad]}.
     */
    @POST("/ad/inmobi_splash")
    Observable<JSONObject> getInmobiSplashAds(@Body JSONObject body);

    /**
     * Body: one ad action or error record (code, source, err_code, mode, adslot, message).
     */
    @POST("/ad/action")
    Observable<JSONObject> reportAdAction(@Body JSONObject body);

    /**
     * Body: {"list": [ad log item]} of ad actions shown in the feed.
     */
    @POST("/stat/ad_log")
    Observable<JSONObject> uploadAdLog(@Body JSONObject body);

    /**
     * Body: {"list": [event]} of splash ad events (impression, click, skip).
     */
    @POST("/stat/ad_event")
    Observable<JSONObject> uploadEventLog(@Body JSONObject body);

    /**
     * The member does not want the ad: {"adid", "reasons", "extra", "c_type", "type"}.
     */
    @POST("/ad/dislike")
    Observable<JSONObject> dislikeAd(@Body JSONObject body);
}
