/*
 * Loads native media ads for a placement and turns the SDK's results into the loader's success or
 * failure notifications. loadAd builds an SDK ad object wired to a dispatcher; the dispatcher's
 * load listener wraps each returned ad and builds a JSON array of public and private fields plus a
 * map keyed by image URL. notifySuccess preloads video for valid video ads before passing the
 * results on.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.izuiyou.advertisement.adbasic.bean.ADImage;
import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优量汇广告数据请求
 */


public class NativeMediaAdRequest extends BaseAdLoader {

    private NativeMediaAD nativeMediaAd = null;
    public String placementId = "";
    /**
     * Each wrapper receives this same dispatcher, which lets it register per-ad status listeners
     * that the SDK's events are routed to.
     */
    private NativeMediaAdDispatcher dispatcher = new NativeMediaAdDispatcher(new NativeMediaAdDispatcher.AdLoadListener() {
        @Override
        public void onADLoaded(List<NativeMediaADData> list) {
            // Error code 90002 is used for both a null or empty SDK list and an empty JSON result.
            if (list == null || list.isEmpty()) {
                notifyFailure(90002, "SDK 返回数据为空");
                return;
            }
            List<AdBasicInfo> dataList = new LinkedList<>();
            for (int i = 0; i < list.size(); i++) {
                AdBasicInfo adInfo = new AdBasicInfo();
                // These wrappers are separate objects from the ones buildAdInfoArray creates for
                // the map and JSON entries.
                adInfo.adCore = new NativeAdWrapper(list.get(i), dispatcher);
                dataList.add(adInfo);
            }
            HashMap<String, AdBasicInfo> adCore = new HashMap<>();
            JSONArray adInfo = null;
            try {
                // Any exception here is swallowed and leaves adInfo null, which is then reported
                // as failure 90002.
                adInfo = buildAdInfoArray(list, adCore);
            } catch (Throwable e) {

            }
            if (adInfo == null || adInfo.length() == 0) {
                notifyFailure(90002, "SDK 返回数据为空");
            } else {
                notifySuccess(dataList, adInfo, adCore);
            }
        }

        @Override
        public void onNoAD(AdError error) {
            // The failure goes to the reporter first, if one is set, and then to the loader's own
            // failure notification.
            if (listener != null) {
                listener.report(currentSlotId, error.getErrorCode(), error.getErrorMsg(), requestId +"");
            }
            notifyFailure(error.getErrorCode(), error.getErrorMsg());
        }
    });

    @Override
    public boolean loadAd(String placementID, int count) {
        // The id is stored before it is validated, so a rejected call still overwrites
        // placementId.
        placementId = placementID;
        if (TextUtils.isEmpty(placementID) || (count <= 0)) {
            return false;
        }
        // Returns false without loading when the shared context is null, because
        // createNativeMediaAd returns null in that case.
        nativeMediaAd = createNativeMediaAd(AdConfigStore.getContext(), placementId, dispatcher);
        if (nativeMediaAd == null) {
            return false;
        }
        nativeMediaAd.loadAD(count);
        return true;
    }

    /**
     * Static, so the first class to resolve the field sets it for every instance.
     */
    private static Field privateDataField;

    private JSONArray buildAdInfoArray(List<NativeMediaADData> adList, HashMap<String, AdBasicInfo> adMap) {
        JSONArray adInfo = null;
        // Returns null for an empty list; ads whose pattern type is not 1, 2 or 4 are skipped, so
        // the array can end up empty.
        if (adList.size() > 0) {
            adInfo = new JSONArray();
            for (int i = 0; i < adList.size(); i++) {
                NativeMediaADData nativeADData = adList.get(i);
                // 只处理广告样式为 2、1、4 的数据
                if (nativeADData.getAdPatternType() != 2) {
                    if (nativeADData.getAdPatternType() != 1) {
                        if (nativeADData.getAdPatternType() != 4) {
                            continue;
                        }
                    }
                }
                AdBasicInfo ad = new AdBasicInfo();
                ad.title = nativeADData.getTitle();
                ad.desc = nativeADData.getDesc();
                // Icon and main image sizes are fixed at 300 x 300 and 1280 x 720 rather than read
                // from the ad.
                ADImage iconADImage = ADImage.create(nativeADData.getIconUrl(), 300, 300);
                ad.icon = iconADImage;
                ADImage imgADImage = ADImage.create(nativeADData.getImgUrl(), 1280, 720);
                List<ADImage> pic = new LinkedList<>();
                pic.add(imgADImage);
                ad.images = pic;
                // Type 4 marks app ads and 2 marks all others; mode keeps the SDK's pattern type.
                ad.type = nativeADData.isAPP() ? 4 : 2;
                ad.mode = nativeADData.getAdPatternType();
                NativeAdWrapper newGdtAd = new NativeAdWrapper(nativeADData, dispatcher);
                ad.adCore = newGdtAd;
                ad.create_time = System.currentTimeMillis();
                JSONObject adData = new JSONObject();
                JSONObject pvtObj = new JSONObject();
                // When the field is missing or reading it fails, the private part stays an empty
                // JSON object.
                try {
                    // 此处是获得第三方返回的私有化数据
                    JSONObject privateData = (JSONObject) getPrivateDataField(nativeADData.getClass()).get(nativeADData);
                    pvtObj = GsonUtils.parseJsonObject(privateData.toString());
                } catch (Exception e) {

                }
                try {
                    adData.put("public", GsonUtils.parseJsonObject(GsonUtils.toJson(ad)));
                    adData.put("private", pvtObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adInfo.put(adData);
                // Entries are keyed by the first image URL, so ads sharing a URL overwrite each
                // other and only the last is kept.
                adMap.put(((ADImage) ad.images.get(0)).url, ad);
            }
        }
        return adInfo;
    }

    private Field getPrivateDataField(Class<?> cls) {
        // Looks up the field named q once and caches it; a failed lookup leaves it null, so the
        // next call tries again.
        if ((privateDataField == null) && (cls != null)) {
            try {
                privateDataField = cls.getDeclaredField("q");
                privateDataField.setAccessible(true);
            } catch (NoSuchFieldException e) {

            }
        }
        return privateDataField;
    }

    @Override
    protected void notifySuccess(List<AdBasicInfo> dataList, JSONArray adInfo, Map<String, AdBasicInfo> adCore) {
        //预加载视频
        if (dataList != null && !dataList.isEmpty()) {
            for (int i = 0; i < dataList.size(); i++) {
                AdBasicInfo adInfoItem = dataList.get(i);
                // Assumes every adCore is a NativeAdWrapper; only valid video ads are preloaded.
                if (((NativeAdWrapper) adInfoItem.adCore).isValid() && ((NativeAdWrapper) adInfoItem.adCore).isVideoAD()) {
                    ((NativeAdWrapper) adInfoItem.adCore).getNativeAd().preLoadVideo();
                }
            }
        }
        super.notifySuccess(dataList, adInfo, adCore);
    }

    public static NativeMediaAD createNativeMediaAd(Context context, String codeId, NativeMediaAD.NativeMediaADListener listener) {
        // Returns null when there is no context; otherwise the SDK object uses the shared app id
        // and the given placement code.
        if (context == null) {
            return null;
        }
        String appId = AppIdProvider.getAppId();
        return new NativeMediaAD(context, appId, codeId, listener);
    }
}
