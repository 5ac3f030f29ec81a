/*
 * Builds ad tracking JSON and hands it to AdStatUploader, logging any exception to DebugLog
 * instead of throwing. reportAdAction reads its values from an AdBasicInfo and sends one action
 * code through sendAdLog to uploadAdLog. The impression, jump and click helpers pass a fixed
 * action name through sendAdEvent to uploadEventLog. Both paths wrap a single log object in a
 * "list" array under the top-level object.
 */
package unnamed;

import android.text.TextUtils;

import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdLogger {
    public static void reportAdAction(int what, String tag, boolean isVideo, AdBasicInfo adBean) {
        // A null ad produces no log at all.
        if(adBean == null) {
            return;
        }
        int mode = 0;
        String adslot = "";
        // Without an adTypeCode the mode stays 0 and adslot stays empty, so sendAdLog leaves out
        // the adslot key but still writes mode 0.
        if(adBean.adTypeCode != null){
            mode = adBean.adTypeCode.mode;
            adslot = adBean.adTypeCode.adslot;
        }
        sendAdLog(adBean.getAId(), what, isVideo, mode, adslot, tag, adBean.extra);
    }

    private static void sendAdLog(long adId, int what, boolean isVideo, int mode, String adslot, String tag, String extra) {
        try {
            JSONObject value = new JSONObject();
            JSONArray actions = new JSONArray();
            // actions is an array that holds just the one action code.
            actions.put(what);
            value.put("actions", actions);
            value.put("mode", mode);
            value.put("id", adId);
            if(!TextUtils.isEmpty(adslot)) {
                value.put("adslot", adslot);
            }
            
            if(!TextUtils.isEmpty(extra)) {
                value.put("extra", extra);
            }
            JSONArray vars = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("data", value);
            item.put("action", "ad");
            item.put("otype", isVideo ? "video" : "img");
            // An empty or null tag falls back to "index" as the source.
            item.put("src", TextUtils.isEmpty(tag) ? "index" : tag);

            AppSession appCtx = AppSession.getInstance();
            // The session log id goes on the list item, not inside data.
            item.put("log_id", appCtx.getLogId());

            vars.put(item);

            JSONObject home_data = new JSONObject();
            home_data.put("list", vars);

            AdStatUploader.uploadAdLog(home_data);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    private static void sendAdEvent(String action, long adId, int mode, String adslot, String extra) {
        try {
            JSONObject home_data = new JSONObject();
            JSONArray list = new JSONArray();

            JSONObject log = new JSONObject();
            log.put("action", action);
            log.put("otype", "ad");
            log.put("src", "splash");
            log.put("id", adId);
            JSONObject data = new JSONObject();
            // Unlike sendAdLog, a zero mode is left out of data entirely, and the source here is
            // always "splash".
            if(mode != 0) {
                data.put("mode", mode);
            }
            if(!TextUtils.isEmpty(adslot)) {
                data.put("adslot", adslot);
            }
            
            if(!TextUtils.isEmpty(extra)) {
                data.put("extra", extra);
            }

            log.put("data", data);
            list.put(log);
            home_data.put("list", list);
            AdStatUploader.uploadEventLog(home_data);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    public static void reportImpression(long adId, int mode, String adslot, String extra) {
        sendAdEvent("ad_impression", adId, mode, adslot, extra);
    }

    public static void reportJump(long adId, int mode, String adslot, String extra) {
        sendAdEvent("ad_jump", adId, mode, adslot, extra);
    }

    public static void reportClick(long adId, int mode, String adslot, String extra) {
        sendAdEvent("ad_click", adId, mode, adslot, extra);
    }

}
