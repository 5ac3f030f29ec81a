package unnamed;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.izuiyou.advertisement.adbasic.bean.ADImage;
import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TtFeedAdLoader extends BaseAdLoader {
    private static TTAdNative adNative = null;

    @Override
    public boolean loadAd(final String slotId, int count) {
        if (TextUtils.isEmpty(slotId) || count <= 0) {
            return false;
        }

        if (adNative == null) {
            adNative = AdManagerProvider.createAdNative();
        }

        if (adNative == null) {
            return false;
        }

        return requestFeedAds(slotId, count);
    }

    private boolean requestFeedAds(String codeId, int count) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(false)
                .setImageAcceptedSize(690, 388)
                .setOrientation(2)
                .setAdCount(count)
                .build();

        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int errCode, String errMsg) {
                if (listener != null) {
                    listener.report(codeId, errCode, errMsg, requestId + "");
                }
                notifyFailure(errCode, errMsg);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ad) {
                if (ad == null || ad.isEmpty()) {
                    notifyFailure(90002, "SDK 返回数据为空");
                    return;
                }

                List<AdBasicInfo> adList = new LinkedList<>();
                for (int i = 0; i < ad.size(); i++) {
                    AdBasicInfo adInfo = new AdBasicInfo<>();
                    adInfo.adCore = new FeedAdWrapper(ad.get(i));
                    adList.add(adInfo);
                }

                HashMap<String, AdBasicInfo> adsMap = new HashMap<>();
                JSONArray dataJson = null;
                try {
                    dataJson = buildAdJson(ad, adsMap);
                } catch (Exception e) {
                }
                if (dataJson == null || dataJson.length() == 0) {
                    notifyFailure(90002, "SDK 返回数据为空");
                    return;
                }

                notifySuccess(adList, dataJson, adsMap);
            }
        });

        return true;
    }

    private JSONArray buildAdJson(List<TTFeedAd> ad, HashMap<String, AdBasicInfo> adsMap) {
        JSONArray dataJson = new JSONArray();
        for (int i = 0; i < ad.size(); i++) {
            TTFeedAd advertisement = ad.get(i);
            if (advertisement.getImageList().isEmpty()) {
                continue;
            }
            JSONObject root = new JSONObject();

            AdBasicInfo ads = new AdBasicInfo<>();
            ads.title = advertisement.getTitle();
            ads.desc = advertisement.getDescription();
            ads.source = advertisement.getSource();
            ads.icon = ADImage.fromTTImage(advertisement.getIcon());
            ads.images = ADImage.fromTTImageList(advertisement.getImageList());
            ads.type = advertisement.getInteractionType();
            ads.mode = advertisement.getImageMode();
            ads.adCore = new FeedAdWrapper(advertisement);
            ads.create_time = System.currentTimeMillis();

            JSONObject privateData = new JSONObject();

            try {
                Class<?> forName = Class.forName(
                        "com.bytedance.sdk.openadsdk.core.v");
                Field declaredField = forName.getDeclaredField("b");
                declaredField.setAccessible(true);
                Object bVar = declaredField.get(advertisement);
                Class<?> bVarClass = Class.forName(
                        "com.bytedance.sdk.openadsdk.core.e.i");

                Field kField = bVarClass.getDeclaredField("o");
                kField.setAccessible(true);
                Object k = kField.get(bVar);

                JSONObject trackUrls = GsonUtils.parseJsonObject(String.valueOf(k));
                privateData.put("analyse", trackUrls);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (advertisement.getInteractionType() == 4) {
                try {
                    JSONObject appJson = new JSONObject();
                    Class<?> forName = Class.forName(
                            "com.bytedance.sdk.openadsdk.core.v");
                    Field declaredField = forName.getDeclaredField("b");
                    declaredField.setAccessible(true);
                    Object bVar = declaredField.get(advertisement);
                    Class<?> bVarClass = Class.forName(
                            "com.bytedance.sdk.openadsdk.core.e.i");

                    Field kField = bVarClass.getDeclaredField("k");
                    kField.setAccessible(true);
                    Object k = kField.get(bVar);

                    Class<?> appClass = Class.forName("com.bytedance.sdk.openadsdk.core.e.b");
                    Field urlF = appClass.getDeclaredField("a");
                    Field nameF = appClass.getDeclaredField("b");
                    Field appF = appClass.getDeclaredField("c");

                    urlF.setAccessible(true);
                    nameF.setAccessible(true);
                    appF.setAccessible(true);

                    appJson.put("url", urlF.get(k));
                    appJson.put("name", nameF.get(k));
                    appJson.put("app", appF.get(k));

                    privateData.put("app", appJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (advertisement.getInteractionType() == 3) {

                try {
                    JSONObject wvJson = new JSONObject();
                    Class<?> forName = Class.forName(
                            "com.bytedance.sdk.openadsdk.core.v");
                    Field declaredField = forName.getDeclaredField("b");
                    declaredField.setAccessible(true);
                    Object bVar = declaredField.get(advertisement);
                    Class<?> bVarClass = Class.forName(
                            "com.bytedance.sdk.openadsdk.core.e.i");

                    Field kField = bVarClass.getDeclaredField("c");
                    kField.setAccessible(true);
                    Object k = kField.get(bVar);

                    wvJson.put("url", k);

                    privateData.put("land-page", wvJson);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            if (advertisement.getImageMode() == 5) {
                try {
                    JSONObject videoJson = new JSONObject();
                    Class<?> forName = Class.forName(
                            "com.bytedance.sdk.openadsdk.core.v");
                    Field declaredField = forName.getDeclaredField("b");
                    declaredField.setAccessible(true);
                    Object bVar = declaredField.get(advertisement);
                    Class<?> bVarClass = Class.forName(
                            "com.bytedance.sdk.openadsdk.core.e.i");

                    Field kField = bVarClass.getDeclaredField("s");
                    kField.setAccessible(true);
                    Object k = kField.get(bVar);

                    Class<?> videoClass = Class.forName("com.bytedance.sdk.openadsdk.core.e.n");
                    Field hField = videoClass.getDeclaredField("a");
                    Field wField = videoClass.getDeclaredField("b");
                    Field durationField = videoClass.getDeclaredField("d");
                    Field urlField = videoClass.getDeclaredField("g");

                    hField.setAccessible(true);
                    wField.setAccessible(true);
                    durationField.setAccessible(true);
                    urlField.setAccessible(true);

                    int height = hField.getInt(k);
                    int width = wField.getInt(k);
                    double duration = durationField.getDouble(k);
                    Object url = urlField.get(k);

                    videoJson.put("height", height);
                    videoJson.put("width", width);
                    videoJson.put("duration", duration);
                    videoJson.put("url", url);

                    privateData.put("video", videoJson);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                root.put("public", GsonUtils.parseJsonObject(GsonUtils.toJson(ads)));
                root.put("private", privateData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dataJson.put(root);
            if (ads.images != null && ads.images.get(0) != null && !TextUtils.isEmpty(((ADImage) ads.images.get(0)).url)) {
                adsMap.put(((ADImage) ads.images.get(0)).url, ads);
            }
        }
        return dataJson;
    }
}
