/*
 * A TextureView that sizes itself to the video through MeasureHelper and passes surface-texture
 * lifecycle events on to registered render callbacks. setVideoSize, setScaleType and
 * setRotateAction update the helper and request layout, and onMeasure takes its size from the
 * helper. The nested listener keeps the latest SurfaceTexture, which getSurfaceHolder wraps
 * together with the view.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TextureRenderView extends TextureView implements RenderView {
    /**
     * Holds video size, rotation and scale type and computes the measured size from them.
     */
    private MeasureHelper measureHelper;
    /**
     * Registered as this view's listener in initView; getSurfaceHolder reads its current texture.
     */
    private SurfaceTextureCallback surfaceListener;

    public TextureRenderView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        measureHelper = new MeasureHelper(this);
        surfaceListener = new SurfaceTextureCallback(this);
        setSurfaceTextureListener(surfaceListener);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        // Non-positive sizes are ignored. Example: 0x720 reported before the decoder knows the
        // width leaves the previous size and layout unchanged.
        if (videoWidth > 0 && videoHeight > 0) {
            measureHelper.setVideoSize(videoWidth, videoHeight);
            requestLayout();
        }
    }


    public void setVideoRotation(int videoRotation) {
        measureHelper.setVideoRotation(videoRotation);
        // The view itself is rotated, and the helper gets the same degrees so measuring can take
        // them into account.
        setRotation(videoRotation);
    }

    public void setScaleType(int scaleType) {
        measureHelper.setScaleType(scaleType);
        requestLayout();
    }

    public Bitmap getScreenShot() {
        // TextureView.getBitmap returns null while no surface texture is available.
        return getBitmap();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper owns the measuring; its result is applied unchanged.
        measureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight());
    }

    public void setRotateAction(boolean enable) {
        measureHelper.setRotateAction(enable);
        requestLayout();
    }

    public RenderView.RenderSurface getSurfaceHolder() {
        // Builds a new holder on each call; its texture is null until the first
        // onSurfaceTextureAvailable.
        return new SurfaceHolderImpl(this, surfaceListener.mSurfaceTexture);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name to accessibility services instead of TextureView.
        event.setClassName(TextureRenderView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(TextureRenderView.class.getName());
    }

    public View getView() {
        return this;
    }

    /**
     * The map's keys are the callbacks and its values are not read; a ConcurrentHashMap lets the
     * key set be walked while callbacks change. The view is held weakly, so a holder may carry a
     * null view once the view is collected.
     */
    static final class SurfaceTextureCallback implements TextureView.SurfaceTextureListener {
        private int mWidth;
        private int mHeight;
        private boolean sizeChanged;
        private boolean keepSurface = true;

        private SurfaceTexture mSurfaceTexture;
        private Map<RenderView.RenderCallback, Object> mediaCallbacks = new ConcurrentHashMap<>();
        private WeakReference<TextureRenderView> viewRef;


        public SurfaceTextureCallback(TextureRenderView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            mSurfaceTexture = surface;
            sizeChanged = false;
            mWidth = 0;
            mHeight = 0;

            RenderView.RenderSurface holder = new SurfaceHolderImpl(viewRef.get(), surface);
            for (RenderView.RenderCallback callback : mediaCallbacks.keySet()) {
                callback.onSurfaceCreated(holder, 0, 0);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Unlike creation, the new width and height go to each callback.
            mSurfaceTexture = surface;
            sizeChanged = true;
            mWidth = width;
            mHeight = height;

            RenderView.RenderSurface holder = new SurfaceHolderImpl(viewRef.get(), surface);
            for (RenderView.RenderCallback callback : mediaCallbacks.keySet()) {
                callback.onSurfaceChanged(holder, 0, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

            // The last texture stays stored even after it is destroyed.
            mSurfaceTexture = surface;
            sizeChanged = false;
            mWidth = 0;
            mHeight = 0;

            RenderView.RenderSurface holder = new SurfaceHolderImpl(viewRef.get(), surface);
            for (RenderView.RenderCallback callback : mediaCallbacks.keySet()) {
                callback.onSurfaceDestroyed(holder);
            }
            DebugLog.i("TextureRenderView", "onSurfaceTextureDestroyed: destroy: " + keepSurface);
            // keepSurface starts true; TextureView releases the SurfaceTexture itself after a true
            // return and leaves release to the app after false.
            return keepSurface;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

    /**
     * Pairs the view with the texture it was given; the texture may be null.
     */
    static final class SurfaceHolderImpl implements RenderView.RenderSurface {

        private TextureRenderView renderView;
        private SurfaceTexture mSurfaceTexture;

        public SurfaceHolderImpl(TextureRenderView renderView, SurfaceTexture st) {
            this.renderView = renderView;
            this.mSurfaceTexture = st;
        }
    }
}
