/*
 * Splash adapter that uses TencentSplashLoader as its provider and remembers the ready ad as
 * SplashSkipData. After the base class handles a click, show or skip, it forwards that ad's info
 * to settings, when settings is set. Errors are reported with code 0, carrying the SDK mode and
 * message.
 */
package unnamed;

import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;

public class TencentSplashAdapter extends BaseSplashAd {
    private SplashSkipData currentAd;

    public TencentSplashAdapter(AdProcessor processor, SplashReporter reporter) {
        super(processor, reporter);
    }

    @Override
    protected AdProvider createAdProvider() {
        return new TencentSplashLoader();
    }

    @Override
    public boolean onAdReady(SplashAdData ad) {
        // loadAndShow runs before currentAd is assigned; the click, show and skip reports below
        // read currentAd.
        loadAndShow(ad);
        currentAd = (SplashSkipData) ad;
        super.onAdReady(ad);
        return true;
    }

    @Override
    protected void showAd(SplashAdData data, AdBasicInfo template) {
        // Only the template's aid is copied onto the ad info; this override does not display
        // anything itself.
        if (null != data && null != template) {
            data.getAdInfo().aid = template.aid;
        }
    }

    @Override
    public void onAdError(int mode, String msg) {
        super.onAdError(mode, msg);
        if (settings != null) {
            settings.onError(0, mode, msg);
        }
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        if (settings != null) {
            settings.onClick(currentAd.getAdInfo());
        }
    }

    @Override
    public void onAdShow() {
        super.onAdShow();
        if (settings != null) {
            settings.onSuccess(currentAd.getAdInfo());
        }
    }

    @Override
    public void onAdSkip() {
        super.onAdSkip();
        if (settings != null) {
            settings.onSkip(currentAd.getAdInfo());
        }
    }
}
