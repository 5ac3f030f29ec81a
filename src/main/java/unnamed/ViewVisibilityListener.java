/*
 * Receives attach and detach events, each with an adapter position and its view.
 */
package unnamed;

import android.view.View;

/**
 * 监听影响可见性的view
 */
public interface ViewVisibilityListener {
    void onViewAttached(int position, View view);
    void onViewDetached(int position, View view);
}
