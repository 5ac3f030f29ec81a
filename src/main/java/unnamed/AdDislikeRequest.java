/*
 * Builds a one-shot ad dislike request: disgustAd stores the parameters and returns this for
 * chaining, and execute hands the AdService call to AdStatUploader.send.
 */
package unnamed;

import cn.galbelor.zyspeed.api.ad.AdService;

import org.json.JSONObject;

/**
 * Tells the server the member does not want an ad: disgustAd(params).execute(). Nothing waits for
 * the answer.
 */
public class AdDislikeRequest {
    /**
     * Starts as an empty object, so execute before disgustAd sends {} rather than null.
     */
    private JSONObject params = new JSONObject();

    public AdDislikeRequest disgustAd(JSONObject params) {
        this.params = params;
        return this;
    }

    public void execute() {
        AdStatUploader.send(ApiClient.create(AdService.class).dislikeAd(params));
    }

    /**
     * The same as execute(), as the feed's ad rows call it.
     */
    public void subscribe() {
        execute();
    }
}
