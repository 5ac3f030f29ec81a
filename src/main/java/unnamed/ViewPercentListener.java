/*
 * Receives each checked position's visible percentage during a visibility pass.
 */
package unnamed;

import android.view.View;

/**
 * 监听View上的可见比例
 */
public interface ViewPercentListener {
    void onPercentChanged(int position, View view, int percentVisible);
}
