/*
 * Callbacks through which a splash load reports readiness, errors and user events.
 */
package unnamed;

public interface SplashAdCallback {

    boolean onAdReady(SplashAdData ad);

    void onAdError(int mode, String msg);

    void onFinish();

    void onAdClicked();

    void onAdShow();

    void onAdSkip();
}
