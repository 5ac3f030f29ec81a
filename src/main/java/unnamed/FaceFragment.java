/*
 * Shows one page of faces as a four-column vertical grid, the page chosen by an Emoji ordinal kept
 * in the fragment arguments. reload reads that ordinal and, for CUSTOM_EMOJI, fills the adapter
 * with the current user's faces headed by the add tile. It runs once the views exist and again on
 * each FaceReloadEvent, delivered on the main thread.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.push.Emoji;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaceFragment extends BaseFragment {

    private View disableView;
    private RecyclerView recycler;
    /**
     * Built with editable false, so face items get plain image holders that post click events
     * rather than selection holders.
     */
    private FaceAdapter faceAdapter = new FaceAdapter(false);

    public static FaceFragment newInstance(int faceTypeIndex) {
        FaceFragment fragment = new FaceFragment();
        Bundle args = new Bundle();
        // The index travels as an argument so it survives fragment re-creation; reload reads it
        // back under the same key.
        args.putInt("key-face-index", faceTypeIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_chat_face, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recycler = (RecyclerView) view.findViewById(R.id.face_recycler);
        disableView = view.findViewById(R.id.vDisable);

        recycler.setItemAnimator(new QuickItemAnimator());
        LayoutUtils.applyDefaults(recycler);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(faceAdapter);

        reload();

    }

    public boolean isEnabled() {
        // Enabled means the overlay is not VISIBLE; GONE and INVISIBLE both count as enabled.
        return disableView.getVisibility() != View.VISIBLE;
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            disableView.setVisibility(View.GONE);
        } else {
            disableView.setVisibility(View.VISIBLE);
            // A clickable overlay consumes touches, so taps do not reach the grid beneath it.
            disableView.setClickable(true);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reloadFaces(FaceReloadEvent event) {
        reload();
    }


    private void reload() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            int anInt = arguments.getInt("key-face-index");
            // The argument is an ordinal into Emoji.values(); FacePagerAdapter passes page
            // positions from zero to the enum size minus one.
            Emoji emoji = Emoji.values()[anInt];
            switch (emoji) {
                case CUSTOM_EMOJI:
                    long myId = AccountManager.getInstance().getUserId();
                    ArrayList<FaceItem> gifFaces = FaceManager.getInstance().getFaces(myId, emoji.getFaceType());
                    // The add tile goes at index 0, so it is always the first cell of the grid.
                    gifFaces.add(0, FaceItem.ADD_ITEM);
                    faceAdapter.setData(gifFaces);
                    break;
                default:

                    break;
            }

        }

    }


}
