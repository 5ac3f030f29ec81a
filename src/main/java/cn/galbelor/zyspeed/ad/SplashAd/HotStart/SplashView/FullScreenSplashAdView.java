/*
 * A full-screen splash layout that walks the ordered ad codes in the splash config, asking one ad
 * network after another until an ad reports ready or the codes run out. show stores the activity
 * and listener, moves the skip button below a screen notch, and starts loadNextAd; every error
 * callback re-enters loadNextAd with the next index. SplashHandler carries delayed finish messages
 * and the one-second skip countdown. The first request arms an overall timeout, and a ready ad
 * replaces it with a display-duration timer. finishSplash tells the listener, and only the first
 * time it runs does it ask the config manager for new ad config.
 */
package cn.galbelor.zyspeed.ad.SplashAd.HotStart.SplashView;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ad.AdConfig.AdConfigManager;
import cn.galbelor.zyspeed.ad.AdConfig.AdSplashInfo;

import com.izuiyou.advertisement.adbasic.bean.AdCodeMap;

import java.lang.ref.WeakReference;

import unnamed.DensityUtil;
import unnamed.WindowUtils;
import unnamed.SplashAdData;
import unnamed.SplashAdCallback;
import unnamed.TencentSplashAdapter;
import unnamed.InteractionSplashAdapter;
import unnamed.NotchScreenHelper;
import unnamed.SplashAdReporter;
import unnamed.TencentSplashAdParams;
import unnamed.InteractionSplashAdParams;
import unnamed.InteractionSplashAdReporter;
import unnamed.InMobiSplashAdapter;

public class FullScreenSplashAdView extends RelativeLayout {

    /**
     * Index of the next ad code to try. It only grows, so a failed code is never requested again
     * by this view.
     */
    private int adIndex = 0;
    private Activity activity;

    private TextView skipButton;
    private ViewGroup adContainer;
    private TextView adLabel;

    private SplashAdListener splashListener;
    private SplashAdCallback adListener = null;
    /**
     * Start time of the latest request in milliseconds; onAdReady rejects ads that arrive more
     * than timeout seconds after it.
     */
    private long adRequestTime = 0L;

    private AdSplashInfo splashInfo;

    /**
     * Created during construction, so the Handler binds to the Looper of the constructing thread
     * and all timers run there.
     */
    private Handler mHandler = new SplashHandler(this);
    /**
     * Once true, loadNextAd returns at once, so late error callbacks start no further requests.
     */
    private boolean finished = false;  //广告流程是否已经完毕

    private int skipCountdown = 0;   //跳过的倒计时

    /**
     * Static, so it is shared across all instances: the millisecond time at which any splash ad
     * last became ready.
     */
    private static long lastShowTime = 0;


    public FullScreenSplashAdView(Context context) {
        super(context);
        initView();
    }

    public FullScreenSplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FullScreenSplashAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_splash_ad, this);
        initViewsAndListeners();
    }

    private void initViewsAndListeners() {

        skipButton = findViewById(R.id.btn_skip_insplash);
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        adContainer = findViewById(R.id.tt_ad_container);

        //ad label
        adLabel = findViewById(R.id.ad_label_tv);

    }

    /**
     * Must run after construction because it repositions skipButton; both arguments are required,
     * and either being null throws before any state is set.
     */
    public void show(Activity activity, SplashAdListener listener) throws Exception {
        if (activity == null || listener == null) {
            throw new Exception("Activity or IShowSplashAdListener is null !");
        }
        this.activity = activity;

        Window mWindow = this.activity.getWindow();

        if (NotchScreenHelper.getInstance().hasNotch(mWindow)) {
            MarginLayoutParams mLayoutParams = new MarginLayoutParams(skipButton.getLayoutParams());
            // The top margin is 10dp plus the notch height. For example, if dpToPx(10) returns 30
            // and the notch is 80px tall, the button sits 110px from the top with a 30px right
            // margin.
            mLayoutParams.setMargins(0, DensityUtil.dpToPx(10)+WindowUtils.getNotchRect(mWindow).height(), DensityUtil.dpToPx(10), 0);
            LayoutParams mRealLayoutParams = new LayoutParams(mLayoutParams);
            mRealLayoutParams.addRule(ALIGN_PARENT_RIGHT);
            skipButton.setLayoutParams(mRealLayoutParams);
        }

        this.splashListener = listener;
        loadNextAd();
    }

    //结束开屏界面
    public void finishSplash() {
        // onSkip is sent on every call, even repeated ones; the finished flag only guards the
        // config refresh.
        if (splashListener != null) {
            splashListener.onSkip();
        }

        if (!finished) {
            finished = true;
            //请求广告更新
            AdConfigManager.getInstance().checkNewAdCfg();
        }
    }


    private void loadNextAd() {


        //开始处理广告加载
        //1，检查开屏广告配置
        if (splashInfo == null) {
            // The config is read once and reused for every later attempt, so the same ad code list
            // is walked by index.
            splashInfo = AdConfigManager.getInstance().getAdSplashCfg();
        }

        if (finished) {
            return;
        }

        if (splashInfo == null || !splashInfo.isAdvalid() || activity == null || activity.isFinishing()) {
            //数据异常或者activity不存在时，直接返回
            finishSplash();
            return;
        }

        //2，获取下一个广告ID，如果第一次拉去，超时直接消失
        boolean isFirst = (adIndex == 0);
        AdCodeMap adCode = splashInfo.getAdCodeByIndex(adIndex);
        adIndex++;

        //确定广告底部距离
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();

        //3，依次拉取
        if (adCode != null && adCode.isAdvalid()) {
            adRequestTime = System.currentTimeMillis();
            if (adCode.isTTAd()) {

                if (layoutParams != null) {
                    layoutParams.bottomMargin = 0;
                }
                showTTAd(adCode.adslot, splashInfo);
            } else if (adCode.isTXAd()) {
                if (layoutParams != null) {
                    layoutParams.bottomMargin = DensityUtil.dpToPx(93);
                }
                showTXAd(adCode.adslot, splashInfo);
            } else if (adCode.isInmobiAd()) {
                if (layoutParams != null) {
                    layoutParams.bottomMargin = DensityUtil.dpToPx(93);
                }
                showInmobiAd(adCode, splashInfo);
            }

            if (isFirst) {
                //第一条广告开始加载，计算定时任务，逻辑如下
                //如果超时尚未调用onAdLoaded或者onAdError，直接关闭界面
                scheduleFinishDelayed(splashInfo.timeout * 1000);
            }

        } else {
            //尝试关闭
            scheduleFinishNow();
        }


    }

    private void showTTAd(String adslot, AdSplashInfo splashInfo) {

        // This adapter gets no container or skip button, unlike the other two networks.
        InteractionSplashAdapter splashAd = new InteractionSplashAdapter(
                new InteractionSplashAdReporter(),
                new InteractionSplashAdParams(adslot, splashInfo.extra),
                splashInfo.interactionList);
        splashAd.show(activity, adslot, null, null, createAdListener(splashInfo));

    }


    private void showTXAd(String adslot, AdSplashInfo splashInfo) {

        TencentSplashAdapter splashAd = new TencentSplashAdapter(new SplashAdReporter(), new TencentSplashAdParams(adslot, splashInfo.extra));
        splashAd.show(activity, adslot, adContainer, skipButton, createAdListener(splashInfo));
    }


    private void showInmobiAd(AdCodeMap adCode, AdSplashInfo splashInfo) {

        InMobiSplashAdapter splashAd = new InMobiSplashAdapter(splashInfo.extra);
        splashAd.show(activity, adCode.adslot, adContainer, skipButton, createAdListener(splashInfo));

    }

    //超时立即取消
    private void scheduleFinishNow() {
        // Clearing pending finish messages first keeps a single one queued; the zero delay runs
        // finishSplash on a later handler turn, not inside the caller.
        mHandler.removeMessages(SplashHandler.MSG_FINISH_SPLASH);
        mHandler.sendEmptyMessageDelayed(SplashHandler.MSG_FINISH_SPLASH, 0);
    }

    //超时后定时取消
    private void scheduleFinishDelayed(long ms) {
        // A negative duration is clamped to 10ms, so the finish is still scheduled instead of
        // being dropped.
        if (ms < 0) {
            ms = 10;
        }
        mHandler.removeMessages(SplashHandler.MSG_FINISH_SPLASH);
        mHandler.sendEmptyMessageDelayed(SplashHandler.MSG_FINISH_SPLASH, ms);
    }

    /**
     * Shows the current value, then decrements and ticks again in one second. With dur 5 the
     * button reads 5, 4, 3, 2, 1, 0, and at 0 a finish is posted. Ticks keep coming until the
     * finish message removes them.
     */
    private void updateSkipCountdown() {
        skipButton.setText("跳过 " + skipCountdown);

        if (skipCountdown <= 0) {
            //时间到了
            scheduleFinishNow();
        }
        skipCountdown--;
        mHandler.sendEmptyMessageDelayed(SplashHandler.MSG_UPDATE_SKIP_COUNTDOWN, 1000);
    }

    public static long getLastShowTime(){
        return lastShowTime;
    }


    /**
     * Only one callback is ever built and cached. Every adapter shares it, and it captures the
     * splashInfo passed on the first call, which is the same object loadNextAd keeps.
     */
    private SplashAdCallback createAdListener(final AdSplashInfo splashInfo) {
        if (adListener == null) {
            adListener = new SplashAdCallback() {
                @Override
                public boolean onAdReady(SplashAdData splashAdData) {
                    // The ad is accepted only if the data is non-null, it arrived within timeout
                    // seconds of the latest request, and the activity is still alive. With timeout
                    // 3, a ready call 3500ms after the request is refused and ends the splash.
                    if (splashAdData != null && System.currentTimeMillis() - adRequestTime < splashInfo.timeout * 1000 && !activity.isFinishing()) {

                        //set skip text color and position
                        splashAdData.styleSkipView(adContainer, skipButton);
                        skipButton.setVisibility(View.VISIBLE);
                        adLabel.setVisibility(View.VISIBLE);

                        //ad具备显示条件，清除之前的定时任务，开始定时消失
                        scheduleFinishDelayed(splashInfo.dur * 1000);
                        skipCountdown = splashInfo.dur;
                        updateSkipCountdown();

                        if (splashListener != null) {
                            splashListener.onAdLoaded(splashAdData);
                        }
                        lastShowTime = System.currentTimeMillis();
                        return true;
                        
                    } else {
                        scheduleFinishNow();
                    }
                    return false;
                }

                @Override
                public void onAdError(int errorCode, String errorMsg) {
                    //一条广告拉取失败，尝试下一条
                    loadNextAd();
                }

                @Override
                public void onAdClicked() {
                    if (splashListener != null) {
                        splashListener.onAdClicked();
                    }
                }

                @Override
                public void onAdSkip() {
                    //点击跳过了
                    scheduleFinishNow();
                }

                @Override
                public void onAdShow() {

                }

                @Override
                public void onFinish() {
                    //Ad结束啦
                    scheduleFinishNow();
                }
            };
        }

        return adListener;
    }


    public interface SplashAdListener {
        public boolean onAdLoaded(SplashAdData adData);

        public void onSkip();

        public void onAdClicked();
    }


    /**
     * Static and holding the view only weakly, so queued delayed messages do not keep the view
     * alive; if the view has been collected, messages are dropped.
     */
    static class SplashHandler extends Handler {

        private static final int MSG_FINISH_SPLASH = 10027;
        private static final int MSG_UPDATE_SKIP_COUNTDOWN = 10028;

        WeakReference<FullScreenSplashAdView> viewRef;

        SplashHandler(FullScreenSplashAdView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {

            FullScreenSplashAdView mView = viewRef.get();
            if (mView == null) {
                return;
            }
            switch (msg.what) {
                case MSG_FINISH_SPLASH:
                    mView.finishSplash();
                    // Stops the skip countdown so it does not keep ticking or post more finishes
                    // after the splash ends.
                    removeMessages(MSG_UPDATE_SKIP_COUNTDOWN);
                    break;
                case MSG_UPDATE_SKIP_COUNTDOWN:
                    mView.updateSkipCountdown();
                    break;
            }
        }
    }


}
