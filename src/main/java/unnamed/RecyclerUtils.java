/*
 * Casts a RecyclerView's layout manager to LinearLayoutManager; any other kind throws
 * ClassCastException, and a missing one gives null.
 */
package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView helpers.
 */
public class RecyclerUtils {

    /**
     * The list's layout manager, which must be a LinearLayoutManager.
     */
    public static LinearLayoutManager getLayoutManager(RecyclerView recyclerView) {
        return (LinearLayoutManager) recyclerView.getLayoutManager();
    }
}
