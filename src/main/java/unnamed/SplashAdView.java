/*
 * Shows a loaded splash ad as a full-screen image and runs its click, skip and timeout flow.
 * showAd puts the cached image in the container and wires clicks. When a listener is set, it also
 * schedules a time-over at 5 s and a release at 6 s through a main-looper handler, and reports the
 * impression. Clicks report the click URLs and open the target that open_type selects.
 * setAdListener must run before showAd for the timers, onAdShow and impression reporting to
 * happen. release drops the view, info, handler and listener.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.galbelor.zyspeed.ad.AdWebActivity;
import cn.galbelor.zyspeed.ad.InMobiSplashAd.InMobiSplashAdInfo;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import com.izuiyou.common.base.BaseApplication;
import com.izuiyou.webview.WebRequest;

import java.lang.ref.WeakReference;

public class SplashAdView implements SplashAd {
    private WebImageView imageView;
    private SplashAdHandler handler = null;
    private SplashAdListener adListener = null;
    private InMobiSplashAdInfo adInfo;
    public SplashAdView(InMobiSplashAdInfo info) {
        adInfo = info;
    }

    @Override
    public void showAd(ViewGroup container, final View skipView) {
        // The handler uses the main looper, so the timer messages run on the UI thread.
        handler = new SplashAdHandler(Looper.getMainLooper(), this);
        if (container != null) {
            imageView = new WebImageView(BaseApplication.getAppContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            container.removeAllViews();
            container.addView(imageView);
            imageView.setVisibility(View.VISIBLE);
            // Loads from the local path that the loader's image cache step set.
            String localUrl = "file://" + adInfo.img_localpath;
            imageView.setImageURI(localUrl);

            if (skipView != null) {
                skipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adListener != null) {
                            adListener.onAdSkip();
                        }
                        // The skip event is reported even when there is no listener.
                        AdEventReporter.reportSkip(adInfo);
                    }
                });
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }

                    handleClick();

                    AdEventReporter.reportClick(adInfo);
                }
            });

            if (adListener != null) {
                handler.removeCallbacksAndMessages(null);
                // Time-over fires at 5000 ms, and destroy at 6000 ms releases the view if it still
                // has a listener.
                handler.sendEmptyMessageDelayed(SplashAdHandler.MSG_TIMEOVER, SplashAdHandler.DURATION_TIMEOVER);
                handler.sendEmptyMessageDelayed(SplashAdHandler.MSG_DESTROY, SplashAdHandler.DURATION_DESTROY);
                adListener.onAdShow();

                // Impression URLs are sent only when a listener is set, and once per
                // mCallbackHitter state; reportShow below runs either way.
                AdUrlReporter.getInstance().reportImpressionUrls(adInfo.mCallbackHitter, adInfo.impression_urls);
            }

            AdEventReporter.reportShow(adInfo);
        } else {
            // Without a container the listener is told of the failure. release only acts if an
            // earlier showAd created an image view.
            if (adListener != null) {
                adListener.onAdFailed();
                release();
            }
        }
    }

    @Override
    public void setAdListener(SplashAdListener listener) {
        adListener = listener;
    }

    /**
     * Clicks act only for a valid ad whose view is still shown, since release sets imageView to
     * null. Click URLs go through mCallbackHitter, so repeated taps report them once while the
     * target opens on every tap.
     */
    private void handleClick() {
        if (imageView != null && adInfo != null && adInfo.isVaild()) {
            AdUrlReporter.getInstance().reportClickUrls(adInfo.mCallbackHitter, adInfo.clickCbURLs);

            // open_type 0 opens lp_open_url in AdWebActivity; 2 opens open_url with an external
            // VIEW intent; 3 tries invoke_url and, if starting it throws, falls back to
            // lp_open_url; any other value is treated as a skip.
            if (adInfo.open_type == 0) { //打开h5
                if (TextUtils.isEmpty(adInfo.lp_open_url)) {
                    ToastUtil.showToast("打开连接不存在！");
                    return;
                }
                WebRequest request = WebRequest.create("", adInfo.lp_open_url);
                AdWebActivity.start(BaseApplication.getAppContext(), request);
            } else if (adInfo.open_type == 2) { //打开网页
                if (TextUtils.isEmpty(adInfo.open_url)) {
                    ToastUtil.showToast("打开连接不存在！");
                    return;
                }
                try {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(adInfo.open_url));
                    // NEW_TASK lets the start work when the context is not an Activity.
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    imageView.getContext().startActivity(viewIntent);
                } catch (Exception e) {

                }
            } else if (adInfo.open_type == 3) {//唤起三方
                try {
                    final Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.invoke_url));
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplication.getAppContext().startActivity(it);
                } catch (Exception e) {
                    // Fallback when invoke_url cannot be started: open the landing URL instead, or
                    // show a toast if there is none.
                    if (!TextUtils.isEmpty(adInfo.lp_open_url)) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(adInfo.lp_open_url);
                            intent.setData(content_url);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseApplication.getAppContext().startActivity(intent);
                        } catch (Exception ex) {

                        }
                    } else {
                        ToastUtil.showToast("打开应用失败");
                    }
                }
            } else {
                if (adListener != null) {
                    adListener.onAdSkip();
                }
            }
        }
    }

    /**
     * Holds the view through a WeakReference, so queued messages do not keep the view and its
     * image alive; once the view is collected, messages are ignored.
     */
    static class SplashAdHandler extends Handler {
        static final int MSG_TIMEOVER = 10001;
        static final int MSG_DESTROY = MSG_TIMEOVER + 1;
        static final int DURATION_TIMEOVER = 5 * 1000;
        static final int DURATION_DESTROY = 6 * 1000;

        WeakReference<SplashAdView> viewRef;

        SplashAdHandler(Looper looper, SplashAdView view) {
            super(looper);
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashAdView view = viewRef.get();
            if (view == null) {return;}
            switch (msg.what) {
                case MSG_TIMEOVER:
                    if (view.adListener != null) {
                        view.adListener.onAdTimeOver();
                    }
                    break;
                case MSG_DESTROY:
                    // Releases only while a listener is attached; release clears the listener, so
                    // any later destroy message does nothing.
                    if (view.adListener != null) {
                        view.release();
                    }
                    break;
            }
        }
    }

    /**
     * Guarded on imageView, so a second call does nothing. Clearing the handler's messages cancels
     * any pending time-over and destroy.
     */
    public void release() {
        if (imageView != null) {
            imageView.setOnClickListener(null);
            imageView = null;
            adInfo = null;
            handler.removeCallbacksAndMessages(null);
            handler = null;
            adListener = null;
        }
    }
}
