/*
 * Abstract splash event reporter. Callers set the position id, mode and ad slot, and subclasses
 * implement the success, click, skip and error hooks. buildReport packs an error into one JSON
 * object whose source is always "splash", together with the current mode and ad slot.
 */
package unnamed;

import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SplashReporter {
    protected String posId = "";
    protected int mode = 0;
    protected String adSlot = "";

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPosId(String tag) {
        this.posId = tag;
    }

    public void setAdSlot(String adSlot) {
        this.adSlot = adSlot;
    }

    public abstract void onSuccess(AdBasicInfo adInfo);

    public abstract void onClick(AdBasicInfo adInfo);

    public abstract void onSkip(AdBasicInfo adInfo);

    public abstract void onError(int code, int errCode, String msg);

    /**
     * A JSONException from put is printed, and the partly filled object is still returned, so
     * callers never receive null.
     */
    protected JSONObject buildReport(int code, int errCode, String msg) {
        JSONObject dotJson = new JSONObject();
        try {
            dotJson.put("code", code);
            dotJson.put("source", "splash");
            dotJson.put("err_code", errCode);
            dotJson.put("mode", mode);
            dotJson.put("adslot", adSlot);
            dotJson.put("message", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dotJson;
    }
}
