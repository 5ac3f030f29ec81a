/*
 * Binds two extra views of an ad item holder, a MediaView and a play-button ImageView, into the
 * target's fields after the superclass constructor has done its own binding. On unbind it clears
 * them again, this subclass's fields first and then the superclass's.
 */
package cn.galbelor.zyspeed.ui.post.postitem;

import android.view.View;
import android.widget.ImageView;

import cn.galbelor.zyspeed.R;

import com.qq.e.ads.nativ.MediaView;

import unnamed.BindingUtils;

public class TXNewAdItemHolder_ViewBinding extends SdkAdItemHolder_ViewBinding {
    private TXNewAdItemHolder holder;

    public TXNewAdItemHolder_ViewBinding(TXNewAdItemHolder target, View source) {
        super(target, source);

        this.holder = target;

        target.mMediaView = BindingUtils.findRequiredViewAsType(source, R.id.gdt_media_view, "field 'mMediaView'", MediaView.class);
        target.mPlayVideoBtn = BindingUtils.findRequiredViewAsType(source, R.id.ad_play_btn, "field 'mPlayVideoBtn'", ImageView.class);
    }

    @Override
    public void unbind() {
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        TXNewAdItemHolder target = holder;
        // Nulled before anything else, so a second unbind call hits the exception above.
        holder = null;

        target.mMediaView = null;
        target.mPlayVideoBtn = null;

        super.unbind();
    }
}
