package unnamed;

import android.text.TextUtils;

import cn.galbelor.zyspeed.ad.InMobiSplashAd.InMobiSplashAdInfo;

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
            if (info.adTypeCode != null) {
                data.put("mode", info.adTypeCode.mode);
                data.put("adslot", info.adTypeCode.adslot);
            }
            if (!TextUtils.isEmpty(info.extra)) {
                data.put("extra", info.extra);
            }
            JSONObject log = new JSONObject();
            log.put("action", action);
            log.put("otype", "ad");
            log.put("src", source);
            log.put("id", info.getAId());
            log.put("data", data);
            JSONObject list = new JSONObject();
            list.put("list", new JSONArray().put(log));
            AdStatUploader.uploadEventLog(list);
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }
}
