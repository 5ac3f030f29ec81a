/*
 * Shows an image from a Uri in an ImageView with a placeholder resource id; the first method takes
 * the error image as a resource id, while the other two take it as a Drawable.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageDisplayer {
    void displayResourceImage(Context context, int placeHolder, int errorHolder, ImageView view, Uri uri);

    void displayImageWithFailure(Context context, int placeHolder, Drawable errorHolder, ImageView view, Uri uri);

    void displayResourceImageWithPlaceholder(Context context, int placeHolder, Drawable errorHolder, ImageView view, Uri uri);
}
