/*
 * Binds the question screen's views and click handlers and releases them. The constructor looks up
 * each required view in source, stores it in the activity's package-private fields, and attaches
 * listeners that call the activity's handler methods. unbind then nulls those fields and removes
 * every listener it attached. The binding can be cleared only once: a second unbind throws because
 * target is already null.
 */
package cn.galbelor.zyspeed.ui.home.answer;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelFrameLayout;
import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;
import cn.galbelor.zyspeed.widget.sortable.SortableNinePhotoLayout;
import cn.galbelor.zyspeed.widget.topic.SelectTopicWithTips;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PublishQuestionActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind. A null value marks the binding as already cleared.
     */
    private PublishQuestionActivity target;

    /**
     * The clickable views are kept here so unbind can detach the listeners it attached.
     */
    private View albumClick;
    private View hideKeyboardClick;
    private View checkBoxClick;
    private View inviteCloseClick;
    private View finishedClick;
    private View helpClick;
    private View backClick;
    private View publishClick;

    public PublishQuestionActivity_ViewBinding(final PublishQuestionActivity target, View source) {
        this.target = target;

        View view;
        // Each description string names the field or method, so a lookup failure for a missing or
        // mistyped view says which binding broke.
        target.theme_counter = Utils.findRequiredViewAsType(source, R.id.theme_counter, "field 'theme_counter'", AppCompatTextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
        target.article_editor = Utils.findRequiredViewAsType(source, R.id.editor, "field 'article_editor'", EditText.class);
        // The album view serves both as the album field and as the source of album() clicks.
        view = Utils.findRequiredView(source, R.id.album, "field 'album' and method 'album'");
        target.album = view;
        albumClick = view;
        // Each handler wraps the target call in DebouncingOnClickListener.doClick, and the anonymous
        // class keeps a reference to target.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.album();
            }
        });
        view = Utils.findRequiredView(source, R.id.hide_keyboard, "field 'hide_keyboard' and method 'hideKeyboard'");
        target.hide_keyboard = view;
        hideKeyboardClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.hideKeyboard();
            }
        });
        target.panel_root = Utils.findRequiredViewAsType(source, R.id.panel_root, "field 'panel_root'", KPSwitchPanelFrameLayout.class);
        target.select_topic_with_tip = Utils.findRequiredViewAsType(source, R.id.select_topic_with_tip, "field 'select_topic_with_tip'", SelectTopicWithTips.class);
        target.inviteView = Utils.findRequiredViewAsType(source, R.id.answer_invite, "field 'inviteView'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.checkbox, "field 'checkBox' and method 'clickCheckBox'");
        // castView converts the view that was already looked up, because the same view also needs
        // the click listener attached below.
        target.checkBox = Utils.castView(view, R.id.checkbox, "field 'checkBox'", ImageView.class);
        checkBoxClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.clickCheckBox();
            }
        });
        target.checkboxLayout = Utils.findRequiredViewAsType(source, R.id.checkbox_layout, "field 'checkboxLayout'", LinearLayout.class);
        target.head1 = Utils.findRequiredViewAsType(source, R.id.invite_head1, "field 'head1'", WebImageView.class);
        target.head2 = Utils.findRequiredViewAsType(source, R.id.invite_head2, "field 'head2'", WebImageView.class);
        target.head3 = Utils.findRequiredViewAsType(source, R.id.invite_head3, "field 'head3'", WebImageView.class);
        target.head_list_view = Utils.findRequiredViewAsType(source, R.id.head_list_view, "field 'head_list_view'", RelativeLayout.class);
        target.viewPictures = Utils.findRequiredViewAsType(source, R.id.viewPictures, "field 'viewPictures'", SortableNinePhotoLayout.class);
        // This view and the ones after it are bound for clicks only and are not stored on the
        // activity.
        view = Utils.findRequiredView(source, R.id.invite_close, "method 'closeInviteView'");
        inviteCloseClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.closeInviteView();
            }
        });
        view = Utils.findRequiredView(source, R.id.ask_finished, "method 'clickFinished'");
        finishedClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.clickFinished();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_help, "method 'onClickHelpButton'");
        helpClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClickHelpButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
        backClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                // The back handler is the only one given the clicked view.
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_publish, "method 'send'");
        publishClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.send();
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local before the field is nulled, so the activity's fields can still be
        // cleared through it.
        PublishQuestionActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the views after unbinding.
        target.theme_counter = null;
        target.title = null;
        target.article_editor = null;
        target.album = null;
        target.hide_keyboard = null;
        target.panel_root = null;
        target.select_topic_with_tip = null;
        target.inviteView = null;
        target.checkBox = null;
        target.checkboxLayout = null;
        target.head1 = null;
        target.head2 = null;
        target.head3 = null;
        target.head_list_view = null;
        target.viewPictures = null;

        // Removing each listener drops the anonymous handlers, which hold references to the
        // activity.
        albumClick.setOnClickListener(null);
        albumClick = null;
        hideKeyboardClick.setOnClickListener(null);
        hideKeyboardClick = null;
        checkBoxClick.setOnClickListener(null);
        checkBoxClick = null;
        inviteCloseClick.setOnClickListener(null);
        inviteCloseClick = null;
        finishedClick.setOnClickListener(null);
        finishedClick = null;
        helpClick.setOnClickListener(null);
        helpClick = null;
        backClick.setOnClickListener(null);
        backClick = null;
        publishClick.setOnClickListener(null);
        publishClick = null;
    }
}
