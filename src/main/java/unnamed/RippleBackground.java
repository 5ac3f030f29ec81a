/*
 * Builds the ripple background and the elevation behaviour of an image button on API 21 and later.
 * setupBackground wraps a tinted shape, optionally layered over a border, in a RippleDrawable and
 * hands it to the shadow delegate as the background. updateElevation sets elevation and
 * translationZ directly on API 21, and on later levels installs a StateListAnimator keyed on
 * pressed, focused, enabled and empty states. With compat padding on, padding updates wrap the
 * ripple in an InsetDrawable sized by getShadowPadding.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.design.widget.CircularBorderDrawable;
import android.support.design.widget.CircularBorderDrawableLollipop;
import android.support.design.widget.ShadowDrawableWrapper;
import android.support.design.widget.ShadowViewDelegate;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RippleBackground extends ShadowButtonDelegate {

    /**
     * Rebuilt on every padding update while compat padding is on.
     */
    private InsetDrawable insetBackground;

    public RippleBackground(VisibilityAwareImageButton view, ShadowViewDelegate shadowViewDelegate) {
        super(view, shadowViewDelegate);
    }

    @Override
    public void setupBackground(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode,
                         int rippleColor, int borderWidth) {
        // DrawableCompat.wrap lets the tint list and tint mode below be applied through the
        // support library on any API level.
        backgroundShape = DrawableCompat.wrap(createShapeDrawable());
        DrawableCompat.setTintList(backgroundShape, backgroundTint);
        // A null mode keeps the drawable's default tint mode.
        if (backgroundTintMode != null) {
            DrawableCompat.setTintMode(backgroundShape, backgroundTintMode);
        }

        final Drawable contentBackground;
        // LayerDrawable draws in array order, so the border sits under the shape; with a width of
        // zero or less, no border is made and borderDrawable is cleared.
        if (borderWidth > 0) {
            borderDrawable = createBorderDrawable(borderWidth, backgroundTint);
            contentBackground = new LayerDrawable(new Drawable[]{borderDrawable, backgroundShape});
        } else {
            borderDrawable = null;
            contentBackground = backgroundShape;
        }

        // With no mask layer, the ripple is clipped to the content drawable.
        this.rippleShape = new RippleDrawable(
                ColorStateList.valueOf(rippleColor), contentBackground, null);
        // contentBackground and rippleShape both refer to the ripple, which holds the real
        // content.
        this.contentBackground = this.rippleShape;
        // Sets the ripple without insets; onPaddingUpdated may later swap in an inset wrapper.
        shadowViewDelegate.setBackgroundDrawable(this.rippleShape);
    }

    @Override
    public void setRippleColor(int rippleColor) {
        // instanceof is false for null too, so before setupBackground runs the base class handles
        // the color.
        if (rippleShape instanceof RippleDrawable) {
            ((RippleDrawable) rippleShape).setColor(ColorStateList.valueOf(rippleColor));
        } else {
            super.setRippleColor(rippleColor);
        }
    }

    @Override
    public void onCompatShadowChanged() {
        // Shadow size decides the padding, so it is recomputed at once.
        updatePadding();
    }

    @Override
    void onPaddingUpdated(Rect padding) {
        // Compat padding on: the ripple is inset by the computed shadow padding; off: the ripple
        // is set directly and fills the view.
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            insetBackground = new InsetDrawable(rippleShape, padding.left, padding.top,
                    padding.right, padding.bottom);
            shadowViewDelegate.setBackgroundDrawable(insetBackground);
        } else {
            shadowViewDelegate.setBackgroundDrawable(rippleShape);
        }
    }

    /**
     * Empty here: the view passes drawable state to its background on its own.
     */
    @Override
    public void jumpDrawablesToCurrentState() {}

    /**
     * Empty for the same reason; state reaches the background through the view.
     */
    @Override
    public void setState(int[] state) {}

    @Override
    void updateElevation(float elevation, float pressedTranslationZ) {
        // API 21 sets elevation directly, later versions animate it through a StateListAnimator
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // Disabled zeroes both values; enabled keeps the base elevation and adds
            // pressedTranslationZ only while focused or pressed.
            if (view.isEnabled()) {
                view.setElevation(elevation);
                if (view.isFocused() || view.isPressed()) {
                    view.setTranslationZ(pressedTranslationZ);
                } else {
                    view.setTranslationZ(0f);
                }
            } else {
                view.setElevation(0f);
                view.setTranslationZ(0f);
            }
        } else {
            // A StateListAnimator runs the first state set that matches, so order matters:
            // pressed, then focused, then plain enabled, then the empty set that catches every
            // remaining state.
            StateListAnimator stateListAnimator = new StateListAnimator();

            AnimatorSet set = new AnimatorSet();
            // Elevation jumps at once with duration 0, while translationZ animates over 100 ms.
            set.play(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0))
                    .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, pressedTranslationZ).setDuration(100));
            set.setInterpolator(interpolator);
            stateListAnimator.addState(PRESSED_ENABLED_STATE_SET, set);

            // Focused gets the same animation as pressed.
            AnimatorSet set2 = new AnimatorSet();
            set2.play(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0))
                .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, pressedTranslationZ).setDuration(100));
            set2.setInterpolator(interpolator);
            stateListAnimator.addState(FOCUSED_ENABLED_STATE_SET, set2);

            AnimatorSet set3 = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0));
            // On API 22 to 24, an extra step first animates translationZ to its current value
            // before the drop to 0; playSequentially keeps that order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, view.getTranslationZ())
                    .setDuration(100));
            }
            // Returning to plain enabled drops translationZ back to 0 over 100 ms.
            animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 0).setDuration(100));
            set3.playSequentially(animators.toArray(new ObjectAnimator[0]));
            set3.setInterpolator(interpolator);
            stateListAnimator.addState(ENABLED_STATE_SET, set3);

            AnimatorSet set4 = new AnimatorSet();
            set4.play(ObjectAnimator.ofFloat(view, "elevation", 0).setDuration(0))
                .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 0).setDuration(0));
            set4.setInterpolator(interpolator);
            // Matches any state not caught above, such as disabled, and sets both values to 0 at
            // once.
            stateListAnimator.addState(EMPTY_STATE_SET, set4);

            view.setStateListAnimator(stateListAnimator);
        }

        // Padding depends on elevation, so it is refreshed after the change.
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            updatePadding();
        }
    }

    @Override
    public float getElevation() {
        // Reads the view's own elevation, which the setters or animators above drive.
        return view.getElevation();
    }

    @Override
    boolean shouldAddPreDrawListener() {
        return false;
    }

    @Override
    GradientDrawable newGradientDrawable() {
        // Every shape made here reports itself as stateful.
        return new StatefulGradientDrawable();
    }

    /**
     * A GradientDrawable that always reports itself as stateful.
     */
    static class StatefulGradientDrawable extends GradientDrawable {
        @Override
        public boolean isStateful() {
            return true;
        }
    }

    /**
     * Example: if calculateHorizontalPadding gives 3.2 for the resting elevation plus
     * pressedTranslationZ, hPadding is 4. Rounding up and including the pressed lift makes the
     * padding fit the largest shadow. Without compat padding, every side is 0.
     */
    @Override
    void getShadowPadding(Rect rect) {
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            // Add some padding to compensate for the shadow
            float radius = shadowViewDelegate.getRadius();
            float elevation = getElevation() + pressedTranslationZ;
            final int hPadding = (int) Math.ceil(ShadowDrawableWrapper.calculateHorizontalPadding(elevation,
                    radius, false));
            final int vPadding = (int) Math.ceil(ShadowDrawableWrapper.calculateVerticalPadding(elevation,
                    radius, false));

            // The horizontal value goes on left and right, and the vertical value on top and
            // bottom.
            rect.set(hPadding, vPadding, hPadding, vPadding);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    @Override
    CircularBorderDrawable newBorderDrawable() {
        // Returns the Lollipop variant of the border drawable.
        return new CircularBorderDrawableLollipop();
    }
}
