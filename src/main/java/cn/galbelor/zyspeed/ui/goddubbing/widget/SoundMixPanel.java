/*
 * Volume panel for the dubbing page, with one slider for recorded sound and one for background
 * music. Each slider's progress is sent to a VolumeListener as progress/100, and only drags by the
 * user are reported. setSound loads both sliders from a DubElement. show slides the panel in. The
 * finish button and dismiss both slide it out, but finish reports the confirmed mix and dismiss
 * reports onDismiss.
 */
package cn.galbelor.zyspeed.ui.goddubbing.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.goddubbing.data.DubElement;

import unnamed.DensityUtil;

/**
 * 配音页的音量控制面板
 */
public class SoundMixPanel extends FrameLayout {

    private View recordLabelView;
    private SeekBar recordVolumeSeekBar;

    private View bgmLabelView;
    private SeekBar bgmVolumeSeekBar;

    private VolumeListener listener;

    public SoundMixPanel(Context context) {
        super(context);
        init(context);
    }

    public SoundMixPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SoundMixPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this, so the view fields are set before any public method runs. It
     * inflates the layout into this FrameLayout and wires both buttons and both sliders.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dub_sound_mix_panel, this);

        findViewById(R.id.layout_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //阻止点击事件的传递
            }
        });
        findViewById(R.id.btn_finish).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish slides the panel down by DensityUtil.dpToPx(200) over 200 ms and hides it
                // at the end, as dismiss does, but it never calls onDismiss.
                ObjectAnimator anim = ObjectAnimator.ofFloat(SoundMixPanel.this, "translationY", 0, DensityUtil.dpToPx(200));
                anim.setDuration(200);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(INVISIBLE);
                    }
                });
                anim.start();

                if (listener != null) {
                    // Background music comes first: slider positions 80 and 35 give
                    // onMixConfirmed(0.8f, 0.35f).
                    listener.onMixConfirmed(
                            bgmVolumeSeekBar.getProgress() / 100f,
                            recordVolumeSeekBar.getProgress() / 100f);
                }
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recordLabelView = findViewById(R.id.label_record_sound);
        recordVolumeSeekBar = findViewById(R.id.record_volume_seekbar);
        recordVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setSound moves the sliders with setProgress, which reports fromUser false, so
                // loading a DubElement raises no callback. A drag to 40 sends 0.4f.
                if (fromUser && listener != null) {
                    listener.onRecordVolumeChanged(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bgmLabelView = findViewById(R.id.label_bgm_sound);
        bgmVolumeSeekBar = findViewById(R.id.bgm_volume_seekbar);
        bgmVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onBgmVolumeChanged(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * A field value of -1 disables the matching label and slider and sets it to 0. Any other value
     * is multiplied by 100 and truncated, so 0.555 becomes 55. The record slider reads dub.speed
     * and the music slider reads dub.volume.
     */
    public void setSound(DubElement dub) {
        recordLabelView.setEnabled(dub.speed != -1);
        recordVolumeSeekBar.setEnabled(dub.speed != -1);
        recordVolumeSeekBar.setProgress(dub.speed == -1 ? 0 : (int) (dub.speed * 100));

        bgmLabelView.setEnabled(dub.volume != -1);
        bgmVolumeSeekBar.setEnabled(dub.volume != -1);
        bgmVolumeSeekBar.setProgress(dub.volume == -1 ? 0 : (int) (dub.volume * 100));
    }

    /**
     * Returns raw progress, not the fraction given to the listener.
     */
    public int getRecordVolume() {
        return recordVolumeSeekBar.getProgress();
    }

    public int getBgmVolume() {
        return bgmVolumeSeekBar.getProgress();
    }

    public void setListener(VolumeListener listener) {
        this.listener = listener;
    }

    /**
     * The panel is made visible first, so the slide up from DensityUtil.dpToPx(200) to 0 is seen.
     */
    public void show() {
        setVisibility(VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", DensityUtil.dpToPx(200), 0);
        anim.setDuration(200);
        anim.start();

    }

    /**
     * Checks only this view's own visibility, not its ancestors'. During the dismiss slide it
     * still returns true until the animation ends.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    /**
     * onDismiss fires at once, before the 200 ms slide finishes and the panel turns INVISIBLE.
     */
    public void dismiss() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(SoundMixPanel.this, "translationY", 0, DensityUtil.dpToPx(200));
        anim.setDuration(200);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
            }
        });
        anim.start();

        if (listener != null) listener.onDismiss();
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public interface VolumeListener {
        void onRecordVolumeChanged(float volume);

        void onBgmVolumeChanged(float volume);

        void onDismiss();

        void onMixConfirmed(float bgmVolume, float recVolume);
    }
}
