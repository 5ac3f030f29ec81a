package unnamed;

import android.text.TextUtils;

public class AppIdProvider {
    private static boolean appIdInitialized = false;
    private static String appId = "";

    public static String getAppId() {
        if (TextUtils.isEmpty(appId)) {
            appId = AdConfigStore.getSavedAppId();
            if (TextUtils.isEmpty(appId)) {
                appId = "YOUR_APP_ID";
            }
            AdConfigStore.setCachedAppId(appId);
        }
        return appId;
    }
}
