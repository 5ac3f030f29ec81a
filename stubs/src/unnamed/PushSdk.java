/* Stand-in for the push SDK's entry point (not served): keeps the settings it is given; no push service is reached, so no message ever arrives. */
package unnamed;

import android.content.Context;

/**
 * Entry point of the push SDK. init records the app's settings and the error listener; the
 * providers registered later through PushRouter take them from here.
 */
public class PushSdk {
    private static Context context;
    private static boolean mainProcess;
    private static String appVersion;
    private static String channel;
    private static String deviceId;
    private static int smallIconRes;
    private static int largeIconRes;
    private static PushErrorListener errorListener;

    public static void init(Context context, boolean isMainProcess, String appVersion, String channel,
                            String deviceId, int smallIconRes, int largeIconRes,
                            boolean debug, boolean logEnabled, PushErrorListener errorListener) {
        PushSdk.context = context;
        PushSdk.mainProcess = isMainProcess;
        PushSdk.appVersion = appVersion;
        PushSdk.channel = channel;
        PushSdk.deviceId = deviceId;
        PushSdk.smallIconRes = smallIconRes;
        PushSdk.largeIconRes = largeIconRes;
        PushSdk.errorListener = errorListener;
    }

    static Context getContext() {
        return context;
    }

    /**
     * Passes an error raised inside the SDK to the app's listener, if one was given.
     */
    static void reportError(Throwable e) {
        if (errorListener != null) {
            errorListener.onError(e);
        }
    }

    public interface PushErrorListener {
        void onError(Throwable e);
    }
}
