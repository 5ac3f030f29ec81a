/*
 * Stand-in for the Alipay SDK's sign-in (com.alipay.sdk.app, not served): answers every
 * authorization as when the user cancels it, in the SDK's result form
 * {resultStatus, result, memo}, "6001" being the user's cancel.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /**
     * Runs the authorization for the signed request authInfo and blocks until it ends; called off
     * the main thread.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        // Always answers cancel, ignoring both arguments; the Alipay SDK runs the real sign-in.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
