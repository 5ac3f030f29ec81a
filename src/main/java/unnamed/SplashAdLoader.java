/*
 * Loads a splash ad through a shared TTAdNative and reports the result through the inherited
 * notifyError or notifyAd. A successful load is wrapped in an AdBasicInfo together with a report
 * payload, part of which comes from the ad object's declared fields read by reflection. Both go to
 * a SplashSkipAdView whose skip button forwards to the listener's onAdSkip. Each reflective step
 * has its own catch, so a field that cannot be read only drops its own part of the payload.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.izuiyou.advertisement.adbasic.bean.ADImage;
import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;
import com.izuiyou.advertisement.adbasic.bean.AdCodeMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashAdLoader extends AdProvider {

    public static int loadFailedCode = 10001;
    public static String timeoutMessage = "获取开屏广告超时";

    private static TTAdNative adNative;

    /**
     * Creates one process-wide TTAdNative under a class-level lock, so concurrent loaders share a
     * single instance.
     */
    private TTAdNative getAdNative() {

        synchronized (SplashAdLoader.class) {
            if (adNative == null) {

                adNative = AdManagerProvider.getAdManager(AdConfigStore.getContext(), null)
                        .createAdNative(AdConfigStore.getContext());

            }

        }

        return adNative;
    }

    @Override
    public void load(Activity activity, String slotId, ViewGroup skipContainer, View skipView, SplashAdCallback adCallback) {

        super.load(activity, slotId, skipContainer, skipView, adCallback);

        // The request turns off deep links and asks for 1080 by 1920 images; 3000 is passed to
        // loadSplashAd together with the listener.
        final AdSlot adSlot  = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(false)
                .setImageAcceptedSize(1080, 1920)
                .build();

        getAdNative().loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                notifyError(i, s);
            }

            @Override
            public void onTimeout() {
                notifyError(2102, timeoutMessage);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {

                // A load without a splash view is reported as error 2103, so callers are never
                // handed an ad with nothing to display.
                if (ttSplashAd == null || ttSplashAd.getSplashView() == null) {
                    notifyError(2103, "广告view为空");
                    return;
                }

                AdBasicInfo<TTSplashAd> basicInfo = buildBasicInfo(ttSplashAd);
                JSONArray extra = buildExtraJson(basicInfo, ttSplashAd);

                SplashAdData adData = new SplashSkipAdView(basicInfo, extra);
                // The listener is looked up when the skip button is clicked, so if none is set by
                // then the click does nothing.
                adData.setSkipListener((View v) -> {
                    if (getListener() != null) {
                        getListener().onAdSkip();
                    }
                });

                notifyAd(adData);
            }
        },3000);
    }


    /**
     * mode is fixed at 1 and the slot comes from the inherited slotId field; create_time records
     * when the ad arrived, not when it was requested.
     */
    private AdBasicInfo<TTSplashAd> buildBasicInfo(TTSplashAd splashAd) {

        AdBasicInfo<TTSplashAd> basicInfo = new AdBasicInfo<>();
        basicInfo.type = splashAd.getInteractionType();

        basicInfo.adCore = splashAd;

        basicInfo.create_time = System.currentTimeMillis();

        AdCodeMap adCodeMap = new AdCodeMap();
        adCodeMap.adslot = slotId;
        adCodeMap.mode = 1;
        basicInfo.adTypeCode = adCodeMap;

        return basicInfo;
    }


    /**
     * Returns a one-element array holding an object with two keys: public, the Gson form of
     * basicInfo, and private, the values read by reflection. basicInfo is passed in because the
     * image list is written into it before it is serialized.
     */
    private JSONArray buildExtraJson(AdBasicInfo<TTSplashAd> basicInfo, TTSplashAd splashAd) {

        Object ttAdExtraData = null;
        JSONObject keyJson = new JSONObject();
        JSONObject extraData = new JSONObject();

        Class ttAdExtraDataClz = null;
        try {
            Class splashAdClz = splashAd.getClass();
            // If this step fails, ttAdExtraDataClz or ttAdExtraData stays null, and each later
            // block throws inside its own catch, so only the public part remains.
            ttAdExtraDataClz = Class.forName("com.bytedance.sdk.openadsdk.core.e.i");
            Field ttAdExtraDataField = splashAdClz.getDeclaredField("c");
            ttAdExtraDataField.setAccessible(true);
            ttAdExtraData = ttAdExtraDataField.get(splashAd);
        } catch (Exception e) {
            e.printStackTrace();
        }


        //analyse
        try {
            Field fieldAnalyse = ttAdExtraDataClz.getDeclaredField("o");
            fieldAnalyse.setAccessible(true);
            // The field value is turned into a string and parsed by GsonUtils before being stored
            // under analyse.
            String analyseValue = String.valueOf(fieldAnalyse.get(ttAdExtraData));
            keyJson.put("analyse", GsonUtils.parseJsonObject(analyseValue));
        } catch (Exception e) {
            e.printStackTrace();
        }


        //落地页（跳转页）
        if (splashAd.getInteractionType() == 3) {
            // The land-page entry is added only when the interaction type is 3.
            try {
                JSONObject landPageObj = new JSONObject();
                Field landPageField = ttAdExtraDataClz.getDeclaredField("c");
                landPageField.setAccessible(true);
                landPageObj.put("url", landPageField.get(ttAdExtraData));
                keyJson.put("land-page", landPageObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //TGArtifact
        try {
            Field TGArtifactField = ttAdExtraDataClz.getDeclaredField("d");
            TGArtifactField.setAccessible(true);
            List TGArtifactList = (List) TGArtifactField.get(ttAdExtraData);

            Class TGArtifactClz = Class.forName("com.bytedance.sdk.openadsdk.core.e.h");

            Field adNameField = TGArtifactClz.getDeclaredField("a");
            adNameField.setAccessible(true);
            Field widthField = TGArtifactClz.getDeclaredField("b");
            widthField.setAccessible(true);
            Field heightField = TGArtifactClz.getDeclaredField("c");
            heightField.setAccessible(true);

            List<ADImage> adImageList = new ArrayList<>();
            // Each list element becomes one ADImage built from three of its fields. A value of the
            // wrong type throws and abandons the whole list, leaving basicInfo.images unset.
            for (Object tgArtifact : TGArtifactList) {
                ADImage adImage = new ADImage();
                adImage.url = (String) adNameField.get(tgArtifact);
                adImage.width = (Integer) widthField.get(tgArtifact);
                adImage.height = (Integer) heightField.get(tgArtifact);
                adImageList.add(adImage);
            }
            basicInfo.images = adImageList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // basicInfo is serialized after the image block, so successfully read images appear in
            // the public part.
            extraData.put("public", GsonUtils.parseJsonObject(GsonUtils.toJson(basicInfo)));
            extraData.put("private", keyJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray reportData = new JSONArray();
        reportData.put(extraData);
        return reportData;
    }
}
