package unnamed;

import cn.galbelor.zyspeed.api.ad.AdService;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Sends ad action and error records to the server. Nothing waits for the answer; failures are
 * only printed.
 */
public class AdActionReporter {
    private static final AdActionReporter instance = new AdActionReporter();

    public static AdActionReporter getInstance() {
        return instance;
    }

    public void report(JSONObject params) {
        ApiClient.create(AdService.class)
                .reportAdAction(params)
                .subscribe(new Subscriber<JSONObject>() {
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
