/*
 * Horizontal download indicator inflated from its own layout. It shows either a status icon or a
 * round progress bar with a percent or size label, plus a text label, for three download states.
 * Callers drive it with updateState on each change and may set the bar's maximum and colour. The
 * wallpaper flag picks the background, the finished icon and the label wording.
 */
package cn.galbelor.zyspeed.ui.media.component;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.media.widget.RoundProgressBar;

import com.izuiyou.common.base.BaseApplication;

public class VideoDownloadWidget extends LinearLayout {

    /**
     * Code-created instances chain to the three-argument constructor with no attributes and style
     * 0.
     */
    public VideoDownloadWidget(Context context) {
        this(context, null);
    }

    public VideoDownloadWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoDownloadWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children to the widget itself; the
        // views are looked up afterwards, so the layout must contain those ids.
        LayoutInflater.from(context).inflate(R.layout.view_video_download, this);
        setOrientation(HORIZONTAL);
        downloadLayout = (LinearLayout) findViewById(R.id.top_download);
        percentText = (AppCompatTextView) findViewById(R.id.top_percent);
        progressBar = (RoundProgressBar) findViewById(R.id.top_progress);
        statusIcon = (AppCompatImageView) findViewById(R.id.top_status);
        wallpaperText = (AppCompatTextView) findViewById(R.id.download_as_wallpaper);
    }

    public enum DOWNLOAD_STATE {
        PREPARE, DOWNLOADING, FINISH
    }

    private AppCompatTextView percentText;
    private RoundProgressBar progressBar;
    private AppCompatImageView statusIcon;
    private AppCompatTextView wallpaperText;
    private LinearLayout downloadLayout;

    public void updateState(DOWNLOAD_STATE state, int progress, long fileSize, boolean canDownloadAsWallpaper) {
        // Finished-state icon, chosen by whether the video can be downloaded as wallpaper.
        int wallIcon = canDownloadAsWallpaper ? R.drawable.ic_live_download_finish : R.drawable.btn_download_checked;
        switch (state) {
            // Ready state shows only the download icon; without the wallpaper flag the background
            // goes transparent and the label keeps whatever text it had.
            case PREPARE:
                statusIcon.setImageResource(R.drawable.icon_player_download);
                statusIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                percentText.setVisibility(View.GONE);
                if (canDownloadAsWallpaper) {
                    wallpaperText.setText("下载壁纸");
                    downloadLayout.setBackgroundResource(R.drawable.bg_button_download_wallpaper);
                } else {
                    downloadLayout.setBackgroundResource(R.color.transparent);
                }
                break;
            // Finished state shows the finished icon; with the wallpaper flag the label offers to
            // set it as wallpaper, otherwise the label is emptied.
            case FINISH:
                statusIcon.setImageResource(wallIcon);
                statusIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                percentText.setVisibility(View.GONE);
                if (canDownloadAsWallpaper) {
                    downloadLayout.setBackgroundResource(R.drawable.bg_button_download_wallpaper);
                    wallpaperText.setText("设为壁纸");
                } else {
                    downloadLayout.setBackgroundResource(R.color.transparent);
                    wallpaperText.setText("");
                }
                break;
            // Downloading state hides the icon and shows the bar and label; the label always ends
            // as the downloading text, whatever the branch wrote before.
            case DOWNLOADING:
                statusIcon.setImageResource(R.drawable.icon_player_download);
                statusIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                percentText.setVisibility(View.VISIBLE);
                if (canDownloadAsWallpaper) {
                    downloadLayout.setBackgroundResource(R.drawable.bg_button_download_wallpaper);
                    wallpaperText.setText("下载壁纸");
                } else {
                    downloadLayout.setBackgroundResource(R.color.transparent);
                }

                // A negative progress shows the file size formatted by
                // Formatter.formatShortFileSize in place of a percentage; a progress of 42 shows
                // "42%".
                if (progress < 0) {
                    String fileSizeString = Formatter.formatShortFileSize(BaseApplication.getAppContext(), fileSize);
                    percentText.setText(fileSizeString);
                } else {
                    // The doubled percent sign in the format yields a literal percent sign.
                    percentText.setText(String.format("%s%%", String.valueOf(progress)));
                }

                wallpaperText.setText("下载中");
                break;
        }
    }

    /**
     * Sets the bar's maximum; progress values passed to updateState are measured against it.
     */
    public void setMax(int max) {
        progressBar.setMax(max);
    }

    /**
     * Colour of the bar's progress arc, passed straight to the bar.
     */
    public void setProgressColor(int color) {
        progressBar.setRoundProgressColor(color);
    }
}
