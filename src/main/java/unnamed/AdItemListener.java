/*
 * Two no-argument callbacks, so a row must keep whatever state it reports with.
 */
package unnamed;

/**
 * What a feed's ad row hears from its list: it was seen, and its view is recycled.
 */
public interface AdItemListener {
    void onExposed();

    void onRecycled();
}
