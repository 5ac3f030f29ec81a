/*
 * Replaces Activity.getParent so that an activity with mParent set reports that parent, and any
 * other activity keeps the shadow's answer.
 */
package cn.galbelor.zyspeed;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's activities answer getParent() from a field of their shadow; the main screen runs
 * its home page as a child activity (LocalActivityManager), whose parent the framework sets in
 * the activity itself. This lets that parent through.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected Activity getParent() {
        // The field is read by reflection from the real activity; it is null for a top-level
        // activity, which then keeps the shadow's parent.
        Activity parent = ReflectionHelpers.getField(activity, "mParent");
        return parent != null ? parent : super.getParent();
    }
}
