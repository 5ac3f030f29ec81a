/*
 * Holds one page's swipe-back settings. Once attach has supplied a SwipeBackLayout, every change
 * to sensitivity, either enable flag or translucency is pushed to that layout. Settings made
 * before attach are kept and applied at attach time.
 */
package unnamed;

/**
 * Swipe-back settings of one activity's page, applied to its SwipeBackLayout once attached. The
 * setters chain. Swiping back works while both the page allows it (setSwipeEnabled) and nothing
 * has switched it off for the moment (setEnabled, e.g. while a sheet is up).
 */
public class HintController {
    private float sensitivity = 1.0f;
    private boolean edgeOnly = true;
    private boolean swipeEnabled = true;
    private boolean enabled = true;
    private boolean pageTranslucent;
    private boolean darkMode;
    private float dimAmount;
    /**
     * Null until attach; while it is null, apply only returns this.
     */
    private SwipeBackLayout layout;

    /**
     * From now on the settings drive this layout, which lets the page be dragged away.
     */
    void attach(SwipeBackLayout layout) {
        this.layout = layout;
        apply();
    }

    /**
     * Runs on attach and after each setter that affects the layout. The gesture is on only while
     * both the page flag and the temporary flag are true.
     */
    private HintController apply() {
        if (layout != null) {
            layout.setSensitivity(layout.getContext(), sensitivity);
            layout.setEnableGesture(swipeEnabled && enabled);
            layout.setPageTranslucent(pageTranslucent);
        }
        return this;
    }

    /**
     * How readily a drag starts, 0 to 1.
     */
    public HintController setSensitivity(float sensitivity) {
        // The value is stored unchecked; the 0 to 1 range is not enforced here.
        this.sensitivity = sensitivity;
        return apply();
    }

    /**
     * True: only a drag from the left edge swipes back; false: a drag anywhere does.
     */
    public HintController setEdgeOnly(boolean edgeOnly) {
        this.edgeOnly = edgeOnly;
        // Only stored, for isEdgeOnly; apply is not called, so the layout is not told.
        return this;
    }

    public HintController setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        return apply();
    }

    /**
     * Whether the page below shows through while this one is dragged away.
     */
    public HintController setPageTranslucent(boolean pageTranslucent) {
        this.pageTranslucent = pageTranslucent;
        return apply();
    }

    /**
     * Switches swiping off for the moment, or back on, leaving the page's own setting alone.
     */
    public HintController setEnabled(boolean enabled) {
        this.enabled = enabled;
        return apply();
    }

    public HintController setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        // Only stored, like edgeOnly and dimAmount, and read back through the getters.
        return this;
    }

    /**
     * Dim laid over the page below during a swipe, 0 (none) to 1.
     */
    public HintController setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public float getSensitivity() {
        return sensitivity;
    }

    public boolean isEdgeOnly() {
        return edgeOnly;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPageTranslucent() {
        return pageTranslucent;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public float getDimAmount() {
        return dimAmount;
    }
}
