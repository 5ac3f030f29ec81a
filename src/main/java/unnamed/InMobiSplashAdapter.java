/*
 * Plugs an InMobi splash ad into the splash framework. The AdProvider asks SplashAdLoader2 for an
 * ad with the slot's codeId and this adapter's extra string. It forwards the loader's click, skip,
 * time-over and show events to the host's listener, and reports failure through notifyError. When
 * the loader offers an ad, the ad is wrapped in InMobiSplashData and handed to notifyAd. Only the
 * host's later styleSkipView call puts the ad on screen.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows an InMobi splash ad, which the app's own server serves (SplashAdLoader2). The loader
 * reports its own errors and the ad view its own events, so this adapter has no processor and no
 * reporter.
 */
public class InMobiSplashAdapter extends BaseSplashAd {
    /** Passed to the callback when the loader finds no ad to show. */
    static final int ERROR_NO_AD = 2001;

    /**
     * Opaque string passed unchanged to the loader with every request.
     */
    private final String extra;

    public InMobiSplashAdapter(String extra) {
        super(null, null);
        this.extra = extra;
    }

    @Override
    protected AdProvider createAdProvider() {
        return new AdProvider() {
            @Override
            public void load(Activity activity, String codeId, ViewGroup container, View cardTip, SplashAdCallback listener) {
                super.load(activity, codeId, container, cardTip, listener);
                SplashAdLoader2.getInstance().loadSplashAd(codeId, extra, new SplashAd.SplashAdListener() {
                    @Override
                    public boolean shouldShow(SplashAd ad) {
                        // Always accepts the ad, so every ad the loader offers is handed to the
                        // host. The ad is not shown yet.
                        notifyAd(new InMobiSplashData(ad));
                        return true;
                    }

                    @Override
                    public void onAdClicked() {
                        // Events that arrive while no listener is set are dropped.
                        if (getListener() != null) {
                            getListener().onAdClicked();
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        if (getListener() != null) {
                            getListener().onAdSkip();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        // The ad running to its end is reported to the host as onFinish.
                        if (getListener() != null) {
                            getListener().onFinish();
                        }
                    }

                    @Override
                    public void onAdFailed() {
                        // Every failure is reported with the same code and message, whatever its
                        // cause.
                        notifyError(ERROR_NO_AD, "no ad");
                    }

                    @Override
                    public void onAdShow() {
                        if (getListener() != null) {
                            getListener().onAdShow();
                        }
                    }
                });
            }
        };
    }

    /**
     * A loaded InMobi ad. It is put into the ad container when the host styles the skip view,
     * which is the moment the host accepts the ad; the ad then handles the skip view's taps.
     */
    static class InMobiSplashData extends SplashAdData {
        private final SplashAd splashAd;

        InMobiSplashData(SplashAd splashAd) {
            this.splashAd = splashAd;
        }

        @Override
        public void styleSkipView(ViewGroup adContainer, TextView skipView) {
            // The label is set after showAd, so it replaces any text showAd may have put there.
            // showAd is called even when skipView is null.
            splashAd.showAd(adContainer, skipView);
            if (skipView != null) {
                skipView.setText("跳过");
            }
        }
    }
}
