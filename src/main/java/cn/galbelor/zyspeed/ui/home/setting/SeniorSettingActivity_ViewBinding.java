/*
 * Wires the settings activity's views to its fields and click handlers. The constructor looks up
 * each required view in the source view, assigns the field-backed ones to the target, and attaches
 * a DebouncingOnClickListener that forwards clicks to the matching handler. unbind() reverses this
 * exactly once: it clears the target's view fields and every listener, and a second call throws
 * IllegalStateException because target is already null.
 */
package cn.galbelor.zyspeed.ui.home.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SeniorSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a repeated unbind is detected.
   */
  private SeniorSettingActivity target;

  /**
   * This and the other view references are kept only so unbind can detach their listeners.
   */
  private View appPermissionManagerView;

  private View sendLogView;

  private View closeProxyView;

  private View saveBatteryView;

  private View notificationPermissionManagerView;

  private View backView;

  public SeniorSettingActivity_ViewBinding(final SeniorSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and the description string
    // names the field and method involved.
    view = Utils.findRequiredView(source, R.id.close_proxy, "field 'closeProxy' and method 'onCloseProxyClicked'");
    // castView checks that the found view is an ImageView before it is stored in the field.
    target.closeProxy = Utils.castView(view, R.id.close_proxy, "field 'closeProxy'", ImageView.class);
    closeProxyView = view;
    // The debouncing listener suppresses rapid repeated clicks, so a double tap does not toggle
    // the proxy flag and start the restart twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseProxyClicked();
      }
    });
    target.proxyTips = Utils.findRequiredViewAsType(source, R.id.proxy_tips, "field 'proxyTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.send_log, "field 'send_log' and method 'sendLog'");
    // send_log is declared as a plain View, so no cast is needed.
    target.send_log = view;
    sendLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendLog();
      }
    });
    // This view and the rest have handlers but no fields, so only the listener and the private
    // reference are set.
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_battery, "method 'onSaveBatteryClicked'");
    saveBatteryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveBatteryClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.app_permission_manager, "method 'goAppPermissionManager'");
    appPermissionManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goAppPermissionManager();
      }
    });
    view = Utils.findRequiredView(source, R.id.notification_permission_manager, "method 'goNotificationPermissionManager'");
    notificationPermissionManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goNotificationPermissionManager();
      }
    });
  }

  @Override
  public void unbind() {
    SeniorSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the detaching below, so the binding counts as cleared even if a later step
    // throws.
    this.target = null;

    target.closeProxy = null;
    target.proxyTips = null;
    target.send_log = null;

    closeProxyView.setOnClickListener(null);
    closeProxyView = null;
    sendLogView.setOnClickListener(null);
    sendLogView = null;
    backView.setOnClickListener(null);
    backView = null;
    saveBatteryView.setOnClickListener(null);
    saveBatteryView = null;
    appPermissionManagerView.setOnClickListener(null);
    appPermissionManagerView = null;
    notificationPermissionManagerView.setOnClickListener(null);
    notificationPermissionManagerView = null;
  }
}
