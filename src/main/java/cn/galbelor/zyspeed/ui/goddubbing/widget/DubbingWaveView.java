/*
 * Draws a timeline of volume bars for dubbing and keeps the list of timeline items that the
 * recording, marking, undo and playback calls edit. Callers size the view through calcBars or
 * applyWaveData, which set the measured width and the milliseconds-per-pixel scale that every
 * time-to-x conversion divides by. A recording runs in this order: beginMark places a pointer,
 * startRecording turns it into a clip and opens a data segment, addSampleValue and fillWaveValues
 * fill that segment with bars, and stopRecording closes it with a clip point. Many editing methods
 * treat the last list item as the current one, and onDraw picks one of five drawing routines by
 * the mode field.
 */
package cn.galbelor.zyspeed.ui.goddubbing.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.galbelor.zyspeed.R;

import java.util.ArrayList;

import unnamed.DensityUtil;
import unnamed.ResourceHelper;

/**
 * 配音录制音量刻度图
 */
public class DubbingWaveView extends View {

    /**
     * Drawing modes held in mode and dispatched by onDraw; mode starts at FLAG_STATIC because an
     * int field defaults to 0, calcBars switches to FLAG_SCROLL for a non-positive duration, and
     * applyWaveData sets it from its flag argument.
     */
    public final static int FLAG_STATIC = 0;
    public final static int FLAG_SCROLL = 1;
    public final static int FLAG_RECORDING = 2;
    public final static int FLAG_PLAYBACK = 3;
    public final static int FLAG_PAUSED = 4;

    /**
     * Item kinds stored in WaveLine.type; data and clip items are drawn from height as their left
     * x, while current and playback pointers are drawn at offset.
     */
    private final static int TYPE_LINE_DATA = 1; // 刻度 数据
    private final static int TYPE_LINE_CLIP = 2; // 剪切点
    private final static int TYPE_LINE_CUR = 3; // 当前指针
    private final static int TYPE_LINE_PLAYBACK = 4; // 播放指针

    /**
     * Current drawing mode, one of the FLAG_ values; onDraw draws nothing for any other value.
     */
    private int mode;

    /**
     * Visible window width in pixels, set by calcBars and by applyWaveData in playback mode;
     * scrolling and playback drawing keep bars within 0..viewWidth.
     */
    private int viewWidth; // 屏幕宽度
    /**
     * Together with barWidth it gives the bar pitch barWidth + strokeWidth used for every bar x
     * position, and it is also the line thickness of the wave paint.
     */
    private float strokeWidth; // bar width + gap width
    private float barWidth;
    /**
     * Space kept above and below the tallest bar; bar height is taken from getHeight() minus twice
     * this value.
     */
    private int verticalPadding;
    /**
     * Milliseconds of recording per horizontal pixel; every time-to-x conversion divides by it, so
     * it must be nonzero before marking or recording. Example: 10000 ms over a 1080 px width gives
     * about 9.26 ms/px, which places 4630 ms at x 500.
     */
    private float msPerPixel;

    /**
     * Total timeline length in ms; calcBars replaces a non-positive value with 100000 ms.
     */
    private long duration;
    /**
     * pointsPerSecond and barCount are only computed and returned by calcBars for the caller.
     */
    private long pointsPerSecond;
    private long barCount;

    /**
     * wavePaint is reused for bars, selection backgrounds and markers, so each draw step sets its
     * color first; baselinePaint draws the 1 px middle line in the background color.
     */
    private Paint wavePaint;
    private Paint baselinePaint;

    /**
     * Width in pixels that onMeasure forces on the view; it is zero until calcBars runs, so the
     * view measures zero wide before that.
     */
    private int mMaxLength;
    /**
     * Number of bars that fit the width, computed once in onSizeChanged while still zero.
     */
    private int mMaxCount;
    /**
     * Ordered timeline items; the last element is the current item that marking, recording and
     * undo act on, and getLastWaveLine returns the one before it.
     */
    private ArrayList<WaveLine> waveLines = new ArrayList<>();
    /**
     * Volume samples of the segment being recorded, keyed 0, 1, 2... in arrival order;
     * startRecording clears it.
     */
    private SparseIntArray sampleValues = new SparseIntArray();

    /**
     * Divisor that scales bar heights; addSampleValue only raises it, and applyWaveData replaces
     * it.
     */
    private int maxValue; // 音量最大值（波形Max Min 确定）

    // format
    private int waveColor;
    /**
     * Marker color for clip points and pointers; selectedColor and selectedBgColor paint the bars
     * and background of a segment whose flag is set.
     */
    private int markerColor;
    private int selectedColor;
    private int selectedBgColor;

    public DubbingWaveView(Context context) {
        this(context, null);
    }

    public DubbingWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DubbingWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    /**
     * Reads colors and sizes from the DubbingWaveView styleable by index, falling back to app
     * colors and dp defaults, then builds the baseline and wave paints from the results.
     */
    private void initAttributes(Context context, AttributeSet attrs) {

        int bgColor = ResourceHelper.getInstance().getColor(R.color.BG);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DubbingWaveView);
        try {
            // get values from xml attrs
            waveColor = typedArray.getColor(4, ResourceHelper.getInstance().getColor(R.color.CH_1));
            bgColor = typedArray.getColor(0, ResourceHelper.getInstance().getColor(R.color.BG));
            markerColor = typedArray.getColor(3, ResourceHelper.getInstance().getColor(R.color.CH_2));
            selectedColor = typedArray.getColor(2, 0xFFFB3958);
            selectedBgColor = typedArray.getColor(1, 0x26FB3958);

            // Sizes are read as whole pixels; the defaults are 3 dp for the bar width and 1.5 dp
            // for the stroke gap.
            barWidth = typedArray.getDimensionPixelSize(5, DensityUtil.dp2px(3));
            strokeWidth = typedArray.getDimensionPixelSize(6, DensityUtil.dp2px(1.5f));

        } catch (Exception e) {

        } finally {
            // recycle the TypedArray object
            typedArray.recycle();
        }

        verticalPadding = DensityUtil.dp2px(7);

        baselinePaint = new Paint();
        baselinePaint.setStrokeWidth(1);
        baselinePaint.setColor(bgColor);

        wavePaint = new Paint();
        wavePaint.setStrokeWidth(strokeWidth);
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(waveColor);
        // Round caps extend each bar line by half the stroke width beyond both its start and stop.
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Computed only while still zero, so later size changes keep the first bar count.
        if (mMaxCount == 0) {
            mMaxCount = (int) (getWidth() / (barWidth + strokeWidth));
        }

        // The scale is derived from the width only when nothing has set it yet and a duration is
        // known; calcBars leaves it untouched, so the first layout after calcBars fills it in.
        if (msPerPixel == 0 && duration > 0) {
            msPerPixel = duration * 1.0f / getWidth();
        }
    }

    /**
     * 根据时长计算要绘制的刻度数
     */
    public Pair<Long, Long> calcBars(long duration, int windowWidth) {

        // Positive duration: the view is as wide as the window, and the bar count scales the
        // duration by the pitch over the window width plus one pitch. Example: barWidth 6,
        // strokeWidth 3 and 10000 ms in a 1080 px window give ceil(10000*9/1089) = 83.
        if (duration > 0) {
            this.duration = duration;
            this.viewWidth = windowWidth;
            mMaxLength = windowWidth;
            barCount = (int) Math.ceil(1.0 * this.duration * (barWidth + strokeWidth) / (this.mMaxLength + strokeWidth + barWidth));
            // 30Hz
            pointsPerSecond = 30;

            // requestLayout makes onMeasure apply the new mMaxLength width and, through
            // onSizeChanged, derive msPerPixel when it is still zero.
            requestLayout();

            return new Pair<>(barCount, pointsPerSecond);
        } else {
            // Non-positive duration: switches to scrolling mode with a fixed 100000 ms timeline on
            // a canvas ten windows wide, so a still-zero msPerPixel becomes 100000 / (10 *
            // windowWidth).
            mode = FLAG_SCROLL;
            this.viewWidth = windowWidth;
            this.duration = 100 * 1000;
            mMaxLength = 10 * windowWidth;
            barCount = (int) Math.ceil(1.0 * this.duration * (barWidth + strokeWidth) / (mMaxLength + strokeWidth + barWidth));
            pointsPerSecond = 30;

            requestLayout();

            return new Pair<>(barCount, pointsPerSecond);
        }
    }

    /**
     * True when any item has type 1, which equals TYPE_LINE_DATA, so at least one recorded segment
     * exists.
     */
    public boolean hasRecordedBar() {

        for (int index = 0; index < waveLines.size(); ++index) {
            WaveLine wline = waveLines.get(index);
            if (wline.type == 1) return true;
        }

        return false;
    }

    /**
     * The first pointer or clip in list order decides the result: a pointer, or a clip at the head
     * of the list, gives true, and a later clip gives true only when the item before it is also a
     * clip; with neither present the result is false.
     */
    public boolean hasCutPoint() {

        for (int index = 0; index < waveLines.size(); ++index) {
            WaveLine wline = waveLines.get(index);
            if (wline.type == TYPE_LINE_CUR) {
                return true;
            } else if (wline.type == TYPE_LINE_CLIP) {
                if (index > 0) {
                    WaveLine pw = waveLines.get(index - 1);
                    return pw.type == TYPE_LINE_CLIP;
                } else {
                    return true; // 剪切点前边没录音
                }
            }
        }

        return false;
    }

    /**
     * The width always comes from mMaxLength as an exact spec, whatever the parent offers; the
     * height follows the parent spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int new_width = View.MeasureSpec.makeMeasureSpec(mMaxLength, View.MeasureSpec.EXACTLY);

        super.onMeasure(new_width, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Each mode has its own routine; every one of them returns without drawing when there are
        // no timeline items.
        if (mode == FLAG_STATIC) {
            drawStatic(canvas);
        } else if (mode == FLAG_SCROLL) {
            drawScrolling(canvas);
        } else if (mode == FLAG_RECORDING) {
            drawRecording(canvas);
        } else if (mode == FLAG_PLAYBACK) {
            drawPlayback(canvas);
        } else if (mode == FLAG_PAUSED) {
            drawPaused(canvas);
        }
    }

    /**
     * Draws the baseline, the bars of every data segment and the clip markers at their left x,
     * then the current pointer if it is the last item.
     */
    private void drawStatic(Canvas canvas) {

        int len = waveLines.size();
        if (len <= 0) return;

        // draw baseline
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, baselinePaint);

        // draw line
        for (int index = 0; index < len; ++index) {
            WaveLine wline = waveLines.get(index);

            if (wline.type == TYPE_LINE_DATA) {
                // A selected segment first gets a translucent background spanning its recorded
                // width, then its bars in the selected color.
                if (wline.flag) {
                    wavePaint.setColor(selectedBgColor);
                    canvas.drawRect(wline.height, 0, wline.height + wline.width, getHeight(), wavePaint);
                }
                int size = wline.points.size();

                for (int idx = 0; idx < size; ++idx) {
                    WaveValue point = wline.points.get(idx);

                    // A null point is drawn at full height.
                    int v = point != null ? point.value : maxValue;

                    // The last point of a segment is skipped here, so a segment with n points
                    // shows n - 1 bars.
                    if (idx != size - 1) {

                        // Height grows with the square root of value/maxValue so quiet samples
                        // stay visible. Example: view height 100, padding 14 and value 25 of max
                        // 100 give sqrt(0.25) * 72 = 36 px, drawn from y 32 to y 68.
                        float percent = (float) v / maxValue;
                        int ph = (int) (Math.sqrt(percent) * (getHeight() - verticalPadding * 2));
                        float start = (getHeight() - ph) / 2;
                        float stop = start + ph;
                        // Bar x is the segment's left x plus idx pitches, shifted right by one bar
                        // width plus half the gap. Example: left x 100, barWidth 6, strokeWidth 3
                        // and idx 2 give 100 + 18 + 7.5 = 125.5.
                        float offset = wline.height + idx * (barWidth + strokeWidth) + barWidth + strokeWidth / 2;

                        wavePaint.setColor(wline.flag ? selectedColor : waveColor);

                        canvas.drawLine(offset, start, offset, stop, wavePaint);
                    }
                }
            } else if (wline.type == TYPE_LINE_CLIP) {

                float offset = wline.height;
                wavePaint.setColor(markerColor);
                canvas.drawLine(offset, 0, offset, getHeight(), wavePaint);
            }
        }

        WaveLine wline = waveLines.get(len - 1);
        if (wline.type == TYPE_LINE_CUR) {
            wavePaint.setColor(markerColor);
            // The pointer is drawn half a stroke left of its offset, the same x at which
            // startRecording later places the clip made from it.
            float offset = wline.offset - strokeWidth / 2;
            canvas.drawLine(offset, 0, offset, getHeight(), wavePaint);
        }
    }

    /**
     * Draws the same picture as the static mode, and also shifts the whole view with
     * setTranslationX so the newest bar or clip stays at the right edge of the visible window.
     */
    private void drawScrolling(Canvas canvas) {

        int len = waveLines.size();
        if (len <= 0) return;

        // Starts from the current translation, so the view stays put unless the newest item has
        // passed the window.
        float adjustWidth = getTranslationX();

        // draw baseline
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, baselinePaint);

        // draw line
        for (int index = 0; index < len; ++index) {
            WaveLine wline = waveLines.get(index);

            if (wline.type == TYPE_LINE_DATA) {
                if (wline.flag) {
                    wavePaint.setColor(selectedBgColor);
                    canvas.drawRect(wline.height, 0, wline.height + wline.width, getHeight(), wavePaint);
                }
                int size = wline.points.size();

                for (int idx = 0; idx < size; ++idx) {
                    WaveValue point = wline.points.get(idx);

                    int v = point != null ? point.value : maxValue;

                    if (idx != size - 1) {

                        float percent = (float) v / maxValue;
                        int ph = (int) (Math.sqrt(percent) * (getHeight() - verticalPadding * 2));
                        float start = (getHeight() - ph) / 2;
                        float stop = start + ph;
                        float offset = wline.height + idx * (barWidth + strokeWidth) + barWidth + strokeWidth / 2;

                        wavePaint.setColor(wline.flag ? selectedColor : waveColor);

                        canvas.drawLine(offset, start, offset, stop, wavePaint);

                        // 滚动画面
                        if (index == len - 1 && idx == size - 2 && offset > viewWidth) {
                            // The last drawn bar of the last segment (index size - 2, since the
                            // final point is skipped) that lies past viewWidth moves the view left
                            // by its overshoot plus one pitch. Example: viewWidth 1080, a bar at x
                            // 1200 and pitch 9 give a translation of -129.
                            adjustWidth = viewWidth - offset - strokeWidth - barWidth;
                        }
                    }
                }
            } else if (wline.type == TYPE_LINE_CLIP) {

                float offset = wline.height;
                wavePaint.setColor(markerColor);
                canvas.drawLine(offset, 0, offset, getHeight(), wavePaint);

                // 滚动画面
                if (index == len - 1 && offset > viewWidth) {
                    // A trailing clip past the window moves the view so that the clip sits one
                    // stroke inside the right edge.
                    adjustWidth = viewWidth - offset - strokeWidth;
                }
            }
        }

        // The shift is applied as the view's translation rather than in canvas coordinates, at the
        // end of every scrolling draw.
        setTranslationX(adjustWidth);
    }

    /**
     * Draws every point of every data segment, including the last, stores each bar's x in the
     * point's weight, and draws the current pointer; clip markers are not drawn in this mode.
     */
    private void drawRecording(Canvas canvas) {

        int len = waveLines.size();
        if (len <= 0) return;

        // draw baseline
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, baselinePaint);

        // draw line
        for (int index = 0; index < len; ++index) {
            WaveLine wline = waveLines.get(index);

            if (wline.type == TYPE_LINE_DATA) {
                if (wline.flag) {
                    wavePaint.setColor(selectedBgColor);
                    canvas.drawRect(wline.height, 0, wline.height + wline.width, getHeight(), wavePaint);
                }
                int size = wline.points.size();

                for (int idx = 0; idx < size; ++idx) {
                    WaveValue point = wline.points.get(idx);

                    int v = point != null ? point.value : maxValue;

                    float offset = wline.height + idx * (barWidth + strokeWidth) + barWidth + strokeWidth / 2;

                    if (point != null) {
                        point.weight = offset;
                    }

                    float percent = (float) v / maxValue;
                    int ph = (int) (Math.sqrt(percent) * (getHeight() - verticalPadding * 2));
                    float start = (getHeight() - ph) / 2;
                    float stop = start + ph;

                    wavePaint.setColor(wline.flag ? selectedColor : waveColor);

                    canvas.drawLine(offset, start, offset, stop, wavePaint);
                }
            }
        }

        WaveLine wline = waveLines.get(len - 1);
        if (wline.type == TYPE_LINE_CUR) {
            wavePaint.setColor(markerColor);
            // When the view sits in a FrameLayout, its left margin is subtracted from the pointer
            // x; other layout params leave the margin at 0.
            ViewGroup.LayoutParams lp = getLayoutParams();
            int margin = 0;
            if (lp instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
                margin = flp.leftMargin;
            }
            float offset = wline.offset - strokeWidth / 2 - margin;
            canvas.drawLine(offset, 0, offset, getHeight(), wavePaint);
        }
    }

    /**
     * Draws all bars in gray with the clip markers, then redraws the bars up to the playback
     * pointer in the wave color, shifting everything left once the pointer passes the visible
     * width.
     */
    private void drawPlayback(Canvas canvas) {

        int len = waveLines.size();
        if (len <= 0) return;

        // draw baseline
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, baselinePaint);

        // adjust is the leftward shift, limit is the unshifted pointer x, and the local mode,
        // separate from the field, records whether a playback pointer is the last item. Example:
        // viewWidth 1080 and a pointer at 1500 give adjust 420, so a bar at x 900 is drawn at 480.
        float adjust = 0;
        float limit = 0;
        int mode = 0;
        WaveLine wline = waveLines.get(len - 1);
        if (wline.type == TYPE_LINE_PLAYBACK) {
            limit = wline.offset;
            if (limit > viewWidth) {
                adjust = limit - viewWidth;
            }
            mode = 1;
        }

        // draw line
        for (int index = 0; index < len; ++index) {
            wline = waveLines.get(index);

            if (wline.type == TYPE_LINE_DATA) {

                {
                    int size = wline.points.size();

                    for (int idx = 0; idx < size; ++idx) {
                        WaveValue point = wline.points.get(idx);

                        int v = point != null ? point.value : maxValue;

                        if (idx != size - 1) {

                            float offset = wline.height + idx * (barWidth + strokeWidth) + barWidth + strokeWidth / 2 - adjust;

                            // Only bars inside 0..viewWidth are drawn, and the inner loop stops at
                            // the first bar past the right edge.
                            if (offset >= 0 && offset <= viewWidth) {
                                float percent = (float) v / maxValue;
                                int ph = (int) (Math.sqrt(percent) * (getHeight() - verticalPadding * 2));
                                float start = (getHeight() - ph) / 2;
                                float stop = start + ph;

                                wavePaint.setColor(0xFF626470);

                                canvas.drawLine(offset, start, offset, stop, wavePaint);
                            }

                            if (offset > viewWidth) break;
                        }
                    }
                }
            } else if (wline.type == TYPE_LINE_CLIP) {

                float offset = wline.height - adjust;
                if (offset >= 0 && offset <= viewWidth) {
                    wavePaint.setColor(markerColor);
                    canvas.drawLine(offset, 0, offset, getHeight(), wavePaint);
                }

                // A clip past the right edge ends the whole first pass, not only this item.
                if (offset > viewWidth) break;
            }
        }

        // Second pass: bars whose unshifted x is at or before the pointer are painted over in the
        // wave color, marking the part already played.
        if (mode != 0) {

            for (int index = 0; index < len; ++index) {
                WaveLine wl = waveLines.get(index);

                if (wl.type == TYPE_LINE_DATA) {
                    {
                        int size = wl.points.size();

                        for (int idx = 0; idx < size; ++idx) {
                            WaveValue point = wl.points.get(idx);

                            int v = point != null ? point.value : maxValue;

                            if (idx != size - 1) {

                                float offset = wl.height + idx * (barWidth + strokeWidth) + barWidth + strokeWidth / 2;
                                // This comparison uses the unshifted x, before adjust is
                                // subtracted.
                                if (offset > limit) break;
                                offset = offset - adjust;

                                if (offset >= 0 && offset <= viewWidth) {
                                    float percent = (float) v / maxValue;
                                    int ph = (int) (Math.sqrt(percent) * (getHeight() - verticalPadding * 2));
                                    float start = (getHeight() - ph) / 2;
                                    float stop = start + ph;

                                    wavePaint.setColor(waveColor);

                                    canvas.drawLine(offset, start, offset, stop, wavePaint);
                                }

                                if (offset > viewWidth) break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like the static mode but draws no current pointer, and a clip that is the last item is
     * not drawn.
     */
    private void drawPaused(Canvas canvas) {

        int len = waveLines.size();
        if (len <= 0) return;

        // draw baseline
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, baselinePaint);

        // draw line
        for (int index = 0; index < len; ++index) {
            WaveLine wline = waveLines.get(index);

            if (wline.type == TYPE_LINE_DATA) {
                if (wline.flag) {
                    wavePaint.setColor(selectedBgColor);
                    canvas.drawRect(wline.height, 0, wline.height + wline.width, getHeight(), wavePaint);
                }

                int size = wline.points.size();

                for (int idx = 0; idx < size; ++idx) {
                    WaveValue point = wline.points.get(idx);

                    int v = point != null ? point.value : maxValue;

                    if (idx != size - 1) {

                        float percent = (float) v / maxValue;
                        int ph = (int) (Math.sqrt(percent) * (getHeight() - verticalPadding * 2));
                        float start = (getHeight() - ph) / 2;
                        float stop = start + ph;
                        float offset = wline.height + idx * (barWidth + strokeWidth) + barWidth + strokeWidth / 2;

                        wavePaint.setColor(wline.flag ? selectedColor : waveColor);

                        canvas.drawLine(offset, start, offset, stop, wavePaint);
                    }
                }
            } else if (wline.type == TYPE_LINE_CLIP) {

                if (index != len - 1) {
                    float offset = wline.height;
                    wavePaint.setColor(markerColor);
                    canvas.drawLine(offset, 0, offset, getHeight(), wavePaint);
                }
            }
        }
    }

    /**
     * Marks the newest data segment as selected, which makes every draw routine except playback
     * paint it in the selected colors with a background; later items such as its closing clip are
     * skipped over.
     */
    public void selectLastBar() {

        int len = waveLines.size();
        if (len <= 0) return;

        for (int index = len - 1; index >= 0; --index) {
            WaveLine xline = waveLines.get(index);
            if (xline.type == TYPE_LINE_DATA) {
                xline.flag = true;
                invalidate();
                break;
            }
        }
    }

    /**
     * Clears the selection that selectLastBar set on the newest data segment.
     */
    public void deselectLastBar() {

        int len = waveLines.size();
        if (len <= 0) return;

        for (int index = len - 1; index >= 0; --index) {
            WaveLine xline = waveLines.get(index);
            if (xline.type == TYPE_LINE_DATA) {
                xline.flag = false;
                invalidate();
                break;
            }
        }
    }

    /**
     * Undo is possible when the last item is a pointer, or a clip that is alone or follows another
     * clip; a last data segment or playback pointer gives false. This is the same test that undo
     * applies.
     */
    public boolean canUndo() {

        if (waveLines.size() <= 0) return false;

        WaveLine lastWaveLine = waveLines.get(waveLines.size() - 1);
        if (lastWaveLine.type == TYPE_LINE_CUR) return true;
        if (lastWaveLine.type == TYPE_LINE_CLIP) {
            WaveLine lastLastWaveLine = getLastWaveLine();
            if (lastLastWaveLine != null) {
                return lastLastWaveLine.type == TYPE_LINE_CLIP;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the last item under the canUndo rules; in any other case the list is left unchanged.
     */
    public void undo() {

        WaveLine wline = getCurrentWaveLine();
        if (wline == null) return;

        if (wline.type == TYPE_LINE_CUR) {
            waveLines.remove(waveLines.size() - 1);
            invalidate();
        } else if (wline.type == TYPE_LINE_CLIP) {
            WaveLine lastWaveLine = getLastWaveLine();
            if (lastWaveLine != null && lastWaveLine.type != TYPE_LINE_CLIP) return;
            waveLines.remove(waveLines.size() - 1);

            invalidate();
        }
    }

    /**
     * Returns the start time in ms of the newest data segment so the caller can resume from there.
     * Example: items DATA(0), CLIP, DATA(3000), CLIP, CUR lose their last three and 3000 is
     * returned.
     */
    public long deleteLastRecording() {

        int len = waveLines.size();
        if (len <= 0) return 0;

        long start = 0;

        for (int index = len - 1; index >= 0; --index) {
            WaveLine wline = waveLines.get(index);
            // Every item from the end back to and including the newest data segment is removed;
            // with no data segment the list ends up empty and 0 is returned.
            waveLines.remove(index);
            if (wline.type == TYPE_LINE_DATA) {
                start = wline.start;
                break;
            }
        }

        // Scrolling mode drops its shift so the remaining timeline starts at the left edge again.
        if (mode == FLAG_SCROLL) {
            setTranslationX(0);
        }

        invalidate();

        return start;
    }

    /**
     * Drops all items and recomputes the scale from the current width; maxValue and the collected
     * samples are kept.
     */
    public void resetWithDuration(long duration) {

        this.duration = duration;
        this.msPerPixel = 0;

        waveLines.clear();
        msPerPixel = duration * 1.0f / getWidth();

        invalidate();
    }

    /**
     * Zero samples are ignored, so they neither add a bar nor change maxValue. Keys equal the
     * current size, which keeps them 0..n-1, so valueAt(i) returns the i-th sample received.
     */
    public void addSampleValue(int value) {

        if (value == 0) return;

        if (value > maxValue) {
            maxValue = value;
        }

        sampleValues.put(sampleValues.size(), value);
    }

    /**
     * Moves the current pointer to the given time; it does nothing unless the last item is a
     * pointer.
     */
    public void updateMarkEnd(long duration) {

        WaveLine line = getCurrentWaveLine();
        if (line != null && line.type == TYPE_LINE_CUR) {
            line.offset = duration / msPerPixel;
            invalidate();
        }
    }

    /**
     * Keeps one playback pointer at the end of the list: it is moved if it is the last item,
     * otherwise a new one is appended.
     */
    public void setSeekPosition(long offset) {

        WaveLine line = getCurrentWaveLine();
        if (line != null && line.type == TYPE_LINE_PLAYBACK) {
            line.offset = offset / msPerPixel;
            invalidate();
        } else {
            WaveLine wline = new WaveLine();
            wline.type = TYPE_LINE_PLAYBACK;
            wline.offset = offset / msPerPixel;
            waveLines.add(wline);
            invalidate();
        }
    }

    /**
     * Rebuilds the bars of the current data segment for the time recorded so far: the covered
     * pixels are time / msPerPixel minus the segment's left x, and dividing them by the pitch
     * gives the bar count.
     */
    public void fillWaveValues(long duration) {

        WaveLine line = getCurrentWaveLine();
        if (line == null || line.type != TYPE_LINE_DATA) return;

        float offset = duration / msPerPixel - line.height;
        // Nothing is filled until the time reaches past the segment's left x.
        if (offset <= 0) return;

        // With no samples yet, the segment keeps its old points.
        if (sampleValues.size() == 0) return;

        float count = offset / (barWidth + strokeWidth);
        line.points.clear();

        // Rounds the bar count up only when the fraction exceeds 0.5: 5.56 becomes 6, while 5.5
        // stays 5.
        int ncount = (int) (count % 1 > 0.5 ? count + 1 : count);

        // Samples fill the bars in order, and the last sample repeats when bars outnumber samples.
        // Example: pitch 9, 50 px covered and 4 samples give 6 bars s0, s1, s2, s3, s3, s3 and a
        // width of 54.
        for (int index = 0; index < ncount; ++index) {
            if (index < sampleValues.size()) {
                line.points.add(new WaveValue(sampleValues.valueAt(index)));
            } else {
                line.points.add(new WaveValue(sampleValues.valueAt(sampleValues.size() - 1)));
            }
        }

        line.width = ncount * (barWidth + strokeWidth);

        invalidate();
    }

    /**
     * If the last item is a pointer, it just moves to the time; if it is a clip that is alone or
     * follows another clip, that clip becomes the pointer at this time; otherwise a new pointer is
     * appended. height keeps the start x and offset the moving x, and both begin at time /
     * msPerPixel.
     */
    public void beginMark(long duration) {

        WaveLine line = getCurrentWaveLine();
        WaveLine lastLine = getLastWaveLine();

        if (line != null && line.type == TYPE_LINE_CUR) {
            line.offset = duration / msPerPixel;
        } else if (line != null && line.type == TYPE_LINE_CLIP && (lastLine == null || lastLine.type == TYPE_LINE_CLIP)) {
            line.start = duration;
            line.type = TYPE_LINE_CUR;
            line.height = duration / msPerPixel;
            line.offset = line.height;
        } else {
            WaveLine wline = new WaveLine();
            wline.start = duration;
            wline.type = TYPE_LINE_CUR;
            wline.height = duration / msPerPixel;
            wline.offset = wline.height;
            waveLines.add(waveLines.size(), wline);
        }
    }

    /**
     * Clearing the samples makes fillWaveValues build the new segment's bars from this segment's
     * own first sample onward.
     */
    public void startRecording(long duration) {

        sampleValues.clear();

        // 当前指针转为剪切点
        boolean prevClip = false;
        // A pending pointer becomes a clip half a stroke left of its x, the same spot where the
        // static mode drew it.
        WaveLine lastLine = getCurrentWaveLine();
        if (lastLine != null && lastLine.type == TYPE_LINE_CUR) {
            lastLine.type = TYPE_LINE_CLIP;
            lastLine.start = duration;
            lastLine.height = lastLine.offset - strokeWidth / 2;
            prevClip = true;
        }

        WaveLine wline = new WaveLine();
        wline.type = TYPE_LINE_DATA;
        wline.start = duration;
        // A segment after a converted pointer starts one stroke right of the clip; otherwise it
        // starts at the x of the given time.
        wline.height = prevClip ? lastLine.height + strokeWidth : duration / msPerPixel;
        waveLines.add(waveLines.size(), wline);
    }

    /**
     * Closing a data segment fixes its duration and width from the elapsed time, both clamped at
     * 0, and appends a clip at the stop position.
     */
    public void stopRecording(long duration) {

        WaveLine line = getCurrentWaveLine();
        if (line == null) return;

        switch (line.type) {
            case TYPE_LINE_DATA: {
                long d = duration - line.start;
                line.duration = d > 0 ? d : 0;

                float o = d / msPerPixel;
                line.width = o > 0 ? o : 0;

                WaveLine wline = new WaveLine();
                wline.type = TYPE_LINE_CLIP;
                wline.start = duration;
                float offset = duration / msPerPixel;
                // The clip sits half a stroke left of the stop x, clamped at 0. Example: start
                // 2000 ms, stop 5000 ms, 10 ms/px and stroke 3 give a width of 300 and a clip at x
                // 498.5.
                wline.height = offset > strokeWidth / 2 ? offset - strokeWidth / 2 : 0;
                waveLines.add(waveLines.size(), wline);
            }
            break;
            // A pointer gets its new x and the time since its start; other item types change
            // nothing, but the view is still redrawn.
            case TYPE_LINE_CUR: {
                line.offset = duration / msPerPixel;
                line.duration = duration - line.start;
            }
            break;
        }
        invalidate();
    }

    /**
     * Moves the current pointer's start time and x; it does not call invalidate, so the caller
     * triggers the redraw.
     */
    public void seek(long duration) {

        WaveLine line = getCurrentWaveLine();
        if (line == null) return;

        if (line.type == TYPE_LINE_CUR) {
            line.start = duration;
            line.height = duration / msPerPixel;
            line.offset = line.height;
        }
    }

    /**
     * Packs the duration, the measured width, maxValue, a zero offset and the waveLines reference
     * itself into a DubWaveData.
     */
    public DubWaveData getWaveData() {

        return new DubWaveData(duration, mMaxLength, maxValue, 0, waveLines);
    }

    /**
     * Restores a saved timeline: data.sampleRate serves as the window width for calcBars and as
     * the pixel divisor for msPerPixel, and data.sampleCount becomes maxValue.
     */
    public void applyWaveData(DubWaveData data, int flag) {
        if (data == null) return;

        msPerPixel = 0;
        // msPerPixel is zeroed before calcBars and set right after it, so the scale comes from the
        // saved values rather than from the view's current width.
        calcBars(data.mDuration, data.sampleRate);
        this.msPerPixel = data.mDuration * 1.0f / data.sampleRate;

        waveLines.clear();
        // The list container is new, but its WaveLine objects are shared with data, so later edits
        // also change data's items.
        waveLines.addAll(new ArrayList<>(data.lines));
        maxValue = data.sampleCount;
        // Set after calcBars, which may have switched to scrolling mode, so the flag argument
        // wins.
        this.mode = flag;

        // Recording needs a current pointer at the end of the list; when one is missing, a pointer
        // is added at time 0 and x 0.
        if (flag == FLAG_RECORDING) {
            WaveLine line = getCurrentWaveLine();
            if (line == null || line.type != TYPE_LINE_CUR) {
                WaveLine wline = new WaveLine();
                wline.type = TYPE_LINE_CUR;
                wline.start = 0;
                wline.height = 0;
                wline.offset = wline.height;
                waveLines.add(waveLines.size(), wline);
            }
            // 恢复到起点
            setTranslationX(data.offset);

        } else if (flag == FLAG_PLAYBACK) {

            // 恢复初始宽度
            viewWidth = DensityUtil.getScreenWidth();
        } else if (flag == FLAG_PAUSED) {

            // 设置到起点
            setTranslationX(data.offset);
        }

    }

    /**
     * Returns the last item, or null for an empty list.
     */
    private WaveLine getCurrentWaveLine() {

        if (waveLines.size() > 0) {
            return waveLines.get(waveLines.size() - 1);
        }

        return null;
    }

    /**
     * Returns the item before the last, or null when fewer than two items exist.
     */
    private WaveLine getLastWaveLine() {

        if (waveLines.size() > 1) {
            return waveLines.get(waveLines.size() - 2);
        }

        return null;
    }
}
