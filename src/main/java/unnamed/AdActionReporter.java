/*
 * A singleton that turns ad events into key-value bodies and hands the AdService call to
 * AdStatUploader. Every public method funnels into report(JSONObject).
 */
package unnamed;

import cn.galbelor.zyspeed.api.ad.AdService;
import cn.galbelor.zyspeed.background.ad.AdvertisementBean;
import cn.galbelor.zyspeed.ui.post.ads.AdMediaVideoBean;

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
     * An event (its code, e.g. 1010 paused, 1013 landing page closed) of the app's own ad.
     */
    public static void report(AdvertisementBean ad, int event) {
        // Static, so it goes through the shared instance; the body carries the ad's id, the event
        // code and its extra.
        instance.report(CommentApi.body("adid", ad.id, "event", event, "extra", ad.extra));
    }

    /**
     * An event (its code, e.g. 1009 play started) of an ad among a post's media.
     */
    public void reportEvent(AdMediaVideoBean ad, int event) {
        report(CommentApi.body("adid", ad.id, "event", event, "extra", ad.adExtra));
    }

    /**
     * How long (milliseconds) the ad's video was played, with the event that ended it.
     */
    public void reportDuration(AdMediaVideoBean ad, int event, long duration) {
        // Worked: a 15,000 ms play ended by event e sends adid, event e, duration 15000 and the
        // ad's adExtra.
        report(CommentApi.body("adid", ad.id, "event", event, "duration", duration, "extra", ad.adExtra));
    }

    /**
     * The same as report: the ad loaders' errors come this way.
     */
    public void post(JSONObject params) {
        // Adds nothing to the params before sending.
        report(params);
    }
}
