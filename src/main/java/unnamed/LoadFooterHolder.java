/*
 * A list footer that switches between a loading view, a tap-to-retry failure view and an
 * end-of-list view, and can collapse to zero size. applyStatus stores the status, expands the
 * footer, hides all three views and then shows the one matching the status. Tapping the failure
 * view moves to status 2 and calls the retry listener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

public class LoadFooterHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private View loadingView;
    private View failedView;
    private View endView;
    private TextView endTextView;
    private OnRetryListener retryListener;

    private int status = 1;
    private String endText;

    public static LoadFooterHolder create(Context context) {
        // Inflated without a parent, so the root may have no layout params yet; setFooterVisible
        // creates them when missing.
        View view = LayoutInflater.from(context).inflate(R.layout.load_footer_holder, null);
        return new LoadFooterHolder(view);
    }

    public LoadFooterHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        loadingView = itemView.findViewById(R.id.loading_rl);
        failedView = itemView.findViewById(R.id.loading_failed);
        endView = itemView.findViewById(R.id.loading_end);
        endTextView = (TextView) itemView.findViewById(R.id.loading_end).findViewById(R.id.loading_end_tv);

        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view is shown before the listener runs, so a listener that fails at
                // once can switch to status 3 straight after.
                setStatus(2);
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }

    public void setRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setStatus(int status) {
        applyStatus(status, false);
    }

    /**
     * Every call expands the footer first; only status 4 with endVisible false collapses it again.
     * Status 4 with endVisible true shows the end view and applies endText when set and different;
     * a status other than 2, 3 or 4 leaves all three views invisible.
     */
    public void applyStatus(int status, boolean endVisible) {
        this.status = status;

        setFooterVisible(true);

        loadingView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.INVISIBLE);
        endView.setVisibility(View.INVISIBLE);

        switch (status) {
            case 2:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 3:
                failedView.setVisibility(View.VISIBLE);
                break;
            case 4:
                if (endVisible) {
                    endView.setVisibility(View.VISIBLE);
                    // Skips setText when the same text is already shown, avoiding a needless
                    // layout pass.
                    if (!TextUtils.isEmpty(endText) && !endText.contentEquals(endTextView.getText())) {
                        endTextView.setText(endText + "");
                    }

                } else {
                    //隐藏尾布局
                    setFooterVisible(false);
                    endView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the root to 48dp high and MATCH_PARENT wide, or to 0 by 0, returning early when the
     * height already matches, so setLayoutParams and the relayout it triggers are skipped. Params
     * created here are plain ViewGroup params.
     */
    public void setFooterVisible(boolean isVisible) {
        ViewGroup.LayoutParams footerLp = rootView.getLayoutParams();
        if (footerLp == null) {
            footerLp = new ViewGroup.LayoutParams(0, 0);
        }
        if (isVisible) {
            //状态一样的时候不需要切换
            if (footerLp.height == DensityUtil.dp2px(48)) {
                return;
            }
            footerLp.height = DensityUtil.dp2px(48);
            footerLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            //状态一样的时候不需要切换
            if (footerLp.height == 0) {
                return;
            }
            footerLp.height = 0;
            footerLp.width = 0;
        }
        rootView.setLayoutParams(footerLp);
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
