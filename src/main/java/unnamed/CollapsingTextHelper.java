/*
 * Moves a text label between an expanded layout and a collapsed layout inside a View, blending
 * position, size, color and shadow by an expansion fraction from 0 (fully expanded) to 1 (fully
 * collapsed). Setters store a value and call recalculateIfLaidOut, which does nothing until the
 * view has a size; it then computes both end positions with calculateBaseOffsets and the current
 * blended state with calculateOffsets. draw(Canvas) paints the ellipsized text at that state and
 * scales the canvas instead of changing the font size. On API levels below 18, scaled text is
 * drawn from a cached bitmap.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.design.animation.AnimationUtils;
import android.support.v4.math.MathUtils;
import android.support.v4.text.TextDirectionHeuristicsCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.appcompat.R;
import android.support.v7.widget.TintTypedArray;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Interpolator;

public final class CollapsingTextHelper {
    private Typeface collapsedTypeface;
    private Typeface expandedTypeface;
    private Typeface currentTypeface;
    private float expandedDrawY;
    private float collapsedDrawY;
    private float expandedDrawX;
    private float collapsedDrawX;
    private float currentDrawX;
    private float currentDrawY;
    private float expandedShadowRadius;
    private float expandedShadowDx;
    private float expandedShadowDy;
    private float collapsedShadowRadius;
    private float collapsedShadowDx;
    private float collapsedShadowDy;
    private float textAscent;
    private float textDescent;
    private float currentTextSize;
    /**
     * Clamped to 0..1; 0 draws at the expanded end values and 1 at the collapsed ones, because
     * interpolate is called as (expanded, collapsed, fraction).
     */
    private float expansionFraction;
    /**
     * Set by updateTextSize, only on legacy devices and only while textScale differs from 1.
     */
    private boolean useTextureRendering;
    private Bitmap textBitmap;
    private Paint bitmapPaint;
    private boolean isRtl;
    private final View mView;
    private Interpolator positionInterpolator;
    private Interpolator textSizeInterpolator;
    private int[] stateSet;
    private int expandedGravity = 16;
    private int collapsedGravity = 16;
    private float collapsedTextSize = 15;
    private float expandedTextSize = 15;
    private int expandedShadowColor;
    private int collapsedShadowColor;
    private ColorStateList expandedTextColor;
    private ColorStateList collapsedTextColor;
    private final Rect collapsedBounds;
    private final Rect expandedBounds;
    private final RectF currentBounds;
    /**
     * Cached result of updateCanDraw; draw paints nothing while this is false.
     */
    private boolean canDraw;

    /**
     * fullText after ellipsizing to the width available at the current font size; setting it to
     * null forces calculateTextLayout to lay the text out again.
     */
    private CharSequence displayText;
    private CharSequence fullText;

    /**
     * Raised by the bounds setters so the next layout ellipsizes again even when the font size has
     * not changed.
     */
    private boolean textSizeDirty;
    /**
     * Ratio of the blended text size to the font size the paint actually holds; draw applies it as
     * a canvas scale.
     */
    private float textScale;
    private final TextPaint textPaint;

    private static final boolean isLegacyDevice = Build.VERSION.SDK_INT < 18;
    private static final Paint debugPaint;

    static {
        debugPaint = null;
        if (debugPaint != null) {
            debugPaint.setAntiAlias(true);
            debugPaint.setColor(-65281);
        }

    }

    public CollapsingTextHelper(View mView) {
        this.textPaint = new TextPaint(129);
        this.collapsedBounds = new Rect();
        this.expandedBounds = new Rect();
        this.currentBounds = new RectF();
        this.mView = mView;
    }

    public void setTextSizeInterpolator(Interpolator interpolator) {
        this.textSizeInterpolator = interpolator;
        // Like every setter here, this has no visible effect until the view has a non-zero width
        // and height.
        this.recalculateIfLaidOut();
    }

    public void setPositionInterpolator(Interpolator interpolator) {
        this.positionInterpolator = interpolator;
        this.recalculateIfLaidOut();
    }

    public void setExpandedTextSize(float expandedTextSize) {
        // The equality check skips a full recalculation when the size is unchanged.
        if (this.expandedTextSize != expandedTextSize) {
            this.expandedTextSize = expandedTextSize;
            this.recalculateIfLaidOut();
        }
    }

    public void setCollapsedTextColor(ColorStateList collapsedTextColor) {
        // Compared by reference, so an equal but distinct ColorStateList still triggers a
        // recalculation.
        if (this.collapsedTextColor != collapsedTextColor) {
            this.collapsedTextColor = collapsedTextColor;
            this.recalculateIfLaidOut();
        }
    }

    public void setExpandedTextColor(ColorStateList expandedTextColor) {
        if (this.expandedTextColor != expandedTextColor) {
            this.expandedTextColor = expandedTextColor;
            this.recalculateIfLaidOut();
        }
    }

    /**
     * Unlike the other setters, the bounds setters do not recalculate; they only mark the size
     * dirty and refresh canDraw, so positions move only on the next recalculateIfLaidOut or setter
     * call.
     */
    public void setExpandedBounds(int left, int top, int right, int bottom) {
        if (!rectEquals(this.expandedBounds, left, top, right, bottom)) {
            this.expandedBounds.set(left, top, right, bottom);
            this.textSizeDirty = true;
            this.updateCanDraw();
        }

    }

    public void setCollapsedBounds(int left, int top, int right, int bottom) {
        if (!rectEquals(this.collapsedBounds, left, top, right, bottom)) {
            this.collapsedBounds.set(left, top, right, bottom);
            this.textSizeDirty = true;
            this.updateCanDraw();
        }

    }

    void updateCanDraw() {
        // Both rectangles need positive width and height; an unset (empty) rect keeps drawing
        // disabled.
        this.canDraw = this.collapsedBounds.width() > 0 && this.collapsedBounds.height() > 0 && this.expandedBounds.width() > 0 && this.expandedBounds.height() > 0;
    }

    public void setExpandedTextGravity(int gravity) {
        if (this.expandedGravity != gravity) {
            this.expandedGravity = gravity;
            this.recalculateIfLaidOut();
        }
    }

    int getExpandedTextGravity() {
        return this.expandedGravity;
    }

    public void setCollapsedTextGravity(int collapsedGravity) {
        if (this.collapsedGravity != collapsedGravity) {
            this.collapsedGravity = collapsedGravity;
            this.recalculateIfLaidOut();
        }
    }

    int getCollapsedTextGravity() {
        return this.collapsedGravity;
    }

    public void setCollapsedTextAppearance(int textAppearance) {
        TintTypedArray array = TintTypedArray.obtainStyledAttributes(this.mView.getContext(), textAppearance, R.styleable.TextAppearance);
        // Color and size change only when the appearance defines them, but the shadow fields below
        // fall back to 0 when absent, so an earlier shadow is cleared.
        if (array.hasValue(R.styleable.TextAppearance_android_textColor)) {
            this.collapsedTextColor = array.getColorStateList(R.styleable.TextAppearance_android_textColor);
        }

        if (array.hasValue(R.styleable.TextAppearance_android_textSize)) {
            // The size is read as whole pixels, and the current size, truncated to int, is the
            // fallback.
            this.collapsedTextSize = (float) array.getDimensionPixelSize(R.styleable.TextAppearance_android_textSize, (int) this.collapsedTextSize);
        }

        this.collapsedShadowColor = array.getInt(R.styleable.TextAppearance_android_shadowColor, 0);
        this.collapsedShadowDx = array.getFloat(R.styleable.TextAppearance_android_shadowDx, 0.0F);
        this.collapsedShadowDy = array.getFloat(R.styleable.TextAppearance_android_shadowDy, 0.0F);
        this.collapsedShadowRadius = array.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0.0F);
        array.recycle();
        if (Build.VERSION.SDK_INT >= 16) {
            // On API 16 and above this overwrites the typeface even when the appearance has no
            // font family; the result is then null and getCollapsedTypeface reports
            // Typeface.DEFAULT.
            this.collapsedTypeface = this.loadTypefaceFromAppearance(textAppearance);
        }

        this.recalculateIfLaidOut();
    }

    void setExpandedTextAppearance(int appearance) {
        TintTypedArray array = TintTypedArray.obtainStyledAttributes(this.mView.getContext(), appearance, R.styleable.TextAppearance);
        if (array.hasValue(R.styleable.TextAppearance_android_textColor)) {
            this.expandedTextColor = array.getColorStateList(R.styleable.TextAppearance_android_textColor);
        }

        if (array.hasValue(R.styleable.TextAppearance_android_textSize)) {
            this.expandedTextSize = (float) array.getDimensionPixelSize(R.styleable.TextAppearance_android_textSize, (int) this.expandedTextSize);
        }

        this.expandedShadowColor = array.getInt(R.styleable.TextAppearance_android_shadowColor, 0);
        this.expandedShadowDx = array.getFloat(R.styleable.TextAppearance_android_shadowDx, 0.0F);
        this.expandedShadowDy = array.getFloat(R.styleable.TextAppearance_android_shadowDy, 0.0F);
        this.expandedShadowRadius = array.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0.0F);
        array.recycle();
        if (Build.VERSION.SDK_INT >= 16) {
            this.expandedTypeface = this.loadTypefaceFromAppearance(appearance);
        }

        this.recalculateIfLaidOut();
    }

    private Typeface loadTypefaceFromAppearance(int textAppearance) {
        // Reads only the fontFamily attribute and builds a typeface from the family name, or
        // returns null when there is none; the finally block recycles the array on both paths.
        TypedArray array = this.mView.getContext().obtainStyledAttributes(textAppearance, new int[]{android.R.attr.fontFamily});
        try {
            String family = array.getString(0);
            if (family == null) {
                return null;
            }
            return Typeface.create(family, 0);
        } finally {
            array.recycle();
        }
    }

    void setCollapsedTypeface(Typeface typeface) {
        // isTypefaceChanged treats null to null as unchanged and compares everything else with
        // equals.
        if (this.isTypefaceChanged(this.collapsedTypeface, typeface)) {
            this.collapsedTypeface = typeface;
            this.recalculateIfLaidOut();
        }

    }

    void setExpandedTypeface(Typeface typeface) {
        if (this.isTypefaceChanged(this.expandedTypeface, typeface)) {
            this.expandedTypeface = typeface;
            this.recalculateIfLaidOut();
        }

    }

    public void setTypefaces(Typeface typeface) {
        // Sets both typefaces with no change check, so it always recalculates once the view is
        // laid out.
        this.expandedTypeface = typeface;
        this.collapsedTypeface = typeface;
        this.recalculateIfLaidOut();
    }

    public Typeface getCollapsedTypeface() {
        return this.collapsedTypeface != null ? this.collapsedTypeface : Typeface.DEFAULT;
    }

    Typeface getExpandedTypeface() {
        return this.expandedTypeface != null ? this.expandedTypeface : Typeface.DEFAULT;
    }

    public void setExpansionFraction(float fraction) {
        // Example: 1.4 is clamped to 1.0, and a repeated value does nothing.
        fraction = MathUtils.clamp(fraction, 0.0F, 1.0F);
        if (fraction != this.expansionFraction) {
            this.expansionFraction = fraction;
            // Calls recalculate directly rather than recalculateIfLaidOut, so it reuses the end
            // positions from the last calculateBaseOffsets and does not recompute them.
            this.recalculate();
        }

    }

    /**
     * Returns true only when one of the colors is stateful, which tells the caller that a redraw
     * is needed for the new state.
     */
    public final boolean setState(int[] state) {
        this.stateSet = state;
        if (this.isStateful()) {
            this.recalculateIfLaidOut();
            return true;
        } else {
            return false;
        }
    }

    final boolean isStateful() {
        return this.collapsedTextColor != null && this.collapsedTextColor.isStateful() || this.expandedTextColor != null && this.expandedTextColor.isStateful();
    }

    public float getExpansionFraction() {
        return this.expansionFraction;
    }

    public float getCollapsedTextSize() {
        return this.collapsedTextSize;
    }

    private void recalculate() {
        this.calculateOffsets(this.expansionFraction);
    }

    private void calculateOffsets(float fraction) {
        // Example without an interpolator: expandedDrawX 10, collapsedDrawX 50 and fraction 0.25
        // give 10 + 40 * 0.25 = 20; sizes 30 and 15 at fraction 0.5 pass 22.5 to updateTextSize.
        this.calculateRect(fraction);
        this.currentDrawX = interpolate(this.expandedDrawX, this.collapsedDrawX, fraction, this.positionInterpolator);
        this.currentDrawY = interpolate(this.expandedDrawY, this.collapsedDrawY, fraction, this.positionInterpolator);
        this.updateTextSize(interpolate(this.expandedTextSize, this.collapsedTextSize, fraction, this.textSizeInterpolator));
        // Reference check: when the same ColorStateList is used for both ends, no per-frame
        // blending is needed.
        if (this.collapsedTextColor != this.expandedTextColor) {
            this.textPaint.setColor(blendColors(this.getExpandedTextColorForState(), this.getCollapsedTextColorForState(), fraction));
        } else {
            this.textPaint.setColor(this.getCollapsedTextColorForState());
        }

        // The shadow always blends linearly (null interpolator), whatever position interpolator is
        // set.
        this.textPaint.setShadowLayer(interpolate(this.expandedShadowRadius, this.collapsedShadowRadius, fraction, null), interpolate(this.expandedShadowDx, this.collapsedShadowDx, fraction, null), interpolate(this.expandedShadowDy, this.collapsedShadowDy, fraction, null), blendColors(this.expandedShadowColor, this.collapsedShadowColor, fraction));
        ViewCompat.postInvalidateOnAnimation(this.mView);
    }

    private int getExpandedTextColorForState() {
        // With no state set the default color is used; a state missing from the list resolves to
        // 0, which is fully transparent.
        return this.stateSet != null ? this.expandedTextColor.getColorForState(this.stateSet, 0) : this.expandedTextColor.getDefaultColor();
    }

    private int getCollapsedTextColorForState() {
        return this.stateSet != null ? this.collapsedTextColor.getColorForState(this.stateSet, 0) : this.collapsedTextColor.getDefaultColor();
    }

    /**
     * Saves the current text size, lays out and measures the text at the collapsed size and then
     * at the expanded size to find each end's draw origin, and finally restores the saved size.
     */
    private void calculateBaseOffsets() {
        float textSize = this.currentTextSize;
        this.calculateTextLayout(this.collapsedTextSize);
        float collapsedTextWidth;
        if (this.displayText != null) {
            collapsedTextWidth = this.textPaint.measureText(this.displayText, 0, this.displayText.length());
        } else {
            collapsedTextWidth = 0.0F;
        }

        // isRtl comes from the most recent ellipsized text and decides how relative gravity
        // resolves to left or right.
        int absoluteGravity = GravityCompat.getAbsoluteGravity(this.collapsedGravity, this.isRtl ? 1 : 0);
        // Case 48 puts the top of the ascent on bounds.top (ascent is negative); case 80 puts the
        // baseline on bounds.bottom; any other value centers the glyph box. Example: ascent -12
        // and descent 4 give (16 / 2) - 4 = 4, so the baseline sits 4 px below centerY.
        switch (absoluteGravity & 112) {
            case 48:
                this.collapsedDrawY = (float) this.collapsedBounds.top - this.textPaint.ascent();
                break;
            case 80:
                this.collapsedDrawY = (float) this.collapsedBounds.bottom;
                break;
            default:
                float collapsedCenterOffset = (this.textPaint.descent() - this.textPaint.ascent()) / 2.0F - this.textPaint.descent();
                this.collapsedDrawY = (float) this.collapsedBounds.centerY() + collapsedCenterOffset;
        }

        // Case 1 centers the measured width on the bounds, case 5 puts its right end on
        // bounds.right, and anything else starts at bounds.left.
        switch (absoluteGravity & 8388615) {
            case 1:
                this.collapsedDrawX = (float) this.collapsedBounds.centerX() - collapsedTextWidth / 2.0F;
                break;
            case 5:
                this.collapsedDrawX = (float) this.collapsedBounds.right - collapsedTextWidth;
                break;
            default:
                this.collapsedDrawX = (float) this.collapsedBounds.left;
        }

        // The paint now holds the expanded size, so the ascent, descent and width below differ
        // from the collapsed ones.
        this.calculateTextLayout(this.expandedTextSize);
        float expandedTextWidth;
        if (this.displayText != null) {
            expandedTextWidth = this.textPaint.measureText(this.displayText, 0, this.displayText.length());
        } else {
            expandedTextWidth = 0.0F;
        }

        absoluteGravity = GravityCompat.getAbsoluteGravity(this.expandedGravity, this.isRtl ? 1 : 0);
        switch (absoluteGravity & 112) {
            case 48:
                this.expandedDrawY = (float) this.expandedBounds.top - this.textPaint.ascent();
                break;
            case 80:
                this.expandedDrawY = (float) this.expandedBounds.bottom;
                break;
            default:
                float expandedCenterOffset = (this.textPaint.descent() - this.textPaint.ascent()) / 2.0F - this.textPaint.descent();
                this.expandedDrawY = (float) this.expandedBounds.centerY() + expandedCenterOffset;
        }

        switch (absoluteGravity & 8388615) {
            case 1:
                this.expandedDrawX = (float) this.expandedBounds.centerX() - expandedTextWidth / 2.0F;
                break;
            case 5:
                this.expandedDrawX = (float) this.expandedBounds.right - expandedTextWidth;
                break;
            default:
                this.expandedDrawX = (float) this.expandedBounds.left;
        }

        // Metrics have changed, so any cached text bitmap is out of date; updateTextSize then
        // restores the size saved at the start.
        this.releaseTextBitmap();
        this.updateTextSize(textSize);
    }

    private void calculateRect(float fraction) {
        // Every edge follows the position interpolator; the top edge uses the baseline Y values
        // instead of the bounds.
        this.currentBounds.left = interpolate(this.expandedBounds.left, this.collapsedBounds.left, fraction, this.positionInterpolator);
        this.currentBounds.top = interpolate(this.expandedDrawY, this.collapsedDrawY, fraction, this.positionInterpolator);
        this.currentBounds.right = interpolate(this.expandedBounds.right, this.collapsedBounds.right, fraction, this.positionInterpolator);
        this.currentBounds.bottom = interpolate(this.expandedBounds.bottom, this.collapsedBounds.bottom, fraction, this.positionInterpolator);
    }

    public void draw(Canvas canvas) {
        // The save and restoreToCount pair keeps the scale below from affecting later drawing on
        // the same canvas.
        int count = canvas.save();
        if (this.displayText != null && this.canDraw) {
            float x = this.currentDrawX;
            float currentDrawY = this.currentDrawY;
            boolean drawTexture = this.useTextureRendering && this.textBitmap != null;
            float ascent;
            float descent;
            if (drawTexture) {
                ascent = this.textAscent * this.textScale;
                descent = this.textDescent * this.textScale;
            } else {
                ascent = this.textPaint.ascent() * this.textScale;
                descent = this.textPaint.descent() * this.textScale;
            }

            if (drawTexture) {
                // A bitmap is drawn from its top-left corner, not from a baseline, so Y is moved
                // up by the scaled ascent.
                currentDrawY += ascent;
            }

            if (this.textScale != 1.0F) {
                // Scaling about the draw point keeps the text's origin fixed while its glyphs
                // shrink or grow.
                canvas.scale(this.textScale, this.textScale, x, currentDrawY);
            }

            if (drawTexture) {
                canvas.drawBitmap(this.textBitmap, x, currentDrawY, this.bitmapPaint);
            } else {
                canvas.drawText(this.displayText, 0, this.displayText.length(), x, currentDrawY, this.textPaint);
            }
        }

        canvas.restoreToCount(count);
    }

    private boolean isTextRtl(CharSequence text) {
        // The first strong directional character decides; when there is none, the view's layout
        // direction is the default.
        boolean isDefaultIsRtl = ViewCompat.getLayoutDirection(this.mView) == 1;
        return (isDefaultIsRtl ? TextDirectionHeuristicsCompat.FIRSTSTRONG_RTL : TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR).isRtl(text, 0, text.length());
    }

    private void updateTextSize(float textSize) {
        this.calculateTextLayout(textSize);
        // On newer devices the canvas scale is applied to text directly; on legacy ones a
        // pre-rendered bitmap is scaled instead.
        this.useTextureRendering = isLegacyDevice && this.textScale != 1.0F;
        if (this.useTextureRendering) {
            this.createTextBitmap();
        }

        ViewCompat.postInvalidateOnAnimation(this.mView);
    }

    private boolean isTypefaceChanged(Typeface typeface, Typeface newTypeface) {
        return typeface != null && !typeface.equals(newTypeface) || typeface == null && newTypeface != null;
    }

    /**
     * At the collapsed size, text is laid out with the collapsed font, scale 1 and the collapsed
     * width. At any other size, the paint keeps the expanded font and textScale = size /
     * expandedTextSize; for example 22.5 / 30 = 0.75.
     */
    private void calculateTextLayout(float textSize) {
        if (this.fullText != null) {
            float availableWidth = (float) this.collapsedBounds.width();
            float expandedWidth = (float) this.expandedBounds.width();
            boolean textSizeChanged;
            float updatedFontSize;
            if (floatsEqual(textSize, this.collapsedTextSize)) {
                updatedFontSize = this.collapsedTextSize;
                this.textScale = 1.0F;
                if (this.isTypefaceChanged(this.currentTypeface, this.collapsedTypeface)) {
                    this.currentTypeface = this.collapsedTypeface;
                    textSizeChanged = true;
                } else {
                    textSizeChanged = false;
                }
            } else {
                updatedFontSize = this.expandedTextSize;
                if (this.isTypefaceChanged(this.currentTypeface, this.expandedTypeface)) {
                    this.currentTypeface = this.expandedTypeface;
                    textSizeChanged = true;
                } else {
                    textSizeChanged = false;
                }

                if (floatsEqual(textSize, this.expandedTextSize)) {
                    this.textScale = 1.0F;
                } else {
                    this.textScale = textSize / this.expandedTextSize;
                }

                // Width is chosen so that the text, shrunk to collapsed size, still fits. Example:
                // sizes 15 and 30 give ratio 0.5; expanded width 400 * 0.5 = 200 exceeds collapsed
                // width 150, so the width becomes min(150 / 0.5, 400) = 300.
                float textSizeRatio = this.collapsedTextSize / this.expandedTextSize;
                if (expandedWidth * textSizeRatio > availableWidth) {
                    availableWidth = Math.min(availableWidth / textSizeRatio, expandedWidth);
                } else {
                    availableWidth = expandedWidth;
                }
            }

            // With zero width the font size is not committed and the dirty flag stays set, so a
            // later layout with real bounds still applies it.
            if (availableWidth > 0.0F) {
                textSizeChanged = this.currentTextSize != updatedFontSize || this.textSizeDirty || textSizeChanged;
                this.currentTextSize = updatedFontSize;
                this.textSizeDirty = false;
            }

            // The paint is only reconfigured when something changed. Linear text is turned on
            // while scaled so glyph spacing stays smooth under the canvas scale.
            if (this.displayText == null || textSizeChanged) {
                this.textPaint.setTextSize(this.currentTextSize);
                this.textPaint.setTypeface(this.currentTypeface);
                this.textPaint.setLinearText(this.textScale != 1.0F);
                CharSequence title = TextUtils.ellipsize(this.fullText, this.textPaint, availableWidth, TextUtils.TruncateAt.END);
                // Direction is recomputed only when the ellipsized text actually changes.
                if (!TextUtils.equals(title, this.displayText)) {
                    this.displayText = title;
                    this.isRtl = this.isTextRtl(this.displayText);
                }
            }

        }
    }

    private void createTextBitmap() {
        // Nothing to render when a bitmap already exists, the expanded bounds are empty or the
        // text is empty.
        if (this.textBitmap != null || this.expandedBounds.isEmpty() || TextUtils.isEmpty(this.displayText)) {
            return;
        }
        // Lays out at fraction 0 so the bitmap holds text at the expanded font size, which draw
        // then scales down.
        calculateOffsets(0);
        this.textAscent = this.textPaint.ascent();
        this.textDescent = this.textPaint.descent();
        int textBitmapWidth = Math.round(this.textPaint.measureText(this.displayText, 0, this.displayText.length()));
        // Example: ascent -12 and descent 4 give a 16 px tall bitmap whose baseline sits at 16 - 4
        // = 12.
        int textBitmapHeight = Math.round(this.textDescent - this.textAscent);
        if (textBitmapWidth <= 0 || textBitmapHeight <= 0) {
            return;
        }
        this.textBitmap = Bitmap.createBitmap(textBitmapWidth, textBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas textCanvas = new Canvas(this.textBitmap);
        textCanvas.drawText(this.displayText, 0, this.displayText.length(), 0.0F, (float) textBitmapHeight - this.textPaint.descent(), this.textPaint);
        if (this.bitmapPaint == null) {
            this.bitmapPaint = new Paint(3);
        }

    }

    public void recalculateIfLaidOut() {
        // Guards every recalculation: before layout the view's size is 0, so values set earlier
        // take effect only on a later call.
        if (this.mView.getHeight() > 0 && this.mView.getWidth() > 0) {
            this.calculateBaseOffsets();
            this.recalculate();
        }
    }

    public void setText(CharSequence text) {
        // A null text always passes, even when fullText is already null; clearing displayText
        // forces the text to be ellipsized again.
        if (text == null || !text.equals(this.fullText)) {
            this.fullText = text;
            this.displayText = null;
            this.releaseTextBitmap();
            this.recalculateIfLaidOut();
        }

    }

    public CharSequence getText() {
        return this.fullText;
    }

    private void releaseTextBitmap() {
        if (this.textBitmap != null) {
            this.textBitmap.recycle();
            this.textBitmap = null;
        }

    }

    private static boolean floatsEqual(float v1, float v2) {
        // Sizes within 0.001 are treated as equal, so a fraction that lands almost exactly on an
        // end selects that end's layout branch.
        return Math.abs(v1 - v2) < 0.001F;
    }

    public ColorStateList getCollapsedTextColor() {
        return this.collapsedTextColor;
    }

    /**
     * Blends each ARGB channel linearly and truncates the result. Example: alpha 255 and 0 at
     * ratio 0.5 give 127.5, stored as 127; ratio 0 returns color1.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        float inverseRatio = 1.0F - ratio;
        float a = (float) Color.alpha(color1) * inverseRatio + (float) Color.alpha(color2) * ratio;
        float r = (float) Color.red(color1) * inverseRatio + (float) Color.red(color2) * ratio;
        float g = (float) Color.green(color1) * inverseRatio + (float) Color.green(color2) * ratio;
        float b = (float) Color.blue(color1) * inverseRatio + (float) Color.blue(color2) * ratio;
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    private static float interpolate(float startValue, float endValue, float fraction, Interpolator interpolator) {
        // The interpolator reshapes the fraction before the straight-line blend start + (end -
        // start) * fraction.
        if (interpolator != null) {
            fraction = interpolator.getInterpolation(fraction);
        }

        return AnimationUtils.lerp(startValue, endValue, fraction);
    }

    private static boolean rectEquals(Rect rect, int left, int top, int right, int bottom) {
        return rect.left == left && rect.top == top && rect.right == right && rect.bottom == bottom;
    }
}
