/*
 * A skin-support inflater that swaps two view tags for the app's own views and leaves every other
 * tag to the rest of the chain.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

/**
 * The app's own skin inflater, last in the chain: an EditText named in a layout gets the app's
 * cursor drawable (see ViewStyler), and a ViewPager becomes the skinnable ThemedViewPager.
 */
public class BaseLoaderPlugin implements SkinLayoutInflater {

    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        // Matches the exact tag name from the layout XML, so a fully qualified EditText tag is not
        // caught here.
        switch (name) {
            case "EditText":
                AppCompatEditText editText = new AppCompatEditText(context, attrs);
                ViewStyler.applyCursorDrawable(editText);
                return editText;
            case "android.support.v4.view.ViewPager":
                return new ThemedViewPager(context, attrs);
            // Null lets the next inflater, or the default one, create the view.
            default:
                return null;
        }
    }
}
