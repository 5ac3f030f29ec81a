/*
 * Shows a titled list of text items as a full-screen overlay in the root activity's content view,
 * and reports the tapped item's integer tag through EditItemListener. The constructor only
 * inflates and configures the views; show adds the overlay when no view with id sd_edit_sheet is
 * found in that content view. An outside tap, an item tap or dismissIfShowing dismisses the sheet
 * by removing the view. Both show and dismiss notify the optional visibility listener.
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

public class EditSheet extends FrameLayout implements View.OnClickListener {

    /**
     * onClick calls this without a null check, so it must be set before items can be tapped.
     */
    private EditItemListener itemSelectListener;
    private EditSheetVisibleListener visibleChangeListener;

    private Activity activity;
    private String title;
    private LinearLayout actionContainer;
    private View blueLine;
    private TextView tvTitle;

    public EditSheet(Activity activity, EditItemListener listener, String title) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.itemSelectListener = listener;
        LayoutInflater.from(activity).inflate(R.layout.dialog_sheet, this);
        // getViews must run before applyTitle, because it looks up tvTitle, which applyTitle and
        // setTitle write to.
        getViews();
        applyTitle();
        setId(R.id.sd_edit_sheet);
    }

    private static EditSheet findSheet(Activity activity) {
        ViewGroup parentView = getContentView(activity);
        if (parentView == null) {
            return null;
        }

        // Returns null when the content view is missing or this sheet is not attached to it.
        return (EditSheet) parentView.findViewById(R.id.sd_edit_sheet);
    }

    private static ViewGroup getContentView(Activity activity) {
        View root = activity.findViewById(android.R.id.content);
        return (ViewGroup) root;
    }

    public static boolean dismissIfShowing(Activity activity) {
        // Searches the root activity, the one that show and dismiss attach to and detach from.
        EditSheet sheet = findSheet(ActivityHelper.getRootActivity(activity));
        if (sheet == null || !sheet.isShowing()) {
            return false;
        }

        sheet.dismiss();

        return true;
    }

    public void setTitle(String title) {
        this.title = title;
        // This changes only the text. If the constructor received a blank title, the title and
        // blue line stay hidden.
        tvTitle.setText(this.title);
    }

    private void getViews() {
        actionContainer = (LinearLayout) findViewById(R.id.vgActionContainer);
        blueLine = findViewById(R.id.viewBlueLine);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        // A null or whitespace-only title hides both the title text and its blue line; for
        // example, "  " trims to an empty string.
        if (title == null || title.trim().equals("")) {
            blueLine.setVisibility(GONE);
            tvTitle.setVisibility(GONE);
        }
    }

    private void attachToActivity() {
        Activity act = ActivityHelper.getRootActivity(activity);
        ViewGroup parent = getContentView(act);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        parent.addView(this);
    }

    private void applyTitle() {
        tvTitle.setText(title);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        // The sheet is attached only when no view with this id is already in the root content
        // view, so repeated show calls do not add it twice. The listener is notified in either
        // case.
        if (findSheet(ActivityHelper.getRootActivity(activity)) == null) {
            attachToActivity();
        }
        if (visibleChangeListener != null) {
            visibleChangeListener.onVisibleChanged(true);
        }
    }

    public void dismiss() {
        Activity a = ActivityHelper.getRootActivity(activity);
        ViewGroup parent = getContentView(a);
        // Detaching is the whole dismissal. A later show attaches the sheet again, because
        // findSheet then returns null.
        parent.removeView(this);
        if (visibleChangeListener != null) {
            visibleChangeListener.onVisibleChanged(false);
        }

    }

    public void setOnVisibleChangeListener(EditSheetVisibleListener listener) {
        this.visibleChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A down press outside the item container's global visible rect dismisses the sheet. Every
        // event is consumed by returning true.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            int touchX = (int) event.getRawX();
            int touchY = (int) event.getRawY();

            actionContainer.getGlobalVisibleRect(rect);

            if (!rect.contains(touchX, touchY)) {
                dismiss();
            }
        }
        return true;
    }

    public void addItem(String text, int tag) {
        // The divider stays visible. To get no divider under the final row, call addTextItem with
        // is_last_item set to true.
        addTextItem(text, tag, false);
    }


    public void addTextItem(String text, int tag, boolean is_last_item) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_textview_sheet, null);
        TextView tvItem = (TextView) view.findViewById(R.id.tvItem);
        View dividerLine = view.findViewById(R.id.dividerLine);
        if (is_last_item) {
            dividerLine.setVisibility(GONE);
        }
        tvItem.setText(text);
        LinearLayout linearItem = (LinearLayout) view.findViewById(R.id.linearItem);
        linearItem.setOnClickListener(this);
        // The int is boxed to Integer, which onClick casts back before passing it to the listener.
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

    public interface EditSheetVisibleListener {
        void onVisibleChanged(boolean visiable);
    }

    public interface EditItemListener {
        void onItemSelected(int itemId);
    }

}
