/*
 * Changes how the classic SmartRefresh footer shows the no-more-data state. When the flag turns
 * on, the label switches to noMoreDataText and the progress view hides; when it turns off, the
 * pull-up text and progress return.
 */
package cn.galbelor.zyspeed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

public class ZYClassicsFooter extends ClassicsFooter {

    /**
     * Static and public, so a new value reaches every footer, but only on its next switch into the
     * no-more-data state.
     */
    public static String noMoreDataText = "没有更多内容了";

    public ZYClassicsFooter(Context context) {
        super(context);
    }

    public ZYClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZYClassicsFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {

        // Only a real change of the flag touches the views; repeating the same value is a no-op.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            if (noMoreData) {
                textView.setText(noMoreDataText);
                progressView.setVisibility(View.GONE);
            } else {
                textView.setText(pullUpText);
                progressView.setVisibility(View.VISIBLE);
            }
            // The arrow is rotated back to 0 only when no arrow animation object exists, and is
            // hidden in both directions.
            if (arrowAnimation == null) {
                arrowView.animate().rotation(0).setDuration(300);
            }
            arrowView.setVisibility(View.GONE);
        }
        // Returns true whether or not the flag changed.
        return true;
    }
}
