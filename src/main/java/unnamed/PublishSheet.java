/*
 * Shows a bottom sheet of options that covers the root activity's content, slides in from the
 * bottom and turns its cancel button to 90 degrees. The constructor makes every child of the
 * flexbox container a clickable item whose view id also serves as its tag. hideSheet drops and
 * fades the items in a staggered order. When the animation of the last child, which starts first,
 * ends, the cancel button turns back and the sheet slides out. The end of that slide removes the
 * view and informs the dismiss listener. Item clicks and touches outside the container both go
 * through hideSheet.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import cn.galbelor.zyspeed.R;

import com.google.android.flexbox.FlexboxLayout;

public class PublishSheet extends FrameLayout implements View.OnClickListener {

    private Activity activity;
    private View animLayout;
    private View statusBarPlaceholder;
    private FlexboxLayout sheetContainer;
    private View cancelButton;
    private View guideView;

    private SheetDismissListener dismissListener;
    private SheetItemListener itemListener;

    private Animation animOut;

    /**
     * contentReady is set once the constructor has wired the items. dismissing latches on the
     * first accepted hideSheet call and is never reset, so later calls do nothing.
     */
    private boolean contentReady;
    private boolean dismissing;


    // ---------------------------------------------------------------------
    // Callbacks
    // ---------------------------------------------------------------------

    public interface SheetDismissListener {
        void onDismissStarted();

        void onDismissed(PublishSheet dialog);
    }

    public interface SheetItemListener {
        void onItemClicked(int id);
    }

    // ---------------------------------------------------------------------
    // Static helpers
    // ---------------------------------------------------------------------

    private static PublishSheet findSheet(Activity activity) {
        View root = getContentRoot(activity);
        if (root == null) {
            return null;
        }
        return (PublishSheet) root.findViewById(R.id.sd_publish_sheet);
    }

    private static ViewGroup getContentRoot(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Dismiss whichever sheet is currently attached to {@code activity}.
     *
     * @return {@code true} if a sheet was visible and is now being hidden.
     */
    public static boolean dismissIfShowing(Activity activity) {
        PublishSheet sheet = findSheet(ActivityHelper.getRootActivity(activity));
        if (sheet != null && sheet.isShowing()) {
            sheet.hideSheet(null);
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------
    // Construction
    // ---------------------------------------------------------------------

    public PublishSheet(Activity activity) {
        super(activity);
        this.activity = activity;
        // The fixed id lets findSheet locate the attached sheet for dismissIfShowing.
        setId(R.id.sd_publish_sheet);
        LayoutInflater.from(activity).inflate(R.layout.view_publish_sheet, this);
        getViews();
        animOut = AnimationUtils.loadAnimation(activity, R.anim.bottom_out);
        // Each item's id is its tag, the id handed to the item listener.
        for (int i = 0; i < sheetContainer.getChildCount(); i++) {
            View item = sheetContainer.getChildAt(i);
            item.setTag(item.getId());
            item.setOnClickListener(this);
        }
        contentReady = true;
    }

    public void setOnItemClickListener(SheetItemListener listener) {
        itemListener = listener;
    }

    /**
     * Puts the sheet over the root activity's content, sliding in, with the cancel button turned
     * to 90 degrees.
     */
    public void show() {
        // Full-size, so onTouchEvent also receives taps outside the item container.
        getContentRoot(ActivityHelper.getRootActivity(activity)).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        animLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_in));
        // Turns from 0 to 90 degrees over 280 ms; startHideAnimation plays the reverse.
        ObjectAnimator.ofFloat(cancelButton, "rotation", 0f, 90f).setDuration(280).start();
    }


    // ---------------------------------------------------------------------
    // Layout helpers
    // ---------------------------------------------------------------------

    private void getViews() {
        statusBarPlaceholder = findViewById(R.id.statusbar_placeholder_view);
        animLayout = findViewById(R.id.sheet_anim_layout);
        sheetContainer = (FlexboxLayout) findViewById(R.id.sheet_container);
        cancelButton = findViewById(R.id.cancel);
        guideView = findViewById(R.id.ivGuide);
    }

    // ---------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------

    public void setOnDismissListener(SheetDismissListener listener) {
        dismissListener = listener;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void hideSheet(final Animation.AnimationListener listener) {
        if (contentReady && !dismissing) {
            dismissing = true;
            int total = sheetContainer.getChildCount();
            int last = total - 1;


            // Children are visited from last to first. Child i waits (total - i - 1) * 60 ms, then
            // drops 150 pixels and fades out over 180 ms; with 4 items, child 3 starts at 0 ms and
            // child 0 starts at 180 ms and ends at 360 ms. With no children the loop never runs,
            // so the sheet is not slid out.
            for (int i = last; i >= 0; i--) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(sheetContainer.getChildAt(i), "translationY",
                                sheetContainer.getChildAt(i).getTranslationY(),
                                sheetContainer.getChildAt(i).getTranslationY() + 150),
                        ObjectAnimator.ofFloat(sheetContainer.getChildAt(i), "alpha", 1.0f, 0.0f)

                );
                animatorSet.setDuration(180);
                animatorSet.setStartDelay((total - i - 1) * 60);
                // Only the last child's set, which starts first, carries the listener, so the
                // slide-out begins 180 ms in while the other items are still fading.
                if (i == last) {
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            startHideAnimation(listener);
                        }
                    });
                }
                animatorSet.start();
            }
        }
    }

    private void startHideAnimation(final Animation.AnimationListener listener) {
        // Turns the cancel button back from 90 to 0 degrees while the sheet slides out.
        ObjectAnimator.ofFloat(cancelButton, "rotation", 90f, 0f).setDuration(280).start();
        animOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // onDismissStarted fires when the slide-out begins, after the first item animation
                // has finished.
                if (dismissListener != null) {
                    dismissListener.onDismissStarted();
                }
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            public void onAnimationEnd(Animation animation) {
                // The view is removed before the caller's onAnimationEnd runs, so an item click is
                // reported after the sheet is gone.
                removeAndNotify();
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
        animLayout.startAnimation(animOut);
    }

    private void removeAndNotify() {
        getContentRoot(ActivityHelper.getRootActivity(activity)).removeView(this);
        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect sheetRect = new Rect();
            int tx = (int) event.getRawX();
            int ty = (int) event.getRawY();
            sheetContainer.getGlobalVisibleRect(sheetRect);
            // A touch outside the item container starts the hide; a repeat touch during the hide
            // is ignored by the dismissing guard.
            if (!sheetRect.contains(tx, ty)) {
                hideSheet(null);
            }
        }
        // Every event is consumed, including taps inside the container that no item handles.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Unboxes the view id that the constructor stored as this item's tag.
        final int id = (Integer) v.getTag();
        // If a hide is already under way, hideSheet ignores this call and the click is never
        // reported.
        hideSheet(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (itemListener != null) {
                    itemListener.onItemClicked(id);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

}
