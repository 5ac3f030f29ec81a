package unnamed;

import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.lang.ref.WeakReference;

public class FeedAdWrapper {
    public WeakReference<TTFeedAd> feedAdRef = null;
    public TTFeedAd feedAd = null;

    public FeedAdWrapper(TTFeedAd ad) {
        feedAd = ad;
        feedAdRef = new WeakReference<>(ad);
    }

    public boolean isValid() {
        return feedAd != null || (feedAdRef != null && feedAdRef.get() != null);
    }

}
