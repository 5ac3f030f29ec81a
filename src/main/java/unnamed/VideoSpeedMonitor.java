package unnamed;

import android.os.SystemClock;

/**
 * The download speed of the video playing now, for the players' statistics: the address, when
 * its connection opened, the bytes received since, and when the picture last started rendering.
 */
public class VideoSpeedMonitor {
    private static final VideoSpeedMonitor instance = new VideoSpeedMonitor();

    private String currentUrl;
    private long connectedAt;
    private long renderStartedAt = SystemClock.elapsedRealtime();
    private final VideoSpeed speed = new VideoSpeed();

    public static VideoSpeedMonitor getInstance() {
        return instance;
    }

    public synchronized void setCurrentUrl(String url) {
        if (url != null && !url.equals(currentUrl)) {
            speed.totalBytes = 0;
            speed.totalTimeMs = 0;
        }
        currentUrl = url;
    }

    public synchronized String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * A connection (transferId) to the current address opened.
     */
    public synchronized void setConnectTime(long transferId) {
        connectedAt = SystemClock.elapsedRealtime();
    }

    public synchronized void recordDownload(long size, int priority) {
        speed.totalBytes += size;
        speed.totalTimeMs = Math.max(1, SystemClock.elapsedRealtime() - connectedAt);
    }

    /**
     * Bytes per second since the connection opened.
     */
    public synchronized long getSpeed() {
        return speed.totalTimeMs == 0 ? 0 : speed.totalBytes * 1000 / speed.totalTimeMs;
    }

    /**
     * The picture stalled: render time counts again from now.
     */
    public synchronized void resetRenderTime() {
        renderStartedAt = SystemClock.elapsedRealtime();
    }

    public synchronized long getRenderTime() {
        return SystemClock.elapsedRealtime() - renderStartedAt;
    }
}
