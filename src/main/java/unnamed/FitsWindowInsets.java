package unnamed;

/**
 * Marks a layout that fits the window insets itself (FitsRelativeLayout): a parent that fits
 * insets hands them to it instead of padding it.
 */
public interface FitsWindowInsets {
}
