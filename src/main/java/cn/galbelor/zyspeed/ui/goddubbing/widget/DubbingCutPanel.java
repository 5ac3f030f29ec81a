/*
 * Bottom panel for cutting a range out of a dubbing clip: it shows a strip of thumbnails, a
 * waveform and a DubbingCutSlideView whose handles select a start time and a length. setData feeds
 * it the clip's DubWaveData, which sizes the slider and sets up the tip text and finish button.
 * The slider's release callback stores the range in startTime and mDuration and forwards it
 * through Listener.onRangeChanged; the finish button later reports the same pair through
 * onConfirm, and close reports onDismiss. show and dismiss slide the panel in and out by 200dp
 * over 200 ms.
 */
package cn.galbelor.zyspeed.ui.goddubbing.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;

public class DubbingCutPanel extends FrameLayout {

    private DubbingCutSlideView slideView;
    private DubbingWaveView waveView;
    private View finishButton;

    /**
     * The adapter holds this same list, so setThumbs changes it in place instead of replacing it.
     */
    private List<Bitmap> thumbs = new ArrayList();
    private RecyclerView thumbList;
    private TextView durationText;
    private TextView tipText;
    private Listener listener;

    private Bitmap defaultThumb;
    /**
     * Width in pixels given to every thumbnail image on bind.
     */
    private int thumbWidth;

    private ThumbAdapter thumbAdapter;
    /**
     * Holds the clip's total length after setData, then the selected length after each handle
     * release; show and the finish button report whatever it holds at that moment.
     */
    private long mDuration;
    /**
     * Reset to 0 by setData and set from the left handle position on each release.
     */
    private long startTime;

    private FrameLayout slideContainer;

    public DubbingCutPanel(Context context) {
        super(context);
        init(context);
    }

    public DubbingCutPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DubbingCutPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dub_cut_panel, this);
        // An empty listener makes the root clickable, so taps on empty panel areas are consumed
        // rather than passed to views underneath.
        findViewById(R.id.root).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tipText = findViewById(R.id.tv_tip);
        finishButton = findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss only starts the slide-out animation; the listener runs at once, while
                // the panel is still visible.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(startTime, mDuration);
                }
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        slideContainer = findViewById(R.id.cut_slide_container);
        durationText = findViewById(R.id.tv_current_duration);
        thumbList = findViewById(R.id.thumbRecyclerView);
        slideView = findViewById(R.id.cutVideoSlideView);
        // Same reason as the root: taps on the slider frame between the handles are consumed. The
        // handles have their own touch listeners.
        slideView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        waveView = findViewById(R.id.awv);

        thumbList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        thumbAdapter = new ThumbAdapter(thumbs);
        thumbAdapter.bindToRecyclerView(thumbList);
        thumbAdapter.setUpFetchEnable(false);
        thumbAdapter.setEnableLoadMore(false);
        thumbList.setAdapter(thumbAdapter);

        // onMoveEnd fires when a handle is released, onMove on every slider layout with the
        // rounded selected seconds, and onWidthChanged once each time the slider recomputes its
        // scale.
        slideView.setOnMoveEndListener(new DubbingCutSlideView.SlideListener() {
            @Override
            public void onMoveEnd(int startTime, int duration) {
                DubbingCutPanel.this.startTime = startTime;
                mDuration = duration;
                if (listener != null) {
                    listener.onRangeChanged((long) startTime, (long) duration);
                }
            }

            @Override
            public void onMove(int second) {
                durationText.setText(String.format("当前时长:%ss", String.valueOf(second)));
            }

            @Override
            public void onWidthChanged(int width, long duration) {
                // Gives the slider's container the pixel width covered by the whole clip, so clips
                // shorter than the slider's base duration get a narrower frame.
                ViewGroup.LayoutParams lp = slideContainer.getLayoutParams();
                lp.width = width;
                slideContainer.setLayoutParams(lp);
            }
        });
    }

    /**
     * Stores the width before notifying so that the rebind uses it; the incoming list is copied,
     * so later changes to the caller's list do not show.
     */
    public void setThumbs(List<Bitmap> thumbs, int width) {
        thumbWidth = width;
        this.thumbs.clear();
        this.thumbs.addAll(new ArrayList<>(thumbs));
        thumbAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The fallback bitmap exists only while attached (it is recycled on detach); the notify
        // rebinds rows so that null slots pick it up.
        defaultThumb = BitmapFactory.decodeResource(getResources(), R.drawable.img_cut_video_thumb_default);
        thumbAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (defaultThumb != null) {
            defaultThumb.recycle();
            defaultThumb = null;
        }
    }

    /**
     * A null argument is ignored. The waveform and base duration are applied only when mDuration
     * was 0 before the call; since slider releases overwrite mDuration, a later setData does not
     * reapply them.
     */
    public void setData(DubWaveData dubWaveData) {
        if (dubWaveData == null) {
            return;
        }
        long oldDuration = mDuration;
        mDuration = dubWaveData.mDuration;
        startTime = 0;
        if (oldDuration == 0) {
            slideView.setBaseDurationInFullWidth(mDuration);
            waveView.applyWaveData(dubWaveData, 4);
        }
        float second = mDuration / 1000f;
        // Rounds half down: 5600 ms gives 5.6 and shows 6, while 5500 ms gives a remainder of
        // exactly 0.5, which is not above 0.5, so it shows 5.
        int d = second % 1f > 0.5f ? (int) second + 1 : (int) second;
        durationText.setText(String.format("当前时长:%ss", String.valueOf(d)));


        // Clips of 3499 ms or less cannot be cut: the finish button is hidden and the tip explains
        // why.
        if (mDuration <= 3499) {
            tipText.setText("视频长度过短无法裁剪");
            finishButton.setVisibility(GONE);
        } else {
            finishButton.setVisibility(VISIBLE);
        }


        // The tip is also shown above 100000 ms; the text for that case is not set here, so it
        // keeps whatever the tip already holds.
        if (mDuration > 100000 || mDuration <= 3499) {
            tipText.setVisibility(VISIBLE);
        } else {
            tipText.setVisibility(GONE);
        }

        // Clears the slider's scale so that its next layout recomputes the pixel-to-time mapping
        // from this duration.
        slideView.setInitStateBy(mDuration);

        // An offset of 0 leaves any margin from an earlier call in place rather than setting it
        // back to 0.
        if (dubWaveData.offset != 0) {
            FrameLayout.LayoutParams waveLayoutParams = (FrameLayout.LayoutParams) waveView.getLayoutParams();
            waveLayoutParams.leftMargin = (int) dubWaveData.offset;
            waveView.setLayoutParams(waveLayoutParams);
        }
    }

    /**
     * Moves both handles back to their zero offsets; the slider's own layout pass then redraws
     * them.
     */
    public void refresh() {
        if (slideView != null) {
            slideView.reset();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Slides in from 200dp below and reports the current range right away, so the listener has a
     * range before any handle is moved.
     */
    public void show() {
        setVisibility(VISIBLE);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(this, "translationY", DensityUtil.dpToPx(200), 0);
        translationY.setDuration(200);
        translationY.start();
        if (listener != null) {
            listener.onRangeChanged(startTime, mDuration);
        }
    }

    /**
     * Unlike the standard View implementation, this ignores ancestor visibility; it stays true
     * during the dismiss animation and becomes false only once the animation ends.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Visibility becomes INVISIBLE, not GONE, once the 200 ms slide-out finishes, so the panel
     * keeps its layout space.
     */
    private void dismiss() {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(this, "translationY", 0, DensityUtil.dpToPx(200));
        translationY.setDuration(200);
        translationY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
            }
        });
        translationY.start();
    }

    class ThumbAdapter extends BaseQuickAdapter<Bitmap, ThumbAdapter.ThumbHolder> {

        ThumbAdapter(List<Bitmap> data) {
            super(R.layout.view_video_cut_thumb, data);
        }

        @Override
        protected void convert(ThumbHolder helper, Bitmap item) {
            bindThumb(helper, item);
        }

        protected void bindThumb(ThumbHolder holder, Bitmap bitmap) {
            holder.setThumb(bitmap);
        }

        final class ThumbHolder extends BaseViewHolder {

            private WebImageView thumbImage;

            public ThumbHolder(View itemView) {
                super(itemView);
                thumbImage = itemView.findViewById(R.id.thumbImageView);
            }

            /**
             * A null bitmap falls back to defaultThumb, which is null while the panel is detached.
             * Layout params are replaced on every bind so the width follows the latest thumbWidth.
             */
            public void setThumb(Bitmap bitmap) {
                if (bitmap == null) {
                    thumbImage.setImageBitmap(defaultThumb);
                } else {
                    thumbImage.setImageBitmap(bitmap);
                }
                thumbImage.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Receives the panel's range results; times and durations are in milliseconds, as produced by
     * the slider's scale.
     */
    public interface Listener {

        void onDismiss();

        void onRangeChanged(long startTime, long duration);

        void onConfirm(long startTime, long duration);
    }
}
