/*
 * Fills the six view fields of a HorizontalChosenView from an inflated layout and clears them
 * again. The constructor finds each child of source by id, checks its type and stores it in the
 * target's field; unbind nulls the same fields. HorizontalChosenView.init reaches this through
 * ButterKnife.bind, and unbind may run only once.
 */
package cn.galbelor.zyspeed.widget.common;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;

import butterknife.internal.Utils;

public class HorizontalChosenView_ViewBinding implements Unbinder {
  private HorizontalChosenView target;

  public HorizontalChosenView_ViewBinding(HorizontalChosenView target, View source) {
    this.target = target;

    // The description string appears only in the error raised when the id is missing or the view
    // has another type.
    target.itemIcon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'itemIcon'", ImageView.class);
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", AppCompatTextView.class);
    target.itemTip = Utils.findRequiredViewAsType(source, R.id.item_tip, "field 'itemTip'", TextView.class);
    target.funcIconEnter = Utils.findRequiredViewAsType(source, R.id.func_icon_enter, "field 'funcIconEnter'", ImageView.class);
    target.funcIconClearChoose = Utils.findRequiredViewAsType(source, R.id.func_icon_clear_choose, "field 'funcIconClearChoose'", ImageView.class);
    // The layout must declare this child as a SimpleScrollLinearView, or the type check fails.
    target.resultOptionsViewGroup = Utils.findRequiredViewAsType(source, R.id.result_options_viewgroup, "field 'resultOptionsViewGroup'", SimpleScrollLinearView.class);
  }

  @Override
  public void unbind() {
    HorizontalChosenView target = this.target;
    // A second unbind throws, since target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemIcon = null;
    target.itemTitle = null;
    target.itemTip = null;
    target.funcIconEnter = null;
    target.funcIconClearChoose = null;
    target.resultOptionsViewGroup = null;
  }
}
