/*
 * Splash ad data that puts the SDK's splash view into a host container and turns a host TextView
 * into a skip button. The constructor stores the ad info and report data and turns off the SDK's
 * own countdown.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;

import org.json.JSONArray;

public class SplashSkipAdView extends SplashAdData {

    public SplashSkipAdView(AdBasicInfo<TTSplashAd> splashAdInfo, JSONArray reportData){
        this.adInfo = splashAdInfo;

        if(this.adInfo != null){

            if(splashAdInfo != null){

                if(splashAdInfo.adCore != null){
                    splashAdInfo.adCore.setNotAllowSdkCountdown();
                }
            }
        }

        this.reportData = reportData;
    }

    public TTSplashAd getSplashAd() {

        AdBasicInfo<TTSplashAd> adInfo = getAdInfo();

        if(adInfo != null){
            return adInfo.adCore;
        }

        return null;
    }

    /**
     * Clears the container before adding the splash view, so a second call still leaves only one
     * view. The click handler is attached only when a skip listener has been set, which
     * SplashAdLoader always does.
     */
    @Override
    public void styleSkipView(ViewGroup adContainer, TextView skipView) {

        //splash
        if (adContainer != null) {
            if (adContainer != null) {
                adContainer.removeAllViews();

                TTSplashAd ttSplashAd = getSplashAd();
                if(ttSplashAd != null){
                    adContainer.addView(ttSplashAd.getSplashView());
                }
            }
        }

        //skip
        if (skipView != null) {
            skipView.setText("跳过");
            if (skipListener != null) {
                skipView.setOnClickListener(skipListener);
            }
        }
    }
}
