/*
 * Both methods return null for any name, so callers must cope with null.
 */
package unnamed;

import android.graphics.Typeface;

public class FontProvider {

    public Typeface loadTypeface(String filename) {
        return null;
    }

    public String getFontPath(String fileName) {
        return null;
    }
}
