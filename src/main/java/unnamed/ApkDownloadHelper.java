/*
 * A static map from download URL to the ad it came from, which ApkDownloadManager reads when no
 * app name was registered for a URL.
 */
package unnamed;

import cn.galbelor.zyspeed.background.ad.AdvertisementBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers which ad an app download comes from, so that the download is shown under the ad's
 * app name even when it was started without one.
 */
public class ApkDownloadHelper {
    private static final Map<String, AdvertisementBean> ads = new HashMap<>();

    public static void record(String url, AdvertisementBean adBean) {
        // A null url or ad is ignored, so a later lookup for that URL gives "".
        if (url != null && adBean != null) {
            // A later ad recorded for the same URL replaces the earlier one.
            ads.put(url, adBean);
        }
    }

    /**
     * The app name of the ad recorded for url, or "" when there is none.
     */
    static String appNameOf(String url) {
        AdvertisementBean adBean = ads.get(url);
        return adBean == null ? "" : adBean.getDownLoadAppName();
    }
}
