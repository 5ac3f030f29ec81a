/*
 * Builds ad event logs and sends each one alone through AdStatUploader.uploadEventLog, wrapped as
 * {"list": [log]}. Splash ad events go through AdLogger instead. Feed ads (AdBasicInfo) and
 * AdvertisementBean ads get a log with action, otype "ad", src, id and a data object. PageStats
 * gathers landing page timings, which reportPageStats turns into one "ad_landpage_stat" event.
 * Every path drops a null ad and logs a JSONException rather than throwing it.
 */
package unnamed;

import android.text.TextUtils;

import android.os.SystemClock;

import cn.galbelor.zyspeed.ad.InMobiSplashAd.InMobiSplashAdInfo;
import cn.galbelor.zyspeed.background.ad.AdvertisementBean;

import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;
import com.izuiyou.advertisement.adbasic.bean.AdCodeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports an InMobi splash ad's events to the splash event log, with the ad's id, slot and extra
 * string and mode 3, and a feed ad's events (report). A null ad (one already released) is not
 * reported.
 */
public class AdEventReporter {

    /**
     * The three splash methods differ only in which AdLogger call they make; all pass the same id,
     * mode, slot and extra.
     */
    public static void reportShow(InMobiSplashAdInfo info) {
        if (info != null) {
            AdLogger.reportImpression(info.id, AdCodeMap.MODE_INMOBI, info.adSloat, info.adExtra);
        }
    }

    public static void reportClick(InMobiSplashAdInfo info) {
        if (info != null) {
            AdLogger.reportClick(info.id, AdCodeMap.MODE_INMOBI, info.adSloat, info.adExtra);
        }
    }

    public static void reportSkip(InMobiSplashAdInfo info) {
        if (info != null) {
            AdLogger.reportJump(info.id, AdCodeMap.MODE_INMOBI, info.adSloat, info.adExtra);
        }
    }

    /**
     * A feed ad's event ("ad_stock", "ad_impression", "ad_view_impression", ...) to the event
     * log, with the ad's id, mode, slot and extra string, under the feed's source.
     */
    public static void report(String action, String source, AdBasicInfo info) {
        if (info == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            // Without an adTypeCode, data carries neither mode nor adslot, and the log is still
            // sent.
            if (info.adTypeCode != null) {
                data.put("mode", info.adTypeCode.mode);
                data.put("adslot", info.adTypeCode.adslot);
            }
            // An empty or null extra is left out of data rather than sent as "".
            if (!TextUtils.isEmpty(info.extra)) {
                data.put("extra", info.extra);
            }
            JSONObject log = new JSONObject();
            log.put("action", action);
            log.put("otype", "ad");
            log.put("src", source);
            // Feed ads are identified by getAId(), while AdvertisementBean logs use the bean's id
            // field.
            log.put("id", info.getAId());
            log.put("data", data);
            JSONObject list = new JSONObject();
            list.put("list", new JSONArray().put(log));
            AdStatUploader.uploadEventLog(list);
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * How an ad's landing page loaded: when loading started and the first page finished, the
     * pages that failed, and how long the page stayed open (milliseconds).
     */
    public static class PageStats {
        /**
         * All three times stay 0 until their event fires, and the report reads them as they stand.
         */
        private long startTime;
        private long finishTime;
        private long closeTime;
        private final JSONArray errors = new JSONArray();

        public void onLoadStart() {
            startTime = SystemClock.elapsedRealtime();
        }

        public void onPageFinished(String url) {
            // Only the first finished page sets finishTime, so later pages or redirects do not
            // stretch load_time.
            if (finishTime == 0) {
                finishTime = SystemClock.elapsedRealtime();
            }
        }

        public void onPageError(String url, String error) {
            // Each failure becomes one "url error" string, in the order the failures came.
            errors.put(url + " " + error);
        }

        public void onPageClosed() {
            closeTime = SystemClock.elapsedRealtime();
        }
    }

    public static void reportEvent(String action, String source, AdvertisementBean ad) {
        reportAdEvent(action, source, ad, null, null);
    }

    /**
     * These helpers all go through reportAdEvent and differ only in the single data key: none,
     * "size" or "msg".
     */
    public static void reportEventWithSize(String action, String source, long size, AdvertisementBean ad) {
        reportAdEvent(action, source, ad, "size", size);
    }

    public static void reportEventWithMessage(String action, String source, String message, AdvertisementBean ad) {
        reportAdEvent(action, source, ad, "msg", message);
    }

    public static void reportFailure(String source, String message, AdvertisementBean ad) {
        reportAdEvent("ad_download_fail", source, ad, "msg", message);
    }

    /**
     * A tap that downloads the ad's app: clickType tells where (2 the ad's button, 3 the bottom
     * bar, 4 the page itself), downloadSource how the page asked for it.
     */
    public static void reportClick(String action, String source, int clickType, String downloadSource, AdvertisementBean ad) {
        // Unlike reportAdEvent, this builds its own data with two keys; a null ad is dropped the
        // same way.
        if (ad == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("click_type", clickType);
            data.put("download_source", downloadSource);
            uploadAdEvent(action, source, ad, data);
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    public static void reportPageStats(AdvertisementBean ad, String source, PageStats stats) {
        if (ad == null || stats == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            // load_time is -1 when no page finished; for example, start 1000 and finish 1800 give
            // 800 ms. Both come from elapsedRealtime, so wall clock changes do not affect the
            // difference.
            data.put("load_time", stats.finishTime == 0 ? -1 : stats.finishTime - stats.startTime);
            // stay_time is closeTime minus startTime; for example, 1000 and 6000 give 5000 ms.
            data.put("stay_time", stats.closeTime - stats.startTime);
            data.put("errors", stats.errors);
            uploadAdEvent("ad_landpage_stat", source, ad, data);
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * A null key leaves data empty, which is how reportEvent sends no extra fields.
     */
    private static void reportAdEvent(String action, String source, AdvertisementBean ad, String key, Object value) {
        if (ad == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            if (key != null) {
                data.put(key, value);
            }
            uploadAdEvent(action, source, ad, data);
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Shared by every AdvertisementBean path; it throws JSONException so each caller catches and
     * logs it in one place.
     */
    private static void uploadAdEvent(String action, String source, AdvertisementBean ad, JSONObject data) throws JSONException {
        if (!TextUtils.isEmpty(ad.extra)) {
            data.put("extra", ad.extra);
        }
        JSONObject log = new JSONObject();
        log.put("action", action);
        log.put("otype", "ad");
        log.put("src", source);
        log.put("id", ad.id);
        log.put("data", data);
        JSONObject list = new JSONObject();
        list.put("list", new JSONArray().put(log));
        AdStatUploader.uploadEventLog(list);
    }
}
