/*
 * Finds the avatar and name views of a share row in the source view and stores them in the share
 * holder. unbind clears both fields; a second unbind throws IllegalStateException because the
 * first call already nulled the target.
 */
package cn.galbelor.zyspeed.ui.member.list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

public class MemberAdapter$ShareViewHolder_ViewBinding implements Unbinder {
  private MemberAdapter.ShareViewHolder target;

  public MemberAdapter$ShareViewHolder_ViewBinding(MemberAdapter.ShareViewHolder target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.pv_avatar, "field 'avatar'", WebImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    MemberAdapter.ShareViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
  }
}
