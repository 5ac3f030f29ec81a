/*
 * One callback carrying the list's total movement as an int, in whatever unit the caller passes.
 */
package unnamed;

/**
 * Tells a feed's ad row how far the list has moved while the row shows.
 */
public interface AdScrollListener {
    void onScrolled(int totalMovement);
}
