/*
 * Shows a full-screen overlay of guide images over the root activity's content view and steps
 * through groups of those images, one group per tap. Callers build steps with addStep, addFreeStep
 * or appendStep and then call show. If another guide is already attached to the root activity,
 * show hands the new steps and listeners to that guide as a queued entry instead of attaching a
 * second overlay. Each touch down, or a call to dismissGuide, goes through showNextStep, which
 * reuses the container's ImageViews for the next group. When both the groups and the queue run
 * out, the overlay removes itself.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.galbelor.zyspeed.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class GuideDialog extends FrameLayout {

    private GuideShowListener showListener;
    private GuideDismissListener dismissListener;

    private FrameLayout container;
    private Activity activity;

    /**
     * Placement of one guide image inside the container: FrameLayout margins and gravity, in
     * pixels relative to the content view, plus the background drawable resource. addStep computes
     * these from an anchor view, while appendStep takes them as given.
     */
    public static class GuideStep {

        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;
        public int gravity;
        public int backgroundRes;
    }

    /**
     * A guide sequence waiting behind the one on screen. show captures its step groups and
     * listeners when another guide already occupies the root activity, and showNextStep later
     * swaps them into the active guide.
     */
    static class PendingGuide {

        LinkedList<ArrayList<GuideStep>> steps;
        GuideShowListener showListener;
        GuideDismissListener dismissListener;

        private PendingGuide() {
        }
    }

    /**
     * Step groups in display order. Each inner list is drawn together on one screen, and
     * showNextStep removes groups from the front, so an empty list means the current sequence is
     * finished.
     */
    private LinkedList<ArrayList<GuideStep>> stepGroups = new LinkedList<ArrayList<GuideStep>>();
    /**
     * Guides queued behind this one, served first in, first out. enqueueGuide creates the list
     * lazily, so it stays null until a second guide is shown.
     */
    private ArrayList<PendingGuide> pendingQueue;

    /**
     * Global visible bounds of the content root. addStep subtracts these from the anchor's global
     * bounds so margins are relative to the container; e.g. an anchor at left 300 with content
     * left 0 and paddingX 20 gives leftMargin 320.
     */
    private Rect contentRect = new Rect();

    // ---------------------------------------------------------------------
    // Callbacks
    // ---------------------------------------------------------------------

    public interface GuideShowListener {
        void onShown(GuideDialog guide);
    }

    public interface GuideDismissListener {
        void onDismissed(GuideDialog guide);
    }

    // ---------------------------------------------------------------------
    // Construction
    // ---------------------------------------------------------------------

    public GuideDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Inflates into this frame so that getViews can find the container; the constructor does
        // not attach the overlay, show does.
        LayoutInflater.from(activity).inflate(R.layout.dialog_guide, this);
        getViews();
        // The content bounds are measured once here, so every step added later is positioned
        // against the layout as it was at construction.
        getContentRoot(ActivityHelper.getRootActivity(this.activity))
                .getGlobalVisibleRect(contentRect);
        // show and dismissGuide find an attached guide through this fixed id, which is how a
        // second guide detects the first and queues behind it.
        setId(R.id.sd_guide_dialog);
    }

    // ---------------------------------------------------------------------
    // Static helpers
    // ---------------------------------------------------------------------

    private static GuideDialog findGuide(Activity activity) {
        View root = getContentRoot(activity);
        if (root == null) {
            return null;
        }
        // Searches the content root's view tree for the fixed id; returns null when no guide is
        // attached.
        return (GuideDialog) root.findViewById(R.id.sd_guide_dialog);
    }

    private static ViewGroup getContentRoot(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Advance the active guide to its next step, or dismiss it if finished.
     */
    public static boolean dismissGuide(Activity activity) {
        // Returns true only when a guide was found and visible. Like a tap, the call either
        // advances to the next group or removes the overlay.
        GuideDialog guide = findGuide(ActivityHelper.getRootActivity(activity));
        if (guide != null && guide.isShowing()) {
            if (!guide.showNextStep()) {
                guide.dismiss();
            }
            return true;
        }
        return false;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Applies the colour to the inner container, behind the guide images that showNextStep
        // adds to it, rather than to this outer frame.
        container.setBackgroundColor(color);
    }

    private void getViews() {
        container = (FrameLayout) findViewById(R.id.rlContainer);
    }

    // ---------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------

    public boolean isShowing() {
        // Tests only the visibility flag, not whether the view is attached to a window.
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Attach to this activity, or queue behind any guide that is already
     * present.
     */
    public void show() {
        Activity rootActivity = ActivityHelper.getRootActivity(activity);
        GuideDialog active = findGuide(rootActivity);

        // No guide is attached yet: attach this one and show its first group right away.
        if (active == null) {
            attachToActivity();
            showNextStep();
        } else {
            // A guide is already on screen, so this instance is never attached. Its listeners and
            // its stepGroups list itself, not a copy, go to the active guide.
            PendingGuide pending = new PendingGuide();
            pending.showListener = showListener;
            pending.dismissListener = dismissListener;
            pending.steps = stepGroups;
            active.enqueueGuide(pending);
        }
    }

    private void enqueueGuide(PendingGuide pending) {
        if (pendingQueue == null) {
            pendingQueue = new ArrayList<PendingGuide>();
        }
        pendingQueue.add(pending);
    }

    /**
     * Advance to the next group of steps.
     *
     * @return {@code false} if there is nothing left to show (the guide
     *         should be dismissed).
     */
    private boolean showNextStep() {
        if (stepGroups.isEmpty()) {
            // Current sequence exhausted: notify completion and promote the
            // next queued guide, if any.
            if (dismissListener != null) {
                // The listener is cleared after it fires, so a sequence reports completion only
                // once even if showNextStep runs again on an empty list.
                dismissListener.onDismissed(this);
                dismissListener = null;
            }
            if (pendingQueue != null && !pendingQueue.isEmpty()) {
                // Promotes the oldest queued guide. Its listeners replace the current ones and its
                // groups refill the emptied list, so the same overlay stays attached and carries
                // on.
                PendingGuide next = pendingQueue.remove(0);
                showListener = next.showListener;
                dismissListener = next.dismissListener;
                stepGroups.addAll(next.steps);
            }
        }
        // Still empty means nothing was queued either; the touch handler or dismissGuide then
        // removes the overlay.
        if (stepGroups.isEmpty()) {
            return false;
        }

        // Fires once per sequence, on its first group, and is then cleared; a promoted guide
        // brings its own listener.
        if (showListener != null) {
            showListener.onShown(this);
            showListener = null;
        }

        final ArrayList<GuideStep> group = stepGroups.removeFirst();
        // The group is taken off the list now, but the view changes are posted to the container's
        // message queue and applied on a later pass.
        container.post(new Runnable() {
            public void run() {
                int i;
                // Child i of the container shows step i. Existing ImageViews are reused, and new
                // ones are added only when this group has more steps than any earlier group.
                for (i = 0; i < group.size(); i++) {
                    GuideStep step = group.get(i);
                    ImageView guideView = (ImageView) container.getChildAt(i);
                    if (guideView == null) {
                        guideView = new ImageView(activity);
                        LayoutParams params = new LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        container.addView(guideView, params);
                    }
                    guideView.setVisibility(View.VISIBLE);
                    // Every margin and the gravity are overwritten, and the params are set back on
                    // the view, so a reused view keeps nothing from its previous step.
                    FrameLayout.LayoutParams params = (LayoutParams) guideView
                            .getLayoutParams();
                    params.gravity = step.gravity;
                    params.leftMargin = step.leftMargin;
                    params.rightMargin = step.rightMargin;
                    params.topMargin = step.topMargin;
                    params.bottomMargin = step.bottomMargin;
                    guideView.setLayoutParams(params);
                    guideView.setBackgroundResource(step.backgroundRes);
                }
                // Children past this group's size are left over from earlier, larger groups.
                // INVISIBLE hides them but keeps them for reuse; e.g. a 2-step group after a
                // 3-step group hides child 2.
                for (; i < container.getChildCount(); i++) {
                    View guideView = container.getChildAt(i);
                    guideView.setVisibility(View.INVISIBLE);
                }
            }
        });
        return true;
    }

    private void attachToActivity() {
        ViewGroup root = getContentRoot(ActivityHelper.getRootActivity(activity));
        // -1 is MATCH_PARENT, so the overlay covers the whole content area and receives touches
        // anywhere on it.
        setLayoutParams(new LayoutParams(-1, -1));
        root.addView(this);
    }

    public void setOnShownListener(GuideShowListener listener) {
        this.showListener = listener;
    }

    public void setOnDismissListener(GuideDismissListener listener) {
        this.dismissListener = listener;
    }

    public void dismiss() {
        // Removes only the view; any remaining groups, queued guides and listeners stay on this
        // instance.
        getContentRoot(ActivityHelper.getRootActivity(activity)).removeView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch down advances. Returning true consumes every event, so touches do not reach
        // the views beneath the overlay.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean more = showNextStep();
            if (!more) {
                dismiss();
            }
        }
        return true;
    }

    /**
     * Add a new step with corresponding position
     *
     * @param target    Anchor view which the step is associated to, or null.
     * @param imageId   Resource id of the step image.
     * @param gravity   Gravity of the annotation.
     * @param paddingX  Horizontal offset.
     * @param paddingY  Vertical offset.
     * @param concurrent Whether this step starts a new group instead of
     *                   joining the last one.
     */
    public void addStep(View target, int imageId, int gravity, int paddingX,
                        int paddingY, boolean concurrent) {

        GuideStep step = new GuideStep();
        // The background uses the id as mapped by ResourceHelper, while the centring code below
        // measures the drawable of the unmapped imageId.
        step.backgroundRes = ResourceHelper.getInstance().getTargetResId(imageId);
        Rect targetRect = null;
        // With no target, every margin below is measured from the content edges, so only the
        // padding places the image.
        if (target != null) {
            targetRect = new Rect();
            target.getGlobalVisibleRect(targetRect);
        }

        int calculatedGravity = 0;

        // Horizontal margins are set only when the masked value is exactly LEFT, RIGHT or
        // CENTER_HORIZONTAL. Any other combination leaves the margins at 0 and adds no horizontal
        // gravity.
        int horizontalGravity = gravity
                & (Gravity.LEFT | Gravity.RIGHT | Gravity.CENTER_HORIZONTAL);
        if (horizontalGravity == Gravity.LEFT) {
            // Lines up the image's left edge with the anchor's left edge; e.g. anchor left 100,
            // content left 0 and paddingX 10 give leftMargin 110.
            step.leftMargin = (target != null ? targetRect.left
                    - contentRect.left : 0)
                    + paddingX;
            step.rightMargin = 0;
            calculatedGravity |= Gravity.LEFT;
        } else if (horizontalGravity == Gravity.RIGHT) {
            step.leftMargin = 0;
            // The margin is the gap from the anchor's right edge to the content's right edge, and
            // a positive paddingX shrinks it to move the image right; e.g. 1080 - 900 - 20 gives
            // 160.
            step.rightMargin = (target != null ? contentRect.right
                    - targetRect.right : 0)
                    - paddingX;
            calculatedGravity |= Gravity.RIGHT;
        } else if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
            if (target != null) {
                Drawable drawable = target.getContext().getResources()
                        .getDrawable(imageId);
                // Centres the drawable on the anchor; e.g. anchor centre 540, drawable width 200,
                // content left 0 and paddingX 0 give leftMargin 440, so the image spans 440 to
                // 640.
                step.leftMargin = targetRect.centerX()
                        - drawable.getIntrinsicWidth() / 2 - contentRect.left
                        + paddingX;
                // LEFT (0x03) already contains the CENTER_HORIZONTAL bit (0x01), so the OR below
                // still yields LEFT, and the computed margin does the centring.
                calculatedGravity |= Gravity.LEFT;
            } else {
                // Without an anchor, the image is centred in the container and leftMargin shifts
                // it by paddingX.
                step.leftMargin = paddingX;
            }
            step.rightMargin = 0;
            calculatedGravity |= Gravity.CENTER_HORIZONTAL;
        }

        // Same exact-match rule as the horizontal mask; TOP, BOTTOM and CENTER_VERTICAL are the
        // only cases handled.
        int verticalGravity = gravity
                & (Gravity.TOP | Gravity.BOTTOM | Gravity.CENTER_VERTICAL);
        if (verticalGravity == Gravity.TOP) {
            // e.g. anchor top 400, content top 75 and paddingY 10 give topMargin 335.
            step.topMargin = (target != null ? targetRect.top - contentRect.top
                    : 0)
                    + paddingY;
            step.bottomMargin = 0;
            calculatedGravity |= Gravity.TOP;
        } else if (verticalGravity == Gravity.BOTTOM) {
            step.topMargin = 0;
            // The gap below the anchor down to the content's bottom; a positive paddingY shrinks
            // it and moves the image down.
            step.bottomMargin = (target != null ? contentRect.bottom
                    - targetRect.bottom : 0)
                    - paddingY;
            calculatedGravity |= Gravity.BOTTOM;
        } else if (verticalGravity == Gravity.CENTER_VERTICAL) {
            if (target != null) {
                Drawable drawable = target.getContext().getResources()
                        .getDrawable(imageId);
                // e.g. anchor centre 600, drawable height 100, content top 75 and paddingY 0 give
                // topMargin 475; the gravity becomes TOP, so this margin places the image.
                step.topMargin = targetRect.centerY()
                        - drawable.getIntrinsicHeight() / 2 - contentRect.top
                        + paddingY;
                calculatedGravity |= Gravity.TOP;
            } else {
                // Without an anchor, the image is centred vertically and topMargin shifts it by
                // paddingY.
                step.topMargin = paddingY;
                calculatedGravity |= Gravity.CENTER_VERTICAL;
            }
            step.bottomMargin = 0;
        }
        step.gravity = calculatedGravity;

        ArrayList<GuideStep> steps;
        // The first step, or any step with concurrent true, opens a new group that needs its own
        // tap. Otherwise the step joins the last group and appears on the same screen.
        if (stepGroups.isEmpty() || concurrent) {
            steps = new ArrayList<GuideStep>();
            stepGroups.add(steps);
        } else {
            steps = stepGroups.getLast();
        }
        steps.add(step);
    }

    /**
     * Adds a prebuilt step without computing margins. It always joins the last group and opens one
     * only when none exist.
     */
    public void appendStep(GuideStep step) {
        ArrayList<GuideStep> steps;
        if (stepGroups.isEmpty()) {
            steps = new ArrayList<GuideStep>();
            stepGroups.add(steps);
        } else {
            steps = stepGroups.getLast();
        }
        steps.add(step);
    }

    public void addStep(View target, int imageId, int gravity, int paddingX,
                        int paddingY) {
        // Defaults to a new group, so each anchored step gets its own tap.
        addStep(target, imageId, gravity, paddingX, paddingY, true);
    }

    public void addFreeStep(int imageId, int gravity) {
        // A step with no anchor and no padding, placed at the content edge or centre chosen by
        // gravity, also in its own group.
        addStep(null, imageId, gravity, 0, 0);
    }
}
