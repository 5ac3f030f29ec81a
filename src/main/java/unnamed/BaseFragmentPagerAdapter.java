/*
 * Records each fragment the pager instantiates, so callers can reach the live pages through
 * getFragments.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A FragmentPagerAdapter that keeps the fragments it has shown, in the order it made them.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // instantiateItem also runs when FragmentPagerAdapter reattaches a page it already made;
        // contains keeps that fragment from being listed twice. Nothing removes entries, so
        // destroyed pages stay in the list.
        if (item instanceof Fragment && !fragments.contains(item)) {
            fragments.add((Fragment) item);
        }
        return item;
    }

    public List getFragments() {
        return fragments;
    }
}
