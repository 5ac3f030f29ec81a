/*
 * Builds each tab's fragment when the pager asks for a position, choosing the fragment by the
 * title at that position and passing referFrom to it. The titles list fixes both the count and the
 * order of the tabs; each fragment made is also kept in a list that onDestroy empties.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.galbelor.zyspeed.ui.search.ui.SearchMemberFragment;
import cn.galbelor.zyspeed.ui.search.ui.SearchPostFragment;
import cn.galbelor.zyspeed.ui.search.ui.SearchTopicFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen's tabs, one per title: "话题" topics, "帖子" posts, "用户" users. Each tab is
 * told where the search was opened from (referFrom).
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {
    private final List<String> titles;
    private final String referFrom;
    private final List<Fragment> fragments = new ArrayList<>();

    public SearchPagerAdapter(FragmentManager fm, List<String> titles, String referFrom) {
        super(fm);
        this.titles = titles;
        this.referFrom = referFrom;
    }

    @Override
    public Fragment getItem(int position) {
        String title = titles.get(position);
        Fragment fragment;
        // Any title other than the two matched here, including an unknown one, gets the topic tab.
        if ("帖子".equals(title)) {
            fragment = SearchPostFragment.newInstance(referFrom);
        } else if ("用户".equals(title)) {
            fragment = SearchMemberFragment.newInstance(referFrom);
        } else {
            fragment = SearchTopicFragment.newInstance(referFrom);
        }
        // Grows with every getItem call, so a position made twice is held twice until onDestroy.
        fragments.add(fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * The screen is gone: the tabs made here are let go.
     */
    public void onDestroy() {
        fragments.clear();
    }
}
