/*
 * Implementations hear about three moments of a drag, so a page can react while it is being pulled
 * away.
 */
package unnamed;

/**
 * Hears a SwipeBackLayout's drag: a drag starting from outside the layout's top and bottom edges,
 * each move (the share of the height dragged and the content's new position), and the drag
 * passing the distance that closes the page.
 */
public interface SwipeListener {
    void onEdgeTouch();

    void onScrollPercentChange(float percent, int left, int top);

    void onScrollOverThreshold();
}
