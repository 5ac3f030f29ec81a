/* Stand-in for SmartRefreshLayout 1.1 (not served): a pull-to-refresh and load-more layout. */
package com.scwang.smartrefresh.layout.footer;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/** A footer of a progress spinner, an arrow and a text: "loading" or "nothing more". */
public class ClassicsFooter extends RelativeLayout implements RefreshFooter {
    protected TextView textView;
    protected ImageView arrowView;
    protected ProgressBar progressView;
    protected Animator arrowAnimation;
    protected boolean noMoreData;
    protected String pullUpText = "正在加载...";

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicsFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        row.setPadding(0, padding, 0, padding);
        arrowView = new ImageView(context);
        arrowView.setVisibility(GONE);
        progressView = new ProgressBar(context);
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        textView = new TextView(context);
        textView.setText(pullUpText);
        row.addView(arrowView, new LinearLayout.LayoutParams(size, size));
        row.addView(progressView, new LinearLayout.LayoutParams(size, size));
        row.addView(textView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(row, params);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            // Only the spinner is hidden. The text still shows the loading message, unlike the
            // library's ClassicsFooter, which switches to its nothing-more text.
            progressView.setVisibility(noMoreData ? GONE : VISIBLE);
        }
        return true;
    }
}
