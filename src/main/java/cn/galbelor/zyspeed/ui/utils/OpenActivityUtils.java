package cn.galbelor.zyspeed.ui.utils;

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
        IWXAPI api = WXAPIFactory.createWXAPI(BaseApplication.getAppContext(), weixin.getAppKey());
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = data.optString("user_name");
        req.path = data.optString("path");
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }
}
