/*
 * TabNavigator calls one of these on every title each time the selection changes, passing the
 * title's index and the title count.
 */
package unnamed;

/**
 * A title of a tab strip; told when its tab becomes the current one and when it stops being so.
 */
public interface TabTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
