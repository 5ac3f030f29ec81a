/*
 * An item animator that sets adds to 200 ms and removes to 100 ms and turns off change animations.
 */
package unnamed;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Description: 对item的删除动画、添加动画的加速
 */
public class QuickItemAnimator extends DefaultItemAnimator {

    public QuickItemAnimator() {
        setAddDuration(200);
        setRemoveDuration(100);
        setSupportsChangeAnimations(false);
    }
}
