package unnamed;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: tells subclasses when the fragment becomes visible to the user
 * or stops being so (as a ViewPager sets the user-visible hint).
 */
public class BaseFragment extends Fragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (changed) {
            onUserVisibleChanged(isVisibleToUser);
        }
    }

    protected void onUserVisibleChanged(boolean userVisibleHint) {
    }

    /**
     * The page name the fragment passes on to the screens it opens; null when it names none.
     */
    protected String getSource() {
        return null;
    }
}
