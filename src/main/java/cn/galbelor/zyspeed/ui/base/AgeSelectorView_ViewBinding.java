/*
 * ButterKnife view binding for AgeSelectorView. The constructor finds every annotated view in the
 * inflated layout and assigns it to the matching field of the target. It also installs click
 * listeners on skip and the four cards, all forwarding to onViewClicked. The binding keeps its own
 * references to those five clickable views, so unbind can remove their listeners after the
 * target's fields are cleared. ButterKnife.bind in AgeSelectorView.init creates it, so all fields
 * are set before the rest of init runs.
 */
package cn.galbelor.zyspeed.ui.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AgeSelectorView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already released.
   */
  private AgeSelectorView target;

  /**
   * Held apart from target.btnSkip because unbind nulls the target's fields before it removes the
   * listeners.
   */
  private View btnSkipView;

  private View viewAge1View;

  private View viewAge2View;

  private View viewAge3View;

  private View viewAge4View;

  public AgeSelectorView_ViewBinding(AgeSelectorView target, View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException naming the quoted field when the id is absent.
    // A layout missing any bound view therefore fails at bind time, not on first use.
    target.bg = Utils.findRequiredView(source, R.id.bg, "field 'bg'");
    // One local is reused for each clickable view. Each one is stored in the target and in this
    // binding, then given a listener.
    View view;
    view = Utils.findRequiredView(source, R.id.skip, "field 'btnSkip' and method 'onViewClicked'");
    target.btnSkip = view;
    btnSkipView = view;
    // ButterKnife's debouncing listener ignores further clicks until its posted reset runs, so a
    // fast double tap reaches onViewClicked once. The view is passed on so the handler can switch
    // on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_age_1, "field 'viewAge1' and method 'onViewClicked'");
    // castView checks that the found view is a LinearLayout and throws with the quoted field name
    // if it is not.
    target.viewAge1 = Utils.castView(view, R.id.view_age_1, "field 'viewAge1'", LinearLayout.class);
    viewAge1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_age_2, "field 'viewAge2' and method 'onViewClicked'");
    target.viewAge2 = Utils.castView(view, R.id.view_age_2, "field 'viewAge2'", LinearLayout.class);
    viewAge2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_age_3, "field 'viewAge3' and method 'onViewClicked'");
    target.viewAge3 = Utils.castView(view, R.id.view_age_3, "field 'viewAge3'", LinearLayout.class);
    viewAge3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_age_4, "field 'viewAge4' and method 'onViewClicked'");
    target.viewAge4 = Utils.castView(view, R.id.view_age_4, "field 'viewAge4'", LinearLayout.class);
    viewAge4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views without click handlers are found and type-checked in a single call.
    target.mainTitle = Utils.findRequiredViewAsType(source, R.id.main_title, "field 'mainTitle'", TextView.class);
    target.viceTitle = Utils.findRequiredViewAsType(source, R.id.vice_title, "field 'viceTitle'", TextView.class);
    target.tvAge1 = Utils.findRequiredViewAsType(source, R.id.tv_age_1, "field 'tvAge1'", TextView.class);
    target.tvAge2 = Utils.findRequiredViewAsType(source, R.id.tv_age_2, "field 'tvAge2'", TextView.class);
    target.tvAge3 = Utils.findRequiredViewAsType(source, R.id.tv_age_3, "field 'tvAge3'", TextView.class);
    target.tvAge4 = Utils.findRequiredViewAsType(source, R.id.tv_age_4, "field 'tvAge4'", TextView.class);
    target.ivAge1 = Utils.findRequiredViewAsType(source, R.id.iv_age_1, "field 'ivAge1'", ImageView.class);
    target.ivAge2 = Utils.findRequiredViewAsType(source, R.id.iv_age_2, "field 'ivAge2'", ImageView.class);
    target.ivAge3 = Utils.findRequiredViewAsType(source, R.id.iv_age_3, "field 'ivAge3'", ImageView.class);
    target.ivAge4 = Utils.findRequiredViewAsType(source, R.id.iv_age_4, "field 'ivAge4'", ImageView.class);
  }

  @Override
  public void unbind() {
    AgeSelectorView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bg = null;
    target.btnSkip = null;
    target.viewAge1 = null;
    target.viewAge2 = null;
    target.viewAge3 = null;
    target.viewAge4 = null;
    target.mainTitle = null;
    target.viceTitle = null;
    target.tvAge1 = null;
    target.tvAge2 = null;
    target.tvAge3 = null;
    target.tvAge4 = null;
    target.ivAge1 = null;
    target.ivAge2 = null;
    target.ivAge3 = null;
    target.ivAge4 = null;

    // Listeners are removed through this binding's own references, since the target's fields were
    // cleared above.
    btnSkipView.setOnClickListener(null);
    btnSkipView = null;
    viewAge1View.setOnClickListener(null);
    viewAge1View = null;
    viewAge2View.setOnClickListener(null);
    viewAge2View = null;
    viewAge3View.setOnClickListener(null);
    viewAge3View = null;
    viewAge4View.setOnClickListener(null);
    viewAge4View = null;
  }
}
