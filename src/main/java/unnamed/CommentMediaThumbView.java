/*
 * Shows the media picked for a comment as a horizontal strip of thumbnails, kept in selectedMedia,
 * which the adapter reads directly for its count and its items. setLocalMedia and
 * setMediaWithServer replace that list through setMedia. They also set serverMode, which chooses
 * between plain thumbnail cells and a dubbing preview cell, and they set the strip's background.
 * updateView then refreshes the adapter and hides the whole view while the list is empty. Each
 * cell's delete button removes its item and tells the listener, and tapping a cell opens a
 * full-screen browser over the whole list, starting at that cell.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.ImageData;
import cn.galbelor.zyspeed.background.data.ImageDataList;
import cn.galbelor.zyspeed.background.data.ServerImage;
import cn.galbelor.zyspeed.background.data.ServerVideo;
import cn.galbelor.zyspeed.ui.autoplay.MediaMetaData;
import cn.galbelor.zyspeed.ui.media.LocalMedia;
import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.media.MediaBrowseWhenSelectActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.widget.DubbingCommentView;

import java.io.File;
import java.util.ArrayList;

public class CommentMediaThumbView extends BaseCommentView {

    /**
     * Backing list shared with the adapter. It is created once in bindViews and after that only
     * cleared, refilled or shrunk in place, so the adapter keeps reading the current contents.
     */
    private ArrayList<LocalMedia> selectedMedia;
    /**
     * Filled only by setMediaWithServer and null until then; only its first entry reaches the
     * dubbing preview.
     */
    private ArrayList<ServerImage> serverImages;
    private RecyclerView recyclerView;
    private ThumbAdapter adapter;
    private CommentThumbListener listener;
    /**
     * Created only when the host is an immersive BaseActivity; otherwise it stays null and every
     * use of it is skipped.
     */
    private HintController hintController;
    /**
     * True after setMediaWithServer and false after setLocalMedia; each cell checks it on bind to
     * pick its layout.
     */
    private boolean serverMode;

    /**
     * onMediaChanged follows every replace and every delete; onMediaCleared comes in addition when
     * a delete leaves the list empty.
     */
    public interface CommentThumbListener {
        void onMediaCleared();

        void onMediaChanged();
    }

    protected CommentMediaThumbView(Context context, CommentThumbListener listener) {
        super(context);
        // The view stays hidden until setMedia brings in at least one item, at which point
        // updateView shows it.
        this.getView().setVisibility(View.GONE);
        this.listener = listener;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.view_comment_image_thumb, null);
        return view;
    }

    @Override
    protected void bindViews(View view) {
        // Created before the adapter is attached, because getItemCount reads this list.
        selectedMedia = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Gives only the first cell a left gap.
        recyclerView.addItemDecoration(new ThumbSpacingDecoration());

        adapter = new ThumbAdapter();
        recyclerView.setAdapter(adapter);
        // Any failure while looking up the hint controller is swallowed, which leaves
        // hintController null.
        try {
            if (getContext() instanceof BaseActivity && ((BaseActivity) getContext()).isImmersiveEnabled()) {
                hintController = HintControllers.with((BaseActivity) getContext());
            }
        } catch (Exception e) {
        }
    }

    public ArrayList<LocalMedia> getSelectedMedia() {
        return selectedMedia;
    }

    /**
     * Replaces the shown media with the given list and notifies the listener.
     */
    private void setMedia(ArrayList<LocalMedia> media) {
        // The argument must be a different list from selectedMedia, because clear runs before
        // addAll.
        this.selectedMedia.clear();
        this.selectedMedia.addAll(media);
        updateView();
        // The view is refreshed before the listener is called, so the owner already sees the new
        // list and visibility.
        listener.onMediaChanged();
    }

    /**
     * Shows local media as plain thumbnails.
     */
    public void setLocalMedia(ArrayList<LocalMedia> media) {
        serverMode = false;
        setMedia(media);
        recyclerView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.item_round_bg));
    }

    /**
     * Shows local media in dubbing mode together with the given server images.
     */
    public void setMediaWithServer(ArrayList<LocalMedia> media, ArrayList<ServerImage> imageList) {
        // serverMode is set before setMedia, so the cells rebound after the refresh take the
        // dubbing layout.
        serverMode = true;
        setMedia(media);
        if (serverImages == null) {
            serverImages = new ArrayList<ServerImage>();
        }
        // Emptied on each call, so a null or empty imageList leaves no server image and the
        // preview receives null.
        serverImages.clear();
        if (imageList != null && !imageList.isEmpty()) {
            this.serverImages.addAll(imageList);
        }
        recyclerView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.item_round_white_bg));
    }

    public void clearSelection() {
        // Only empties the list; the adapter and the view's visibility are not refreshed here, and
        // the listener is not told.
        if (selectedMedia != null) selectedMedia.clear();
    }

    private void updateView() {
        adapter.notifyDataSetChanged();
        if (selectedMedia.size() == 0) {
            getView().setVisibility(View.GONE);
        } else {
            getView().setVisibility(View.VISIBLE);
        }
        try {
            if (getContext() != null && getContext() instanceof BaseActivity && ((BaseActivity) getContext()).isImmersiveEnabled()) {
                // Example: with 5 items the hint controller is disabled, and with 4 or fewer
                // items, including 0, it is enabled again. Nothing changes when the host is not an
                // immersive BaseActivity.
                if (selectedMedia != null && selectedMedia.size() > 4) {
                    if (hintController != null) {
                        hintController.setEnabled(false);
                    }
                } else {
                    if (hintController != null) {
                        hintController.setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adapter with a single cell type whose count and items come straight from selectedMedia.
     */
    class ThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_item_input_comment_thumb, null);
            return new ThumbViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // ThumbViewHolder is the only holder this adapter creates, so the cast below holds.
            LocalMedia media = selectedMedia.get(i);
            ((ThumbViewHolder) viewHolder).bind(media, i);
        }

        @Override
        public int getItemCount() {
            return selectedMedia.size();
        }
    }

    /**
     * Cell that binds one LocalMedia in either the thumbnail layout or the dubbing layout and
     * handles delete and preview taps. Its position and media fields hold the values from the last
     * bind and are used by those taps.
     */
    class ThumbViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbView;
        private TextView numberLabel;
        private ImageView videoFlag;
        private ImageView deleteButton;
        private DubbingCommentView dubbingView;
        private View contentView;
        private View bgView;
        private int position;
        private LocalMedia media;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.ivThumb);
            numberLabel = (TextView) itemView.findViewById(R.id.tvNumber);
            videoFlag = (ImageView) itemView.findViewById(R.id.ivVideoFlag);
            deleteButton = (ImageView) itemView.findViewById(R.id.ivDelete);
            bgView = itemView.findViewById(R.id.view_bg);
            contentView = itemView.findViewById(R.id.fl_content);
            dubbingView = (DubbingCommentView) itemView.findViewById(R.id.dubbingPreviewView);
            deleteButton.setOnClickListener(this);
            thumbView.setOnClickListener(this);
            dubbingView.setOnClickListener(this);
        }

        public void bind(LocalMedia media, int position) {
            this.position = position;
            this.media = media;

            // Server mode skips all of the thumbnail setup below.
            if (serverMode) {
                bindDubbing(media);
                return;
            }

            contentView.setVisibility(View.VISIBLE);
            dubbingView.setVisibility(View.GONE);

            // The sizes are set on every bind because a recycled cell may still have the dubbing
            // layout's 138x90 dp background. Here the outer background is 75x88 dp and the content
            // is a 62 dp square.
            ViewGroup.LayoutParams lp = bgView.getLayoutParams();
            lp.width = DensityUtil.dpToPx(75);
            lp.height = DensityUtil.dpToPx(88);
            bgView.setLayoutParams(lp);

            ViewGroup.LayoutParams lpC = contentView.getLayoutParams();
            lpC.width = DensityUtil.dpToPx(62);
            lpC.height = lpC.width;
            contentView.setLayoutParams(lpC);

            // The label counts from one, so the cell at index 0 shows "1".
            numberLabel.setText((position + 1) + "");
            // Type 1 gets the video badge, matching openPreview, which builds a ServerVideo for
            // type 1.
            if (1 == media.type) {
                videoFlag.setVisibility(View.VISIBLE);
            } else {
                videoFlag.setVisibility(View.GONE);
            }
            // Loads the local file decoded at 100x100, square, with 4 dp rounded corners and a
            // grey placeholder shown while it loads.
            ImageLoader.create(CommentMediaThumbView.this.getContext())
                    .setResizeOptions(100, 100)
                    .setProgressiveEnabled(true)
                    .setAspectRatio(1f)
                    .setUri(Uri.fromFile(new File(this.media.path)))
                    .setRoundingRadius(DensityUtil.dpToPx(4))
                    .setPlaceholderDrawable(new ColorDrawable(Color.parseColor("#808080")))
                    .into(thumbView);
        }

        /**
         * Hides the thumbnail content, widens the background to 138x90 dp, and gives the dubbing
         * preview this media together with the first server image, or null when there is none.
         */
        private void bindDubbing(LocalMedia media) {
            contentView.setVisibility(View.GONE);
            dubbingView.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams lpC = bgView.getLayoutParams();
            lpC.width = DensityUtil.dpToPx(138);
            lpC.height = DensityUtil.dpToPx(90);
            bgView.setLayoutParams(lpC);

            dubbingView.setData(media, serverImages != null && !serverImages.isEmpty() ? serverImages.get(0) : null);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivDelete:
                    // Removes by object rather than by index, so a position left over from an
                    // earlier bind does not matter.
                    selectedMedia.remove(media);
                    updateView();
                    // onMediaCleared fires only when this delete empties the list, and
                    // onMediaChanged follows in every case.
                    if (selectedMedia.size() == 0 && listener != null) {
                        listener.onMediaCleared();
                    }
                    listener.onMediaChanged();
                    break;
                case R.id.ivThumb:
                // Both the thumbnail and the dubbing preview open the browser at this cell's
                // position.
                case R.id.dubbingPreviewView:
                    openPreview(position, v);
                    break;
            }
        }

        /**
         * Builds one preview Media per selected item in list order, so index still points at the
         * tapped cell; the browser also receives selectedMedia itself.
         */
        private void openPreview(int index, View v) {
            ArrayList<Media> mediaList = new ArrayList<>();
            for (LocalMedia image : selectedMedia) {
                Media media = new Media("preview");
                // Type 1 gets mimeType 4 and a ServerVideo for its path. Otherwise a path whose
                // last three characters are gif in any case, such as "x.GIF", gets 2, and anything
                // else gets 1.
                if (image.type == 1) {
                    media.mimeType = 4;
                    media.video = new ServerVideo(0, image.path, 0);
                } else if (image.path.substring(image.path.length() - 3).equalsIgnoreCase("gif")) {
                    media.mimeType = 2;
                } else {
                    media.mimeType = 1;
                }
                ServerImage infoImage = new ServerImage();
                infoImage.imageDataList = new ImageDataList();

                // The rectangle is taken from the tapped view, so every entry carries the same
                // window rectangle. For example, a 200x200 view at window position (40, 900) gives
                // Rect(40, 900, 240, 1100).
                int[] location = new int[2];
                v.getLocationInWindow(location);

                int left = location[0];
                int top = location[1];
                int right = v.getWidth() + left;
                int bottom = v.getHeight() + top;
                infoImage.viewRect = new Rect(left, top, right, bottom);

                // The local file path becomes the only origin URL of the image.
                ImageData imageData = new ImageData();
                ArrayList<String> urls = new ArrayList<>();
                urls.add(image.path);
                imageData.urls = urls;
                infoImage.imageDataList.origin = imageData;
                media.setImage(infoImage);
                mediaList.add(media);
            }
            // Wrapped with an empty PostDataBean, with index 0 given to the metadata while the
            // tapped index goes to the activity.
            MediaMetaData mediaMetaData = new MediaMetaData(new PostDataBean(), mediaList, 0);
            MediaBrowseWhenSelectActivity.start(getContext(), mediaMetaData, selectedMedia, index);
        }
    }
}
