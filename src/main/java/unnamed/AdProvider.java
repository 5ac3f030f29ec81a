package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class AdProvider {
    private SplashAdCallback listener;
    protected String slotId;
    public void load(final Activity activity, final String codeId, final ViewGroup container, final View cardTip, SplashAdCallback listener) {
        this.slotId = codeId;
        this.listener = listener;
    }

    protected void notifyAd(SplashAdData ads) {
        if (listener != null) {
            listener.onAdReady(ads);
        }
    }

    protected void notifyError(int code, String msg) {
        if (listener != null) {
            listener.onAdError(code, msg);
        }
    }

    protected SplashAdCallback getListener(){
        return listener;
    }
}
