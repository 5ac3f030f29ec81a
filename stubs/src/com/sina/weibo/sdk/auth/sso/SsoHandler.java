/* Stand-in for the Weibo SDK (not served): a Weibo sign-in, answered as cancelled by the user. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        // Answers at once as cancelled, where the SDK would open a Weibo sign-in screen.
        listener.cancel();
    }

    /**
     * No Weibo screen is ever started, so no result belongs to it.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
