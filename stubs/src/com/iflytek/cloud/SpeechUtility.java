/* Stand-in for the iFlytek speech SDK's SpeechUtility (not served): createUtility keeps the parameters; no speech engine is loaded. */
package com.iflytek.cloud;

import android.content.Context;

/**
 * The speech SDK's process-wide handle, made once from the app id parameters
 * ("appid=...").
 */
public class SpeechUtility {
    private static SpeechUtility utility;
    private final Context context;
    private final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context.getApplicationContext();
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility(context, params);
        }
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
