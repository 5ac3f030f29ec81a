/*
 * Each feed item exposes one integer, its local post type, that decides which row shows it.
 */
package unnamed;

/**
 * An item of a post feed; its local type picks the row that shows it.
 */
public interface PostVisitable {
    int localPostType();
}
