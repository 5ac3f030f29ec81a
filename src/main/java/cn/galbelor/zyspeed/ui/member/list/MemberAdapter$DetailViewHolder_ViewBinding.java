/*
 * Attaches five views of a detail row to a member-list holder and detaches them again. The
 * constructor finds each required view by id in the source view with Utils.findRequiredViewAsType
 * and stores it in the matching holder field. unbind clears the same fields and drops the held
 * target, so a second call finds no target and throws IllegalStateException.
 */
package cn.galbelor.zyspeed.ui.member.list;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

public class MemberAdapter$DetailViewHolder_ViewBinding implements Unbinder {
  private MemberAdapter.DetailViewHolder target;

  public MemberAdapter$DetailViewHolder_ViewBinding(MemberAdapter.DetailViewHolder target,
      View source) {
    this.target = target;

    target.friendAvatar = Utils.findRequiredViewAsType(source, R.id.pv_avatar, "field 'friendAvatar'", WebImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameTv'", TextView.class);
    target.iconNewFan = Utils.findRequiredViewAsType(source, R.id.vFansCrumb, "field 'iconNewFan'", ImageView.class);
    target.relationFriend = Utils.findRequiredViewAsType(source, R.id.icon_friend, "field 'relationFriend'", ImageView.class);
    target.follow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'follow'", Button.class);
  }

  @Override
  public void unbind() {
    MemberAdapter.DetailViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.friendAvatar = null;
    target.nameTv = null;
    target.iconNewFan = null;
    target.relationFriend = null;
    target.follow = null;
  }
}
