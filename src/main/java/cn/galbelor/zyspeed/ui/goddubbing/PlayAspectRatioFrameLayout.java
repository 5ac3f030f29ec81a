package cn.galbelor.zyspeed.ui.goddubbing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A {@link FrameLayout} that resizes itself to match a specified aspect ratio.
 */
public class PlayAspectRatioFrameLayout extends FrameLayout {
	/**
	 * 0 means no ratio is enforced.
	 */
	private float aspectRatio;

	public PlayAspectRatioFrameLayout(Context context) {
		super(context);
	}

	public PlayAspectRatioFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set the aspect ratio that this {@link PlayAspectRatioFrameLayout} should satisfy.
	 *
	 * @param widthHeightRatio The width to height ratio.
	 */
	public void setAspectRatio(float widthHeightRatio) {
		if (this.aspectRatio != widthHeightRatio) {
			this.aspectRatio = widthHeightRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (aspectRatio == 0) {
			return;
		}

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		float viewAspectRatio = (float) width / height;
		// Deviations within 1% are accepted.
		float aspectDifference = aspectRatio / viewAspectRatio - 1;
		if (Math.abs(aspectDifference) <= 0.01f) {
			// We're within the allowed tolerance.
			return;
		}

		// We're not within the allowed tolerance.
		int resultWidth = (int) (width / aspectRatio);
		// If fitting the width would lose at most 400 px of height, the height is kept and the
		// width grows instead. For example, at width 1080, 16:9 and height 900, the gap is 293, so
		// the width becomes 1600.
		if (resultWidth < height && height - resultWidth <= 400f) {
			width = (int) (height * aspectRatio);
		} else {
			height = resultWidth;
		}

		int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec2, heightMeasureSpec2);
	}

}
