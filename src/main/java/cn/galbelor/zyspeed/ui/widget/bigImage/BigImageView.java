/*
 * setImageUris starts a load. It swaps in the new thumbnail beneath the scale view, clears
 * imageFile and asks the BigImageLoader for the original under this view's loadId. The loader's
 * callbacks pass start, progress and finish on to the indicator. onSuccess stores the file and
 * hands it to the scale view; the thumbnail goes either right then or when readyListener hears the
 * image is decoded. onError puts up the indicator's placeholder, which the next setImageUris
 * removes. onMeasure and onLayout keep the thumbnail in the image's shape and centred, and
 * detaching cancels the load.
 */
package cn.galbelor.zyspeed.ui.widget.bigImage;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

import unnamed.BigImageLoader;
import unnamed.BigImageLoaderProvider;
import unnamed.ImageViewCallback;
import unnamed.ScaleImageReadyListener;

/**
 * A big image that can be zoomed and panned: the thumbnail shows at once, the original is fetched
 * as a file through the BigImageLoader and then shown in a SubsamplingScaleImageView, which
 * decodes it in tiles. The progress indicator hears the load's start, progress and end, and
 * onRetry once the view is done with the load (shown or failed), when it takes gestures again.
 */
public class BigImageView extends FrameLayout {

    /**
     * Told of each scroll of a finger over the image, with its distance.
     */
    public interface GestureScrollListener {
        void onScroll(float x, float y);
    }

    /**
     * First child, filling the view; the thumbnail goes below it at index 0 and the placeholder on
     * top.
     */
    private final SubsamplingScaleImageView imageView;
    private final ScaleImageReadyListener readyListener;
    private final BigImageLoader imageLoader;
    private ImageViewCallback progressIndicator;
    private GestureScrollListener gestureScrollListener;
    private View thumbnailView;
    private View placeholderView;
    /**
     * Passed as it stands to createThumbnail whenever a thumbnail is made.
     */
    private int thumbnailScaleType = 3;
    private boolean optimizeDisplay = true;
    /**
     * At 0 or below, the thumbnail keeps the size a plain FrameLayout child gets.
     */
    private float widthHeightRatio;
    /**
     * Position of the previous touch event, so each move reports the distance since then.
     */
    private float lastX;
    private float lastY;
    /** Identifies the current load, so a later one replaces it. */
    private final long loadId = System.identityHashCode(this);
    private File imageFile;

    public BigImageView(Context context) {
        this(context, null);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new SubsamplingScaleImageView(context, attrs);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Removes the thumbnail only when imageFile is set; setImageUris clears it at the start of
        // each load.
        readyListener = new ScaleImageReadyListener(imageView) {
            @Override
            public void onReady() {
                super.onReady();
                if (imageFile != null) {
                    removeThumbnail();
                }
            }
        };
        imageView.setOnImageEventListener(readyListener);
        // Both load and cancel go to this loader under loadId.
        imageLoader = BigImageLoaderProvider.getInstance();
    }

    public SubsamplingScaleImageView getImageView() {
        return imageView;
    }

    /**
     * How the image is first scaled once decoded; 3 fits it to the view within zoom limits.
     */
    public void setInitScaleType(int initScaleType) {
        readyListener.setInitScaleType(initScaleType);
    }

    /**
     * With optimizeDisplay the thumbnail stays under the image until the image is ready; without,
     * it goes as soon as the image's file is there.
     */
    public void setOptimizeDisplay(boolean optimizeDisplay) {
        this.optimizeDisplay = optimizeDisplay;
    }

    public void setProgressIndicator(ImageViewCallback progressIndicator) {
        this.progressIndicator = progressIndicator;
    }

    /**
     * The scale type the thumbnail is shown with (see BigImageLoader.createThumbnail).
     */
    public void setThumbnailViewScale(int scaleType) {
        this.thumbnailScaleType = scaleType;
    }

    /**
     * The image's width over its height, so the thumbnail is laid out in the image's shape.
     */
    public void setWidthAndHeightRatio(float ratio) {
        this.widthHeightRatio = ratio;
    }

    public void setOnGestureScrollListener(GestureScrollListener listener) {
        this.gestureScrollListener = listener;
    }

    /**
     * The file the original image was fetched into; null until it is there.
     */
    public File getImageFile() {
        return imageFile;
    }

    /**
     * Shows the thumbnail (null for none) and fetches the original.
     */
    public void setImageUris(Uri original, Uri thumbnail) {
        // Swapped before the new load starts, so the previous load's thumbnail or error
        // placeholder never shows over the new one.
        showThumbnail(thumbnail);
        // Reset so getImageFile reports nothing until this load delivers, and so readyListener
        // does not drop the new thumbnail early.
        imageFile = null;
        imageLoader.load(loadId, original, new BigImageLoader.LoadCallback() {
            @Override
            public void onStart() {
                if (progressIndicator != null) {
                    progressIndicator.onStart();
                }
            }

            @Override
            public void onProgress(int progress) {
                if (progressIndicator != null) {
                    progressIndicator.onProgress(progress);
                }
            }

            @Override
            public void onFinish() {
                if (progressIndicator != null) {
                    progressIndicator.onFinish();
                }
            }

            @Override
            public void onSuccess(File file) {
                // Set before setImage so readyListener, which checks it, can remove the thumbnail
                // once decoding ends.
                imageFile = file;
                imageView.setImage(ImageSource.uri(Uri.fromFile(file)));
                // With optimizeDisplay, the thumbnail stays until readyListener removes it;
                // without it, the thumbnail goes now, before decoding ends.
                if (!optimizeDisplay) {
                    removeThumbnail();
                }
            }

            @Override
            public void onFileReady(File file) {
                if (progressIndicator != null) {
                    progressIndicator.onRetry();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Without an indicator, a failure leaves only the thumbnail, if any, and no
                // placeholder.
                if (progressIndicator != null) {
                    progressIndicator.onFinish();
                    View placeholder = progressIndicator.createPlaceholder(BigImageView.this);
                    if (placeholder != null) {
                        placeholderView = placeholder;
                        // Added last, so it lies above the scale view; kept in placeholderView so
                        // showThumbnail can remove it on the next load.
                        addView(placeholder);
                    }
                    progressIndicator.onRetry();
                }
            }
        });
    }

    private void showThumbnail(Uri thumbnail) {
        // Clears both the previous thumbnail and any placeholder from a failed load before
        // anything new is added.
        removeThumbnail();
        if (placeholderView != null) {
            removeView(placeholderView);
            placeholderView = null;
        }
        if (thumbnail == null) {
            return;
        }
        thumbnailView = imageLoader.createThumbnail(this, thumbnail, thumbnailScaleType);
        if (thumbnailView != null) {
            // Index 0 puts it behind the scale view, which draws over it once the image shows.
            addView(thumbnailView, 0);
        }
    }

    private void removeThumbnail() {
        if (thumbnailView != null) {
            removeView(thumbnailView);
            thumbnailView = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The thumbnail takes the image's shape, as wide as the view.
        if (thumbnailView != null && widthHeightRatio > 0 && getMeasuredWidth() > 0) {
            // Width divided by the ratio gives the image's height at full width, capped to the
            // view's height. Example: a 1080×1920 view with ratio 2 gives 540; ratio 0.5 gives
            // 2160, which is capped to 1920.
            int height = (int) Math.min(getMeasuredHeight(), getMeasuredWidth() / widthHeightRatio);
            // Measured again after super.onMeasure, so this size replaces the one FrameLayout
            // gave.
            thumbnailView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (thumbnailView != null) {
            int height = thumbnailView.getMeasuredHeight();
            // Centres it vertically: (1920 − 540) / 2 = 690 for the example in onMeasure. The
            // offset is never negative, so a tall thumbnail starts at the top.
            int offset = Math.max(0, (bottom - top - height) / 2);
            // Replaces the position super.onLayout gave it and spans the full width.
            thumbnailView.layout(0, offset, right - left, offset + height);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureScrollListener != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastX = event.getX();
                lastY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Distances use the first pointer's coordinates, measured from the previous event.
                // The listener only observes: the event still goes on through super, so it cannot
                // stop a pan or zoom.
                gestureScrollListener.onScroll(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels this view's load when it leaves the window.
        imageLoader.cancel((int) loadId);
    }
}
