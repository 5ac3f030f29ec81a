/* Stand-in for skin-support's SkinLayoutInflater (not served): turns a layout tag into a skinnable view. */
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Makes the skinnable view for a layout tag, or returns null for tags it does not cover.
 */
public interface SkinLayoutInflater {
    View createView(Context context, String name, AttributeSet attrs);
}
