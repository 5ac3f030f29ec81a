/*
 * Wires a SkinUpdateDialog's views and click handlers to an inflated layout, and later tears them
 * down. The constructor looks up each required child of source by id, casts it to the dialog
 * field's type and stores it, then attaches debouncing click listeners that forward taps on the
 * confirm button, the checkbox panel and the close view to clickConfirmed, clickCheckBox and
 * clickClose. unbind nulls those fields and detaches the three listeners, and it can run only
 * once.
 */
package cn.galbelor.zyspeed.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SkinUpdateDialog_ViewBinding implements Unbinder {
  private SkinUpdateDialog target;

  /**
   * Kept only so unbind can remove the listener; the dialog's own confirm field is nulled
   * separately.
   */
  private View viewBtnOk;

  private View viewCheckboxPanel;

  private View viewClose;

  public SkinUpdateDialog_ViewBinding(SkinUpdateDialog target, View source) {
    this.target = target;

    View view;
    target.diaologTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'diaologTitle'", TextView.class);
    target.dialogContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'dialogContent'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", ImageView.class);
    // The description names both the field and the method, so a missing id reports everything that
    // depended on it.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'confirm' and method 'clickConfirmed'");
    target.confirm = Utils.castView(view, R.id.btn_ok, "field 'confirm'", TextView.class);
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickConfirmed();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox_panel, "field 'checkboxPanel' and method 'clickCheckBox'");
    target.checkboxPanel = Utils.castView(view, R.id.checkbox_panel, "field 'checkboxPanel'", LinearLayout.class);
    viewCheckboxPanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCheckBox();
      }
    });
    target.notify = Utils.findRequiredViewAsType(source, R.id.notify, "field 'notify'", TextView.class);
    // The close view is looked up only for its click handler and is never stored in a dialog
    // field.
    view = Utils.findRequiredView(source, R.id.close, "method 'clickClose'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickClose();
      }
    });
  }

  @Override
  public void unbind() {
    SkinUpdateDialog target = this.target;
    // A second unbind finds target already null and throws instead of touching the cleared views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.diaologTitle = null;
    target.dialogContent = null;
    target.checkBox = null;
    target.confirm = null;
    target.checkboxPanel = null;
    target.notify = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewCheckboxPanel.setOnClickListener(null);
    viewCheckboxPanel = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
