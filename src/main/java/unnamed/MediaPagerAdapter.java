/*
 * Feeds the pager one fragment per medium from a list it holds by reference, so setData and
 * appendMedia change what the pager counts. instantiateItem and destroyItem keep a map from
 * position to live fragment, which getFragment reads. The changed flag decides in getItemPosition
 * whether existing pages survive a notifyDataSetChanged, and finishUpdate clears it after the
 * pager's update pass.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.media.component.VideoBrowseFragment;
import cn.galbelor.zyspeed.ui.media.components.GifBrowserFragment;
import cn.galbelor.zyspeed.ui.media.components.GifVideoBrowserFragment;
import cn.galbelor.zyspeed.ui.media.components.ImageBrowserFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The media browser's pages, one per medium, by kind (mimeType): a video (4) plays in a
 * VideoBrowseFragment, an ad video (5) in a VideoAdFragment, a gif (2, 3) in a GifBrowserFragment
 * or, when the server gives it as a video, a GifVideoBrowserFragment; anything else is an image.
 * The list is the one it is given, so media appended to it show as new pages.
 */
public class MediaPagerAdapter extends FragmentStatePagerAdapter {
    private List<Media> mediaList = new ArrayList<>();
    /**
     * Holds only pages the pager currently has instantiated; a position with no live page gives
     * null.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * Read by getItemPosition during one update pass and cleared in finishUpdate, so a single
     * setChanged(true) covers one rebuild.
     */
    private boolean changed;

    public MediaPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<Media> mediaList) {
        // The given list is kept, not copied, so appendMedia later adds to the caller's list; null
        // becomes an empty list so getCount and getMedia never see null.
        this.mediaList = mediaList == null ? new ArrayList<Media>() : mediaList;
        notifyDataSetChanged();
    }

    public void appendMedia(List<Media> media) {
        if (media == null || media.isEmpty()) {
            return;
        }
        // Only new positions get pages: with changed false, existing pages report
        // POSITION_UNCHANGED and keep their fragments.
        mediaList.addAll(media);
        notifyDataSetChanged();
    }

    /**
     * Set before notifyDataSetChanged when media were removed or moved: every page is made anew.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * The medium at position; null outside the list.
     */
    public Media getMedia(int position) {
        return position >= 0 && position < mediaList.size() ? mediaList.get(position) : null;
    }

    /**
     * The page made for position, while it exists.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Unlike getMedia, there is no range check here; the pager only asks for positions below
        // getCount.
        Media media = mediaList.get(position);
        switch (media.mimeType) {
            case 2:
            case 3:
                // A gif whose image carries videoInfo is shown as a video. A gif without an image,
                // or without videoInfo, falls to the plain gif page.
                if (media.getImage() != null && media.getImage().videoInfo != null) {
                    return GifVideoBrowserFragment.newInstance(position, media);
                }
                return GifBrowserFragment.newInstance(position, media);
            case 4:
                return VideoBrowseFragment.newInstance(position, media);
            case 5:
                return VideoAdFragment.newInstance(position, media);
            default:
                return ImageBrowserFragment.newInstance(position, media);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // super may hand back a restored fragment rather than calling getItem, so recording here
        // covers both new and restored pages.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the entry still mapped to this object is removed, so a different fragment already
        // registered for the same position stays reachable.
        if (fragments.get(position) == object) {
            fragments.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy every page and ask getItem again.
        // POSITION_UNCHANGED keeps pages even if the media under them moved.
        return changed ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // Reset after super, so the whole update pass that just ran saw the flag.
        changed = false;
    }
}
