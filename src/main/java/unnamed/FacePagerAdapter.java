/*
 * Supplies one FaceFragment per Emoji constant, each page position doubling as the ordinal the
 * fragment uses to choose its faces.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.galbelor.zyspeed.push.Emoji;

public class FacePagerAdapter extends BaseFragmentPagerAdapter {

    public FacePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return FaceFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return Emoji.values().length;
    }
}
