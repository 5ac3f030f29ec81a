/*
 * Keeps a comment input bar's visibility and bottom margin in step with the soft keyboard.
 * updateLayout shows the bar when the keyboard opens. It hides the bar when the keyboard closes
 * while inputMode is 1 or after a tap. When the layout changes, it recomputes the bar's bottom
 * margin and stores it in lastBottomMargin, which setPanelVisible2 later uses as the distance for
 * the slide-out animation.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.galbelor.zyspeed.ui.autoplay.MediaBrowseActivity;

/**
 * 输入框
 */
public class SlidingBarView extends CommentInputView {

    private ObjectAnimator slideAnimator;
    /**
     * The margin last applied by updateLayout; 0 until updateLayout has run with layoutChange set.
     */
    private float lastBottomMargin;

    @Override
    public void showInputKeyboard() {
        super.showInputKeyboard();
    }

    public void setPanelVisible2(boolean visible) {
        if (!visible) {
            rootView.setVisibility(View.GONE);
        } else {
            // A stored value of -1 skips the animation and leaves the bar as it is.
            if (lastBottomMargin == -1) return;

            // Despite its name, passing true slides the bar down from its place by the stored
            // margin plus 60 dp over 50 ms and then hides it; passing false hides it at once.
            slideAnimator = ObjectAnimator.ofFloat(rootView, "translationY", 0, lastBottomMargin + DensityUtil.dpToPx(60.0f));
            slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rootView.setVisibility(View.GONE);
                    rootView.setTranslationY(0);
                    super.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    rootView.setTranslationY(0);
                }
            });
            slideAnimator.setDuration(50);
            slideAnimator.start();
        }
    }

    private boolean anchoredToBottom;

    public void updateLayout(boolean keyboardVisible, int balanceHeight, boolean fromClick, boolean layoutChange) {
        if (keyboardVisible) {
            // Cancelling runs the animator's cancel and end handlers at once, which reset the
            // translation and hide the bar; the lines below then make it visible again.
            if (slideAnimator != null) slideAnimator.cancel();
            if (inputMode != 1) resetInputState(false);
            rootView.setVisibility(View.VISIBLE);
            setPanelVisible(true);
        } else if (inputMode == 1 || fromClick) {
            if (fromClick) {
                resetInputState(false);
                InputTouchUtils.hideSoftInput(editText);
            }
            setPanelVisible2(false);
            setPanelVisible(false);
        }
        if (layoutChange && rootView.getParent() instanceof ViewGroup) {
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            anchoredToBottom = false;
            // For example, with balanceHeight 900 and 49 dp converting to 147 px, the margin is
            // 753 px. Inside MediaBrowseActivity it is the full 900.
            int bottomMargin = balanceHeight - DensityUtil.dpToPx(49.0f);
            if (getContext() instanceof MediaBrowseActivity)
                bottomMargin = balanceHeight;

            // When the parent's bottom plus balanceHeight still fits on the screen, the bar sits
            // at the bottom with no margin.
            if (((ViewGroup) rootView.getParent()).getBottom() + balanceHeight <= DensityUtil.getScreenHeight()) {
                anchoredToBottom = true;
                bottomMargin = 0;
            }

            // When the keyboard is hidden, the margin is always 0.
            if (!keyboardVisible) {
                bottomMargin = 0;
            }

            // Only RelativeLayout and FrameLayout params receive the margin; params of any other
            // type are set back unchanged.
            if (lp instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) lp).bottomMargin = bottomMargin;
            } else if (lp instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) lp).bottomMargin = bottomMargin;
            }
            rootView.setLayoutParams(lp);

            lastBottomMargin = bottomMargin;
        }
    }

    protected SlidingBarView() {
        // All three constructor arguments of the parent are passed as null.
        super(null, null, null);
    }
}
