/*
 * An AppCompatImageView the app's image views extend; it is built only through the three-argument
 * constructor.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The app's base of its image views.
 */
public class BaseImageView extends AppCompatImageView {
    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
