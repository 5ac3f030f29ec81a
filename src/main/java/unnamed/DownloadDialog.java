/*
 * Full-screen overlay dialog that reports its result through ConfirmListener. It reports true only
 * when the clicked view has the id bnConfirm. It reports false for other clicks, and for outside
 * taps or dismissIfShowing when outsideTouchDismiss is set. The static helpers find the dialog by
 * the id view_download_dlg inside the root activity's content view.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.galbelor.zyspeed.R;

/**
 * Alert dialog that reports whether the confirm button was clicked
 */
public class DownloadDialog extends FrameLayout implements View.OnClickListener {

    private View contentView;
    private ConfirmListener confirmListener;
    private ViewGroup parentView;
    /**
     * When this is false, outside taps and dismissIfShowing leave the dialog open and report
     * nothing.
     */
    private boolean outsideTouchDismiss;

    protected DownloadDialog() {
        super(null);
    }


    ///////////////////////////////////////////////////////////////////////////
    // View
    ///////////////////////////////////////////////////////////////////////////
    private static DownloadDialog findDialog(Activity activity) {
        ViewGroup parentView = getContentView(ActivityHelper.getRootActivity(activity));
        if (parentView == null) {
            return null;
        }
        return (DownloadDialog) parentView.findViewById(R.id.view_download_dlg);
    }

    public static boolean dismissIfShowing(Activity context) {
        DownloadDialog dialog = findDialog(context);
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }

        // A visible dialog makes this return true even when outsideTouchDismiss is false and the
        // dialog stays open.
        if (dialog.outsideTouchDismiss) {

            // The dialog is removed first, then false is reported as a cancel.
            dialog.dismiss();
            if (dialog.confirmListener != null) {
                dialog.confirmListener.onConfirm(false);
            }
        }

        return true;
    }

    private static ViewGroup getContentView(Activity activity) {
        View root = activity.findViewById(android.R.id.content);
        return (ViewGroup) root;
    }

    @Override
    public void setBackgroundColor(int color) {

        // The color goes to the inner alertDlgRoot view instead of to this frame.
        View alertDlgRoot = findViewById(R.id.alertDlgRoot);

        alertDlgRoot.setBackgroundColor(color);

    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void dismiss() {
        // Only a visible dialog is hidden and detached. Its current parent is stored in parentView
        // before removal, and a null parent skips the removal.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            parentView = (ViewGroup) getParent();
            if (parentView != null) {
                parentView.removeView(this);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (outsideTouchDismiss) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect rect = new Rect();
                int touchX = (int) event.getRawX();
                int touchY = (int) event.getRawY();

                contentView.getGlobalVisibleRect(rect);

                if (!rect.contains(touchX, touchY)) {
                    dismiss();
                    if (confirmListener != null) {
                        confirmListener.onConfirm(false);
                    }
                }
            }
        }
        // Every touch is consumed, so nothing beneath the overlay receives it.
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnClick
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // Any view registered with this listener closes the dialog, and only bnConfirm reports
        // true.
        dismiss();

        if (confirmListener != null) {
            confirmListener.onConfirm(v.getId() == R.id.bnConfirm);
        }
    }


    public interface ConfirmListener {
        void onConfirm(boolean clickConfirm);
    }

}
