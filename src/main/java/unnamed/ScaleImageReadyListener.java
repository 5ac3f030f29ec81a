/*
 * When SubsamplingScaleImageView reports that its image is ready, derives a zoom scale from the
 * image and view sizes, pans very tall images to their top, and optionally clamps the minimum and
 * maximum zoom. It then sets the double-tap zoom level. The clamping step runs only when
 * setInitScaleType was given 3 before onReady fires.
 */
package unnamed;

import android.graphics.PointF;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class ScaleImageReadyListener implements SubsamplingScaleImageView.OnImageEventListener {

    private final SubsamplingScaleImageView imageView;
    private int initScaleType;

    public ScaleImageReadyListener(SubsamplingScaleImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onReady() {
        // Edge of the long image show from top cause of we see the middle areas
        int imgW = imageView.getSWidth(), imgH = imageView.getSHeight();
        int screenW = imageView.getWidth(), screenH = imageView.getHeight();

        boolean paramMiss = false;
        // A zero dimension means the sizes are unknown. In that case the scale stays at 0.5 and
        // the tall-image pan is skipped.
        if (imgW == 0 || imgH == 0 || screenW == 0 || screenH == 0) {
            paramMiss = true;
        }

        float scale = 0.5f;
        if (!paramMiss) {
            // Images that are portrait or square are fitted to the view's width, and wider ones to
            // its height. For example, a 1000x3000 image in a 500 px wide view gives 0.5.
            scale = imgW <= imgH ? screenW * 1f / imgW : screenH * 1f / imgH;
        }

        // An image more than twice as tall as it is wide animates to that scale, centred on the
        // middle of its top edge.
        if (!paramMiss && (imgH * 1f / imgW) > 2) {
            imageView.animateScaleAndCenter(scale, new PointF(imgW >> 1, 0))
                    .withEasing(1).start();
        }


        // Scales between -0.1 and 0.3 are raised by 0.2: for example, 0.25 becomes 0.45, while the
        // fallback 0.5 is left as it is.
        if (Math.abs(scale - 0.1) < 0.2f) {
            scale += 0.2f;
        }

        if (initScaleType == 3) {
            float fillWidthScale = (screenW * 1f / imgW);
            float fillHeightScale = (screenH * 1f / imgH);
            float maxScale = Math.max(fillHeightScale, fillWidthScale);
            float minScale;
            // A fill scale above 1 means the image is smaller than the view on that axis. The
            // minimum zoom then becomes 1 and the maximum becomes at least 1.2 times the larger
            // fill scale: fill scales of 2 and 3 give a ceiling of at least 3.6. Otherwise the
            // minimum is the fit-to-view scale.
            if (maxScale > 1) {
                // 设置图片最小放大倍数为 1
                imageView.setMinScale(1);
                // 最大放大倍数不小于填满屏幕倍数的 1.2 倍
                float currentMaxScale = imageView.getMaxScale();
                imageView.setMaxScale(Math.max(currentMaxScale, maxScale * 1.2f));
            } else {
                // 最小缩放倍数为适配屏幕的倍数
                minScale = Math.min(fillWidthScale, fillHeightScale);
                imageView.setMinScale(minScale);
            }
            // If the new minimum exceeds the maximum, the view jumps to the minimum at the image
            // centre, and the maximum is then raised to 1.5 times the minimum.
            if (imageView.getMaxScale() < imageView.getMinScale()) {
                imageView.setScaleAndCenter(imageView.getMinScale(), new PointF(imgW / 2, imgH / 2));
            }
            if (imageView.getMaxScale() < imageView.getMinScale() * 1.5f) {
                imageView.setMaxScale(imageView.getMinScale() * 1.5f);
            }

        }

        // The double-tap level is the scale computed above, including any 0.2 bump, and it is
        // applied whatever initScaleType holds.
        imageView.setDoubleTapZoomScale(scale);

    }

    @Override
    public void onImageLoaded() {

    }

    @Override
    public void onPreviewReleased() {

    }


    @Override
    public void onPreviewLoadError(Exception e) {

    }

    @Override
    public void onImageLoadError(Exception e) {

    }

    @Override
    public void onTileLoadError(Exception e) {

    }

    public void setInitScaleType(int initScaleType) {
        this.initScaleType = initScaleType;
    }
}
