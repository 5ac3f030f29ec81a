package cn.galbelor.zyspeed.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;

import unnamed.DebouncingClickListener;
import unnamed.ViewFinder;

/**
 * Binds SkinUpdateDialog's fields and click handlers to the views under source. unbind() undoes
 * this, and only once.
 */
public class SkinUpdateDialog_ViewBinding implements Unbinder {
  private SkinUpdateDialog target;

  /**
   * Clickable views are kept here so that unbind() can detach their listeners.
   */
  private View viewBtnOk;

  private View viewCheckboxPanel;

  private View viewClose;

  public SkinUpdateDialog_ViewBinding(SkinUpdateDialog target, View source) {
    this.target = target;

    View view;
    target.diaologTitle = ViewFinder.findViewAs(source, R.id.title, "field 'diaologTitle'", TextView.class);
    target.dialogContent = ViewFinder.findViewAs(source, R.id.content, "field 'dialogContent'", TextView.class);
    target.checkBox = ViewFinder.findViewAs(source, R.id.checkbox, "field 'checkBox'", ImageView.class);
    view = ViewFinder.findView(source, R.id.btn_ok, "field 'confirm' and method 'clickConfirmed'");
    target.confirm = ViewFinder.castView(view, R.id.btn_ok, "field 'confirm'", TextView.class);
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingClickListener() {
      @Override
      public void doClick(View v) {
        target.clickConfirmed();
      }
    });
    view = ViewFinder.findView(source, R.id.checkbox_panel, "field 'checkboxPanel' and method 'clickCheckBox'");
    target.checkboxPanel = ViewFinder.castView(view, R.id.checkbox_panel, "field 'checkboxPanel'", LinearLayout.class);
    viewCheckboxPanel = view;
    view.setOnClickListener(new DebouncingClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCheckBox();
      }
    });
    target.notify = ViewFinder.findViewAs(source, R.id.notify, "field 'notify'", TextView.class);
    // The close view has no field on the target. It is held only in viewClose so its listener can
    // be cleared.
    view = ViewFinder.findView(source, R.id.close, "method 'clickClose'");
    viewClose = view;
    view.setOnClickListener(new DebouncingClickListener() {
      @Override
      public void doClick(View v) {
        target.clickClose();
      }
    });
  }

  @Override
  public void unbind() {
    SkinUpdateDialog target = this.target;
    // A second unbind() throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.diaologTitle = null;
    target.dialogContent = null;
    target.checkBox = null;
    target.confirm = null;
    target.checkboxPanel = null;
    target.notify = null;

    // Each listener holds target, so listeners are removed before the view references are dropped.
    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewCheckboxPanel.setOnClickListener(null);
    viewCheckboxPanel = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
