/*
 * Contract for a video render target: the player gives it the video size, rotation and scale type,
 * takes its surface, and hears through RenderCallback when that surface is created, changed and
 * destroyed.
 */
package unnamed;

import android.view.View;

/**
 * A view a video is rendered into, sized to the video.
 */
public interface RenderView {

    /**
     * The surface the view offers to a player.
     */
    interface RenderSurface {
    }

    /**
     * Hears the view's surface come, change and go.
     */
    interface RenderCallback {
        void onSurfaceCreated(RenderSurface holder, int width, int height);

        void onSurfaceChanged(RenderSurface holder, int format, int width, int height);

        void onSurfaceDestroyed(RenderSurface holder);
    }

    View getView();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoRotation(int videoRotation);

    void setScaleType(int scaleType);

    RenderSurface getSurfaceHolder();
}
