/* Stand-in for the Pangle (ByteDance) ad SDK, which no registry serves: app-wide download
 * progress of download ads. The stand-in serves no download ads, so nothing calls it. */
package com.bytedance.sdk.openadsdk;

public interface TTGlobalAppDownloadListener {
    void onDownloadActive(TTAppDownloadInfo info);

    void onDownloadPaused(TTAppDownloadInfo info);

    void onDownloadFinished(TTAppDownloadInfo info);

    void onInstalled(String pkgName, String appName, long id, int internalStatusKey);

    void onDownloadFailed(TTAppDownloadInfo info);
}
