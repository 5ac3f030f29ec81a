/*
 * Base RecyclerView holder that binds its ButterKnife-annotated child views when it is
 * constructed. Subclasses show a member and a shared item through bindShare.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.share.InsideShareInfo;

abstract public class MemberShareViewHolder extends RecyclerView.ViewHolder {

    public MemberShareViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    abstract public void bindShare(MemberInfo user, InsideShareInfo share, boolean poped, boolean iscur);
}
