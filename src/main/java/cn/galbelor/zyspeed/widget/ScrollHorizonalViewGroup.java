/*
 * A LinearLayout that always reports it can scroll horizontally, so that a parent which checks its
 * children before taking a sideways drag leaves the drag to this view.
 */
package cn.galbelor.zyspeed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScrollHorizonalViewGroup extends LinearLayout {

  public ScrollHorizonalViewGroup(Context context) {
    super(context);
  }

  public ScrollHorizonalViewGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ScrollHorizonalViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean canScrollHorizontally(int direction) {
    return true;
  }

}
