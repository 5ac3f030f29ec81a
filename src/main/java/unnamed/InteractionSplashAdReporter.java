package unnamed;

/**
 * Sends a loaded Pangle splash ad to the server before it is shown, the same way as
 * SplashAdReporter does for Tencent ads; the ad is shown only if the server answers with a
 * positive status for it.
 */
public class InteractionSplashAdReporter extends SplashAdReporter {
}
