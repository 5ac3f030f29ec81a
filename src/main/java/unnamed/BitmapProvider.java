/*
 * Supplies a Bitmap for a given Lottie image asset on request.
 */
package unnamed;

import android.graphics.Bitmap;

import com.airbnb.lottie.LottieImageAsset;

public interface BitmapProvider {
    Bitmap fetchBitmap(LottieImageAsset asset);
}
