/*
 * Drives the background, shadow and show/hide behaviour of a VisibilityAwareImageButton and
 * publishes the results through a ShadowViewDelegate. setupBackground builds a layered oval
 * background wrapped in a ShadowDrawableWrapper, and later tint, ripple and elevation setters
 * adjust those drawables, with elevation changes recomputing shadow size and padding. View states
 * passed to setState run short animators that ease the shadow between its resting, raised and zero
 * sizes. show and hide animate scale and alpha, tracking progress in animState so repeated
 * requests are ignored or reverse an animation in flight. A pre-draw listener registered on attach
 * counter-rotates the shadow and border when the view rotates.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.design.R;
import android.support.design.animation.AnimationUtils;
import android.support.design.widget.CircularBorderDrawable;
import android.support.design.widget.ShadowDrawableWrapper;
import android.support.design.widget.ShadowViewDelegate;
import android.support.design.widget.StateListAnimator;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;

public class ShadowButtonDelegate {

    /**
     * Shared by every state animator built in createAnimator.
     */
    static final TimeInterpolator interpolator = AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR;

    static final int[] PRESSED_ENABLED_STATE_SET =
            {android.R.attr.state_pressed, android.R.attr.state_enabled};
    static final int[] FOCUSED_ENABLED_STATE_SET =
            {android.R.attr.state_focused, android.R.attr.state_enabled};
    static final int[] ENABLED_STATE_SET = {android.R.attr.state_enabled};
    /**
     * Matches any state, so it serves as the fallback when registered last.
     */
    static final int[] EMPTY_STATE_SET = new int[0];
    // 0 = idle, 1 = hiding, 2 = showing
    int animState = 0;
    /**
     * Extra shadow size added on top of elevation while the view is pressed or focused.
     */
    float pressedTranslationZ;
    float elevation;
    Drawable backgroundShape;
    Drawable rippleShape;
    /**
     * Last rotation applied to the drawables, compared against the view's rotation on every
     * pre-draw.
     */
    private float rotation;
    /**
     * Reused by every updatePadding call so padding updates do not allocate.
     */
    private final Rect shadowPaddingRect = new Rect();
    private final StateListAnimator stateListAnimator;
    /**
     * Tracks rotation changes of the view before each draw.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    CircularBorderDrawable borderDrawable;
    Drawable contentBackground;
    ShadowDrawableWrapper shadowDrawable;

    final VisibilityAwareImageButton view;
    final ShadowViewDelegate shadowViewDelegate;

    public ShadowButtonDelegate(VisibilityAwareImageButton view, ShadowViewDelegate shadowViewDelegate) {
        this.view = view;
        this.shadowViewDelegate = shadowViewDelegate;
        stateListAnimator = new StateListAnimator();
        // Registration order matters because the animator uses the first state set that matches.
        // Pressed and focused are checked before plain enabled, and the empty set, which matches
        // anything, is the disabled fallback. Focused reuses the pressed target size.
        stateListAnimator.addState(
                PRESSED_ENABLED_STATE_SET, createAnimator(new PressedState()));
        stateListAnimator.addState(
                FOCUSED_ENABLED_STATE_SET, createAnimator(new PressedState()));
        stateListAnimator.addState(ENABLED_STATE_SET, createAnimator(new EnabledState()));
        stateListAnimator.addState(EMPTY_STATE_SET, createAnimator(new DisabledState()));
        // Captures the starting rotation, so the first pre-draw reacts only to later changes.
        rotation = this.view.getRotation();
    }

    /**
     * Must run before the elevation and padding methods can take effect, since they skip work or
     * read shadowDrawable, which this creates. Each call builds new drawables and replaces the
     * earlier ones.
     */
    public void setupBackground(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode,
                                int rippleColor, int borderWidth) {
        // Tint the base shape with the background tint
        backgroundShape = DrawableCompat.wrap(createShapeDrawable());
        DrawableCompat.setTintList(backgroundShape, backgroundTint);
        if (backgroundTintMode != null) {
            DrawableCompat.setTintMode(backgroundShape, backgroundTintMode);
        }

        // Now we created a mask Drawable which will be used for touch feedback.
        rippleShape = DrawableCompat.wrap(createShapeDrawable());
        // The ripple mask is transparent except when focused or pressed; see createColorStateList.
        DrawableCompat.setTintList(rippleShape, createColorStateList(rippleColor));

        // Add a BorderDrawable layer when a stroke width is given
        final Drawable[] layers;
        // Layers draw in array order, so the border sits under the filled shape and the ripple
        // mask lies on top.
        if (borderWidth > 0) {
            borderDrawable = createBorderDrawable(borderWidth, backgroundTint);
            layers = new Drawable[]{borderDrawable, backgroundShape, rippleShape};
        } else {
            borderDrawable = null;
            layers = new Drawable[]{backgroundShape, rippleShape};
        }

        contentBackground = new LayerDrawable(layers);

        // The shadow's maximum size is elevation plus pressedTranslationZ, the largest size the
        // pressed state animates to.
        shadowDrawable = new ShadowDrawableWrapper(view.getContext(), contentBackground,
                shadowViewDelegate.getRadius(),
                elevation, elevation + pressedTranslationZ);
        shadowDrawable.setAddPaddingForCorners(false);
        shadowViewDelegate.setBackgroundDrawable(shadowDrawable);
    }

    /**
     * Like the other tint and ripple setters, this does nothing before setupBackground, and the
     * value is not stored for later.
     */
    public void setBackgroundTintList(ColorStateList tint) {
        if (backgroundShape != null) {
            DrawableCompat.setTintList(backgroundShape, tint);
        }
        if (borderDrawable != null) {
            // The border ring follows the same tint as the fill.
            borderDrawable.setBorderTint(tint);
        }
    }

    public void setBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (backgroundShape != null) {
            DrawableCompat.setTintMode(backgroundShape, tintMode);
        }
    }

    public void setRippleColor(int rippleColor) {
        if (rippleShape != null) {
            DrawableCompat.setTintList(rippleShape, createColorStateList(rippleColor));
        }
    }

    /**
     * Only a changed value triggers a shadow and padding update.
     */
    public final void setElevation(float elevation) {
        if (this.elevation != elevation) {
            this.elevation = elevation;
            updateElevation(elevation, pressedTranslationZ);
        }
    }

    /**
     * Return the base elevation of this view.
     */
    public float getElevation() {
        return elevation;
    }

    public final void setPressedTranslationZ(float translationZ) {
        if (pressedTranslationZ != translationZ) {
            pressedTranslationZ = translationZ;
            updateElevation(elevation, translationZ);
        }
    }

    @SuppressWarnings("unused")
    /* package */ void updateElevation(float elevation, float hoveredFocusedTranslationZ) {
        if (shadowDrawable != null) {
            shadowDrawable.setShadowSize(elevation,
                    pressedTranslationZ + elevation);
            updatePadding();
        }
    }

    /**
     * Hook for subclasses; the base class does nothing here.
     */
    public void onCompatShadowChanged() {
        // No-op by default.
    }

    /**
     * Passes the view's drawable state to the animator, which starts the animator of the first
     * matching state set.
     */
    public void setState(int[] state) {
        stateListAnimator.setState(state);
    }

    /**
     * Finishes any running state animation at its final value.
     */
    public void jumpDrawablesToCurrentState() {
        stateListAnimator.jumpToCurrentState();
    }

    /**
     * Ignored when the view is already hidden or hiding. Cancelling the view's animation first
     * lets a hide interrupt a show. fromUser selects GONE over INVISIBLE as the final visibility
     * and is passed on to the view.
     */
    public void hide(final VisibilityListener listener, final boolean fromUser) {
        if (shouldIgnoreHide()) {
            return;
        }

        view.animate().cancel();

        if (shouldAnimate()) {
            animState = 1;
            view.animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .alpha(0f)
                    .setDuration(200)
                    .setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR)
                    .setListener(new AnimatorListenerAdapter() {
                        private boolean cancelled;

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The view is kept visible for the whole shrink.
                            view.internalSetVisibility(View.VISIBLE, fromUser);
                            cancelled = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // A cancel, such as show calling animate().cancel(), still triggers
                            // onAnimationEnd, and this flag stops that end from hiding the view or
                            // reporting onHidden.
                            cancelled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // animState returns to idle even after a cancel, so the next show or
                            // hide is judged by visibility alone.
                            animState = 0;

                            if (!cancelled) {
                                view.internalSetVisibility(fromUser ? View.GONE : View.INVISIBLE, fromUser);
                                if (listener != null) {
                                    listener.onHidden();
                                }
                            }
                        }
                    });


        } else {
            // Without animation, as before layout or in edit mode, the visibility switches at once
            // and the listener is told immediately.
            view.internalSetVisibility(fromUser ? View.GONE : View.INVISIBLE, fromUser);
            if (listener != null) {
                listener.onHidden();
            }
        }
    }

    /**
     * Mirror of hide: ignored when already shown or showing, and cancelling first lets it reverse
     * a hide in progress.
     */
    public void show(final ShadowButtonDelegate.VisibilityListener listener, final boolean fromUser) {
        if (shouldIgnoreShow()) {
            return;
        }
        view.animate().cancel();

        if (shouldAnimate()) {
            animState = 2;
            // A view that is still visible, such as one partway through a hide, grows from its
            // current scale and alpha instead of jumping to zero.
            if (view.getVisibility() != View.VISIBLE) {
                // If the view isn't visible currently, animate it in from zero scale and alpha
                view.setAlpha(0f);
                view.setScaleY(0f);
                view.setScaleX(0f);
            }

            view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(200)
                    .setInterpolator(AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            view.internalSetVisibility(View.VISIBLE, fromUser);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animState = 0;
                            if (listener != null) {
                                listener.onShown();
                            }
                        }
                    });
        } else {
            // Without animation, scale and alpha are set back to 1 in case an earlier hide left
            // them at 0.
            view.internalSetVisibility(View.VISIBLE, fromUser);
            view.setAlpha(1f);
            view.setScaleY(1f);
            view.setScaleX(1f);
            if (listener != null) {
                listener.onShown();
            }
        }
    }

    public final Drawable getContentBackground() {
        return contentBackground;
    }

    /**
     * Requires setupBackground to have run, since getShadowPadding reads shadowDrawable. The
     * shared rect passes through onPaddingUpdated, letting subclasses adjust it, before it reaches
     * the delegate.
     */
    public final void updatePadding() {
        final Rect rect = shadowPaddingRect;
        getShadowPadding(rect);
        onPaddingUpdated(rect);
        shadowViewDelegate.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    /*package*/ void getShadowPadding(Rect rect) {
        shadowDrawable.getPadding(rect);
    }



    boolean shouldAddPreDrawListener() {
        return true;
    }

    /**
     * Registers the pre-draw listener on each attach, and ensurePreDrawListener reuses the
     * existing listener object if there is one.
     */
    public void onAttachedToWindow() {
        if (shouldAddPreDrawListener()) {
            ensurePreDrawListener();
            view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    /**
     * Removes the listener and drops the reference, so the next attach creates a fresh one.
     */
    public void onDetachedFromWindow() {
        if (preDrawListener != null) {
            view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }
    }

    void onPaddingUpdated(Rect padding) {
    }

    /**
     * Colours the ring with a four-stop gradient taken from the design library's stroke colours,
     * then tints it with the background tint.
     */
    CircularBorderDrawable createBorderDrawable(int borderWidth, ColorStateList backgroundTint) {
        final Context context = view.getContext();
        CircularBorderDrawable borderDrawable = newBorderDrawable();
        borderDrawable.setGradientColors(ContextCompat.getColor(context,
                R.color.design_fab_stroke_top_outer_color),
                ContextCompat.getColor(context,
                        R.color.design_fab_stroke_top_inner_color),
                ContextCompat.getColor(context,
                        R.color.design_fab_stroke_end_inner_color),
                ContextCompat.getColor(context,
                        R.color.design_fab_stroke_end_outer_color));
        borderDrawable.setBorderWidth(borderWidth);
        borderDrawable.setBorderTint(backgroundTint);
        return borderDrawable;
    }

    /**
     * Factory hooks that subclasses can override to supply other drawable instances.
     */
    CircularBorderDrawable newBorderDrawable() {
        return new CircularBorderDrawable();
    }

    GradientDrawable newGradientDrawable() {
        return new GradientDrawable();
    }

    /**
     * A white oval, so the tint list alone decides the colour it shows.
     */
    GradientDrawable createShapeDrawable() {
        GradientDrawable d = newGradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(Color.WHITE);
        return d;
    }

    private void ensurePreDrawListener() {
        if (preDrawListener == null) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Returning true lets the draw go ahead.
                    updateRotation();
                    return true;
                }
            };
        }
    }

    /*package*/ void updateRotation() {
        // Only a real change in rotation touches the drawables, since this runs before every draw.
        final float currentRotation = view.getRotation();
        if (rotation != currentRotation) {
            rotation = currentRotation;
            applyRotation();
        }
    }

    /**
     * Applies the view's rotation to the shadow and border drawables.
     */
    private void applyRotation() {
        // On KitKat only, the view uses a software layer while its rotation is not a multiple of
        // 90, such as 45, and goes back to no layer at 0, 90 or 180; the layer type is set only
        // when it differs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // On KitKat, use a software layer while the view is not rotated by a multiple of 90 degrees.
            if (rotation % 90 != 0) {
                if (view.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } else {
                if (view.getLayerType() != View.LAYER_TYPE_NONE) {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        }

        if (shadowDrawable != null) {
            // Rotating the shadow and border by the opposite angle, -30 for a view at 30 degrees,
            // cancels the view's rotation for them.
            shadowDrawable.setRotation(-rotation);
        }
        if (borderDrawable != null) {
            borderDrawable.setRotation(-rotation);
        }
    }

    /**
     * Focused-and-enabled or pressed-and-enabled give selectedColor, and every other state, caught
     * by the trailing empty set, gives transparent, so an enabled view at rest shows no ripple
     * tint.
     */
    private static ColorStateList createColorStateList(int selectedColor) {
        final int[][] states = new int[3][];
        final int[] colors = new int[3];
        int i = 0;

        states[i] = FOCUSED_ENABLED_STATE_SET;
        colors[i] = selectedColor;
        i++;

        states[i] = PRESSED_ENABLED_STATE_SET;
        colors[i] = selectedColor;
        i++;

        // Default state
        states[i] = new int[0];
        colors[i] = Color.TRANSPARENT;
        i++;

        return new ColorStateList(states, colors);
    }

    /**
     * Serves as both the end listener and the update listener of one state animator. It eases the
     * shadow from whatever size it has at the first update toward the size the subclass asks for.
     */
    abstract class StateAnimatorListener extends AnimatorListenerAdapter
            implements ValueAnimator.AnimatorUpdateListener {

        private boolean initialized;

        private float startShadowSize;
        private float targetShadowSize;

        private StateAnimatorListener() {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Start and target are captured lazily on the first frame, so an animation that
            // interrupts another starts from the current size and uses the elevation values of
            // that moment.
            if (!initialized) {
                startShadowSize = shadowDrawable.getShadowSize();
                targetShadowSize = getTargetShadowSize();
                initialized = true;
            }

            // Linear blend by the animator's interpolated fraction: start 6, target 14 and
            // fraction 0.5 give 10.
            shadowDrawable.setShadowSize(startShadowSize + ((targetShadowSize - startShadowSize) *
                    animation.getAnimatedFraction()));
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Snaps to the exact target and clears initialized, so the next run captures start and
            // target again.
            shadowDrawable.setShadowSize(targetShadowSize);
            initialized = false;
        }

        /**
         * @return the size of the shadow when it is in the target state
         */
        protected abstract float getTargetShadowSize();
    }

    /**
     * Targets elevation plus pressedTranslationZ, read when the animation starts, so later changes
     * to either value are picked up.
     */
    class PressedState extends StateAnimatorListener {
        PressedState() {
        }

        @Override
        protected float getTargetShadowSize() {
            return elevation + pressedTranslationZ;
        }
    }

    class EnabledState extends StateAnimatorListener {
        EnabledState() {
        }

        @Override
        protected float getTargetShadowSize() {
            return elevation;
        }
    }

    /**
     * Shrinks the shadow to zero.
     */
    class DisabledState extends StateAnimatorListener {
        DisabledState() {
        }

        @Override
        protected float getTargetShadowSize() {
            return 0;
        }
    }

    /**
     * Animates a plain fraction from 0 to 1 over 100 ms, and the listener turns that fraction into
     * shadow sizes.
     */
    private ValueAnimator createAnimator(StateAnimatorListener listener) {
        final ValueAnimator animator = new ValueAnimator();
        animator.setInterpolator(interpolator);
        animator.setDuration(100);
        animator.addListener(listener);
        animator.addUpdateListener(listener);
        animator.setFloatValues(0f, 1f);
        return animator;
    }

    /**
     * Skips animation before the first layout and in edit mode, where show and hide apply their
     * end state directly.
     */
    private boolean shouldAnimate() {
        return ViewCompat.isLaidOut(view) && !view.isInEditMode();
    }

    /**
     * Ignored when invisible but already showing, or when visible and not hiding, so a visible
     * view in the middle of a hide can still be shown.
     */
    boolean shouldIgnoreShow() {
        if (view.getVisibility() != View.VISIBLE) {
            return animState == 2;
        } else {
            return animState != 1;
        }
    }

    /**
     * Ignored when visible but already hiding, or when not visible and not showing, so a hidden
     * view in the middle of a show can still be hidden.
     */
    boolean shouldIgnoreHide() {
        if (view.getVisibility() == View.VISIBLE) {
            return animState == 1;
        } else {
            return animState != 2;
        }
    }

    /**
     * Called when a show or hide completes; onHidden is skipped for a hide that gets cancelled.
     */
    public interface VisibilityListener {
        void onShown();
        void onHidden();
    }
}
