/*
 * Describes the current page through its origin, name, key and depth, and lets it be reset.
 */
package unnamed;

public interface PageInfo {
    String getFrom();

    String getPageName();

    String getPageKey();

    void resetPage();

    int getDepth();
}
