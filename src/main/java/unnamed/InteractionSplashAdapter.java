/*
 * Splash adapter that checks a TTSplashAd's interaction type against an allowed list before
 * showing the ad. onAdReady rejects an ad whose type is not in the list by calling onAdError with
 * 2104 and returning false; otherwise it calls loadAndShow. showAd copies the template's aid,
 * binds an SDK interaction listener and passes the ad to the base onAdReady. The listener sends
 * clicks, shows and skips both to this adapter and to settings, when settings is set, and
 * onAdError turns SDK modes into report codes.
 */
package unnamed;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;

import java.util.List;

public class InteractionSplashAdapter extends BaseSplashAd {
    /**
     * Set both when the ad arrives and when it is shown; the bound listener reads its ad info at
     * event time.
     */
    private SplashSkipAdView interactionAd;

    /**
     * Allowed interaction types; a null or empty list accepts any type.
     */
    private List<Integer> interactionTypes;

    public InteractionSplashAdapter(AdProcessor processor, SplashReporter reporter, List<Integer> interactionTypes) {
        super(processor, reporter);
        this.interactionTypes = interactionTypes;
    }

    @Override
    protected AdProvider createAdProvider() {
        return new SplashAdLoader();
    }

    @Override
    public boolean onAdReady(SplashAdData ad) {
        interactionAd = (SplashSkipAdView) ad;
        if (interactionAd.getSplashAd() != null) {
            // Example: with allowed [2, 3] and an ad of type 4, flag stays false and the ad is
            // rejected; an ad without a TTSplashAd skips the check entirely.
            if (interactionTypes != null && !interactionTypes.isEmpty()) {
                boolean flag = false;
                for (int e : interactionTypes) {
                    if (interactionAd.getSplashAd().getInteractionType() == e) {
                        flag = true;
                    }
                }
                if (!flag) {
                    onAdError(2104, "");
                    return false;
                }
            }
        }
        loadAndShow(ad);
        return true;
    }

    @Override
    public void onAdError(int mode, String msg) {
        super.onAdError(mode, msg);
        if (settings == null) {
            return;
        }
        // Mode 0 is what showAd uses for a null ad, so that case stops after the base handling
        // without any report.
        if (mode == 0) {
            return;
        }
        if (mode == SplashAdLoader.loadFailedCode) {
            settings.onError(2102, 0, "");
        }

        if (mode == 2104) {
            settings.onError(2104, 0, "");
        }

        // Mode 20001 is reported as 2101 with the SDK mode and message; any other nonzero mode is
        // reported as 2103.
        if (mode == 20001) {
            settings.onError(2101, mode, msg);
        } else {
            settings.onError(2103, mode, msg);
        }
    }

    @Override
    protected void showAd(SplashAdData data, AdBasicInfo template) {
        if (null != data && null != template) {
            data.getAdInfo().aid = template.aid;
        }
        if (data != null) {
            interactionAd = (SplashSkipAdView) data;
            bindInteractionListener();
            super.onAdReady(data);
        } else {
            onAdError(0, "过滤失败");
        }
    }

    private void bindInteractionListener() {
        // The listener is bound only when a TTSplashAd exists, so ads without one get no event
        // reports from here.
        if (interactionAd != null && interactionAd.getSplashAd() != null) {
            interactionAd.getSplashAd().setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    InteractionSplashAdapter.this.onAdClicked();
                    if (settings != null) {
                        settings.onClick(interactionAd.getAdInfo());
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    InteractionSplashAdapter.this.onAdShow();
                    if (settings != null) {
                        settings.onSuccess(interactionAd.getAdInfo());
                    }
                }

                @Override
                public void onAdSkip() {
                    InteractionSplashAdapter.this.onAdSkip();
                    if (settings != null) {
                        settings.onSkip(interactionAd.getAdInfo());
                    }
                }

                @Override
                public void onAdTimeOver() {
                    // Time-over ends the splash through onFinish and sends nothing to settings.
                    InteractionSplashAdapter.this.onFinish();
                }
            });
        }
    }
}
