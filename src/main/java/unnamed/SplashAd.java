package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Contract for a loaded splash ad: attach a SplashAdListener, then showAd fills the container and
 * wires the skip view.
 */
public interface SplashAd {
    interface SplashAdListener {
        boolean shouldShow(SplashAd ad);
        void onAdClicked();
        void onAdSkip();
        void onAdTimeOver();
        void onAdFailed();
        void onAdShow();
    }

    void setAdListener(SplashAdListener listener);
    void showAd(ViewGroup container, View skipView);
}
