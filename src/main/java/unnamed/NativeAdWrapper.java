package unnamed;

import com.qq.e.ads.nativ.NativeMediaADData;

public class NativeAdWrapper {
    private NativeMediaADData nativeAd = null;

    /**
     * 广告位配置
     */
    private NativeMediaAdDispatcher settings = null;

    public NativeAdWrapper(NativeMediaADData nativeAd, NativeMediaAdDispatcher settings) {
        this.nativeAd = nativeAd;
        this.settings = settings;
    }

    public boolean isValid() {
        return settings != null && nativeAd != null;
    }

    public NativeMediaADData getNativeAd() {
        return nativeAd;
    }

    public boolean isVideoAD(){
        // 2: video ad pattern
        return nativeAd != null ? nativeAd.getAdPatternType() == 2 : false;
    }

    public NativeMediaAdDispatcher getSettings() {
        return settings;
    }
}
