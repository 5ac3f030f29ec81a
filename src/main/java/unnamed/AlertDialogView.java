/*
 * A full-screen overlay that inflates an alert layout into itself and places itself in the
 * activity's content view while showing. showDialog dismisses any dialog already found under the
 * fixed view id, then builds and shows a new one. show and dismiss keep visibility and attachment
 * to parentView in step, and isShowing reads visibility. Button clicks, outside touches and
 * dismissIfCancelable all detach the overlay before calling the callback, which receives true only
 * from a confirm button.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

public class AlertDialogView extends FrameLayout implements View.OnClickListener {
    public interface AlertCallback {
        void onResult(boolean confirm);
    }

    /**
     * Content view captured at construction; show and dismiss add this view to it and remove it
     * from it.
     */
    private ViewGroup parentView;
    private View alertFrame;
    private TextView title;
    private TextView messageView;
    private TextView confirmButton;
    private TextView longConfirmButton;
    /**
     * Chooses which confirm button is visible and which one setConfirmTip writes to.
     */
    private boolean isLongConfirmMode;

    /**
     * Only gates outside-touch dismissal and dismissIfCancelable; the cancel button closes the
     * dialog either way.
     */
    private boolean cancelable = true;
    private AlertCallback callback;


    public AlertDialogView (Context context) {
        super(context);
    }

    /**
     * The new view starts GONE and detached, so nothing appears until show() is called.
     */
    public AlertDialogView(String title, String message, Activity activity, AlertCallback callback, boolean cancelable,boolean isLongConfirmMode) {
        super(activity);

        LayoutInflater.from(activity).inflate(R.layout.view_alert_dlg, this);
        // The fixed id is how findDialog later locates this instance inside the content view.
        setId(R.id.view_alert_dlg);
        // GONE marks the not-attached state that show() checks before calling addView.
        setVisibility(View.GONE);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        parentView = getContentGroup(activity);

        alertFrame = findViewById(R.id.alertDlgFrame);
        this.title = (TextView) findViewById(R.id.title);
        this.messageView = (TextView) findViewById(R.id.textMessage);
        this.confirmButton = (TextView) findViewById(R.id.tvConfirm);
        this.longConfirmButton = (TextView) findViewById(R.id.tvLongConfirm);

        final View llBottom = findViewById(R.id.llBottom);
        // With a null or empty title, the title is hidden and the message takes the CT_1 colour
        // and the F2_text size in pixels.
        if (TextUtils.isEmpty(title)) {
            this.title.setVisibility(View.GONE);
            this.messageView.setTextColor(ResourceHelper.getInstance().getColor(R.color.CT_1));
            this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.F2_text));
        } else {
            this.title.setText(title);
        }


        this.isLongConfirmMode = isLongConfirmMode;
        // Long mode hides the whole bottom button row and shows the single wide confirm button.
        if(isLongConfirmMode){
           llBottom.setVisibility(View.GONE);
           longConfirmButton.setVisibility(View.VISIBLE);
        }

        confirmButton.setOnClickListener(this);
        longConfirmButton.setOnClickListener(this);
        findViewById(R.id.vCancel).setOnClickListener(this);

        this.cancelable = cancelable;
        this.callback = callback;

        messageView.setText(message);
    }

    /**
     * Defaults to cancelable and the normal button row.
     */
    public static AlertDialogView showDialog(String title, String message, Activity activity, AlertCallback callback) {
        return showDialog(title, message, activity, callback, true);
    }

    public static AlertDialogView showDialog(String title, String message, Activity activity, AlertCallback callback, boolean cancelable) {
        return showDialog(title, message, activity, callback, cancelable,false);
    }

    public static AlertDialogView showDialog(String title, String message, Activity activity,
                                             AlertCallback callback, boolean cancelable,boolean isLongConfirmMode) {
        activity = ActivityHelper.unwrapActivity(activity);
        // A dialog already on screen is removed without its callback being told.
        AlertDialogView existDlg = findDialog(activity);
        if(existDlg != null) {
            existDlg.dismiss();
        }

        AlertDialogView dialog = new AlertDialogView(title, message, activity, callback, cancelable,isLongConfirmMode);
        dialog.show();
        return dialog;
    }

    /**
     * Returns true whenever a dialog is showing, even a non-cancelable one, so the caller treats
     * the event as handled; only a cancelable one is closed, with onResult(false).
     */
    public static boolean dismissIfCancelable(Activity activity) {
        AlertDialogView alert = findDialog(activity);
        if (alert == null || !alert.isShowing())
            return false;

        if (alert.cancelable) {
            alert.dismiss();
            if (alert.callback != null)
                alert.callback.onResult(false);
        }
        return true;
    }


    private static AlertDialogView findDialog(Activity activity) {
        // Returns null when the activity has no content group.
        ViewGroup parent = getContentGroup(ActivityHelper.unwrapActivity(activity));
        if(parent == null)
            return null;

        return (AlertDialogView) parent.findViewById(R.id.view_alert_dlg);
    }

    private static ViewGroup getContentGroup(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colours the inner root from the layout rather than this frame.
        findViewById(R.id.alertDlgRoot).setBackgroundColor(color);
    }

    public void setConfirmTip(String tip) {
        if (this.isLongConfirmMode){
            longConfirmButton.setText(tip);
        }else {
            confirmButton.setText(tip);
        }
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        // The GONE check keeps addView from running twice, since adding a view that already has a
        // parent throws.
        if (View.GONE == getVisibility()) {
            setVisibility(View.VISIBLE);
            parentView.addView(this);
        }
    }

    public void dismiss() {
       if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            parentView.removeView(this);
       }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are compared with the frame's global visible rect, so a press
        // outside the frame cancels with onResult(false). Returning true for every event keeps
        // touches from reaching views under the overlay.
        if (cancelable && event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect targetRect = new Rect();
            int x = (int)event.getRawX();
            int y = (int)event.getRawY();
            alertFrame.getGlobalVisibleRect(targetRect);
            if (!targetRect.contains(x, y)) {
                dismiss();
                if (callback != null)
                    callback.onResult(false);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The view is detached before the callback runs. vCancel reports false, and tvConfirm and
        // tvLongConfirm report true.
        dismiss();

        if (callback != null)
            callback.onResult(v.getId() == R.id.tvConfirm || v.getId() == R.id.tvLongConfirm);
    }

    public void setConfirmSelect(boolean selected) {

    }
}
