/*
 * Shows a full-screen splash ad as an overlay view added to the activity's content root, tagged
 * with a fixed id so later calls can find it. If no overlay is attached yet, show attaches this
 * instance. If one is already there, show records this instance's listeners as a pending request
 * on that overlay. In both cases show then starts the ad in its FullScreenSplashAdView. A skip, an
 * ad click or a failure to start removes the overlay and notifies the dismiss listener.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ad.SplashAd.HotStart.SplashView.FullScreenSplashAdView;

import java.util.ArrayList;

public class SplashAdDialog extends FrameLayout {

    public interface OnSplashShownListener {
    }

    public interface OnSplashDismissListener {
        void onSplashDismissed(SplashAdDialog dialog);
    }

    /**
     * Holds the listeners of a show call made while another overlay was already attached.
     */
    static class ShowRequest {

        OnSplashShownListener shownListener;
        OnSplashDismissListener dismissListener;

        private ShowRequest() {
        }
    }

    private Activity activity;

    private FrameLayout container;
    private ImageView centerHolderImage;
    private FullScreenSplashAdView splashAdView;

    private SplashAdDialog.OnSplashShownListener onShownListener;
    private SplashAdDialog.OnSplashDismissListener onDismissListener;

    private ArrayList<ShowRequest> pendingRequests;

    public SplashAdDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.dialog_splash_ad, this);
        getViews();
        // The fixed id is how findExisting recognises an overlay that is already in the content
        // root.
        setId(R.id.sd_splash_ad_dialog);
    }

    private static SplashAdDialog findExisting(Activity activity) {
        ViewGroup decor = getContentRoot(activity);
        if (decor == null) {
            return null;
        }
        return (SplashAdDialog) decor.findViewById(R.id.sd_splash_ad_dialog);
    }

    private static ViewGroup getContentRoot(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * True only when an overlay is attached to the resolved activity's content root and is
     * visible.
     */
    public static boolean isShowingIn(Activity activity) {
        SplashAdDialog modalSheet = findExisting(ActivityHelper.resolveActivity(activity));
        return modalSheet != null && modalSheet.isShowing();
    }

    @Override
    public void setBackgroundColor(int color) {
        container.setBackgroundColor(color);
    }

    private void getViews() {
        container = (FrameLayout) findViewById(R.id.rlContainer);
        centerHolderImage = (ImageView) findViewById(R.id.iv_center_holder);
        splashAdView = (FullScreenSplashAdView) findViewById(R.id.splash_ad_view);
    }

    public boolean isShowing() {
        // Checks visibility only, so a detached instance left VISIBLE also reports true.
        return this.getVisibility() == View.VISIBLE;
    }

    public void show() {
        SplashAdDialog existing = findExisting(ActivityHelper.resolveActivity(activity));
        if (existing == null) {
            attachToActivity();
        } else {
            ShowRequest request = new ShowRequest();
            request.shownListener = this.onShownListener;
            request.dismissListener = this.onDismissListener;
            existing.addPending(request);
        }
        // The ad starts whether this instance was attached or queued as a pending request.
        try {
            splashAdView.show(activity, new FullScreenSplashAdView.SplashAdListener() {
                @Override
                public boolean onAdLoaded(SplashAdData adData) {
                    // Once the ad has loaded, the placeholder image is hidden and false is
                    // returned to the ad view.
                    centerHolderImage.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public void onSkip() {
                    dismiss();
                }

                @Override
                public void onAdClicked() {
                    dismiss();
                }
            });
        } catch (Exception e) {
            // A failure while starting the ad removes the overlay, so the full-screen view does
            // not stay up.
            dismiss();
            e.printStackTrace();
        }
    }

    private void addPending(ShowRequest request) {
        // Created on the first queued request.
        if (pendingRequests == null) {
            pendingRequests = new ArrayList<>();
        }
        pendingRequests.add(request);
    }

    private void attachToActivity() {
        ViewGroup decor = getContentRoot(ActivityHelper.resolveActivity(activity));
        // MATCH_PARENT in both directions covers the whole content area.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        decor.addView(this);
    }

    public void setOnShownListener(SplashAdDialog.OnSplashShownListener onShownListener) {
        this.onShownListener = onShownListener;
    }

    public void setOnDismissListener(SplashAdDialog.OnSplashDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void dismiss() {
        // Nothing happens when the content root cannot be found. Otherwise removing a view that is
        // not a child does nothing, and the dismiss listener is still called.
        ViewGroup decorView = getContentRoot(ActivityHelper.resolveActivity(activity));
        if (decorView == null) {
            return;
        }
        decorView.removeView(this);
        if (onDismissListener != null) {
            onDismissListener.onSplashDismissed(this);
        }
    }
}
