/*
 * Connects BottomPopedDialog's annotated fields and its dismiss method to views found in the
 * inflated layout, and undoes that in unbind. The constructor looks up every required view, which
 * fails if one is absent. It also sends container taps through a debouncing listener to dismiss.
 * unbind nulls the fields and the listener and may run only once.
 */
package cn.galbelor.zyspeed.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BottomPopedDialog_ViewBinding implements Unbinder {
  private BottomPopedDialog target;

  /**
   * Kept so that unbind can remove the click listener it installed.
   */
  private View containerView;

  public BottomPopedDialog_ViewBinding(BottomPopedDialog target, View source) {
    this.target = target;

    View view;
    target.secondDivide = Utils.findRequiredView(source, R.id.second_divide, "field 'secondDivide'");
    view = Utils.findRequiredView(source, R.id.container, "method 'dismiss'");
    containerView = view;
    // A debouncing listener turns a quick burst of taps into one dismiss call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dismiss();
      }
    });
    // The array order gives the index that setLabels uses: first, second, third, then last.
    target.textViews = Utils.arrayOf(new TextView[] {
        Utils.findRequiredViewAsType(source, R.id.first_textView, "field 'textViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.second_textView, "field 'textViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.third_textView, "field 'textViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.last_textView, "field 'textViews'", TextView.class)});
  }

  @Override
  public void unbind() {
    BottomPopedDialog target = this.target;
    // Target is cleared before the views, so a second unbind call throws instead of touching
    // nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.secondDivide = null;
    target.textViews = null;

    containerView.setOnClickListener(null);
    containerView = null;
  }
}
