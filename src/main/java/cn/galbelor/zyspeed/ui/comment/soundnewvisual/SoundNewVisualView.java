/*
 * Keeps the clip's full length in soundSeconds and a playing flag mirrored in the selected state.
 * The play-state methods work out the seconds left and print them with two apostrophes. The
 * constructor installs its own click listener and overrides setOnClickListener, so an outside
 * listener is stored rather than replacing the internal one.
 */
package cn.galbelor.zyspeed.ui.comment.soundnewvisual;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

import unnamed.SoundPlayEvents;

/**
 * A voice clip as a bar with its length: tapping it asks to play or pause; while it plays, it
 * shows the seconds left and is selected.
 */
public class SoundNewVisualView extends TextView {

    private SoundPlayEvents.Listener playOrPauseListener;
    private int soundSeconds;
    private boolean playing;

    public SoundNewVisualView(Context context) {
        this(context, null);
    }

    public SoundNewVisualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.bg_sound_view);
        setTextColor(getResources().getColor(R.color.CT_1));
        // super is called directly because setOnClickListener below only stores the listener. This
        // internal listener routes every tap.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A play-or-pause listener takes priority. The plain click listener runs only when
                // no play-or-pause listener is set.
                if (playOrPauseListener != null) {
                    playOrPauseListener.onPlayOrPause();
                } else if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    private OnClickListener clickListener;

    /**
     * A plain click listener, used when no play-or-pause listener is set.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnPlayOrPauseListener(SoundPlayEvents.Listener listener) {
        this.playOrPauseListener = listener;
    }

    public void setSoundTime(int seconds) {
        soundSeconds = seconds;
        show(seconds);
    }

    /**
     * Shows the clip as playing or not, with the time left from position out of total (ms).
     */
    public void setPlayState(boolean playing, long position, long total) {
        this.playing = playing;
        setSelected(playing);
        // With a known total, the time left is total minus position. Otherwise the clip's own
        // length in ms is used. Example: soundSeconds 12, total 0 and position 4500 give 7500 ms,
        // shown as 7.
        long leftMs = total > 0 ? total - position : soundSeconds * 1000L - position;
        // A position past the end gives a negative time left, which shows as 0.
        show((int) Math.max(0, leftMs / 1000));
    }

    /**
     * The tap's own answer before the player reports: a playing clip looks paused and the other
     * way round.
     */
    public void onPlayOrPauseClicked() {
        // Only the flag and the selection change. The text keeps its last value until the player
        // reports.
        playing = !playing;
        setSelected(playing);
    }

    public void startPlay(boolean playing, long positionSeconds, long totalSeconds) {
        this.playing = playing;
        setSelected(playing);
        // Both values here are already in seconds, unlike setPlayState's milliseconds.
        show((int) Math.max(0, totalSeconds - positionSeconds));
    }

    public void stopPlay() {
        reset();
    }

    /**
     * progress and total in ms.
     */
    public void setProgress(int progress, int total) {
        // Integer division rounds down. Example: total 10000 and progress 2500 show 7.
        show(Math.max(0, (total - progress) / 1000));
    }

    public void reset() {
        // Back to the idle look: not playing, selection off, and the clip's full length shown.
        playing = false;
        setSelected(false);
        show(soundSeconds);
    }

    public boolean isPlaying() {
        return playing;
    }

    private void show(int seconds) {
        // For 12, the text becomes 12 followed by two apostrophes.
        setText(seconds + "''");
    }
}
