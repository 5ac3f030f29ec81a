/* Stand-in for skin-support's SkinConstraintViewInflater (not served): the stand-in has no skinnable ConstraintLayout widgets, so it covers no tag and AppCompat makes those views. */
package skin.support.constraint.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

/**
 * Inflater for the ConstraintLayout widgets.
 */
public class SkinConstraintViewInflater implements SkinLayoutInflater {

    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        // Always null here; skin-support makes a skinnable ConstraintLayout.
        return null;
    }
}
