/*
 * Connects the fans screen's fields to its layout. The constructor finds the title, refresh
 * layout, list and empty view by id. It also wires the back image to call back through a
 * DebouncingOnClickListener. unbind clears those fields, removes the click listener and forgets
 * the target.
 */
package cn.galbelor.zyspeed.ui.member.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;


public class UserBeFollowedActivity_ViewBinding implements Unbinder {
  private UserBeFollowedActivity target;

  private View backButtonView;

  public UserBeFollowedActivity_ViewBinding(final UserBeFollowedActivity target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SmartRefreshLayout.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.emptyTips = Utils.findRequiredViewAsType(source, R.id.cev_friends, "field 'emptyTips'", CustomEmptyView.class);
    View view;
    // The view is kept in backButtonView so unbind can remove its listener later.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.back(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    UserBeFollowedActivity target = this.target;
    // A second unbind throws because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.refresh = null;
    target.recycler = null;
    target.emptyTips = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
