/*
 * Shows a full-screen spinner overlay with an optional message, attached to the root activity's
 * content view and found again through a fixed id. The static show methods reuse an attached
 * instance and only update its message, so repeated calls keep a single overlay. Otherwise they
 * build the overlay, attach it and start the rotation. dismissHud moves to the UI thread when
 * needed, stops the spinner and removes the view. While attached, the overlay consumes touches
 * unless told otherwise.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

public class ProgressHud extends FrameLayout {

    private ImageView spinnerView;
    private TextView messageView;
    private RotateAnimation spinAnimation;
    /**
     * True by default, so the overlay consumes touches and the views beneath it get none.
     */
    private boolean interceptTouch = true;

    private ProgressHud(Context context, boolean hideBackground) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_sd_progress_hud,
                this, true);
        messageView = (TextView) findViewById(R.id.textProgress);
        spinnerView = (ImageView) findViewById(R.id.imageProgress);
        if (hideBackground) {
            // Resource 0 removes that view's background, leaving only the spinner and the message.
            findViewById(R.id.viewProgressHub).setBackgroundResource(0);
        }
        initSpinner();
    }

    // ---------------------------------------------------------------------
    // Static show / dismiss helpers
    // ---------------------------------------------------------------------

    public static ProgressHud showHud(Activity activity) {
        return showHudImpl(activity, null, false);
    }

    public static ProgressHud showHudWithMessage(Activity activity,
                                                 String message) {
        return showHudImpl(activity, message, false);
    }

    public static ProgressHud showHudNoBackground(Activity activity,
                                                  boolean hideBackground) {
        return showHudImpl(activity, null, hideBackground);
    }

    private static ProgressHud showHudImpl(Activity activity, String message,
                                           boolean hideBackground) {
        Activity rootActivity = ActivityHelper.getRootActivity(activity);
        // An attached hud only gets the new message; a null message hides the text, and
        // hideBackground does not apply to it.
        ProgressHud existing = (ProgressHud) findHud(rootActivity);
        if (existing != null) {
            existing.setMessage(message);
            return existing;
        }

        ProgressHud hud = new ProgressHud(rootActivity, hideBackground);
        hud.setMessage(message);
        ViewGroup root = getContentRoot(rootActivity);
        FrameLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // The fixed id is how findHud, isHudShowing and dismissHudNow locate this overlay later.
        hud.setId(R.id.view_progress_hub);
        root.addView(hud);
        hud.show();
        return hud;
    }

    private static View findHud(Activity activity) {
        View root = activity.findViewById(android.R.id.content);
        // Returns null when no hud is attached; isHudShowing and dismissHudNow rely on that.
        return root.findViewById(R.id.view_progress_hub);
    }

    private static ViewGroup getContentRoot(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public static boolean isHudShowing(Activity activity) {
        return findHud(activity) != null;
    }

    public static void dismissHud(final Activity activity) {
        // A null activity goes straight to dismissHudNow, which returns at once. Calls from other
        // threads are posted to the UI thread, because views may only be changed there.
        if (activity == null
                || Thread.currentThread() == Looper.getMainLooper().getThread()) {
            dismissHudNow(activity);
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dismissHudNow(activity);
                }
            });
        }
    }

    private static void dismissHudNow(Activity activity) {
        // Does nothing for a finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Activity rootActivity = ActivityHelper.getRootActivity(activity);
        ProgressHud hud = (ProgressHud) findHud(rootActivity);
        if (hud == null) {
            return;
        }
        // Stops the rotation before the view is removed from the content root.
        hud.dismiss();
        getContentRoot(rootActivity).removeView(hud);
    }

    private void initSpinner() {
        // One full turn about the view's centre every 1500 ms, linear so the speed stays constant,
        // repeating until clearAnimation.
        spinAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(1500);
        spinAnimation.setRepeatCount(Animation.INFINITE);
    }

    private void setMessage(String message) {
        // A null or empty message uses GONE, so the text takes no space.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    private void show() {
        spinnerView.startAnimation(spinAnimation);
    }

    private void dismiss() {
        spinnerView.clearAnimation();
    }

    public void setInterceptTouchEvent(boolean intercept) {
        interceptTouch = intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns the flag for every event; false lets touches pass to the views beneath.
        return interceptTouch;
    }
}
