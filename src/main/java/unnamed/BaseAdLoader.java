package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;

public class BaseAdLoader {
    private RetryPolicy retryPolicy = new RetryPolicy();
    protected String currentSlotId = "";
    private AdRequestCallback callback = null;
    private int loadCount = 3;
    private Handler handler = new Handler(Looper.getMainLooper());

    private static AtomicLong requestCounter = new AtomicLong();
    protected AdReporter listener = null;
    protected String requestId = generateRequestId();

    public void setListener(AdReporter listener) {
        this.listener = listener;
    }

    public final boolean load(final String codeId, int count, AdRequestCallback callback) {

        //广告位的ID和回调不能为空
        if (TextUtils.isEmpty(codeId) || callback == null) {
            return false;
        }

        if (retryPolicy.isLoading()) {
            return false;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {

                boolean goNext = !retryPolicy.isLoading();
                if (goNext) {
                    loadCount = count > 0 ? count : 3;
                    goNext = loadAd(codeId, loadCount) && !retryPolicy.isLoading();
                    if (goNext) {
                        currentSlotId = codeId;
                        BaseAdLoader.this.callback = callback;
                        retryPolicy.startLoading();
                    }

                }

                if (!goNext) {
                    callback.onRequestError(BaseAdLoader.this, 90001, "校验失败，请求未发送");
                }
            }
        });

        return true;
    }

    protected void notifySuccess(final List<AdBasicInfo> ads, final JSONArray dataJson, final Map<String, AdBasicInfo> adsMap) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (retryPolicy != null) {
                    retryPolicy.reset();
                    callback.onAdsLoaded(BaseAdLoader.this, ads, dataJson, adsMap);
                }
            }
        });
    }

    protected void notifyFailure(final int errorId, final String errorMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (retryPolicy != null) {
                    retryPolicy.increaseAttempt();
                    if (retryPolicy.canRetry()) {
                        boolean retry = loadAd(currentSlotId, loadCount);
                        if (!retry) {
                            retryPolicy.stopRetry();
                            callback.onRequestError(BaseAdLoader.this, errorId, errorMsg);
                        }
                    } else {
                        retryPolicy.stopRetry();
                        callback.onRequestError(BaseAdLoader.this, errorId, errorMsg);
                    }
                }
            }
        });
    }

    protected static String generateRequestId() {
        return System.currentTimeMillis() + "_" + requestCounter.incrementAndGet();
    }

    public boolean loadAd(String codeId, int count) {
        return false;
    }
}
