/* Stand-in for the Pangle (ByteDance) ad SDK, which no registry serves: one app download's state
 * as given to TTGlobalAppDownloadListener. */
package com.bytedance.sdk.openadsdk;

public class TTAppDownloadInfo {
    private final long id;
    private final String appName;
    private final String fileName;
    private final long currBytes;
    private final long totalBytes;
    private final int internalStatusKey;

    public TTAppDownloadInfo(long id, String appName, String fileName, long currBytes, long totalBytes, int internalStatusKey) {
        this.id = id;
        this.appName = appName;
        this.fileName = fileName;
        this.currBytes = currBytes;
        this.totalBytes = totalBytes;
        this.internalStatusKey = internalStatusKey;
    }

    public long getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getFileName() {
        return fileName;
    }

    public long getCurrBytes() {
        return currBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * The SDK's own key for the download's state, handed back when the app acts on it.
     */
    public int getInternalStatusKey() {
        return internalStatusKey;
    }
}
