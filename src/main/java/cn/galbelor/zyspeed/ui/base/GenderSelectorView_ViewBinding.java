/*
 * ButterKnife binding for GenderSelectorView. It finds the eight bound views and routes clicks on
 * skip, male and female to onSkip, onMale and onFemale through debouncing listeners. It keeps
 * references to those three views so unbind can detach their listeners after the target's fields
 * are nulled. unbind throws if called twice.
 */
package cn.galbelor.zyspeed.ui.base;

import android.view.View;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GenderSelectorView_ViewBinding implements Unbinder {
  private GenderSelectorView target;

  private View btnSkipView;

  private View ivMaleView;

  private View ivFemaleView;

  public GenderSelectorView_ViewBinding(GenderSelectorView target, View source) {
    this.target = target;

    target.bg = Utils.findRequiredView(source, R.id.bg, "field 'bg'");
    View view;
    // The message names both the field and the handler, so a missing skip view reports both uses.
    view = Utils.findRequiredView(source, R.id.skip, "field 'btnSkip' and method 'onSkip'");
    target.btnSkip = view;
    btnSkipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkip();
      }
    });
    target.mainTitle = Utils.findRequiredView(source, R.id.main_title, "field 'mainTitle'");
    target.viceTitle = Utils.findRequiredView(source, R.id.vice_title, "field 'viceTitle'");
    view = Utils.findRequiredView(source, R.id.ivMale, "field 'ivMale' and method 'onMale'");
    target.ivMale = view;
    ivMaleView = view;
    // onMale later sets this view's listener to null itself, so after a male tap this listener is
    // already gone before unbind runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMale();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivFemale, "field 'ivFemale' and method 'onFemale'");
    target.ivFemale = view;
    ivFemaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFemale();
      }
    });
    target.ivMaleTitle = Utils.findRequiredView(source, R.id.ivMale_title, "field 'ivMaleTitle'");
    target.ivFemaleTitle = Utils.findRequiredView(source, R.id.ivFemale_title, "field 'ivFemaleTitle'");
  }

  @Override
  public void unbind() {
    GenderSelectorView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bg = null;
    target.btnSkip = null;
    target.mainTitle = null;
    target.viceTitle = null;
    target.ivMale = null;
    target.ivFemale = null;
    target.ivMaleTitle = null;
    target.ivFemaleTitle = null;

    btnSkipView.setOnClickListener(null);
    btnSkipView = null;
    ivMaleView.setOnClickListener(null);
    ivMaleView = null;
    ivFemaleView.setOnClickListener(null);
    ivFemaleView = null;
  }
}
