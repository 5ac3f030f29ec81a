/*
 * Mutable ShareContent holding an image path and its accompanying text, plus a thumbnail bitmap
 * read through getThumbnail. Every value starts out null.
 */
package unnamed;

import android.graphics.Bitmap;

public class ShareImageContent implements ShareContent {

    private Bitmap thumbnail;
    private String imagePath;
    private String text;

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {

        this.text = text;
    }
}
