/*
 * Item holder for the add tile in the face grid; a click posts a FaceAddEvent on the default
 * EventBus.
 */
package unnamed;

import android.view.View;

import cn.galbelor.zyspeed.R;
import org.greenrobot.eventbus.EventBus;

public class AddFaceViewHolder extends FaceViewHolder {

    int viewType;

    public AddFaceViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;

    }

    @Override
    public void bind(FaceItem item) {
        super.bind(item);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is true only when the adapter inflated the editable add layout, so
                // subscribers can tell the two add tiles apart.
                EventBus.getDefault().post(new FaceAddEvent(viewType == R.layout.view_item_chat_face_editable_add));
            }
        });
    }
}
