package unnamed;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadListener;

public class AdConfigStore {
    private static Context sContext = null;
    private static TTGlobalAppDownloadListener downloadListener = null;

    /**
     * 配置的APPID
     */
    private static String configAppId = "";
    /**
     * 缓存的APPID
     */
    private static String savedAppId = "";

    /**
     * SDK APPID
     */
    private static String sdkAppId = "";
    /**
     * 缓存的APPID
     */
    private static String cachedAppId = "";

    public static void init(Context context, TTGlobalAppDownloadListener dowloadListener) {
        if (sContext == null) {
            sContext = context;
        }

        if (AdConfigStore.downloadListener == null) {
            AdConfigStore.downloadListener = dowloadListener;
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static TTGlobalAppDownloadListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * 设置配置的APP ID
     */
    public static void setConfigAppId(String appId) {
        configAppId = appId;
    }

    /**
     * 获取配置的APP ID
     */
    public static String getConfigAppId() {
        return configAppId;
    }

    /**
     * SDK APPID
     */
    public static String getSdkAppId() {
        return sdkAppId;
    }

    /**
     * 设置SDKAPPID
     */
    public static void setSdkAppId(String sdkAppId) {
        AdConfigStore.sdkAppId = sdkAppId;
    }

    /**
     * 设置缓存的APP ID
     */
    public static void setSavedAppId(String appId) {
        savedAppId = appId;
    }

    /**
     * 获取缓存的APP ID
     */
    public static String getSavedAppId() {
        return savedAppId;
    }

    /**
     * 获取缓存的APP ID
     */
    public static String getCachedAppId() {
        return cachedAppId;
    }

    public static void setCachedAppId(String appId) {
        cachedAppId = appId;
    }
}
