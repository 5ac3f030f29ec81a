/*
 * Builds the common row by inflating view_item_up_down into this horizontal layout and wiring both
 * arrows' taps to vote. It leaves the count view's text and each arrow's selected state to the
 * subclass.
 */
package cn.galbelor.zyspeed.ui.widget.updown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

/**
 * The row the vote views share: an up arrow, the count and a down arrow; a tap on an arrow is a
 * vote (1 up, -1 down) that each view handles its own way.
 */
abstract class UpDownView extends LinearLayout {

    protected final ImageView upArrow;
    protected final ImageView downArrow;
    protected final TextView countView;

    UpDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_item_up_down, this);
        // The layout must provide these three ids. Subclasses reach the views through these fields
        // as soon as super returns.
        upArrow = (ImageView) findViewById(R.id.ivUpArrow);
        downArrow = (ImageView) findViewById(R.id.ivDownArrow);
        countView = (TextView) findViewById(R.id.tvUpCount);
        upArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vote(1);
            }
        });
        downArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vote(-1);
            }
        });
    }

    /**
     * Called from the click listeners on the main thread, with 1 from the up arrow and -1 from the
     * down arrow.
     */
    protected abstract void vote(int direction);
}
