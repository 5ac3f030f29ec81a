package cn.galbelor.zyspeed.ui.member.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import unnamed.ViewFinder;
import unnamed.fr;

public class UserBeFollowedActivity_ViewBinding implements Unbinder {
  private UserBeFollowedActivity target;

  /**
   * Kept so unbind can remove the click listener, which holds a reference to the activity.
   */
  private View backButtonView;

  public UserBeFollowedActivity_ViewBinding(final UserBeFollowedActivity target,
      View source) {
    this.target = target;

    target.title = ViewFinder.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.refresh = ViewFinder.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SmartRefreshLayout.class);
    target.recycler = ViewFinder.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.emptyTips = ViewFinder.findRequiredViewAsType(source, R.id.cev_friends, "field 'emptyTips'", CustomEmptyView.class);
    View view;
    view = ViewFinder.findRequiredView(source, R.id.iv_back, "method 'back'");
    backButtonView = view;
    view.setOnClickListener(new fr() {
      @Override
      public void ba(View clicked) {
        target.back(clicked);
      }
    });
  }

  /**
   * Runs only once; a second call throws. It clears the view fields and the back listener, so the
   * view tree no longer reaches the activity.
   */
  @Override
  public void unbind() {
    UserBeFollowedActivity target = this.target;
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
