/*
 * Reports splash ad events for one slot. Impressions, clicks and skips go through AdLogger with
 * the ad's id, the mode, the slot and extra. Errors are built by the inherited buildReport and
 * sent through AdActionReporter.
 */
package unnamed;

import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;
import com.izuiyou.advertisement.adbasic.bean.AdCodeMap;

/**
 * Reports a Pangle splash ad's events for one slot: shown, clicked and skipped go to the splash
 * event log, errors to the ad action report. Each report carries the slot, mode 1 and the
 * config's extra string.
 */
public class InteractionSplashAdParams extends SplashReporter {
    private final String extra;

    public InteractionSplashAdParams(String adSlot, String extra) {
        // The public constructor always uses AdCodeMap.MODE_TT; subclasses can pass another mode
        // through the protected one.
        this(adSlot, extra, AdCodeMap.MODE_TT);
    }

    protected InteractionSplashAdParams(String adSlot, String extra, int mode) {
        setAdSlot(adSlot);
        setMode(mode);
        this.extra = extra;
    }

    @Override
    public void onSuccess(AdBasicInfo adInfo) {
        AdLogger.reportImpression(adIdOf(adInfo), mode, adSlot, extra);
    }

    @Override
    public void onClick(AdBasicInfo adInfo) {
        AdLogger.reportClick(adIdOf(adInfo), mode, adSlot, extra);
    }

    @Override
    public void onSkip(AdBasicInfo adInfo) {
        AdLogger.reportJump(adIdOf(adInfo), mode, adSlot, extra);
    }

    @Override
    public void onError(int code, int errCode, String msg) {
        AdActionReporter.getInstance().report(buildReport(code, errCode, msg));
    }

    private static long adIdOf(AdBasicInfo adInfo) {
        // A null ad info is reported with ad id 0.
        return adInfo != null ? adInfo.getAId() : 0;
    }
}
