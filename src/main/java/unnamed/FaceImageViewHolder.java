/*
 * Binds a read-only face tile: it loads the face image and posts a FaceClickEvent carrying the
 * item when tapped.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;
import org.greenrobot.eventbus.EventBus;

public class FaceImageViewHolder extends FaceViewHolder {

    private WebImageView image;

    public FaceImageViewHolder(View itemView, int viewType) {
        super(itemView);
        image = (WebImageView) itemView.findViewById(R.id.image);
    }

    @Override
    public void bind(final FaceItem item) {
        super.bind(item);

        // Add-type items get only the base binding, so no image and no click listener are set for
        // them here.
        if (FaceItem.isAddType(item.type, item.subType) || FaceItem.isEditableAddType(item.type, item.subType)) {
            return;
        }
        // An empty URL falls back to an address built from the item id.
        if (TextUtils.isEmpty(item.imageUrl)) {
            String customFaceUrl = ImageUrls.fromId(item.id).getUrl();
            image.setImageURI(customFaceUrl);

        } else {
            image.setImageURI(item.imageUrl);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FaceClickEvent(item));
            }
        });
    }
}
