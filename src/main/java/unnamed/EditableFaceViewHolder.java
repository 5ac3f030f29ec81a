/*
 * Binds a face tile in edit mode. It loads the image and shows a selection marker whose state
 * lives in the shared FaceSelectionManager singleton. A tap toggles that shared selection and
 * swaps the marker drawable at once, so the marker and any other reader of the manager stay in
 * step.
 */
package unnamed;

import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

public class EditableFaceViewHolder extends FaceViewHolder {


    private WebImageView image;
    private AppCompatImageView selectedIcon;


    public EditableFaceViewHolder(View itemView, int viewType) {
        super(itemView);
        image = (WebImageView) itemView.findViewById(R.id.image);
        selectedIcon = (AppCompatImageView) itemView.findViewById(R.id.selected);
    }

    @Override
    public void bind(final FaceItem item) {
        super.bind(item);

        // With no image URL, the picture address is built from the item id through ImageUrls.
        if (TextUtils.isEmpty(item.imageUrl)) {
            String customFaceUrl = ImageUrls.fromId(item.id).getUrl();
            image.setImageURI(customFaceUrl);

        } else {
            image.setImageURI(item.imageUrl);
        }

        // INVISIBLE rather than GONE keeps the marker's space, so tiles keep the same size whether
        // or not editing is on.
        if (!FaceSelectionManager.getInstance().isEditable()) {
            selectedIcon.setVisibility(View.INVISIBLE);
        } else {
            selectedIcon.setVisibility(View.VISIBLE);
            if (FaceSelectionManager.getInstance().isSelected(item)) {
                selectedIcon.setImageResource(R.drawable.chat_face_selected);
            } else {
                selectedIcon.setImageResource(R.drawable.chat_face_none_selected);
            }
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editability is checked again at click time because the holder may have been
                // bound before editing was switched off.
                if (!FaceSelectionManager.getInstance().isEditable()) {
                    return;
                }
                if (FaceSelectionManager.getInstance().isSelected(item)) {
                    FaceSelectionManager.getInstance().deselect(item);
                    selectedIcon.setImageResource(R.drawable.chat_face_none_selected);
                } else {
                    FaceSelectionManager.getInstance().select(item);
                    selectedIcon.setImageResource(R.drawable.chat_face_selected);
                }
            }
        });


    }

}
