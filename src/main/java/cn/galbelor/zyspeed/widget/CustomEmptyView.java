/*
 * A centered text view with an empty-list icon above its text. It is hidden at first and shown by
 * showState with either the network error text or the custom empty text.
 */
package cn.galbelor.zyspeed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

/**
 * Stands where a list would be when there is nothing to list: hidden until showState says why.
 */
public class CustomEmptyView extends TextView {

    /** Nothing to show: the custom text. */
    public static final int STATE_EMPTY = 0;
    /** The list could not be loaded. */
    public static final int STATE_ERROR = 2;

    /**
     * Default text for the empty state. setCustomTxt replaces it, taking effect at the next
     * showState.
     */
    private String customText = "空空如也~";

    public CustomEmptyView(Context context) {
        this(context, null);
    }

    public CustomEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_post_empty, 0, 0);
        setVisibility(GONE);
    }

    /**
     * The text shown for the empty state.
     */
    public void setCustomTxt(String text) {
        customText = text;
    }

    /**
     * Shows the view with the text of the state: STATE_EMPTY or STATE_ERROR.
     */
    public void showState(int state) {
        // Any state other than STATE_ERROR, not only STATE_EMPTY, shows the custom text.
        setText(state == STATE_ERROR ? "网络不太好哦，请稍后重试~" : customText);
        setVisibility(VISIBLE);
    }
}
