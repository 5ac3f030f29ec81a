/*
 * ButterKnife binding for InfoSelectorView. It finds the required ViewPager pager_content and
 * assigns it to pagerContent. unbind clears that field and throws if it has already been called.
 */
package cn.galbelor.zyspeed.ui.base;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;

import butterknife.internal.Utils;

public class InfoSelectorView_ViewBinding implements Unbinder {
  private InfoSelectorView target;

  public InfoSelectorView_ViewBinding(InfoSelectorView target, View source) {
    this.target = target;

    target.pagerContent = Utils.findRequiredViewAsType(source, R.id.pager_content, "field 'pagerContent'", ViewPager.class);
  }

  @Override
  public void unbind() {
    InfoSelectorView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pagerContent = null;
  }
}
