package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadListener;

public class AdManagerProvider {
    private static boolean adManagerInitialized = false;

    public static TTAdManager getAdManager(Context context, TTGlobalAppDownloadListener downloadListener) {
        if (context == null) {
            return null;
        }

        TTAdManager adManager = TTAdManagerFactory.getInstance(AdConfigStore.getContext() != null ? AdConfigStore.getContext() : context);
        if (!adManagerInitialized) {
            synchronized (TtFeedAdLoader.class) {
                if (!adManagerInitialized) {
                    String sdkAppId = AdConfigStore.getConfigAppId();
                    if (TextUtils.isEmpty(sdkAppId)) {
                        sdkAppId = "YOUR_APP_ID";
                    }

                    adManager.setAppId(sdkAppId)
                            .setName("示例应用")
                            .setTitleBarTheme(0)
                            .setPaid(false)
                            .setAllowShowNotifiFromSDK(false)
                            .setAllowLandingPageShowWhenScreenLock(false)
                            .setDirectDownloadNetworkType(4)
                            .isUseTextureView(true);
                    adManager.setGender(1);

                    AdConfigStore.setSdkAppId(sdkAppId);
                    adManagerInitialized = true;
                }
            }
        }

        if (downloadListener != null) {
            adManager.setGlobalAppDownloadListener(downloadListener);
        }
        return adManager;
    }

    public static TTAdNative createAdNative() {
        TTAdManager adManager = getAdManager(AdConfigStore.getContext(), AdConfigStore.getDownloadListener());
        if (adManager != null) {
            return adManager.createAdNative(AdConfigStore.getContext());
        }
        return null;
    }
}
