package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;

import java.util.List;

public class BaseSplashAd implements SplashAdCallback {
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 广告解析器
     */
    protected AdProcessor processor;

    /**
     * 广告位配置
     */
    protected SplashReporter settings;

    private SplashAdCallback listener;

    public BaseSplashAd(AdProcessor processor, SplashReporter settings) {
        this.processor = processor;
        this.settings = settings;
    }

    public void show(final Activity activity, final String codeId, final ViewGroup container, final View cardTip, SplashAdCallback listener) {
        AdProvider provider = createAdProvider();
        if (provider == null) {
            if (listener != null) {
                listener.onAdError(0, "");
            }
            return;
        }
        this.listener = listener;
        provider.load(activity, codeId, container, cardTip, this);
    }

    protected void showAd(SplashAdData ads, AdBasicInfo adInfo) {

    }

    protected AdProvider createAdProvider() {
        return null;
    }

    protected void loadAndShow(final SplashAdData data) {
        if (processor != null) {
            processor.process(data.getReportData(), null, new AdProcessor.Callback() {
                @Override
                public void onResult(List<AdBasicInfo> ads) {

                    if (ads == null || ads.isEmpty() || ads.get(0) == null) {
                        showAd(null, null);
                    } else {
                        showAd(data, ads.get(0));
                    }
                }
            });
        } else {
            showAd(data, null);
        }
    }

    @Override
    public boolean onAdReady(SplashAdData ads) {
        if (listener != null) {
            return listener.onAdReady(ads);
        }
        return false;
    }

    @Override
    public void onAdError(int code, String msg) {
        if (listener != null) {
            listener.onAdError(code, msg);
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onAdShow() {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    public void onAdSkip() {
        if (listener != null) {
            listener.onAdSkip();
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }
}
