package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Common base for face grid holders; each subclass overrides bind and calls this empty version
 * first.
 */
public abstract class FaceViewHolder extends RecyclerView.ViewHolder {

    public FaceViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 创建时候绑定一次，重用之后也绑定
     */
    public void bind(FaceItem item) {

    }

}
