package cn.galbelor.zyspeed.widget.common;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;

import unnamed.ViewFinder;

public class HorizontalChosenView_ViewBinding implements Unbinder {
  private HorizontalChosenView target;

  public HorizontalChosenView_ViewBinding(HorizontalChosenView target, View source) {
    this.target = target;

    target.itemIcon = ViewFinder.findViewAs(source, R.id.item_icon, "field 'itemIcon'", ImageView.class);
    target.itemTitle = ViewFinder.findViewAs(source, R.id.item_title, "field 'itemTitle'", AppCompatTextView.class);
    target.itemTip = ViewFinder.findViewAs(source, R.id.item_tip, "field 'itemTip'", TextView.class);
    target.funcIconEnter = ViewFinder.findViewAs(source, R.id.func_icon_enter, "field 'funcIconEnter'", ImageView.class);
    target.funcIconClearChoose = ViewFinder.findViewAs(source, R.id.func_icon_clear_choose, "field 'funcIconClearChoose'", ImageView.class);
    // The view under this id must be a SimpleScrollLinearView.
    target.resultOptionsViewGroup = ViewFinder.findViewAs(source, R.id.result_options_viewgroup, "field 'resultOptionsViewGroup'", SimpleScrollLinearView.class);
  }

  @Override
  public void unbind() {
    HorizontalChosenView target = this.target;
    // Bindings can be cleared only once; a second call throws.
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
