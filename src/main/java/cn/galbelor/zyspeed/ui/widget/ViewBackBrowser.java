/*
 * A back button bar that shows itself only when given a valid BackUriInfo. A click runs the custom
 * listener if one is set, otherwise opens the back intent; either way it then clears the info and
 * hides, so each setBackUriInfo allows one use.
 */
package cn.galbelor.zyspeed.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.utils.OpenActivityUtils;

public class ViewBackBrowser extends RelativeLayout {

    private TextView backView;
    private OpenActivityUtils.BackUriInfo backUriInfo;
    private View.OnClickListener backClickListener;

    public ViewBackBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ViewBackBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewBackBrowser(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_backto_vivooppo_browser, this);
        setupBackView();
    }

    private void setupBackView() {
        backView = (TextView) findViewById(R.id.back_browser_view);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A custom listener takes priority; the back intent is opened only when no
                // listener is set.
                if (backClickListener != null) {
                    backClickListener.onClick(backView);
                }else if (backUriInfo != null) {
                    backUriInfo.openBackIntent(getContext());
                }
                // After any click the info is cleared, and setBackUriInfo(null) hides the bar.
                backUriInfo = null;
                setBackUriInfo(backUriInfo);
            }
        });
    }

    public void setBackUriInfo(OpenActivityUtils.BackUriInfo backUriInfo) {
        this.backUriInfo = backUriInfo;
        // Null and invalid info are treated the same: the whole view becomes GONE.
        if (this.backUriInfo != null && this.backUriInfo.isValid()){
            setVisibility(VISIBLE);
        }else {
            setVisibility(GONE);
        }
    }

    public void setBackClickListener(OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }
}
