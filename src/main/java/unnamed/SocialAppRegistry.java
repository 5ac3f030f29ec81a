/*
 * Keeps a static map from platform name to that platform's app credential. The register methods
 * fill the map, and SocialManager reads it through getAppInfo when it initializes a handler. The
 * QQ and Weixin register calls each add two entries that share one id, and registering again
 * replaces the earlier entries.
 */
package unnamed;

import java.util.HashMap;

public class SocialAppRegistry {

    /**
     * Common view of a credential. The QQ and Weixin types return their app id from getAppKey, so
     * callers read every platform's credential the same way.
     */
    public interface AppInfo {

        String getPlatformName();

        String getAppKey();

    }

    public static class WeiboAppInfo implements AppInfo {

        private final String platformName;
        private final String appKey;

        public WeiboAppInfo(String platformName, String appKey) {
            this.platformName = platformName;
            this.appKey = appKey;
        }

        @Override
        public String getPlatformName() {
            return platformName;
        }

        @Override
        public String getAppKey() {
            return appKey;
        }
    }

    public static class WeixinAppInfo implements AppInfo {

        private final String platformName;
        private final String appId;

        public WeixinAppInfo(String platformName, String appId) {
            this.platformName = platformName;
            this.appId = appId;
        }

        @Override
        public String getPlatformName() {
            return platformName;
        }

        @Override
        public String getAppKey() {
            return appId;
        }
    }

    public static class QqAppInfo implements AppInfo {

        private final String platformName;
        private final String appId;

        public QqAppInfo(String platformName, String appId) {
            this.platformName = platformName;
            this.appId = appId;
        }

        @Override
        public String getPlatformName() {
            return platformName;
        }

        @Override
        public String getAppKey() {
            return appId;
        }
    }

    /**
     * Lookups use exact, case-sensitive keys, unlike the case-insensitive name checks in
     * SocialManager.isPlatformAvailable and SocialLoginManager.
     */
    private static HashMap<String, AppInfo> appInfos = new HashMap<>();

    public static void registerQq(String appId) {
        appInfos.put("qq", new QqAppInfo("qq", appId));
        appInfos.put("qzone", new QqAppInfo("qzone", appId));
    }

    public static void registerWeixin(String appId) {
        appInfos.put("weixin", new WeixinAppInfo("weixin", appId));
        appInfos.put("weixin-feed", new WeixinAppInfo("weixin-feed", appId));
    }

    public static void registerWeibo(String appKey) {
        appInfos.put("weibo", new WeiboAppInfo("weibo", appKey));
    }

    /**
     * Returns null for any name that was never registered, and a handler initialized from that
     * lookup then receives null in init.
     */
    public static AppInfo getAppInfo(String platformName) {
        return appInfos.get(platformName);
    }

}
