/*
 * Index feed fragment that reuses IndexPostFragment. Its factory packs the navigator tag and
 * gender flag into the arguments bundle, and getSource reports a fixed "index-interaction" source.
 */
package unnamed;

import android.os.Bundle;

import cn.galbelor.zyspeed.background.data.tag.NavigatorTag;
import cn.galbelor.zyspeed.ui.home.zuiyou.index.IndexPostFragment;

public class IndexInteractionFragment extends IndexPostFragment {

    public static IndexPostFragment newInstance(NavigatorTag navigatorTag, boolean isGenderOpen) {
        IndexInteractionFragment fragment = new IndexInteractionFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigator_tag", navigatorTag);
        args.putBoolean("key_genderopen_tag", isGenderOpen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getSource() {
        return "index-interaction";
    }
}
