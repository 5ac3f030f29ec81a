/*
 * Shares static state across the app, guarded by the class lock. A feed config sets up or reuses a
 * cache for its slot, and each page of posts draws ads from that cache at computed positions
 * before the cache is refilled. Loaded ads pass through ServerCheck, which posts them to the
 * server and keeps only those it approves, with the server's settings applied.
 */
package cn.galbelor.zyspeed.ad;

import cn.galbelor.zyspeed.api.ad.AdService;

import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;
import com.izuiyou.advertisement.adbasic.bean.AdCodeMap;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.AdProcessor;
import unnamed.ApiClient;
import unnamed.BaseAdCache;
import unnamed.FeedAdPost;
import unnamed.PostVisitable;

/**
 * The ads of the home feed. The ad config's "feed" part names the Pangle slot ("adslot"), how
 * many ads to load ahead ("count"), after how many posts of a page the first ad goes ("first") and
 * how many posts come between two ads ("interval"). The ads are loaded ahead into a FeedAdCache
 * as soon as the config is known; the server checks each one and adds its settings (id, label,
 * dislike reasons, download button) before it can show.
 */
public class FeedAds {
    /**
     * Rebuilt only when the slot changes; a rebuild drops the old cache with any ads still in it.
     */
    private static BaseAdCache cache;
    /**
     * The slot the current cache was built for.
     */
    private static String cacheSlot;
    /**
     * The last "feed" part received; null turns feed ads off.
     */
    private static JSONObject config;

    /**
     * Starts loading ads for the config's slot, when there is one.
     */
    public static synchronized void prefetch(JSONObject feedConfig) {
        // Replaced even by null, so a config without "feed" stops ad loading and insertion.
        config = feedConfig;
        BaseAdCache ads = cache();
        if (ads != null) {
            ads.prefetch();
        }
    }

    /**
     * Puts the loaded ads into a page of posts just fetched, at the positions the config gives:
     * after "first" posts, then after every "interval" posts, while ads are at hand and posts
     * follow. The cache then loads ads for the next page.
     */
    public static synchronized void insert(List<PostVisitable> posts) {
        BaseAdCache ads = cache();
        if (ads == null || posts == null) {
            return;
        }
        // Missing values default to 3 and 5; a negative first becomes 0, and an interval below 1
        // becomes 1.
        int first = Math.max(0, config.optInt("first", 3));
        int interval = Math.max(1, config.optInt("interval", 5));
        // The step is interval + 1 because each insert shifts the later posts. With 10 posts,
        // first 3 and interval 5, ads go in at 3 (size 11) and at 9 (size 12), leaving 5 posts
        // between them. Since position must be below the growing size, an ad is never appended
        // after the last post.
        for (int position = first; position < posts.size(); position += interval + 1) {
            AdBasicInfo ad = ads.pollAd();
            // The first empty poll ends the page; the remaining positions get no ad.
            if (ad == null) {
                break;
            }
            FeedAdPost post = new FeedAdPost();
            post.setAd(ad);
            posts.add(position, post);
        }
        // Refills the cache even when no ad was inserted.
        ads.prefetch();
    }

    /**
     * Not synchronized itself, so it must only be called from the synchronized methods above.
     */
    private static BaseAdCache cache() {
        String slot = config == null ? null : config.optString("adslot", null);
        if (slot == null) {
            return null;
        }
        if (cache == null || !slot.equals(cacheSlot)) {
            cacheSlot = slot;
            // The count defaults to 3 when the config has none.
            cache = BaseAdCache.createFeedCache(slot, config.optInt("count", 3), 0, new ServerCheck(slot), null);
        }
        return cache;
    }

    /**
     * Sends the SDK's ads to the server ("/ad/report_tx", source "feed"); the ads it lets show
     * (status 1) get its settings and go into the cache, in the server's order.
     */
    static class ServerCheck extends AdProcessor {
        private final String slot;

        ServerCheck(String slot) {
            this.slot = slot;
        }

        @Override
        public void process(JSONArray ads, final Map<String, AdBasicInfo> adsMap, final Callback callback) {
            // A failed put is only logged, and the request is still sent.
            JSONObject params = new JSONObject();
            try {
                params.put("ads", ads);
                params.put("source", "feed");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiClient.create(AdService.class)
                    .reportAdTx(params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onNext(JSONObject answer) {
                            List<AdBasicInfo> shown = new LinkedList<>();
                            // Answer keys are matched to the keys of adsMap. Ads missing from the
                            // answer, or with no positive status, are left out.
                            JSONArray keys = answer == null ? null : answer.names();
                            for (int i = 0; keys != null && i < keys.length(); i++) {
                                JSONObject result = answer.optJSONObject(keys.optString(i));
                                AdBasicInfo ad = adsMap.get(keys.optString(i));
                                if (ad != null && result != null && result.optInt("status") > 0) {
                                    apply(ad, result);
                                    shown.add(ad);
                                }
                            }
                            // Success always gives a list, possibly empty, while an error gives
                            // null, so the callback must handle both.
                            callback.onResult(shown);
                        }

                        @Override
                        public void onError(Throwable e) {
                            callback.onResult(null);
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        }

        private void apply(AdBasicInfo ad, JSONObject result) {
            // Missing fields become 0 or null and overwrite what the ad held. The dislike reasons
            // are replaced only when the answer has them, in the order of their names.
            ad.aid = result.optLong("adid");
            ad.label = result.optString("label", null);
            ad.showdownloadbtn = result.optInt("showdownloadbtn");
            ad.autoplay = result.optInt("autoplay");
            ad.filter_title = result.optString("filter_title", null);
            ad.extra = result.optString("extra", null);
            JSONObject words = result.optJSONObject("filter_words");
            if (words != null) {
                Map<String, String> reasons = new LinkedHashMap<>();
                JSONArray names = words.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    reasons.put(names.optString(i), words.optString(names.optString(i)));
                }
                ad.filter_words = reasons;
            }
            // Each approved ad gets a fresh AdCodeMap naming this cache's slot with mode MODE_TT.
            AdCodeMap code = new AdCodeMap();
            code.adslot = slot;
            code.mode = AdCodeMap.MODE_TT;
            ad.adTypeCode = code;
        }
    }
}
