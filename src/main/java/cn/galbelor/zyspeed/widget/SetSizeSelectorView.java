/*
 * A horizontal step slider with MAX_COUNT + 1 evenly spaced stops and a round thumb. The selected
 * stop starts at DisplayScaler.getDisplaySize() and is reported to the listener on every finger
 * release. onSizeChanged lays out the stops, onDraw draws the track, ticks and thumb, and
 * onTouchEvent either drags the thumb, when the press starts on it, or treats a short press as a
 * tap on a nearby stop.
 */
package cn.galbelor.zyspeed.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import cn.galbelor.zyspeed.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayScaler;
import unnamed.ResourceHelper;

public class SetSizeSelectorView extends View {

	/**
	 * Index into points of the current stop; the thumb is drawn there whenever no drag is in
	 * progress.
	 */
	private int selectedIndex = 0;
	private float centerY;
	private Paint linePaint;
	private Paint shadowPaint;
	private float touchX = 0;
	private List<Point> points = new ArrayList<>();
	/**
	 * The stop count is read in onSizeChanged, so a change only applies at the next resize.
	 */
	public static int MAX_COUNT = 5;
	private int width;
	private int height;
	private float downX = 0f;
	private boolean dragging = false;
	private int thumbRadius;
	private int lineHeight;
	private int stepWidth;

	public SetSizeSelectorView(Context context) {
		this(context, null);
	}

	public SetSizeSelectorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SetSizeSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void init() {
		int lineColor = ResourceHelper.getInstance().getColor(R.color.CT_3);
		int lineWidth = (int) DisplayScaler.dpToPx(1.2f);
		lineHeight = (int) DisplayScaler.dpToPx(8);
		int thumbColor = ResourceHelper.getInstance().getColor(R.color.BG);
		thumbRadius = (int) DisplayScaler.dpToPx(16);
		
		selectedIndex = DisplayScaler.getDisplaySize();

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(lineColor);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setStrokeWidth(lineWidth);

		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setColor(thumbColor);
		shadowPaint.setStyle(Paint.Style.FILL);

		// The thumb's shadow layer is set on a plain circle, so the view draws in software.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		shadowPaint.setShadowLayer(2f, 0, 0, Color.argb(15, 0, 0, 0));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		height = h;
		width = w;
		centerY = height / 2;

		// Stops are spaced so that the thumb fits at both ends. At 1000 px wide with a 48 px
		// radius the step is 180, giving stops at 48, 228 and so on up to 948.
		stepWidth = (w - (thumbRadius * 2)) / MAX_COUNT;

		points.clear();
		for (int i = 0; i <= MAX_COUNT; i++) {
			points.add(new Point(thumbRadius + stepWidth * i, height / 2));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawLine(points.get(0).x, height / 2, points.get(points.size() - 1).x,
						height / 2, linePaint);

		for (Point point : points) {
			// Each stop has a tick reaching lineHeight above and below the track.
			canvas.drawLine(point.x, height / 2 - lineHeight, point.x, height / 2 + lineHeight,
							linePaint);
		}


		float thumbX;
		if (dragging) {
			// A dragged thumb is clamped so it never runs past either edge of the view.
			if (touchX < thumbRadius) {
				touchX = thumbRadius;
			}
			if (touchX > width - thumbRadius) {
				touchX = width - thumbRadius;
			}
			thumbX = touchX;
		} else {
			Point selectPoint = points.get(selectedIndex);
			thumbX = selectPoint.x;
		}
		canvas.drawCircle(thumbX, centerY, thumbRadius, shadowPaint);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				// A drag starts only when the press lands within one thumb radius of the selected
				// stop.
				dragging = isTouchingThumb(downX);
				performHapticFeedback2();

				break;
			case MotionEvent.ACTION_UP:
				touchX = 0;
				float upX = event.getX();
				if (dragging) {
					// Release snaps to a stop closer than stepWidth/1.6; otherwise the previous
					// selection stays. Either way the thumb is drawn at the selected stop again.
					findNearestPoint(upX);
					invalidate();
				} else {
					// Outside a drag, a press that moved less than 30 px counts as a tap and
					// selects the first stop within 30 px of the release point.
					if (Math.abs(downX - upX) < 30) {
						// click
						Point point = findPointNear(upX);
						if (point != null) {
							invalidate();
						}
					}
				}

				// The listener hears the selected index on every release, even when it has not
				// changed.
				if (sizeChangedListener != null) {
					sizeChangedListener.onSizeSelected(selectedIndex);
				}
				downX = 0;
				dragging = false;

				performHapticFeedback2();

				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					touchX = event.getX();
					invalidate();
				}
				break;
		}
		return true;
	}

	private void performHapticFeedback2() {
		this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
				HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
	}

	/**
	 * Sets selectedIndex to the closest stop nearer than stepWidth / 1.6, which is 112.5 px for a
	 * 180 px step, and returns that stop or null.
	 */
	private Point findNearestPoint(float upX) {
		Point nearest = null;
		double best = stepWidth / 1.6;
		for (int i = 0; i < points.size(); i++) {
			Point point = points.get(i);
			double abs = Math.abs(point.x - upX);
			if (abs < best) {
				best = abs;
				selectedIndex = i;
				nearest = point;
			}
		}
		return nearest;
	}

	/**
	 * Hit test against the currently selected stop only, within one thumb radius.
	 */
	private boolean isTouchingThumb(float x) {
		Point point = points.get(selectedIndex);
		return Math.abs(point.x - x) <= thumbRadius;
	}

	private Point findPointNear(float upX) {
		for (int i = 0; i < points.size(); i++) {
			Point point = points.get(i);
			if (Math.abs(point.x - upX) < 30) {
				selectedIndex = i;
				return point;
			}
		}
		return null;
	}

	public interface OnSizeChangedListener {
		public void onSizeSelected(int rate);
	}


	private OnSizeChangedListener sizeChangedListener;

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.sizeChangedListener = listener;
	}
}
