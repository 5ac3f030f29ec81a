/*
 * Looks up each required view in source by id, stores it in the activity's fields, and then
 * installs click and long-click listeners. unbind reverses all of this. Every lookup is required,
 * so a missing id fails at construction instead of leaving a null field. The listeners capture the
 * target directly, so unbind has to remove them before the activity can be released.
 */
package cn.galbelor.zyspeed.ui.autoplay;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.media.component.VideoDownloadWidget;
import cn.galbelor.zyspeed.ui.widget.TBViewPager;

/**
 * Connects the media browser's bars and buttons to the activity: its fields, the buttons that go
 * to onClick (back, more, share, download, danmaku switch) and the danmaku switch's long press,
 * which goes to openDanmakuList. unbind must be called at most once.
 */
public class MediaBrowseActivity_ViewBinding implements Unbinder {
    private MediaBrowseActivity target;
    private View[] clickViews;
    private View danmakuSwitchView;

    public MediaBrowseActivity_ViewBinding(final MediaBrowseActivity target, View source) {
        this.target = target;

        target.backButton = Utils.findRequiredViewAsType(source, R.id.back, "field 'backButton'", AppCompatImageView.class);
        target.top = Utils.findRequiredView(source, R.id.top, "field 'top'");
        target.topPosition = Utils.findRequiredViewAsType(source, R.id.top_position, "field 'topPosition'", AppCompatTextView.class);
        target.top_more = Utils.findRequiredViewAsType(source, R.id.top_more, "field 'top_more'", AppCompatImageView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", TBViewPager.class);
        target.bottom = Utils.findRequiredView(source, R.id.bottom, "field 'bottom'");
        target.bottomShare = Utils.findRequiredViewAsType(source, R.id.bottom_share, "field 'bottomShare'", AppCompatImageView.class);
        target.videoDownloadWidget = Utils.findRequiredViewAsType(source, R.id.view_video_download, "field 'videoDownloadWidget'", VideoDownloadWidget.class);
        target.ivDanmukuSwitch = Utils.findRequiredViewAsType(source, R.id.iv_danmu_switch, "field 'ivDanmukuSwitch'", ImageView.class);
        target.volumeBar = Utils.findRequiredViewAsType(source, R.id.iv_volume_layout, "field 'volumeBar'", CustomVolumeView.class);

        // The top_download view gets only a click listener and no field. Keeping it in clickViews
        // is what lets unbind clear its listener.
        clickViews = new View[]{target.backButton, target.top_more, target.bottomShare,
                target.videoDownloadWidget, Utils.findRequiredView(source, R.id.top_download, "method 'onClick'"),
                target.ivDanmukuSwitch};
        for (View view : clickViews) {
            // DebouncingOnClickListener drops a second click that arrives in the same frame as the
            // first, so a fast double tap reaches onClick once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    // All six views go to the same onClick, which receives the tapped view.
                    target.onClick(p0);
                }
            });
        }
        // The danmaku switch takes both a click and a long press. It is kept in its own field so
        // unbind can still clear the long-click listener after target.ivDanmukuSwitch is set to
        // null.
        danmakuSwitchView = target.ivDanmukuSwitch;
        danmakuSwitchView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                // The returned value tells the system whether the long press was consumed. If it
                // returns false, releasing the press also fires the click.
                return target.openDanmakuList();
            }
        });
    }

    @Override
    public void unbind() {
        MediaBrowseActivity target = this.target;
        // A second unbind finds target null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before anything else, so the check above fails for every later call
        // even if one of the steps below throws.
        this.target = null;

        target.backButton = null;
        target.top = null;
        target.topPosition = null;
        target.top_more = null;
        target.viewPager = null;
        target.bottom = null;
        target.bottomShare = null;
        target.videoDownloadWidget = null;
        target.ivDanmukuSwitch = null;
        target.volumeBar = null;

        // The listeners hold the activity, so they are removed here along with the fields.
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
        clickViews = null;
        danmakuSwitchView.setOnLongClickListener(null);
        danmakuSwitchView = null;
    }
}
