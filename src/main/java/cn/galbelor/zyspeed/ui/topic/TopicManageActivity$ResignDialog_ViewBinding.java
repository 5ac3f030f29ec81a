/*
 * Binds the four TextViews of ResignDialog to their fields by view id and clears them again on
 * unbind. Each lookup is required and type-checked, so a layout that lacks one of these ids, or
 * uses another view type, fails at bind time and names the field. unbind may run once; a second
 * call throws IllegalStateException.
 */
package cn.galbelor.zyspeed.ui.topic;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;

import butterknife.internal.Utils;

public class TopicManageActivity$ResignDialog_ViewBinding implements Unbinder {
  private TopicManageActivity.ResignDialog target;

  public TopicManageActivity$ResignDialog_ViewBinding(TopicManageActivity.ResignDialog target,
      View view) {
    this.target = target;

    target.mTitleLabel = Utils.findRequiredViewAsType(view, R.id.title, "field 'mTitleLabel'", TextView.class);
    target.mContentLabel = Utils.findRequiredViewAsType(view, R.id.content, "field 'mContentLabel'", TextView.class);
    target.bnCancel = Utils.findRequiredViewAsType(view, R.id.bnCancel, "field 'bnCancel'", TextView.class);
    target.bnConfirm = Utils.findRequiredViewAsType(view, R.id.bnConfirm, "field 'bnConfirm'", TextView.class);
  }

  @Override
  public void unbind() {
    TopicManageActivity.ResignDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so a later unbind sees null
    // and throws.
    this.target = null;

    target.mTitleLabel = null;
    target.mContentLabel = null;
    target.bnCancel = null;
    target.bnConfirm = null;
  }
}
