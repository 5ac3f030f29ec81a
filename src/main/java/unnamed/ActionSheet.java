/*
 * Shows a full-screen overlay listing text items inside the root activity's content view, and
 * reports the tapped item's integer tag through CheckItemListener. The constructor inflates the
 * layout and attaches the overlay right away, hidden and with the id sd_check_sheet, so the static
 * dismissIfShowing can find it by that id later. show only switches the overlay to VISIBLE.
 * dismiss, an outside tap or an item tap removes the view from its parent, and each of these
 * notifies the optional visibility listener.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

public class ActionSheet extends FrameLayout implements View.OnClickListener {

    /**
     * onClick calls this without a null check, so it must be non-null before any item is tapped.
     */
    private CheckItemListener itemSelectListener;
    private CheckSheetVisibleListener visibleChangeListener;

    private Activity activity;

    private LinearLayout actionContainer;

    public ActionSheet(Activity activity, CheckItemListener listener) {
        super(activity);
        this.activity = activity;
        this.itemSelectListener = listener;
        // The layout is inflated with this view as its root, so its children hang under the
        // overlay and findViewById below can reach vgActionContainer.
        LayoutInflater.from(activity).inflate(R.layout.dialog_check_sheet, this);
        actionContainer = (LinearLayout) findViewById(R.id.vgActionContainer);
        attachToActivity();
        // findSheet looks the sheet up by this id in the root activity's content view.
        setId(R.id.sd_check_sheet);
    }

    private static ActionSheet findSheet(Activity activity) {
        // Searches the same parent that attachToActivity adds to, and returns null when there is
        // no content view or no view with this id.
        ViewGroup parentView = getContentView(ActivityHelper.getRootActivity(activity));
        if (parentView == null) {
            return null;
        }
        return (ActionSheet) parentView.findViewById(R.id.sd_check_sheet);
    }

    private static ViewGroup getContentView(Activity activity) {
        View root = activity.findViewById(android.R.id.content);
        return (ViewGroup) root;
    }

    public static boolean dismissIfShowing(Activity activity) {
        ActionSheet sheet = findSheet(activity);
        // Returns true only when a visible sheet was found and dismissed.
        if (sheet == null || !sheet.isShowing()) {
            return false;
        }

        sheet.dismiss();

        return true;
    }

    private void attachToActivity() {
        Activity act = ActivityHelper.getRootActivity(activity);
        ViewGroup parent = getContentView(act);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The sheet starts hidden. show makes it visible without adding it again, so the view has
        // to be attached here before show is called.
        setVisibility(GONE);
        parent.addView(this);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        if (visibleChangeListener != null) {
            visibleChangeListener.onVisibleChanged(true);
        }
    }

    public void dismiss() {
        Activity a = ActivityHelper.getRootActivity(activity);
        ViewGroup parent = getContentView(a);
        // dismiss detaches the view rather than hiding it. show only toggles visibility and does
        // not add the view back.
        parent.removeView(this);
        if (visibleChangeListener != null) {
            visibleChangeListener.onVisibleChanged(false);
        }

    }

    public void setOnVisibleChangeListener(CheckSheetVisibleListener listener) {
        this.visibleChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the down press is checked: a raw touch point outside the item container's global
        // visible rect dismisses the sheet.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            int touchX = (int) event.getRawX();
            int touchY = (int) event.getRawY();

            actionContainer.getGlobalVisibleRect(rect);

            if (!rect.contains(touchX, touchY)) {
                dismiss();
            }
        }
        // Every event is consumed, so touches never pass through the overlay to the views
        // underneath.
        return true;
    }

    public void addTextItem(String text, int tag, boolean is_last_item) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_textview_sheet, null);
        TextView tvItem = (TextView) view.findViewById(R.id.tvItem);
        View dividerLine = view.findViewById(R.id.dividerLine);
        // The last item hides its divider, so no line is drawn below the final entry.
        if (is_last_item) {
            dividerLine.setVisibility(GONE);
        }
        tvItem.setText(text);
        LinearLayout linearItem = (LinearLayout) view.findViewById(R.id.linearItem);
        linearItem.setOnClickListener(this);
        // The int is boxed to Integer, and onClick unboxes it to pass to the listener.
        linearItem.setTag(tag);
        actionContainer.addView(view);
    }

    @Override
    public void onClick(View v) {
        // The sheet is removed before the listener runs.
        dismiss();
        int textId = (Integer) v.getTag();
        itemSelectListener.onItemSelected(textId);
    }

    public interface CheckSheetVisibleListener {
        void onVisibleChanged(boolean visiable);
    }

    public interface CheckItemListener {
        void onItemSelected(int itemId);
    }

}
