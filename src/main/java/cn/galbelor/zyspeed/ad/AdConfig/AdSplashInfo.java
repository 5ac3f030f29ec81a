/*
 * A plain bean filled from the "splash" JSON, so its field names must match the JSON keys.
 */
package cn.galbelor.zyspeed.ad.AdConfig;

import com.izuiyou.advertisement.adbasic.bean.AdCodeMap;

import java.util.List;

/**
 * The splash ad config: the ad sources to try in order, how long the first load may take and how
 * long an ad is shown (both in seconds), how long the app must have been in the background for
 * the splash to show again when it comes back (seconds; 0: never), the interaction types a Pangle
 * splash ad may have, and the extra string passed on with every report.
 */
public class AdSplashInfo {
    public int timeout;
    public int dur;
    public int hotInterval;
    public String extra;
    public List<Integer> interactionList;
    public List<AdCodeMap> adCodes;

    /**
     * Needs at least one ad source and positive times.
     */
    public boolean isAdvalid() {
        // A config with a timeout or duration of 0 or less counts as invalid, even when it has
        // sources.
        return adCodes != null && !adCodes.isEmpty() && timeout > 0 && dur > 0;
    }

    /**
     * Null past the end of the list.
     */
    public AdCodeMap getAdCodeByIndex(int index) {
        // Out-of-range indexes return null, so a caller can try sources 0, 1, 2, … until it gets
        // null.
        if (adCodes == null || index < 0 || index >= adCodes.size()) {
            return null;
        }
        return adCodes.get(index);
    }
}
