/*
 * Shows a dropdown menu as a full-screen overlay on the root activity's content, with the menu
 * panel placed just below an anchor view. The constructor records the anchor and the touch bounds,
 * inflates the layout and positions the panel. Callers then add items and call show, which
 * attaches the menu and animates it in unless a menu is already attached. Outside touches, item
 * clicks and dismissIfShowing all go through hideMenu, which may animate out before
 * removeAndNotify detaches the view and informs the dismiss listener.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

public class PopupMenu extends FrameLayout implements View.OnClickListener {

    private Activity activity;
    private View animLayout;
    private View menuLayout;
    private LinearLayout menuContainer;
    private Animation animIn;
    private Animation animOut;

    private PopupDismissListener dismissListener;
    private PopupItemListener itemListener;

    /**
     * Screen-coordinate rectangles captured at construction; onTouchEvent tests raw touch
     * positions against them.
     */
    private Rect anchorRect;
    private Rect touchableRect;

    // ---------------------------------------------------------------------
    // Callbacks
    // ---------------------------------------------------------------------

    public interface PopupDismissListener {
        void onDismissed(PopupMenu dialog);
    }

    public interface PopupItemListener {
        void onItemClicked(int id);
    }

    // ---------------------------------------------------------------------
    // Factory + static helpers
    // ---------------------------------------------------------------------

    /**
     * Build the addressable region of the popup menu starting from the
     * given anchor's bottom edge.
     */
    public static Rect computeBounds(View anchor) {
        // The region spans the full width from the anchor's bottom edge to the bottom of the
        // screen; e.g. an anchor bottom of 200 on a 1080x1920 screen gives (0, 200, 1080, 1920).
        Rect anchorBox = new Rect();
        anchor.getGlobalVisibleRect(anchorBox);
        return new Rect(0, anchorBox.bottom, DensityUtil.getScreenWidth(),
                DensityUtil.getScreenHeight());
    }

    private static PopupMenu findMenu(Activity activity) {
        View root = getContentRoot(ActivityHelper.getRootActivity(activity));
        if (root == null) {
            return null;
        }
        // The fixed id set in the constructor lets show and dismissIfShowing find an attached
        // menu.
        return (PopupMenu) root.findViewById(R.id.sd_popup_menu);
    }

    private static ViewGroup getContentRoot(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Dismiss whichever menu is currently attached to {@code activity}.
     *
     * @return {@code true} if a menu was visible and is now being hidden.
     */
    public static boolean dismissIfShowing(Activity activity) {
        PopupMenu current = findMenu(activity);
        if (current != null && current.isShowing()) {
            // Always animated here; the dismiss listener fires when the out animation ends.
            current.hideMenu(true, null);
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------
    // Construction
    // ---------------------------------------------------------------------

    /**
     * Create a new popup menu.
     *
     * @param activity     The host activity.
     * @param anchor       The view that determines where the popup menu
     *                     would appear.
     * @param touchBounds  Outside this region and the anchor, a touch closes
     *                     the popup at once and is not consumed.
     * @param itemListener Callback for item clicking.
     */
    public PopupMenu(Activity activity, View anchor, Rect touchBounds,
                     PopupItemListener itemListener) {
        super(activity);
        this.activity = activity;
        this.itemListener = itemListener;

        anchorRect = new Rect();
        anchor.getGlobalVisibleRect(anchorRect);
        // Copied, so later changes to the caller's Rect do not move the bounds.
        touchableRect = new Rect(touchBounds);

        LayoutInflater.from(activity)
                .inflate(R.layout.dialog_popup_menu, this);
        getViews();
        // Needs menuLayout from getViews, so it must run after inflation.
        positionBelow(anchor);
        setId(R.id.sd_popup_menu);

        animIn = AnimationUtils.loadAnimation(activity,
                R.anim.anim_popup_menu_in);
        animOut = AnimationUtils.loadAnimation(activity,
                R.anim.anim_popup_menu_out);
    }

    // ---------------------------------------------------------------------
    // Layout helpers
    // ---------------------------------------------------------------------

    private void getViews() {
        menuLayout = findViewById(R.id.menu_layout);
        animLayout = findViewById(R.id.menu_anim_layout);
        menuContainer = (LinearLayout) findViewById(R.id.menu_container);
    }

    private void attachToActivity() {
        ViewGroup root = getContentRoot(ActivityHelper.getRootActivity(activity));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // TOP gravity makes the panel's topMargin count from the top of the content area.
        params.gravity = Gravity.TOP;
        setLayoutParams(params);
        root.addView(this);
    }

    private void positionBelow(View anchor) {
        Rect anchorBox = new Rect();
        anchor.getGlobalVisibleRect(anchorBox);

        Rect effectiveBox = new Rect();
        anchor.getWindowVisibleDisplayFrame(effectiveBox);
        LayoutParams params = (LayoutParams) menuLayout.getLayoutParams();
        // The anchor's bottom minus the top of the window's visible frame; e.g. an anchor bottom
        // of 300 with the frame starting at 75 gives 225.
        params.topMargin = anchorBox.bottom - effectiveBox.top;

        // On Lollipop and later, the status bar height is added back; e.g. 225 plus a 75-pixel bar
        // gives 300.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Activity act = DialogHost.getActivity(anchor.getContext());
            params.topMargin += WindowUtils.getStatusBarHeight(act.getWindow());
        }

        menuLayout.setLayoutParams(params);
    }

    // ---------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------

    public void setOnDismissListener(PopupDismissListener listener) {
        dismissListener = listener;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Show menu if there are no other menus attached to the activity.
     */
    public void show() {
        // findMenu resolves the root activity itself. If any menu is already attached, this call
        // does nothing and this instance is never shown.
        PopupMenu current = findMenu(activity);
        if (current == null) {
            attachToActivity();
            // Only the inner layout animates; the full-screen overlay appears at once and starts
            // catching touches.
            animLayout.startAnimation(animIn);
        }
    }

    public void hideMenu(boolean animated, final Animation.AnimationListener listener) {
        if (animated) {
            // animOut is shared, so each call replaces its listener, and only the latest caller's
            // listener is forwarded.
            animOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }

                public void onAnimationEnd(Animation animation) {
                    // The view is removed before the caller's onAnimationEnd runs, so callbacks
                    // such as the item click happen after the menu is detached.
                    removeAndNotify();
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                    if (listener != null) {
                        listener.onAnimationRepeat(animation);
                    }
                }
            });
            animLayout.startAnimation(animOut);
        } else {
            removeAndNotify();
        }
    }

    private void removeAndNotify() {
        getContentRoot(ActivityHelper.getRootActivity(activity)).removeView(this);
        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Decides whether the event is consumed. It stays true for touches inside the panel and
        // for every event other than a touch down.
        boolean sufficient = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect menuRect = new Rect();
            int tx = (int) event.getRawX();
            int ty = (int) event.getRawY();
            menuContainer.getGlobalVisibleRect(menuRect);
            if (!menuRect.contains(tx, ty)) {
                // Outside the touchable region and the anchor, close without
                // animation and let the touch pass through.
                sufficient = touchableRect.isEmpty()
                        || touchableRect.contains(tx, ty)
                        || anchorRect.contains(tx, ty);
                // An empty touchableRect counts as everywhere, so every outside touch then
                // animates out and is consumed; e.g. with bounds (0, 200, 1080, 1920), a tap at y
                // 100 outside the anchor closes the menu at once and passes through.
                hideMenu(sufficient, null);
            }
        }
        return sufficient;
    }

    // ---------------------------------------------------------------------
    // Menu elements
    // ---------------------------------------------------------------------

    public void addItem(String text, int id) {
        // A plain item, with no icon and no highlight.
        addItemNoIcon(text, id, false);
    }

    public void addItemNoIcon(String text, int id, boolean highlight) {
        // Icon id 0 selects the text-only path in addMenuItem.
        addMenuItem(text, 0, id, highlight);
    }

    public void addMenuItem(String itemText, int iconId, int id,
                            boolean highlight) {
        // Inflated without a parent, so the item gets the container's default layout params when
        // it is added.
        View itemView = LayoutInflater.from(activity).inflate(
                R.layout.view_popup_menu_item, null);
        TextView itemTextView = (TextView) itemView.findViewById(R.id.tvItem);
        LinearLayout itemLayout = (LinearLayout) itemView
                .findViewById(R.id.linearItem);

        itemTextView.setText(itemText);
        itemLayout.setOnClickListener(this);
        // The tag carries the caller's id to onClick; all items share this menu as their click
        // listener.
        itemLayout.setTag(id);

        // With an icon, the icon is shown and the text aligns left beside it; without one, the
        // text is centred.
        if (iconId != 0) {
            ImageView itemIcon = (ImageView) itemView
                    .findViewById(R.id.ivIcon);
            itemIcon.setVisibility(View.VISIBLE);
            itemIcon.setImageResource(iconId);
            itemTextView.setGravity(Gravity.LEFT);
        } else {
            itemTextView.setGravity(Gravity.CENTER);
        }

        menuContainer.addView(itemView);
    }



    public void onClick(View v) {
        // Unboxes the Integer id that addMenuItem stored in the tag.
        final int id = (Integer) v.getTag();
        // The item id is reported only after the out animation ends and the menu has been removed.
        hideMenu(true, new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (itemListener != null) {
                    itemListener.onItemClicked(id);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
