/*
 * Combines the pager's user-visible hint and the resume state into one visibility flag, and calls
 * onVisibilityChanged only when that flag flips. onUserVisibleChanged reports hint changes alone.
 */
package unnamed;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: tells subclasses when the fragment becomes visible to the user
 * or stops being so (as a ViewPager sets the user-visible hint).
 */
public class BaseFragment extends Fragment {
    private boolean resumed;
    private boolean visible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Compared before super stores the new hint, because the old value is gone afterwards.
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (changed) {
            onUserVisibleChanged(isVisibleToUser);
        }
        // Runs on every call: a hint set while paused leaves visible false until onResume.
        updateVisibility();
    }

    protected void onUserVisibleChanged(boolean userVisibleHint) {
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateVisibility();
    }

    private void updateVisibility() {
        // For example, with the hint true and the fragment resumed it is visible; onPause makes it
        // false and fires once, and onResume makes it true and fires once again.
        boolean nowVisible = resumed && getUserVisibleHint();
        if (nowVisible != visible) {
            visible = nowVisible;
            onVisibilityChanged(nowVisible);
        }
    }

    /**
     * The fragment is visible while it is resumed and its user-visible hint is set: called when
     * that changes, so a page in a pager hears of both its page being shown and its screen
     * coming back to the front.
     */
    protected void onVisibilityChanged(boolean visible) {
    }

    /**
     * The page name the fragment passes on to the screens it opens; null when it names none.
     */
    protected String getSource() {
        return null;
    }
}
