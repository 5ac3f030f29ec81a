/*
 * Each method creates an AdService request through ApiClient and hands its Observable to send.
 */
package unnamed;

import cn.galbelor.zyspeed.api.ad.AdService;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * Uploads ad logs built by AdLogger. Nothing waits for the answer; failures are only printed.
 */
public class AdStatUploader {

    /**
     * Feed ad actions, {"list": [item]}.
     */
    public static void uploadAdLog(JSONObject data) {
        send(ApiClient.create(AdService.class).uploadAdLog(data));
    }

    /**
     * Splash ad events, {"list": [event]}.
     */
    public static void uploadEventLog(JSONObject data) {
        send(ApiClient.create(AdService.class).uploadEventLog(data));
    }

    /**
     * Subscribing is what starts the request. Results are ignored, and errors only print a stack
     * trace, with no retry and no report to the caller.
     */
    static void send(Observable<JSONObject> request) {
        request.subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onNext(JSONObject result) {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onCompleted() {
            }
        });
    }
}
