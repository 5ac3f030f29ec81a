/*
 * doMeasure computes the size from the video's size, rotation, scale type and the parent's measure
 * specs, and stores the result for the getters. So doMeasure must run before getMeasuredWidth and
 * getMeasuredHeight.
 */
package unnamed;

import android.view.View;

/**
 * Sizes a video view within what its parent offers: scale type 0 fits the whole video (the
 * default), 1 fills the offered size keeping the video's shape (cropping), 2 uses the video's own
 * size, 3 takes the offered size whatever the shape. A rotation of 90 or 270 degrees turns the
 * video's size when the rotate action is on.
 */
public class MeasureHelper {
    public static final int SCALE_FIT = 0;
    public static final int SCALE_FILL = 1;
    public static final int SCALE_WRAP = 2;
    public static final int SCALE_MATCH = 3;

    private final View view;
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    private int scaleType = SCALE_FIT;
    private boolean rotateAction = true;
    private int measuredWidth;
    private int measuredHeight;

    public MeasureHelper(View view) {
        this.view = view;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public void setRotateAction(boolean enable) {
        this.rotateAction = enable;
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = videoWidth;
        int height = videoHeight;
        // A portrait video stored rotated swaps its width and height before any ratio is taken.
        if (rotateAction && (videoRotation == 90 || videoRotation == 270)) {
            width = videoHeight;
            height = videoWidth;
        }
        // getDefaultSize returns the video size for an unspecified spec and the spec size
        // otherwise.
        int offeredWidth = View.getDefaultSize(width, widthMeasureSpec);
        int offeredHeight = View.getDefaultSize(height, heightMeasureSpec);
        // An unknown video size falls back to the offered size.
        if (width <= 0 || height <= 0 || scaleType == SCALE_MATCH) {
            measuredWidth = offeredWidth;
            measuredHeight = offeredHeight;
            return;
        }
        if (scaleType == SCALE_WRAP) {
            // Each side is capped separately, so the shape can change when only one side is too
            // large.
            measuredWidth = Math.min(width, offeredWidth);
            measuredHeight = Math.min(height, offeredHeight);
            return;
        }
        // For a 1920x1080 video offered 1080x1920, the ratios are 1.78 and 0.56. Fit binds the
        // width, giving 1080x607. Fill flips this to the height, giving 3413x1920.
        float videoRatio = width / (float) height;
        // max(1) keeps a zero offered height from dividing by zero.
        float offeredRatio = offeredWidth / (float) Math.max(1, offeredHeight);
        boolean widthBound = videoRatio > offeredRatio;
        if (scaleType == SCALE_FILL) {
            widthBound = !widthBound;
        }
        if (widthBound) {
            measuredWidth = offeredWidth;
            measuredHeight = (int) (offeredWidth / videoRatio);
        } else {
            measuredHeight = offeredHeight;
            measuredWidth = (int) (offeredHeight * videoRatio);
        }
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public View getView() {
        return view;
    }
}
