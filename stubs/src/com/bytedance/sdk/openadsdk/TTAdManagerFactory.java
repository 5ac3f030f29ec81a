/* Stand-in for the Pangle (ByteDance) ad SDK, which no registry serves: the entry point that
 * hands out the one ad manager of the process. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManagerFactory {
    private static TTAdManager instance;

    public static synchronized TTAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new TTAdManager();
        }
        return instance;
    }
}
