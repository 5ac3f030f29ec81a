/*
 * Holds the filter in a private static string, returned by currentFilter.
 */
package unnamed;

/**
 * The filter the filtered comment lists are fetched with.
 */
public class ListUtils {

    private static String filter = "all";

    public static String currentFilter() {
        return filter;
    }
}
