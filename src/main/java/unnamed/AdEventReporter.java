package unnamed;

import cn.galbelor.zyspeed.ad.InMobiSplashAd.InMobiSplashAdInfo;

import com.izuiyou.advertisement.adbasic.bean.AdCodeMap;

/**
 * Reports an InMobi splash ad's events to the splash event log, with the ad's id, slot and extra
 * string and mode 3. A null ad (one already released) is not reported.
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
}
