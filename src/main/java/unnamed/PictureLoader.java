package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Shows a picture file in an ImageView: the placeholder at once, then the picture decoded in the
 * background at about the asked size, with rounded corners.
 * {@code PictureLoader.create(context).setUri(uri).setResizeOptions(w, h).into(imageView)}.
 */
public class PictureLoader {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private Uri uri;
    private int width;
    private int height;
    private float aspectRatio;
    private int roundingRadius;
    private Drawable placeholder;

    private PictureLoader(Context context) {
        this.context = context;
    }

    public static PictureLoader create(Context context) {
        return new PictureLoader(context);
    }

    /**
     * The size (pixels) the picture is decoded at, at least.
     */
    public PictureLoader setResizeOptions(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Kept for the loaders that show a picture as it arrives; a file is shown whole.
     */
    public PictureLoader setProgressiveEnabled(boolean enabled) {
        return this;
    }

    /**
     * Width over height the view takes once laid out; 0 keeps its own size.
     */
    public PictureLoader setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    public PictureLoader setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public PictureLoader setRoundingRadius(int radius) {
        this.roundingRadius = radius;
        return this;
    }

    public PictureLoader setPlaceholderDrawable(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public void into(ImageView imageView) {
        imageView.setImageDrawable(placeholder);
        if (aspectRatio > 0 && imageView.getLayoutParams() != null && imageView.getLayoutParams().width > 0) {
            imageView.getLayoutParams().height = (int) (imageView.getLayoutParams().width / aspectRatio);
        }
        if (uri == null || uri.getPath() == null) {
            return;
        }
        final String path = uri.getPath();
        final WeakReference<ImageView> target = new WeakReference<>(imageView);
        imageView.setTag(path);
        ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView view = target.get();
                        if (view == null || !path.equals(view.getTag())) {
                            return;
                        }
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                        drawable.setCornerRadius(roundingRadius);
                        view.setImageDrawable(drawable);
                    }
                });
            }
        });
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (width > 0 && height > 0 && bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
