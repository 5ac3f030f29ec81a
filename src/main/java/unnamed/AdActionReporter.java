package unnamed;

import cn.galbelor.zyspeed.api.ad.AdService;

import org.json.JSONObject;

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
        AdStatUploader.send(ApiClient.create(AdService.class).reportAdAction(params));
    }

    /**
     * The same as report: the ad loaders' errors come this way.
     */
    public void post(JSONObject params) {
        report(params);
    }
}
