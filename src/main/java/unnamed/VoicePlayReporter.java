/*
 * Singleton that writes one voice playback as a single text line under the "zy_voice_play" tag of
 * AppLogReporter's runtime log.
 */
package unnamed;

import cn.galbelor.zyspeed.common.debug.AppLogReporter;

/**
 * Reports how playing a post's voice went to the app's runtime log.
 */
public class VoicePlayReporter {
    private static final VoicePlayReporter instance = new VoicePlayReporter();

    public static VoicePlayReporter getInstance() {
        return instance;
    }

    /**
     * @param playTime  ms of the voice that played
     * @param delayTime ms spent waiting for data
     * @param success   false when playback failed
     */
    public void report(long pid, long playTime, long delayTime, boolean success) {
        // Example: pid 7, 3000 ms played, 120 ms delay and success give "pid = 7 playTime = 3000
        // delay = 120 success = true".
        AppLogReporter.reportAppRuntimeLog("zy_voice_play",
                "pid = " + pid + " playTime = " + playTime + " delay = " + delayTime + " success = " + success);
    }
}
