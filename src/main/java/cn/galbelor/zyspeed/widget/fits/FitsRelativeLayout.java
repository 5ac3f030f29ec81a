/*
 * A relative layout that stores the system window insets it receives and passes them down to its
 * child groups. On API 20 and up they arrive through an insets listener, and on API 19 through
 * fitSystemWindows. Either way each child goes through fitChild, and children added later are
 * fitted in addView with the stored insets. fitChild decides which child groups take the insets as
 * padding and which pass them on.
 */
package cn.galbelor.zyspeed.widget.fits;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import skin.support.widget.SkinCompatRelativeLayout;

import unnamed.FitsWindowInsets;

public class FitsRelativeLayout extends SkinCompatRelativeLayout implements FitsWindowInsets {

    /**
     * Last insets received; it starts all zero, so children added before any insets arrive are
     * fitted with zero padding until the next dispatch.
     */
    private Rect windowInsets = new Rect();

    public FitsRelativeLayout(Context context) {
        this(context, null);
    }

    public FitsRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitsRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // API 20 and up deliver insets here; API 19 goes through fitSystemWindows below.
        ViewCompat.setOnApplyWindowInsetsListener(this,
                new android.support.v4.view.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View view,
                                                                  WindowInsetsCompat insets) {
                        if (Build.VERSION.SDK_INT >= 20) {
                            windowInsets.left = insets.getSystemWindowInsetLeft();
                            windowInsets.top = insets.getSystemWindowInsetTop();
                            windowInsets.right = insets.getSystemWindowInsetRight();
                            windowInsets.bottom = insets.getSystemWindowInsetBottom();
                            // apply the insets to the children
                            final int childCount = getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                final View child = getChildAt(i);
                                fitChild(child, windowInsets);
                            }

                            // The returned insets keep only the bottom value; left, top and right
                            // become 0.
                            return insets.replaceSystemWindowInsets(0, 0, 0, windowInsets.bottom);
                        } else {
                            // Below API 20 the insets are consumed entirely.
                            return insets.consumeSystemWindowInsets();
                        }

                    }
                });
    }

    /**
     * Returns the stored Rect itself, so changes made by the caller alter what later children
     * receive.
     */
    public Rect getWindowInsets() {
        return windowInsets;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children added later get the stored insets right away.
        super.addView(child, index, params);
        fitChild(child, windowInsets);
    }

    /**
     * Walks the view tree: plain Views are skipped, a FitsWindowInsets group gets its own copy
     * through fitSystemWindows, a group with fitsSystemWindows set takes the insets as padding,
     * and any other group is searched recursively, so the insets reach nested groups that ask for
     * them.
     */
    protected void fitChild(View child, Rect inset) {
        if (!(child instanceof ViewGroup)) {
            return;
        }
        ViewGroup vg = (ViewGroup) child;
        if (vg instanceof FitsWindowInsets) {
            // A copy, since the child may change the Rect it receives.
            ((FitsRelativeLayout) vg).fitSystemWindows(new Rect(inset));
        } else {
            if (ViewCompat.getFitsSystemWindows(vg)) {
                // A Toolbar takes no bottom padding, so it doesn't grow by the bottom inset.
                if (child instanceof Toolbar) {
                    vg.setPadding(inset.left, inset.top, inset.right, 0);
                } else {
                    vg.setPadding(inset.left, inset.top, inset.right, inset.bottom);
                }
            } else {
                final int childCount = vg.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View vgChild = vg.getChildAt(i);
                    fitChild(vgChild, inset);
                }
            }
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // On API 19 this is the path that stores and spreads the insets; top is zeroed in the
        // caller's Rect before the superclass sees it, so the superclass handling gets no top
        // inset.
        if (Build.VERSION.SDK_INT == 19) {
            windowInsets.set(insets);
            // apply the insets to the children
            final int childCount = this.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                fitChild(child, windowInsets);
            }
            insets.top = 0;
            return super.fitSystemWindows(insets);
        }
        return super.fitSystemWindows(insets);
    }
}
