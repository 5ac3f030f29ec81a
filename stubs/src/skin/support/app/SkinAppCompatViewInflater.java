/* Stand-in for skin-support's SkinAppCompatViewInflater (not served): maps the basic widget tags to the stand-in's skinnable widgets. */
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.widget.SkinCompatRelativeLayout;
import skin.support.widget.SkinCompatTextView;

/**
 * Basic widgets: TextView and RelativeLayout.
 */
public class SkinAppCompatViewInflater implements SkinLayoutInflater {

    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        switch (name) {
            case "TextView":
                return new SkinCompatTextView(context, attrs);
            case "RelativeLayout":
                return new SkinCompatRelativeLayout(context, attrs);
            // Other tags give null here; skin-support also maps ImageView, Button and more.
            default:
                return null;
        }
    }
}
