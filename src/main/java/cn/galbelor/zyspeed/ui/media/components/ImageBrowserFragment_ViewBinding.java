/*
 * Binds the four views of ImageBrowserFragment by id through ButterKnife's required-view lookup,
 * which fails if a view is missing or has the wrong type, and nulls them again on unbind.
 */
package cn.galbelor.zyspeed.ui.media.components;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.media.widget.RoundProgressBar;
import cn.galbelor.zyspeed.ui.widget.bigImage.BigImageView;

import com.jude.swipbackhelper.DragZoomLayout;

import butterknife.internal.Utils;

public class ImageBrowserFragment_ViewBinding implements Unbinder {
  private ImageBrowserFragment target;

  public ImageBrowserFragment_ViewBinding(ImageBrowserFragment target, View source) {
    this.target = target;

    target.dragZoomLayout = Utils.findRequiredViewAsType(source, R.id.dragZoomLayout, "field 'dragZoomLayout'", DragZoomLayout.class);
    target.zoomImageView = Utils.findRequiredViewAsType(source, R.id.zoomImageView, "field 'zoomImageView'", BigImageView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.roundPBar, "field 'progressView'", RoundProgressBar.class);
    target.progressBackground = Utils.findRequiredViewAsType(source, R.id.ivProgressBg, "field 'progressBackground'", ImageView.class);
  }

  /**
   * Unbind may run only once, because target is nulled first and a second call throws; the
   * fragment's own null checks on these fields rely on them being cleared here.
   */
  @Override
  public void unbind() {
    ImageBrowserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dragZoomLayout = null;
    target.zoomImageView = null;
    target.progressView = null;
    target.progressBackground = null;
  }
}
