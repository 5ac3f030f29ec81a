/* Stand-in for skin-support's SkinMaterialViewInflater (not served): the stand-in has no skinnable design-library widgets, so it covers no tag and AppCompat makes those views. */
package skin.support.design.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

/**
 * Inflater for the design-library widgets.
 */
public class SkinMaterialViewInflater implements SkinLayoutInflater {

    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        // Always null here; skin-support makes skinnable TabLayout and others.
        return null;
    }
}
