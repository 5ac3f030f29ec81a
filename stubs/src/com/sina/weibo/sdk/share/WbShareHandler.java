/* Stand-in for the Weibo SDK (not served): a share to Weibo. Without the Weibo app nothing is
   sent, and the next result intent answers the share as cancelled by the user. */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private boolean pending;

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        // Nothing is sent, unlike the SDK, which opens Weibo; only the cancel is queued.
        pending = true;
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (pending) {
            pending = false;
            callback.onWbShareCancel();
        }
    }
}
