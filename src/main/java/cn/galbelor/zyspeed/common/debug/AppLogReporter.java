package cn.galbelor.zyspeed.common.debug;

import unnamed.SocialLogger;

/**
 * Runtime events worth keeping: written to the app's log under the event's tag.
 */
public class AppLogReporter {

    public static void reportAppRuntimeLog(String tag, String message) {
        SocialLogger.log(tag, message);
    }
}
