package cn.galbelor.zyspeed.ui.widget.image;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

import unnamed.WebImage;

/**
 * The app's network image view.
 */
public class WebImageView extends SimpleDraweeView {

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the image; null clears it.
     */
    public void setWebImage(WebImage image) {
        setImageURI(image == null ? null : image.toUrl());
    }

    public void setWebImage(String url) {
        setImageURI(url);
    }
}
