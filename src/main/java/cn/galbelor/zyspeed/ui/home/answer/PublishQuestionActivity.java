/*
 * Runs a compose screen for a question with a title, an optional body, pictures and a required
 * topic, and hands a validated post to AnswerPublishPresenter. The presenter reports back through
 * the PublishView methods: showProgress, hideProgress and onUploadFailed during upload,
 * startPublishCountdown once the post exists, and showInvitations after the invite view asks for
 * invitations. The static selectedTopic is set by checkArguments or the topic picker result, read
 * by send and showInviteView, and cleared in onDestroy. Each newly picked topic is checked for a
 * posting ban, and the result either blocks sending or resumes a send that was waiting for a
 * topic.
 */
package cn.galbelor.zyspeed.ui.home.answer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelFrameLayout;
import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.topic.TopicHistoryRecordManager;
import cn.galbelor.zyspeed.json.topic.QueryFobiddenJson;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.matisse.internal.entity.Item;
import cn.galbelor.zyspeed.ui.home.answer.data.bean.InvitationListBean;
import cn.galbelor.zyspeed.ui.publish.selecttopic.SelectTopicActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;
import cn.galbelor.zyspeed.webview.WebActivity;
import cn.galbelor.zyspeed.widget.sortable.SortableNinePhotoLayout;
import cn.galbelor.zyspeed.widget.topic.SelectTopicWithTips;

import com.izuiyou.webview.WebRequest;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

import unnamed.AnswerPublishPresenter;
import unnamed.AvatarUrlHelper;
import unnamed.AlertDialogView;
import unnamed.DisplayUtil;
import unnamed.ErrorToaster;
import unnamed.ErrorHandlingActivity;
import unnamed.InputTouchUtils;
import unnamed.MediaPicker;
import unnamed.ProgressHud;
import unnamed.PublishProgressDialog;
import unnamed.PublishView;
import unnamed.ToastUtil;
import unnamed.TopicMemberService;
import unnamed.UrlUtils;
import unnamed.WindowUtils2;

public class PublishQuestionActivity extends ErrorHandlingActivity implements TextWatcher, PublishView, PublishProgressDialog.Callback {
    private Handler mHandler = new Handler();
    private PublishProgressDialog progressDialog;
    private AnswerPublishPresenter presenter;
    /**
     * Re-posted by itself through mHandler. progressTicks counts its runs and decides when the
     * countdown ends.
     */
    private Runnable progressRunnable;
    private int progressTicks;
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * Set by startPublishCountdown. finishPublish only closes the screen once this and its _member
     * are non-null.
     */
    public PostDataBean postData;
    /**
     * Page source read from the "_page_src" extra and forwarded to publishAnswer.
     */
    private String from;

    @BindView(R.id.theme_counter)
    AppCompatTextView theme_counter;
    @BindView(R.id.title)
    EditText title;
    @BindView(R.id.editor)
    EditText article_editor;

    @BindView(R.id.album)
    View album;
    @BindView(R.id.hide_keyboard)
    View hide_keyboard;

    @BindView(R.id.panel_root)
    KPSwitchPanelFrameLayout panel_root;
    @BindView(R.id.select_topic_with_tip)
    SelectTopicWithTips select_topic_with_tip;

    @BindView(R.id.answer_invite)
    LinearLayout inviteView;
    @BindView(R.id.checkbox)
    ImageView checkBox;
    @BindView(R.id.checkbox_layout)
    LinearLayout checkboxLayout;
    @BindView(R.id.invite_head1)
    WebImageView head1;
    @BindView(R.id.invite_head2)
    WebImageView head2;
    @BindView(R.id.invite_head3)
    WebImageView head3;
    @BindView(R.id.head_list_view)
    RelativeLayout head_list_view;
    @BindView(R.id.viewPictures)
    SortableNinePhotoLayout viewPictures;

    /**
     * Set to true only by a ban reply for the current topic and reset on every new topic pick.
     * send refuses to publish while it is true.
     */
    boolean topicForbidden = false;
    /**
     * Set to true at the start of every send attempt and cleared only after the presenter call. An
     * attempt stopped by a missing topic therefore leaves it true, so the topic picker result can
     * retry send.
     */
    boolean pendingSend;

    /**
     * Static, so a topic survives across instances of this screen until onDestroy nulls it.
     */
    public static TopicInfoBean selectedTopic;

    /**
     * Stores the source under "_page_src", which initData reads back into from.
     */
    public static void open(Activity activity, String from, int requestCode) {
        Intent intent = new Intent(activity, PublishQuestionActivity.class);
        intent.putExtra("_page_src", from);
        activity.startActivity(intent);
    }

    @Override
    public boolean isImmersiveSupported() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new AnswerPublishPresenter();
        presenter.attachView(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish_answer;
    }

    @Override
    public boolean checkArguments(Bundle bundle) {
        // Only a topic with a non-zero topicID replaces the static selection. Otherwise whatever
        // is already held stays.
        TopicInfoBean topic = getIntent().getParcelableExtra("_topic");
        if (topic != null && 0 != topic.topicID) {
            selectedTopic = topic;
        }
        return super.checkArguments(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the presenter stops its callbacks reaching a dead screen. Clearing the static
        // topic makes the next opening start without one.
        presenter.detachView();
        selectedTopic = null;
    }

    @Override
    public void initData() {
        // Binding has to come first because every view field used below is null until then.
        ButterKnife.bind(this);
        initAnimations();
        select_topic_with_tip.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult treats as a topic pick.
                SelectTopicActivity.launch(PublishQuestionActivity.this, 1, 2);
            }
        });
        viewPictures.setFrom("question");
        viewPictures.setKeepPlusIcon(true);
        // The share checkbox starts selected, so clickFinished loads the share link unless the
        // user unticks it or showInvitations clears it.
        checkBox.setSelected(true);
        from = getIntent().getStringExtra("_page_src");
        title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // The album button is hidden while the title has focus and shown again when focus
                // leaves it.
                album.setVisibility(hasFocus ? View.INVISIBLE : View.VISIBLE);
            }
        });
        title.addTextChangedListener(this);
        hide_keyboard.setVisibility(View.INVISIBLE);
        // The hide-keyboard button is visible only while the keyboard panel reports itself
        // visible.
        InputTouchUtils.bind(this, panel_root, new InputTouchUtils.Listener() {
            public void onVisibilityChanged(boolean visible) {
                hide_keyboard.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
        progressDialog = new PublishProgressDialog(this, this);
        updateTopicView();
        // Swallow the enter key so the title stays on one line
        title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null) {
                    return false;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        // The keyboard is opened 200 ms after setup on the main thread. The destroyed/finishing
        // check keeps it from firing after the user has already left.
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            public void call() {
                if (!isDestroyedOrFinishing()) {
                    DisplayUtil.showKeyboard(title, PublishQuestionActivity.this);
                }
            }
        }, 200, TimeUnit.MILLISECONDS);
    }

    private void initAnimations() {
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        // Both the slide-in and slide-out animations are forced to 500 ms, whatever their
        // resources say.
        inAnimation.setDuration(500);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        outAnimation.setDuration(500);
    }

    @OnClick({R.id.invite_close})
    public void closeInviteView() {
        // Closing the invite view ends the screen only when finishPublish finds a post with a
        // member. Otherwise the tap does nothing.
        finishPublish();
    }

    @OnClick({R.id.checkbox})
    public void clickCheckBox() {
        if (checkBox.isSelected()) {
            checkBox.setSelected(false);
        } else {
            checkBox.setSelected(true);
        }
    }

    @OnClick({R.id.ask_finished})
    public void clickFinished() {
        // The share link is requested only while the checkbox is selected, but finishPublish runs
        // in either case.
        if (checkBox.isSelected()) {
            presenter.loadShareLink();
        }
        finishPublish();
    }

    @OnClick({R.id.btn_help})
    public void onClickHelpButton() {
        WebActivity.open(PublishQuestionActivity.this,
                new WebRequest("帮助与反馈", UrlUtils.fillHost("https://$$/feedback/problem/content/5b9f211d19689402250cd0d8?ver=4&problemId=5ba35db6f029780f7695fea2&cateId=5a65d346a12c902782947410")));
    }

    public void finish() {
        super.finish();
        // The screen closes with no enter animation for the next screen and a slide-out-to-bottom
        // for this one.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    public void onResume() {
        super.onResume();
        title.addTextChangedListener(this);
    }

    public void onPause() {
        super.onPause();
        // The title watcher is removed while paused, so the counter does not update off screen.
        // onResume adds it back.
        title.removeTextChangedListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @OnClick({R.id.album})
    public void album() {
        // The keyboard is hidden before the picker opens. With nothing selected the picker gets a
        // limit of 9. With a selection, the current items are passed in so they can be edited.
        // Both calls use request code 10101, which onActivityResult matches.
        DisplayUtil.hideKeyboard(title);
        List<Item> selectedItems = viewPictures.getSelectedItems();
        if (selectedItems.size() == 0) {
            MediaPicker.open(this, 9, 10101);
        } else {
            MediaPicker.open(this, 10101, selectedItems);
        }
    }

    @OnClick({R.id.hide_keyboard})
    public void hideKeyboard() {
        DisplayUtil.hideKeyboard(title, article_editor);
    }

    @OnClick({R.id.back})
    public void onClick(View v) {
        onBackPressed();
    }

    @OnClick({R.id.tv_publish})
    public void send() {
        // Raised before any check, so an early return here keeps a later topic pick able to resume
        // this send.
        pendingSend = true;
        // The length checks use the trimmed title. For example, "  abcd " trims to 4 characters
        // and is rejected as too short, a 41-character title is rejected as too long, and 5 to 40
        // characters pass.
        String title = this.title.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show(getResources().getString(R.string.answer_title_null));
            return;
        }
        if (title.length() < 5) {
            ToastUtil.show(getResources().getString(R.string.answer_title_less5));
            return;
        }
        if (title.length() > 40) {
            ToastUtil.show(getResources().getString(R.string.answer_title_more40));
            return;
        }
        // A visible progress dialog means an upload is running, so repeated taps are ignored.
        if (progressDialog.isShowing()) {
            return;
        }
        //话题校验
        if (selectedTopic == null) {
            ToastUtil.show(getResources().getString(R.string.answer_publish_no_topic));
            // Opens the topic picker. If its result carries action type 2 and pendingSend is still
            // true after the ban check, onActivityResult calls send again.
            SelectTopicActivity.launch(PublishQuestionActivity.this, 1, 2);
            return;
        }
        if (topicForbidden) {
            ToastUtil.show("您在该话题内被禁止发帖，请尝试其他话题");
            return;
        }
        // The body is trimmed and the picked local media are sent as they are. The presenter
        // drives the dialog and countdown through the PublishView callbacks.
        presenter.publishAnswer(selectedTopic.topicID, title, this.article_editor.getText().toString().trim(), viewPictures.getLocalMedias(), this.from);
        pendingSend = false;
    }

    private void showInviteView() {
        if (selectedTopic == null)
            return;
        inviteView.setVisibility(View.VISIBLE);
        // Consuming every touch keeps taps from reaching the compose views underneath the overlay.
        inviteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        inviteView.startAnimation(inAnimation);
        // The invitations come back through showInvitations.
        presenter.loadInvitations(selectedTopic.topicID);
    }

    private void updateTopicView() {
        if (selectedTopic != null) {
            select_topic_with_tip.setData(selectedTopic);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result is used only with RESULT_OK. A topic result is used whenever data is
        // present, without checking resultCode.
        if (Activity.RESULT_OK == resultCode && requestCode == 10101) {
            List<Item> items = MediaPicker.getResultItems(data);
            if (items != null) {
                viewPictures.setData(items);
            }
        } else if (1 == requestCode && null != data) {
            selectedTopic = data.getParcelableExtra("param_key_topic");
            updateTopicView();
            // The new topic is saved to the select history, and the ban flag is cleared before the
            // query so an earlier ban does not stick.
            saveTopicHistory();
            topicForbidden = false;
            // The HUD opened here is closed in both onNext and onError. onCompleted does nothing.
            ProgressHud.showHud(this);
            new TopicMemberService().queryForbidden(selectedTopic.topicID)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<QueryFobiddenJson>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ProgressHud.dismissHud(PublishQuestionActivity.this);
                            ErrorToaster.handle(PublishQuestionActivity.this, e);
                        }

                        @Override
                        public void onNext(QueryFobiddenJson obj) {
                            ProgressHud.dismissHud(PublishQuestionActivity.this);
                            // A ban reply sets topicForbidden so send refuses. Any other reply
                            // retries a pending send only when the picker reported action type 2.
                            if (obj != null && obj.isFobidden) {
                                ToastUtil.show("您在该话题内被禁止发帖，请尝试其他话题");
                                topicForbidden = true;
                            } else {
                                if (data.getIntExtra("PARAM_ACTION_TYPE", 0) == 2 && pendingSend) {
                                    send();
                                }
                            }

                        }
                    });
        }
    }

    private void saveTopicHistory() {
        TopicHistoryRecordManager.getInstance(TopicHistoryRecordManager.Type.kSelect).insert(selectedTopic);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The length is counted untrimmed, unlike in send. Over 40 shows the excess, e.g. 43 shows "3"
     * in CH_2. From 31 to 40 shows what is left, e.g. 35 shows "5" in CT_4. At 30 or fewer the
     * counter is blank.
     */
    public void afterTextChanged(Editable s) {
        int len = s.toString().length();
        if (len > 40) {
            theme_counter.setText(
                    getString(R.string.follow_create_tip1, String.valueOf(s.toString().length() - 40))
            );
            WindowUtils2.setTextColor(theme_counter, R.color.CH_2);
        } else if (len > 30) {
            theme_counter.setText(
                    getString(R.string.follow_create_tip2, String.valueOf(40 - len))
            );
            WindowUtils2.setTextColor(theme_counter, R.color.CT_4);
        } else {
            theme_counter.setText("");
        }
    }

    @Override
    public void showProgress(String message, int max, int progress) {
        progressDialog.update(message, max, progress);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // Null and visibility checks let this run even if the presenter calls back before initData
        // creates the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onUploadFailed() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ToastUtil.show("上传图片失败");
    }

    @Override
    public void onBackPressed() {
        // While the invite overlay is up, back is routed to closeInviteView and never reaches the
        // discard prompt or the default handling.
        if (inviteView.getVisibility() == View.VISIBLE) {
            closeInviteView();
            return;
        }
        DisplayUtil.hideKeyboard(title, article_editor);
        // The body is trimmed but the title is not, so a title made only of spaces still triggers
        // the discard prompt.
        if ((article_editor != null && !TextUtils.isEmpty(article_editor.getText().toString().trim()))
                || (title != null && !TextUtils.isEmpty(title.getText().toString()))
        ) {
            AlertDialogView.showDialog("提示", "确定放弃发表？", this, new AlertDialogView.AlertCallback() {
                @Override
                public void onResult(boolean ok) {
                    if (ok) {
                        finish();
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCancel(PublishProgressDialog dialog) {
        // Cancelling the dialog also cancels the presenter's upload before the dialog is
        // dismissed.
        presenter.cancelUpload();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void startPublishCountdown(PostDataBean post) {
        this.postData = post;

        // Steps the sending progress up to 30, then closes the dialog and shows the invite view
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Each run without a delay raises the tick. For ticks 1 to 30 it updates the
                // dialog to tick/30 and re-posts itself. On tick 31 it dismisses the dialog, hides
                // the keyboard and shows the invite view.
                progressTicks++;
                if (progressTicks <= 30) {
                    progressDialog.update("发送中...", 30, progressTicks);
                    mHandler.post(progressRunnable);
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DisplayUtil.hideKeyboard(title, article_editor);
                    showInviteView();
                }
            }
        };
        mHandler.post(progressRunnable);
    }

    private void finishPublish() {
        if (postData != null && postData._member != null) {
            ToastUtil.show("发布完成");
            finish();
        }
    }

    @Override
    public void showInvitations(InvitationListBean invitations) {
        // With no invitations, the avatars and checkbox row are hidden and the checkbox is
        // deselected, so clickFinished will not request a share link.
        if (invitations == null || invitations.list == null || invitations.list.size() == 0) {
            head_list_view.setVisibility(View.INVISIBLE);
            checkBox.setSelected(false);
            checkboxLayout.setVisibility(View.INVISIBLE);
            return;
        }
        checkboxLayout.setVisibility(View.VISIBLE);
        head_list_view.setVisibility(View.VISIBLE);
        // Avatars fill from the right: entry 0 goes to head3, entry 1 to head2 and entry 2 to
        // head1, and any later entries are ignored. With two invitations, head3 and head2 become
        // visible and head1 is left as it was.
        if (invitations.list.size() >= 1) {
            head3.setVisibility(View.VISIBLE);
            head3.setWebImage(AvatarUrlHelper.getAvatarUrl(invitations.list.get(0).id, invitations.list.get(0).avatar));
        }
        if (invitations.list.size() >= 2) {
            head2.setVisibility(View.VISIBLE);
            head2.setWebImage(AvatarUrlHelper.getAvatarUrl(invitations.list.get(1).id, invitations.list.get(1).avatar));
        }
        if (invitations.list.size() >= 3) {
            head1.setVisibility(View.VISIBLE);
            head1.setWebImage(AvatarUrlHelper.getAvatarUrl(invitations.list.get(2).id, invitations.list.get(2).avatar));
        }
    }

    @Override
    public void onInvitesEmpty() {

    }
}
