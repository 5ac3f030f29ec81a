/*
 * Watches the window's global layouts to detect the keyboard. The watcher registers on the decor
 * view in attach, measures the visible frame on every layout, and calls the listener only when the
 * shown state flips.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard comes up or goes away on an activity, judging by how much of the
 * window the keyboard covers (more than a quarter of the screen counts as shown).
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface Listener {
        void onKeyboardChanged(boolean visible, int height, int orientation);
    }

    /** The same callback under the name some screens use. */
    public interface Callback extends Listener {
    }

    private Listener listener;
    private View root;
    private boolean shown;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void attach(Activity activity) {
        // Detaching first keeps a second attach from leaving the listener registered twice.
        detach();
        root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void detach() {
        if (root != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            root = null;
        }
    }

    public boolean isKeyboardShown() {
        return shown;
    }

    @Override
    public void onGlobalLayout() {
        if (root == null) {
            return;
        }
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screen = root.getRootView().getHeight();
        // The height is the part of the screen below the visible frame. On a 2000 px screen with
        // visible bottom 1200, it is 800 px, which is over 500, so the keyboard counts as shown.
        int height = screen - visible.bottom;
        // Before layout the root height is 0, which counts as hidden.
        boolean nowShown = screen > 0 && height > screen / 4;
        // Listeners hear only changes; repeated layouts with the same state are ignored.
        if (nowShown != shown) {
            shown = nowShown;
            if (listener != null) {
                listener.onKeyboardChanged(shown, height, root.getResources().getConfiguration().orientation);
            }
        }
    }
}
