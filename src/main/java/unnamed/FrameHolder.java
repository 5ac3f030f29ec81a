/*
 * Mutable slot that a FrameProvider fills with the bitmap for a requested time.
 */
package unnamed;

import android.graphics.Bitmap;

public class FrameHolder {
    public Bitmap bitmap;
}
