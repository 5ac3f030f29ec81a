/*
 * Loads a splash ad through the SplashAD SDK and turns its listener events into SplashAdCallback
 * calls. When the ad presents, it builds a report array from the ad's internal JSON, read through
 * reflection, wraps it in SplashSkipData, passes it to notifyAd, and then reports the show.
 * remainTime keeps the latest countdown tick, so that a dismissal can be told apart as a skip or
 * as a finish. adInfo is replaced by the wrapAd result once the SDK object has been constructed.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.izuiyou.advertisement.adbasic.bean.ADImage;
import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;
import com.izuiyou.advertisement.adbasic.bean.AdCodeMap;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.pi.NSPVI;
import com.qq.e.comm.util.AdError;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentSplashLoader extends AdProvider {
    private AdBasicInfo<SplashAD> adInfo = new AdBasicInfo();
    /**
     * Latest countdown in milliseconds from onADTick; it starts at 2000, the same value passed as
     * the last SplashAD constructor argument.
     */
    private long remainTime = 2000;

    /**
     * Reflected SplashAD field, shared by all loader instances and searched for only while it is
     * still null.
     */
    private static Field field = null;

    @Override
    public void load(Activity activity, String slotId, ViewGroup container, View skipContainer, SplashAdCallback listener) {
        super.load(activity, slotId, container, skipContainer, listener);
        SplashAD splashAD = new SplashAD(activity, container, skipContainer, AppIdProvider.getAppId(), slotId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                if (getListener() != null) {
                    // More than 1000 ms left counts as a skip. For example, a dismissal at 1500 ms
                    // gives onAdSkip, and one at 600 ms gives onFinish.
                    if (remainTime <= 1000) {
                        // At or below 100 ms the tick has already reported onFinish.
                        if (remainTime > 100) {
                            getListener().onFinish();
                        }
                    } else {
                        getListener().onAdSkip();
                    }
                }
            }

            @Override
            public void onNoAD(AdError error) {
                notifyError(error.getErrorCode(), error.getErrorMsg());
            }

            @Override
            public void onADPresent() {
                // Reads adInfo as it was set by wrapAd at the end of load, so adCore is the
                // constructed SplashAD.
                JSONArray jsonArray = buildReportArray(adInfo, adInfo.adCore);
                SplashSkipData splashAdData = new SplashSkipData(adInfo, jsonArray);
                notifyAd(splashAdData);
                if (getListener() != null) {
                    getListener().onAdShow();
                }
            }

            @Override
            public void onADClicked() {
                if (getListener() != null) {
                    getListener().onAdClicked();
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                // The value is stored before the check, so that onADDismissed sees the latest
                // remaining time.
                remainTime = millisUntilFinished;
                if (millisUntilFinished <= 100) {
                    if (getListener() != null) {
                        getListener().onFinish();
                    }
                }
            }

            @Override
            public void onADExposure() {
                if (getListener() != null) {
                    getListener().onAdShow();
                }
            }
        }, 2000);
        // slotId used by wrapAd was set by the super.load call at the top of this method.
        adInfo = wrapAd(splashAD);
    }

    private AdBasicInfo<SplashAD> wrapAd(SplashAD splashAD) {
        AdBasicInfo<SplashAD> adBasicInfo = new AdBasicInfo<>();
        adBasicInfo.adCore = splashAD;
        adBasicInfo.create_time = System.currentTimeMillis();
        AdCodeMap adCodeMap = new AdCodeMap();
        adCodeMap.adslot = this.slotId;
        adCodeMap.mode = 2;
        adBasicInfo.adTypeCode = adCodeMap;
        return adBasicInfo;
    }

    /**
     * Always returns a one-element array holding an object with public and private parts.
     */
    private JSONArray buildReportArray(AdBasicInfo<SplashAD> adBasicInfo, SplashAD splashAD) {
        JSONObject json = new JSONObject();
        JSONObject public_json = null;
        // Tries the internal field d first and falls back to e when d yields null or an empty
        // object.
        JSONObject privateJson = readAdJson(splashAD, adBasicInfo, "d");
        if (privateJson == null || privateJson.length() == 0) {
            privateJson = readAdJson(splashAD, adBasicInfo, "e");
        }
        if (privateJson != null) {
            // An id in the read JSON overrides the aid that readAdJson already set from cl.
            if (privateJson.has("id")) {
                long mNumber = privateJson.optLong("id");
                adBasicInfo.setAId(mNumber);
            }
        }
        try {
            // The public part is the wrapper serialized with Gson and parsed back; with org.json a
            // null privateJson removes the private key instead of storing null.
            public_json = GsonUtils.parseJsonObject(GsonUtils.toJson(adBasicInfo));
            json.put("public", public_json);
            json.put("private", privateJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(json);
        return array;
    }

    // Reads the ad's JSON through reflection from the SDK's internal NSPVI delegate
    private JSONObject readAdJson(SplashAD splashAD, AdBasicInfo<SplashAD> adBasicInfo, String key) {
        try {
            // On the first read, scans SplashAD's declared fields and stops at the first non-null
            // value that is an NSPVI; any exception in the scan is swallowed.
            Class<?> clz = splashAD.getClass();
            if (field == null) {
                try {
                    Field[] fields = clz.getDeclaredFields();
                    if (fields != null) {
                        for (Field f : fields) {
                            field = clz.getDeclaredField(f.getName());
                            field.setAccessible(true);
                            Object NSPVIObject = field.get(splashAD);
                            if (NSPVIObject != null) {
                                if (NSPVIObject instanceof NSPVI) {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
            // Reads the delegate through the cached field, then the field named by key on the
            // delegate, and parses that value's toString as JSON.
            Object o = field.get(splashAD);
            Class<?> clz2 = o.getClass();
            // This local variable shadows the static cache, so the key's field is looked up again
            // on every call and is not cached.
            Field field = clz2.getDeclaredField(key);
            field.setAccessible(true);
            Object daObject = field.get(o);
            String fakeJson = daObject.toString();
            JSONObject json = GsonUtils.parseJsonObject(fakeJson);
            List<ADImage> adImages = new ArrayList<>();
            ADImage image = new ADImage();
            // getString throws when img or cl is missing, and the outer catch turns that into a
            // null return.
            image.url = json.getString("img");
            // The image size is fixed at 1080 by 1920 instead of being read from the JSON.
            image.width = 1080;
            image.height = 1920;
            adImages.add(image);
            adBasicInfo.images = adImages;
            String clStr = json.getString("cl");
            // For example, a cl of "123" sets the aid to 123; a non-numeric cl throws and yields
            // null.
            long clInt = Long.parseLong(clStr);
            adBasicInfo.setAId(clInt);
            return json;
        } catch (Exception e) {
            // Any failure here, including a null delegate or value, is logged and gives null,
            // which buildReportArray treats as no data.
            e.printStackTrace();
            return null;
        }
    }
}
