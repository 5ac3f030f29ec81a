/* Stand-in for the Weibo SDK (not served): the listener a Weibo share answers. */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
