/*
 * Range selector with two draggable handles, top and bottom bars between them and a centre text.
 * leftPos is the left handle's pixel offset from the left edge (0 or more), and rightPos is the
 * right handle's offset from the right edge (0 or less, negative moves it left). scale, in
 * milliseconds per pixel, is computed lazily in onLayout after setInitStateBy clears it. Selected
 * time is the span between the handles multiplied by scale. Handle touches clamp the positions,
 * request layout, and on release report start and duration through SlideListener.
 */
package cn.galbelor.zyspeed.ui.goddubbing.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

import unnamed.DensityUtil;

public class DubbingCutSlideView extends FrameLayout {

    /**
     * Both sizes are converted from dp once, when the class loads; getWholeWidth subtracts each of
     * them twice.
     */
    private static final int sideMargin = DensityUtil.dpToPx(9);
    private static final int handleWidth = DensityUtil.dpToPx(5);

    private View leftView;
    private View rightView;
    private View topView;
    private View bottomView;
    private TextView contentText;

    private boolean showText;
    private float leftPos;
    private float rightPos;

    private float leftTouchX;
    private float rightTouchX;
    private float leftStartPos;
    private float rightStartPos;

    private float scale; // 比例

    private float visibleWidth;
    private float maxRightPos = 0;
    private long duration;
    /**
     * In milliseconds; when the clip is no longer than this, the full width represents this
     * duration rather than the clip's.
     */
    private long baseDuration = 10000;// 展开到最大长度时的默认总时长

    private SlideListener moveListener;

    private boolean fixedRange;// 总时长固定

    /**
     * In milliseconds; converted to visibleWidth, the smallest pixel span the handles may enclose.
     */
    private int minDuration = 3000;// 最小裁剪单位

    public DubbingCutSlideView(Context context) {
        this(context, null);
    }

    public DubbingCutSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DubbingCutSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attribute indices 0, 1 and 2 map to baseDuration, minDuration and fixedRange; any
        // exception while reading leaves the field defaults in place.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DubbingCutSlideView);
        try {
            fixedRange = typedArray.getBoolean(2, false);
            baseDuration = typedArray.getInt(0, 10000);
            minDuration = typedArray.getInt(1, 3000);
        } catch (Exception e) {
        } finally {
            typedArray.recycle();
        }

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_cut_video_slide, this);

        leftView = findViewById(R.id.vLeft);
        topView = findViewById(R.id.vTop);
        bottomView = findViewById(R.id.vBottom);
        rightView = findViewById(R.id.vRight);
        contentText = findViewById(R.id.tvContent);

        leftView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN records the raw finger x and the handle's start position; each
                // ACTION_MOVE adds the finger delta to that start position, so the handle follows
                // the finger without accumulating error.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        leftPos = leftStartPos + (event.getRawX() - leftTouchX);

                        // Keeps the selection at least visibleWidth wide, since the span is
                        // wholeWidth - leftPos + rightPos; the clamp to 0 runs second, so it wins
                        // if the two conflict.
                        float maxLeft = getWholeWidth() - visibleWidth + rightPos;
                        if (leftPos > maxLeft) {
                            leftPos = maxLeft;
                        }

                        if (leftPos < 0) {
                            leftPos = 0;
                        }

                        requestLayout();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        leftTouchX = event.getRawX();
                        leftStartPos = leftPos;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (moveListener != null) {
                            // Converts pixels to milliseconds through scale; the int casts drop
                            // fractions.
                            int startTime = (int) (leftPos * scale);
                            int duration = (int) getSelectTime();
                            moveListener.onMoveEnd(startTime, duration);
                        }
                        break;
                }
                // Returning true claims the whole gesture, so MOVE and UP reach this handle.
                return true;
            }
        });

        rightView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        rightPos = rightStartPos + (event.getRawX() - rightTouchX);

                        // Mirror of the left clamp: the span cannot drop below visibleWidth. The
                        // upper clamp to maxRightPos runs next, so the right handle never passes
                        // the end of the clip.
                        float maxRight = 0 - (getWholeWidth() - visibleWidth) + leftPos;
                        if (rightPos < maxRight) {
                            rightPos = maxRight;
                        }

                        if (rightPos >= maxRightPos) {
                            rightPos = maxRightPos;
                        }

                        requestLayout();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        rightTouchX = event.getRawX();
                        rightStartPos = rightPos;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (moveListener != null) {
                            int startTime = (int) (leftPos * scale);
                            int duration = (int) getSelectTime();
                            moveListener.onMoveEnd(startTime, duration);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Pixel track available to the selection. Example: a 1080 px view at density 3 has 27 px
     * margins and 15 px handles, giving 1080 - 54 - 30 = 996.
     */
    private float getWholeWidth() {
        return getWidth() - sideMargin * 2 - handleWidth * 2;
    }

    /**
     * Span in pixels between the handles times milliseconds per pixel. Before onLayout computes
     * scale this returns 0.
     */
    private float getSelectTime() {
        return (getWholeWidth() - leftPos + rightPos) * scale;
    }

    public void setOnMoveEndListener(SlideListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setBaseDurationInFullWidth(long duration) {//设置最大框时可选裁剪的总时长
        this.baseDuration = duration;
    }

    /**
     * Setting scale to 0 is what makes the next onLayout recompute scale, visibleWidth and
     * maxRightPos for the new duration.
     */
    public void setInitStateBy(long duration) {
        scale = 0;
        this.duration = duration;
        requestLayout();
    }

    public void reset() {
        leftPos = 0;
        rightPos = 0;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The centre text is measured exactly to the current selection width, so it follows the
        // handles.
        int widthSpec = MeasureSpec.makeMeasureSpec((int) (getWholeWidth() - leftPos + rightPos), MeasureSpec.EXACTLY);
        measureChild(contentText, widthSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (leftView == null || topView == null || rightView == null || bottomView == null) {
            return;
        }
        float wholeWidth = getWholeWidth();
        // Runs only once per setInitStateBy, and only once the view has a width and a positive
        // duration; this also keeps the later divisions by scale from dividing by 0.
        if (scale == 0 && wholeWidth > 0 && duration > 0) {
            if (fixedRange) {
                // Fixed range: the whole duration always spans the full track.
                scale = duration / wholeWidth;
            } else {
                if (duration <= baseDuration) {
                    // Short clip: the full track represents baseDuration, so the clip covers only
                    // part of it. Example: wholeWidth 996, baseDuration 10000, duration 5000 gives
                    // about 10.04 ms/px, durationWidth 498 and, with minDuration 3000,
                    // visibleWidth about 299.
                    scale = baseDuration / wholeWidth;
                } else {
                    scale = duration / wholeWidth;
                }
            }
            // width covered by the whole duration
            float durationWidth = duration / scale;
            if (duration < minDuration) {
                // A clip shorter than the minimum makes the minimum span the whole clip, so the
                // handles cannot narrow it.
                visibleWidth = durationWidth;
            } else {
                visibleWidth = (float) minDuration / scale;
            }
            if (!fixedRange) {
                // Limits the right handle to the clip's end and starts it there; in the example
                // above, both values are -(996 - 498) = -498, so the initial selection is the
                // whole 5000 ms.
                maxRightPos = -(wholeWidth * 1.0f - durationWidth);
                rightPos = maxRightPos;

                if (showText) {
                    float second = getSelectTime() / 1000;
                    int d = second % 1f > 0.5f ? (int) second + 1 : (int) second;
                    contentText.setText(d + "s");
                }
            }
            if (moveListener != null) {
                moveListener.onWidthChanged((int) durationWidth, duration);
            }
        }

        Rect leftRect = new Rect();
        // Left handle's left edge sits at leftPos from the view's left edge.
        leftRect.left = (int) leftPos;
        leftRect.top = 0;
        leftRect.right = leftRect.left + leftView.getWidth();
        leftRect.bottom = leftView.getHeight();
        leftView.layout(leftRect.left, leftRect.top, leftRect.right, leftRect.bottom);

        Rect rightRect = new Rect();
        // Right handle's right edge is the view width plus the negative rightPos; at rightPos 0 it
        // touches the right edge.
        rightRect.left = (int) (getWidth() + rightPos - rightView.getWidth());
        rightRect.top = 0;
        rightRect.right = (int) (getWidth() + rightPos);
        rightRect.bottom = rightView.getBottom();
        rightView.layout(rightRect.left, rightRect.top, rightRect.right, rightRect.bottom);

        Rect topRect = new Rect();
        // Bars and centre text start handleWidth inside the left handle's right edge and end
        // handleWidth past the right handle's left edge, so they overlap each handle.
        topRect.left = leftRect.right - handleWidth;
        topRect.top = 0;
        topRect.right = rightRect.left + handleWidth;
        topRect.bottom = topView.getHeight();
        topView.layout(topRect.left, topRect.top, topRect.right, topRect.bottom);

        Rect bottomRect = new Rect();
        bottomRect.left = leftRect.right - handleWidth;
        bottomRect.top = bottomView.getTop();
        bottomRect.right = rightRect.left + handleWidth;
        bottomRect.bottom = bottomView.getBottom();
        bottomView.layout(bottomRect.left, bottomRect.top, bottomRect.right, bottomRect.bottom);

        Rect center = new Rect();
        center.left = leftRect.right - handleWidth;
        center.top = contentText.getTop();
        center.right = rightRect.left + handleWidth;
        center.bottom = bottomView.getTop();
        contentText.layout(center.left, center.top, center.right, center.bottom);
        float second = getSelectTime() / 1000;
        // Same rounding as the panel: remainders above 0.5 round up, and exactly 0.5 rounds down.
        int d = second % 1f > 0.5f ? (int) second + 1 : (int) second;
        if (showText) {
            contentText.setText(d + "s");
        }
        if (moveListener != null) {
            // Fires on every layout pass, including layouts triggered by each drag step, with the
            // rounded selected seconds.
            moveListener.onMove(d);
        }
    }

    /**
     * Times are in milliseconds and second is whole seconds; width is the pixel width covered by
     * the whole duration at the current scale.
     */
    public interface SlideListener {
        void onMoveEnd(int startTime, int duration);

        void onMove(int second);

        void onWidthChanged(int width, long duration);
    }
}
