package unnamed;

import android.graphics.Bitmap;

/**
 * Supplies the bitmap to draw for an image asset.
 */
public interface BitmapProvider {
    Bitmap fetchBitmap(ImageAsset asset);
}
