package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class BaseAdCache {
    private List<AdBasicInfo> adQueue = Collections.synchronizedList(new LinkedList<AdBasicInfo>());
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 广告Slot的代码位
     */
    protected String slotId;

    /**
     * 缓存过期时间
     */
    private long cacheTimeout = CACHE_TIMEOUT_MS;

    /**
     * 广告最大条数
     */
    private int maxCount = 3;

    /**
     * 广告上报监听器
     */
    protected AdReporter listener = null;

    /**
     * 广告补充器回调
     */
    protected AdRequestCallback callback;

    /**
     * 默认90分钟过期
     */
    public static final long CACHE_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(90);

    /**
     * 默认5分钟
     */
    public static final long RELOAD_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(5);

    /**
     * 广告加载器
     */
    protected List<BaseAdLoader> loaders = new LinkedList<>();

    /**
     * 标记是否正在加载广告
     */
    protected boolean loading = false;

    /**
     * 广告Json
     */
    private JSONArray adJson = new JSONArray();

    /**
     * 广告数据
     */
    private Map<String, AdBasicInfo> adsMap = new ConcurrentHashMap<>();

    /**
     * 广告数据
     */
    private List<AdBasicInfo> ads = new LinkedList<>();

    /**
     * 广告处理器
     */
    private AdProcessor processor;

    /**
     * 加载的开始时间
     */
    private long loadStartTime = 0;


    public BaseAdCache(String slotId, AdProcessor ads, int maxCount, long cacheTimeout, AdReporter listener) {
        this.slotId = slotId;
        callback = new CallbackImpl();
        processor = ads;
        this.listener = listener;

        if (maxCount > 0) {
            this.maxCount = maxCount;
        }
        if (cacheTimeout > 0) {
            this.cacheTimeout = cacheTimeout;
        }
    }

    /**
     * 创建Feed广告
     */
    public static BaseAdCache createFeedCache(String codeId, int maxCount, long cacheTimeout, AdProcessor processor, AdReporter listener) {
        if (TextUtils.isEmpty(codeId)) {
            return null;
        }
        return new FeedAdCache(codeId, processor, maxCount, cacheTimeout, listener);
    }

    /**
     * 创建Native广告
     */
    public static BaseAdCache createNativeCache(String codeId, int maxCount, long cacheTimeout, AdProcessor processor, AdReporter listener) {
        if (TextUtils.isEmpty(codeId)) {
            return null;
        }
        return new NativeMediaAdSource(codeId, processor, maxCount, cacheTimeout, listener);
    }

    public AdBasicInfo pollAd() {
        AdBasicInfo ads = null;
        try {
            do {
                if (adQueue.isEmpty()) {
                    return null;
                }
                ads = adQueue.remove(0);
            } while (ads.isAdTimeOut(cacheTimeout));
            return ads;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (adQueue.isEmpty()) {
                scheduleLoad();
            }
        }
        return null;
    }

    /**
     * 提前填充缓存
     */
    public void prefetch() {
        if (adQueue.isEmpty()) {
            scheduleLoad();
        }
    }

    /**
     * 开始加载广告
     */
    private void scheduleLoad() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (checkTimeout()) {
                    return;
                }

                List<BaseAdLoader> cards = createLoaders(3);
                if (cards == null || cards.isEmpty()) {
                    loading = false;
                } else {
                    for (BaseAdLoader card : cards) {
                        if (card.load(slotId, getLoadCount(), callback)) {
                            loaders.add(card);
                            loading = true;
                            loadStartTime = System.currentTimeMillis();
                        }
                    }
                }

            }
        });
    }

    /**
     * 检查是否超时，返回是否仍在加载
     */
    private boolean checkTimeout() {

        if (loading && loadStartTime > 0 && System.currentTimeMillis() - loadStartTime > RELOAD_TIMEOUT_MS) {
            resetState(null);
        }

        return loading;
    }

    protected List<BaseAdLoader> createLoaders(int mode) {
        return null;
    }

    protected int getLoadCount() {
        return maxCount;
    }

    /**
     * 单轮加载结束时重置状态
     */
    private void resetState(List<AdBasicInfo> ads) {
        if (adQueue != null && ads != null && !ads.isEmpty()) {
            adQueue.addAll(ads);
        }

        loading = false;
        adJson = new JSONArray();
        adsMap.clear();
        this.ads.clear();

        loaders.clear();

        loadStartTime = 0;
    }

    private void finishIfDone() {
        if (loaders.isEmpty()) {
            if (processor == null) {
                resetState(ads);
            } else {
                processor.process(adJson, adsMap, new AdProcessor.Callback() {
                    @Override
                    public void onResult(List<AdBasicInfo> ads) {
                        resetState(ads);
                    }
                });
            }
        }
    }

    private void onLoaderSuccess(BaseAdLoader loader, List<AdBasicInfo> ads, JSONArray json, Map<String, AdBasicInfo> adsMap) {
        loaders.remove(loader);

        if (json != null && json.length() != 0) {
            adJson = JsonArrayUtils.concat(adJson, json);
        }
        if (adsMap != null && !adsMap.isEmpty()) {
            for (Map.Entry<String, AdBasicInfo> entry : adsMap.entrySet()) {
                this.adsMap.put(entry.getKey(), entry.getValue());
            }
        }
        if (ads != null && !ads.isEmpty()) {
            this.ads.addAll(ads);
        }

        finishIfDone();
    }

    private void onLoaderFailure(BaseAdLoader loader, int errorId, String errorMsg) {
        loaders.remove(loader);

        finishIfDone();
    }

    public class CallbackImpl implements AdRequestCallback {

        @Override
        public void onAdsLoaded(BaseAdLoader loader, List<AdBasicInfo> ads, JSONArray dataJson, Map<String, AdBasicInfo> adsMap) {
            onLoaderSuccess(loader, ads, dataJson, adsMap);
        }

        @Override
        public void onRequestError(BaseAdLoader loader, int errorId, String errorMsg) {
            onLoaderFailure(loader, errorId, errorMsg);
        }
    }
}
