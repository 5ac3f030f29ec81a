/*
 * Holds one shared ad config behind a single lock on the instance. The first getter call reads the
 * stored JSON string from the preferences once and parses it, and checkNewAdCfg replaces both the
 * stored copy and the parsed fields with a fresh answer. Both paths go through applyConfig, which
 * fills the splash and deep link fields and hands the "feed" part to FeedAds.
 */
package cn.galbelor.zyspeed.ad.AdConfig;

import android.text.TextUtils;

import cn.galbelor.zyspeed.ad.FeedAds;
import cn.galbelor.zyspeed.api.ad.AdService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.AccountManager;
import unnamed.ApiClient;
import unnamed.GsonUtils;

/**
 * Keeps the ad config the server last sent. It is stored in the preferences, so a splash at start
 * uses the config fetched during the previous run; checkNewAdCfg fetches the current one for the
 * next splash. Its feed part sets the home feed's ads loading (FeedAds).
 */
public class AdConfigManager {
    /**
     * Preferences key holding the whole last config as one JSON string.
     */
    private static final String PREF_AD_CONFIG = "ad_config";

    private static final AdConfigManager instance = new AdConfigManager();

    private AdSplashInfo splashCfg;
    private List<AdDeeplinkInfo> deeplinkCfg;
    /**
     * Ensures the stored string is parsed at most once per run; a fresh answer sets it too, so a
     * later getter never applies the stored copy over it.
     */
    private boolean storedConfigRead = false;
    /**
     * True from the start of a fetch until it errors or completes.
     */
    private boolean requesting = false;

    public static AdConfigManager getInstance() {
        return instance;
    }

    /**
     * The current splash config, or null when there is none.
     */
    public synchronized AdSplashInfo getAdSplashCfg() {
        // The flag is set before parsing, so an empty or unparsable stored string is not read
        // again on every call.
        if (!storedConfigRead) {
            storedConfigRead = true;
            String stored = AccountManager.getPreferences().getString(PREF_AD_CONFIG, null);
            if (!TextUtils.isEmpty(stored)) {
                // Applying the stored config also starts FeedAds loading, so the first getter call
                // can trigger feed ad loading.
                applyConfig(GsonUtils.parseJsonObject(stored));
            }
        }
        return splashCfg;
    }

    /**
     * The deep link schemes a landing page may open, or null when the config has none.
     */
    public synchronized List<AdDeeplinkInfo> getAdDeeplinkCfg() {
        // Called only to make sure the stored config has been applied; the lock is reentrant, so
        // holding it here is fine.
        getAdSplashCfg();
        return deeplinkCfg;
    }

    /**
     * Fetches the ad config; an answer replaces and stores the current one. A fetch already under
     * way is not repeated, and a failed one leaves the current config as it is.
     */
    public void checkNewAdCfg() {
        // Test and set happen under the lock, so two concurrent callers cannot both start a fetch.
        synchronized (this) {
            if (requesting) {
                return;
            }
            requesting = true;
        }
        ApiClient.create(AdService.class)
                .getAdConfig(new JSONObject())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject config) {
                        // A null answer leaves the current config and the stored copy unchanged.
                        if (config != null) {
                            AccountManager.getPreferences().edit()
                                    .putString(PREF_AD_CONFIG, config.toString())
                                    .apply();
                            synchronized (AdConfigManager.this) {
                                storedConfigRead = true;
                                applyConfig(config);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // requesting is reset only here and in onCompleted, so a stream that ends
                        // neither way would block all later fetches.
                        e.printStackTrace();
                        synchronized (AdConfigManager.this) {
                            requesting = false;
                        }
                    }

                    @Override
                    public void onCompleted() {
                        synchronized (AdConfigManager.this) {
                            requesting = false;
                        }
                    }
                });
    }

    private void applyConfig(JSONObject config) {
        if (config == null) {
            return;
        }
        // Sections missing from the answer set their fields to null, clearing the previous config;
        // a missing "feed" part passes null to FeedAds, which then loads no feed ads.
        JSONObject splash = config.optJSONObject("splash");
        splashCfg = splash == null ? null : GsonUtils.fromJson(splash.toString(), AdSplashInfo.class);
        FeedAds.prefetch(config.optJSONObject("feed"));
        JSONArray deeplinks = config.optJSONArray("deeplink");
        deeplinkCfg = deeplinks == null ? null : GsonUtils.fromJsonList(deeplinks.toString(), AdDeeplinkInfo.class);
    }
}
