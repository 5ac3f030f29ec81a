/* Stand-in for the Weibo SDK (not served): answers as on a device without the Weibo app. */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static boolean isWbInstall(Context context) {
        // Always false here, unlike the SDK, which checks the device for the Weibo app.
        return false;
    }
}
