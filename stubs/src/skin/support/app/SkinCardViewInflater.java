/* Stand-in for skin-support's SkinCardViewInflater (not served): the stand-in has no skinnable CardView widgets, so it covers no tag and AppCompat makes those views. */
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Inflater for the CardView widgets.
 */
public class SkinCardViewInflater implements SkinLayoutInflater {

    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        // Always null here; skin-support returns its skinnable CardView.
        return null;
    }
}
