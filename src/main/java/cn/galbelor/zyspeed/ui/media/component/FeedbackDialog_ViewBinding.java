/*
 * ButterKnife binder that, on construction, looks up FeedbackDialog's five views by id and assigns
 * them to its fields, and on unbind clears them; it keeps the target only until unbind.
 */
package cn.galbelor.zyspeed.ui.media.component;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.media.widget.LineEditText;

import butterknife.internal.Utils;

public class FeedbackDialog_ViewBinding implements Unbinder {
    private FeedbackDialog target;

    public FeedbackDialog_ViewBinding(FeedbackDialog target, View source) {
        this.target = target;

        // Each lookup is required and type-checked; a missing or differently typed view fails, and
        // the quoted text names the field in that error.
        target.gridFeedbackReason = Utils.findRequiredViewAsType(source, R.id.grid_feedback_reason, "field 'gridFeedbackReason'", GridView.class);
        target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", Button.class);
        target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
        target.rbFeedbackFooter = Utils.findRequiredViewAsType(source, R.id.rb_feedback_footer, "field 'rbFeedbackFooter'", RadioButton.class);
        target.etReason = Utils.findRequiredViewAsType(source, R.id.et_reason, "field 'etReason'", LineEditText.class);
    }

    @Override
    public void unbind() {
        FeedbackDialog target = this.target;
        // Unbind may run only once; a second call throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gridFeedbackReason = null;
        target.btnCancel = null;
        target.btnConfirm = null;
        target.rbFeedbackFooter = null;
        target.etReason = null;
    }
}
