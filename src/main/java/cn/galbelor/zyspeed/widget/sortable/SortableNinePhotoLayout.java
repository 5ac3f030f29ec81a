/*
 * Keeps the list of picked items and rebuilds every tile from it. setData, clear and a long press
 * all go through changed, which redraws the grid and then tells the change listener.
 * setKeepPlusIcon redraws without telling the listener. The plus tile hands a copy of the current
 * selection to MediaPicker.pick along with REQUEST_CODE_PICK.
 */
package cn.galbelor.zyspeed.widget.sortable;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.matisse.internal.entity.Item;
import cn.galbelor.zyspeed.ui.media.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import unnamed.DataChangeCallback;
import unnamed.MediaPicker;

/**
 * The picked images and videos of a post, three to a row, with a plus tile after them that opens
 * the picker again (request code 10101, which the publish screens read) while fewer than nine are
 * picked. A long press on a tile removes it.
 */
public class SortableNinePhotoLayout extends GridLayout {
    public static final int REQUEST_CODE_PICK = 10101;
    /**
     * At most this many items are kept and shown; once there are this many, the plus tile
     * disappears.
     */
    private static final int MAX = 9;

    /**
     * The only state here: every view in the grid is derived from it by rebuild.
     */
    private final List<Item> items = new ArrayList<>();
    private boolean keepPlusIcon;
    private DataChangeCallback changeListener;
    private String from;

    public SortableNinePhotoLayout(Context context) {
        this(context, null);
    }

    public SortableNinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        rebuild();
    }

    /** What the medias are for ("question", ...); it goes with their upload. */
    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    /** With true the plus tile shows even before anything is picked. */
    public void setKeepPlusIcon(boolean keep) {
        keepPlusIcon = keep;
        rebuild();
    }

    public void setOnChangeListener(DataChangeCallback listener) {
        changeListener = listener;
    }

    /** Shows these items in place of the ones shown. */
    public void setData(List<Item> data) {
        items.clear();
        if (data != null) {
            // Items past the ninth are dropped and a null list shows nothing. The entries are
            // copied into items, so later changes to data's list do not reach the grid.
            items.addAll(data.subList(0, Math.min(MAX, data.size())));
        }
        changed();
    }

    public List<Item> getSelectedItems() {
        // A copy, so changing it does not change the shown items.
        return new ArrayList<>(items);
    }

    /** The shown items as medias to upload. */
    public List<LocalMedia> getLocalMedias() {
        List<LocalMedia> medias = new ArrayList<>();
        for (Item item : items) {
            medias.add(MediaPicker.toLocalMedia(item));
        }
        return medias;
    }

    public void clear() {
        items.clear();
        changed();
    }

    private void changed() {
        rebuild();
        if (changeListener != null) {
            changeListener.onDataChanged();
        }
    }

    private void rebuild() {
        removeAllViews();
        // Every tile, the plus tile included, is a square of this size.
        int size = getResources().getDimensionPixelSize(R.dimen.nine_photo_item_size);
        for (final Item item : items) {
            ImageView tile = new ImageView(getContext());
            tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
            tile.setBackgroundResource(R.drawable.bg_nine_photo_item);
            if (item.path != null) {
                // A path that cannot be decoded gives a null bitmap, leaving only the tile's
                // background.
                tile.setImageBitmap(BitmapFactory.decodeFile(item.path));
            }
            tile.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Removes the item by equality and rebuilds, so the tiles after it move up one
                    // place.
                    items.remove(item);
                    changed();
                    return true;
                }
            });
            addView(tile, new LayoutParams(new android.view.ViewGroup.LayoutParams(size, size)));
        }
        // Example: with 0 items the plus shows only when keepPlusIcon is set, with 4 items it
        // follows them, and with 9 it is gone.
        if (items.size() < MAX && (keepPlusIcon || !items.isEmpty())) {
            ImageView plus = new ImageView(getContext());
            plus.setId(R.id.nine_photo_plus);
            plus.setImageResource(R.drawable.ic_nine_photo_plus);
            plus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking needs an Activity to return a result to; with any other context the
                    // tap does nothing.
                    if (getContext() instanceof Activity) {
                        MediaPicker.pick((Activity) getContext(), REQUEST_CODE_PICK, getSelectedItems());
                    }
                }
            });
            addView(plus, new LayoutParams(new android.view.ViewGroup.LayoutParams(size, size)));
        }
    }
}
