/*
 * Loads an image Uri into a plain ImageView with Fresco by driving a DraweeHolder instead of a
 * DraweeView. Callers chain setters on a fresh loader from create, then call into. into takes the
 * holder already known to this loader or stored as the view's tag, or creates one, then builds a
 * drawee hierarchy and a high-priority image request from the settings. It installs a new
 * controller and shows the holder's top-level drawable. The view's attach and detach events are
 * forwarded to the holder, so it runs only while the view is in a window.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 图片加载
 */
@TargetApi(12)
public class ImageLoader implements View.OnAttachStateChangeListener {

    /**
     * Stores the application context, not the context passed in.
     */
    private Context mContext;
    /**
     * into returns without doing anything while this is null.
     */
    private Uri uri;

    private Drawable placeholderDrawable;
    private ScalingUtils.ScaleType placeholderScaleType;

    private Drawable failureDrawable;
    private ScalingUtils.ScaleType failureScaleType;

    private Drawable retryDrawable;
    private ScalingUtils.ScaleType retryScaleType;

    private ScalingUtils.ScaleType actualScaleType;
    private PointF focusPoint;

    /**
     * Null until setResizeOptions, so by default the request asks for no resize.
     */
    private ResizeOptions resizeOptions;

    /**
     * Fresco's BaseRequestListener, whose callbacks do nothing.
     */
    private RequestListener requestListener;

    private float aspectRatio;
    private Drawable overlayDrawable;
    private RoundingParams roundingParams;

    /**
     * Fixed at 300 ms; no setter in this class changes it.
     */
    private int fadeDurationMs;
    private boolean autoPlay;

    private boolean progressiveEnabled;
    /**
     * Set on the first into call, from the view's tag or newly created, and reused by later calls
     * on this loader.
     */
    private DraweeHolder<GenericDraweeHierarchy> draweeHolder;

    /**
     * Package-private; code outside the package gets instances from create.
     */
    ImageLoader(Context context) {
        mContext = context.getApplicationContext();
        placeholderDrawable = null;
        placeholderScaleType = GenericDraweeHierarchyBuilder.DEFAULT_SCALE_TYPE;

        failureDrawable = null;
        failureScaleType = GenericDraweeHierarchyBuilder.DEFAULT_SCALE_TYPE;

        retryDrawable = null;
        retryScaleType = GenericDraweeHierarchyBuilder.DEFAULT_SCALE_TYPE;

        actualScaleType = GenericDraweeHierarchyBuilder.DEFAULT_ACTUAL_IMAGE_SCALE_TYPE;
        focusPoint = null;

        resizeOptions = null;

        requestListener = new BaseRequestListener();

        aspectRatio = 0;
        overlayDrawable = null;
        roundingParams = null;

        fadeDurationMs = 300;
        autoPlay = false;

        progressiveEnabled = true;

        draweeHolder = null;
    }

    public static ImageLoader create(Context context) {
        return new ImageLoader(context);
    }

    /**
     * Before KitKat, a non-null window token stands in for isAttachedToWindow, since a view holds
     * one only while attached.
     */
    private static boolean isAttachedToWindow(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return view.isAttachedToWindow();
        } else {
            return view.getWindowToken() != null;
        }
    }

    public ImageLoader setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public ImageLoader setActualImageScaleType(ScalingUtils.ScaleType actualImageScaleType) {
        this.actualScaleType = actualImageScaleType;
        return this;
    }

    public ImageLoader setPlaceholderDrawable(Drawable placeholderDrawable) {
        this.placeholderDrawable = placeholderDrawable;
        return this;
    }

    public ImageLoader setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    /**
     * Handed to the image request as the target decode size in pixels.
     */
    public ImageLoader setResizeOptions(int width, int height) {
        this.resizeOptions = new ResizeOptions(width, height);
        return this;
    }

    /**
     * Creates RoundingParams on first use, so later calls only change the radius of that same
     * object.
     */
    public ImageLoader setRoundingRadius(int radius) {
        if (roundingParams == null) {
            roundingParams = new RoundingParams();
        }
        roundingParams.setCornersRadius(radius);
        return this;
    }

    public ImageLoader setAutoPlayAnimations(boolean autoPlayAnimations) {
        this.autoPlay = autoPlayAnimations;
        return this;
    }

    public ImageLoader setProgressiveEnabled(boolean progressiveEnabled) {
        this.progressiveEnabled = progressiveEnabled;
        return this;
    }

    /**
     * Uses the holder from this loader's field, else the view's tag, else a new one; only a new
     * holder gets the attach listener and the tag.
     */
    public void into(ImageView view) {
        // A null view or a null uri returns early and leaves the view as it was.
        if (view == null) {
            return;
        }

        if (uri == null) {
            return;
        }

        // do display
        if (draweeHolder == null) {
            // A holder stored by an earlier into call, even from another loader, is reused, so one
            // view keeps one holder.
            Object tag = view.getTag();
            if (tag instanceof DraweeHolder) {
                this.draweeHolder = (DraweeHolder) tag;
            }
        }

        if (this.draweeHolder == null) {
            // Starts without a hierarchy; one is set just below, before the controller.
            this.draweeHolder = DraweeHolder.create(null, view.getContext());

            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(view.getResources())
                    .setFadeDuration(fadeDurationMs)
                    .setPlaceholderImage(placeholderDrawable, placeholderScaleType)
                    .setFailureImage(failureDrawable, failureScaleType)
                    .setRetryImage(retryDrawable, retryScaleType)
                    .setActualImageScaleType(actualScaleType)
                    .setActualImageFocusPoint(focusPoint)
                    .setOverlay(overlayDrawable)
                    .setDesiredAspectRatio(aspectRatio)
                    .setRoundingParams(roundingParams)
                    .build();
            this.draweeHolder.setHierarchy(hierarchy);

            // Only this branch enables auto-rotate; the request in the reuse branch leaves it at
            // the builder default.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(resizeOptions)
                    .setAutoRotateEnabled(true)
                    .setProgressiveRenderingEnabled(progressiveEnabled)
                    .setRequestPriority(Priority.HIGH)
                    .setRequestListener(requestListener)
                    .build();

            // Passing the holder's current controller, which is null for a new holder, lets Fresco
            // reuse it rather than build one from scratch.
            DraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(this.draweeHolder.getController())
                    .setImageRequest(request)
                    .setAutoPlayAnimations(autoPlay)
                    .setTapToRetryEnabled(false)
                    .build();
            this.draweeHolder.setController(controller);

            // onViewAttachedToWindow fires only for later attaches, so a view already in a window
            // is attached here by hand.
            if (isAttachedToWindow(view)) {
                this.draweeHolder.onAttach();
            }

            // Forwards later attach and detach events to this loader, and through it to the
            // holder.
            view.addOnAttachStateChangeListener(this);
            // Replaces any existing tag; later into calls find the holder here.
            view.setTag(this.draweeHolder);
        } else {
            // Existing holder: the hierarchy and controller are replaced in place. No listener is
            // added, because the loader that created the holder registered one whose field points
            // to this same holder.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(view.getResources())
                    .setFadeDuration(fadeDurationMs)
                    .setPlaceholderImage(placeholderDrawable, placeholderScaleType)
                    .setFailureImage(failureDrawable, failureScaleType)
                    .setRetryImage(retryDrawable, retryScaleType)
                    .setActualImageScaleType(actualScaleType)
                    .setActualImageFocusPoint(focusPoint)
                    .setOverlay(overlayDrawable)
                    .setDesiredAspectRatio(aspectRatio)
                    .setRoundingParams(roundingParams)
                    .build();
            this.draweeHolder.setHierarchy(hierarchy);

            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(resizeOptions)
                    .setProgressiveRenderingEnabled(progressiveEnabled)
                    .setRequestPriority(Priority.HIGH)
                    .setRequestListener(requestListener)
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(this.draweeHolder.getController())
                    .setImageRequest(request)
                    .setAutoPlayAnimations(autoPlay)
                    .setTapToRetryEnabled(false)
                    .build();
            this.draweeHolder.setController(controller);
        }
        // The hierarchy was just replaced, so on every call the view is pointed at the new
        // top-level drawable.
        view.setImageDrawable(this.draweeHolder.getTopLevelDrawable());
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Attaching lets the holder's controller start loading and showing the image.
        this.draweeHolder.onAttach();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Detaching lets the controller release the image while the view is out of its window.
        this.draweeHolder.onDetach();
    }
}
