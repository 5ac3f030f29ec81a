/* Stand-in for the Pangle (ByteDance) ad SDK, which no registry serves: the ad manager keeps the
 * settings the app gives it and creates the ad loaders. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Holds the app's SDK settings. The setters return the manager so that calls can be chained.
 */
public class TTAdManager {
    /**
     * These settings are only stored, and only appId is ever read back, whereas the SDK applies
     * them to its ads and downloads.
     */
    private String appId;
    private String name;
    private int titleBarTheme;
    private boolean paid;
    private boolean allowShowNotify;
    private boolean allowLandingPageShowWhenScreenLock;
    private int[] directDownloadNetworkTypes = new int[0];
    private boolean useTextureView;
    private int gender;
    private TTGlobalAppDownloadListener globalAppDownloadListener;

    TTAdManager() {
    }

    public TTAdManager setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public TTAdManager setName(String name) {
        this.name = name;
        return this;
    }

    public TTAdManager setTitleBarTheme(int theme) {
        this.titleBarTheme = theme;
        return this;
    }

    public TTAdManager setPaid(boolean paid) {
        this.paid = paid;
        return this;
    }

    public TTAdManager setAllowShowNotifiFromSDK(boolean allow) {
        this.allowShowNotify = allow;
        return this;
    }

    public TTAdManager setAllowLandingPageShowWhenScreenLock(boolean allow) {
        this.allowLandingPageShowWhenScreenLock = allow;
        return this;
    }

    public TTAdManager setDirectDownloadNetworkType(int... types) {
        this.directDownloadNetworkTypes = types;
        return this;
    }

    public TTAdManager isUseTextureView(boolean useTextureView) {
        this.useTextureView = useTextureView;
        return this;
    }

    public TTAdManager setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public TTAdManager setGlobalAppDownloadListener(TTGlobalAppDownloadListener listener) {
        this.globalAppDownloadListener = listener;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Each call returns a new loader that fetches nothing from any ad network.
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
