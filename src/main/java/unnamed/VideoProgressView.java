/*
 * A bar for a video that shows elapsed time, total duration and a progress bar, inflated from
 * view_video_progress. The progress bar moves only while a non-zero duration is stored, so
 * setDuration must be called before setProgress. The flag icon is selected whenever play is false.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

public class VideoProgressView extends LinearLayout {
    private ImageView flagView;
    private TextView positionView;
    private TextView durationView;
    private ProgressBar progressBar;

    private long mDuration;

    public VideoProgressView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_video_progress, this);
        flagView = (ImageView) findViewById(R.id.ivFlag);
        positionView = (TextView) findViewById(R.id.tvPosition);
        durationView = (TextView) findViewById(R.id.tvDuration);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    public void setDuration(long duration) {
        mDuration = duration;
        String dText = TimeFormatUtil.formatDuration(duration);

        // The duration gets a leading slash so it reads as a total after the position text.
        durationView.setText("/" + dText);
    }

    public boolean hasDuration(){
        return mDuration > 0;
    }


    /**
     * percent is used as a position in the same units as the duration: it is formatted as a time
     * and divided by mDuration. For example, 30000 with a duration of 120000 gives 0.25, so the
     * bar is set to 25.
     */
    public void setProgress(int percent, boolean play) {
        String pText = TimeFormatUtil.formatDuration(percent);
        positionView.setText(pText);

        if (0 != this.mDuration) {
            float mPrecent = (1.0f * percent) / (1.0f * this.mDuration);
            percent = (int) (mPrecent * 100);
            progressBar.setProgress(percent);
        }


        flagView.setSelected(!play);
    }
}
