/*
 * Styles itself once in the constructor as white 10sp centred text on a red rounded background,
 * then switches between a count pill and a bare dot. Both modes resize through the layout params,
 * so they only take effect once the view has params, usually after it is added to a parent.
 */
package cn.galbelor.zyspeed.ui.widget.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Red badge: a count in a rounded pill, or a plain dot.
 */
public class BadgeTextView extends AppCompatTextView {
    private static final int MAX_COUNT = 99;

    public BadgeTextView(Context context) {
        this(context, null);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0xff, 0x4b, 0x4b));
        // dp rounds to the nearest pixel: at density 2.75, 9dp is 24.75 + 0.5 = 25.25, giving 25.
        background.setCornerRadius(dp(9));
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
    }

    /**
     * Shows count, capped at "99+".
     */
    public void setBadgeCount(int count) {
        setText(count > MAX_COUNT ? MAX_COUNT + "+" : String.valueOf(count));
        int height = dp(16);
        // A minimum width equal to the height keeps a one-digit count from being narrower than it
        // is tall.
        setMinWidth(height);
        setMinHeight(height);
        setPadding(dp(4), 0, dp(4), 0);
        setSize(ViewGroup.LayoutParams.WRAP_CONTENT, height);
    }

    /**
     * Shows a small dot without a number.
     */
    public void showBadgeDot() {
        // The text, minimums and padding are cleared so that what the count mode set does not
        // widen the 8dp size.
        setText("");
        setMinWidth(0);
        setMinHeight(0);
        setPadding(0, 0, 0, 0);
        setSize(dp(8), dp(8));
    }

    private void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
