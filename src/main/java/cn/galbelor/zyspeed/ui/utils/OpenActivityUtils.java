/*
 * Starts things outside the app. openMiniProgram sends a launch request for a WeChat mini program
 * through the WeChat SDK. BackUriInfo keeps the URI that a calling app passed, so the user can be
 * sent back to it.
 */
package cn.galbelor.zyspeed.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.izuiyou.common.base.BaseApplication;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import unnamed.SocialAppRegistry;

/**
 * Opens screens outside the app.
 */
public class OpenActivityUtils {

    /**
     * Opens the WeChat mini program that data names: "user_name" (the program's original id) and
     * "path" (the page in it).
     */
    public static void openMiniProgram(JSONObject data) {
        SocialAppRegistry.AppInfo weixin = SocialAppRegistry.getAppInfo("weixin");
        // The API is created on each call, with the app context and the WeChat app key taken from
        // SocialAppRegistry.
        IWXAPI api = WXAPIFactory.createWXAPI(BaseApplication.getAppContext(), weixin.getAppKey());
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // optString gives an empty string for a missing key instead of throwing.
        req.userName = data.optString("user_name");
        req.path = data.optString("path");
        // Always asks for the release build of the program; the value sendReq returns is not
        // checked.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    /**
     * Where to go back to when the app was opened from another app (a browser): the URI that
     * reopens it.
     */
    public static class BackUriInfo {
        public final String backUri;

        public BackUriInfo(String backUri) {
            this.backUri = backUri;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(backUri);
        }

        public void openBackIntent(Context context) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(backUri));
            // Needed because context may be any Context, and starting an activity from outside an
            // activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (RuntimeException e) {
                // No app takes the URI any more: there is nothing to go back to.
            }
        }
    }
}
