/*
 * ButterKnife binder for VideoBrowseFragment: the constructor finds twelve views in the given root
 * by id, checks each one's type and assigns it to the matching fragment field, and unbind sets all
 * of them back to null. The target reference is dropped on unbind, so a binder can clear its
 * fragment only once. The fragment's code that uses these fields must have them bound first, and
 * must not touch them after unbind.
 */
package cn.galbelor.zyspeed.ui.media.component;

import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.danmaku.HotDanmakuView;
import cn.galbelor.zyspeed.ui.danmaku.TopDanmakuView;
import cn.galbelor.zyspeed.ui.media.h5video.H5VideoWebViewContainer;
import cn.galbelor.zyspeed.ui.widget.AspectRatioFrameLayout;

import com.jude.swipbackhelper.DragZoomLayout;

import butterknife.internal.Utils;

public class VideoBrowseFragment_ViewBinding implements Unbinder {
    private VideoBrowseFragment target;

    public VideoBrowseFragment_ViewBinding(VideoBrowseFragment target, View source) {
        this.target = target;

        // Every lookup is required and type-checked, so the layout must provide all twelve ids
        // with these view types; the quoted text names the field in the failure message.
        target.textureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'textureView'", TextureView.class);
        target.flVideoContainer = Utils.findRequiredViewAsType(source, R.id.fl_video_container, "field 'flVideoContainer'", AspectRatioFrameLayout.class);
        target.mHotDanmakuView = Utils.findRequiredViewAsType(source, R.id.hot_danmaku, "field 'mHotDanmakuView'", HotDanmakuView.class);
        target.layoutLikeAnimation = Utils.findRequiredViewAsType(source, R.id.layout_like_animation, "field 'layoutLikeAnimation'", FrameLayout.class);
        target.mTopDanmakuView = Utils.findRequiredViewAsType(source, R.id.top_danmaku, "field 'mTopDanmakuView'", TopDanmakuView.class);
        target.mPlayButton = Utils.findRequiredViewAsType(source, R.id.ivPlay, "field 'mPlayButton'", ImageView.class);
        target.h5videoWebviewContainer = Utils.findRequiredViewAsType(source, R.id.h5video_webview_container, "field 'h5videoWebviewContainer'", H5VideoWebViewContainer.class);
        target.ivLoading = Utils.findRequiredViewAsType(source, R.id.ivLoading, "field 'ivLoading'", ImageView.class);
        target.llLoadingContainer = Utils.findRequiredViewAsType(source, R.id.llLoadingContainer, "field 'llLoadingContainer'", LinearLayout.class);
        target.mRetryButton = Utils.findRequiredViewAsType(source, R.id.btn_retry, "field 'mRetryButton'", Button.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
        target.dragZoomLayout = Utils.findRequiredViewAsType(source, R.id.dragZoomLayout, "field 'dragZoomLayout'", DragZoomLayout.class);
    }

    @Override
    public void unbind() {
        VideoBrowseFragment target = this.target;
        // A second unbind throws, since target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields leaves the fragment holding no references to the released views.
        target.textureView = null;
        target.flVideoContainer = null;
        target.mHotDanmakuView = null;
        target.layoutLikeAnimation = null;
        target.mTopDanmakuView = null;
        target.mPlayButton = null;
        target.h5videoWebviewContainer = null;
        target.ivLoading = null;
        target.llLoadingContainer = null;
        target.mRetryButton = null;
        target.rootView = null;
        target.dragZoomLayout = null;
    }
}
